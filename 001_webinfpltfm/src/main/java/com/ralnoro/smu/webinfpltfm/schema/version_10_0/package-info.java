/**
 * Assigns the version_10_0 schema package to the sas.platform code set.
 */
@CodeSet("sas.platform")
package com.ralnoro.smu.webinfpltfm.schema.version_10_0;

import com.ralnoro.codepolicy.CodeSet;
