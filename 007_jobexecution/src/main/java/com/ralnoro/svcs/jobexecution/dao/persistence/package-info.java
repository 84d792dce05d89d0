/**
 * Applies the imported CodeSet annotation, with its fixed value, to this package.
 */
@CodeSet("sas.platform")
package com.ralnoro.svcs.jobexecution.dao.persistence;

import com.ralnoro.codepolicy.CodeSet;
