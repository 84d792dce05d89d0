/*
 * Describes the SAS_WF_CONDITIONAL_CHANGE table to TableProfile. For each database vendor, it
 * supplies SQL that drops and re-adds two foreign keys pointing back into the same table: FK04 on
 * PARENT_ID and FK06 on ROOT_CONDITIONAL_CHANGE_ID. getPreInsertSQL drops these constraints by the
 * names that getPostInsertSQL creates, so the names in the two methods must stay in step.
 */
package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.DbConfigInterface;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.TableProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Table_SAS_WF_CONDITIONAL_CHANGE extends TableProfile implements
        PrePostCommandsInterface {

	/**
     * The name for the table.
     */
    public static final String TABLE_NAME = "SAS_WF_CONDITIONAL_CHANGE";
    
    /**
     * The column name for REAL_ID
     */
    public static final String COLUMN_NAME_REAL_ID = "REAL_ID";
    
	/**
     * The column name for PARENT_ID
     */
    public static final String COLUMN_NAME_PARENT_ID = "PARENT_ID";
    
    /**
     * Passes REAL_ID and the vendor-to-sequence map to TableProfile. The map comes from a static
     * method because an instance method cannot be called inside the super(...) arguments.
     */
    public Table_SAS_WF_CONDITIONAL_CHANGE()
    {
    	super(Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME, true, true, COLUMN_NAME_REAL_ID, getDbVendorSequenceNameMap());
    }
	/**
	 * Builds the foreign-key statements for the configured vendor. Every branch except TERADATA
	 * hard-codes TABLE_NAME and ignores the tableName argument.
	 */
	@Override
	public List<String> getPostInsertSQL(DbConfigInterface dbConfig, String tableName) {
		DbVendor dbVendor = dbConfig
                .getDatabaseVendor();
        List<String> sqlCommands = new ArrayList<String>(3);
        switch (dbVendor) {
        // Only FK04 is added here. It has no column list, so it references the table's primary
        // key, as standard SQL allows.
        case SAS:
	        	sqlCommands.add("alter table SAS_WF_CONDITIONAL_CHANGE add constraint CONDITIONAL_CHANGE_FK04 foreign key (PARENT_ID) references SAS_WF_CONDITIONAL_CHANGE");
	        	break;
        // MySQL gets an explicit REAL_ID column list and ON DELETE CASCADE on both keys, so
        // deleting a row also deletes the rows that name it as parent or root.
        case MYSQL:
        		sqlCommands.add("alter table "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+" add constraint CONDITIONAL_CHANGE_FK04 foreign key (PARENT_ID) references "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+"("+Table_SAS_WF_CONDITIONAL_CHANGE.COLUMN_NAME_REAL_ID+") on delete cascade");
        		sqlCommands.add("alter table "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+" add constraint CONDITIONAL_CHANGE_FK06 foreign key (ROOT_CONDITIONAL_CHANGE_ID) references "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+"("+Table_SAS_WF_CONDITIONAL_CHANGE.COLUMN_NAME_REAL_ID+") on delete cascade");
        		break;
        case POSTGRES:
        		sqlCommands.add("alter table "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+" add constraint CONDITIONAL_CHANGE_FK04 foreign key (PARENT_ID) references "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+" on delete cascade");
        		sqlCommands.add("alter table "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+" add constraint CONDITIONAL_CHANGE_FK06 foreign key (ROOT_CONDITIONAL_CHANGE_ID) references "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+"("+Table_SAS_WF_CONDITIONAL_CHANGE.COLUMN_NAME_REAL_ID+") on delete cascade");
        		break;
        // Hands the caller's tableName to the inherited getTablePostInsertSQL instead of building
        // statements here, so the list may hold any number of entries.
        case TERADATA:
        		sqlCommands.addAll(getTablePostInsertSQL(tableName));
        		break;
		// MSSQL names REAL_ID explicitly and adds no delete rule, so deleting a referenced row
		// fails while dependent rows exist.
		case MSSQL:
			sqlCommands.add("alter table " + TABLE_NAME
					+ " add constraint CONDITIONAL_CHANGE_FK04 foreign key (PARENT_ID) references "
					+ TABLE_NAME + "(" + COLUMN_NAME_REAL_ID + ")");
			sqlCommands.add("alter table "
					+ TABLE_NAME
					+ " add constraint CONDITIONAL_CHANGE_FK06 foreign key (ROOT_CONDITIONAL_CHANGE_ID) references "
					+ TABLE_NAME + "(" + COLUMN_NAME_REAL_ID + ")");
			break;
        // Any other vendor, ORACLE included, gets the same cascading statements as POSTGRES.
        default:
        	sqlCommands.add("alter table "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+" add constraint CONDITIONAL_CHANGE_FK04 foreign key (PARENT_ID) references "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+" on delete cascade");
        	sqlCommands.add("alter table "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+" add constraint CONDITIONAL_CHANGE_FK06 foreign key (ROOT_CONDITIONAL_CHANGE_ID) references "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+"("+Table_SAS_WF_CONDITIONAL_CHANGE.COLUMN_NAME_REAL_ID+") on delete cascade");
        }
        return sqlCommands;
	}

	/**
	 * Returns two DROP statements for FK04 and FK06 for every vendor. TERADATA has no branch of
	 * its own and falls to the default, so its capacity of 8 is only an allocation size.
	 */
	@Override
	public List<String> getPreInsertSQL(DbConfigInterface dbConfig, String tableName)
			throws DbException {
		DbVendor dbVendor = dbConfig
                .getDatabaseVendor();
        List<String> sqlCommands = new ArrayList<String>(
                DbVendor.TERADATA == dbVendor ? 8 : 2);
        switch (dbVendor) {
        // MySQL removes a foreign key with DROP FOREIGN KEY rather than DROP CONSTRAINT.
        case MYSQL:
        		sqlCommands.add("alter table "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+" drop foreign key CONDITIONAL_CHANGE_FK04");
        		sqlCommands.add("alter table "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+" drop foreign key CONDITIONAL_CHANGE_FK06");
        		break;
        // Lower-case names match because PostgreSQL folds unquoted identifiers to lower case.
        case POSTGRES:
    			sqlCommands.add("alter table sas_wf_conditional_change drop constraint conditional_change_fk04");
        		sqlCommands.add("alter table sas_wf_conditional_change drop constraint conditional_change_fk06");
    			
    			break;
        	default:
        		sqlCommands.add("alter table "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+" drop constraint CONDITIONAL_CHANGE_FK04");
        		sqlCommands.add("alter table "+Table_SAS_WF_CONDITIONAL_CHANGE.TABLE_NAME+" drop constraint CONDITIONAL_CHANGE_FK06");
        }
        return sqlCommands;
	}

	@Override
	public PrePostCommandsInterface getPrePostCommands() {
		return this;
	}
	
	/**
	 * Builds a new map on each call, with the same sequence name for ORACLE and POSTGRES only. A
	 * lookup for any other vendor returns null.
	 */
	public static final Map<DbVendor, String> getDbVendorSequenceNameMap() {
        final String sequenceName =  "SAS_WF_CONDITIONAL_CHANGE_SEQ";
        
        Map<DbVendor, String> map = new HashMap<DbVendor, String>(2);
        
        map.put(DbVendor.ORACLE, sequenceName);
        map.put(DbVendor.POSTGRES, sequenceName);

        return map;
    }
}
