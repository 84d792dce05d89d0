/*
 * Collects the outcome of importing one table: its name, its start and end times in milliseconds,
 * its record count and any exception. From these it derives formatted dates, elapsed time and a
 * records-per-minute rate. Dates go through a DateUtil given a fixed pattern, the US locale and
 * UTC, and a time of zero or below gives a null date.
 */
package com.ralnoro.smu.webinfpltfm;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Container for holding the results of a table import.
 * Records the table name, record count, table start and end time, elapsed time, and any exception encountered.
 */
public final class TableImportResult {
 private String _tableName;
 private Exception _exception;
 private long _startTimeMsec;
 private long _endTimeMsec;
 private long _recordCount;
 private final DateUtil _dateUtil = new DateUtil("yyyy-MM-dd'T'HH:mm:ss", Locale.US, "UTC");

 /**
  * Integer division over whole minutes, with the divisor clamped to at least 1. For example, 1,000
  * records in 150,000 ms gives toMinutes 2, so the rate is 500. Anything under one minute divides
  * by 1 and returns the full count.
  */
 static long getRecordProcessingRate(final long recordCount, final long elapsedTimeMillis) {
	 return recordCount / Math.max(1L, TimeUnit.MILLISECONDS.toMinutes(elapsedTimeMillis));
	 
 }
 
 public String getTableName() {
  return _tableName;
 }

 public void setTableName(final String tableName) {
  _tableName = tableName;
 }

 public void setException(final Exception exception) {
  _exception = exception;
 }

 public Exception getException() {
  return _exception;
 }

 public long getStartTimeMsec() {
  return _startTimeMsec;
 }

 public void setStartTimeMsec(final long startTime) {
  _startTimeMsec = startTime;
 }

 public long getEndTimeMsec() {
  return _endTimeMsec;
 }

 public void setEndTimeMsec(final long endTime) {
  _endTimeMsec = endTime;
 }

 public String getStartDate() {
  String date = null;

  if (0 < _startTimeMsec) {
   date = _dateUtil.formatDate(new Date(_startTimeMsec));
  }

  return date;
 }

 public String getEndDate() {
  String date = null;

  if (0 < _endTimeMsec) {
   date = _dateUtil.formatDate(new Date(_endTimeMsec));
  }

  return date;
 }

 /**
  * Returns 0 when the end is not after the start, for example while the end time is still unset.
  */
 public long getElapsedTimeMsec() {
  long elapsedTime = 0;

  if (_endTimeMsec > _startTimeMsec) {
   elapsedTime =  _endTimeMsec - _startTimeMsec;
  }

  return elapsedTime;
 }

 public String getElapsedTimeAsDate() {
  String elapsedTime = null;

  // Uses >= so equal times format as zero elapsed. An unset end after a set start gives null here,
  // while getElapsedTimeMsec gives 0 for the same case.
  if (_endTimeMsec >= _startTimeMsec) {
   elapsedTime = DateUtil.formatElapsedTime(_endTimeMsec - _startTimeMsec);
  }

  return elapsedTime;
 }

 public void setRecordCount(final long recordCount) {
  _recordCount = recordCount;
 }

 public long getRecordCount() {
  return _recordCount;
 }

 /**
  * Uses the clamped elapsed time, so a missing end time counts as under a minute and returns the
  * whole record count.
  */
 public long getRecordsPerMinute() {
	return getRecordProcessingRate(getRecordCount(), getElapsedTimeMsec());
 }
 
 /**
  * Null dates print as "null", and only the exception's message is included.
  */
 @Override
 public String toString() {
  final int stringLength = 256;
  final StringBuilder stringBuilder = new StringBuilder(stringLength)
    .append(super.toString())
    .append("[tableName=").append(_tableName)
    .append("][recordCount=").append(getRecordCount())
    .append("][startTime=").append(getStartDate())
    .append("][endTime=").append(getEndDate())
    .append("][elapsedTime(" + DateUtil.getElapsedTimeFormat() + ")=").append(getElapsedTimeAsDate())
    .append("][exception=").append(null == _exception ? "null" : _exception.getMessage())
    .append("][recordsPerMinute=").append(getRecordsPerMinute())
    .append("]")
    ;

  return stringBuilder.toString();
 }
}
