/**
 * Tags this package with the CodeSet value sas.platform.
 */
@CodeSet("sas.platform")
package com.ralnoro.smu.webinfpltfm.schema.version_3_0;

import com.ralnoro.codepolicy.CodeSet;
