package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.smu.webinfpltfm.schema.PrePostCommands;
import com.ralnoro.smu.webinfpltfm.schema.PrePostCommandsInterface;
import com.ralnoro.util.UsageVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Table profile information.
 */
public class TableProfile implements TopologyNodeInterface<String> {

    /** "COMMIT WORK" */
    public static final String COMMIT_WORK = "COMMIT WORK";

    private String _name;

    /** The schema version in which this table was added. */
    private UsageVersion _schemaVersion;

    /** The actual table name; <code>null</code> implies {@link #_name} is the actual table name */
    private String _actualName;

    private boolean _isExportEnabled;

    private boolean _isImportEnabled;

    /** Identity column name */
    private String _columnNameID;

    /** @deprecated See {@link #_dbVendorSequenceNameMap}. */
    @Deprecated
    private String _sequenceNameID;

    /** The sequence name for each DB vendor. */
    private final Map<DbVendor, String> _dbVendorSequenceNameMap = new HashMap<DbVendor, String>(
            DbVendor.values().length);

    private final Map<DbVendor, List<String>> _dbVendorPreInsertSQL = new HashMap<DbVendor, List<String>>(
            DbVendor.values().length);

    private final Map<DbVendor, List<String>> _dbVendorPostInsertSQL = new HashMap<DbVendor, List<String>>(
            DbVendor.values().length);

    private final Map<String, List<String>> _preInsertSQL = new HashMap<String, List<String>>(5);

    private final Map<String, List<String>> _postInsertSQL = new HashMap<String, List<String>>(5);

    private final Set<String> _usesTableNames = new HashSet<String>(0);

    private final Set<String> _usedByTableNames = new HashSet<String>(0);

    /** The columns that have been deleted from a table, and the last schema version in which these columns were used. */
    private final Map<String, UsageVersion> _deletedColumnMap = new HashMap<String, UsageVersion>(0);

    /**
     * Keyed by the primary table name; value is a set of foreign key names. All table names are upper case in this map.
     */
    private final Map<String, Set<String>> _tableToForeignKeysMap = new HashMap<String, Set<String>>(5);

    /**
     * The schema versions in which this table is defined. A <code>TreeSet</code> is used to preserve the order of
     * version numbers.
     */
    private final Set<UsageVersion> _schemaVersions = new TreeSet<UsageVersion>();

    /**
     * Constructor
     */
    public TableProfile() {
        super();
    }

    /**
     * Constructor
     * 
     * @param name
     *            Name
     * @param isExportEnabled
     *            <code>true</code> to export
     * @param isImportEnabled
     *            <code>true</code> to import
     */
    public TableProfile(String name, boolean isExportEnabled, boolean isImportEnabled) {
        super();

        setName(name);
        setIsExportEnabled(isExportEnabled);
        setIsImportEnabled(isImportEnabled);
    }

    /**
     * Constructor
     * 
     * @param name
     *            Name
     * @param isExportEnabled
     *            <code>true</code> to export
     * @param isImportEnabled
     *            <code>true</code> to import
     * @param columnNameID
     *            Column name ID
     * @param dbVendorSequenceNameMap
     *            The sequence name for each vendor-specific DB.
     */
    public TableProfile(String name, boolean isExportEnabled, boolean isImportEnabled, String columnNameID,
            Map<DbVendor, String> dbVendorSequenceNameMap) {
        this(name, isExportEnabled, isImportEnabled);

        setColumnNameID(columnNameID);
        setDbVendorSequenceNameMap(dbVendorSequenceNameMap);
    }

    /**
     * Constructor
     * 
     * @param name
     *            Name
     * @param isExportEnabled
     *            <code>true</code> to export
     * @param isImportEnabled
     *            <code>true</code> to import
     * @param columnNameID
     *            Column name ID
     * @param sequenceNameID
     *            Sequence name ID
     * @deprecated Use {@link #TableProfile(String, boolean, boolean, String, Map)}.
     */
    @Deprecated
    public TableProfile(String name, boolean isExportEnabled, boolean isImportEnabled, String columnNameID,
            String sequenceNameID) {
        this(name, isExportEnabled, isImportEnabled);

        setColumnNameID(columnNameID);

        setSequenceNameID(sequenceNameID);
    }

    /**
     * Copy constructor. The copy holds its own sets, maps and lists, so changing either profile leaves the other as
     * it was.
     * 
     * @param tableProfile
     *            The profile to copy.
     */
    public TableProfile(TableProfile tableProfile) {
        this(tableProfile._name, tableProfile._isExportEnabled, tableProfile._isImportEnabled,
                tableProfile._columnNameID, tableProfile._dbVendorSequenceNameMap);

        _schemaVersion = tableProfile._schemaVersion;
        _actualName = tableProfile._actualName;
        _sequenceNameID = tableProfile._sequenceNameID;
        for (Map.Entry<DbVendor, List<String>> entry : tableProfile._dbVendorPreInsertSQL.entrySet()) {
            _dbVendorPreInsertSQL.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
        }
        for (Map.Entry<DbVendor, List<String>> entry : tableProfile._dbVendorPostInsertSQL.entrySet()) {
            _dbVendorPostInsertSQL.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
        }
        for (Map.Entry<String, List<String>> entry : tableProfile._preInsertSQL.entrySet()) {
            addTablePreInsertSQL(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, List<String>> entry : tableProfile._postInsertSQL.entrySet()) {
            addTablePostInsertSQL(entry.getKey(), entry.getValue());
        }
        setUses(tableProfile.getUses());
        setUsedBy(tableProfile.getUsedBy());
        setDeletedColumns(tableProfile._deletedColumnMap);
        for (Map.Entry<String, Set<String>> entry : tableProfile._tableToForeignKeysMap.entrySet()) {
            setForeignKeys(entry.getKey(), entry.getValue());
        }
        setSchemaVersions(tableProfile._schemaVersions);
    }

    public final void setDbVendorSequenceNameMap(Map<DbVendor, String> dbVendorSequenceNameMap) {
        // Replaces rather than merges; a null argument leaves the map empty, so every vendor then
        // reports no sequence name.
        _dbVendorSequenceNameMap.clear();
        if (null != dbVendorSequenceNameMap) {
            // Entries are copied, so later changes to the caller's map do not reach this profile.
            _dbVendorSequenceNameMap.putAll(dbVendorSequenceNameMap);
        }
    }

    public final void setSequenceNameForDbVendor(DbVendor dbVendor, String sequenceName) {
        // Null keys and values are rejected so a stored entry always maps a real vendor to a real
        // sequence name.
        if (null == dbVendor) {
            throw new IllegalArgumentException("A DbVendor must be specified.");
        }
        if (null == sequenceName) {
            throw new IllegalArgumentException("A sequence name must be specified.");
        }
        _dbVendorSequenceNameMap.put(dbVendor, sequenceName);
    }

    /**
     * Get the sequence name for the specified DB vendor.
     * 
     * @param dbVendor
     *            The DB vendor.
     * @return The sequence name, or <code>null</code> if none exists.
     */
    public String getSequenceNameForDbVendor(DbVendor dbVendor) {
        return _dbVendorSequenceNameMap.get(dbVendor);
    }

    /**
     * Sets the names of columns which have been deleted from this table.
     * 
     * @param deletedColumnMap
     *            The new set of deleted columns.
     */
    public void setDeletedColumns(Map<String, UsageVersion> deletedColumnMap) {
        _deletedColumnMap.clear();
        // A null map throws NullPointerException here, after the existing entries have already
        // been cleared.
        _deletedColumnMap.putAll(deletedColumnMap);
    }

    /**
     * Adds a single column name which has been deleted from this table.
     * 
     * @param deletedColumnName
     *            The single column name which was deleted.
     * @param lastUsedSchemaVersion
     *            The last schema version in which the column was used.
     */
    public void addDeletedColumn(String deletedColumnName, UsageVersion lastUsedSchemaVersion) {
        _deletedColumnMap.put(deletedColumnName, lastUsedSchemaVersion);
    }

    /**
     * Removes a single column name which has been deleted from this table.
     * 
     * @param deletedColumnName
     *            The single column name which was deleted.
     */
    public void removeDeletedColumn(String deletedColumnName) {
        _deletedColumnMap.remove(deletedColumnName);
    }

    /**
     * Returns all names of columns which have been deleted from this table.
     * 
     * @return All deleted columns. If there were no deleted columns, an empty Map is returned.
     */
    public Map<String, UsageVersion> getDeletedColumns() {
        // copy so the user can modify the Map
        return new HashMap<String, UsageVersion>(_deletedColumnMap);
    }

    /**
     * Get the columns deleted for the specified schema version.
     * 
     * @param schemaVersion
     *            The schema version.
     * @return The deleted columns; an empty Set if there are none for the specified schema version.
     */
    public Set<String> getDeletedColumnsForSchemaVersion(UsageVersion schemaVersion) {
        Set<String> deletedColumns = new HashSet<String>(5);
        for (Map.Entry<String, UsageVersion> mapEntry : _deletedColumnMap.entrySet()) {
            // Collects columns whose last-used version is strictly older than the given version; a
            // column last used in version 2 is reported for version 3 but not for version 2. A
            // null schemaVersion throws NullPointerException.
            if (0 < schemaVersion.compareTo(mapEntry.getValue())) {
                deletedColumns.add(mapEntry.getKey());
            }
        }
        return deletedColumns;
    }

    public boolean isExportEnabled() {
        return _isExportEnabled;
    }

    public final void setIsExportEnabled(boolean isEnabled) {
        _isExportEnabled = isEnabled;
    }

    public boolean isImportEnabled() {
        return _isImportEnabled;
    }

    public final void setIsImportEnabled(boolean isEnabled) {
        _isImportEnabled = isEnabled;
    }

    public UsageVersion getSchemaVersion() {
        return _schemaVersion;
    }

    public final void setSchemaVersion(UsageVersion schemaVersion) {
        _schemaVersion = schemaVersion;
    }

    /**
     * Returns the name of this table. For official table names, this is the same as the actual table name. This may not
     * be the same as the actual table name. See {@link #getActualName}.
     * 
     * @return The name of this table.
     */
    public String getName() {
        return _name;
    }

    /**
     * Set the name for this table. For table names that are too long, {@link #getActualName} can be used to get the
     * actual name.
     * 
     * @param name
     *            The name of this table.
     */
    public final void setName(String name) {
        _name = name;
    }

    /**
     * Returns the actual table name. For table source names that are too long, this is a shortened table name. For
     * other names, this is the same as the table name ({@link #getName}).
     * 
     * @return The actual table name.
     */
    public String getActualName() {
        // A null actual name falls back to the table name, so callers always get a usable name
        // once a name is set.
        return (null == _actualName) ? _name : _actualName;
    }

    /**
     * Set the actual table name, if different from the table name.
     * 
     * @param name
     *            The actual table name.
     */
    public void setActualName(String name) {
        _actualName = name;
    }

    public String getColumnNameID() {
        return _columnNameID;
    }

    public final void setColumnNameID(String columnNameID) {
        _columnNameID = columnNameID;
    }

    /**
     * @deprecated use {@link #getSequenceNameForDbVendor(DbVendor)}.
     */
    @Deprecated
    public String getSequenceNameID() {
        return _sequenceNameID;
    }

    /**
     * @deprecated use {@link #setDbVendorSequenceNameMap(Map)}.
     */
    @Deprecated
    public final void setSequenceNameID(String sequenceNameID) {
        _sequenceNameID = sequenceNameID;
    }

    /**
     * Returns <code>true</code> if the identity column is set.
     * 
     * @return <code>true</code> if the identity column is set.
     */
    public boolean hasIdentityColumn() {
        // Only the column name is checked; a profile can report an identity column with no
        // sequence name for any vendor.
        return null != _columnNameID;
    }

    /**
     * A list of pre-insert SQL for a Table.
     * 
     * @param tableName
     *            The name of the table.
     * @return A List of pre-insert SQL.
     */
    public List<String> getTablePreInsertSQL(String tableName) {
        List<String> sqlCommands = null;
        if (null != tableName) {
            // Keys are upper-cased with a fixed locale, so "orders" and "ORDERS" share one list
            // regardless of the default locale.
            String key = tableName.toUpperCase(Locale.US);
            sqlCommands = _preInsertSQL.get(key);
        }

        if (null == sqlCommands) {
            // A fresh empty list is returned when none is stored, so adding to it does not change
            // this profile; a stored list is returned as is, so adding to that one does.
            sqlCommands = new ArrayList<String>(0); //default to empty
        }

        return sqlCommands;
    }

    /**
     * A list of post-insert SQL for a Table.
     * 
     * @param tableName
     *            The name of the table.
     * @return A List of post-insert SQL.
     */
    public List<String> getTablePostInsertSQL(String tableName) {
        List<String> sqlCommands = null;
        if (null != tableName) {
            String key = tableName.toUpperCase(Locale.US);
            sqlCommands = _postInsertSQL.get(key);
        }

        if (null == sqlCommands) {
            sqlCommands = new ArrayList<String>(0); //default to empty
        }

        return sqlCommands;
    }

    public void addTablePreInsertSQL(String tableName, List<String> sqlCommands) {
        if (null != tableName && null != sqlCommands) {
            String key = tableName.toUpperCase(Locale.US);

            // Pre-insert SQL may have additive contributions
            List<String> list = _preInsertSQL.get(key);
            if (null == list) {
                // there was not an existing list - put a new one in the map
                list = new ArrayList<String>(sqlCommands);
            } else {
                // there was an existing list - merge in the provided new SQL commands
                list.addAll(sqlCommands);
            }
            _preInsertSQL.put(key, list);
        }
    }

    public void removeTablePreInsertSQL(String tableName, List<String> sqlCommands) {
        if (null != tableName && null != sqlCommands) {
            String key = tableName.toUpperCase(Locale.US);

            // Pre-insert SQL may have additive contributions
            List<String> list = _preInsertSQL.get(key);
            if (null != list) {
                // Every occurrence of each given command is removed; an emptied list stays in the
                // map and later reads return it empty.
                list.removeAll(sqlCommands);
            }
        }
    }

    public void addTablePostInsertSQL(String tableName, List<String> sqlCommands) {
        if (null != tableName && null != sqlCommands) {
            String key = tableName.toUpperCase(Locale.US);

            // Post-insert SQL may have additive contributions
            List<String> list = _postInsertSQL.get(key);
            if (null == list) {
                // there was not an existing list - put a new one in the map
                list = new ArrayList<String>(sqlCommands);
            } else {
                // there was an existing list - merge in the provided new SQL commands
                list.addAll(sqlCommands);
            }
            _postInsertSQL.put(key, list);
        }
    }

    public void removeTablePostInsertSQL(String tableName, List<String> sqlCommands) {
        if (null != tableName && null != sqlCommands) {
            String key = tableName.toUpperCase(Locale.US);

            // Post-insert SQL may have additive contributions
            List<String> list = _postInsertSQL.get(key);
            if (null != list) {
                // Every occurrence of each given command is removed; an emptied list stays in the
                // map and later reads return it empty.
                list.removeAll(sqlCommands);
            }
        }
    }

    /**
     * Returns the pre-insert and post-insert SQL commands, for each DB vendor, for this Table.
     * 
     * @return The pre-insert and post-insert SQL commands.
     */
    public PrePostCommandsInterface getPrePostCommands() {
        PrePostCommands prePostCommands = new PrePostCommands();
        // These per-vendor maps are distinct from the per-table maps filled by the add methods
        // above, so commands added there do not appear here.
        prePostCommands.setDbVendorToPreInsertSQL(_dbVendorPreInsertSQL);
        prePostCommands.setDbVendorToPostInsertSQL(_dbVendorPostInsertSQL);
        return prePostCommands;
    }


    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.TopologyNodeInterface#addUses(java.lang.Object)
     */
    public void addUses(String tableName) {
        if (null != tableName) {
            // Edits to the uses set lock the set itself, so callers reading through getUses never
            // iterate it during a change.
            synchronized (this._usesTableNames) {
                this._usesTableNames.add(tableName);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.TopologyNodeInterface#removeUses(java.lang.Object)
     */
    public void removeUses(String node) {
        synchronized (_usesTableNames) {
            _usesTableNames.remove(node);
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.TopologyNodeInterface#getUses()
     */
    public Set<String> getUses() {
        Set<String> uses = new HashSet<String>(0);
        synchronized (_usesTableNames)  {
            // The copy is made under the lock so the caller gets a stable snapshot it may change
            // freely.
            uses = new HashSet<String>(_usesTableNames);
        }
        return uses;
    }

    public void setUses(Set<String> uses) {
        synchronized (_usesTableNames) {
            // Only the clear is locked; a reader can see a partly refilled set while the loop
            // below adds names one at a time.
            _usesTableNames.clear();
        }
        if (null != uses) {
            for (String node : uses) {
                // Going through addUses drops null names.
                addUses(node);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.TopologyNodeInterface#addUsedBy(java.lang.String)
     */
    public void addUsedBy(String node) {
        if (null != node) {
            synchronized (this._usedByTableNames) {
                this._usedByTableNames.add(node);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.TopologyNodeInterface#removeUsedBy(java.lang.String)
     */
    public void removeUsedBy(String node) {
        synchronized (_usedByTableNames) {
            _usedByTableNames.remove(node);
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.TopologyNodeInterface#getUsedBy()
     */
    public Set<String> getUsedBy() {
        Set<String> usedBy = new HashSet<String>(0);
        synchronized (_usedByTableNames) {
            usedBy = new HashSet<String>(_usedByTableNames);
        }
        return usedBy;
    }

    public void setUsedBy(Set<String> usedBy) {
        synchronized (_usedByTableNames) {
            // Only the clear is locked; a reader can see a partly refilled set while the loop
            // below adds names one at a time.
            _usedByTableNames.clear();
        }
        if (null != usedBy) {
            for (String node: usedBy) {
                addUsedBy(node);
            }
        }
    }

    /**
     * Returns the pre-insert SQL for each DB vendor.
     * 
     * @return The map, whose keys are the {@link DbVendor} and values are the pre-insert SQL statements. If no SQL has
     *         been defined for a DB vendor, no entry will be in the map for that DB vendor.
     */
    public Map<DbVendor, List<String>> getPreInsertDbVendorToSQLMap() {
        // The live map is returned, so changes made by the caller change this profile.
        return _dbVendorPreInsertSQL;
    }

    /**
     * Returns the post-insert SQL for each DB vendor.
     * 
     * @return The map, whose keys are the {@link DbVendor} and values are the post-insert SQL statements. If no SQL has
     *         been defined for a DB vendor, no entry will be in the map for that DB vendor.
     */
    public Map<DbVendor, List<String>> getPostInsertDbVendorToSQLMap() {
        return _dbVendorPostInsertSQL;
    }

    /**
     * Add a foreign key associated with the table. Each table has it's own set of foreign keys.
     * 
     * @param foreignKey
     *            The foreign key name to add.
     * @return <code>true</code> if the key was added.
     */
    public boolean addForeignKey(String foreignKey) {
        boolean wasAdded = false;
        if (null != foreignKey) {
            // Keys are always filed under this table's own name, upper-cased by getForeignKeys; a
            // null name throws NullPointerException there.
            Set<String> foreignKeyNames = getForeignKeys(_name);
            wasAdded = foreignKeyNames.add(foreignKey);
        }
        return wasAdded;
    }

    /**
     * Remove a foreign key name.
     * 
     * @param tableName
     *            The primary table name.
     * @param foreignKey
     *            The foreign key name to remove.
     * @return <code>true</code> if the key was removed.
     */
    public boolean removeForeignKey(String tableName, String foreignKey) {
        // The lookup creates an empty entry for an unknown table, so removing from a table never
        // seen still leaves an empty set behind.
        Set<String> foreignKeyNames = getForeignKeys(tableName);
        return foreignKeyNames.remove(foreignKey);
    }

    /**
     * Returns the foreign key names associated with the specified table. If there are none, an empty Set is returned.
     * 
     * @param tableName
     *            The table name. The returned Set will be modifiable; changes will be reflected in this TableProfile.
     * @return The foreign key names associated with the specified table.
     */
    public Set<String> getForeignKeys(String tableName) {
        // Lookup creates and stores an empty set on a miss, so even a read adds a map entry; a
        // null table name throws NullPointerException.
        String key = tableName.toUpperCase(Locale.US);
        Set<String> foreignKeys = _tableToForeignKeysMap.get(key);
        if (null == foreignKeys) {
            foreignKeys = new HashSet<String>(5);
            _tableToForeignKeysMap.put(key, foreignKeys);
        }
        return foreignKeys;
    }

    /**
     * Sets the foreign keys for the specified table. The foreign key names specified in <code>foreignKeys</code> will
     * replace any existing key names.
     * 
     * @param tableName
     *            The table name.
     * @param foreignKeys
     *            The foreign keys to associate with the table.
     */
    public void setForeignKeys(String tableName, Set<String> foreignKeys) {
        Set<String> tableForeignKeys = getForeignKeys(tableName);
        tableForeignKeys.clear();
        // A null foreignKeys throws here, after the table's existing keys have already been
        // cleared.
        tableForeignKeys.addAll(foreignKeys);
    }

    /**
     * Add a schema version number to the list of schema versions in which this table is defined.
     * 
     * @param schemaVersion
     *            The schema version.
     */
    public void addSchemaVersion(UsageVersion schemaVersion) {
        _schemaVersions.add(schemaVersion);
    }

    /**
     * Remove a schema version number from the list of schema versions in which this table is defined.
     * 
     * @param schemaVersion
     *            The schema version to remove.
     */
    public void removeSchemaVersion(UsageVersion schemaVersion) {
        _schemaVersions.remove(schemaVersion);
    }

    /**
     * Returns the schema versions in which this table is defined.
     * 
     * @return The schema versions in which this table is defined.
     */
    public Set<UsageVersion> getSchemaVersions() {
        // The live sorted set is returned, so changes made by the caller change this profile.
        return _schemaVersions;
    }

    /**
     * Set the schema versions in which this table is defined. The schema versions will replace any existing versions.
     * 
     * @param schemaVersions
     *            All schema versions to be added.
     */
    public void setSchemaVersions(Set<UsageVersion> schemaVersions) {
        _schemaVersions.clear();
        // A null argument throws here, after the existing versions have already been cleared.
        _schemaVersions.addAll(schemaVersions);
    }

    /**
     * Returns whether this table is defined in the specified schema version.
     * 
     * @param schemaVersion
     *            The schema version of interest.
     * @return <code>true</code> if the table is defined the specified schema version; <code>null</code> if no schema
     *         versions are known.
     */
    public Boolean isDefinedInSchemaVersion(UsageVersion schemaVersion) {
        // Returns null rather than false when no versions are recorded, so callers can tell
        // "unknown" from "not defined".
        return _schemaVersions.isEmpty() ? null : Boolean.valueOf(_schemaVersions.contains(schemaVersion));
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(super.toString()).append("[name=").append(_name).append("][isExportEnabled=").append(
                _isExportEnabled).append("][isImportEnabled=").append(_isImportEnabled).append("][sequenceNames={");
        // Vendors are listed in name order so the output does not depend on hash ordering.
        for (DbVendor dbVendor : DbVendor.getValuesSortedByName()) {
            String sequenceName = getSequenceNameForDbVendor(dbVendor);
            if (null != sequenceName) {
                sb.append('[').append(dbVendor.name()).append('=').append(sequenceName).append(']');
            }
        }
        sb.append("}][uses={");
        // The uses and usedBy sets are iterated as locked copies, so printing does not race with
        // concurrent edits.
        for (String name : getUses()) {
            sb.append('[').append(name).append(']');
        }
        sb.append("}][usedBy={");
        for (String name : getUsedBy()) {
            sb.append('[').append(name).append(']');
        }
        sb.append("}][schemaVersions={");
        for (UsageVersion usageVersion : _schemaVersions) {
            sb.append('[').append(usageVersion.toString()).append(']');
        }
        sb.append("}]");
        return sb.toString();
    }
} // End class TableProfile
