/**
 * Applies the imported CodeSet annotation, with its fixed value, to this package.
 */
@CodeSet("sas.platform")
package com.ralnoro.svcs.jobexecution.dao.i18n;

import com.ralnoro.codepolicy.CodeSet;
