/*
 * Describes a table's layout as an ordered list of column definitions, with its name, a version
 * the public constructor fixes at 1, a record count and an Identity. Column lookups by name ignore
 * case. Column order drives both getColumnIndex and the column and placeholder order of the
 * generated INSERT, so the two always agree. The Identity is transient, so Java serialization does
 * not keep it.
 */
package com.ralnoro.smu.webinfpltfm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Describes a table: its name, column definitions, record count and identity.
 */
public class TableDefinition implements Serializable {
 private static final long serialVersionUID = 1L;
 private final Integer _version;
 private final List<ColumnDefinition> _columnDefinitions;
 private final String _tableName;

 private int _recordCount;
 private transient Identity _identity;

 /**
  * numColumns only sets the list's starting capacity. More columns can still be added, and a
  * negative value makes the ArrayList constructor throw.
  */
 public TableDefinition(final String tableName, final int numColumns) {
  this(Integer.valueOf(1), tableName, numColumns);
 }

 private TableDefinition(final Integer version, final String tableName, final int numColumns) {
  if (null == tableName) {
   throw new IllegalArgumentException("A table name must be specified.");
  }

  if (null == version) {
   throw new IllegalArgumentException("A version must be specified.");
  }

  _tableName = tableName;
  _version = version;
  _columnDefinitions = new ArrayList<ColumnDefinition>(numColumns);
 }

 public String getTableName() {
  return _tableName;
 }

 public Integer getVersion() {
  return _version;
 }

 public void addColumnDefinition(final ColumnDefinition columnDefinition) {
  if (null == columnDefinition) {
   throw new IllegalArgumentException("A column definition must be specified.");
  }

  _columnDefinitions.add(columnDefinition);
 }

 public List<String> getColumnNames() {
  final List<String> columnNames = new ArrayList<String>(_columnDefinitions.size());

  for (final ColumnDefinition columnDefinition : _columnDefinitions) {
   columnNames.add(columnDefinition.getColumnName());
  }

  return columnNames;
 }

 public List<ColumnDefinition> getColumnDefinitions() {
  // Returns a copy, so callers cannot add or remove columns, though the ColumnDefinition objects
  // themselves are shared.
  return new ArrayList<ColumnDefinition>(_columnDefinitions);
 }

 public Map<String, ColumnDefinition> getColumnDefinitionMap() {
  final Map<String, ColumnDefinition> map = new HashMap<String, ColumnDefinition>(_columnDefinitions.size());

  for (final ColumnDefinition columnDefinition : _columnDefinitions) {
   // Keys are upper-cased with Locale.US. Two columns differing only in case share one key, and
   // the later one wins.
   map.put(columnDefinition.getColumnName().toUpperCase(Locale.US), columnDefinition);
  }

  return map;
 }

 /**
  * Returns the first column whose name matches ignoring case, or null for a null name or no match.
  */
 public ColumnDefinition getColumnDefinition(final String columnName) {
  ColumnDefinition columnDefinition = null;

  if (null != columnName) {
   for (final ColumnDefinition column : _columnDefinitions) {
    if (columnName.equalsIgnoreCase(column.getColumnName())) {
     columnDefinition = column;

     break;
    }
   }
  }

  return columnDefinition;
 }

 public void setRecordCount(final int recordCount) {
  _recordCount = recordCount;
 }

 public void setIdentity(final Identity identity) {
  _identity = identity;
 }

 public int getRecordCount() {
  return _recordCount;
 }

 public Identity getIdentity() {
  return _identity;
 }

 /**
  * Names are appended as stored, with no quoting. For table T with columns ID and NAME the result
  * is "INSERT INTO T (ID, NAME) VALUES (?, ?)". With no columns it is "INSERT INTO T () VALUES
  * ()".
  */
 public String getSQLPreparedStatementInsert() {
  final int size = _columnDefinitions.size();
  final StringBuilder columnList = new StringBuilder(15 * size);
  final StringBuilder valueList = new StringBuilder(30);

  for (int i = 0; i < size; i++) {
   if (i > 0) {
    valueList.append(", ");
    columnList.append(", ");
   }

   valueList.append('?');
   columnList.append(_columnDefinitions.get(i).getColumnName());
  }

  final StringBuilder sqlPreparedStatementBuffer = new StringBuilder(200);

  sqlPreparedStatementBuffer.append("INSERT INTO ").append(_tableName).append(" (").append(columnList.toString()).append(") VALUES (").append(valueList.toString()).append(")");

  final String sql = sqlPreparedStatementBuffer.toString();
  final Logger logger = Logger.getLogger(TableDefinition.class);

  if (logger.isDebugEnabled()) {
   logger.debug(sql);
  }

  return sql;
 }

 /**
  * Gives the zero-based position of the first case-insensitive match, or -1 for a null name or no
  * match. i starts at -1 and is incremented before the compare, so the first column is 0.
  */
 public int getColumnIndex(final String columnName) {
  int index = -1;

  if (null != columnName) {
   int i = -1;

   for (final ColumnDefinition columnDefinition : _columnDefinitions) {
    i++;

    if (columnName.equalsIgnoreCase(columnDefinition.getColumnName())) {
     index = i;

     break;
    }
   }
  }

  return index;
 }

 @Override
 public String toString() {
  return super.toString() + "[TableName=" + _tableName + "][RecordCount=" + _recordCount + "][Version=" + _version + "]";
 }
}
