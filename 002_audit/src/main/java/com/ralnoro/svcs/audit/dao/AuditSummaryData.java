package com.ralnoro.svcs.audit.dao;

import java.util.Date;

/**
 * The audit data is summarized and presented by this object.
 */
public final class AuditSummaryData {
  private long _recordCount;
  private Date _minTimestamp;
  private Date _maxTimestamp;

  /** @return Returns the recordCount. */
  public long getRecordCount() {
    return _recordCount;
  }

  /** @param recordCount The recordCount to set.*/
  public void setRecordCount(long recordCount) {
    _recordCount = recordCount;
  }

  /** @return Returns the minTimestamp. */
  public Date getMinTimestamp() {
    return _minTimestamp;
  }

  /** @param timestamp The minTimestamp to set.*/
  public void setMinTimestamp(Date timestamp) {
    _minTimestamp = timestamp;
  }

  /** @return Returns the maxTimestamp. */
  public Date getMaxTimestamp() {
    return _maxTimestamp;
  }

  /** @param timestamp The maxTimestamp to set.*/
  public void setMaxTimestamp(Date timestamp) {
    _maxTimestamp = timestamp;
  }

  /*
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Shows the minimum and maximum timestamps and the record count after the default identity
    // text from Object.toString().
    return super.toString()
        + "[minTimestamp="
        + _minTimestamp
        + "]"
        + "[maxTimestamp="
        + _maxTimestamp
        + "]"
        + "[recordCount="
        + _recordCount
        + ']';
  }
}
