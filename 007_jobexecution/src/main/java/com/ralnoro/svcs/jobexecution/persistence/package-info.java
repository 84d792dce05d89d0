/**
 * Tags the persistence package with the sas.platform code set annotation.
 */
@CodeSet("sas.platform")
package com.ralnoro.svcs.jobexecution.persistence;

import com.ralnoro.codepolicy.CodeSet;
