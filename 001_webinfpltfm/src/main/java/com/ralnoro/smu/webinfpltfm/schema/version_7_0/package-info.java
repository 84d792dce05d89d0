/**
 * Tags the version 7.0 schema importer package with a CodeSet annotation.
 */
@CodeSet("sas.platform")
package com.ralnoro.smu.webinfpltfm.schema.version_7_0;

import com.ralnoro.codepolicy.CodeSet;
