/**
 * Attaches the CodeSet annotation to the whole package through this declaration.
 */
@CodeSet("sas.platform")
package com.ralnoro.svcs.jobexecution.mbeans.i18n;

import com.ralnoro.codepolicy.CodeSet;
