/**
 * Tags the scheduling package with the sas.platform code set annotation.
 */
@CodeSet("sas.platform")
package com.ralnoro.svcs.jobexecution.scheduling;

import com.ralnoro.codepolicy.CodeSet;
