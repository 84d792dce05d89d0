/*
 * Declares how a ZIP export is read. ZIPStrategyFactory picks an implementation and then sets its
 * file and properties. Callers look up each table's archives and record counts, open object
 * streams for a table archive or for the serialized database properties, and call destroy when
 * finished.
 */
package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;

import java.io.File;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface ZIPStrategyInterface
{
	public File getFile();
	public void setFile(File file) throws DbException;
	public Properties getProperties();
	public void setProperties(Properties properties);
	public Map<Integer, Long> getArchiveRecordCountMap(String tableName);
	public List<TableArchiveInfo> getTableArchiveList(String tableName);
  public TableArchiveInfo getTableArchiveInfo(String tableName, int archiveIndex);
  public ObjectInputStream newObjectInputStreamForTable(TableArchiveInfo tableArchiveInfo)
  	throws DbException;
  public ObjectInputStream newObjectInputStreamForSerializedDatabaseProperties()
  	throws DbException;
  public int getIndexForFirstTableRecordArchive();
  void destroy();
}
