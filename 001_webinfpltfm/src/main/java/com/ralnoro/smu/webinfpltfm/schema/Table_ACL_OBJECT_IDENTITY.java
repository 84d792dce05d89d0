package com.ralnoro.smu.webinfpltfm.schema;

import com.ralnoro.smu.webinfpltfm.DbConfigInterface;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.TableProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends {@link TableProfile} to maintain definitions of pre and post insert
 * SQL commands used for temporarily disabling, and subsequently enabling, the
 * self-referencing FK of this table.
 */
public class Table_ACL_OBJECT_IDENTITY extends TableProfile
    implements PrePostCommandsInterface {

    public static final String TABLE_NAME = "acl_object_identity";

    /**
     * Creates the profile with identity column 'id' and its per-vendor
     * sequence names
     */
    public Table_ACL_OBJECT_IDENTITY() {
        // Arguments are the table name, two enabled flags, identity column "id", and the
        // per-vendor sequence map.
        super(TABLE_NAME, true, true, "id", getDbVendorSequenceNameMap());
    }

    @Override
    public List<String> getPostInsertSQL(final DbConfigInterface dbConfig, final String tableName) {
        final DbVendor dbVendor = dbConfig.getDatabaseVendor();
        final List<String> sqlCommands = new ArrayList<String>(2);
        // Teradata takes its restore commands from getTablePostInsertSQL; every other vendor
        // re-adds the self-referencing foreign key dropped in getPreInsertSQL.
        switch (dbVendor) {
        case TERADATA :
            sqlCommands.addAll(getTablePostInsertSQL(tableName));
            break;
        default:
            sqlCommands.add("alter table acl_object_identity add constraint acl_object_identity_fk_02 foreign key (parent_object) references acl_object_identity (id)");
            break;
        }
        return sqlCommands;
    }

    @Override
    public List<String> getPreInsertSQL(final DbConfigInterface dbConfig, final String tableName)
        throws DbException {
        final DbVendor dbVendor = dbConfig.getDatabaseVendor();
        // The capacity of 4 for Teradata only sizes the list; one drop command is added for every
        // vendor.
        final List<String> sqlCommands = new ArrayList<String>(DbVendor.TERADATA == dbVendor ? 4 : 1);
        switch(dbVendor) {
        // MySQL drops the FK with 'drop foreign key' rather than 'drop constraint'
        case MYSQL :
            sqlCommands.add("alter table acl_object_identity drop foreign key acl_object_identity_fk_02");
            break;
        default:
            // The constraint name must match the one re-created in getPostInsertSQL, or the
            // restore step fails.
            sqlCommands.add("alter table acl_object_identity drop constraint acl_object_identity_fk_02");
            break;
        }
        return sqlCommands;
    }

    @Override
    public PrePostCommandsInterface getPrePostCommands() {
        // The profile serves as its own pre/post command provider.
        return this;
    }

    /**
     * Maps the identity sequences on this table to a Map
     * @return the identity sequences to a Map
     */
    public static final Map<DbVendor, String> getDbVendorSequenceNameMap() {
        final String sequenceName = "acl_object_id_id_sequence";
        // Only Oracle gets a sequence name, so identitySequences in the XML lists just ORACLE for
        // this table.
        final Map<DbVendor, String> dbVendorSequenceNameMap = new HashMap<DbVendor, String>(1);
        dbVendorSequenceNameMap.put(DbVendor.ORACLE, sequenceName);
        return dbVendorSequenceNameMap;
    }
}
