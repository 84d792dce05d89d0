package com.ralnoro.smu.webinfpltfm;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Models the last identity value inserted into a database table.
 */
public final class Identity {

    /**
     * The name of the table.
     */
    private final String _tableName;

    /**
     * The name of the column.
     */
    private final String _columnName;

    /**
     * The first identity value inserted. This value is constant.
     */
    private long _startID;

    /**
     * The maximum identity value inserted since the start.
     */
    private long _endID;

    /**
     * Map used to map source database table IDs which are loaded from an
     * export archive to target database table IDs which are assigned when
     * the identity is imported.
     */
    private final Map<Long, Long> _sourceIDToTargetID = new HashMap<Long, Long>();

    /**
     * Constructor to create an identity for a database table and column.
     *
     * @param tableName
     *            The name of the table.
     * @param columnName
     *            The name of the column.
     * @param startID
     *            The last identity used before tracking started.
     */
    public Identity(final String tableName, final String columnName, final Long startID) {
        // Names are stored upper-cased with the US locale, so any lookup by name must upper-case
        // the same way. A null table or column name throws NullPointerException here.
        _tableName = tableName.toUpperCase(Locale.US);
        _columnName = columnName.toUpperCase(Locale.US);
        // The Long is unboxed in setStartID, so a null startID throws NullPointerException.
        setStartID(startID);
    }

    /**
     * Deallocate all the collections.
     */
    public void destroy() {
        // Only the ID mappings are cleared; the start and end values stay as they were.
        _sourceIDToTargetID.clear();
    }

    /**
     * Returns The name of the database table.
     *
     * @return The name of the table.
     */
    public String getTableName() {
        return _tableName;
    }

    /**
     * Returns The name of the identity column.
     *
     * @return The name of the column.
     */
    public String getColumnName() {
        return _columnName;
    }

    /**
     * Returns the maximum identity value inserted into the database table.
     * This identity value is the first one used before tracking started.
     *
     * @return The identity value at the start. This value is constant.
     */
    public Long getMaxID() {
        // This returns the start value, which nextID never changes, not the highest ID handed out
        // so far.
        return _startID;
    }

    /**
     * Set the identity value for primary key ID.
     *
     * @param startID
     *              The ID to use for determining the delta of IDs added
     *              to the table.
     */
    public void setStartID(final Long startID) {
        // Both bounds begin equal, so getNumIDs is zero until nextID is first called.
        _startID = startID;
        _endID = startID;
    }

    /**
     * Record the allocation of a single row.
     *
     * @return The new identity value.
     */
    public Long nextID() {
        // This is a pre-increment. With a start of 100, the first call returns 101 and the second
        // returns 102, after which getNumIDs returns 2.
        return ++_endID;
    }

    /**
     * Returns the number of database rows inserted since the start. This value
     * is calculated by subtracting the maximum identity value at the start from
     * the maximum at the end.
     *
     * @return The number of database rows inserted.
     */
    public Long getNumIDs() {
        return _endID - _startID;
    }

    /**
     * Returns the target ID for the source ID passed to this method or
     * {@code null} if no mapping exists.
     *
     * @param sourceID
     *              The source ID to map to a target ID.
     *
     * @return
     *              The target ID.
     */
    public Long getTargetID(final Long sourceID) {
        return _sourceIDToTargetID.get(sourceID);
    }

    /**
     * Add a source ID to target ID mapping to this identity object's map of
     * source IDs to target IDs.
     *
     * @param sourceID
     *              The source ID from the database.
     * @param targetID
     *              The target ID to map to the source ID.
     */
    public void addIDMapping(final Long sourceID, final Long targetID) {
        // A later mapping for the same source ID replaces the earlier one.
        _sourceIDToTargetID.put(sourceID, targetID);
    }
}
