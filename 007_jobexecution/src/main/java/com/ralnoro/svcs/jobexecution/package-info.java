/**
 * Tags the package with two code-policy annotations.
 */
@CodeSet("sas.platform")
@SASScope
package com.ralnoro.svcs.jobexecution;

import com.ralnoro.codepolicy.CodeSet;
import com.ralnoro.codepolicy.SASScope;
