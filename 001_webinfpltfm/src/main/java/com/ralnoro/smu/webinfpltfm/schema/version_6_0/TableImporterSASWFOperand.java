/*
 * Imports workflow operand rows and their attribute rows from serialized table archives into the
 * target database, adapting each column value to the target schema. processTable picks the work by
 * table name: for a source schema at 6.0 or later the operand table is inserted at once, while for
 * an older source its name is held in _wfOperandTableName and its import waits for the attributes
 * table, whose rows decide which operands hold XML objects. Each import reads the table definition
 * from the archive at index 0, builds an INSERT prepared statement whose parameter order follows a
 * fixed column list, and sends rows in batches through the inherited helpers. After the attribute
 * rows are inserted, operands lacking a dataType attribute get a 'Short Text' one, and then the
 * dataType values are copied into the operand table and the dataType attribute rows are deleted.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterStringBinary;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.wip.AbstractTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.ZIPStrategyInterface;
import com.ralnoro.util.UsageVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>
 * Imports the SAS_WF_OPERAND and SAS_WF_OPERAND_ATTRIBUTES table data from the table archives into the database.
 */
public class TableImporterSASWFOperand extends AbstractTableImporter {
	private static final Logger LOGGER = Logger.getLogger(TableImporterSASWFOperand.class);

	/**
	 * Data type names that a migrated 'dataType' attribute may keep. Any other value is replaced
	 * with 'Short Text' during the attribute import, including null, since HashSet.contains(null)
	 * is false here.
	 */
	private static final Set<String> SUPPORTED_OPERAND_DATATYPES = new HashSet<String>(Arrays.asList(
			"Date", "Email",
			"Number", "Short Text",
			"Long Text", "URL",
			"XML Object"));

	/* The TYPE_NO value used for Operand Attribute rows */
	private static final int TYPE_NO = 1;

	/* Used to store the name of the SAS_WF_OPERAND table for processing. */
	private String _wfOperandTableName;

	public TableImporterSASWFOperand() {
		super();
	}

	/**
	 * Returns the number of rows inserted for the table named by tableName. A deferred operand
	 * table returns 0 here; its count is recorded in the import summary later, when the attributes
	 * table is processed.
	 */
	@Override
	public long processTable(final String tableName, final ImportSummary importSummary) throws DbException {
		// Stays 0 when the operand table is only remembered for later.
		long numRows = 0;

		// Table names are matched case-insensitively, so 'sas_wf_operand' is handled the same as
		// 'SAS_WF_OPERAND'.
		if ("SAS_WF_OPERAND".equalsIgnoreCase(tableName)) {
			// The source schema version decides whether the operand import can run now or must
			// wait for the attribute data.
			final UsageVersion srcUsageVersion = getImportProfile().getSourceSchemaVersion();

			/*
			 * For source versions before 6.0, the SAS_WF_OPERAND table is processed later together with the
			 * SAS_WF_OPERAND_ATTRIBUTES table.
			 */
			if (WIPDbSchemaVersions.VERSION_6_0_0.compareTo(srcUsageVersion) > 0) {
				// save the name of the SAS_WF_OPERAND table since we need to process the
				// SAS_WF_OPERAND_ATTRIBUTES
				// table to know what data is used.
				_wfOperandTableName = tableName;
			} else {
				// An empty ID set switches off the XML move, because isMovingXMLValue needs at
				// least one ID; a 6.0 or later source has no XML_VALUE_TXT data to relocate.
				numRows = processTableSASWFOperand(tableName, importSummary, new HashSet<Long>(0));
			}
		} else if ("SAS_WF_OPERAND_ATTRIBUTES".equalsIgnoreCase(tableName)) {
			/*
			 * _wfOperandTableName is only set when the SAS_WF_OPERAND table was deferred.
			 */
			if (null != _wfOperandTableName) {
				/*
				 * The set of IDs whose type is XML is computed from this SAS_WF_OPERAND_ATTRIBUTES table prior to
				 * processing the SAS_WF_OPERAND table.
				 */

				final Set<Long> operandIDsForXMLObjects = getIDsforXMLObjectOperands(tableName);
				// The operand rows are inserted before the attribute rows because the attribute
				// import ends by joining and updating SAS_WF_OPERAND. The returned count is not
				// used here, since processTableSASWFOperand records its own count in
				// importSummary.
				processTableSASWFOperand(_wfOperandTableName, importSummary, operandIDsForXMLObjects);
			}

			// Runs for every source version, deferred or not; the value returned to the caller is
			// the attribute row count only.
			numRows = processTableSASWFOperandAttributes(tableName, importSummary);
		} else {
			// Any other table name is rejected, so registering this importer for an unrelated
			// table fails fast with a DbException naming that table.
			throw new DbException(new StringBuilder(154).append("The ").append(getClass().getName())
					.append(" table importer is used to import the '").append("SAS_WF_OPERAND")
					.append(" and ").append("SAS_WF_OPERAND_ATTRIBUTES")
					.append("' database tables. This importer can not be used for the '").append(tableName)
					.append("' database table.").toString());
		}

		return numRows;
	}

	/**
	 * Streams every archive of the operand table into the target table. Setup happens once, on the
	 * archive at index 0; each record is then read column by column, adapted, captured into local
	 * variables, possibly has its XML value moved or written to a side file, and is bound and
	 * batched. Returns the number of rows the batches reported as inserted.
	 */
	private long processTableSASWFOperand(final String tableName, final ImportSummary importSummary,
			final Set<Long> operandIDsForXMLObjects) throws DbException {
		// Fails with a DbException when called with a name other than SAS_WF_OPERAND.
		verifyImporterSupportsTable("SAS_WF_OPERAND", tableName);

		final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();

		long numInsertedRows = 0;
		// Starts as the archive name so an exception raised before the target definition is read
		// still names a table.
		String targetTableName = tableName;

		PreparedStatement preparedStatement = null;
		OutputStreamWriter osw = null;
		// Declared outside the try so the UTF-8 decoding error message can report the REAL_ID of
		// the row being processed.
		Long realID = null;
		// Used as the line ending for every line of the discarded-XML side file.
		final String lineSeparator = System.getProperty("line.separator");
		TableDefinition targetTableDefinition = null;
		// Records whether identity insert was switched on, so the finally block only switches it
		// off when it was actually enabled.
		boolean isAutoIncrementIdentity = false;
		// Held outside the loop so the finally block can close the current archive when an
		// exception stops the import midway.
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;

		try {
			final ImportProfile importProfile = getImportProfile();
			final UsageVersion srcSchemaVersion = importProfile.getSourceSchemaVersion();
			final ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
			String srcTableName = null;
			TableDefinition srcTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			// Counts records across all archives, so the row number passed to logRecord and toLong
			// keeps rising from one archive to the next.
			long row = 0;
			final int batchSize = getNumStatementsPerBatch();
			// True only for a pre-6.0 source with at least one XML operand ID; for example a 5.x
			// source with IDs {7} gives true, while a 6.0 source gives false whatever the set
			// holds.
			final boolean isMovingXMLValue = ((0 < operandIDsForXMLObjects.size()) && (WIPDbSchemaVersions.VERSION_6_0_0
					.compareTo(srcSchemaVersion) > 0));
			// Built only for pre-6.0 sources; a null value makes WORKFLOW_OBJECT_ID pass through
			// unchanged.
			final WorkflowObjectIDUnqualifier workflowObjectIDUnqualifer = (WIPDbSchemaVersions.VERSION_6_0_0
					.compareTo(srcSchemaVersion) > 0) ? new WorkflowObjectIDUnqualifier() : null;

			// Empty until the first archive's setup builds the real list, one entry per source
			// column position.
			List<DataAdapterInterface> dataAdapters = Collections.emptyList();
			DataAdapterInterface largeValueTxtDataAdapter = null;
			// Assigned once an XML_VALUE_TXT source column of type VARCHAR is met, and then kept
			// for every later row.
			DataAdapterInterface xmlValueDataAdapter = null;
			ColumnDefinition srcColumnLargeValueTxt = null;

			// Keeps the DATATYPE_NO notice to a single debug message per import instead of one per
			// row.
			boolean hasLoggedMessageForDeletedColumn = false;

			for (final TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;

				final long archiveRecordCount = tableArchiveInfo.getRecordCount();

				// Archives with no records skip reading entirely but are still closed below.
				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);

					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

					// Setup runs only for the archive at index 0; later archives reuse the
					// definitions, adapters, connection and prepared statement built here.
					if (0 == tableArchiveInfo.getIndex()) {
						srcTableDefinition = getTableDefinition(objectInputStream, false);
						srcTableName = srcTableDefinition.getTableName();
						// The target definition is found by the table name stored in the archive,
						// and its own table name becomes the one used for SQL and error messages.
						targetTableDefinition = importProfile.getTableDefinition(srcTableName);
						targetTableName = targetTableDefinition.getTableName();
						connection = getConnection();
						// Enables inserting explicit identity values into the target table; the
						// returned flag tells the finally block whether to switch it back off.
						isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);
						toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
						// The adapter list is read by source column position, and a null entry
						// means the value is used as read.
						dataAdapters = getDataAdapters(srcTableDefinition, targetTableDefinition);
						isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);
						// The statement's column order fixes the order in which the row values are
						// bound further down.
						preparedStatement = connection.prepareStatement(getInsertPreparedStatementSASWFOperand(
								srcTableDefinition,
								targetTableDefinition));

						// Get the source table's column for LARGE_VALUE_TXT, used when moving XML values.
						srcColumnLargeValueTxt = srcTableDefinition
								.getColumnDefinition("LARGE_VALUE_TXT");

						// Find the data adapter earlier since this is used later when processing every row.
						int colIndex = -1;
						// Finds the adapter for the source LARGE_VALUE_TXT column by position,
						// comparing definitions by identity. When the source has no such column
						// the definition is null, nothing matches and the adapter stays null.
						for (final ColumnDefinition srcColumnDefinition : srcTableDefinition.getColumnDefinitions()) {
							colIndex++;

							if (srcColumnLargeValueTxt == srcColumnDefinition) {
								largeValueTxtDataAdapter = dataAdapters.get(colIndex);
								break;
							}
						}
					}

					// Each archive is read through a stream obtained from the archive helper,
					// positioned for reading its records.
					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);

					// Counts statements waiting in the current batch; anything left when the
					// archive ends is flushed after the record loop.
					int numBatchStatements = 0;
					Object data;

					for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++) {
						row++;
						logRecord(row);

						// Every per-row value starts as null, so a column missing from the source
						// archive is inserted as null rather than carried over from the previous
						// row.
						realID = null;
						Date dateValueDTTM = null;
						Object descriptionTxt = null;
						String indexValueTxt = null;
						Object labelNm = null;
						byte[] largeValueTxt = null;
						Number numberValueNo = null;
						Long processID = null;
						Object rbKeyForDescTxt = null;
						Object rbKeyForNameTxt = null;
						Object schemaTxt = null;
						byte[] xmlValueTxt = null;
						String workflowObjectID = null;
						// Holds the target type of the most recently adapted column; toLong
						// receives the type set earlier in the same column iteration.
						int targetDataType = Types.NULL;

						// Source column position, used to pick the adapter that belongs to the
						// column being read.
						int columnIndex = 0;

						// Every source column must be read in definition order, even ignored ones,
						// because the stream is sequential and skipping one would shift all later
						// values.
						for (final ColumnDefinition columnDefinition : srcTableDefinition.getColumnDefinitions()) {
							final String columnName = columnDefinition.getColumnName();
							data = readColumnDataFromObjectInput(columnDefinition, objectInputStream);
							ColumnDefinition toColumnDefinition = null;

							/*
							 * In schema versions < v6.x, the XML data was in the SAS_WF_OPERAND.XML_VALUE_TXT column
							 * where as in v6.x, it is moved to SAS_WF_OPERAND.LARGE_VALUE_TXT column; so the importer
							 * needs to handle this specially when the import profile is for v6.0.x or later.
							 */
							if ("XML_VALUE_TXT".equalsIgnoreCase(columnName)) {
								// the value is stored now and moved or discarded after the whole row is read
								if (isMovingXMLValue) {
									// The XML value is adapted as if it were the LARGE_VALUE_TXT
									// column, using that column's target definition and the source
									// LARGE_VALUE_TXT adapter, so the moved bytes match what the
									// target column expects.
									toColumnDefinition = toColumnDefinitionsMap.get(
											"LARGE_VALUE_TXT");

									// With no LARGE_VALUE_TXT column in the source there is no
									// adapter, and the value is kept as read.
									if (null != largeValueTxtDataAdapter) {
										data = largeValueTxtDataAdapter.getData(
												srcColumnLargeValueTxt,
												toColumnDefinition,
												data);
									}

									targetDataType = toColumnDefinition.getDataType();
								}

								// A VARCHAR source column gets the string-to-binary adapter so the
								// captured value further down can be treated as a byte array.
								if (Types.VARCHAR == columnDefinition.getDataType()) {
									xmlValueDataAdapter = new DataAdapterStringBinary();
								}
							} else if (isColumnDeletedFromTable("SAS_WF_OPERAND", columnName)) {
								// Deleted columns are not adapted
							} else {
								// Target definitions are keyed by upper-case names; Locale.US
								// keeps the upper-casing independent of the default locale's case
								// rules.
								toColumnDefinition = toColumnDefinitionsMap.get(columnName.toUpperCase(Locale.US));
								// A null adapter entry leaves the value as read from the archive.
								final DataAdapterInterface dataAdapter = dataAdapters.get(columnIndex);

								if (null != dataAdapter) {
									data = dataAdapter.getData(columnDefinition, toColumnDefinition, data);
								}

								// Later used by toLong to convert PROCESS_ID and REAL_ID according
								// to the target column type.
								targetDataType = toColumnDefinition.getDataType();
							}

							logData(columnName, data);

							// Each recognised column is captured into its own variable after any
							// adaption; SCOPE_FLG and DATATYPE_NO are read but not inserted.
							if ("DATE_VALUE_DTTM"
									.equalsIgnoreCase(columnName)) {
								dateValueDTTM = (Date) data;
							} else if ("DESCRIPTION_TXT"
									.equalsIgnoreCase(columnName)) {
								descriptionTxt = data;
							} else if ("INDEX_VALUE_TXT"
									.equalsIgnoreCase(columnName)) {
								indexValueTxt = (String) data;
							} else if ("LABEL_NM".equalsIgnoreCase(columnName)) {
								labelNm = data;
							} else if ("LARGE_VALUE_TXT"
									.equalsIgnoreCase(columnName)) {
								largeValueTxt = (byte[]) data;
							} else if ("NUMBER_VALUE_NO"
									.equalsIgnoreCase(columnName)) {
								numberValueNo = (Number) data;
							} else if ("PROCESS_ID"
									.equalsIgnoreCase(columnName)) {
								// The row number is passed along so a conversion problem can be
								// reported against the record that caused it.
								processID = toLong(columnDefinition, row, data, targetDataType);
							} else if ("RB_KEY_FOR_DESC_TXT"
									.equalsIgnoreCase(columnName)) {
								rbKeyForDescTxt = data;
							} else if ("RB_KEY_FOR_NAME_TXT"
									.equalsIgnoreCase(columnName)) {
								rbKeyForNameTxt = data;
							} else if ("REAL_ID"
									.equalsIgnoreCase(columnName)) {
								realID = toLong(columnDefinition, row, data, targetDataType);
							} else if ("SCHEMA_TXT"
									.equalsIgnoreCase(columnName)) {
								schemaTxt = data;
							} else if ("SCOPE_FLG"
									.equalsIgnoreCase(columnName)) {
								// SCOPE_FLG has no place in the insert statement, so its value is
								// read only to keep the stream aligned.
								if (LOGGER.isTraceEnabled()) {
									LOGGER.trace("Ignoring value for SCOPE_FLG since it is being removed.");
								}
							} else if ("XML_VALUE_TXT"
									.equalsIgnoreCase(columnName)) {
								// For a VARCHAR source column the string adapter is applied here
								// with a null target definition; when the value is being moved it
								// has already passed through the LARGE_VALUE_TXT adapter above.
								xmlValueTxt = (byte[]) ((null != xmlValueDataAdapter) ? xmlValueDataAdapter.getData(
										columnDefinition,
										null,
										data) : data);
							} else if ("WORKFLOW_OBJECT_ID"
									.equalsIgnoreCase(columnName)) {
								// For pre-6.0 sources the workflow object ID is converted by the
								// unqualifier; otherwise the value read is kept.
								workflowObjectID = (String) ((null == workflowObjectIDUnqualifer) ? data
										: workflowObjectIDUnqualifer.processColumn(
												columnDefinition,
												toColumnDefinition,
												data));
							} else if ("DATATYPE_NO"
									.equalsIgnoreCase(columnName)) {
								// DATATYPE_NO is dropped on every row, but the explanation is
								// logged once per import.
								if (!hasLoggedMessageForDeletedColumn) {
									hasLoggedMessageForDeletedColumn = true;

									if (isDebugLogEnabled) {
										LOGGER.debug(new StringBuilder(171).append("Data for ")
												.append("SAS_WF_OPERAND").append(" database column ")
												.append(columnName)
												.append(" was not processed since this column was deleted from version ")
												.append(WIPDbSchemaVersions.VERSION_4_0_0.toString())
												.append(" of the database schema.").toString());
									}
								}
							} else {
								// Unrecognised source columns are dropped; with debug logging on,
								// each row logs one message per such column.
								if (isDebugLogEnabled) {
									LOGGER.debug(new StringBuilder(79).append("Data for ")
											.append("SAS_WF_OPERAND").append(" database column ")
											.append(columnName).append(" was not processed.").toString());
								}
							}

							// Advances in step with the source column loop so the next column
							// finds its own adapter.
							columnIndex++;
						}

						// The decision needs the whole row, since REAL_ID may come after
						// XML_VALUE_TXT in the source column order.
						if (isMovingXMLValue) {
							/*
							 * If this operand's data type is XML, save the XML to the large value txt for import, else
							 * discard the data and log it out to a file.
							 */
							if (operandIDsForXMLObjects.contains(realID)) {
								// An operand whose ID is in the XML set has its XML bytes inserted
								// as LARGE_VALUE_TXT, replacing any value read from the source
								// LARGE_VALUE_TXT column; for example REAL_ID 7 with {7} takes
								// this branch.
								largeValueTxt = xmlValueTxt;

								if (isDebugLogEnabled) {
									LOGGER.debug(new StringBuilder(100)
											.append("SAS_WF_OPERAND")
											.append(" data has been transferred from the ")
											.append("XML_VALUE_TXT").append(" to ")
											.append("LARGE_VALUE_TXT")
											.append(" for REAL_ID ").append(realID).toString());
								}
							} else {
								// XML_VALUE_TXT has no target column, so the value of a non-XML
								// operand is not inserted; a non-blank value is kept in a side
								// file, and a null or blank one is dropped.
								final String xmlValueTxtString;

								if (null != xmlValueTxt) {
									// Decoding as UTF-8 is what can raise the
									// UnsupportedEncodingException handled below.
									xmlValueTxtString = new String(xmlValueTxt, "UTF-8");

									// Values that are empty after trimming whitespace are not
									// written to the side file.
									if (0 < xmlValueTxtString.trim().length()) {
										// The side file is opened on the first non-blank discarded
										// value, so no file is created when nothing is discarded;
										// it stays open across archives until the finally block.
										if (null == osw) {
											// A fixed file name in java.io.tmpdir; opening it with
											// FileOutputStream replaces any file of that name left
											// by an earlier run.
											final File file = new File(System
													.getProperty("java.io.tmpdir"),
													"sas_wf_operand_discarded_xml_values.xml");

											LOGGER.warn(new StringBuilder(199).append("The ")
													.append("UTF-8")
													.append(" XML file ").append(file.getAbsolutePath())
													.append(" contains discarded values for the ")
													.append("SAS_WF_OPERAND")
													.append(" table's ").append("XML_VALUE_TXT")
													.append(" column which were not migrated since the data type was not '")
													.append("XML Object").append("'.")
													.toString());

											// Written in UTF-8, matching the encoding announced in
											// the XML declaration.
											osw = new OutputStreamWriter(
													new FileOutputStream(file),
													"UTF-8");

											// The declaration and the opening root element are
											// written once, when the file is created.
											osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
											osw.write(lineSeparator);

											osw.write("<SAS_WF_OPERAND>");
											osw.write(lineSeparator);
										}

										// Each discarded value is written unchanged inside an
										// element whose REAL_ID attribute identifies its operand.
										osw.write("<XML_VALUE_TXT REAL_ID=\"");
										osw.write(Long.toString(realID.longValue()));
										osw.write("\">");
										osw.write(lineSeparator);
										osw.write(xmlValueTxtString);
										osw.write(lineSeparator);

										osw.write("</XML_VALUE_TXT>");
										osw.write(lineSeparator);
									}
								}
							}
						}

						// Parameter order must match the column order in
						// getInsertPreparedStatementSASWFOperand.
						int parameterIndex = 1;

						// The index returned by each call is passed to the next, so the twelve
						// bindings below follow the twelve-entry column array of the insert
						// statement.
						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								toColumnDefinitionsMap.get("DATE_VALUE_DTTM"),
								dateValueDTTM);

						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								toColumnDefinitionsMap.get("DESCRIPTION_TXT"),
								descriptionTxt);

						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								toColumnDefinitionsMap.get("INDEX_VALUE_TXT"),
								indexValueTxt);

						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								toColumnDefinitionsMap.get("LABEL_NM"),
								labelNm);

						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								toColumnDefinitionsMap.get("LARGE_VALUE_TXT"),
								largeValueTxt);

						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								toColumnDefinitionsMap.get("NUMBER_VALUE_NO"),
								numberValueNo);

						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								toColumnDefinitionsMap.get("PROCESS_ID"),
								processID);

						// RB_KEY_FOR_NAME_TXT is bound before RB_KEY_FOR_DESC_TXT because the
						// column array lists them in that order, unlike the order the columns are
						// read in.
						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								toColumnDefinitionsMap.get("RB_KEY_FOR_NAME_TXT"),
								rbKeyForNameTxt);

						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								toColumnDefinitionsMap.get("RB_KEY_FOR_DESC_TXT"),
								rbKeyForDescTxt);

						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								toColumnDefinitionsMap.get("REAL_ID"),
								realID);

						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								toColumnDefinitionsMap.get("SCHEMA_TXT"),
								schemaTxt);

						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								toColumnDefinitionsMap.get("WORKFLOW_OBJECT_ID"),
								workflowObjectID);

						// A row is only added to the batch when the base class allows batching.
						// With a batch size of 100 and 250 rows, batches run after rows 100 and
						// 200, and the last 50 are sent after the loop.
						if (isOKToBatchPreparedStatement()) {
							preparedStatement.addBatch();
							numBatchStatements++;

							if (numBatchStatements == batchSize) {
								numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
								numBatchStatements = 0;
							}
						}
					}

					// Sends the partial batch left at the end of each archive, so no rows are
					// carried over into the next archive.
					if (0 < numBatchStatements) {
						// we still might have some batch prepared statements that were not
						// executed yet
						numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
					}
				}

				// Each archive is closed as soon as its records are consumed, before the next one
				// is opened.
				CloseUtil.close(tableArchiveInfo);
			}
		} catch (final SQLException ex) {
			// SQL failures are wrapped with the target table's name, which is the archive name if
			// the target definition was never read.
			throw newSQLDbExceptionForTable(ex, targetTableName);
		} catch (final FileNotFoundException ex) {
			throw newIODbException(ex);
		} catch (final UnsupportedEncodingException ex) {
			// The message names the operand whose XML could not be decoded.
			throw new DbException(new StringBuilder(78).append("Unable to decode the XML using ")
					.append("UTF-8")
					.append(" encoding for the operand whose ID is ").append(realID).toString(), ex);
		} catch (final IOException ex) {
			throw newIODbException(ex);
		} finally {
			// Turns identity insert back off only if it was enabled during setup.
			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}

			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);

			// The closing root element is added only when the side file was opened; a write
			// failure is logged so the file is still closed and the cleanup continues.
			if (null != osw) {
				try {
					osw.write("</SAS_WF_OPERAND>");
					osw.write(lineSeparator);
				} catch (final IOException ex) {
					LOGGER.error("Unable to write SAS_WF_OPERAND", ex);
				} finally {
					CloseUtil.close(osw);
				}
			}

			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}

			// The connection opened during setup belongs to this import and is closed here.
			SQLUtil.closeConnection(connection);
		}

		// The summary receives the number of rows the batch executions reported for the target
		// table.
		importSummary.putTableRecordCount(targetTableName, numInsertedRows);

		return numInsertedRows;
	}

	/**
	 * Streams the attribute archives into SAS_WF_OPERAND_ATTRIBUTE, normalising 'dataType' values
	 * and giving each row TYPE_NO. Once rows are inserted, operands without a dataType attribute
	 * get one, and the dataType values are moved into SAS_WF_OPERAND on the same connection.
	 * Returns the number of attribute rows the batches reported as inserted.
	 */
	private long processTableSASWFOperandAttributes(final String tableName, final ImportSummary importSummary)
			throws DbException {
		// Fails with a DbException when called with a name other than SAS_WF_OPERAND_ATTRIBUTES.
		verifyImporterSupportsTable("SAS_WF_OPERAND_ATTRIBUTES", tableName);

		final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();

		long numInsertedRows = 0;

		String targetTableName = tableName;
		PreparedStatement preparedStatement = null;
		boolean isAutoIncrementIdentity = false;
		TableArchiveInfo tableArchiveInfo = null;
		Connection connection = null;

		try {
			final ImportProfile importProfile = getImportProfile();
			final UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
			final UsageVersion targetSchemaVersion = importProfile.getTargetSchemaVersion();
			// Sources older than 4.0 also have their 'Date' and 'Number' data types replaced
			// below.
			final boolean isSourceSchemaVersionPre4 = (sourceSchemaVersion
					.compareTo(WIPDbSchemaVersions.VERSION_4_0_0) < 0);
			final ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
			TableDefinition srcTableDefinition = null;
			TableDefinition targetTableDefinition = null;
			Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
			long row = 0;
			final int batchSize = getNumStatementsPerBatch();
			List<DataAdapterInterface> dataAdapters = Collections.emptyList();

			// Target definitions of the four inserted columns, read once during setup and used to
			// bind each row in insert order.
			ColumnDefinition operandIDColumnDefinition = null;
			ColumnDefinition nameColumnDefinition = null;
			ColumnDefinition nameValueColumnDefinition = null;
			ColumnDefinition typeNoColumnDefinition = null;

			for (final TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName)) {
				tableArchiveInfo = nextTableArchiveInfo;

				final long archiveRecordCount = tableArchiveInfo.getRecordCount();

				if (0 < archiveRecordCount) {
					zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);

					ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();

					// Setup runs only on the archive at index 0, and the target is the singular
					// SAS_WF_OPERAND_ATTRIBUTE table whatever name the archive carries.
					if (0 == tableArchiveInfo.getIndex()) {
						srcTableDefinition = getTableDefinition(objectInputStream, false);
						targetTableDefinition = importProfile
								.getTableDefinition("SAS_WF_OPERAND_ATTRIBUTE");
						targetTableName = targetTableDefinition.getTableName();
						connection = getConnection();
						// Same identity-insert handling as the operand import; the flag is checked
						// again in the finally block.
						isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);
						toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
						dataAdapters = getDataAdapters(srcTableDefinition, targetTableDefinition);
						operandIDColumnDefinition = toColumnDefinitionsMap
								.get("OPERAND_ID");
						nameColumnDefinition = toColumnDefinitionsMap
								.get("NAME_NM");
						nameValueColumnDefinition = toColumnDefinitionsMap
								.get("VALUE_TXT");
						typeNoColumnDefinition = toColumnDefinitionsMap
								.get("TYPE_NO");

						// The insert lists OPERAND_ID, NAME_NM, VALUE_TXT and TYPE_NO, in that
						// order.
						preparedStatement = connection.prepareStatement(getInsertPreparedStatementSASWFOperandAttributes(
								srcTableDefinition,
								targetTableDefinition));
					}

					objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);

					int numBatchStatements = 0;
					Object data;

					for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++) {
						row++;
						logRecord(row);

						// Per-row values start as null so a column missing from the source is
						// inserted as null.
						String name = null;
						Long operandID = null;
						String dataTypeValue = null;
						int targetDataType = Types.NULL;
						int columnIndex = 0;

						// All source columns are read in order to keep the stream aligned; only
						// NAME_NM, OPERAND_ID and VALUE_TXT are kept.
						for (final ColumnDefinition columnDefinition : srcTableDefinition.getColumnDefinitions()) {
							data = readColumnDataFromObjectInput(columnDefinition, objectInputStream);
							final String columnName = columnDefinition.getColumnName();
							final ColumnDefinition toColumnDefinition = toColumnDefinitionsMap
									.get(columnName.toUpperCase(Locale.US));

							final DataAdapterInterface dataAdapter = dataAdapters.get(columnIndex);

							if (null != dataAdapter) {
								data = dataAdapter.getData(columnDefinition, toColumnDefinition, data);
							}

							// The target type is handed to toLong when OPERAND_ID is converted.
							targetDataType = toColumnDefinition.getDataType();
							logData(columnName, data);

							if ("NAME_NM"
									.equalsIgnoreCase(columnName)) {
								name = (String) data;
							} else if ("OPERAND_ID"
									.equalsIgnoreCase(columnName)) {
								operandID = toLong(columnDefinition, row, data, targetDataType);
							} else if ("VALUE_TXT"
									.equalsIgnoreCase(columnName)) {
								dataTypeValue = (String) data;
							} else {
								if (isDebugLogEnabled) {
									LOGGER.debug(new StringBuilder(98).append("Data for ")
											.append("SAS_WF_OPERAND_ATTRIBUTES").append(" database column ")
											.append(columnName).append(" was not processed.").toString());
								}
							}

							columnIndex++;
						}

						// Only 'dataType' rows are normalised. For example 'Boolean' becomes
						// 'Short Text' for any source, while 'Date' stays 'Date' for a 6.x source
						// but becomes 'Short Text' for a 3.x source.
						if ("dataType".equals(name)) {
							if (!SUPPORTED_OPERAND_DATATYPES.contains(dataTypeValue)) {
								if (isDebugLogEnabled) {
									LOGGER.debug(new StringBuilder(230).append("The source database schema version ")
											.append(sourceSchemaVersion.toString())
											.append(" dataType for operand '").append(operandID).append("' has been changed to '")
											.append("Short Text")
											.append("' since the migrated dataType '").append(dataTypeValue)
											.append("' is not supported in target database schema version ")
											.append(targetSchemaVersion.toString()).toString());
								}

								dataTypeValue = "Short Text";
							}

							// Runs after the supported-type check, so a value already replaced
							// with 'Short Text' is left as it is.
							if (isSourceSchemaVersionPre4
									&& ("Date".equals(dataTypeValue) || "Number"
											.equals(dataTypeValue))) {
								if (isDebugLogEnabled) {
									LOGGER.debug(new StringBuilder(231).append("The dataType for operand '").append(operandID)
											.append("' has been changed to '").append("Short Text")
											.append("' from the migrated dataType '").append(dataTypeValue).append("'.")
											.toString());
								}

								dataTypeValue = "Short Text";
							}
						}

						/*
						 * Every attribute row gets the TYPE_NO value of TYPE_NO.
						 */
						int parameterIndex = 1;

						// Binding order matches the column array of
						// getInsertPreparedStatementSASWFOperandAttributes: OPERAND_ID, NAME_NM,
						// VALUE_TXT, then TYPE_NO.
						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								operandIDColumnDefinition,
								operandID);

						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								nameColumnDefinition,
								name);

						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								nameValueColumnDefinition,
								dataTypeValue);

						parameterIndex = setPreparedStatementParameter(
								preparedStatement,
								parameterIndex,
								typeNoColumnDefinition,
								TYPE_NO);

						// Batching works as in the operand import: a full batch is executed and
						// the counter reset.
						if (isOKToBatchPreparedStatement()) {
							preparedStatement.addBatch();
							numBatchStatements++;

							if (numBatchStatements == batchSize) {
								numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
								numBatchStatements = 0;
							}
						}
					}

					// Sends any statements still batched when the archive's records are used up.
					if (0 < numBatchStatements) {
						// we still might have some batch prepared statements that were not
						// executed yet
						numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
					}
				}

				CloseUtil.close(tableArchiveInfo);
			}

			// A target definition exists only when the archive at index 0 had records; with no
			// attribute data nothing is ensured or moved.
			if (null != targetTableDefinition) {
				/*
				 * Make sure every operand has a dataType attribute, defaulting to "Short Text", before the data
				 * type is moved to the operand table.
				 */
				ensureOperandAssociationToDataTypeAttribute(
						connection,
						srcTableDefinition,
						targetTableDefinition);

				// Runs after the 'Short Text' defaults are added, so every operand that has
				// attribute rows has a dataType value to move.
				moveOperandDataTypeToOperandTable(connection);
			}
		} catch (final SQLException ex) {
			// Errors from the follow-up steps arrive as DbException and pass through; only SQL
			// errors raised here are wrapped.
			throw newSQLDbExceptionForTable(ex, targetTableName);
		} finally {
			CloseUtil.close(tableArchiveInfo);
			SQLUtil.closeStatement(preparedStatement);

			// Identity insert is switched off only after the follow-up steps have finished with
			// the connection.
			if (isAutoIncrementIdentity) {
				setIdentityInsertOn(connection, targetTableName, false);
			}

			SQLUtil.closeConnection(connection);
		}

		// Records only the rows inserted from the archives; the default dataType rows added
		// afterwards are not counted.
		importSummary.putTableRecordCount(targetTableName, numInsertedRows);

		return numInsertedRows;
	}

	/**
	 * Moves the data type value held as the 'dataType' operand attribute of every operand into the DATA_TYPE_TXT
	 * column of SAS_WF_OPERAND.
	 * <p>
	 * After moving the data type to SAS_WF_OPERAND, this method also deletes the SAS_WF_OPERAND_ATTRIBUTE rows which
	 * have a name = 'dataType' for TYPE_NO = 1 since this data is now held on SAS_WF_OPERAND.
	 * 
	 * @param connection
	 *            not <code>null</code>
	 * @throws DbException
	 *             with any problem while attempting to perform this operation
	 */
	private void moveOperandDataTypeToOperandTable(final Connection connection) throws DbException {
		// Tracks which table the current statement works on, so an SQL failure is reported against
		// that table.
		String targetTableName = null;
		PreparedStatement updatePreparedStatement = null;
		PreparedStatement queryPreparedStatement = null;
		ResultSet resultSet = null;

		try {
			final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
			final ImportProfile importProfile = getImportProfile();
			final TableDefinition tableDefinitionSASWFOperand = importProfile
					.getTableDefinition("SAS_WF_OPERAND");
			final TableDefinition tableDefinitionSASWFOperandAttribute = importProfile
					.getTableDefinition("SAS_WF_OPERAND_ATTRIBUTE");

			// Alias for the attribute table inside the correlated subquery.
			final char operandAttributeTableAlias = 'A';
			final char dot = '.';
			final char space = ' ';
			final char equal = '=';
			final char questionMark = '?';
			final String where = " where ";

			final String dataType = "dataType";

			StringBuilder sql = new StringBuilder(128);
			// The database vendor chooses between one set-based update and a query followed by one
			// update per operand.
			final DbVendor dbVendor = getImportProfile().getDbConfig().getDatabaseVendor();

			int rowsUpdated = 0;
			int numUpdates;

			if (isDebugLogEnabled) {
				LOGGER.debug("Moving the operand dataType from SAS_WF_OPERAND_ATTRIBUTE.VALUE_TXT to SAS_WF_OPERAND.DATA_TYPE_TXT");
			}

			// Builds update SAS_WF_OPERAND set DATA_TYPE_TXT = (select VALUE_TXT from
			// SAS_WF_OPERAND_ATTRIBUTE A where A.TYPE_NO=? and A.NAME_NM=? and
			// A.OPERAND_ID=SAS_WF_OPERAND.REAL_ID). Every operand row is updated, and one with no
			// matching attribute gets null because the subquery returns no row.
			if (DbVendor.TERADATA != dbVendor) {
				/*
				 * Single update using a correlated sub query; Teradata uses a row by row update instead.
				 */
				sql.append("update ");
				sql.append("SAS_WF_OPERAND");
				sql.append(" set ");
				sql.append("DATA_TYPE_TXT");
				sql.append(" = (select ");
				sql.append("VALUE_TXT");
				sql.append(" from ");
				sql.append("SAS_WF_OPERAND_ATTRIBUTE");
				sql.append(space);
				sql.append(operandAttributeTableAlias);
				sql.append(where);
				sql.append(operandAttributeTableAlias);
				sql.append(dot);
				sql.append("TYPE_NO");
				sql.append(equal);
				sql.append(questionMark);
				sql.append(" and ");
				sql.append(operandAttributeTableAlias);
				sql.append(dot);
				sql.append("NAME_NM");
				sql.append(equal);
				sql.append(questionMark);
				sql.append(" and ");
				sql.append(operandAttributeTableAlias);
				sql.append(dot);
				sql.append("OPERAND_ID");
				sql.append(equal);
				sql.append("SAS_WF_OPERAND");
				sql.append(dot);
				sql.append("REAL_ID");
				sql.append(')');

				final String sqlString = sql.toString();

				if (isDebugLogEnabled) {
					LOGGER.debug(sqlString);
				}

				targetTableName = "SAS_WF_OPERAND";
				// The two placeholders are the TYPE_NO constant and 'dataType', bound in the order
				// they appear in the subquery.
				updatePreparedStatement = connection.prepareStatement(sqlString);
				updatePreparedStatement.setInt(1, TYPE_NO);
				updatePreparedStatement.setString(2, dataType);

				// The count covers every operand row the update touched.
				rowsUpdated = executeUpdate(updatePreparedStatement, tableDefinitionSASWFOperand);
				SQLUtil.closeStatement(updatePreparedStatement);
			} else {
				// In the Teradata path only operands with a matching dataType attribute are
				// updated, and REAL_ID is bound as a string read from OPERAND_ID.
				updatePreparedStatement = connection.prepareStatement("update SAS_WF_OPERAND set DATA_TYPE_TXT=? where REAL_ID=?");

				queryPreparedStatement = connection.prepareStatement("select OPERAND_ID, VALUE_TXT from SAS_WF_OPERAND_ATTRIBUTE where TYPE_NO=? and NAME_NM=?");
				queryPreparedStatement.setInt(1, TYPE_NO);
				queryPreparedStatement.setString(2, dataType);
				resultSet = queryPreparedStatement.executeQuery();

				String operandID;
				String value;

				// Each attribute row triggers one update; rowsUpdated sums the rows those updates
				// report.
				while (resultSet.next()) {
					operandID = resultSet.getString(1);
					value = resultSet.getString(2);
					updatePreparedStatement.setString(1, value);
					updatePreparedStatement.setString(2, operandID);

					numUpdates = executeUpdate(updatePreparedStatement, tableDefinitionSASWFOperand);
					rowsUpdated += numUpdates;

					if ((0 < numUpdates) && isDebugLogEnabled) {
						LOGGER.debug("Updated data type for SAS_WF_OPERAND[REAL_ID=" + operandID + "][DATA_TYPE_TXT="
								+ value + ']');
					}
				}

				SQLUtil.closeStatement(queryPreparedStatement);
				SQLUtil.closeStatement(updatePreparedStatement);
			}

			// A commit is issued only when at least one operand row changed.
			if (0 < rowsUpdated) {
				commit(connection);

				if (isDebugLogEnabled) {
					LOGGER.debug("Updated " + rowsUpdated + " operands with dataType values");
				}
			}

			if (isDebugLogEnabled) {
				LOGGER.debug("Deleting dataType attributes from SAS_WF_OPERAND_ATTRIBUTE");
			}

			// Builds delete from SAS_WF_OPERAND_ATTRIBUTE where TYPE_NO=? and NAME_NM=?, removing
			// the attribute rows whose values are now held in the operand table.
			sql = new StringBuilder(64);
			sql.append("delete from ");
			sql.append("SAS_WF_OPERAND_ATTRIBUTE");
			sql.append(" where ");
			sql.append("TYPE_NO");
			sql.append(equal);
			sql.append(questionMark);
			sql.append(" and ");
			sql.append("NAME_NM");
			sql.append(equal);
			sql.append(questionMark);

			/* The update statement variable is reused for the delete. */
			targetTableName = "SAS_WF_OPERAND_ATTRIBUTE";
			updatePreparedStatement = connection.prepareStatement(sql.toString());
			updatePreparedStatement.setInt(1, TYPE_NO);
			updatePreparedStatement.setString(2, dataType);

			// Binds the same TYPE_NO and 'dataType' values as the update, so only the rows just
			// copied are deleted.
			final int rowsDeleted = executeUpdate(updatePreparedStatement, tableDefinitionSASWFOperandAttribute);
			SQLUtil.closeStatement(updatePreparedStatement);

			// Committed separately from the update, and only when rows were deleted.
			if (0 < rowsDeleted) {
				commit(connection);

				if (isDebugLogEnabled) {
					LOGGER.debug("Deleted " + rowsDeleted + " operand attributes.");
				}
			}
		} catch (final SQLException sqle) {
			// The message names whichever table the failing statement was working on; it is null
			// if preparing the Teradata statements fails first.
			throw newSQLDbExceptionForTable(sqle, targetTableName);
		} finally {
			// Closes whatever statements are still open when an exception skips the closing calls
			// above.
			SQLUtil.closeStatement(updatePreparedStatement);
			SQLUtil.closeStatement(queryPreparedStatement);
		}
	}

	/**
	 * Builds INSERT INTO <target> (c0, ..., c11) VALUES (?, ..., ?) with twelve columns whose
	 * names are resolved against the target definition; the operand import binds its parameters in
	 * this array's order.
	 */
	private String getInsertPreparedStatementSASWFOperand(final TableDefinition srcTableDefinition,
			final TableDefinition targetTableDefinition) {
		final String commaSpace = ", ";
		final String commaSpaceToken = ", ?";
		String columnNames[] = { getTargetColumnName(
		// 0
				"DATE_VALUE_DTTM", targetTableDefinition),
		// 1
				getTargetColumnName("DESCRIPTION_TXT", targetTableDefinition),
		// 2
				getTargetColumnName("INDEX_VALUE_TXT", targetTableDefinition),
		// 3
				getTargetColumnName("LABEL_NM", targetTableDefinition),
		// 4
				getTargetColumnName("LARGE_VALUE_TXT", targetTableDefinition),
		// 5
				getTargetColumnName("NUMBER_VALUE_NO", targetTableDefinition),
		// 6
				getTargetColumnName("PROCESS_ID", targetTableDefinition),
		// 7
				getTargetColumnName("RB_KEY_FOR_NAME_TXT", targetTableDefinition),
		// 8
				getTargetColumnName("RB_KEY_FOR_DESC_TXT", targetTableDefinition),
		// 9
				getTargetColumnName("REAL_ID", targetTableDefinition),
		// 10
				getTargetColumnName("SCHEMA_TXT", targetTableDefinition),
		// 11
				getTargetColumnName("WORKFLOW_OBJECT_ID", targetTableDefinition) };
		// The column count sets both the number of placeholders and the rough buffer sizes.
		final int numColumns = columnNames.length;
		final StringBuilder sqlPreparedStatementBuffer = new StringBuilder(numColumns * 25);

		sqlPreparedStatementBuffer.append("INSERT INTO ");
		sqlPreparedStatementBuffer.append(targetTableDefinition.getTableName());
		sqlPreparedStatementBuffer.append(" (");

		final StringBuilder valuesBuffer = new StringBuilder(numColumns * 3);
		int i = 0;

		// The first column and placeholder go in without a separator, and each later one is
		// prefixed with ", "; for columns a, b, c this gives (a, b, c) VALUES (?, ?, ?).
		if (0 < numColumns) {
			sqlPreparedStatementBuffer.append(columnNames[i++]);
			valuesBuffer.append('?');
		}

		while (i < numColumns) {
			sqlPreparedStatementBuffer.append(commaSpace);
			sqlPreparedStatementBuffer.append(columnNames[i++]);
			valuesBuffer.append(commaSpaceToken);
		}

		sqlPreparedStatementBuffer.append(") VALUES (");
		sqlPreparedStatementBuffer.append(valuesBuffer.toString());

		sqlPreparedStatementBuffer.append(')');

		final String sql = sqlPreparedStatementBuffer.toString();
		// The finished SQL is logged together with both table definitions before it is returned.
		logSQLPreparedStatement(srcTableDefinition, targetTableDefinition, sql);

		return sql;
	}

	/**
	 * <p>
	 * Returns the {@link Set} of IDs of operands whose data type is {@code XML Object}.
	 * 
	 * @param tableName
	 *            not <code>null</code>
	 * @return the {@link Set} of IDs of operands whose data type is {@code XML Object}.
	 * @throws DbException
	 *             with problems reading the table archive
	 */
	private Set<Long> getIDsforXMLObjectOperands(final String tableName) throws DbException {
		// Fails with a DbException when called with a name other than SAS_WF_OPERAND_ATTRIBUTES.
		verifyImporterSupportsTable("SAS_WF_OPERAND_ATTRIBUTES", tableName);

		// Stays null until records are found and is swapped for an empty set at the end, so
		// callers receive an empty set rather than null.
		Set<Long> ids = null;
		final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();

		final ImportProfile importProfile = getImportProfile();
		final ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
		int archiveIndex = 0;
		// Reading starts from the archive at index 0 and moves to later indexes as each archive
		// runs out of records.
		TableArchiveInfo tableArchiveInfo = zipStrategy.getTableArchiveInfo(tableName, archiveIndex);

		// When the first archive is empty nothing is read and the result is an empty set.
		if (0 < tableArchiveInfo.getRecordCount()) {
			ObjectInputStream objectInputStream = zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);

			try {
				final TableDefinition srcTableDefinition = getTableDefinition(objectInputStream, false);
				final String srcTableName = srcTableDefinition.getTableName();
				final TableDefinition targetTableDefinition = getImportProfile().getTableDefinition(srcTableName);
				final String targetTableName = targetTableDefinition.getTableName();
				final Map<String, ColumnDefinition> toColumnDefinitionsMap = targetTableDefinition
						.getColumnDefinitionMap();
				final List<DataAdapterInterface> dataAdapters = getDataAdapters(srcTableDefinition, targetTableDefinition);
				// The total record count comes from the table definition, so the row loop can span
				// several archives.
				final int numRecords = srcTableDefinition.getRecordCount();

				if (isDebugLogEnabled) {
					LOGGER.debug("Determining operand IDs whose data type is 'XML Object'.");
				}

				if (numRecords > 0) {
					// Initial capacity of half the record count.
					ids = new HashSet<Long>(numRecords / 2);

					// Only pre-6.0 sources are scanned; for later sources the set is created but
					// stays empty.
					if (WIPDbSchemaVersions.VERSION_6_0_0.compareTo(importProfile.getSourceSchemaVersion()) > 0) {
						String name = null;
						Long operandID = null;
						String dataTypeValue = null;
						Object data;
						int targetDataType = Types.NULL;
						int columnIndex = 0;
						// Counts down the records left in the current archive and decides when to
						// move to the next one.
						long archiveRecordCount = tableArchiveInfo.getRecordCount();

						for (/*
							 * row starts @ 1 since it is a record number
							 */
						int row = 1; row <= numRecords; row++) {
							/*
							 * Handle how to read the next table archive when the read of this table data has reached the
							 * end.
							 */
							if (0 == archiveRecordCount--) {
								// When the current archive has run out, its stream is closed and
								// the next archive is opened; a next archive with no records ends
								// the scan.
								CloseUtil.close(objectInputStream);
								objectInputStream = null;
								archiveIndex++;

								tableArchiveInfo = zipStrategy.getTableArchiveInfo(targetTableName, archiveIndex);
								archiveRecordCount = tableArchiveInfo.getRecordCount();

								if (0 == archiveRecordCount) {
									break;
								}

								objectInputStream = zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
							}

							// Row numbers start at 1 and are also passed to toLong for error
							// reporting.
							logRecord(row);

							// Per-row values are reset so one attribute row's name or value cannot
							// leak into the next.
							name = null;
							operandID = null;
							dataTypeValue = null;
							targetDataType = Types.NULL;
							columnIndex = 0;

							for (final ColumnDefinition columnDefinition : srcTableDefinition.getColumnDefinitions()) {
								data = readColumnDataFromObjectInput(columnDefinition, objectInputStream);
								final String columnName = columnDefinition.getColumnName();

								// Deleted columns are still read, to keep the stream aligned, but
								// are not adapted.
								if (isColumnDeletedFromTable(targetTableName, columnName)) {
									// Deleted columns are not adapted
								} else {
									final ColumnDefinition toColumnDefinition = toColumnDefinitionsMap
											.get(columnName.toUpperCase(Locale.US));

									final DataAdapterInterface dataAdapter = dataAdapters.get(columnIndex);

									if (null != dataAdapter) {
										data = dataAdapter.getData(columnDefinition, toColumnDefinition, data);
									}

									targetDataType = toColumnDefinition.getDataType();
								}

								// Only the three columns needed to recognise an XML operand are
								// kept.
								if ("NAME_NM"
										.equalsIgnoreCase(columnName)) {
									name = (String) data;
								} else if ("OPERAND_ID"
										.equalsIgnoreCase(columnName)) {
									operandID = toLong(columnDefinition, row, data, targetDataType);
								} else if ("VALUE_TXT"
										.equalsIgnoreCase(columnName)) {
									dataTypeValue = (String) data;
								}

								columnIndex++;
							}

							// Both names are compared case-sensitively; for example NAME_NM
							// 'dataType' with VALUE_TXT 'XML Object' and OPERAND_ID 42 adds 42 to
							// the set.
							if ("dataType".equals(name) && "XML Object".equals(dataTypeValue)) {
								ids.add(operandID);

								if (isDebugLogEnabled) {
									LOGGER.debug("Operand[dataType=" + dataTypeValue + "][ID=" + operandID + ']');
								}
							}
						}
					}
				}
			} finally {
				// Closes whichever archive stream is open when the scan ends or fails.
				CloseUtil.close(objectInputStream);
			}
		}

		// An empty set means the operand import keeps its XML values out of LARGE_VALUE_TXT.
		if (null == ids) {
			ids = Collections.emptySet();
		}

		return ids;
	}

	/**
	 * <p>
	 * Ensures that all existing operands which have attributes are associated with a dataType operand attribute. Each
	 * operand missing it gets a 'dataType' attribute with the value 'Short Text'.
	 * </p>
	 * 
	 * @param connection
	 *            not <code>null</code> database connection
	 * @param srcTableDefinition
	 *            not <code>null</code>. Passed in to help with prepared statement logging
	 * @param targetTableDefinition
	 *            not <code>null</code>
	 * @return the number of operand attribute rows inserted.
	 * @throws DbException
	 *             with problems attempting to complete this operation
	 */
	private int ensureOperandAssociationToDataTypeAttribute(final Connection connection,
			final TableDefinition srcTableDefinition, final TableDefinition targetTableDefinition) throws DbException {
		// Counts only the inserts that reported an affected row.
		int numInsertedRows = 0;
		final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
		final String targetTableName = targetTableDefinition.getTableName();

		final Map<String, ColumnDefinition> toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
		// Target column definitions used to bind each default attribute row in insert order.
		final ColumnDefinition operandIDColumnDefinition = toColumnDefinitionsMap
				.get("OPERAND_ID");
		final ColumnDefinition nameColumnDefinition = toColumnDefinitionsMap
				.get("NAME_NM");
		final ColumnDefinition nameValueColumnDefinition = toColumnDefinitionsMap
				.get("VALUE_TXT");
		final ColumnDefinition typeNoColumnDefinition = toColumnDefinitionsMap
				.get("TYPE_NO");
		Statement statement = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;

		try {
			// A plain Statement runs the fixed query while a separate prepared statement inserts
			// rows on the same connection.
			statement = connection.createStatement();
			final String sql = getSQLQueryOperandIDsWithoutDataTypeOperandAttribute();

			if (isDebugLogEnabled) {
				LOGGER.debug("Querying operands which do not have a 'dataType' using: " + sql);
			}

			resultSet = statement.executeQuery(sql);
			// Uses the same four-column insert as the archive import, so default rows get TYPE_NO
			// like the imported ones.
			preparedStatement = connection.prepareStatement(getInsertPreparedStatementSASWFOperandAttributes(
					srcTableDefinition, targetTableDefinition));

			// The join makes REAL_ID equal to OPERAND_ID, so DISTINCT yields one row per operand
			// missing a dataType attribute.
			while (resultSet.next()) {
				// The operand ID is read by column name from the query's REAL_ID column.
				final long operandID = resultSet
						.getLong("REAL_ID");

				int parameterIndex = 1;

				parameterIndex = setPreparedStatementParameter(
						preparedStatement,
						parameterIndex,
						operandIDColumnDefinition,
						operandID);

				// Each default row gets the name 'dataType' and, next, the value 'Short Text'.
				parameterIndex = setPreparedStatementParameter(
						preparedStatement,
						parameterIndex,
						nameColumnDefinition,
						"dataType");

				parameterIndex = setPreparedStatementParameter(
						preparedStatement,
						parameterIndex,
						nameValueColumnDefinition,
						"Short Text");

				parameterIndex = setPreparedStatementParameter(
						preparedStatement,
						parameterIndex,
						typeNoColumnDefinition,
						TYPE_NO);

				// Each insert is committed as soon as it reports an affected row.
				final int numUpdates = executeUpdate(preparedStatement, targetTableDefinition);
				if (0 < numUpdates) {
					numInsertedRows += numUpdates;
					commit(connection);
				}

				// The debug message is written for each selected operand after its insert.
				if (isDebugLogEnabled) {
					LOGGER.debug(new StringBuilder(93).append("A ")
							.append("dataType").append(" ")
							.append("Short Text")
							.append(" attribute has been created for operand ID ")
							.append(operandID).toString());
				}
			}
		} catch (final SQLException sqle) {
			// SQL failures are reported against the attribute table.
			throw newSQLDbExceptionForTable(sqle, targetTableName);
		} finally {
			// Both statements are closed whether the loop ends normally or fails.
			SQLUtil.closeStatement(statement);
			SQLUtil.closeStatement(preparedStatement);
		}

		return numInsertedRows;
	}

	/**
	 * Gets a SQL query which selects all distinct operand IDs, REAL_IDs which do not have an attribute which has a
	 * dataType associated with it. This generates the query:
	 * 
	 * <pre>
	 * SELECT DISTINCT O.REAL_ID, A.OPERAND_ID FROM SAS_WF_OPERAND O, SAS_WF_OPERAND_ATTRIBUTE A WHERE O.REAL_ID = A.OPERAND_ID AND A.OPERAND_ID NOT IN (SELECT OPERAND_ID FROM SAS_WF_OPERAND_ATTRIBUTE WHERE NAME_NM = 'dataType')
	 * </pre>
	 * 
	 * @return {@link String} not <code>null</code>, the SQL query to obtain all operand IDs which do not have a
	 *         dataType.
	 */
	private static String getSQLQueryOperandIDsWithoutDataTypeOperandAttribute() {
		/*
		 * Short names for the aliases and separators keep the query building easier to read.
		 */
		final char operandTableAlias = 'O';
		final char operandAttributeTableAlias = 'A';
		final char dot = '.';

		final StringBuilder sb = new StringBuilder(128);

		// The join together with NOT IN returns operands that have at least one attribute row but
		// no 'dataType' row under any TYPE_NO; operands with no attribute rows at all are not
		// returned.
		sb.append("SELECT DISTINCT ");
		sb.append(operandTableAlias);
		sb.append(dot);
		sb.append("REAL_ID");
		sb.append(", ");
		sb.append(operandAttributeTableAlias);
		sb.append(dot);
		sb.append("OPERAND_ID");
		sb.append(" FROM ");
		sb.append("SAS_WF_OPERAND");
		sb.append(' ');
		sb.append(operandTableAlias);
		sb.append(", ");
		sb.append("SAS_WF_OPERAND_ATTRIBUTE");
		sb.append(' ');
		sb.append(operandAttributeTableAlias);
		sb.append(" WHERE ");
		sb.append(operandTableAlias);
		sb.append(dot);
		sb.append("REAL_ID");
		sb.append(" = ");
		sb.append(operandAttributeTableAlias);
		sb.append(dot);
		sb.append("OPERAND_ID");
		sb.append(" AND ");
		sb.append(operandAttributeTableAlias);
		sb.append(dot);
		sb.append("OPERAND_ID");
		sb.append(" NOT IN (SELECT ");
		sb.append("OPERAND_ID");
		sb.append(" FROM ");
		sb.append("SAS_WF_OPERAND_ATTRIBUTE");
		sb.append(" WHERE ");
		sb.append("NAME_NM");
		// The 'dataType' literal is written into the SQL text because the query runs through a
		// plain Statement without parameters.
		sb.append(" = 'dataType')");

		return sb.toString();
	}

	/**
	 * Builds the four-column attribute insert in the same way as the operand insert, giving INSERT
	 * INTO <target> (OPERAND_ID, NAME_NM, VALUE_TXT, TYPE_NO) VALUES (?, ?, ?, ?) when names
	 * resolve unchanged.
	 */
	private String getInsertPreparedStatementSASWFOperandAttributes(final TableDefinition srcTableDefinition,
			final TableDefinition targetTableDefinition) {
		final String commaSpace = ", ";
		final String commaSpaceToken = ", ?";
		// The first three names are resolved against the target definition, while TYPE_NO is used
		// as written.
		String columnNames[] = {
				// 0
				getTargetColumnName("OPERAND_ID", targetTableDefinition),
				// 1
				getTargetColumnName("NAME_NM", targetTableDefinition),
				// 2
				getTargetColumnName("VALUE_TXT", targetTableDefinition),
				// 3
				"TYPE_NO" };
		final int numColumns = columnNames.length;
		final StringBuilder sqlPreparedStatementBuffer = new StringBuilder(numColumns * 25);

		sqlPreparedStatementBuffer.append("INSERT INTO ");
		sqlPreparedStatementBuffer.append(targetTableDefinition.getTableName());
		sqlPreparedStatementBuffer.append(" (");

		final StringBuilder valuesBuffer = new StringBuilder(numColumns * 3);
		int i = 0;

		// The first column goes in without a separator; each later column adds ", " and ", ?".
		if (0 < numColumns) {
			sqlPreparedStatementBuffer.append(columnNames[i++]);
			valuesBuffer.append('?');
		}

		while (i < numColumns) {
			sqlPreparedStatementBuffer.append(commaSpace);
			sqlPreparedStatementBuffer.append(columnNames[i++]);
			valuesBuffer.append(commaSpaceToken);
		}

		sqlPreparedStatementBuffer.append(") VALUES (");
		sqlPreparedStatementBuffer.append(valuesBuffer.toString());

		sqlPreparedStatementBuffer.append(')');

		final String sql = sqlPreparedStatementBuffer.toString();
		// The SQL is logged with both table definitions; the attribute import and the default
		// dataType inserts both call this builder.
		logSQLPreparedStatement(srcTableDefinition, targetTableDefinition, sql);

		return sql;
	}

	/**
	 * For pre-6.0 sources the identity of both target tables is reset, whichever definition is
	 * passed in; otherwise only the given table is reset.
	 */
	@Override
	public void resetIdentityID(final Connection connection, final TableDefinition tableDefinition) throws DbException {
		// For sources before 6.0, both SAS_WF_OPERAND_ATTRIBUTE and SAS_WF_OPERAND
		// have their identity reset.
		final ImportProfile importProfile = getImportProfile();

		// Pre-6.0 sources fill both tables through the deferred path, so both identities need
		// resetting.
		if (WIPDbSchemaVersions.VERSION_6_0_0.compareTo(importProfile.getSourceSchemaVersion()) > 0) {
			TableDefinition targetTableDefinition = importProfile
					.getTableDefinition("SAS_WF_OPERAND_ATTRIBUTE");
			// The attribute table is reset first, then the operand table.
			super.resetIdentityID(connection, targetTableDefinition);
			targetTableDefinition = importProfile.getTableDefinition("SAS_WF_OPERAND");
			super.resetIdentityID(connection, targetTableDefinition);
		} else {
			super.resetIdentityID(connection, tableDefinition);
		}
	}
}
