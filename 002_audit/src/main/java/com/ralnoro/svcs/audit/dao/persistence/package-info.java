/**
 * Applies the CodeSet annotation with value "sas.platform" to the whole persistence package.
 */
@CodeSet("sas.platform")
package com.ralnoro.svcs.audit.dao.persistence;

import com.ralnoro.codepolicy.CodeSet;
