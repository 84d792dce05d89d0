/*
 * Describes the SAS_WF_PROCESS table to TableProfile. For each database vendor, it supplies SQL
 * that drops and re-adds three foreign keys pointing back into the same table: PROCESS_FK01 on
 * ROOT_PROCESS_ID, PROCESS_FK02 on PROCESS_DEFINITION_ID and PROCESS_FK03 on PARENT_ID.
 * getPreInsertSQL drops the constraints by the names getPostInsertSQL creates, so a name changed
 * in one method must change in the other. No key here carries ON DELETE CASCADE. The instance
 * returns itself from getPrePostCommands.
 */
package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.DbConfigInterface;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.TableProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a table profile of the SAS_WF_PROCESS table.
 *
 */
public class Table_SAS_WF_PROCESS extends TableProfile implements PrePostCommandsInterface {
    /**
     * The name for the table.
     */
    public static final String TABLE_NAME = "SAS_WF_PROCESS";

    /**
     * The column name for PARENT_ID
     */
    public static final String COLUMN_NAME_PARENT_ID = "PARENT_ID";

    /**
     * The column name for PROCESS_DEFINITION_ID
     */
    public static final String COLUMN_NAME_PROCESS_DEFINITION_ID = "PROCESS_DEFINITION_ID";

    /**
     * The column name for REAL_ID
     */
    public static final String COLUMN_NAME_REAL_ID = "REAL_ID";

    /**
     * The column name for ROOT_PROCESS_ID
     */
    public static final String COLUMN_NAME_ROOT_PROCESS_ID = "ROOT_PROCESS_ID";

    /**
     * The column name for APPLICATION_NM
     */
    public static final String COLUMN_NAME_APPLICATION_NM = "APPLICATION_NM";

    /**
     * The column name for CATEGORY_NM
     */
    public static final String COLUMN_NAME_CATEGORY_NM = "CATEGORY_NM";

    /**
     * The column name for PRIORITY_NO
     */
    public static final String COLUMN_NAME_PRIORITY_NO = "PRIORITY_NO";

    /**
     * The column name for IS_ROOT_FLG
     */
    public static final String COLUMN_NAME_IS_ROOT_FLG = "IS_ROOT_FLG";

    /**
     * The column name for ACCESS_TAG_ID
     */
    public static final String COLUMN_NAME_ACCESS_TAG_ID = "ACCESS_TAG_ID";
    
    /**
     * The column name for LABELED_ENTITY_ID
     */
    public static final String COLUMN_NAME_LABELED_ENTITY_ID = "LABELED_ENTITY_ID";

    /**
     * The constuctor for the Table_SAS_WF_PROCESS class.
     */
    public Table_SAS_WF_PROCESS() {
        // Uses the three-argument TableProfile constructor, so unlike SAS_WF_CONDITIONAL_CHANGE it
        // passes no REAL_ID column or sequence-name map.
        super(Table_SAS_WF_PROCESS.TABLE_NAME, true, true);
    }

    @Override
    public List<String> getPostInsertSQL(DbConfigInterface dbConfig, String tableName)
            throws DbException {
        DbVendor dbVendor = dbConfig.getDatabaseVendor();
        // TERADATA's statements come from getTablePostInsertSQL, so 6 is only a starting capacity;
        // the list grows if more are returned.
        List<String> sqlCommands = new ArrayList<String>(DbVendor.TERADATA == dbVendor ? 6 : 3);
        // A null vendor from the config makes this switch throw NullPointerException.
        switch (dbVendor) {
            // SAS, POSTGRES and the default branch give no column list, so each key references the
            // table's primary key, as standard SQL allows.
            case SAS:
                sqlCommands.add(
                        "alter table SAS_WF_PROCESS add constraint PROCESS_FK01 foreign key (ROOT_PROCESS_ID) references SAS_WF_PROCESS");
                sqlCommands.add(
                        "alter table SAS_WF_PROCESS add constraint PROCESS_FK02 foreign key (PROCESS_DEFINITION_ID) references SAS_WF_PROCESS");
                sqlCommands.add(
                        "alter table SAS_WF_PROCESS add constraint PROCESS_FK03 foreign key (PARENT_ID) references SAS_WF_PROCESS");
                break;
            // MySQL names REAL_ID explicitly in each reference.
            case MYSQL:
                sqlCommands.add(
                        "alter table SAS_WF_PROCESS add constraint PROCESS_FK01 foreign key (ROOT_PROCESS_ID) references SAS_WF_PROCESS (REAL_ID)");
                sqlCommands.add(
                        "alter table SAS_WF_PROCESS add constraint PROCESS_FK02 foreign key (PROCESS_DEFINITION_ID) references SAS_WF_PROCESS (REAL_ID)");
                sqlCommands.add(
                        "alter table SAS_WF_PROCESS add constraint PROCESS_FK03 foreign key (PARENT_ID) references SAS_WF_PROCESS (REAL_ID)");
                break;
            case POSTGRES:
            	// PostgreSQL folds unquoted identifiers to lower case, so these lower-case
            	// statements create the same constraint names the upper-case forms would.
            	sqlCommands.add(
                        "alter table sas_wf_process add constraint process_fk01 foreign key (root_process_id) references sas_wf_process");
                sqlCommands.add(
                        "alter table sas_wf_process add constraint process_fk02 foreign key (process_definition_id) references sas_wf_process");
                sqlCommands.add(
                        "alter table sas_wf_process add constraint process_fk03 foreign key (parent_id) references sas_wf_process");
                break;
            // Only this branch uses the tableName argument, passing it to the inherited
            // getTablePostInsertSQL. The other branches hard-code SAS_WF_PROCESS.
            case TERADATA:
                sqlCommands.addAll(getTablePostInsertSQL(tableName));
                break;
            // Every vendor not listed, ORACLE and MSSQL included, gets the same statements as SAS.
            default:
                sqlCommands.add(
                        "alter table SAS_WF_PROCESS add constraint PROCESS_FK01 foreign key (ROOT_PROCESS_ID) references SAS_WF_PROCESS");
                sqlCommands.add(
                        "alter table SAS_WF_PROCESS add constraint PROCESS_FK02 foreign key (PROCESS_DEFINITION_ID) references SAS_WF_PROCESS");
                sqlCommands.add(
                        "alter table SAS_WF_PROCESS add constraint PROCESS_FK03 foreign key (PARENT_ID) references SAS_WF_PROCESS");
        }

        return sqlCommands;
    }

    /**
     * Returns three DROP statements, for PROCESS_FK01 to PROCESS_FK03, for every vendor, and never
     * uses the tableName argument. TERADATA has no branch here and gets the default form, so 8 is
     * only a starting capacity.
     */
    @Override
    public List<String> getPreInsertSQL(
            DbConfigInterface dbConfig,
            String tableName
    )
            throws DbException {
        DbVendor dbVendor = dbConfig.getDatabaseVendor();
        List<String> sqlCommands = new ArrayList<String>(DbVendor.TERADATA == dbVendor ? 8 : 3);
        switch (dbVendor) {
            case MYSQL:
                // MySQL removes a foreign key with DROP FOREIGN KEY instead of DROP CONSTRAINT.
                sqlCommands.add("alter table SAS_WF_PROCESS drop foreign key PROCESS_FK01");
                sqlCommands.add("alter table SAS_WF_PROCESS drop foreign key PROCESS_FK02");
                sqlCommands.add("alter table SAS_WF_PROCESS drop foreign key PROCESS_FK03");
                break;
            case POSTGRES:
            	sqlCommands.add("alter table sas_wf_process drop constraint process_fk01");
                sqlCommands.add("alter table sas_wf_process drop constraint process_fk02");
                sqlCommands.add("alter table sas_wf_process drop constraint process_fk03");
                break;
            // SAS, TERADATA, ORACLE, MSSQL and any other vendor use the standard DROP CONSTRAINT
            // form.
            default:
                sqlCommands.add("alter table SAS_WF_PROCESS drop constraint PROCESS_FK01");
                sqlCommands.add("alter table SAS_WF_PROCESS drop constraint PROCESS_FK02");
                sqlCommands.add("alter table SAS_WF_PROCESS drop constraint PROCESS_FK03");
        }

        return sqlCommands;
    }

    @Override
    public PrePostCommandsInterface getPrePostCommands() {
        // The profile itself is its pre/post command source, so callers reach both SQL methods
        // through this object.
        return this;
    }
}
