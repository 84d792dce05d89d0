package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.nls.collator.SASCollatorFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class maintains summary information about the import process.
 */
public class ImportSummary {

    /**
     * The default number of tables.
     */
    private static final int DEFAULT_NUM_TABLES = 150;

    /**
     * Map of table names to record counts imported into each table.
     */
    private final Map<String, Long> _tableNameRecordCountMap = new ConcurrentHashMap<String, Long>(DEFAULT_NUM_TABLES);

    /**
     * Map of a table name to a TableImportResult object modeling the result of
     * importing a table.
     */
    private final Map<String, TableImportResult> _tableImportResults = new ConcurrentHashMap<String, TableImportResult>(
        DEFAULT_NUM_TABLES);

    /**
     * List of table import results marked as having failed. This list is used
     * to provide a summary of failures so that users will not need to wade
     * through the individual table import results to detect the failures.
     */
    private final List<TableImportResult> _tableImportResultFailures = Collections.synchronizedList(new ArrayList<TableImportResult>(5));

    /**
     * Calculate the number of records imported by adding up the record
     * count values in the table record count map.
     *
     * @return The sum of the number of records imported into all tables.
     */
    public long getRecordCount() {
        // The sum is taken over a copy, so puts made during the loop do not change the iteration.
        long recordCount = 0;
        for (Long tableRecordCount : getTableNameRecordCountMap().values()) {
            recordCount += tableRecordCount;
        }
        return recordCount;
    }

    /**
     * Store a table's record count in the table record count map. The table
     * name is upper cased since case-sensitive database table names make the
     * use of such an object problematic.
     *
     * @param tableName
     *              The table name.
     * @param tableRecordCount
     *              The table record count.
     */
    public void putTableRecordCount(final String tableName, final Long tableRecordCount) {
        // ConcurrentHashMap rejects null keys and values. Checking first gives a clear message
        // instead of a NullPointerException.
        if (null == tableName) {
            throw new IllegalArgumentException("A table name must be specified.");
        } else if (null == tableRecordCount) {
            throw new IllegalArgumentException("A table record count must be specified.");
        }
        // A count for the same table in any case replaces the earlier count.
        _tableNameRecordCountMap.put(tableName.toUpperCase(Locale.US), tableRecordCount);
    }

    /**
     * Remove the table's record count from the map.
     *
     * @param tableName
     *            The name of the table to remove from the map.
     */
    public void removeTableRecordCount(final String tableName) {
        // A null name is ignored rather than rejected.
        if (null != tableName) {
            _tableNameRecordCountMap.remove(tableName.toUpperCase(Locale.US));
        }
    }

    /**
     * Return a copy of the table names to table record count map.
     *
     * @return The map of table names to record counts.
     */
    public Map<String, Long> getTableNameRecordCountMap() {
        // The copy means changes made by callers never reach this summary.
        return new HashMap<String, Long>(_tableNameRecordCountMap);
    }

    /**
     * Log a record count summary of the tables in this map.
     */
    public void logRecordCountSummary() {
        logRecordCountSummary(getTableNameRecordCountMap());
    }

    /**
     * Add a table import result to this object. The table name key used for this
     * object is upper cased.
     *
     * @param tableImportResult
     *              The table import result to add to this object.
     */
    public void addTableImportResult(final TableImportResult tableImportResult) {
        if (null == tableImportResult) {
            throw new IllegalArgumentException("A table import result must be specified.");
        }

        // A null table name throws NullPointerException. A second result for the same table
        // replaces the first in the map, but both stay in the failure list if each has an
        // exception.
        final String key = tableImportResult.getTableName().toUpperCase(Locale.US);

        _tableImportResults.put(key, tableImportResult);

        // A result counts as failed only when its exception is non-null.
        if (null != tableImportResult.getException()) {
            _tableImportResultFailures.add(tableImportResult);
        }
    }

    /**
     * Returns an unmodifiable map of the table names to table import result
     * mapping.
     *
     * @return The unmodifiable map of the table names to table import result
     *         mapping.
     */
    public Map<String, TableImportResult> getTableImportResults() {
        return Collections.unmodifiableMap(_tableImportResults);
    }

    /**
     * Returns an unmodifiable list of table import result record instances
     * having a non-null exception, marked as having failed.
     *
     * @return The unmodifiable list of the table import result that were marked
     *         failures.
     */
    public List<TableImportResult> getTableImportResultFailures() {
        return Collections.unmodifiableList(_tableImportResultFailures);
    }

    /**
     * Log the record count summary for the tables in the map passed in by the
     * caller.
     *
     * @param tableNameRecordCountMap
     *            The map of table names to record counts imported into the table.
     */
    public static void logRecordCountSummary(final Map<String, Long> tableNameRecordCountMap) {

        final Logger logger = Logger.getLogger(ImportSummary.class);
        // The report is built only when info logging is enabled.
        if (logger.isInfoEnabled()) {

            long numInsertedRows = 0;
            final List<String> tables = new ArrayList<String>(tableNameRecordCountMap.keySet());
            Collections.sort(tables, SASCollatorFactory.createCollator());

            // The buffer is sized for about 80 characters per table row.
            final StringBuilder buffer = new StringBuilder(80 * tables.size());
            final String lineSeparator = System.getProperty("line.separator");

            buffer.append("Database Table Summary").append(lineSeparator).append(lineSeparator);

            // The name column is as wide as the longest name; for ORDERS and A that is 6. For an
            // empty map the width is 0, and the headings print unpadded.
            int maxNameLength = 0;
            for (String tableName : tables) {
                if (tableName.length() > maxNameLength) {
                    maxNameLength = tableName.length();
                }
            }

            final String headingTableName = "Table Name";
            final String headingTableRecordCount = "Table Record Count";
            buffer.append(StringUtils.center(headingTableName, maxNameLength));
            buffer.append(' ');
            // The heading has 18 characters, so the count column is 20 wide.
            final int headingRecordCountLength = Math.max(20, headingTableRecordCount.length());
            buffer.append(StringUtils.center(headingTableRecordCount, headingRecordCountLength));
            buffer.append(lineSeparator);
            buffer.append(StringUtils.rightPad("", maxNameLength, '='));
            buffer.append(' ');
            buffer.append(StringUtils.rightPad("", headingRecordCountLength, '='));
            buffer.append(lineSeparator);

            for (String tableName : tables) {
                // The count is unboxed, so a null count in a caller's map throws
                // NullPointerException.
                final long numRecords = tableNameRecordCountMap.get(tableName);
                buffer.append(StringUtils.rightPad(tableName, maxNameLength));
                buffer.append(' ');
                buffer.append(StringUtils.leftPad(Long.toString(numRecords), headingRecordCountLength));
                buffer.append(lineSeparator);

                numInsertedRows += numRecords;
            }

            // The padding covers the name column and its separator space, so the total line sits
            // under the count column.
            buffer.append(StringUtils.rightPad("", maxNameLength + 1, ' '));
            buffer.append(StringUtils.rightPad("", headingRecordCountLength, '='));
            buffer.append(lineSeparator);
            buffer.append(StringUtils.rightPad("", maxNameLength + 1));
            final String totalRecordCount = Long.toString(numInsertedRows);
            buffer.append(StringUtils.leftPad(totalRecordCount, headingRecordCountLength));

            logger.info(buffer.toString());
        }
    }
}
