/**
 * Tags the i18n package with the sas.platform code set annotation.
 */
@CodeSet("sas.platform")
package com.ralnoro.svcs.jobexecution.persistence.i18n;

import com.ralnoro.codepolicy.CodeSet;
