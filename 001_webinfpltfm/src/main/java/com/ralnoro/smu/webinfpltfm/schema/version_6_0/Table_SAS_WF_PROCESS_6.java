/*
 * Overrides the inherited SAS_WF_PROCESS table definition so that both its pre-insert and
 * post-insert SQL lists are empty, adding no statements before or after rows are inserted.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.DbConfigInterface;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.schema.Table_SAS_WF_PROCESS;

import java.util.ArrayList;
import java.util.List;

public final class Table_SAS_WF_PROCESS_6 extends Table_SAS_WF_PROCESS
{
	@Override
	public List<String> getPostInsertSQL(DbConfigInterface dbConfig, String tableName) throws DbException
	{
		// A new list is built on each call, so a caller that adds to it changes no state shared
		// with other calls.
		return new ArrayList<String>(0);
	}

	@Override
	public List<String> getPreInsertSQL(DbConfigInterface dbConfig, String tableName) throws DbException
	{
		return new ArrayList<String>(0);
	}
}
