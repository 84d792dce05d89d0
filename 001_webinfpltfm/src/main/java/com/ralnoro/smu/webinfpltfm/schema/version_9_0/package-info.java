/**
 * Tags the version_9_0 schema package with the sas.platform code set annotation.
 */
@CodeSet("sas.platform")
package com.ralnoro.smu.webinfpltfm.schema.version_9_0;

import com.ralnoro.codepolicy.CodeSet;
