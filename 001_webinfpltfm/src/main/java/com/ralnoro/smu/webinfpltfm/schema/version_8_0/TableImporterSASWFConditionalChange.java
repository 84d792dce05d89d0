package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.util.UsageVersion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * This class assigns a new ROOT_CONDITIONAL_CHANGE_ID value for the case when the source ROOT_CONDITIONAL_CHANGE_ID value is null.
 * The ROOT_CONDITIONAL_CHANGE_ID must now be set to the new REAL_ID assigned to the root conditional change.
 * 
 * @see TableImporterSASWFConditionalChange#processTable(String, ImportSummary)
 */
public class TableImporterSASWFConditionalChange extends WorkFlowKeyGenDefaultTableImporter {
	private static final Logger	LOGGER	= Logger.getLogger( TableImporterSASWFConditionalChange.class );

	/**
	 * Default constructor.
	 */
	public TableImporterSASWFConditionalChange( ) {
		super();
	}

	/**
	 * Imports the table and, for source schema versions before 6.0.0, assigns a ROOT_CONDITIONAL_CHANGE_ID to the
	 * SAS_WF_CONDITIONAL_CHANGE records that lack one. Afterwards the workflow key generation value is updated.
	 * 
	 * @see com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter#processTable(String tableName, ImportSummary importSummary)
	 */
	@Override
	public long processTable( final String tableName, final ImportSummary importSummary ) throws DbException {
		long insertedRows = 0L;
		Connection connection = null;
		try {
			// The rows are imported first, so the root fix-up and the keygen update below see the
			// imported data.
			insertedRows = super.processTable( tableName, importSummary );
			final ImportProfile importProfile = getImportProfile();
			final UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
			final TableDefinition targetTableDefinition = importProfile.getTableDefinition( "SAS_WF_CONDITIONAL_CHANGE" );
			// Only sources older than schema 6.0.0 can contain records with a null
			// ROOT_CONDITIONAL_CHANGE_ID.
			if( 0 > sourceSchemaVersion.compareTo( WIPDbSchemaVersions.VERSION_6_0_0 ) ) {
				setRootConditionalChangeID( targetTableDefinition );
			}
			connection = getConnection();
			// The keygen is updated after the root IDs are set, using REAL_ID as the key column.
			updateWorkflowKeyGenValues( connection, "sasapp/wfconditionalchange", targetTableDefinition.getTableName(), "REAL_ID" );
		} finally {
			SQLUtil.closeConnection( connection );
		}
		return insertedRows;
	}

	/**
	 * This method will update the ROOT_CONDITIONAL_CHANGE_ID on every SAS_WF_CONDITIONAL_CHANGE record that has a null value for
	 * the root conditional change ID
	 * 
	 * @throws DbException
	 */
	private void setRootConditionalChangeID( final TableDefinition targetTableDefinition ) throws DbException {
		final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
		final boolean isTraceLogEnabled = LOGGER.isTraceEnabled();
		final String COL_NAME_PARENT_ID = "PARENT_ID";
		final String EQUAL_Q = "=?";
		if( LOGGER.isInfoEnabled() ) {
			LOGGER.info( "A ROOT_CONDITIONAL_CHANGE_ID will now be set for each SAS_WF_CONDITIONAL_CHANGE record that lacks an ID." );
		}
		Connection connection = null;
		Statement statement = null;
		PreparedStatement preparedStmtGetRootId = null;
		PreparedStatement preparedStmtUpdateRoot = null;
		ResultSet needsUpdatingResultSet = null;
		int numUpdatesNullParentID = 0;
		try {
			connection = getConnection();
			statement = connection.createStatement();

			// The following statement will update the SAS_WF_CONDITIONAL_CHANGE records where the rootID and parentID are null
			if( isDebugLogEnabled ) {
				LOGGER.debug( "Updating SAS_WF_CONDITIONAL_CHANGE to specify a ROOT_CONDITIONAL_CHANGE_ID for the case when the ROOT_CONDITIONAL_CHANGE_ID and " + COL_NAME_PARENT_ID + " are null." );
			}
			numUpdatesNullParentID = statement.executeUpdate( "update SAS_WF_CONDITIONAL_CHANGE set ROOT_CONDITIONAL_CHANGE_ID=REAL_ID where ROOT_CONDITIONAL_CHANGE_ID is null and "
					+ COL_NAME_PARENT_ID + " is null" );
			if( isDebugLogEnabled ) {
				LOGGER.debug( numUpdatesNullParentID + " records were updated for the case when the ROOT_CONDITIONAL_CHANGE_ID and " + COL_NAME_PARENT_ID + " are null." );
			}
			preparedStmtUpdateRoot = connection.prepareStatement( "update SAS_WF_CONDITIONAL_CHANGE set ROOT_CONDITIONAL_CHANGE_ID=? where REAL_ID" + EQUAL_Q );
			preparedStmtGetRootId = connection.prepareStatement( "select ROOT_CONDITIONAL_CHANGE_ID, " + COL_NAME_PARENT_ID + " from SAS_WF_CONDITIONAL_CHANGE where REAL_ID" + EQUAL_Q );
			// Ordering by PARENT_ID puts the null parents first. Updates still waiting in a batch
			// are not visible to getRootId, which instead follows the chain up to a parent whose
			// root is set or that has no parent.
			needsUpdatingResultSet = statement.executeQuery( "select REAL_ID, " + COL_NAME_PARENT_ID + " from SAS_WF_CONDITIONAL_CHANGE where ROOT_CONDITIONAL_CHANGE_ID"
					+ " is null order by " + COL_NAME_PARENT_ID );
			final boolean isBatch = isOKToBatchPreparedStatement();
			final int batchSize = getNumStatementsPerBatch();
			int numUpdatesGetRootID = 0;
			int numBatchStatements = 0;
			while( needsUpdatingResultSet.next() ) {
				final long realID = needsUpdatingResultSet.getLong( 1 );
				final long parentID = needsUpdatingResultSet.getLong( 2 );
				// getLong returns 0 for a SQL NULL, so a parent ID of 0 is treated as having no
				// parent, and the row becomes its own root.
				preparedStmtUpdateRoot.setLong( 1, ( 0L == parentID ) ? realID : getRootId( preparedStmtGetRootId, parentID ) );
				preparedStmtUpdateRoot.setLong( 2, realID );
				if( isBatch ) {
					preparedStmtUpdateRoot.addBatch();
					numBatchStatements++;
					// Updates left in the final partial batch are executed after the loop.
					if( 0 == ( numBatchStatements % batchSize ) ) {
						numUpdatesGetRootID += executeBatchUpdate( preparedStmtUpdateRoot, targetTableDefinition );
						numBatchStatements = 0;
					}
				} else {
					numUpdatesGetRootID += executeUpdate( preparedStmtUpdateRoot, targetTableDefinition );
				}
				if( isTraceLogEnabled ) {
					LOGGER.trace( "Updated SAS_WF_CONDITIONAL_CHANGE[realID=" + realID + "][parentID=" + parentID + ']' );
				}
			}
			if( isBatch && 0 < numBatchStatements ) {
				numUpdatesGetRootID += executeBatchUpdate( preparedStmtUpdateRoot, targetTableDefinition );
			}
			if( isDebugLogEnabled ) {
				LOGGER.debug( numUpdatesGetRootID + " SAS_WF_CONDITIONAL_CHANGE records were updated to specify a ROOT_CONDITIONAL_CHANGE_ID that is not a root." );
			}
		} catch( final SQLException sqlException ) {
			throw newSQLDbException( sqlException );
		} finally {
			SQLUtil.closeStatement( preparedStmtGetRootId );
			SQLUtil.closeStatement( preparedStmtUpdateRoot );
			SQLUtil.closeStatement( statement );
			SQLUtil.closeConnection( connection );
		}
	}

	/**
	 * Returns the root conditional change id for the given id, following the parent ids until a root is found.
	 * 
	 * @param getRootIdPrepStmt
	 * @param id
	 * @return root id determined from the conditional change table
	 * @throws DbException
	 */
	private static long getRootId( final PreparedStatement getRootIdPrepStmt, final long id ) throws DbException {
		// A value of -1 means that no row was found for the ID. Real IDs are assumed to be
		// non-negative.
		long rootID = -1;
		ResultSet resultSet = null;
		try {
			getRootIdPrepStmt.setLong( 1, id );
			resultSet = getRootIdPrepStmt.executeQuery();
			if( resultSet.next() ) {
				final long rootConditionalChangeID = resultSet.getLong( 1 );
				// A null root reads as 0, so the lookup climbs to the parent. The chain must end,
				// because a parent cycle would recurse until the stack overflows.
				if( 0L == rootConditionalChangeID ) {
					final long parentID = resultSet.getLong( 2 );
					// The result set is closed before the recursive call because the same prepared
					// statement is executed again, which would invalidate the open result set.
					SQLUtil.closeResultSet( resultSet );
					resultSet = null;
					if( 0L == parentID ) {
						rootID = id;
					} else {
						rootID = getRootId( getRootIdPrepStmt, parentID );
					}
				} else {
					rootID = rootConditionalChangeID;
				}
			}
		} catch( final SQLException e ) {
			throw newSQLDbException( e );
		} finally {
			SQLUtil.closeResultSet( resultSet );
		}
		if( -1 == rootID ) {
			throw new IllegalStateException( "Could not find a conditional change for ID " + id );
		}
		return rootID;
	}
}
