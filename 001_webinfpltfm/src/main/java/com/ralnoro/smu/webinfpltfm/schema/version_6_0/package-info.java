/**
 * Marks the whole version_6_0 schema package with the CodeSet annotation and its value.
 */
@CodeSet("sas.platform")
package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.codepolicy.CodeSet;
