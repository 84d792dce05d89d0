package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.ColumnInfo;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class imports a SAS_KEYGEN database table.<br>
 * <br>
 * During table import, the code in this class will merge the source database's SAS_KEYGEN table records into the target database.
 * We do this by evaluating each identifier_cd value in the source table and if the key_cnt value is greater than the target key_cnt
 * value then we will apply the new key_cnt value to the target database. Otherwise if the target database does not yet contain an
 * identifier_cd for the source table record then this code will insert the record. <br>
 * <br>
 * Afterwards the following keygen entries are removed from SAS_KEYGEN, if they exist:<br>
 * 	 'sasapp/wfmediationobject'<br>
 * 	 'sasapp/wfprocessace'<br>
 * 	 'sasapp/wfsasworkflowevent'<br>
 */
public class TableImporterSASKeyGen extends AbstractTableImporter {
	private static final Logger		LOGGER	= Logger.getLogger( TableImporterSASKeyGen.class );

	public TableImporterSASKeyGen( ) {
		super( );
	}

	/**
	 * The primary purpose of this method is to advance the migrated db's key count values to those in the source db when the source
	 * keygen value for a given ID exceeds the recorded value in the migrated db.
	 * 
	 * @see com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter#processTable(String tableName, ImportSummary importSummary)
	 */
	@Override
	public long processTable( final String tableName, final ImportSummary importSummary ) throws DbException {
		// Sum of rows inserted or raised by the merge, minus the workflow keygen rows deleted
		// afterwards; this is the figure recorded in the import summary.
		long numUpdatedRows = 0L;
		final boolean isDebugLogEnabled = TableImporterSASKeyGen.LOGGER.isDebugEnabled();
		String targetTableName = tableName;
		PreparedStatement insertPreparedStatement = null;
		PreparedStatement updatePreparedStatement = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {
			final ImportProfile importProfile = getImportProfile();
			final ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
			String srcTableName = null;
			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			long row = 0L;
			final int batchSize = getNumStatementsPerBatch();
			connection = getConnection();
			/*
			 * The getKeyCountMap method will return a map containing the current key count values of the target db.
			 */
			final Map<String, Long> currentKeyCountMap = TableImporterSASKeyGen.getKeyCountMap( connection );
			List<ColumnInfo> columnInfoItems = Collections.emptyList();
			ColumnDefinition nameIDColumnDefinition = null;
			ColumnDefinition nameKeyCountColumnDefinition = null;
			int keyCntColumnIndex = -1;
			int IDENTIFIER_CDColumnIndex = -1;
			for( final TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList( tableName ) ) {
				tableArchiveInfo = nextTableArchiveInfo;
				final long archiveRecordCount = tableArchiveInfo.getRecordCount();
				if( 0L < archiveRecordCount ) {
					zipStrategy.newObjectInputStreamForTable( tableArchiveInfo );
					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
					// Only the first archive of the table carries the table definition, so the
					// statements and column indexes are set up here and reused for the later
					// archives.
					if( 0 == tableArchiveInfo.getIndex() ) {
						srcTableDefinition = getTableDefinition( objectInputStream, false );
						srcTableName = srcTableDefinition.getTableName();
						targetTableDefinition = importProfile.getTableDefinition( srcTableName );
						targetTableName = targetTableDefinition.getTableName();
						columnInfoItems = newColumnInfoList( srcTableDefinition, targetTableDefinition );
						// The returned flag records whether identity insert was switched on, so
						// the finally block switches it off only in that case.
						isAutoIncrementIdentity = setIdentityInsertOn( connection, targetTableName, true );
						nameIDColumnDefinition = targetTableDefinition.getColumnDefinition( "IDENTIFIER_CD" );
						nameKeyCountColumnDefinition = targetTableDefinition.getColumnDefinition( "KEY_CNT" );
						// The indexes are positions in the source definition and are compared with
						// the running position in columnInfoItems, so both lists must keep the
						// same column order.
						keyCntColumnIndex = srcTableDefinition.getColumnIndex( "KEY_CNT" );
						IDENTIFIER_CDColumnIndex = srcTableDefinition.getColumnIndex( "IDENTIFIER_CD" );
						final StringBuilder sqlPreparedStatementBuffer = new StringBuilder( 75 );
						sqlPreparedStatementBuffer.append( "UPDATE " );
						sqlPreparedStatementBuffer.append( targetTableName );
						sqlPreparedStatementBuffer.append( " SET " );
						sqlPreparedStatementBuffer.append( getTargetColumnName( "KEY_CNT", targetTableDefinition ) );
						sqlPreparedStatementBuffer.append( " = ? WHERE " );
						sqlPreparedStatementBuffer.append( getTargetColumnName( "IDENTIFIER_CD", targetTableDefinition ) );
						sqlPreparedStatementBuffer.append( " = ?" );
						final String sql = sqlPreparedStatementBuffer.toString();
						logSQLPreparedStatement( srcTableDefinition, targetTableDefinition, sql );
						updatePreparedStatement = connection.prepareStatement( sql );
						final StringBuilder insertSqlStatement = new StringBuilder( 75 );
						insertSqlStatement.append( "INSERT INTO " );
						insertSqlStatement.append( targetTableName );
						insertSqlStatement.append( " (IDENTIFIER_CD, KEY_CNT) VALUES (?,?)" );
						insertPreparedStatement = connection.prepareStatement( insertSqlStatement.toString() );
					}
					// The stream is fetched again for every archive, including the first one,
					// whose definition header has already been read above.
					objectInputStream = getObjectInputStreamFromTableArchive( tableArchiveInfo );
					int numBatchStatementsInsert = 0;
					int numBatchStatementsUpdate = 0;
					// Every column of the record is read, even those that are not used, so the
					// stream stays aligned with the start of the next record.
					for( int index = 0; index < archiveRecordCount; index++ ) {
						row++;
						logRecord( row );
						Long keyCount = null;
						String identifier = null;
						int columnIndex = -1;
						for( final ColumnInfo columnInfo : columnInfoItems ) {
							final ColumnDefinition columnDefinition = columnInfo.getFromColumnDefinition();
							final String columnName = columnDefinition.getColumnName();
							columnIndex++;
							// Read the column data based on the data type of the column
							final Object data = readColumnDataFromObjectInput( columnDefinition, objectInputStream );
							logData( columnName, data );
							if( columnIndex == keyCntColumnIndex ) {
								final int dataType = columnDefinition.getDataType();
								if( isDebugLogEnabled ) {
									TableImporterSASKeyGen.LOGGER.debug( "      DataType=" + dataType );
								}
								// Track the key count for the identifier
								if( data instanceof BigDecimal ) {
									final BigDecimal bigDecimal = (BigDecimal) data;
									keyCount = Long.valueOf( bigDecimal.longValue() );
								} else {
									keyCount = (Long) data;
								}
							} else if( columnIndex == IDENTIFIER_CDColumnIndex ) {
								identifier = (String) data;
							}
						}
						// A record whose identifier is null, or whose identifier is missing from
						// the target, is handled as an insert.
						final Long currentKeyCount = currentKeyCountMap.get( identifier );
						if( null != currentKeyCount ) {
							// Check if the keycount should be updated
							if( null != keyCount && 0 < keyCount.compareTo( currentKeyCount ) ) {
								int parameterIndex = 1;
								// Prepared update statement which updates the key count value
								parameterIndex = setPreparedStatementParameter( updatePreparedStatement,
																				parameterIndex,
																				nameKeyCountColumnDefinition,
																				keyCount );
								setPreparedStatementParameter( updatePreparedStatement,
																parameterIndex,
																nameIDColumnDefinition,
																identifier );
								// If batching is not allowed, the parameters are set but the
								// statement is never executed, so the row is neither counted nor
								// written.
								if( isOKToBatchPreparedStatement() ) {
									updatePreparedStatement.addBatch();
									numBatchStatementsUpdate++;
									// With a batch size of 100, the batch is flushed on the 100th
									// queued row. The remainder is flushed after the record loop
									// finishes.
									if( 0 == numBatchStatementsUpdate % batchSize ) {
										numUpdatedRows += executeBatchUpdate( updatePreparedStatement,
																				targetTableDefinition );
										numBatchStatementsUpdate = 0;
									}
								}
							} else {
								// No need to update the SAS_KEYGEN key count value
								if( isDebugLogEnabled ) {
									TableImporterSASKeyGen.LOGGER
											.debug( "The KEY_CNT value '" + currentKeyCount
													+ "' was not updated since the source database's value was '" + keyCount + "'." );
								}
							}
						} else {
							// The identifier is not found in the SAS_KEYGEN so we have to insert the row
							// Prepared insert statement to insert the value in SAS_KEYGEN
							int parameterIndex = 1;
							parameterIndex = setPreparedStatementParameter( insertPreparedStatement,
																			parameterIndex,
																			nameIDColumnDefinition,
																			identifier );
							setPreparedStatementParameter( insertPreparedStatement,
															parameterIndex,
															nameKeyCountColumnDefinition,
															keyCount );
							if( isOKToBatchPreparedStatement() ) {
								insertPreparedStatement.addBatch();
								numBatchStatementsInsert++;
								// Execute the batch to insert if we have the mentioned number of batch statements
								if( 0 == numBatchStatementsInsert % batchSize ) {
									numUpdatedRows += executeBatchUpdate( insertPreparedStatement, targetTableDefinition );
									numBatchStatementsInsert = 0;
								}
							}
							if( isDebugLogEnabled ) {
								TableImporterSASKeyGen.LOGGER.debug( "This record will be inserted since the key count identifier '" + identifier + "' is not defined in the target database." );
							}
						}
					}
					// Any partial batches left over for this archive are flushed before moving to
					// the next one.
					if( 0 < numBatchStatementsInsert ) {
						numUpdatedRows += executeBatchUpdate( insertPreparedStatement, targetTableDefinition );
					}
					if( 0 < numBatchStatementsUpdate ) {
						numUpdatedRows += executeBatchUpdate( updatePreparedStatement, targetTableDefinition );
					}
				}
				// Remove the unused workflow keygen entries
				if( null != targetTableDefinition ) {
					numUpdatedRows -= cleanupWorkflowKeyGen( connection,
																targetTableDefinition.getTableName(),
																nameIDColumnDefinition.getColumnName() );
				}
				// The archive is closed here and closed again in the finally block, which covers
				// the last archive, or whichever archive was open when an exception was thrown.
				CloseUtil.close( tableArchiveInfo );
			}
		} catch( final SQLException e ) {
			throw newSQLDbExceptionForTable( e, targetTableName );
		} finally {
			SQLUtil.closeStatement( updatePreparedStatement );
			SQLUtil.closeStatement( insertPreparedStatement );
			CloseUtil.close( tableArchiveInfo );
			// Identity insert is turned off before the connection is closed, on the same
			// connection that turned it on.
			if( isAutoIncrementIdentity ) {
				setIdentityInsertOn( connection, targetTableName, false );
			}
			SQLUtil.closeConnection( connection );
		}
		// This call is skipped when an exception is thrown, so a failed import records no count.
		importSummary.putTableRecordCount( targetTableName, numUpdatedRows );
		return numUpdatedRows;
	}

	/**
	 * Returns a map containing the current key count values for the identifiers defined in the current SAS_KEYGEN table
	 * 
	 * @param connection
	 * @return
	 * @throws SQLException
	 */
	private static Map<String, Long> getKeyCountMap( final Connection connection ) throws SQLException {
		final Map<String, Long> keyCountMap = new HashMap<String, Long>();
		final Statement statement = connection.createStatement();
		try {
			// The query names SAS_KEYGEN directly rather than using the target table name from the
			// profile. If an identifier appears more than once, the last row read wins.
			if( statement.execute( "SELECT * FROM SAS_KEYGEN" ) ) {
				ResultSet resultSet = null;
				try {
					resultSet = statement.getResultSet();
					while( resultSet.next() ) {
						keyCountMap.put( resultSet.getString( "IDENTIFIER_CD" ), Long.valueOf( resultSet.getLong( "KEY_CNT" ) ) );
					}
				} finally {
					SQLUtil.closeResultSet( resultSet );
				}
			}
		} finally {
			SQLUtil.closeStatement( statement );
		}
		return keyCountMap;
	}

	/**
	 * Removes the rows of the unused workflow keys from the SAS_KEYGEN table.
	 * 
	 * @param sasKeyGenTableName
	 * @param identifierCdColumnName
	 * @return The number of rows that were removed from the SAS_KEYGEN table.
	 * @throws SQLException
	 */
	private int cleanupWorkflowKeyGen( final Connection connection, final String sasKeyGenTableName, final String identifierCdColumnName ) throws SQLException {
		if( TableImporterSASKeyGen.LOGGER.isDebugEnabled() ) {
			TableImporterSASKeyGen.LOGGER.debug( "Removing unused Workflow KeyGen Values" );
		}
		final String[] keyNames = { "sasapp/wfmediationobject", "sasapp/wfprocessace", "sasapp/wfsasworkflowevent" };
		int rowsDeleted = 0;
		for( int i = 0; i < keyNames.length; i++ ) {
			final String keyName = keyNames[i];
			// The existence check is made first so that rowsDeleted counts only the keys that were
			// actually present.
			if( keyExists( connection, sasKeyGenTableName, identifierCdColumnName, keyName ) ) {
				deleteRow( connection, sasKeyGenTableName, identifierCdColumnName, keyName );
				rowsDeleted++;
			}
		}
		return rowsDeleted;
	}

	private void deleteRow( final Connection connection, final String sasKeyGenTableName, final String identifierCdColumnName, final String keyName ) throws SQLException {
		PreparedStatement ps = null;
		try {
			if( TableImporterSASKeyGen.LOGGER.isDebugEnabled() ) {
				TableImporterSASKeyGen.LOGGER.debug( "Removing " + keyName + " from " + sasKeyGenTableName );
			}
			ps = connection.prepareStatement( "delete from " + sasKeyGenTableName + " where " + identifierCdColumnName + " = ?" );
			ps.setString( 1, keyName );
			ps.executeUpdate();
		} finally {
			SQLUtil.closeStatement( ps );
		}
	}

	private boolean keyExists( final Connection connection, final String sasKeyGenTableName, final String identifierCdColumnName, final String keyName ) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement( "select * from " + sasKeyGenTableName + " where " + identifierCdColumnName + " = ?" );
			ps.setString( 1, keyName );
			rs = ps.executeQuery();
			if( rs.next() ) {
				return true;
			}
			return false;
		} finally {
			SQLUtil.closeResultSet( rs );
			SQLUtil.closeStatement( ps );
		}
	}
}
