/**
 * Marks the dao package with the CodeSet annotation, value "sas.platform".
 */
@CodeSet("sas.platform")
package com.ralnoro.svcs.jobexecution.dao;

import com.ralnoro.codepolicy.CodeSet;
