/*
 * Holds the state for reading one table out of an archive: the table name, a position index, a
 * record count, an object stream to read from, and the ZIP file handle released along with it.
 * close() closes the object stream first, then the ZIP handle, and sets each reference to null.
 */
package com.ralnoro.smu.webinfpltfm;

import java.io.Closeable;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates table archive information.
 */
public class TableArchiveInfo implements Closeable {
 private String _tableName;
 private int _index;
 private long _recordCount;
 @SuppressWarnings("unused")
 private final Map<Integer, Long> _index2RecordCountMap = new HashMap<Integer, Long>();
 private ObjectInputStream _objectInputStream;
 private Closeable _zipFileCloseable;

 public Closeable getZIPFileCloseable() {
	return _zipFileCloseable;
 }
 
 public void setZIPFileCloseable(Closeable zipFileCloseable) {
	_zipFileCloseable = zipFileCloseable;
 }
 
 public String getTableName() {
  return _tableName;
 }

 public void setTableName(final String tableName) {
  _tableName = tableName;
 }

 public int getIndex() {
  return _index;
 }

 public void incrementIndex() {
  _index++;
 }

 /**
  * Rejects negative values. incrementIndex does no such check.
  */
 public void setIndex(final int index) {
  if (0 > index) {
   throw new IllegalArgumentException("The index must be greater than or equal to zero.");
  }

  _index = index;
 }

 public long getRecordCount() {
  return _recordCount;
 }

 public void setRecordCount(final long recordCount) {
  _recordCount = recordCount;
 }

 /**
  * Copies the entries into this object's own map, so later changes to the caller's map do not
  * reach it. A null argument makes putAll throw after the map has already been cleared.
  */
 public void setIndexRecordCountMap(final Map<Integer, Long> index2RecordCountMap) {
  _index2RecordCountMap.clear();
  _index2RecordCountMap.putAll(index2RecordCountMap);
 }

 public ObjectInputStream getObjectInputStream() {
  return _objectInputStream;
 }

 public void setObjectInputStream(final ObjectInputStream objectInputStream) {
  _objectInputStream = objectInputStream;
 }

 /**
  * Setting the field to null after closing makes later calls, including close(), skip the stream.
  */
 public void closeObjectInputStream() {
  if (null != _objectInputStream) {
   CloseUtil.close(_objectInputStream);
   _objectInputStream = null;
  }
 }

 @Override
 public void close() {
  closeObjectInputStream();
  CloseUtil.close(_zipFileCloseable);
  _zipFileCloseable = null;
 }
}
