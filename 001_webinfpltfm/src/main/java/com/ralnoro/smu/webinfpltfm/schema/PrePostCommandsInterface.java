package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.DbConfigInterface;
import com.ralnoro.smu.webinfpltfm.DbException;

import java.util.List;

/**
 * Provides SQL commands to execute before and after inserting the rows of a table.
 */
public interface PrePostCommandsInterface
{
  /**
   * Returns the SQL commands to execute before inserting the rows for the table.
   * @param dbConfig Configuration information for connecting to the database.
   * @param tableName The table name.
   * @return The SQL to execute before the insert of rows in a table or
   * <code>null</code> if no SQL command exists.
   * @throws DbException Database access exception.
   */
  public List<String> getPreInsertSQL(DbConfigInterface dbConfig, String tableName) throws DbException;
  
  /**
   * Returns the SQL commands to execute after inserting the rows for the table.
   * @param dbConfig Configuration information for connecting to the database.
   * @param tableName The table name.
   * @return The SQL to execute after the insert of rows in a table or
   *  <code>null</code> if no SQL command exists.
   * @throws DbException Database access exception.
   */
  public List<String> getPostInsertSQL(DbConfigInterface dbConfig, String tableName) throws DbException;
}
