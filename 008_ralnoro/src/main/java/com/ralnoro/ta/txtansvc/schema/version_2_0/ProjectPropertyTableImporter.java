/*
 * Runs the inherited import of PROJECT_PROPERTY rows and then adds migration properties for each
 * project listed in the PROJECT table. For each project it always batches four inserts:
 * WAS_MIGRATED, MIGRATED_FROM, MIGRATION_MANAGED and INCLUDE_PREDEFINED_CONCEPTS. It then sets the
 * concept flags, and the category flags when CATEGORIES_EXISTS is true, either by inserting or by
 * updating, depending on what hasProperty finds in the table. The helper queries share the
 * connection used for the batches. Both batches are flushed after each project, there is one
 * commit at the end, and the count is added to the inherited total.
 */
package com.ralnoro.ta.txtansvc.schema.version_2_0;

import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.wip.DefaultTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.ta.model.Property;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Project property table importer
 */
public class ProjectPropertyTableImporter extends DefaultTableImporter {

    //
    // --- Constants ---
    //

    /** Import table name. */
    public static final String PROJECT_PROPERTY_TABLE_NAME = "PROJECT_PROPERTY";

    /** Import table column names. */
    private static final List<String> PROJECT_PROPERTY_COLUMN_NAMES = new ArrayList<String>();

    /** Name column name. */
    private static final String NAME_COLUMN_NAME = "NAME";

    /** Project id column name. */
    private static final String PROJECT_ID_COLUMN_NAME = "PROJECT_ID";

    /** Value column name. */
    private static final String VALUE_COLUMN_NAME = "VALUE";

    /** Logger. */
    private static final Logger LOGGER = Logger.getLogger(ProjectPropertyTableImporter.class);

    static {

        // The list order sets the insert parameter positions: PROJECT_ID is 1, NAME is 2 and VALUE
        // is 3.
        PROJECT_PROPERTY_COLUMN_NAMES.add(PROJECT_ID_COLUMN_NAME);
        PROJECT_PROPERTY_COLUMN_NAMES.add(NAME_COLUMN_NAME);
        PROJECT_PROPERTY_COLUMN_NAMES.add(VALUE_COLUMN_NAME);
    }

    /** {@inheritDoc} */
    @Override
    public long processTable(final String tableName, final ImportSummary importSummary) throws DbException {

        // The inherited import runs first, and the count it returns is the starting total that the
        // migration rows add to.
        long numInsertedRows = super.processTable(tableName, importSummary);

        Connection connection = null;
        PreparedStatement insertPreparedStatement = null;
        PreparedStatement updatePreparedStatement = null;

        try {

            connection = getConnection();
            final ImportProfile importProfile = getImportProfile();

            // Target project property table definition...
            final TableDefinition targetTableDefinition = importProfile.getTableDefinition(PROJECT_PROPERTY_TABLE_NAME);
            final Map<String, ColumnDefinition> targetColumnDefinitionMap = targetTableDefinition.getColumnDefinitionMap();
            insertPreparedStatement = connection.prepareStatement(getSQLPreparedStatementForTableDefinition(targetTableDefinition, PROJECT_PROPERTY_COLUMN_NAMES));

            // The parameter order of this statement differs from the insert: 1 is the value, 2 is
            // the project id and 3 is the property name.
            updatePreparedStatement = connection.prepareStatement("UPDATE PROJECT_PROPERTY SET value = ? WHERE project_id = ? AND name = ?");

            // add the following properties for each project in the project table
            List<String> projectIds = getProjectIds(connection);

            // With no projects the loop does nothing, and only the commit below runs.
            for (final String projectId : projectIds) {

                ColumnDefinition targetColumnDefinition = targetColumnDefinitionMap.get(PROJECT_ID_COLUMN_NAME);
                // Bound only once per project. JDBC keeps a parameter's value until it is
                // overwritten, so every insert batched below for this project reuses this id while
                // NAME and VALUE are rebound.
                setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(PROJECT_ID_COLUMN_NAME) + 1, targetColumnDefinition, projectId);

                targetColumnDefinition = targetColumnDefinitionMap.get(NAME_COLUMN_NAME);
                // Marks the project as migrated with the value "true".
                setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(NAME_COLUMN_NAME) + 1, targetColumnDefinition, Property.WAS_MIGRATED.toString());

                targetColumnDefinition = targetColumnDefinitionMap.get(VALUE_COLUMN_NAME);
                setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(VALUE_COLUMN_NAME) + 1, targetColumnDefinition, Boolean.TRUE.toString());

                // Each addBatch captures the three parameters as they stand now as one row, so
                // rebinding NAME and VALUE afterwards starts the next row.
                insertPreparedStatement.addBatch();

                targetColumnDefinition = targetColumnDefinitionMap.get(NAME_COLUMN_NAME);
                setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(NAME_COLUMN_NAME) + 1, targetColumnDefinition, Property.MIGRATED_FROM.toString());

                targetColumnDefinition = targetColumnDefinitionMap.get(VALUE_COLUMN_NAME);
                // MIGRATED_FROM holds the source schema version as a string.
                setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(VALUE_COLUMN_NAME) + 1, targetColumnDefinition, importProfile.getSourceSchemaVersion().toString());

                insertPreparedStatement.addBatch();

                targetColumnDefinition = targetColumnDefinitionMap.get(NAME_COLUMN_NAME);
                // MIGRATION_MANAGED is stored as "false". These four properties are inserted
                // without an existence check, unlike those below.
                setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(NAME_COLUMN_NAME) + 1, targetColumnDefinition, Property.MIGRATION_MANAGED.toString());

                targetColumnDefinition = targetColumnDefinitionMap.get(VALUE_COLUMN_NAME);
                setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(VALUE_COLUMN_NAME) + 1, targetColumnDefinition, Boolean.FALSE.toString());

                insertPreparedStatement.addBatch();

                targetColumnDefinition = targetColumnDefinitionMap.get(NAME_COLUMN_NAME);
                // INCLUDE_PREDEFINED_CONCEPTS is stored as "true".
                setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(NAME_COLUMN_NAME) + 1, targetColumnDefinition, Property.INCLUDE_PREDEFINED_CONCEPTS.toString());

                targetColumnDefinition = targetColumnDefinitionMap.get(VALUE_COLUMN_NAME);
                setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(VALUE_COLUMN_NAME) + 1, targetColumnDefinition, Boolean.TRUE.toString());

                insertPreparedStatement.addBatch();
                
                // Set values for other properties we're adding/updating
                if (!hasProperty(connection, projectId, Property.CONCEPTS_EXISTS.toString())) {
                    // INSERT
                    LOGGER.log(Level.DEBUG, "CONCEPTS_EXISTS property doesn't exist... we need to INSERT it.");
                    // The property is absent, so a new row is batched, and it uses the project id
                    // already bound in parameter 1.
                    targetColumnDefinition = targetColumnDefinitionMap.get(NAME_COLUMN_NAME);
                    setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(NAME_COLUMN_NAME) + 1, targetColumnDefinition, Property.CONCEPTS_EXISTS.toString());

                    targetColumnDefinition = targetColumnDefinitionMap.get(VALUE_COLUMN_NAME);
                    setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(VALUE_COLUMN_NAME) + 1, targetColumnDefinition, Boolean.TRUE.toString());

                    insertPreparedStatement.addBatch();
                }
                else {
                    // UPDATE
                    LOGGER.log(Level.DEBUG, "CONCEPTS_EXISTS property exists... we need to UPDATE it.");
                    // The property is present, so its existing row is set to "true" rather than
                    // inserting a second row.
                    updatePreparedStatement.setString(1, Boolean.TRUE.toString());
                    updatePreparedStatement.setString(2, projectId);
                    updatePreparedStatement.setString(3, Property.CONCEPTS_EXISTS.toString());

                    updatePreparedStatement.addBatch();
                }

                // CONCEPTS_OUT_OF_DATE follows the same rule: insert it when absent, otherwise
                // update it to "true".
                if (!hasProperty(connection, projectId, Property.CONCEPTS_OUT_OF_DATE.toString())) {
                    // INSERT
                    LOGGER.log(Level.DEBUG, "CONCEPTS_OUT_OF_DATE property doesn't exist... we need to INSERT it.");
                    targetColumnDefinition = targetColumnDefinitionMap.get(NAME_COLUMN_NAME);
                    setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(NAME_COLUMN_NAME) + 1, targetColumnDefinition, Property.CONCEPTS_OUT_OF_DATE.toString());

                    targetColumnDefinition = targetColumnDefinitionMap.get(VALUE_COLUMN_NAME);
                    setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(VALUE_COLUMN_NAME) + 1, targetColumnDefinition, Boolean.TRUE.toString());

                    insertPreparedStatement.addBatch();
                }
                else {
                    // UPDATE
                    LOGGER.log(Level.DEBUG, "CONCEPTS_OUT_OF_DATE property exists... we need to UPDATE it.");
                    updatePreparedStatement.setString(1, Boolean.TRUE.toString());
                    updatePreparedStatement.setString(2, projectId);
                    updatePreparedStatement.setString(3, Property.CONCEPTS_OUT_OF_DATE.toString());

                    updatePreparedStatement.addBatch();
                }

                // getPropertyValue returns null when no row exists. Boolean.valueOf is true only
                // for "true" in any case, so "TRUE" enables the category branch while "yes" or a
                // missing row skips it and leaves the category flags untouched.
                String categoryExistsStr = getPropertyValue(connection, projectId, Property.CATEGORIES_EXISTS.toString());
                if (null != categoryExistsStr && Boolean.valueOf(categoryExistsStr)) {
                    // Need to add these properties

                    if (!hasProperty(connection, projectId, Property.CATEGORIES_OUT_OF_DATE.toString())) {
                        // INSERT
                        LOGGER.log(Level.DEBUG, "CATEGORIES_OUT_OF_DATE property doesn't exist... we need to INSERT it.");
                        // CATEGORIES_OUT_OF_DATE is inserted as "true" only when the project has
                        // no such row.
                        targetColumnDefinition = targetColumnDefinitionMap.get(NAME_COLUMN_NAME);
                        setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(NAME_COLUMN_NAME) + 1, targetColumnDefinition, Property.CATEGORIES_OUT_OF_DATE.toString());

                        targetColumnDefinition = targetColumnDefinitionMap.get(VALUE_COLUMN_NAME);
                        setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(VALUE_COLUMN_NAME) + 1, targetColumnDefinition, Boolean.TRUE.toString());

                        insertPreparedStatement.addBatch();
                    }
                    else {

                        // UPDATE
                        LOGGER.log(Level.DEBUG, "CATEGORIES_OUT_OF_DATE property exists... we need to UPDATE it.");
                        // The existing CATEGORIES_OUT_OF_DATE row is updated to "true".
                        updatePreparedStatement.setString(1, Boolean.TRUE.toString());
                        updatePreparedStatement.setString(2, projectId);
                        updatePreparedStatement.setString(3, Property.CATEGORIES_OUT_OF_DATE.toString());

                        updatePreparedStatement.addBatch();
                    }

                    // CATEGORIES_RUN_INCOMPLETE uses the same insert-or-update rule with the value
                    // "true".
                    if (!hasProperty(connection, projectId, Property.CATEGORIES_RUN_INCOMPLETE.toString())) {
                        // INSERT
                        LOGGER.log(Level.DEBUG, "CATEGORIES_RUN_INCOMPLETE property doesn't exist... we need to INSERT it.");
                        targetColumnDefinition = targetColumnDefinitionMap.get(NAME_COLUMN_NAME);
                        setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(NAME_COLUMN_NAME) + 1, targetColumnDefinition, Property.CATEGORIES_RUN_INCOMPLETE.toString());

                        targetColumnDefinition = targetColumnDefinitionMap.get(VALUE_COLUMN_NAME);
                        setPreparedStatementParameter(insertPreparedStatement, PROJECT_PROPERTY_COLUMN_NAMES.indexOf(VALUE_COLUMN_NAME) + 1, targetColumnDefinition, Boolean.TRUE.toString());

                        insertPreparedStatement.addBatch();
                    }
                    else {
                        // UPDATE
                        LOGGER.log(Level.DEBUG, "CATEGORIES_RUN_INCOMPLETE property exists... we need to UPDATE it.");
                        // The existing CATEGORIES_RUN_INCOMPLETE row is updated to "true".
                        updatePreparedStatement.setString(1, Boolean.TRUE.toString());
                        updatePreparedStatement.setString(2, projectId);
                        updatePreparedStatement.setString(3, Property.CATEGORIES_RUN_INCOMPLETE.toString());

                        updatePreparedStatement.addBatch();
                    }
                }

                // flush the statements...
                numInsertedRows += executeBatchUpdate(insertPreparedStatement, targetTableDefinition);
                // Both batches are flushed for each project, so each project's rows are sent
                // before the next project's existence checks run. Whatever executeBatchUpdate
                // reports for the update batch is added to the same total as the inserts.
                numInsertedRows += executeBatchUpdate(updatePreparedStatement, targetTableDefinition);
            } // end for loop over project ids

            // A single commit covers all projects, and an SQLException before this point skips it.
            commit(connection);

        }
        catch (final SQLException sqle) {
            // SQL failures from the batches and from the helper queries are all rethrown as a
            // DbException for this table.
            throw newSQLDbExceptionForTable(sqle, tableName);
        }
        finally {

            // Both statements and then the connection are closed whether or not the loop finished.
            SQLUtil.closeStatement(insertPreparedStatement);
            SQLUtil.closeStatement(updatePreparedStatement);
            SQLUtil.closeConnection(connection);
        }

        // Records the combined total: the inherited import plus the rows reported for the
        // migration batches.
        importSummary.putTableRecordCount(tableName, numInsertedRows);
        return numInsertedRows;
    }

    /**
     * Return the list of project ids
     * 
     * @param connection
     * @return the list of project ids.
     * @throws SQLException
     */
    private List<String> getProjectIds(Connection connection) throws SQLException {

        // Collects every id in the PROJECT table as a string, and returns an empty list when the
        // table has no rows.
        List<String> projectIds = new ArrayList<String>();
        PreparedStatement preparedStatement = null;

        try {

            preparedStatement = connection.prepareStatement("SELECT id FROM PROJECT");
            ResultSet resultSet = preparedStatement.executeQuery();

            while (resultSet.next()) {

                projectIds.add(resultSet.getString(1));
            }
        }
        finally {

            // The result set is not closed directly; closing the statement closes it under JDBC
            // rules.
            SQLUtil.closeStatement(preparedStatement);
        }
        return projectIds;
    }

    /**
     * Returns whether the project has the property with the specified name.
     * 
     * @param connection
     * 
     * @param projectId
     *
     * @param propertyName
     * 
     * @return whether the project has the property with the specified name
     * @throws SQLException
     */
    private boolean hasProperty(Connection connection, String projectId, String propertyName) throws SQLException {

        // Counts the rows matching both project id and name, so any count above zero, duplicates
        // included, gives true.
        boolean hasProperty = false;
        PreparedStatement preparedStatement = null;

        try {

            preparedStatement = connection.prepareStatement("SELECT count(*) FROM PROJECT_PROPERTY WHERE project_id = ? AND name = ?");
            preparedStatement.setString(1, projectId);
            preparedStatement.setString(2, propertyName);

            final ResultSet resultSet = preparedStatement.executeQuery();
            // count(*) always yields exactly one row, so the return value of next() is not
            // checked.
            resultSet.next();

            final int numProperties = resultSet.getInt(1);
            if (numProperties > 0) {
                hasProperty = true;
            }
        }
        finally {

            SQLUtil.closeStatement(preparedStatement);
        }

        return hasProperty;
    }

    /**
     * Returns the value of the specified property for the project.
     * 
     * @param connection
     * 
     * @param projectId
     * 
     * @param propertyName
     *
     * @return the value of the specified property for the project
     * @throws SQLException
     */
    private String getPropertyValue(Connection connection, String projectId, String propertyName) throws SQLException {

        // Returns the value of the first matching row, in an order the query does not fix. It
        // returns null when no row matches and also when the stored value is SQL NULL.
        PreparedStatement preparedStatement = null;
        String value = null;

        try {

            preparedStatement = connection.prepareStatement("SELECT value FROM PROJECT_PROPERTY WHERE project_id = ? AND name = ?");
            preparedStatement.setString(1, projectId);
            preparedStatement.setString(2, propertyName);

            final ResultSet resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {

                value = resultSet.getString(1);
            }
        }
        finally {

            SQLUtil.closeStatement(preparedStatement);
        }

        return value;
    }
}
