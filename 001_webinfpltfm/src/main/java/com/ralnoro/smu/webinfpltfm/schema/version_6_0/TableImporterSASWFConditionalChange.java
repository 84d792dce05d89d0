/*
 * Runs the default import of the conditional change table, then fills ROOT_CONDITIONAL_CHANGE_ID
 * for rows where it is null by following PARENT_ID links up to a row with no parent. processTable
 * selects the rows that need a value, ordered by parent, and updates each one in turn. getRootId
 * resolves a root recursively, reusing one prepared select at every step. The returned count is
 * only the default import's insert count.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.wip.DefaultTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * After the default import, populates ROOT_CONDITIONAL_CHANGE_ID in SAS_WF_CONDITIONAL_CHANGE for the rows that lack it.
 */
public class TableImporterSASWFConditionalChange extends DefaultTableImporter
{
    /** The logger for TableImporterSASWFConditionalChange */
    private static final Logger LOGGER = Logger.getLogger(TableImporterSASWFConditionalChange.class);

    /**
     * Works on its own connection after super.processTable has finished; SQL failures become
     * DbException, and the prepared statements, the query statement and the connection are closed
     * in the finally block.
     */
    @Override
    public long processTable(final String tableName, final ImportSummary importSummary) throws DbException
    {
        final long insertedRows = super.processTable(tableName, importSummary);
        PreparedStatement  getRootIdPrepStmt = null;
        PreparedStatement  updateRoot        = null;
        Statement statement      = null;
        ResultSet needsUpdating  = null;
        Connection connection    = null;

        try
        {
            final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
            final ImportProfile importProfile        = getImportProfile();
            final TableDefinition targetTableDefinition = importProfile.getTableDefinition("SAS_WF_CONDITIONAL_CHANGE");
            connection        = getConnection();
            updateRoot        = connection.prepareStatement("update SAS_WF_CONDITIONAL_CHANGE" +
                            " set ROOT_CONDITIONAL_CHANGE_ID=? where REAL_ID=?");
            getRootIdPrepStmt = connection.prepareStatement("select ROOT_CONDITIONAL_CHANGE_ID, PARENT_ID from " +
                            "SAS_WF_CONDITIONAL_CHANGE where REAL_ID=?");
            statement         = connection.createStatement();
            // Ordering by PARENT_ID puts rows with parent 0 before rows with larger parent IDs.
            // Because updates happen inside the loop, later lookups can stop at an ancestor whose
            // root is already set. Example: rows 1 (parent 0), 4 (parent 1) and 7 (parent 4): row
            // 1 gets root 1, row 4 reads row 1's root 1, and row 7 reads row 4's freshly set root
            // 1.
            needsUpdating     = statement.executeQuery("select REAL_ID, PARENT_ID from " +
                            "SAS_WF_CONDITIONAL_CHANGE where ROOT_CONDITIONAL_CHANGE_ID is null " +
                            "order by PARENT_ID");

            while (needsUpdating.next())
            {
                final long realId  = needsUpdating.getLong(1);
                // getLong returns 0 for SQL NULL, so a null PARENT_ID is handled like 0.
                final long parentId= needsUpdating.getLong(2);

                if (parentId == 0)
                {
                    // A row without a parent is its own root.
                    updateRoot.setLong(1, realId);
                }
                else
                {
                    updateRoot.setLong(1, getRootId(getRootIdPrepStmt, parentId));
                }

                updateRoot.setLong(2, realId);
                // Each row is updated at once rather than batched, so its new root is already
                // stored when getRootId runs for later rows.
                executeUpdate(updateRoot, targetTableDefinition);

                if (isDebugLogEnabled)
                {
                    LOGGER.debug("Updated SAS_WF_CONDITIONAL_CHANGE[realID=" + realId + "][parentID=" + parentId + ']');
                }
            }
        }
        catch (final SQLException sqlException)
        {
            throw newSQLDbException(sqlException);
        }
        finally
        {
            SQLUtil.closeStatement(updateRoot);
            SQLUtil.closeStatement(getRootIdPrepStmt);
            SQLUtil.closeStatement(statement);
            SQLUtil.closeConnection(connection);
        }

        return insertedRows;
    }

    /**
     * Retrieves the ROOT_CONDITIONAL_CHANGE_ID associated with the REAL_ID identified in {@code id}.
     * <p>
     * <em>Note: {@code getRootIdPrepStmt} does not get closed</em>
     * </p>
     * @param getRootIdPrepStmt          the {@link java.sql.PreparedStatement} to use to retrieve the ROOT_CONDITIONAL_CHANGE_ID
     *                                   value associated with {@code id}
     * @param id                         the REAL_ID of the ROOT_CONDITIONAL_CHANGE_ID instance to retrieve
     * @return the ROOT_CONDITIONAL_CHANGE_ID associated with the REAL_ID identifed in {@code id}
     * @throws DbException if a problem occurred and the ROOT_CONDITIONAL_CHANGE_ID could not be
     *                     read
     */
    private long getRootId(final PreparedStatement getRootIdPrepStmt, long id) throws DbException
    {
        // Stays -1 only when no row has REAL_ID equal to id.
        long rootID = -1L;
        ResultSet resultSet = null;

        try
        {
            getRootIdPrepStmt.setLong(1, id);
            resultSet = getRootIdPrepStmt.executeQuery();

            if (resultSet.next())
            {
               final long rootConditionalChangeID = resultSet.getLong(1);

               // Zero, which getLong also returns for NULL, means the root is not stored yet, so
               // the parent chain is followed.
               if (0 == rootConditionalChangeID)
               {
                  final long parentID = resultSet.getLong(2);
                  // The result set is closed before recursing because the recursive call
                  // re-executes this same prepared statement; setting it to null keeps the finally
                  // block from closing it a second time.
                  SQLUtil.closeResultSet(resultSet);
                  resultSet = null;

                  if (0 == parentID)
                  {
                     // A row with no parent is the root.
                     rootID = id;
                  }
                  else
                  {
                     rootID = getRootId(getRootIdPrepStmt, parentID);
                  }
               }
               else
               {
                  // A stored root ends the walk early.
                  rootID = rootConditionalChangeID;
               }
            }
        }
        catch (final SQLException sqlException)
        {
            throw newSQLDbException(sqlException);
        }
        finally
        {
            SQLUtil.closeResultSet(resultSet);
        }

        // A missing row at any depth surfaces as IllegalStateException rather than DbException,
        // because the innermost call throws before returning to its callers.
        if (-1L == rootID)
        {
            throw new IllegalStateException("Could not find a conditional change for ID " + id);
        }

        return rootID;
    }
}
