/*
 * Extends the default table importer with an optional helper that, when one is set, aligns a
 * key-generator row with a workflow table's largest key and then commits.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.wip.DefaultTableImporter;

import java.sql.Connection;

class WorkFlowKeyGenDefaultTableImporter extends DefaultTableImporter {
	private WorkFlowKeyGenHelper _sasWFHelper;

	public WorkFlowKeyGenHelper getSASWFHelper() {
		return _sasWFHelper;
	}

	public void setSASWFHelper(WorkFlowKeyGenHelper sasWFHelper) {
		_sasWFHelper = sasWFHelper;
	}

	protected void updateWorkflowKeyGenValues(Connection connection, String keyName, String wfTableName,
			String wfColumnName) throws DbException {
		// With no helper set the call does nothing, so no key row changes and no commit happens.
		if (null != _sasWFHelper) {
			_sasWFHelper.updateWorkflowKeyGenValues(connection, keyName, wfTableName, wfColumnName);
			commit(connection);
		}
	}

}
