/*
 * Copies seven access-control and authority tables from archived source data into the target
 * database, linking rows by translating source IDs into target IDs. Six insert methods load the
 * rows already in the target, keyed by a natural key, then read the serialized source rows one by
 * one. A matching row keeps its existing target ID, and any other row is inserted under a fresh ID
 * from that table's Identity. Each source-to-target ID pair goes into that Identity, which later
 * tables read to rewrite their foreign keys, so referenced tables need importing first.
 * SAS_AUTHORITY_ASSIGN only skips links already present, and every Identity is destroyed once all
 * seven tables are done.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.Identity;
import com.ralnoro.smu.webinfpltfm.IdentityManager;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;

import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Imports the acl_class, acl_entry, acl_object_identity, acl_sid,
 * SAS_AUTHORITIES, SAS_AUTHORITY_ASSIGN and SAS_GRANTED_AUTHS tables.
 * 
 * <p>
 * Records that already exist in the target tables are matched by their
 * natural keys; the source identity values are mapped to the target identity
 * values so that referencing tables can be linked together.
 * </p>
 */
public class TableImporterSASAuthorization extends AbstractTableImporter {

	/** The logger to use with this class. */
	private static final Logger LOGGER = Logger
			.getLogger(TableImporterSASAuthorization.class);

	/**
	 * The ACL_CLASS table.
	 */
	public static final String TABLE_ACL_CLASS = "acl_class";

	/**
	 * The ACL_ENTRY table.
	 */
	public static final String TABLE_ACL_ENTRY = "acl_entry";

	/**
	 * The ACL_OBJECT_IDENTITY table.
	 */
	public static final String TABLE_ACL_OBJECT_IDENTITY = "acl_object_identity";

	/**
	 * The ACL_SID table.
	 */
	public static final String TABLE_ACL_SID = "acl_sid";

	/**
	 * The SAS_AUTHORITIES table.
	 */
	public static final String TABLE_SAS_AUTHORITIES = "SAS_AUTHORITIES";

	/**
	 * The SAS_AUTHORITY_ASSIGN table.
	 */
	public static final String TABLE_SAS_AUTHORITY_ASSIGN = "SAS_AUTHORITY_ASSIGN";

	/**
	 * The SAS_GRANTED_AUTHS table.
	 */
	public static final String TABLE_SAS_GRANTED_AUTHS = "SAS_GRANTED_AUTHS";

	/** The ACL_OBJECT_IDENTITY physical column. */
	private static final String COLUMN_ACL_OBJECT_IDENTITY = "ACL_OBJECT_IDENTITY";

	/** The ID physical column. */
	private static final String COLUMN_ID = "ID";

	/** The CLASS_NM physical column. */
	private static final String COLUMN_CLASS_NM = "CLASS_NM";

	/** The AUTH_ID physical column. */
	private static final String COLUMN_AUTH_ID = "AUTH_ID";

	/** The CHILD_ID physical column. */
	private static final String COLUMN_CHILD_ID = "CHILD_ID";

	/** The PARENT_ID physical column. */
	private static final String COLUMN_PARENT_ID = "PARENT_ID";

	/** The PARENT_OBJECT physical column. */
	private static final String COLUMN_PARENT_OBJECT = "PARENT_OBJECT";

	/** The PRINCIPAL_ID physical column. */
	private static final String COLUMN_PRINCIPAL_ID = "PRINCIPAL_ID";

	// ACL_SID
	private static final String ACLSID_COLUMN_ID = "id";
	/**
	 * Lower-case names; they are compared ignoring case against source column names and
	 * upper-cased with Locale.US before looking up target parameter positions and column
	 * definitions.
	 */
	private static final String ACLSID_COLUMN_PRINCIPAL = "principal";
	private static final String ACLSID_COLUMN_SID = "sid";

	// SAS_AUTHORITIES
	private static final String SASAUTHORITIES_COLUMN_ID = "ID";
	/**
	 * NAME is the natural key used to match authorities already present in the target.
	 */
	private static final String SASAUTHORITIES_COLUMN_NAME = "NAME";

	// ACL_ENTRY
	private static final String COLUMN_ACEORDER = "ACE_ORDER";

	// ACL_OBJECT_IDENTITY
	private static final String COLUMN_OBJECTIDCLASS = "OBJECT_ID_CLASS";
	/**
	 * OBJECT_ID_CLASS together with OBJECT_ID_IDENTITY forms the natural key of an
	 * acl_object_identity row, while OWNER_SID is translated through the acl_sid mappings.
	 */
	private static final String COLUMN_OBJECTIDIDENTITY = "OBJECT_ID_IDENTITY";
	private static final String COLUMN_OWNERSID = "OWNER_SID";

	/**
	 * In acl_entry, SID holds an acl_sid ID and is translated through that table's mappings before
	 * insertion.
	 */
	private static final String COLUMN_SID = "SID";

	/**
	 * All of the logical tables.
	 */
	private static final String[] TABLES = {
			TABLE_ACL_CLASS.toUpperCase(Locale.US),
			TABLE_ACL_ENTRY.toUpperCase(Locale.US),
			TABLE_ACL_OBJECT_IDENTITY.toUpperCase(Locale.US),
			TABLE_ACL_SID.toUpperCase(Locale.US),
			TABLE_SAS_AUTHORITIES.toUpperCase(Locale.US),
			TABLE_SAS_AUTHORITY_ASSIGN.toUpperCase(Locale.US),
			TABLE_SAS_GRANTED_AUTHS.toUpperCase(Locale.US) };

	/**
	 * These are the tables that must be processed. The list is tracked since
	 * the identity mapping tables are removed only when all of the tables are
	 * processed.
	 */
	private final Set<String> _tablesToProcess = new HashSet<String>(
			Arrays.asList(TABLES));

	/**
	 * Processes the specified table's data.
	 * 
	 * @param tableName
	 *            the non-null name of the table to process.
	 * @param importSummary
	 *            a non-null import summary to update with the import
	 *            information.
	 * @return the total number of records inserted into the table.
	 * @throws DbException
	 *             if an error occurs inserting the data or if the table is
	 *             not supported by this implementation.
	 */
	@Override
	public long processTable(final String tableName,
			final ImportSummary importSummary) throws DbException {
		// Names match ignoring case, so 'ACL_CLASS' and 'acl_class' both reach insertACLClass; any
		// name outside the seven throws before the bookkeeping below, leaving _tablesToProcess
		// unchanged.
		long numInsertedRows = 0;
		if (TABLE_ACL_CLASS.equalsIgnoreCase(tableName)) {
			numInsertedRows = insertACLClass(tableName, importSummary);
		} else if (TABLE_SAS_AUTHORITIES.equalsIgnoreCase(tableName)) {
			numInsertedRows = insertSASAuthorities(tableName, importSummary);
		} else if (TABLE_ACL_SID.equalsIgnoreCase(tableName)) {
			numInsertedRows = insertACLSID(tableName, importSummary);
		} else if (TABLE_SAS_AUTHORITY_ASSIGN.equalsIgnoreCase(tableName)) {
			numInsertedRows = insertSASAuthorityAssign(tableName, importSummary);
		} else if (TABLE_SAS_GRANTED_AUTHS.equalsIgnoreCase(tableName)) {
			numInsertedRows = insertSASGrantedAuths(tableName, importSummary);
		} else if (TABLE_ACL_ENTRY.equalsIgnoreCase(tableName)) {
			numInsertedRows = insertACLEntry(tableName, importSummary);
		} else if (TABLE_ACL_OBJECT_IDENTITY.equalsIgnoreCase(tableName)) {
			numInsertedRows = insertACLObjectIdentity(tableName, importSummary);
		} else {
			// The message names this class and the rejected table so the caller can see which
			// importer was handed the wrong table.
			final String messageString = "The " + TableImporterSASAuthorization.class.getName()
					+ " can not be used to process data from the '" + tableName
					+ "' table.";			
			throw new DbException(messageString);
		}
		// Upper-casing with Locale.US matches the TABLES entries whatever the default locale is;
		// under a Turkish locale, for example, the 'i' in acl_object_identity would upper-case to
		// a dotted capital and never be removed. An insert that throws skips this removal, so the
		// mappings survive a failed table.
		_tablesToProcess.remove(tableName.toUpperCase(Locale.US));
		// Mappings are shared across tables (acl_entry reads those of acl_object_identity and
		// acl_sid, for instance), so they are destroyed only after every one of the seven tables
		// has finished; a later call for an already finished table finds the set still empty and
		// runs this loop again.
		if (_tablesToProcess.isEmpty()) {
			final IdentityManager identityManager = getImportProfile()
					.getIdentityManager();
			for (final String identityName : TABLES) {
				final Identity identity = identityManager
						.getIdentityTable(identityName);
				// A name with no registered Identity yields null and is skipped rather than
				// failing the import.
				if (null != identity) {
					identity.destroy();
				}
			}
		}
		return numInsertedRows;
	}

	/**
	 * Inserts the data from the ACL_CLASS table into the target tables.
	 */
	private long insertACLClass(final String tableName,
			final ImportSummary importSummary) throws DbException {
		// Matches rows on CLASS_NM alone: a class name already in the target keeps its target ID,
		// and every other row is inserted under a fresh ID from the table's Identity. Either way
		// the source ID is mapped to the target ID, which insertACLObjectIdentity uses to
		// translate OBJECT_ID_CLASS.
		long numInsertedRows = 0;
		String targetTableName = tableName;
		PreparedStatement preparedStatement = null;
		// We must find all of the existing acl_class.class_nm's
		Map<String, Long> records = Collections.emptyMap();
		// Set from setIdentityInsertOn during setup; only when it is true is the setting switched
		// back off in the finally block, on success and on failure alike.
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		// One connection serves the existing-row query, the inserts and the batch executions for
		// all archives of the table; it is opened during setup and closed in finally.
		Connection connection = null;
		try {
			final ImportProfile importProfile = getImportProfile();
			final ZIPStrategyInterface zipStrategy = importProfile
					.getZIPStrategy();
			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0;
			// Queued inserts run whenever this many accumulate and once more for the remainder of
			// each archive; with a batch size of 100 and 250 new rows in one archive, batches of
			// 100, 100 and 50 are executed.
			int batchSize = getNumStatementsPerBatch();
			ColumnDefinition idTargetColumnDefinition = null;
			List<DataAdapterInterface> dataAdapters = Collections.emptyList();
			Map<String, Integer> targetColumnNameMap = Collections.emptyMap();
			Map<String, Object> dataMap = Collections.emptyMap();
			ObjectInputStream objectInputStream = null;
			Identity identity = null;
			int psIndexColumnID = -1;
			// A table may be spread over several archives. The definitions, connection, statement
			// and lookup maps are built only while handling the archive with index 0, and later
			// archives reuse them; an archive with no records is closed without being read.
			for (final TableArchiveInfo nextTableArchiveInfo : zipStrategy
					.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				final long archiveRecordCount = tableArchiveInfo
						.getRecordCount();
				if (0 < archiveRecordCount) {
					// The stream has to be opened before setup, because the source table
					// definition is read from the index-0 archive's stream.
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					objectInputStream = tableArchiveInfo
							.getObjectInputStream();
					if (0 == tableArchiveInfo.getIndex()) {
						// Setup order matters: the source definition comes from the stream, the
						// target definition is fixed to acl_class in the import profile, and the
						// existing class names are loaded before any row is read so that matches
						// can be detected.
						srcTableDefinition = getTableDefinition(
								objectInputStream, false);
						targetTableDefinition = importProfile
								.getTableDefinition(TABLE_ACL_CLASS);
						targetTableName = targetTableDefinition.getTableName();
						connection = getConnection();
						// The insert binds explicit ID values taken from Identity.nextID; the
						// returned flag records whether the setting must be turned off again in
						// finally.
						isAutoIncrementIdentity = setIdentityInsertOn(
								connection, targetTableName, true);
						preparedStatement = connection
								.prepareStatement(getSQLPreparedStatementInsert(
										srcTableDefinition,
										targetTableDefinition));
						toColumnDefinitionsMap = targetTableDefinition
								.getColumnDefinitionMap();
						idTargetColumnDefinition = toColumnDefinitionsMap
								.get(COLUMN_ID);
						dataAdapters = getDataAdapters(srcTableDefinition,
								targetTableDefinition);
						identity = targetTableDefinition.getIdentity();
						// Existing target rows are read once per table, so rows that appear only
						// during this import are not in the map.
						records = queryACLClass(connection,
								targetTableDefinition);
						final List<String> targetColumnNames = targetTableDefinition
								.getColumnNames();
						targetColumnNameMap = getTargetColumnNameMap(targetColumnNames);
						// Parameter position of the ID column, where the new target ID is bound
						// after the source values so it replaces the source ID. The target must
						// have an ID column: a missing entry unboxes null and throws
						// NullPointerException.
						psIndexColumnID = targetColumnNameMap.get(COLUMN_ID);
						dataMap = new HashMap<String, Object>(
								targetColumnNames.size());
					}
					// Row data for this archive is read from the stream returned here, not from
					// the one used to read the definition.
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
					// The batch counter is per archive, and each archive's leftover batch is
					// flushed before it is closed, so no queued insert spans two archives.
					int numBatchStatements = 0;
					for (int i = 0; i < archiveRecordCount; i++) {
						row++;
						logRecord(row);
						// dataMap is reused for every row, so clearing it keeps values of the
						// previous record from leaking into this one.
						dataMap.clear();
						int columnIndex = 0;
						// Every source column is read in definition order, including columns
						// deleted from the target, because values come sequentially from the
						// stream; skipping a read would misalign all later columns.
						for (final ColumnDefinition srcColumnDefinition : srcTableDefinition
								.getColumnDefinitions()) {
							final String columnName = srcColumnDefinition
									.getColumnName();
							Object data = readColumnDataFromObjectInput(
									srcColumnDefinition, objectInputStream);
							logData(columnName, data);
							// Adapters convert only columns still present in the target.
							// columnIndex advances for every source column, so it stays aligned
							// with dataAdapters, which is indexed here by source column position.
							if (!isColumnDeletedFromTable(targetTableName,
									columnName)) {
								final ColumnDefinition toColumnDefinition = toColumnDefinitionsMap
										.get(columnName.toUpperCase(Locale.US));
								final DataAdapterInterface dataAdapter = dataAdapters
										.get(columnIndex);
								if (null != dataAdapter) {
									data = dataAdapter.getData(
											srcColumnDefinition,
											toColumnDefinition, data);
								}
							}
							columnIndex++;
							// Keys are upper-cased so lookups with COLUMN_CLASS_NM and COLUMN_ID
							// find the values whatever case the source definition uses.
							dataMap.put(columnName.toUpperCase(Locale.US), data);
						}
						// The raw class name is the lookup key, in the same form queryACLClass
						// stores it.
						final String aclClass = (String) dataMap
								.get(COLUMN_CLASS_NM);
						final Long sourceID = getIdentityID((Number) dataMap
								.get(COLUMN_ID));
						// Example: source row ID 5 whose class name is already in the target under
						// ID 12 maps 5 to 12 and inserts nothing; if the name is new and nextID
						// returns 40, the row is inserted with ID 40 and 5 maps to 40.
						Long targetID = records.get(aclClass);
						if (targetID == null) {
							targetID = identity.nextID();
							// All source values are bound first and ID is then rebound; each
							// dataMap key needs a target parameter position, since a missing one
							// throws NullPointerException on intValue.
							for (final Map.Entry<String, Object> mapEntry : dataMap
									.entrySet()) {
								setPreparedStatementParameter(
										preparedStatement,
										targetColumnNameMap.get(mapEntry
												.getKey()).intValue(), toColumnDefinitionsMap
												.get(mapEntry.getKey()),
										mapEntry.getValue());
							}
							setPreparedStatementParameter(preparedStatement,
									psIndexColumnID, idTargetColumnDefinition,
									targetID);
							// The insert is only queued here; rows reach the database when
							// executeBatchUpdate runs, and its returned count is what
							// numInsertedRows adds up.
							if (isOKToBatchPreparedStatement()) {
								preparedStatement.addBatch();
								numBatchStatements++;
								if (numBatchStatements == batchSize) {
									numInsertedRows += executeBatchUpdate(preparedStatement,
											targetTableDefinition);
									numBatchStatements = 0;
								}
							}
						}
						// Recorded for matched and inserted rows alike, so references to an
						// existing class resolve to its existing target ID.
						identity.addIDMapping(sourceID, targetID);
					}
					// Flushes the partial batch left at the end of this archive.
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement,
								targetTableDefinition);
					}
				}
				// Each archive's stream is released before the next is opened; finally closes the
				// last archive again in case an exception stops the loop.
				CloseUtil.close(tableArchiveInfo);
			}
		} catch (final SQLException e) {
			// SQL failures are wrapped with the target table name; finally still runs, so identity
			// insert is restored and the connection closed.
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			if (null != records) {
				// Releases the loaded class-name map before returning.
				records.clear();
			}
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);
			if (isAutoIncrementIdentity) {
				// Needs the still-open connection, so it must come before closeConnection.
				setIdentityInsertOn(connection, targetTableName, false);
			}
			SQLUtil.closeConnection(connection);
		}
		// Once setup has run, the count is recorded under the physical name from the target
		// definition, which may differ from the name passed in.
		importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		return numInsertedRows;
	}

	/**
	 * Inserts the data from the acl_object_identity table into the target
	 * table.
	 */
	private long insertACLObjectIdentity(final String tableName,
			final ImportSummary importSummary) throws DbException {
		// Rows are matched on the target class ID plus OBJECT_ID_IDENTITY. OBJECT_ID_CLASS and
		// OWNER_SID are translated through the acl_class and acl_sid mappings and PARENT_OBJECT
		// through this table's own mappings, so acl_class and acl_sid must have been imported
		// first.
		Map<String, Long> records = Collections.emptyMap();
		long numInsertedRows = 0;
		String targetTableName = tableName;
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {
			final ImportProfile importProfile = getImportProfile();
			final ZIPStrategyInterface zipStrategy = importProfile
					.getZIPStrategy();
			String srcTableName = null;
			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0;
			int batchSize = getNumStatementsPerBatch();
			List<DataAdapterInterface> dataAdapters = Collections.emptyList();
			Identity identity = null;
			Map<Long, Long> targetIDToParentObjectID = Collections.emptyMap();
			List<String> targetColumnNames = Collections.emptyList();
			Integer psIndexID = null;
			Integer psIndexObjectClassID = null;
			Integer psIndexOwnerSID = null;
			Integer psIndexParentObjectID = null;
			final IdentityManager identityManager = getImportProfile()
					.getIdentityManager();
			// Fetched before the archive loop; a null Identity here makes the first getTargetID
			// call throw NullPointerException.
			final Identity identityACLClass = identityManager
					.getIdentityTable(TABLE_ACL_CLASS);
			final Identity identityACLSID = identityManager
					.getIdentityTable(TABLE_ACL_SID);
			// Created with capacity zero because targetColumnNames is still empty; setup replaces
			// it with a map sized to the target columns.
			Map<String, Object> dataMap = new HashMap<String, Object>(
					targetColumnNames.size());
			Map<String, Integer> targetColumnNameMap = Collections.emptyMap();
			for (final TableArchiveInfo nextTableArchiveInfo : zipStrategy
					.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				ObjectInputStream objectInputStream;
				final long archiveRecordCount = tableArchiveInfo
						.getRecordCount();
				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					objectInputStream = tableArchiveInfo
							.getObjectInputStream();
					if (0 == tableArchiveInfo.getIndex()) {
						srcTableDefinition = getTableDefinition(
								objectInputStream, false);
						srcTableName = srcTableDefinition.getTableName();
						final int numRecords = srcTableDefinition
								.getRecordCount();
						// The target definition is looked up by the table name from the source
						// definition rather than by a TABLE_ constant.
						targetTableDefinition = importProfile
								.getTableDefinition(srcTableName);
						targetTableName = targetTableDefinition.getTableName();
						connection = getConnection();
						isAutoIncrementIdentity = setIdentityInsertOn(
								connection, targetTableName, true);
						preparedStatement = connection
								.prepareStatement(getSQLPreparedStatementInsert(
										srcTableDefinition,
										targetTableDefinition));
						toColumnDefinitionsMap = targetTableDefinition
								.getColumnDefinitionMap();
						dataAdapters = getDataAdapters(srcTableDefinition,
								targetTableDefinition);
						identity = targetTableDefinition.getIdentity();
						// Keys combine the stored target class ID with object_id_identity, so the
						// lookup below must use a translated class ID too.
						records = queryACLObjectIdentity(connection,
								targetTableDefinition);
						// Holds rows whose parent could not be translated when they were read;
						// sized at a tenth of the declared record count, so 1000 records give an
						// initial capacity of 100, and the HashMap grows if more parents are
						// pending.
						targetIDToParentObjectID = new HashMap<Long, Long>(
								numRecords / 10);
						targetColumnNames = targetTableDefinition
								.getColumnNames();
						targetColumnNameMap = getTargetColumnNameMap(targetColumnNames);
						// These four positions receive translated target values, bound after the
						// raw source values so they replace them.
						psIndexID = targetColumnNameMap.get(COLUMN_ID);
						psIndexObjectClassID = targetColumnNameMap
								.get(COLUMN_OBJECTIDCLASS);
						psIndexOwnerSID = targetColumnNameMap
								.get(COLUMN_OWNERSID);
						psIndexParentObjectID = targetColumnNameMap
								.get(COLUMN_PARENT_OBJECT);
						dataMap = new HashMap<String, Object>(
								targetColumnNames.size());
					}
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
					int numBatchStatements = 0;
					for (int i = 0; i < archiveRecordCount; i++) {
						row++;
						logRecord(row);
						dataMap.clear();
						int columnIndex = 0;
						for (final ColumnDefinition srcColumnDefinition : srcTableDefinition
								.getColumnDefinitions()) {
							final String columnName = srcColumnDefinition
									.getColumnName();
							Object data = readColumnDataFromObjectInput(
									srcColumnDefinition, objectInputStream);
							logData(columnName, data);
							if (!isColumnDeletedFromTable(targetTableName,
									columnName)) {
								final ColumnDefinition toColumnDefinition = toColumnDefinitionsMap
										.get(columnName.toUpperCase(Locale.US));
								final DataAdapterInterface dataAdapter = dataAdapters
										.get(columnIndex);
								if (null != dataAdapter) {
									data = dataAdapter.getData(
											srcColumnDefinition,
											toColumnDefinition, data);
								}
							}
							columnIndex++;
							dataMap.put(columnName.toUpperCase(Locale.US), data);
						}
						final Long sourceID = getIdentityID((Number) dataMap
								.get(COLUMN_ID));
						final String objectIDIdentity = (String) dataMap
								.get(COLUMN_OBJECTIDIDENTITY);
						// Raw source values are bound for every row, including rows that match an
						// existing record and are not queued; the ID, owner, class and parent
						// positions are overwritten below only for new rows.
						for (final Map.Entry<String, Object> mapEntry : dataMap
								.entrySet()) {
							setPreparedStatementParameter(preparedStatement,
									targetColumnNameMap.get(mapEntry.getKey()).intValue(),
									toColumnDefinitionsMap.get(mapEntry
											.getKey()), mapEntry.getValue());
						}
						// Example: a source OBJECT_ID_CLASS of 5 that insertACLClass mapped to 12
						// becomes 12, matching the target class IDs that queryACLObjectIdentity
						// stores in its keys.
						final Long objectClassID = identityACLClass
								.getTargetID(getIdentityID((Number) dataMap
										.get(COLUMN_OBJECTIDCLASS)));
						final Long ownerSID = identityACLSID
								.getTargetID(getIdentityID((Number) dataMap
										.get(COLUMN_OWNERSID)));
						// Example key: '[object_id_class=12][object_id_identity=700]'; a match
						// reuses the existing row's ID and queues nothing.
						Long targetID = records
								.get(getKeyACLObjectIdentity(objectClassID,
										objectIDIdentity));
						// The parent is looked up in this table's own Identity, which knows only
						// rows already read; a parent that appears later in the stream yields null
						// here.
						final Long parentObjectID = getIdentityID((Number) dataMap
								.get(COLUMN_PARENT_OBJECT));
						final Long targetParentObjectID = identity
								.getTargetID(parentObjectID);
						if (null == targetID) {
							targetID = identity.nextID();
							setPreparedStatementParameter(preparedStatement,
									psIndexID, toColumnDefinitionsMap
											.get(COLUMN_ID), targetID);
							setPreparedStatementParameter(preparedStatement,
									psIndexOwnerSID, toColumnDefinitionsMap
											.get(COLUMN_OWNERSID), ownerSID);
							setPreparedStatementParameter(preparedStatement,
									psIndexObjectClassID,
									toColumnDefinitionsMap
											.get(COLUMN_OBJECTIDCLASS), objectClassID);
							// An unresolved parent is bound as null; updateUnknownParentObjects
							// sets it once the parent has been mapped.
							setPreparedStatementParameter(preparedStatement,
									psIndexParentObjectID,
									toColumnDefinitionsMap
											.get(COLUMN_PARENT_OBJECT),
									targetParentObjectID);
							if (isOKToBatchPreparedStatement()) {
								preparedStatement.addBatch();
								numBatchStatements++;
								if (numBatchStatements == batchSize) {
									numInsertedRows += executeBatchUpdate(preparedStatement,
											targetTableDefinition);
									numBatchStatements = 0;
								}							
							}
						}
						// Recorded before the next row is read, so a later child naming this row
						// as parent resolves immediately.
						identity.addIDMapping(sourceID, targetID);
						// The parent may not have been imported yet; fix it up afterwards.
						if ((null != parentObjectID)
								&& (null == targetParentObjectID)) {
							// Keyed by target ID with the source parent ID as value, so the parent
							// can be resolved later. Rows matched to existing records are added
							// too, so their parent_object is also rewritten by the later UPDATE.
							targetIDToParentObjectID.put(targetID,
									parentObjectID);
						}
					}				
					// The batch has to run before the fix-up, because each UPDATE must find its
					// freshly inserted row and fails unless exactly one row changes.
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement,
								targetTableDefinition);
					}
					// Runs after each archive, once all of that archive's rows are mapped, so
					// parents from this or any earlier archive can be resolved.
					updateUnknownParentObjects(connection,
							targetTableDefinition, identity,
							targetIDToParentObjectID);
				}
				CloseUtil.close(tableArchiveInfo);
			}
		} catch (final SQLException e) {
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			// Releases the map of existing natural keys before returning.
			records.clear();
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);
			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}
			SQLUtil.closeConnection(connection);
		}
		// Records the number of inserted rows; rows only updated by the parent fix-up are not
		// counted.
		importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		return numInsertedRows;
	}
	
	/**
	 * Inserts the data from the sas authorities table into the target tables.
	 */
	private long insertSASAuthorities(final String tableName,
			final ImportSummary importSummary) throws DbException {
		// Matches rows on NAME: a known name keeps its target ID and any other row is inserted
		// under a fresh ID from the table's Identity. The recorded mappings let
		// SAS_AUTHORITY_ASSIGN and SAS_GRANTED_AUTHS translate their authority IDs.
		Map<String, Long> records = Collections.emptyMap();
		long numInsertedRows = 0;
		String targetTableName = tableName;
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;	
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {
			final ImportProfile importProfile = getImportProfile();
			final ZIPStrategyInterface zipStrategy = importProfile
					.getZIPStrategy();
			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0;
			int batchSize = getNumStatementsPerBatch();
			ObjectInputStream objectInputStream = null;
			Identity identity = null;
			List<DataAdapterInterface> dataAdapters = Collections.emptyList();
			List<String> targetColumnNames = Collections.emptyList();
			Map<String, Integer> targetColumnNameMap = Collections.emptyMap();
			Map<String, Object> dataMap = Collections.emptyMap();			
			for (final TableArchiveInfo nextTableArchiveInfo : zipStrategy
					.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				final long archiveRecordCount = tableArchiveInfo
						.getRecordCount();
				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					objectInputStream = tableArchiveInfo
							.getObjectInputStream();
					if (0 == tableArchiveInfo.getIndex()) {
						srcTableDefinition = getTableDefinition(
								objectInputStream, false);
						// The target definition is fixed to SAS_AUTHORITIES in the import profile,
						// whatever case the caller used for tableName.
						targetTableDefinition = importProfile
								.getTableDefinition(TABLE_SAS_AUTHORITIES);
						targetTableName = targetTableDefinition.getTableName();
						connection = getConnection();
						isAutoIncrementIdentity = setIdentityInsertOn(
								connection, targetTableName, true);
						preparedStatement = connection
								.prepareStatement(getSQLPreparedStatementInsert(
										srcTableDefinition,
										targetTableDefinition));
						toColumnDefinitionsMap = targetTableDefinition
								.getColumnDefinitionMap();
						dataAdapters = getDataAdapters(srcTableDefinition,
								targetTableDefinition);
						identity = targetTableDefinition.getIdentity();						
						// Existing names are loaded once per table so matches can be detected
						// before any insert.
						records = querySASAuthorities(connection,
								targetTableDefinition);
						targetColumnNames = targetTableDefinition
								.getColumnNames();
						targetColumnNameMap = getTargetColumnNameMap(targetColumnNames);
						dataMap = new HashMap<String, Object>(
								targetColumnNames.size());				
					}
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
					int numBatchStatements = 0;
					for (int i = 0; i < archiveRecordCount; i++) {
						row++;
						logRecord(row);
						dataMap.clear();
						int columnIndex = 0;
						for (final ColumnDefinition srcColumnDefinition : srcTableDefinition
								.getColumnDefinitions()) {
							final String columnName = srcColumnDefinition
									.getColumnName();
							Object data = readColumnDataFromObjectInput(
									srcColumnDefinition, objectInputStream);
							logData(columnName, data);
							// Unlike the acl_ methods, adapters run here without an
							// isColumnDeletedFromTable check.
							final DataAdapterInterface dataAdapter = dataAdapters
									.get(columnIndex);
							if (null != dataAdapter) {
								final ColumnDefinition toColumnDefinition = toColumnDefinitionsMap
										.get(columnName.toUpperCase(Locale.US));
								data = dataAdapter.getData(srcColumnDefinition,
										toColumnDefinition, data);
							}
							columnIndex++;
							dataMap.put(columnName.toUpperCase(Locale.US), data);
						}
						// Example: a row named 'reader' gives the key '[NAME=reader]'; if the
						// target already holds it under ID 9, source ID 3 maps to 9 and nothing is
						// inserted.
						final String name = (String) dataMap.get(SASAUTHORITIES_COLUMN_NAME);
						final Long sourceID = getIdentityID((Number) dataMap.get(SASAUTHORITIES_COLUMN_ID));
						Long targetID = records.get(getKeyAuthorities(name));
						if (targetID == null) {
							for (final Map.Entry<String, Object> mapEntry : dataMap
									.entrySet()) {
								// Source columns without a target parameter position are skipped
								// rather than bound.
								final Integer psIndex = targetColumnNameMap
										.get(mapEntry.getKey());
								if (null != psIndex) {
									setPreparedStatementParameter(
											preparedStatement, psIndex,
											toColumnDefinitionsMap
													.get(mapEntry.getKey()),
											mapEntry.getValue());
								}
							}
							// The fresh ID is bound after the source values, so it replaces the
							// source ID at the ID position.
							targetID = identity.nextID();
							final Integer psIndex = targetColumnNameMap
									.get(SASAUTHORITIES_COLUMN_ID);
							setPreparedStatementParameter(preparedStatement,
									psIndex,
									toColumnDefinitionsMap.get(SASAUTHORITIES_COLUMN_ID),
									targetID);
							if (isOKToBatchPreparedStatement()) {
								preparedStatement.addBatch();
								numBatchStatements++;
								if (numBatchStatements == batchSize) {
									numInsertedRows += executeBatchUpdate(preparedStatement,
											targetTableDefinition);
									numBatchStatements = 0;
								}							
							}
						}
						// Recorded for matched and inserted rows alike, so links to an existing
						// authority use its existing target ID.
						identity.addIDMapping(sourceID, targetID);
					}				
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement,
								targetTableDefinition);
					}
				}				
				CloseUtil.close(tableArchiveInfo);
			}
		} catch (final SQLException e) {
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			records.clear();
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);
			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}
			SQLUtil.closeConnection(connection);
		}
		// Logs the insertion count for this table before it is recorded in the summary.
		logRecordInsertionCount(numInsertedRows);
		importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		return numInsertedRows;
	}

	/**
	 * Inserts the data from the sas_authority_assign table into the target tables.
	 */
	private long insertSASAuthorityAssign(final String tableName,
			final ImportSummary importSummary) throws DbException {
		// Link rows between two authorities have no ID of their own. PARENT_ID and CHILD_ID are
		// translated through the SAS_AUTHORITIES mappings, and a row is queued only when the
		// translated pair is not already in the target; no Identity mapping is recorded for this
		// table.
		Set<String> records = Collections.emptySet();
		long numInsertedRows = 0;
		String targetTableName = tableName;
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;	
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {
			final ImportProfile importProfile = getImportProfile();
			final ZIPStrategyInterface zipStrategy = importProfile
					.getZIPStrategy();
			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0;
			int batchSize = getNumStatementsPerBatch();
			ObjectInputStream objectInputStream = null;
			List<DataAdapterInterface> dataAdapters = Collections.emptyList();
			Identity identitySASAuthorities = null;
			Map<String, Integer> targetColumnNameMap = Collections.emptyMap();
			Integer psIndexChildID = null;
			Integer psIndexParentID = null;			
			for (final TableArchiveInfo nextTableArchiveInfo : zipStrategy
					.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				final long archiveRecordCount = tableArchiveInfo
						.getRecordCount();
				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					objectInputStream = tableArchiveInfo
							.getObjectInputStream();
					if (0 == tableArchiveInfo.getIndex()) {
						srcTableDefinition = getTableDefinition(
								objectInputStream, false);
						targetTableDefinition = importProfile
								.getTableDefinition(TABLE_SAS_AUTHORITY_ASSIGN);
						targetTableName = targetTableDefinition.getTableName();
						connection = getConnection();
						isAutoIncrementIdentity = setIdentityInsertOn(
								connection, targetTableName, true);
						preparedStatement = connection
								.prepareStatement(getSQLPreparedStatementInsert(
										srcTableDefinition,
										targetTableDefinition));
						toColumnDefinitionsMap = targetTableDefinition
								.getColumnDefinitionMap();
						dataAdapters = getDataAdapters(srcTableDefinition,
								targetTableDefinition);
						// SAS_AUTHORITIES must have been processed first, since its Identity
						// supplies both translations.
						identitySASAuthorities = importProfile.getIdentityManager().getIdentityTable(
								TABLE_SAS_AUTHORITIES);
						// A set rather than a map, because a link is only checked for presence and
						// no existing ID is reused.
						records = querySASAuthorityAssign(connection,
								targetTableDefinition);
						final List<String> targetColumnNames = targetTableDefinition
								.getColumnNames();
						targetColumnNameMap = getTargetColumnNameMap(targetColumnNames);
						psIndexChildID = targetColumnNameMap.get(COLUMN_CHILD_ID);
						psIndexParentID = targetColumnNameMap.get(COLUMN_PARENT_ID);
					}
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
					int numBatchStatements = 0;
					for (int i = 0; i < archiveRecordCount; i++) {
						row++;
						logRecord(row);
						// Reset per row so the key uses only this record's values; a record
						// lacking either column keys it as null, e.g.
						// '[PARENT_ID=null][CHILD_ID=9]'.
						Long parentID = null;
						Long childID = null;						
						int columnIndex = 0;
						for (final ColumnDefinition srcColumnDefinition : srcTableDefinition
								.getColumnDefinitions()) {
							final String columnName = srcColumnDefinition
									.getColumnName();
							Object data = readColumnDataFromObjectInput(
									srcColumnDefinition, objectInputStream);
							logData(columnName, data);
							final DataAdapterInterface dataAdapter = dataAdapters
									.get(columnIndex);
							if (null != dataAdapter) {
								final ColumnDefinition toColumnDefinition = toColumnDefinitionsMap
										.get(columnName.toUpperCase(Locale.US));
								data = dataAdapter.getData(srcColumnDefinition,
										toColumnDefinition, data);
							}
							columnIndex++;																					
							// Parameters are bound as each column is read, so no dataMap is
							// needed; the two link columns are bound with their translated target
							// IDs instead of the source values.
							if (COLUMN_PARENT_ID.equalsIgnoreCase(columnName)) {
								// Example: source PARENT_ID 3 mapped to 21 and CHILD_ID 4 mapped
								// to 22 bind 21 and 22 and produce the key
								// '[PARENT_ID=21][CHILD_ID=22]'.
								parentID = identitySASAuthorities.getTargetID(getIdentityID((Number) data));
								setPreparedStatementParameter(preparedStatement,
										psIndexParentID,									
										toColumnDefinitionsMap.get(COLUMN_PARENT_ID),
										parentID);						
							} else if (COLUMN_CHILD_ID.equalsIgnoreCase(columnName)) {
								childID = identitySASAuthorities.getTargetID(getIdentityID((Number) data));
								setPreparedStatementParameter(preparedStatement,
										psIndexChildID,									
										toColumnDefinitionsMap.get(COLUMN_CHILD_ID),
										childID);							
							} else {
								// Any other column is bound with its source value only when the
								// target has a parameter position for it.
								final Integer psIndex = targetColumnNameMap.get(columnName.toUpperCase(Locale.US));
								if (null != psIndex) {
									setPreparedStatementParameter(preparedStatement, 
											psIndex, 
											toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US)), 
											data);
								}								
							}
						}					
						// The set of existing keys is not updated as rows are queued, so the check
						// covers only links present in the target before this table's import
						// began.
						if (!records.contains(getKeyAuthorityAssign(parentID, childID))) {
							if (isOKToBatchPreparedStatement()) {
								preparedStatement.addBatch();
								numBatchStatements++;
								if (numBatchStatements == batchSize) {
									numInsertedRows += executeBatchUpdate(preparedStatement,
											targetTableDefinition);
									numBatchStatements = 0;
								}							
							}
						}
					}				
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement,
								targetTableDefinition);
					}
				}				
				CloseUtil.close(tableArchiveInfo);
			}
		} catch (final SQLException e) {
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			records.clear();
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);
			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}
			SQLUtil.closeConnection(connection);
		}
		importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		return numInsertedRows;
	}
		
	
	/**
	 * Inserts the data from the ACL_SID table into the target tables.
	 */
	private long insertACLSID(final String tableName,
			final ImportSummary importSummary) throws DbException {
		// Matches rows on the sid value alone and binds only the id, principal and sid columns,
		// ignoring any other source column. The mappings recorded here translate OWNER_SID, SID
		// and PRINCIPAL_ID in the tables that reference acl_sid.
		Map<String, Long> records = Collections.emptyMap();
		long numInsertedRows = 0;
		String targetTableName = tableName;
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;	
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {
			final ImportProfile importProfile = getImportProfile();
			final ZIPStrategyInterface zipStrategy = importProfile
					.getZIPStrategy();
			String srcTableName = null;
			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0;
			int batchSize = getNumStatementsPerBatch();
			ObjectInputStream objectInputStream = null;
			List<DataAdapterInterface> dataAdapters = Collections.emptyList();
			Map<String, Integer> targetColumnNameMap = Collections.emptyMap();
			Identity identity = null;
			Integer psIndexID = null;
			Integer psIndexPrincipal = null;
			Integer psIndexSID = null;		
			for (final TableArchiveInfo nextTableArchiveInfo : zipStrategy
					.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				final long archiveRecordCount = tableArchiveInfo
						.getRecordCount();
				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					objectInputStream = tableArchiveInfo
							.getObjectInputStream();
					if (0 == tableArchiveInfo.getIndex()) {
						srcTableDefinition = getTableDefinition(
								objectInputStream, false);
						srcTableName = srcTableDefinition.getTableName();
						// As with acl_object_identity, the target definition is looked up by the
						// table name read from the source definition.
						targetTableDefinition = importProfile
								.getTableDefinition(srcTableName);
						targetTableName = targetTableDefinition.getTableName();
						connection = getConnection();
						isAutoIncrementIdentity = setIdentityInsertOn(
								connection, targetTableName, true);
						preparedStatement = connection
								.prepareStatement(getSQLPreparedStatementInsert(
										srcTableDefinition,
										targetTableDefinition));
						toColumnDefinitionsMap = targetTableDefinition
								.getColumnDefinitionMap();
						dataAdapters = getDataAdapters(srcTableDefinition,
								targetTableDefinition);
						identity = targetTableDefinition.getIdentity();						
						records = queryACLSID(connection,
								targetTableDefinition);
						final List<String> targetColumnNames = targetTableDefinition
								.getColumnNames();
						targetColumnNameMap = getTargetColumnNameMap(targetColumnNames);
						// The lower-case constants are upper-cased to find the three parameter
						// positions and, below, their column definitions.
						psIndexID = targetColumnNameMap.get(ACLSID_COLUMN_ID.toUpperCase(Locale.US));
						psIndexPrincipal = targetColumnNameMap.get(ACLSID_COLUMN_PRINCIPAL.toUpperCase(Locale.US));
						psIndexSID = targetColumnNameMap.get(ACLSID_COLUMN_SID.toUpperCase(Locale.US));						
					}
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
					int numBatchStatements = 0;
					for (int i = 0; i < archiveRecordCount; i++) {
						row++;
						logRecord(row);
						// Captured while reading, since this method keeps no dataMap; a column
						// missing from the source leaves its value null.
						Long id = null;
						Object principal = null;
						String sid = null;
						int columnIndex = 0;
						for (final ColumnDefinition srcColumnDefinition : srcTableDefinition
								.getColumnDefinitions()) {
							final String columnName = srcColumnDefinition
									.getColumnName();
							Object data = readColumnDataFromObjectInput(
									srcColumnDefinition, objectInputStream);
							logData(columnName, data);
							if (!isColumnDeletedFromTable(targetTableName,
									columnName)) {
								final ColumnDefinition toColumnDefinition = toColumnDefinitionsMap
										.get(columnName.toUpperCase(Locale.US));
								final DataAdapterInterface dataAdapter = dataAdapters
										.get(columnIndex);
								if (null != dataAdapter) {
									data = dataAdapter.getData(
											srcColumnDefinition,
											toColumnDefinition, data);
								}
							}						
							// The match ignores case, so 'ID' and 'id' in the source definition
							// are both recognised.
							if (ACLSID_COLUMN_ID.equalsIgnoreCase(columnName)) {
								id = getIdentityID((Number) data);							
							} else if (ACLSID_COLUMN_PRINCIPAL.equalsIgnoreCase(columnName)) {
								principal = data;							
							} else if (ACLSID_COLUMN_SID.equalsIgnoreCase(columnName)) {
								sid = (String) data;							
							}
							columnIndex++;
						}														
						// Example: a source row with id 8 whose sid is already stored under target
						// id 30 maps 8 to 30 without an insert; a new sid gets nextID and is
						// inserted.
						Long targetID = records.get(getKeyACLSID(sid));
						if (null == targetID) {
							targetID = identity.nextID();							
							setPreparedStatementParameter(preparedStatement,
										psIndexID,									
										toColumnDefinitionsMap.get(ACLSID_COLUMN_ID.toUpperCase(Locale.US)),
										targetID);						
							// principal is bound exactly as read, after any adapter, with no cast.
							setPreparedStatementParameter(preparedStatement,
									psIndexPrincipal,									
									toColumnDefinitionsMap.get(ACLSID_COLUMN_PRINCIPAL.toUpperCase(Locale.US)),
									principal);							
							setPreparedStatementParameter(preparedStatement,
									psIndexSID,									
									toColumnDefinitionsMap.get(ACLSID_COLUMN_SID.toUpperCase(Locale.US)),
									sid);							
							if (isOKToBatchPreparedStatement()) {
								preparedStatement.addBatch();
								numBatchStatements++;
								if (numBatchStatements == batchSize) {
									numInsertedRows += executeBatchUpdate(preparedStatement,
											targetTableDefinition);
									numBatchStatements = 0;
								}							
							}
						}						
						// The source id is whatever the id column held, or null if the source had
						// no such column.
						identity.addIDMapping(id, targetID);
					}				
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement,
								targetTableDefinition);
					}
				}				
				CloseUtil.close(tableArchiveInfo);
			}
		} catch (final SQLException e) {
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			records.clear();
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);
			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}
			SQLUtil.closeConnection(connection);
		}
		importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		return numInsertedRows;
	}

	/**
	 * Inserts the data from the acl_entry table into the target tables.
	 */
	private long insertACLEntry(final String tableName,
			final ImportSummary importSummary) throws DbException {
		// Matches rows on the translated acl_object_identity ID plus ACE_ORDER. SID and
		// ACL_OBJECT_IDENTITY are translated through the acl_sid and acl_object_identity mappings,
		// so both tables must have been imported before this one.
		Map<String, Long> records = Collections.emptyMap();
		long numInsertedRows = 0;
		String targetTableName = tableName;
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;	
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {
			final ImportProfile importProfile = getImportProfile();
			final IdentityManager identityManager = getImportProfile()
					.getIdentityManager();
			final ZIPStrategyInterface zipStrategy = importProfile
					.getZIPStrategy();
			String srcTableName = null;
			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0;
			int batchSize = getNumStatementsPerBatch();
			ObjectInputStream objectInputStream = null;
			List<DataAdapterInterface> dataAdapters = Collections.emptyList();
			Map<String, Object> dataMap = Collections.emptyMap();
			Map<String, Integer> targetColumnNameMap = Collections.emptyMap();
			Identity identity = null;
			Integer psIndexID = null;
			Integer psIndexACLObjectIdentityID = null;
			Integer psIndexSID = null;			
			Identity identityACLObjectIdentity = null;
			Identity identityACLSID = null;
			for (final TableArchiveInfo nextTableArchiveInfo : zipStrategy
					.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				final long archiveRecordCount = tableArchiveInfo
						.getRecordCount();
				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					objectInputStream = tableArchiveInfo
							.getObjectInputStream();
					if (0 == tableArchiveInfo.getIndex()) {
						srcTableDefinition = getTableDefinition(
								objectInputStream, false);
						srcTableName = srcTableDefinition.getTableName();
						targetTableDefinition = importProfile
								.getTableDefinition(srcTableName);
						targetTableName = targetTableDefinition.getTableName();
						connection = getConnection();
						isAutoIncrementIdentity = setIdentityInsertOn(
								connection, targetTableName, true);
						preparedStatement = connection
								.prepareStatement(getSQLPreparedStatementInsert(
										srcTableDefinition,
										targetTableDefinition));
						toColumnDefinitionsMap = targetTableDefinition
								.getColumnDefinitionMap();
						dataAdapters = getDataAdapters(srcTableDefinition,
								targetTableDefinition);
						identity = targetTableDefinition.getIdentity();						
						// Keys pair the stored acl_object_identity with ace_order, so the lookup
						// below must use the translated object-identity ID.
						records = queryACLEntry(connection,
								targetTableDefinition);
						final List<String> targetColumnNames = targetTableDefinition
								.getColumnNames();
						targetColumnNameMap = getTargetColumnNameMap(targetColumnNames);
						psIndexID = targetColumnNameMap.get(COLUMN_ID);
						psIndexACLObjectIdentityID = targetColumnNameMap.get(COLUMN_ACL_OBJECT_IDENTITY);
						psIndexSID = targetColumnNameMap.get(COLUMN_SID);		
						// These Identity references are taken during setup here, not before the
						// loop as in insertACLObjectIdentity.
						identityACLObjectIdentity = identityManager
								.getIdentityTable(TABLE_ACL_OBJECT_IDENTITY);
						identityACLSID = identityManager
								.getIdentityTable(TABLE_ACL_SID);
						dataMap = new HashMap<String, Object>(
								targetColumnNames.size());
					}
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
					int numBatchStatements = 0;
					for (int i = 0; i < archiveRecordCount; i++) {
						row++;
						logRecord(row);
						dataMap.clear();
						int columnIndex = 0;
						for (final ColumnDefinition srcColumnDefinition : srcTableDefinition
								.getColumnDefinitions()) {
							final String columnName = srcColumnDefinition
									.getColumnName();
							Object data = readColumnDataFromObjectInput(
									srcColumnDefinition, objectInputStream);
							logData(columnName, data);
							if (!isColumnDeletedFromTable(targetTableName,
									columnName)) {
								final ColumnDefinition toColumnDefinition = toColumnDefinitionsMap
										.get(columnName.toUpperCase(Locale.US));
								final DataAdapterInterface dataAdapter = dataAdapters
										.get(columnIndex);
								if (null != dataAdapter) {
									data = dataAdapter.getData(
											srcColumnDefinition,
											toColumnDefinition, data);
								}
							}
							columnIndex++;
							dataMap.put(columnName.toUpperCase(Locale.US), data);	
						}
						final Long sourceID = getIdentityID((Number) dataMap.get(COLUMN_ID));
						// Raw source values are bound first; ID, SID and ACL_OBJECT_IDENTITY are
						// rebound below with target values for new rows.
						for (final Map.Entry<String, Object> mapEntry : dataMap
								.entrySet()) {
							setPreparedStatementParameter(preparedStatement,
									targetColumnNameMap.get(mapEntry.getKey()).intValue(),
									toColumnDefinitionsMap.get(mapEntry.getKey()),
									mapEntry.getValue());
						}											
						final Long aclObjectIdentityID = identityACLObjectIdentity.getTargetID(getIdentityID((Number) dataMap
								.get(COLUMN_ACL_OBJECT_IDENTITY)));
						final Long aclSID = identityACLSID.getTargetID(getIdentityID((Number) dataMap
								.get(COLUMN_SID)));
						// ACE_ORDER stays a Number and the key uses its string form, so a source
						// Integer 2 and the Long 2 read by queryACLEntry both give
						// '[ace_order=2]'.
						final Number aceOrder = (Number) dataMap.get(COLUMN_ACEORDER);
						// Example key: '[acl_object_identity=55][ace_order=2]'; a match reuses the
						// existing entry's ID and queues nothing.
						Long targetID = records.get(getKeyACLEntry(aclObjectIdentityID, aceOrder));
						if (null == targetID) {
							targetID = identity.nextID();
							setPreparedStatementParameter(preparedStatement,								
									psIndexID,									
								    toColumnDefinitionsMap.get(COLUMN_ID),
								    targetID);
							setPreparedStatementParameter(preparedStatement,								
									psIndexSID,									
								    toColumnDefinitionsMap.get(COLUMN_SID),
								    aclSID);
							setPreparedStatementParameter(preparedStatement,								
									psIndexACLObjectIdentityID,									
								    toColumnDefinitionsMap.get(COLUMN_ACL_OBJECT_IDENTITY),
								    aclObjectIdentityID);							
							if (isOKToBatchPreparedStatement()) {
								preparedStatement.addBatch();
								numBatchStatements++;
								if (numBatchStatements == batchSize) {
									numInsertedRows += executeBatchUpdate(preparedStatement,
											targetTableDefinition);
									numBatchStatements = 0;
								}							
							}
						}						
						// Recorded for matched and inserted rows alike.
						identity.addIDMapping(sourceID, targetID);
					}				
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement,
								targetTableDefinition);
					}
				}				
				CloseUtil.close(tableArchiveInfo);
			}
		} catch (final SQLException e) {
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			records.clear();
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);
			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}
			SQLUtil.closeConnection(connection);
		}
		importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		return numInsertedRows;
	}
	
	/**
	 * Inserts the data from the SAS_GRANTED_AUTHS table into the target table.
	 */
	private long insertSASGrantedAuths(final String tableName,
			final ImportSummary importSummary) throws DbException {
		// Matches rows on the translated AUTH_ID and PRINCIPAL_ID pair: AUTH_ID maps through
		// SAS_AUTHORITIES and PRINCIPAL_ID through acl_sid, so both must have been imported first.
		// New rows get IDs from this table's Identity.
		Map<String, Long> records = Collections.emptyMap();
		long numInsertedRows = 0;
		String targetTableName = tableName;
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;	
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;
		try {
			final ImportProfile importProfile = getImportProfile();
			final IdentityManager identityManager = getImportProfile()
					.getIdentityManager();
			final ZIPStrategyInterface zipStrategy = importProfile
					.getZIPStrategy();
			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0;
			int batchSize = getNumStatementsPerBatch();
			ObjectInputStream objectInputStream = null;			
			ColumnDefinition idTargetColumnDefinition = null;
			ColumnDefinition principalIDTargetColumnDefinition = null;
			ColumnDefinition authIDTargetColumnDefinition = null;
			List<DataAdapterInterface> dataAdapters = Collections.emptyList();
			Identity identity = null;			
			Identity identitySASAuthorities = null;			
			Identity identityACLSID = null;
			List<String> targetColumnNames = Collections.emptyList();
			Map<String, Integer> targetColumnNameMap = Collections.emptyMap();		
			Integer psIndexID = null;
			Integer psIndexAuthID = null;
			Integer psIndexPrincipalID = null;	
			Map<String, Object> dataMap = Collections.emptyMap();
			for (final TableArchiveInfo nextTableArchiveInfo : zipStrategy
					.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;
				final long archiveRecordCount = tableArchiveInfo
						.getRecordCount();
				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
					objectInputStream = tableArchiveInfo
							.getObjectInputStream();
					if (0 == tableArchiveInfo.getIndex()) {
						srcTableDefinition = getTableDefinition(
								objectInputStream, false);
						targetTableDefinition = importProfile
								.getTableDefinition(TABLE_SAS_GRANTED_AUTHS);
						targetTableName = targetTableDefinition.getTableName();
						connection = getConnection();
						isAutoIncrementIdentity = setIdentityInsertOn(
								connection, targetTableName, true);
						preparedStatement = connection
								.prepareStatement(getSQLPreparedStatementInsert(
										srcTableDefinition,
										targetTableDefinition));
						toColumnDefinitionsMap = targetTableDefinition
								.getColumnDefinitionMap();
						// Column definitions for the three rebound columns are fetched once here
						// instead of per row.
						idTargetColumnDefinition = toColumnDefinitionsMap
								.get(COLUMN_ID);
						principalIDTargetColumnDefinition = toColumnDefinitionsMap
								.get(COLUMN_PRINCIPAL_ID);
						authIDTargetColumnDefinition = toColumnDefinitionsMap
								.get(COLUMN_AUTH_ID);
						dataAdapters = getDataAdapters(srcTableDefinition,
								targetTableDefinition);
						identity = targetTableDefinition.getIdentity();					
						// A null Identity from either lookup throws NullPointerException at the
						// first row's translation.
						identitySASAuthorities = identityManager.getIdentityTable(TABLE_SAS_AUTHORITIES);
						identityACLSID = identityManager.getIdentityTable(TABLE_ACL_SID);
						records = querySASGrantedAuths(connection,
								targetTableDefinition);
						targetColumnNames = targetTableDefinition
								.getColumnNames();
						targetColumnNameMap = getTargetColumnNameMap(targetColumnNames);
						psIndexID = targetColumnNameMap.get(COLUMN_ID);
						psIndexAuthID = targetColumnNameMap.get(COLUMN_AUTH_ID);
						psIndexPrincipalID = targetColumnNameMap.get(COLUMN_PRINCIPAL_ID);
						dataMap = new HashMap<String, Object>(
								targetColumnNames.size());
					}
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
					int numBatchStatements = 0;
					for (int i = 0; i < archiveRecordCount; i++) {
						row++;
						logRecord(row);
						dataMap.clear();
						int columnIndex = 0;
						for (final ColumnDefinition srcColumnDefinition : srcTableDefinition
								.getColumnDefinitions()) {
							final String columnName = srcColumnDefinition
									.getColumnName();
							Object data = readColumnDataFromObjectInput(
									srcColumnDefinition, objectInputStream);
							logData(columnName, data);
							if (!isColumnDeletedFromTable(targetTableName,
									columnName)) {
								final ColumnDefinition toColumnDefinition = toColumnDefinitionsMap
										.get(columnName.toUpperCase(Locale.US));
								final DataAdapterInterface dataAdapter = dataAdapters
										.get(columnIndex);
								if (null != dataAdapter) {
									data = dataAdapter.getData(
											srcColumnDefinition,
											toColumnDefinition, data);
								}
							}
							columnIndex++;
							dataMap.put(columnName.toUpperCase(Locale.US), data);	
						}						
						final Long sourceID = getIdentityID((Number) dataMap.get(COLUMN_ID));
						final Long authID = identitySASAuthorities.getTargetID(getIdentityID((Number) dataMap.get(COLUMN_AUTH_ID)));
						final Number principalIDNumber = (Number) dataMap.get(COLUMN_PRINCIPAL_ID);
						final Long principalID = identityACLSID.getTargetID(getIdentityID(principalIDNumber));
						// Example: AUTH_ID 6 mapped to 14 and PRINCIPAL_ID 8 mapped to 30 give
						// '[AUTH_ID=14][PRINCIPAL_ID=30]'; a match reuses the existing ID.
						Long targetID = records.get(getKeySASGrantedAuths(authID, principalID));
						if (null == targetID) {
							for (final Map.Entry<String, Object> mapEntry : dataMap
									.entrySet()) {							
								setPreparedStatementParameter(preparedStatement,
										targetColumnNameMap.get(mapEntry.getKey()).intValue(),
										toColumnDefinitionsMap.get(mapEntry.getKey()),
										mapEntry.getValue());
							}						
							targetID = identity.nextID();
							// The three rebound values replace the source values bound just above
							// at the same positions.
							setPreparedStatementParameter(preparedStatement,
									psIndexID,
									idTargetColumnDefinition,
									targetID);
							setPreparedStatementParameter(preparedStatement,
									psIndexPrincipalID,									
									principalIDTargetColumnDefinition,
									principalID);						
							setPreparedStatementParameter(preparedStatement,
									psIndexAuthID,									
									authIDTargetColumnDefinition,
									authID);						
							if (isOKToBatchPreparedStatement()) {
								preparedStatement.addBatch();
								numBatchStatements++;
								if (numBatchStatements == batchSize) {
									numInsertedRows += executeBatchUpdate(preparedStatement,
											targetTableDefinition);
									numBatchStatements = 0;
								}							
							}
						}						
						identity.addIDMapping(sourceID, targetID);
					}				
					if (0 < numBatchStatements) {
						numInsertedRows += executeBatchUpdate(preparedStatement,
								targetTableDefinition);
					}
				}				
				CloseUtil.close(tableArchiveInfo);
			}
		} catch (final SQLException e) {
			throw newSQLDbExceptionForTable(e, targetTableName);
		} finally {
			records.clear();
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);
			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}
			SQLUtil.closeConnection(connection);
		}
		// Logs the insertion count for this table before it is recorded in the summary.
		logRecordInsertionCount(numInsertedRows);
		importSummary.putTableRecordCount(targetTableName, numInsertedRows);
		return numInsertedRows;
	}

	/**
	 * Queries the database to find all of the existing authority names.
	 * 
	 * @param connection
	 *            an open non-null connection
	 * @param tableDefinition
	 *            a non-null table definition
	 * @return the non-null map of the name keys -> identity ID values
	 */
	private Map<String, Long> querySASAuthorities(
			final Connection connection,
			final TableDefinition tableDefinition) throws DbException {
		// Loads every existing authority so insertSASAuthorities can detect matches; a name stored
		// twice keeps the ID of the last row read.
		final Map<String, Long> identityMap = new HashMap<String, Long>();
		final String sql = newSQLSelect(tableDefinition,
				SASAUTHORITIES_COLUMN_ID, SASAUTHORITIES_COLUMN_NAME);
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sql);
			String name = null;
			while (resultSet.next()) {
				// Positions follow the order passed to newSQLSelect, ID first and NAME second;
				// they shift if newSQLSelect leaves a column out.
				name = resultSet.getString(2);
				identityMap.put(getKeyAuthorities(name),
						resultSet.getLong(1));
			}
		} catch (final SQLException e) {
			throw newDbException(sql, e);
		} finally {
			// Closing the statement also closes resultSet, per JDBC.
			SQLUtil.closeStatement(statement);
		}		
		return identityMap;
	}

	/**
	 * Queries the database to find all of the existing authority assignments.
	 * 
	 * @param connection
	 *            an open non-null connection
	 * @param tableDefinition
	 *            a non-null table definition
	 * @return the non-null set of PARENT_ID/CHILD_ID keys
	 */
	private Set<String> querySASAuthorityAssign(
			final Connection connection,
			final TableDefinition tableDefinition) throws DbException {
		// Built with getKeyAuthorityAssign so its keys have the same form as those built during
		// import.
		final Set<String> set = new HashSet<String>();
		final String sql = newSQLSelect(tableDefinition,
				COLUMN_PARENT_ID,
				COLUMN_CHILD_ID);
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sql);
			Long parentID = null;
			Long childID = null;
			while (resultSet.next()) {
				// getLong returns 0 for SQL NULL, so a stored NULL is keyed as 0 rather than as
				// null.
				parentID = resultSet.getLong(1);
				childID = resultSet.getLong(2);
				set.add(getKeyAuthorityAssign(parentID, childID));
			}
		} catch (final SQLException e) {
			throw newDbException(sql, e);
		} finally {
			SQLUtil.closeStatement(statement);
		}		
		return set;
	}
	
	/**
	 * Queries the database to find all of the existing class names.
	 * 
	 * @param connection
	 *            an open non-null connection
	 * @param tableDefinition
	 *            a non-null table definition
	 * @return the non-null map of the class names -> identity ID values
	 */
	private Map<String, Long> queryACLClass(
			final Connection connection,
			final TableDefinition tableDefinition) throws DbException {
		// The map is keyed by the raw class name; a name stored twice keeps the ID of the last row
		// read.
		final Map<String, Long> identityMap = new HashMap<String, Long>();
		final String sql = newSQLSelect(tableDefinition, COLUMN_ID,
				COLUMN_CLASS_NM);
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sql);
			Long id = null;
			String aclClass = null;
			while (resultSet.next()) {
				id = resultSet.getLong(1);
				aclClass = resultSet.getString(2);
				// No key wrapping is applied, matching the raw CLASS_NM lookup in insertACLClass.
				identityMap.put(aclClass, id);
			}
		} catch (final SQLException e) {
			throw newDbException(sql, e);
		} finally {
			SQLUtil.closeStatement(statement);
		}
		return identityMap;
	}
	
	
	/**
	 * Queries the database to find all of the existing SIDs.
	 * 
	 * @param connection
	 *            an open non-null connection
	 * @param tableDefinition
	 *            a non-null table definition
	 * @return the non-null map of the sid keys -> identity ID values
	 */
	private Map<String, Long> queryACLSID(
			final Connection connection,
			final TableDefinition tableDefinition) throws DbException {		
		final Map<String, Long> identityMap = new HashMap<String, Long>();
		// All three columns are selected but only the first and third are read, so column 3 is sid
		// only when newSQLSelect leaves none of the three out.
		final String sql = newSQLSelect(tableDefinition, ACLSID_COLUMN_ID, 
				ACLSID_COLUMN_PRINCIPAL, ACLSID_COLUMN_SID);
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sql);
			Long id = null;
			String sid = null;
			while (resultSet.next()) {
				id = resultSet.getLong(1);
				sid = resultSet.getString(3);
				// getString returns null for SQL NULL, giving a null key that HashMap accepts.
				identityMap.put(getKeyACLSID(sid), id);
			}
		} catch (final SQLException e) {
			throw newDbException(sql, e);
		} finally {
			SQLUtil.closeStatement(statement);
		}		
		return identityMap;
	}

	/**
	 * Queries the database to find all of the existing acl_object_identity
	 * records.
	 * 
	 * @param connection
	 *            an open non-null connection
	 * @param tableDefinition
	 *            a non-null table definition
	 * @return the non-null map of keys to identity values where the keys are a
	 *         combination of object_id_class and object_id_identity attribute
	 *         values, and the identity value is the 'ID' column value.
	 */
	private Map<String, Long> queryACLObjectIdentity(
			final Connection connection,
			final TableDefinition tableDefinition) throws DbException {		
		final Map<String, Long> identityMap = new HashMap<String, Long>();
		// The SQL uses the column names from the definition, not these strings; results are still
		// read by position.
		final String sql = newSQLSelect(tableDefinition, "id",
				"object_id_class", "object_id_identity");
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sql);
			Long id = null;
			Long objectIDClass = null;
			String objectIDIdentity = null;
			while (resultSet.next()) {				
				id = resultSet.getLong(1);
				// The stored object_id_class is already a target ID, which is why
				// insertACLObjectIdentity translates the source class ID before building its key.
				objectIDClass = resultSet.getLong(2);
				objectIDIdentity = resultSet.getString(3);
				identityMap.put(getKeyACLObjectIdentity(objectIDClass,
						objectIDIdentity), id);
			}
		} catch (final SQLException e) {
			throw newDbException(sql, e);
		} finally {
			SQLUtil.closeStatement(statement);
		}
		return identityMap;
	}
	
	/**
	 * Queries the database to find all of the existing acl_entry
	 * records.
	 * 
	 * @param connection
	 *            an open non-null connection
	 * @param tableDefinition
	 *            a non-null table definition
	 * @return the non-null map of keys to identity values where the keys are a
	 *         combination of acl_object_identity and ace_order attribute
	 *         values, and the identity value is the 'ID' column value.
	 */
	private Map<String, Long> queryACLEntry(
			final Connection connection,
			final TableDefinition tableDefinition) throws DbException {		
		final Map<String, Long> identityMap = new HashMap<String, Long>();
		// Rows are read by position: id first, acl_object_identity second, ace_order third.
		final String sql = newSQLSelect(tableDefinition, "id",
				"acl_object_identity", "ace_order");
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sql);
			Long id = null;
			Long aclObjectIdentity = null;
			Long aceOrder = null;
			while (resultSet.next()) {				
				id = resultSet.getLong(1);
				aclObjectIdentity = resultSet.getLong(2);
				// getLong returns 0 for SQL NULL, so a NULL ace_order is keyed as '[ace_order=0]'.
				aceOrder = resultSet.getLong(3);
				identityMap.put(getKeyACLEntry(aclObjectIdentity,
						aceOrder), id);
			}
		} catch (final SQLException e) {
			throw newDbException(sql, e);
		} finally {
			SQLUtil.closeStatement(statement);
		}
		return identityMap;
	}
	
	/**
	 * Queries the database to find all of the existing granted authorities.
	 * 
	 * @param connection
	 *            an open non-null connection
	 * @param tableDefinition
	 *            a non-null table definition
	 * @return the non-null map of the AUTH_ID/PRINCIPAL_ID keys -> identity
	 *         ID values
	 */
	private Map<String, Long> querySASGrantedAuths(
			final Connection connection,
			final TableDefinition tableDefinition) throws DbException {
		final Map<String, Long> identityMap = new HashMap<String, Long>();
		// Results are read by position in this order: ID, AUTH_ID, PRINCIPAL_ID.
		final String sql = newSQLSelect(tableDefinition,
				COLUMN_ID,
				COLUMN_AUTH_ID,
				COLUMN_PRINCIPAL_ID);
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sql);
			Long id = null;
			Long authID = null;
			Long principalID = null;
			while (resultSet.next()) {
				id = resultSet.getLong(1);
				authID = resultSet.getLong(2);
				// Both IDs read here are target IDs, matching the translated values used during
				// import.
				principalID = resultSet.getLong(3);
				identityMap.put(getKeySASGrantedAuths(authID, principalID),
						id);
			}
		} catch (final SQLException e) {
			throw newDbException(sql, e);
		} finally {
			SQLUtil.closeStatement(statement);
		}
		return identityMap;
	}

	/**
	 * Builds a SELECT of the requested columns in the given order, using the definition's column
	 * names and leaving out columns the definition lacks or that isColumnDeletedFromTable reports
	 * as deleted. Example: ID and NAME on a table named SAS_AUTHORITIES give 'SELECT ID, NAME FROM
	 * SAS_AUTHORITIES'. Callers read results by position, so a column left out shifts the later
	 * ones.
	 */
	private String newSQLSelect(final TableDefinition tableDefinition,
			final String... columnNames) {
		final StringBuilder sb = new StringBuilder(256);
		sb.append("SELECT ");
		final int numColumns = columnNames.length;
		ColumnDefinition columnDefinition = null;
		final String targetTableName = tableDefinition.getTableName();
		for (int i = 0; i < numColumns; i++) {
			final String columnName = columnNames[i];
			columnDefinition = tableDefinition.getColumnDefinition(columnName);
			if (null != columnDefinition) {
				if (!isColumnDeletedFromTable(targetTableName, columnName)) {
					if (0 != i) {
						sb.append(", ");
					}
					sb.append(columnDefinition.getColumnName());
				}
			}
		}
		sb.append(" FROM ");
		sb.append(tableDefinition.getTableName());		
		return sb.toString();
	}

	/**
	 * Gets a consistent key for the specified sid.
	 * 
	 * @param sid
	 *            the sid value.
	 * @return the key for the sid.
	 */
	private String getKeyACLSID(final String sid) {
		// The sid is its own key, so a null sid becomes the null key, which HashMap accepts.
		return sid;
	}

	/**
	 * Gets a consistent key for the specified object_id_class/object_id_identity values.
	 * 
	 * @param objectIDClass
	 *            the object_id_class value.
	 * @param objectIDIdentity
	 *            the object_id_identity value.
	 * @return the key attribute.
	 */	
	private String getKeyACLObjectIdentity(final Long objectIDClass,
			final String objectIDIdentity) {
		// Example: 12 and '700' give '[object_id_class=12][object_id_identity=700]'; a null class
		// ID appears as 'null' in the key.
		return "[object_id_class=" + objectIDClass + "][object_id_identity="
				+ objectIDIdentity + ']';	
	}
	
	/**
	 * Gets a consistent key for the specified acl_object_identity/ace_order values.
	 * 
	 * @param aclObjectIdentity
	 *            the acl_object_identity value.
	 * @param aceOrder
	 *            the ace_order value.
	 * @return the key attribute.
	 */	
	private String getKeyACLEntry(final Long aclObjectIdentity,
			final Number aceOrder) {
		// Example: 55 and 2 give '[acl_object_identity=55][ace_order=2]'.
		return "[acl_object_identity=" + aclObjectIdentity + "][ace_order="
				+ aceOrder + ']';	
	}
	
	/**
	 * Gets a consistent key for the specified AUTH_ID/PRINCIPAL_ID values.
	 * 
	 * @param authID
	 *            the AUTH_ID value.
	 * @param principalID
	 *            the PRINCIPAL_ID value.
	 * @return a consistent key for the values.
	 */
	private String getKeySASGrantedAuths(final Long authID,
			final Long principalID) {
		// Example: 14 and 30 give '[AUTH_ID=14][PRINCIPAL_ID=30]'.
		return "[" + COLUMN_AUTH_ID + '=' + authID + "]" + "["
				+ COLUMN_PRINCIPAL_ID + '=' + principalID + ']';
	}
	
	/**
	 * Gets a consistent key for the specified NAME.
	 * 
	 * @param name
	 *            the NAME's value.
	 * @return a consistent key for the NAME.
	 */
	private String getKeyAuthorities(final String name) {
		// Example: 'reader' gives '[NAME=reader]'; the comparison is case-sensitive, so names
		// differing only in case do not match.
		return "[" + SASAUTHORITIES_COLUMN_NAME + '=' + name + "]";				
	}

	/**
	 * Gets a consistent key string for the specified PARENT_ID/CHILD_ID values.
	 * 
	 * @param parentID
	 *            the PARENT_ID value.
	 * @param childID
	 *            the CHILD_ID value.
	 * @return the key for the specified value.
	 */
	private String getKeyAuthorityAssign(final Long parentID, final Long childID) {
		// Delegates so the query and the import side build identical keys.
		return getKeyParentChild(parentID, childID);
	}

	/**
	 * Gets a consistent key string for the specified parent/child identifiers.
	 * 
	 * @param parentID
	 *            the PARENT_ID value.
	 * @param childID
	 *            the CHILD_ID value.
	 * @return the key for the specified value.
	 */
	private String getKeyParentChild(final Long parentID, final Long childID) {
		// Example: 21 and 22 give '[PARENT_ID=21][CHILD_ID=22]'.
		return "[" + COLUMN_PARENT_ID + '=' + parentID + "][" + COLUMN_CHILD_ID
				+ '=' + childID + ']';
	}

	/**
	 * Creates a new DbException with the given SQL string and cause.
	 * 
	 * @param sql
	 *            a non-null SQL string
	 * @param cause
	 *            the cause of the error
	 * @return the new DbException
	 */
	private DbException newDbException(final String sql,
			final SQLException cause) {
		// The SQL text is included in the message to show which query failed.
		return new DbException("An exception occurred executing a query: "
				+ sql, cause);
	}

	/**
	 * Creates a new PreparedStatement for updating data to the ACL_OBJECT_IDENTITY.
	 * 
	 * @param connection an open non-null connection.
	 * @param targetTableDefinition the target table's definition.
	 * 
	 * @return a newly created PreparedStatement where the parameters still
	 *         need to be inserted.
	 * @throws DbException if an error occurs creating the PreparedStatement
	 *         object.
	 */
	PreparedStatement newUpdateACLObjectIdentityPreparedStatement(final Connection connection,
			final TableDefinition targetTableDefinition) throws DbException {
		// A failure while preparing is wrapped in a DbException that carries the SQL text.
		final String sql = getUpdateACLObjectIdentitySQL(targetTableDefinition);
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = connection.prepareStatement(sql);
		} catch (final SQLException e) {
			throw new DbException("Unable to create an SQL PreparedStatement for "
					+ sql, e);
		}
		return preparedStatement;
	}
	
	/**
	 * Gets the SQL String for the acl_object_identity UPDATE that sets the
	 * parent_object of a record.
	 * 
	 * @param targetTableDefinition
	 *            a non-null table definition.
	 * @return a non-null, non-empty string
	 */
	private static String getUpdateACLObjectIdentitySQL(
			final TableDefinition targetTableDefinition) {
		// Both PARENT_OBJECT and ID must exist in the target definition; if either is missing,
		// getColumnName throws NullPointerException. Parameter 1 receives the new parent,
		// parameter 2 the row's ID, e.g. 'UPDATE acl_object_identity SET PARENT_OBJECT = ? WHERE
		// ID = ?'.
		final ColumnDefinition parentObjectColDef = targetTableDefinition.getColumnDefinition(COLUMN_PARENT_OBJECT);
		final ColumnDefinition idColDef = targetTableDefinition.getColumnDefinition(COLUMN_ID);
		StringBuilder sql = new StringBuilder(128);
		sql.append("UPDATE ");
		sql.append(targetTableDefinition.getTableName());
		sql.append(" SET ");
		sql.append(parentObjectColDef.getColumnName());
		sql.append(" = ? WHERE ");
		sql.append(idColDef.getColumnName());
		sql.append(" = ?");
		return sql.toString();	
	}	
	
	/**
	 * Sets parent_object for rows stored before their parent was mapped. Each entry's source
	 * parent ID is translated through identity; an unresolved parent is logged and the row keeps
	 * the value it was stored with. Each UPDATE must change exactly one row, otherwise a
	 * DbException is thrown.
	 */
	private void updateUnknownParentObjects(final Connection connection,
			final TableDefinition targetTableDefinition, final Identity identity,
			final Map<Long, Long> targetIDToParentObjectID) throws DbException {
		// An empty map does no work and prepares no statement.
		if (!targetIDToParentObjectID.isEmpty()) {
			PreparedStatement updatePreparedStatement = null;
			try {
				updatePreparedStatement = newUpdateACLObjectIdentityPreparedStatement(connection, targetTableDefinition);
				for (Map.Entry<Long, Long> mapEntry : targetIDToParentObjectID.entrySet()) {
					Long targetID = mapEntry.getKey();
					Long parentObjectID = mapEntry.getValue();
					Long targetParentObjectID = identity.getTargetID(parentObjectID);
					if (null == targetParentObjectID) {
						LOGGER.error("Unable to find target parent_object for " + parentObjectID);
					} else {
						// Example: entry 41 to 7, where 7 now maps to 45, binds 45 as the parent
						// and 41 as the ID.
						updatePreparedStatement.setObject(1, targetParentObjectID);
						updatePreparedStatement.setObject(2,  targetID);
						// Any count other than one aborts the fix-up for the whole table with a
						// DbException naming the row and the parent.
						if (1 != updatePreparedStatement.executeUpdate()) {
							SQLUtil.closeStatement(updatePreparedStatement);
							throw new DbException("Unable to update the " + TABLE_ACL_OBJECT_IDENTITY
									+ " database table record[" + COLUMN_ID + '=' + targetID
									+ "] to update is parent_object to "
									+ targetParentObjectID);
						}
					}
				}
				// Commits the connection's open transaction when auto-commit is off; with
				// auto-commit on, each UPDATE is already committed.
				if (!connection.getAutoCommit()) {
					connection.commit();
				}
			} catch (final SQLException e) {
				throw new DbException("Unable to update the " + TABLE_ACL_OBJECT_IDENTITY
						+ " table's parent_object records.", e);
			} finally {
				SQLUtil.closeStatement(updatePreparedStatement);
			}
		}
	}
}
