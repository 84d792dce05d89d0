/**
 * Gives the mbeans package the same CodeSet annotation value as the impl packages.
 */
@CodeSet("sas.platform")
package com.ralnoro.svcs.jobexecution.mbeans;

import com.ralnoro.codepolicy.CodeSet;
