/**
 * Applies the CodeSet annotation to the package, matching the i18n subpackage's value.
 */
@CodeSet("sas.platform")
package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.codepolicy.CodeSet;
