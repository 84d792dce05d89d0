package com.ralnoro.ta.service;

import com.ralnoro.svcs.commons.ObjectIdentity;

/**
 * Enables us to validate an information catalog table to be used as a start/stop or synonym list.
 */
public interface TableValidationService {

  /**
   * Check if the specified table is a valid start/stop list. The table must have a row variable and a column variable
   * (in that order).
   * Please note that isValidSynonymList is a very similar check.
   *
   * @param table the reference for the information catalog table to check
   * @return true if the table appears to be a valid start/stop list; false if it cannot be used.
   */
  boolean isValidStartStopList(ObjectIdentity table);

  /**
   * Determine if the specified table is a valid synonym list. The table must have a row variable and column variable
   * (in that order).  The row variable and column variable must have the same type and length.
   *
   * @param table the reference for the information catalog table to check
   * @return true if the table appears to be a valid synonym list; false if it cannot be used.
   */
  boolean isValidSynonymList(ObjectIdentity table);
}
