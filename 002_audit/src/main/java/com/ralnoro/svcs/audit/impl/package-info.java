/**
 * Applies the CodeSet annotation with value "sas.platform" to the whole impl package.
 */
@CodeSet("sas.platform")
package com.ralnoro.svcs.audit.impl;

import com.ralnoro.codepolicy.CodeSet;
