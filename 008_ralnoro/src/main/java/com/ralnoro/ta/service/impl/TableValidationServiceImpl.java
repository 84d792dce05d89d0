/*
 * Checks whether a table has the columns needed for a given kind of term list. A start/stop list
 * needs a term column, and a synonym list needs both term and parent. Both checks delegate to one
 * private method that loads the table through TableService and looks for each required name among
 * its columns. Names are compared ignoring letter case and surrounding whitespace.
 */
package com.ralnoro.ta.service.impl;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.platform.di.client.Column;
import com.ralnoro.svcs.content.platform.di.client.Table;
import com.ralnoro.svcs.content.platform.di.client.TableService;
import com.ralnoro.ta.service.TableValidationService;
import com.ralnoro.ta.util.ParamUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

public class TableValidationServiceImpl implements TableValidationService, InitializingBean {

	/**
	 * Set through setTableService and required non-null by afterPropertiesSet.
	 */
	TableService tableService;
	
	private static final Logger logger = Logger.getLogger(TableValidationServiceImpl.class);
	
	@Override
	@Transactional(readOnly = true)
	public boolean isValidStartStopList(ObjectIdentity tableObjectIdentity) {		
		ParamUtils.checkForNull("tableObjectIdentity", tableObjectIdentity,	logger);
		List<String> variableList = new ArrayList<String>();
		variableList.add("term");
		return variablesExist(tableObjectIdentity, variableList);		
		
	}

	@Override
	@Transactional(readOnly = true)
	public boolean isValidSynonymList(ObjectIdentity tableObjectIdentity) {
		ParamUtils.checkForNull("tableObjectIdentity", tableObjectIdentity,	logger);
		List<String> variableList = new ArrayList<String>();
		variableList.add("term");
		variableList.add("parent");
		return variablesExist(tableObjectIdentity, variableList);	
	}
	
	
	/**
	 * Returns false at the first required name with no matching column, and true when all are
	 * found (also when the list is empty). For example, columns " Term" and "PARENT" satisfy both
	 * "term" and "parent", because each side is lowercased and trimmed before the comparison.
	 */
	private boolean variablesExist(ObjectIdentity tableObjectIdentity, List<String> variableList) {

		Table table = tableService.getTableById(tableObjectIdentity);
		@SuppressWarnings("unchecked")
		List<Column> columns = (List<Column>) table.getColumns().getTargetList();

		for (String name : variableList) {

			boolean exists = false;

			for (Column column : columns) {
				if (column.getName().toLowerCase().trim()
						.equals(name.toLowerCase().trim())) {
					exists = true;
					break;
				}
			}

			if (!exists)
				return false;
		}
		return true;		
	}
	
	public void afterPropertiesSet() throws Exception {
        Assert.notNull(tableService);
	}

	public void setTableService(TableService tableService) {
		this.tableService = tableService;
	}

}
