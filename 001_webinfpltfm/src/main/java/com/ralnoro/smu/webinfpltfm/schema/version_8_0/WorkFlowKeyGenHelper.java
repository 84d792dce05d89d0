/*
 * Keeps a row of the SAS_KEYGEN table in step with the largest value found in a given workflow
 * table column. The public method reads that maximum and adds one. It then either updates the
 * KEY_CNT of the row whose IDENTIFIER_CD matches the key name, or inserts a new row holding that
 * value. Every statement runs on the caller's connection. The insert path commits by itself, while
 * the update path leaves committing to the caller. The private helpers turn any SQLException into
 * a logged DbException that names the tables involved.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.SQLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public final class WorkFlowKeyGenHelper {
	private static final Logger LOGGER = Logger.getLogger(WorkFlowKeyGenHelper.class);
	/**
	 * The lock belongs to each instance, so it only serializes calls that share one helper; the
	 * whole read-then-write sequence runs while it is held.
	 */
	private final ReentrantLock _lock = new ReentrantLock();

	public void updateWorkflowKeyGenValues(final Connection connection, final String keyName,
			final String wfTableName, final String wfColumnName) throws DbException {

		_lock.lock();
		try {
			boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
			if (isDebugLogEnabled) {
				LOGGER.debug(new StringBuilder().append("Finding maximum key[table=")
						.append(wfTableName).append("]").append("[column=").append(wfColumnName).append(']').toString());
			}
			// SQL MAX over an empty table yields NULL, which JDBC getLong reads as 0, so the first
			// key stored is then 1.
			long maxValue = WorkFlowKeyGenHelper.findMax(connection, wfTableName, wfColumnName);
			if (isDebugLogEnabled) {
				LOGGER.debug(new StringBuilder().append("Maximum key[table=").append(wfTableName).append("]")
						.append("[column=").append(wfColumnName).append("][maxKey=").append(maxValue).append(']')
						.toString());
			}
			// Both branches store the maximum plus one: for a column whose largest value is 41,
			// KEY_CNT becomes 42 whether the row is updated or newly inserted.
			if (WorkFlowKeyGenHelper.keyExists(connection, keyName, wfTableName)) {
				maxValue += 1;
				if (isDebugLogEnabled) {
					LOGGER.debug(new StringBuilder().append("Updating maximum key[table=").append(wfTableName)
							.append("]").append("[column=").append(wfColumnName).append("][maxKey=").append(maxValue)
							.append(']').toString());

				}
				WorkFlowKeyGenHelper.updateValue(connection, keyName, maxValue, wfTableName);
			} else {
				maxValue += 1;
				if (isDebugLogEnabled) {
					LOGGER.debug(new StringBuilder().append("Inserting maximum key[table=").append(wfTableName)
							.append("]").append("[column=").append(wfColumnName).append("][maxKey=").append(maxValue)
							.append(']').toString());
				}
				WorkFlowKeyGenHelper.insertValue(connection, keyName, maxValue, wfTableName);
			}
		} finally {
			// Released in finally so that a DbException from any step does not leave the lock held
			// for later callers.
			_lock.unlock();
		}

	}

	// A private method to determine if a key generator name exists in the
	// database.
	private static boolean keyExists(final Connection connection, final String keyName, final String wfTableName)
			throws DbException {
		boolean keyExists = false;
		final String keyGenTableName = "SAS_KEYGEN";
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			preparedStatement = connection
					.prepareStatement("select * from " + keyGenTableName + " where IDENTIFIER_CD = ?");
			preparedStatement.setString(1, keyName);
			resultSet = preparedStatement.executeQuery();
			if (resultSet.next()) {
				keyExists = true; // I do not care if there are multiple records
									// in the table, I just want to know if it
									// exists.
			}
		} catch (SQLException e) {
			// The workflow table name is passed only so that the error message can say which
			// import was running when the key-generator query failed.
			throw newSQLDbExceptionForKeyGenTable(e, keyGenTableName, wfTableName);
		} finally {
			SQLUtil.closeResultSet(resultSet);
			SQLUtil.closeStatement(preparedStatement);
		}
		return keyExists;
	}

	private static void updateValue(final Connection connection, final String keyName, final long keyCount,
			final String wfTableName) throws DbException {
		final String keyGenTableName = "SAS_KEYGEN";
		PreparedStatement preparedStatement = null;
		try {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Updating " + keyName + " to " + keyCount);
			}
			preparedStatement = connection
					.prepareStatement("UPDATE " + keyGenTableName + " SET KEY_CNT = ? WHERE IDENTIFIER_CD = ?");
			preparedStatement.setLong(1, keyCount);
			preparedStatement.setString(2, keyName);
			preparedStatement.executeUpdate();
		} catch (SQLException exception) {
			throw newSQLDbExceptionForKeyGenTable(exception, keyGenTableName, wfTableName);
		} finally {
			SQLUtil.closeStatement(preparedStatement);
		}
	}

	private static void insertValue(final Connection connection, final String keyName, final long keyCount,
			final String wfTableName) throws DbException {
		final String keyGenTableName = "SAS_KEYGEN";
		PreparedStatement preparedStatement = null;
		try {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Setting " + keyName + " to " + keyCount);
			}
			preparedStatement = connection
					.prepareStatement("insert into " + keyGenTableName + " (IDENTIFIER_CD, KEY_CNT) values(?, ?)");
			preparedStatement.setString(1, keyName);
			preparedStatement.setLong(2, keyCount);
			preparedStatement.executeUpdate();
			connection.commit();
		} catch (SQLException exception) {
			throw newSQLDbExceptionForKeyGenTable(exception, keyGenTableName, wfTableName);
		} finally {
			SQLUtil.closeStatement(preparedStatement);
		}
	}

	private static long findMax(final Connection connection, final String tableName, final String columnName)
			throws DbException {
		// Stays 0 if the query returns no row at all.
		long maxId = 0;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			preparedStatement = connection
					.prepareStatement("select max(" + columnName + ") as MAX_ID from " + tableName);
			resultSet = preparedStatement.executeQuery();
			if (resultSet.next()) {
				maxId = resultSet.getLong(1);
			}
		} catch (SQLException e) {
			// Reported under the workflow table's name rather than SAS_KEYGEN, since this query
			// reads the workflow table.
			throw newSQLDbExceptionForTable(e, tableName);
		} finally {
			SQLUtil.closeStatement(preparedStatement);
		}

		return maxId;
	}

	/**
	 * Builds a message such as SQLException[Error code=…][SQLState=…] processing table SAS_KEYGEN
	 * while importing table X, where a null argument drops its clause. It logs the message with
	 * the cause and returns the exception for the caller to throw.
	 */
	private static DbException newSQLDbExceptionForKeyGenTable(final SQLException exception,
			final String keyGenTableName, final String tableName) {
		StringBuilder stringBuilder = new StringBuilder(128).append("SQLException[Error code=")
				.append(exception.getErrorCode()).append("][SQLState=").append(exception.getSQLState()).append(']');
		if (null != keyGenTableName) {
			stringBuilder.append(" processing table ").append(keyGenTableName);
		}
		if (null != tableName) {
			stringBuilder.append(" while importing table ").append(tableName);
		}
		final String msg = stringBuilder.toString();
		LOGGER.error(msg, exception);
		return new DbException(msg, exception);
	}

	/**
	 * Uses the same message form as the key-generator variant, but with one table clause and no
	 * import clause.
	 */
	private static DbException newSQLDbExceptionForTable(final SQLException exception, final String tableName) {
		StringBuilder stringBuilder = new StringBuilder(128).append("SQLException[Error code=")
				.append(exception.getErrorCode()).append("][SQLState=").append(exception.getSQLState()).append(']');
		if (null != tableName) {
			stringBuilder.append(" processing table ").append(tableName);
		}
		final String msg = stringBuilder.toString();
		LOGGER.error(msg, exception);
		return new DbException(msg, exception);
	}

}
