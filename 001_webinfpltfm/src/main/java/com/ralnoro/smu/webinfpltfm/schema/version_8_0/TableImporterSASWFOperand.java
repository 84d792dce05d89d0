/*
 * Imports the two workflow operand tables from archived table data into a target database,
 * converting older source schemas along the way. For sources below 6.0, the call for
 * SAS_WF_OPERAND only records the table name. The later call for SAS_WF_OPERAND_ATTRIBUTES first
 * collects the IDs of operands whose dataType attribute is 'XML Object'. It then imports the
 * operand rows, moving XML values for those IDs into LARGE_VALUE_TXT, and then imports the
 * attributes with normalized dataType values. Afterwards every operand with attributes is given a
 * dataType attribute, the values are copied into SAS_WF_OPERAND.DATA_TYPE_TXT and the dataType
 * attribute rows are deleted. Sources at 6.0 or later use the inherited import, and each call that
 * does not throw ends by updating the key generator values for both tables.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.ColumnDefinition;
import com.ralnoro.smu.webinfpltfm.ColumnInfo;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.TableArchiveInfo;
import com.ralnoro.smu.webinfpltfm.TableDefinition;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;
import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterStringBinary;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.WorkflowObjectIDUnqualifier;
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
 * Imports the SAS_WF_OPERAND and SAS_WF_OPERAND_ATTRIBUTES tables.
 * <p>
 * For source schemas older than version 6.0 the operand 'dataType' attributes are moved from
 * SAS_WF_OPERAND_ATTRIBUTE.VALUE_TXT to SAS_WF_OPERAND.DATA_TYPE_TXT. The default operand
 * dataType (when none is specified) is 'Short Text'.</p>
 */
public class TableImporterSASWFOperand extends WorkFlowKeyGenDefaultTableImporter {

    /**
     * Shared by all methods; debug and trace level checks guard the message building, so the
     * StringBuilder work is skipped when those levels are off.
     */
    private static final Logger LOGGER =
        Logger.getLogger(TableImporterSASWFOperand.class);

    /**
     * The dataType values kept as they are when operand attributes are imported. Any other value,
     * including null because the set holds no null, is replaced by 'Short Text' in
     * processTableSASWFOperandAttributes.
     */
    private static final Set<String> SUPPORTED_OPERAND_DATATYPES;

    /**
     * The TYPE_NO written for every attribute row this class inserts, and the value the dataType
     * copy and delete statements filter on. All of these must agree, or the inserted dataType
     * attributes would not be found and removed.
     */
    private static final int TYPE_NO =  1;

    static {
        SUPPORTED_OPERAND_DATATYPES =
            new HashSet<String>(Arrays.asList(
                new String[] {"Date", "Email",
                    "Number", "Short Text",
                    "Long Text", "URL",
                    "XML Object"}));
    }

    /**
     * Holds the SAS_WF_OPERAND table name between two processTable calls for pre-6.0 sources: it
     * is set by the call for the operand table and read by the later call for the attribute table.
     * If the attribute table comes first, or the operand call never happens, it stays null and
     * this class does not import the operand rows. Nothing in the class clears it.
     */
    private String _wfOperandTableName;

    /**
     * Process the specified table.
     *
     * @param tableName the name of the table to import
     * @param importSummary the summary data for the import process
     *
     * @return the number of table records for the table
     *
     * @throws DbException if a database error occurs
     */
    @Override
    public long processTable(final String tableName,
        final ImportSummary importSummary) throws DbException {
        // Stays 0 for the deferred SAS_WF_OPERAND call, because that call inserts nothing yet.
        long numRows = 0L;

        final ImportProfile importProfile = getImportProfile();
        final UsageVersion sourceSchemaVersion =
            importProfile.getSourceSchemaVersion();
        // Sources older than 6.0 need the custom conversion below; 6.0 and later take the
        // inherited generic path in the else branch.
        if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0) {
            // Table names are matched ignoring case, so 'sas_wf_operand' also selects this branch.
            if ("SAS_WF_OPERAND".equalsIgnoreCase(tableName)) {
                final UsageVersion srcUsageVersion = getImportProfile().getSourceSchemaVersion();
                // Within this branch the source version is below 6.0, so only the name is stored
                // here. The operand import waits for the attribute table call, because moving XML
                // values needs the attribute data.
                if (WIPDbSchemaVersions.VERSION_6_0_0.compareTo(srcUsageVersion) > 0) {
                    _wfOperandTableName = tableName;
                } else {
                    numRows = processTableSASWFOperand(tableName, importSummary,
                            new HashSet<Long>(0));
                }
            } else if ("SAS_WF_OPERAND_ATTRIBUTES".equalsIgnoreCase(tableName)) {
                // The processing of SAS_WF_OPERAND_ATTRIBUTES requires access to the SAS_WF_OPERAND
                // information.
                if (null != _wfOperandTableName) {
                    // The operand rows are imported here, before the attribute rows, using the IDs
                    // of operands whose dataType is 'XML Object'. That set is read from the
                    // attribute archive separately from the attribute import below. The operand
                    // row count goes into importSummary inside processTableSASWFOperand and is not
                    // added to numRows.
                    processTableSASWFOperand(_wfOperandTableName, importSummary,
                            getIDsforXMLObjectOperands());
                }
                // Runs whether or not the operand rows were imported above. Its follow-up steps
                // join against SAS_WF_OPERAND, so operands must already be in the target for their
                // DATA_TYPE_TXT to be filled.
                numRows = processTableSASWFOperandAttributes(tableName, importSummary);
            } else {
                // Any other table name means this importer was chosen for the wrong table; the
                // message names the class and both tables it handles.
                throw new DbException(
                        new StringBuilder(256)
                            .append("The ").append(getClass().getName())
                            .append(" table importer is used to import the '")
                            .append("SAS_WF_OPERAND").append(" and ")
                            .append("SAS_WF_OPERAND_ATTRIBUTES")
                            .append("' database tables. This importer can not be used for the '")
                            .append(tableName).append("' database table.")
                            .toString());
            }
        } else {
            // From 6.0 on no data type move or XML transfer is done; the superclass imports the
            // table as it is.
            numRows = super.processTable(tableName, importSummary);
        }

        // the imported REAL_ID values may not correspond to the current key generator values,
        // so update them for both operand tables.
        Connection connection = null;
        try {
            // A separate connection is opened only for the key generator update and is closed in
            // the finally, apart from the connections the import methods opened and closed
            // themselves.
            connection = getConnection();
            // Both generators are updated on every call, whichever table was requested, including
            // the deferred operand call that inserted nothing.
            updateWorkflowKeyGenValues(connection, "sasapp/wfoperandattr", "SAS_WF_OPERAND_ATTRIBUTE", "REAL_ID");
            updateWorkflowKeyGenValues(connection, "sasapp/wfoperand", "SAS_WF_OPERAND", "REAL_ID");
        } finally {
            SQLUtil.closeConnection(connection);
        }

        // For the deferred SAS_WF_OPERAND call this is 0; for the attribute call it is the
        // attribute insert count only.
        return numRows;
    }

    /**
     * Process the SAS_WF_OPERAND table.
     *
     * @param tableName the name of the table to import
     * @param importSummary the summary data for the import process
     * @param operandIDsForXMLObjects the IDs whose values need to be transferred from the
     *        XML_VALUE_TXT to the LARGE_VALUE_TXT column during the import process
     *
     * @return the number of table records for the table
     *
     * @throws DbException if a database error occurs
     */
    private long processTableSASWFOperand(final String tableName,
        final ImportSummary importSummary,
        final Set<Long> operandIDsForXMLObjects)
        throws DbException {

        // Stops with an exception when the name is not SAS_WF_OPERAND, before any stream or
        // connection is opened.
        verifyImporterSupportsTable(
            "SAS_WF_OPERAND", tableName);

        final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
        if (isDebugLogEnabled) {
            LOGGER.debug("Using " + getClass().getName() +
                " to process database table " + tableName);
        }

        // Sums the counts returned by executeBatchUpdate, not the records read; the same value is
        // stored in importSummary and returned.
        long numInsertedRows = 0;
        // Writer for discarded XML values. It is created on the first non-blank discarded value
        // and closed in the finally, so no file is written when nothing is discarded.
        OutputStreamWriter osw = null;
        final String lineSeparator = System.getProperty("line.separator");
        // Declared outside the try so the UnsupportedEncodingException handler can report the
        // REAL_ID of the record being handled.
        Long realID = null;
        boolean isAutoIncrementIdentity = false;
        String targetTableName = tableName;
        PreparedStatement preparedStatement = null;
        TableDefinition targetTableDefinition = null;
        TableArchiveInfo tableArchiveInfo = null;
        Connection connection = null;

        try {
            final ImportProfile importProfile = getImportProfile();
            final UsageVersion srcSchemaVersion =
                importProfile.getSourceSchemaVersion();

            // XML values are handled only when the source predates 6.0 and at least one operand
            // has an 'XML Object' dataType. With an empty set, XML_VALUE_TXT is still read but is
            // neither moved nor written to the discard file.
            final boolean isMovingXMLValue =
                (0 < operandIDsForXMLObjects.size()) &&
                    (WIPDbSchemaVersions.VERSION_6_0_0.compareTo(
                        srcSchemaVersion) > 0);
            // Pre-6.0 WORKFLOW_OBJECT_ID values pass through the unqualifier; for later sources
            // this stays null and the value is copied as read.
            final WorkflowObjectIDUnqualifier workflowObjectIDUnqualifer =
                (WIPDbSchemaVersions.VERSION_6_0_0.compareTo(srcSchemaVersion) > 0) ?
                (new WorkflowObjectIDUnqualifier()) : null;
            final ZIPStrategyInterface zipStrategy =
                importProfile.getZIPStrategy();
            String srcTableName = null;
            TableDefinition srcTableDefinition = null;
            List<ColumnInfo> columnInfoItems = Collections.<ColumnInfo>emptyList();
            Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
            List<DataAdapterInterface> dataAdapters = Collections.<DataAdapterInterface>emptyList();


            // Record counter across all archives of the table, used for logRecord and as the row
            // argument to toLong.
            long row = 0;
            final int batchSize = getNumStatementsPerBatch();
            // Applied to XML_VALUE_TXT when the source column is VARCHAR, so that the value stored
            // into xmlValueTxt fits the byte[] cast there.
            final DataAdapterInterface dataAdapterStringBinary =
                new DataAdapterStringBinary();
            // Adapter used when an XML value is adapted as LARGE_VALUE_TXT. It stays null when no
            // source column matches srcColumnLargeValueTxt, and then the moved value is used as
            // read.
            DataAdapterInterface largeValueTxtDataAdapter = null;
            ColumnDefinition srcColumnLargeValueTxt = null;
            ColumnDefinition targetColumnLargeValueTxt = null;

            // column indexes for the SAS_WF_OPERAND table
            int dataTypeNoColumnIndex = -1;
            // These indexes stay -1 until the first archive is read, and for any column the source
            // definition lacks. Positions start at 0, so a -1 index never matches and the variable
            // for that column stays null.
            int dateValueDTTMColumnIndex = -1;
            int descriptionColumnIndex = -1;
            int indexValueColumnIndex = -1;
            int labelColumnIndex = -1;
            int largeValueColumnIndex = -1;
            int numberValueColumnIndex = -1;
            int processIdColumnIndex = -1;
            int rbKeyForDescColumnIndex = -1;
            int rbKeyForNameColumnIndex = -1;
            int realIdColumnIndex = -1;
            int schemaColumnIndex = -1;
            int workflowObjectIdColumnIndex = -1;
            int scopeFlgColumnIndex = -1;
            int xmlValueTxtColumnIndex = -1;

            // A table may be split over several archives. The definitions, prepared statement and
            // column indexes set up from the archive with index 0 are reused for the rest.
            for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName)) {
                tableArchiveInfo = nextTableArchiveInfo;

                // Archives without records skip the header read and the record loop but are still
                // closed at the end of the iteration.
                long archiveRecordCount = tableArchiveInfo.getRecordCount();

                if (0 < archiveRecordCount) {
                    zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
                    ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
                    // Only the archive with index 0 is read for the serialized source table
                    // definition. The connection, the identity insert switch and the prepared
                    // statement are set up once, here.
                    if (0 == tableArchiveInfo.getIndex()) {
                        srcTableDefinition = getTableDefinition(objectInputStream, false);
                        srcTableName = srcTableDefinition.getTableName();

                        targetTableDefinition = importProfile.getTableDefinition(srcTableName);
                        columnInfoItems = newColumnInfoList(srcTableDefinition, targetTableDefinition);
                        dataAdapters = getDataAdapters(srcTableDefinition, targetTableDefinition);

                        targetTableName = targetTableDefinition.getTableName();

                        connection = getConnection();
                        // The returned flag records whether identity insert was switched on, so
                        // the finally switches it off only in that case.
                        isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName, true);

                        // The insert has twelve parameters in a fixed order. The
                        // setPreparedStatementParameter calls for each record must follow the
                        // column list built in getInsertPreparedStatementSASWFOperand.
                        preparedStatement = connection.prepareStatement(getInsertPreparedStatementSASWFOperand(srcTableDefinition, targetTableDefinition));
                        toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();

                        srcColumnLargeValueTxt = srcTableDefinition.getColumnDefinition("LARGE_VALUE_TXT");
                        targetColumnLargeValueTxt = toColumnDefinitionsMap.get("LARGE_VALUE_TXT");
                        // Walks the source columns to find the position of LARGE_VALUE_TXT and
                        // takes the adapter at the same position, treating dataAdapters as aligned
                        // with the source column list. The match is by reference, so it needs the
                        // object from getColumnDefinition to be the one held in
                        // getColumnDefinitions.
                        int colIndex = -1;
                        for (ColumnDefinition srcColumnDefinition: srcTableDefinition.getColumnDefinitions()) {
                            ++colIndex;
                            if (srcColumnLargeValueTxt == srcColumnDefinition) {
                                largeValueTxtDataAdapter = dataAdapters.get(colIndex);
                                break;
                            }
                        }

                        // determine the column index for the SAS_WF_OPERAND table columns
                        dataTypeNoColumnIndex =
                            srcTableDefinition.getColumnIndex("DATATYPE_NO");
                        dateValueDTTMColumnIndex =
                            srcTableDefinition.getColumnIndex("DATE_VALUE_DTTM");
                        descriptionColumnIndex =
                            srcTableDefinition.getColumnIndex("DESCRIPTION_TXT");
                        indexValueColumnIndex =
                            srcTableDefinition.getColumnIndex("INDEX_VALUE_TXT");
                        labelColumnIndex =
                            srcTableDefinition.getColumnIndex("LABEL_NM");
                        largeValueColumnIndex = srcTableDefinition.getColumnIndex("LARGE_VALUE_TXT");
                        numberValueColumnIndex =
                            srcTableDefinition.getColumnIndex("NUMBER_VALUE_NO");
                        processIdColumnIndex = srcTableDefinition.getColumnIndex("PROCESS_ID");
                        rbKeyForDescColumnIndex = srcTableDefinition.getColumnIndex("RB_KEY_FOR_DESC_TXT");
                        rbKeyForNameColumnIndex = srcTableDefinition.getColumnIndex("RB_KEY_FOR_NAME_TXT");
                        realIdColumnIndex = srcTableDefinition.getColumnIndex("REAL_ID");
                        schemaColumnIndex =
                            srcTableDefinition.getColumnIndex("SCHEMA_TXT");
                        scopeFlgColumnIndex =
                            srcTableDefinition.getColumnIndex("SCOPE_FLG");
                        workflowObjectIdColumnIndex =
                            srcTableDefinition.getColumnIndex("WORKFLOW_OBJECT_ID");
                        xmlValueTxtColumnIndex =
                            srcTableDefinition.getColumnIndex("XML_VALUE_TXT");
                    }

                    // Records are read from the stream returned here for every archive, including
                    // the first one whose definition was read above.
                    objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);

                    // The pending statement count is kept per archive; any remainder is executed
                    // after that archive's record loop.
                    int numBatchStatements = 0;
                    for (int archiveRecordIndex = 0;
                         archiveRecordIndex < archiveRecordCount; archiveRecordIndex++) {
                        ++row;

                        logRecord(row);
                        // Limits the deleted DATATYPE_NO column message to at most one per record.
                        boolean hasLoggedMessageForDeletedColumn = false;
                        Object data = null;
                        // Set only when the source XML_VALUE_TXT is VARCHAR; it is used when the
                        // value is stored into xmlValueTxt later in the same column pass.
                        DataAdapterInterface xmlValueDataAdapter = null;

                        // the following SAS_WF_OPERAND table column values may require a minimum of processing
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

                        // WORKFLOW_OBJECT_ID requires mapping
                        String workflowObjectID = null;

                        // Declared per record but assigned only for mapped or moved columns. A
                        // column that is neither gets the type left by the last such column before
                        // it, or 0 at the start of the record.
                        int targetDataType = 0;

                        // loop through the columns - note the data of every column must be read
                        // otherwise the reading of the next column will fail.

                        // the following columns are being ignored
                        // DATATYPE_NO, SCOPE_FLG
                        int columnIndex = -1;
                        // Columns are read in columnInfoItems order and columnIndex counts them,
                        // so the indexes from getColumnIndex must use that same order.
                        for (ColumnInfo columnInfo : columnInfoItems) {
                            final ColumnDefinition srcColumnDefinition =
                                columnInfo.getFromColumnDefinition();

                            ++columnIndex;
                            final String columnName = srcColumnDefinition.getColumnName().toUpperCase(Locale.US);
                            // The value is read before any branching, so the stream is positioned
                            // for the next column even when this value is ignored.
                            data =
                                readColumnDataFromObjectInput(srcColumnDefinition, objectInputStream);

                            ColumnDefinition toColumnDefinition = null;
                            // XML_VALUE_TXT bypasses columnInfo.adaptData. When XML is moved, the
                            // value is adapted as if it came from LARGE_VALUE_TXT, and
                            // targetDataType takes that column's type.
                            if (columnIndex == xmlValueTxtColumnIndex) {
                                if (isMovingXMLValue) {
                                    toColumnDefinition = targetColumnLargeValueTxt;
                                    targetDataType = toColumnDefinition.getDataType();
                                    if (null != largeValueTxtDataAdapter) {
                                        data = largeValueTxtDataAdapter.getData(srcColumnLargeValueTxt,
                                                                                toColumnDefinition,
                                                                                data);
                                    }
                                }

                                if (Types.VARCHAR == srcColumnDefinition.getDataType()) {
                                    xmlValueDataAdapter = dataAdapterStringBinary;
                                }
                            } else if (!columnInfo.isDeleted()) {
                                data = columnInfo.adaptData(data);
                                toColumnDefinition = columnInfo.getToColumnDefinition();
                                targetDataType = toColumnDefinition.getDataType();
                            }

                            logData(columnName, data);

                            // Each position is compared with the indexes found from the first
                            // archive, and the first match wins. The casts assume that the adapted
                            // value already has the Java type named.
                            if (columnIndex == dateValueDTTMColumnIndex) {
                                dateValueDTTM = (Date) data;
                            } else if (columnIndex == descriptionColumnIndex) {
                                descriptionTxt = data;
                            } else if (columnIndex == indexValueColumnIndex) {
                                indexValueTxt = (String) data;
                            } else if (columnIndex == labelColumnIndex) {
                                labelNm = data;
                            } else if (columnIndex == largeValueColumnIndex) {
                                largeValueTxt = (byte[]) data;
                            } else if (columnIndex == numberValueColumnIndex) {
                                numberValueNo = (Number) data;
                            } else if (columnIndex == processIdColumnIndex) {
                                // toLong gets the row number and target type along with the value,
                                // so any conversion message points to the record.
                                processID = toLong(srcColumnDefinition, row, data, targetDataType);
                            } else if (columnIndex == rbKeyForDescColumnIndex) {
                                rbKeyForDescTxt = data;
                            } else if (columnIndex == rbKeyForNameColumnIndex) {
                                rbKeyForNameTxt = data;
                            } else if (columnIndex == realIdColumnIndex) {
                                realID = toLong(srcColumnDefinition, row, data, targetDataType);
                            } else if (columnIndex == schemaColumnIndex) {
                                schemaTxt = data;
                            } else if (columnIndex == workflowObjectIdColumnIndex) {
                                // The unqualifier receives both the source and target definitions;
                                // for 6.0+ sources the string is used as read.
                                workflowObjectID = (null == workflowObjectIDUnqualifer) ?
                                    ((String) data) : ((String) workflowObjectIDUnqualifer.processColumn(srcColumnDefinition, toColumnDefinition, data));
                            } else if (columnIndex == scopeFlgColumnIndex) {
                                // the source schema SCOPE_FLG is being ignored
                                if (LOGGER.isTraceEnabled()) {
                                    // SCOPE_FLG is read and dropped, and the insert has no column
                                    // for it.
                                    LOGGER.trace("Ignoring data for column " + columnName);
                                }
                            } else if (columnIndex == xmlValueTxtColumnIndex) {
                                // With the string-binary adapter set, the VARCHAR value is
                                // converted using a null target definition; otherwise the value is
                                // taken as bytes already.
                                xmlValueTxt = (null == xmlValueDataAdapter) ? (byte[]) data : (byte[]) xmlValueDataAdapter.getData(srcColumnDefinition, null, data);
                            } else if (columnIndex == dataTypeNoColumnIndex) {
                                // DATATYPE_NO is read and dropped; the data type comes later from
                                // the attribute table instead.
                                if (!hasLoggedMessageForDeletedColumn) {
                                    hasLoggedMessageForDeletedColumn = true;
                                    if (isDebugLogEnabled) {
                                        LOGGER.debug("Data for " + "SAS_WF_OPERAND" + " database column " +
                                                columnName + " was not processed since this column was deleted from version " +
                                                WIPDbSchemaVersions.VERSION_4_0_0.toString() + " of the database schema.");
                                    }
                                }
                            } else {
                                if (isDebugLogEnabled) {
                                    LOGGER.debug("Data for " + "SAS_WF_OPERAND" + " database column " +
                                        columnName + " was not processed.");
                                }
                            }
                        }


                        // Once all columns are read, realID and xmlValueTxt are both known, so the
                        // move or discard decision is made per record. Example: with IDs {7},
                        // REAL_ID 7 has its XML bytes stored as LARGE_VALUE_TXT, while REAL_ID 8
                        // with non-blank XML keeps its LARGE_VALUE_TXT and has the XML written to
                        // the discard file.
                        if (isMovingXMLValue) {
                            if (operandIDsForXMLObjects.contains(realID)) {
                                // Replaces whatever LARGE_VALUE_TXT held, with null too when
                                // XML_VALUE_TXT was null.
                                largeValueTxt = xmlValueTxt;
                                if (isDebugLogEnabled) {
                                    LOGGER.debug(new StringBuilder(128)
                                            .append("SAS_WF_OPERAND data has been transferred from ")
                                            .append("the ").append("XML_VALUE_TXT").append(" to ")
                                            .append("LARGE_VALUE_TXT").append(" for ").append("REAL_ID")
                                            .append(' ').append(realID).toString());
                                }
                            } else if (null != xmlValueTxt) {
                                // Decoded as UTF-8 to test for whitespace-only content and to
                                // write it as text; whitespace-only values are dropped without a
                                // trace.
                                final String xmlValueTxtString =
                                        new String(xmlValueTxt, "UTF-8");
                                if (0 < xmlValueTxtString.trim().length()) {
                                    // The file has a fixed name in java.io.tmpdir, and
                                    // FileOutputStream truncates an existing file, so a later run
                                    // replaces it. The warning with its path is logged once per
                                    // call.
                                    if (null == osw) {
                                        final File file =
                                            new File(System.getProperty("java.io.tmpdir"), "sas_wf_operand_discarded_xml_values.xml");
                                        LOGGER.warn(
                                            new StringBuilder(256)
                                                .append("The UTF-8 XML file ")
                                                .append(file.getAbsolutePath())
                                                .append(" contains discarded values for the ")
                                                .append("SAS_WF_OPERAND")
                                                .append(" table's ").append("XML_VALUE_TXT")
                                                .append(" column which were not migrated since the data type was not '")
                                                .append("XML Object").append("'.")
                                                .toString());
                                        osw = new OutputStreamWriter(
                                                new FileOutputStream(file),
                                                "UTF-8");
                                        osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                                        osw.write(lineSeparator);
                                        osw.write("<SAS_WF_OPERAND>");
                                        osw.write(lineSeparator);
                                    }
                                    // Each discarded value is wrapped in an element carrying its
                                    // REAL_ID, and the decoded text is written between the tags as
                                    // it was stored.
                                    osw.write("<XML_VALUE_TXT REAL_ID=\"");
                                    osw.write(Long.toString(realID));
                                    osw.write("\">");
                                    osw.write(lineSeparator);
                                    osw.write(xmlValueTxtString);
                                    osw.write(lineSeparator);
                                    osw.write("</XML_VALUE_TXT>");
                                    osw.write(lineSeparator);
                                }
                            }
                        }

                        // The bind order must match the column list in
                        // getInsertPreparedStatementSASWFOperand. DATA_TYPE_TXT is not in this
                        // insert; moveOperandDataTypeToOperandTable fills it after the attribute
                        // import.
                        int parameterIndex = 1;
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
                            toColumnDefinitionsMap.get("DATE_VALUE_DTTM"), dateValueDTTM);
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
                            toColumnDefinitionsMap.get("DESCRIPTION_TXT"), descriptionTxt);
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
                            toColumnDefinitionsMap.get("INDEX_VALUE_TXT"), indexValueTxt);
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
                            toColumnDefinitionsMap.get("LABEL_NM"), labelNm);
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
                            toColumnDefinitionsMap.get("LARGE_VALUE_TXT"), largeValueTxt);
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
                            toColumnDefinitionsMap.get("NUMBER_VALUE_NO"), numberValueNo);
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
                            toColumnDefinitionsMap.get("PROCESS_ID"), processID);
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
                            toColumnDefinitionsMap.get("RB_KEY_FOR_NAME_TXT"), rbKeyForNameTxt);
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
                            toColumnDefinitionsMap.get("RB_KEY_FOR_DESC_TXT"), rbKeyForDescTxt);
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
                            toColumnDefinitionsMap.get("REAL_ID"), realID);
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
                            toColumnDefinitionsMap.get("SCHEMA_TXT"), schemaTxt);
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex,
                            toColumnDefinitionsMap.get("WORKFLOW_OBJECT_ID"), workflowObjectID);

                        // Rows are queued only when isOKToBatchPreparedStatement allows it.
                        // Example: a batch size of 100 and 250 records in an archive run batches
                        // after records 100 and 200, and the last 50 at the flush below.
                        if (isOKToBatchPreparedStatement()) {
                            preparedStatement.addBatch();
                            if (++numBatchStatements == batchSize) {
                                numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
                                numBatchStatements = 0;
                            }
                        }
                    }

                    // Runs the partial batch so that nothing queued carries over into the next
                    // archive.
                    if (0 < numBatchStatements) {
                        numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
                    }
                }

                // Releases each archive's stream before the next one is opened; the finally closes
                // the last archive again on any exit.
                CloseUtil.close(tableArchiveInfo);
            }
        } catch (SQLException e) {
            // The SQLException is wrapped with the target table name, which keeps the requested
            // name if the failure came before the definition was read.
            throw newSQLDbExceptionForTable(e, targetTableName);
        } catch (FileNotFoundException e) {
            throw newIODbException(e);
        } catch (UnsupportedEncodingException e) {
            // realID holds the REAL_ID of the record last read, or null if no record had been
            // read.
            throw new DbException(
                    "Unable to decode the XML using UTF-8 encoding for the operand whose ID is " +
                    realID, e);
        } catch (IOException e) {
            throw newIODbException(e);
        } finally {
            // in case of failure ensure resources are released
            SQLUtil.closeStatement(preparedStatement);
            CloseUtil.close(tableArchiveInfo);

            // The closing root tag is written in the finally, so the discard file ends with its
            // root element even when the import stops on an error.
            if (null != osw) {
                try {
                    osw.write("</SAS_WF_OPERAND>");
                    osw.write(lineSeparator);
                } catch (IOException e) {
                    LOGGER.error(e);
                } finally {
                    CloseUtil.close(osw);
                }
            }

            // Identity insert is switched back only if this method switched it on, and this is
            // done before the connection is closed below.
            if (isAutoIncrementIdentity) {
                setIdentityInsertOn(connection, targetTableName, false);
            }

            SQLUtil.closeConnection(connection);
        }

        // Recorded under the target definition's table name once the first archive was read, which
        // may differ from the requested name.
        importSummary.putTableRecordCount(targetTableName, numInsertedRows);

        return numInsertedRows;
    }

    /**
     * Process the SAS_WF_OPERAND_ATTRIBUTES table.
     *
     * @param tableName the name of the table to import
     * @param importSummary the summary data for the import process
     *
     * @return the number of table records for the table
     *
     * @throws DbException if a database error occurs
     */
    private long processTableSASWFOperandAttributes(final String tableName,
        final ImportSummary importSummary) throws DbException {

        // Stops with an exception when the name is not SAS_WF_OPERAND_ATTRIBUTES.
        verifyImporterSupportsTable(
            "SAS_WF_OPERAND_ATTRIBUTES", tableName);

        final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
        // Counts the rows reported by executeBatchUpdate; the default dataType rows added
        // afterwards are not included.
        long numInsertedRows = 0L;

        String targetTableName = tableName;
        PreparedStatement preparedStatement = null;
        boolean isAutoIncrementIdentity = false;
        TableArchiveInfo tableArchiveInfo = null;
        Connection connection = null;

        try {
            // One connection serves the inserts and both follow-up steps after the archive loop.
            connection = getConnection();
            final ImportProfile importProfile = getImportProfile();
            final UsageVersion sourceSchemaVersion =
                importProfile.getSourceSchemaVersion();
            final UsageVersion targetSchemaVersion =
                importProfile.getTargetSchemaVersion();
            // Sources older than 4.0 also lose the 'Date' and 'Number' dataTypes, as handled in
            // the record loop.
            final boolean isSourceSchemaVersionPre4 =
                (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_4_0_0) < 0);
            final ZIPStrategyInterface zipStrategy =
                importProfile.getZIPStrategy();
            TableDefinition srcTableDefinition = null;
            TableDefinition targetTableDefinition = null;
            Map<String, ColumnDefinition> toColumnDefinitionsMap = null;
            long row = 0L;
            final int batchSize = getNumStatementsPerBatch();
            List<ColumnInfo> columnInfoItems = Collections.<ColumnInfo>emptyList();
            ColumnDefinition nameColumnDefinition = null;
            ColumnDefinition nameValueColumnDefinition = null;
            ColumnDefinition operandIDColumnDefinition = null;
            ColumnDefinition realIdColumnDefinition = null;
            ColumnDefinition typeNoColumnDefinition = null;
            int nameColumnIndex = -1;
            int operandIdColumnIndex = -1;
            int valueColumnIndex = -1;
            long nextId = -1L;

            for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList(tableName)) {
                tableArchiveInfo = nextTableArchiveInfo;

                long archiveRecordCount = tableArchiveInfo.getRecordCount();
                if (0 < archiveRecordCount) {
                    zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
                    ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
                    if (0 == tableArchiveInfo.getIndex()) {
                        srcTableDefinition = getTableDefinition(objectInputStream, false);
                        // Attributes are read from the SAS_WF_OPERAND_ATTRIBUTES archive but
                        // written to the table named by the SAS_WF_OPERAND_ATTRIBUTE definition.
                        targetTableDefinition =
                            importProfile.getTableDefinition("SAS_WF_OPERAND_ATTRIBUTE");
                        targetTableName = targetTableDefinition.getTableName();
                        columnInfoItems = newColumnInfoList(srcTableDefinition, targetTableDefinition);
                        // The flag decides whether the finally switches identity insert back off.
                        isAutoIncrementIdentity = setIdentityInsertOn(connection, targetTableName,  true);
                        toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
                        operandIDColumnDefinition = toColumnDefinitionsMap.get("OPERAND_ID");
                        nameColumnDefinition = toColumnDefinitionsMap.get("NAME_NM");
                        nameValueColumnDefinition = toColumnDefinitionsMap.get("VALUE_TXT");
                        typeNoColumnDefinition = toColumnDefinitionsMap.get("TYPE_NO");
                        realIdColumnDefinition = toColumnDefinitionsMap.get("REAL_ID");
                        // Only NAME_NM, OPERAND_ID and VALUE_TXT are taken from the source. The
                        // source REAL_ID and TYPE_NO are read and dropped, because the insert
                        // supplies its own values.
                        nameColumnIndex = srcTableDefinition.getColumnIndex("NAME_NM");
                        operandIdColumnIndex = srcTableDefinition.getColumnIndex("OPERAND_ID");
                        valueColumnIndex = srcTableDefinition.getColumnIndex("VALUE_TXT");

                        // create the prepared statement for inserting the SAS_WF_OPERAND_ATTRIBUTE records
                        preparedStatement = connection.prepareStatement(getInsertPreparedStatementSASWFOperandAttributes(srcTableDefinition, targetTableDefinition));
                        // New REAL_IDs start at the value returned here and go up by one per
                        // record across all archives; a returned 501 gives 501, 502, 503 for three
                        // records.
                        nextId = getNextId(connection, targetTableName, "REAL_ID");
                    }

                    objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);

                    int numBatchStatements = 0;
                    for (int archiveRecordIndex = 0; archiveRecordIndex < archiveRecordCount; archiveRecordIndex++) {
                        ++row;
                        logRecord(row);

                        String name = null;
                        Long operandID = null;
                        String dataTypeValue = null;
                        int columnIndex = -1;

                        // Every source column is read, even the unused ones, so the stream stays
                        // aligned for the next column and record.
                        for (ColumnInfo columnInfo : columnInfoItems) {
                            final ColumnDefinition srcColumnDefinition = columnInfo.getFromColumnDefinition();
                            final String columnName = srcColumnDefinition.getColumnName().toUpperCase(Locale.US);
                            ++columnIndex;

                            final ColumnDefinition toColumnDefinition =
                                    columnInfo.getToColumnDefinition();
                            // targetDataType is used only for the OPERAND_ID conversion below.
                            final int targetDataType = toColumnDefinition.getDataType();
                            Object data =
                                readColumnDataFromObjectInput(srcColumnDefinition, objectInputStream);
                            if (!columnInfo.isDeleted()) {
                                data = columnInfo.adaptData(data);
                            }

                            logData(columnName, data);

                            if (columnIndex == nameColumnIndex) {
                                name = (String) data;
                            } else if (columnIndex == operandIdColumnIndex) {
                                operandID = toLong(srcColumnDefinition, row, data, targetDataType);
                            } else if (columnIndex == valueColumnIndex) {
                                dataTypeValue = (String) data;
                            } else {
                                if (isDebugLogEnabled) {
                                    LOGGER.debug("Data for " + "SAS_WF_OPERAND_ATTRIBUTES" + " database column " +
                                        columnName + " was not processed.");
                                }
                            }
                        }

                        // Only attributes named exactly 'dataType' are normalized; all other
                        // attributes are inserted with their values unchanged.
                        if ("dataType".equals(name)) {
                            // Example: a value 'Boolean' is not in the set and becomes 'Short
                            // Text'; a null value also becomes 'Short Text'.
                            if (!SUPPORTED_OPERAND_DATATYPES.contains(dataTypeValue)) {
                                if (isDebugLogEnabled) {
                                    LOGGER.debug(new StringBuilder(256)
                                            .append("The source database schema version ")
                                            .append(sourceSchemaVersion.toString())
                                            .append(" dataType for operand '").append(operandID)
                                            .append("' has been changed to '")
                                            .append("Short Text")
                                            .append("' since the migrated dataType '")
                                            .append(dataTypeValue)
                                            .append("' is not supported in target database schema version ")
                                            .append(targetSchemaVersion.toString()).toString());
                                }
                                dataTypeValue = "Short Text";
                            }

                            // Runs after the first check, so for sources below 4.0 'Date' and
                            // 'Number' also end up as 'Short Text', while from a 4.0 or later
                            // source 'Number' stays 'Number'.
                            if (isSourceSchemaVersionPre4 && ("Date".equals(dataTypeValue) || "Number".equals(dataTypeValue))) {
                                if (isDebugLogEnabled) {
                                    LOGGER.debug(new StringBuilder(128)
                                            .append("The dataType for operand '").append(operandID)
                                            .append("' has been changed to '")
                                            .append("Short Text")
                                            .append("' from the migrated dataType '")
                                            .append(dataTypeValue).append("'.").toString());
                                }
                                dataTypeValue = "Short Text";
                            }
                        }

                        // Binds follow getInsertPreparedStatementSASWFOperandAttributes:
                        // OPERAND_ID, NAME_NM, VALUE_TXT, TYPE_NO, REAL_ID.
                        int parameterIndex = 1;
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, operandIDColumnDefinition, operandID);
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, nameColumnDefinition, name);
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, nameValueColumnDefinition, dataTypeValue);
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, typeNoColumnDefinition, TYPE_NO);
                        // The post-increment assigns the current ID and advances it for the next
                        // record, whether or not the row is queued.
                        parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, realIdColumnDefinition, nextId++);

                        if (isOKToBatchPreparedStatement()) {
                            preparedStatement.addBatch();
                            if (++numBatchStatements == batchSize) {
                                numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
                                numBatchStatements = 0;
                            }
                        }
                    }

                    if (0 < numBatchStatements) {
                        numInsertedRows += executeBatchUpdate(preparedStatement, targetTableDefinition);
                    }

                }

                // Releases this archive's stream before the next one; the finally closes the last
                // archive again.
                CloseUtil.close(nextTableArchiveInfo);
            }

            // Null here means no archive with index 0 had records, so there is nothing to
            // reconcile. The order matters: the default dataType rows must exist before the copy
            // into DATA_TYPE_TXT, which then deletes all dataType rows.
            if (null != targetTableDefinition) {
                // ensure that every operand which has attributes also has a dataType attribute
                ensureOperandAssociationToDataTypeAttribute(connection, srcTableDefinition, targetTableDefinition);
                // make the data type part of SAS_WF_OPERAND and remove the attributes from the SAS_WF_OPERAND_ATTRIBUTE table
                moveOperandDataTypeToOperandTable(connection);
            }
        } catch (SQLException e) {
            // Reports the failure against the target attribute table, or the requested name if the
            // definition was never read.
            throw newSQLDbExceptionForTable(e, targetTableName);
        } finally {
            // in case of failure ensure resources are released
            SQLUtil.closeStatement(preparedStatement);
            // Closes the last archive on any exit path.
            CloseUtil.close(tableArchiveInfo);

            if (isAutoIncrementIdentity) {
                setIdentityInsertOn(connection, targetTableName, false);
            }

            SQLUtil.closeConnection(connection);
        }

        // Recorded under the target attribute table name, so it does not collide with the count
        // stored for the operand table.
        importSummary.putTableRecordCount(targetTableName, numInsertedRows);
        return numInsertedRows;
    }

    /**
     * Copies each operand's dataType attribute value into SAS_WF_OPERAND.DATA_TYPE_TXT, then
     * deletes every dataType attribute with TYPE_NO from the attribute table. Teradata uses a
     * query followed by one update per row; other vendors use a single correlated update. Each
     * step commits only when it changed rows, and it must run after both the operand rows and the
     * dataType attributes, defaults included, are in place.
     */
    private void moveOperandDataTypeToOperandTable(final Connection connection) throws DbException {
        String targetTableName = null;
        PreparedStatement updatePreparedStatement = null;
        PreparedStatement queryPreparedStatement = null;
        ResultSet resultSet = null;
        try {
            final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();

            final ImportProfile importProfile = getImportProfile();
            final TableDefinition tableDefinitionSASWFOperand =
                importProfile.getTableDefinition("SAS_WF_OPERAND");
            final TableDefinition tableDefinitionSASWFOperandAttribute =
                importProfile.getTableDefinition("SAS_WF_OPERAND_ATTRIBUTE");

            // Character and string pieces used to assemble the SQL text below.
            final char operandAttributeTableAlias = 'A';
            final char dot = '.';
            final char space = ' ';
            final char equal = '=';
            final char questionMark = '?';
            final String where = " where ";
            final String dataType = "dataType";
            // The vendor chooses between the per-row update and the single correlated update.
            final DbVendor dbVendor = getImportProfile().getDbConfig().getDatabaseVendor();
            int rowsUpdated = 0;

            if (isDebugLogEnabled) {
                LOGGER.debug("Moving the operand dataType from " +
                    "SAS_WF_OPERAND_ATTRIBUTE" +
                    "." + "VALUE_TXT to " + "SAS_WF_OPERAND" + "." + "DATA_TYPE_TXT");
            }

            // The Teradata path reads each (OPERAND_ID, VALUE_TXT) pair and updates the operand
            // whose REAL_ID matches, binding both values as strings.
            if (DbVendor.TERADATA == dbVendor) {
                updatePreparedStatement =
                    connection.prepareStatement("update SAS_WF_OPERAND set DATA_TYPE_TXT=? where REAL_ID=?");
                queryPreparedStatement =
                    connection.prepareStatement("select OPERAND_ID, VALUE_TXT from SAS_WF_OPERAND_ATTRIBUTE where TYPE_NO=? and NAME_NM=?");
                queryPreparedStatement.setInt(1, TYPE_NO);
                queryPreparedStatement.setString(2, dataType);

                resultSet = queryPreparedStatement.executeQuery();

                // Updates run one at a time while the result set is open; rowsUpdated sums their
                // counts, so a pair without a matching operand adds 0.
                while (resultSet.next()) {
                    final String operandID = resultSet.getString(1);
                    final String value = resultSet.getString(2);
                    updatePreparedStatement.setString(1, value);
                    updatePreparedStatement.setString(2, operandID);
                    final int numUpdates = executeUpdate(updatePreparedStatement, tableDefinitionSASWFOperand);
                    rowsUpdated += numUpdates;
                    if ((0 < numUpdates) && isDebugLogEnabled) {
                        LOGGER.debug("Updated data type for "+
                            "SAS_WF_OPERAND" + "[REAL_ID=" +
                            operandID + "][" + "DATA_TYPE_TXT=" + value + ']');
                    }
                }

                // Resources are closed and the variables set to null, so the finally has nothing
                // left to close on the normal path.
                SQLUtil.closeResultSet(resultSet);
                resultSet = null;
                SQLUtil.closeStatement(queryPreparedStatement);
                queryPreparedStatement = null;
                SQLUtil.closeStatement(updatePreparedStatement);
                updatePreparedStatement = null;
            } else {
                // sql update SAS_WF_OPERAND
                // set DATA_TYPE_TXT = (
                //   select VALUE_TXT
                //     from SAS_WF_OPERAND_ATTRIBUTE A
                //     where
                //       A.TYPE_NO=? and
                //       A.NAME_NM=? and
                //       A.OPERAND_ID=SAS_WF_OPERAND.REAL_ID)
                final StringBuilder updateSQL = new StringBuilder(128)
                    .append("update ").append("SAS_WF_OPERAND")
                    .append(" set ").append("DATA_TYPE_TXT")
                    .append(" = (select ").append("VALUE_TXT")
                    .append(" from ").append("SAS_WF_OPERAND_ATTRIBUTE")
                    .append(space).append(operandAttributeTableAlias).append(where)
                    .append(operandAttributeTableAlias).append(dot).append("TYPE_NO")
                    .append(equal).append(questionMark)
                    .append(" and ").append(operandAttributeTableAlias).append(dot).append("NAME_NM")
                    .append(equal).append(questionMark)
                    .append(" and ").append(operandAttributeTableAlias).append(dot).append("OPERAND_ID")
                    .append(equal).append("SAS_WF_OPERAND").append(dot).append("REAL_ID")
                    .append(')');

                // The update has no WHERE clause, so it touches every operand row. Under standard
                // SQL, a scalar subquery with no matching dataType attribute yields null for
                // DATA_TYPE_TXT.
                final String sqlString = updateSQL.toString();
                if (isDebugLogEnabled) {
                    LOGGER.debug(sqlString);
                }
                // Set so that an SQLException from this update names SAS_WF_OPERAND.
                targetTableName = "SAS_WF_OPERAND";
                updatePreparedStatement =
                    connection.prepareStatement(sqlString);
                updatePreparedStatement.setInt(1, TYPE_NO);
                updatePreparedStatement.setString(2, dataType);
                // Here rowsUpdated is the count executeUpdate reports for the whole statement, not
                // a per-operand sum as in the Teradata path.
                rowsUpdated = executeUpdate(updatePreparedStatement, tableDefinitionSASWFOperand);
                SQLUtil.closeStatement(updatePreparedStatement);
                updatePreparedStatement = null;
            }

            // Commits the copied values only when the update reported changed rows.
            if (0 < rowsUpdated) {
                commit(connection);
                if (isDebugLogEnabled) {
                    LOGGER.debug("Updated " + rowsUpdated + " operands with dataType values");
                }
            }

            if (isDebugLogEnabled) {
                LOGGER.debug("Deleting dataType attributes from " + "SAS_WF_OPERAND_ATTRIBUTE");
            }

            // sql "delete from SAS_WF_OPERAND_ATTRIBUTE where TYPE_NO=? and NAME_NM=?"
            final StringBuilder deleteSQL = new StringBuilder(64)
                .append("delete from ").append("SAS_WF_OPERAND_ATTRIBUTE")
                .append(where).append("TYPE_NO").append(equal).append(questionMark).append(" and ")
                .append("NAME_NM").append(equal).append(questionMark);
            // Set so that an SQLException from the delete names the attribute table.
            targetTableName = "SAS_WF_OPERAND_ATTRIBUTE";
            updatePreparedStatement = connection.prepareStatement(deleteSQL.toString());
            updatePreparedStatement.setInt(1, TYPE_NO);
            updatePreparedStatement.setString(2, dataType);
            // Removes all dataType attributes with TYPE_NO, both the imported ones and the 'Short
            // Text' defaults, since their values now sit on the operand rows.
            final int rowsDeleted = executeUpdate(updatePreparedStatement, tableDefinitionSASWFOperandAttribute);
            SQLUtil.closeStatement(updatePreparedStatement);
            updatePreparedStatement = null;

            // Commits the delete only when rows were removed.
            if (0 < rowsDeleted) {
                commit(connection);
                if (isDebugLogEnabled) {
                    LOGGER.debug("Deleted " + rowsDeleted + " operand attributes.");
                }
            }
        } catch (SQLException e) {
            // targetTableName names the statement that was running; it stays null before the first
            // statement that sets it.
            throw newSQLDbExceptionForTable(e, targetTableName);
        } finally {
            SQLUtil.closeStatement(updatePreparedStatement);
            SQLUtil.closeStatement(queryPreparedStatement);
        }
    }

    /**
     * Obtain the SQL prepared statement for performing inserts into the specified target table.
     * 
     * @param srcTableDefinition the source table definition
     * @param targetTableDefinition the target table definition
     * 
     * @return the SQL prepared statement for performing inserts into the specified target table
     */
    private String getInsertPreparedStatementSASWFOperand(final TableDefinition srcTableDefinition, final TableDefinition targetTableDefinition) {
        // Builds "INSERT INTO <table> (c1, ..., c12) VALUES (?, ..., ?)" from target column names.
        // Example with names A, B, C: "INSERT INTO T (A, B, C) VALUES (?, ?, ?)".
        final String commaSpace = ", ";
        final String commaSpaceToken = ", ?";
        // This order fixes parameter positions 1 to 12 used by processTableSASWFOperand, so
        // reordering here needs the same reordering of the binds there. DATA_TYPE_TXT is absent on
        // purpose.
        final String[] columnNames =
            new String[] {
                getTargetColumnName("DATE_VALUE_DTTM", targetTableDefinition),
                getTargetColumnName("DESCRIPTION_TXT", targetTableDefinition),
                getTargetColumnName("INDEX_VALUE_TXT", targetTableDefinition),
                getTargetColumnName("LABEL_NM", targetTableDefinition),
                getTargetColumnName("LARGE_VALUE_TXT", targetTableDefinition),
                getTargetColumnName("NUMBER_VALUE_NO", targetTableDefinition),
                getTargetColumnName("PROCESS_ID", targetTableDefinition),
                getTargetColumnName("RB_KEY_FOR_NAME_TXT", targetTableDefinition),
                getTargetColumnName("RB_KEY_FOR_DESC_TXT", targetTableDefinition),
                getTargetColumnName("REAL_ID", targetTableDefinition),
                getTargetColumnName("SCHEMA_TXT", targetTableDefinition),
                getTargetColumnName("WORKFLOW_OBJECT_ID", targetTableDefinition)
            };
        final int numColumns = columnNames.length;

        // 50 characters per column only sizes the buffer up front; the builder grows if names are
        // longer.
        final StringBuilder sqlPreparedStatementBuffer =
            new StringBuilder(50 * numColumns)
                .append("INSERT INTO ")
                .append(targetTableDefinition.getTableName())
                .append(" (");
        final StringBuilder valuesBuffer = new StringBuilder(3 * numColumns);

        int index = 0;
        // The first name is written without a separator, and each later one adds ", " and ", ?",
        // so names and placeholders stay equal in number.
        if (0 < numColumns) {
            sqlPreparedStatementBuffer.append(columnNames[index++]);
            valuesBuffer.append('?');
        }

        while (index < numColumns) {
            sqlPreparedStatementBuffer.append(commaSpace).append(columnNames[index++]);
            valuesBuffer.append(commaSpaceToken);
        }

        sqlPreparedStatementBuffer.append(") VALUES (").
                append(valuesBuffer.toString()).append(')');

        final String sql = sqlPreparedStatementBuffer.toString();

        // The finished SQL is logged with both table definitions before it is returned.
        logSQLPreparedStatement(srcTableDefinition, targetTableDefinition, sql);

        return sql;
    }

    /**
     * Determine the operands whose dataType is 'XML Object' and return the set of operand IDs
     * for those operands.
     *
     * @return the set of operand IDs for all operands whose dataType is 'XML Object'.
     *
     * @throws DbException if a database error occurs obtaining the information.
     */
    private Set<Long> getIDsforXMLObjectOperands() throws DbException {
        // Stays null unless an archive with index 0 has records and a non-zero definition record
        // count; it is replaced by an empty set at the end.
        Set<Long> ids = null;
        TableDefinition targetTableDefinition = null;
        TableArchiveInfo tableArchiveInfo = null;

        try {
            final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
            final ImportProfile importProfile = getImportProfile();

            // Only sources below 6.0 are scanned; for other versions no archive is read and an
            // empty set is returned.
            if (0 < WIPDbSchemaVersions.VERSION_6_0_0.compareTo(importProfile.getSourceSchemaVersion())) {
                final ZIPStrategyInterface zipStrategy = importProfile.getZIPStrategy();
                List<ColumnInfo> columnInfoItems = Collections.<ColumnInfo>emptyList();
                long row = 0L;
                TableDefinition srcTableDefinition = null;

                // mapping the SAS_WF_OPERAND_ATTRIBUTE records to locate the operands whose
                // dataType is set to XML Object
                for (TableArchiveInfo nextTableArchiveInfo : zipStrategy.getTableArchiveList("SAS_WF_OPERAND_ATTRIBUTES")) {
                    tableArchiveInfo = nextTableArchiveInfo;

                    final long archiveRecordCount = tableArchiveInfo.getRecordCount();
                    if (0 < archiveRecordCount) {
                        if (isDebugLogEnabled) {
                            LOGGER.debug("Determining operand IDs whose data type is '" +
                                    "XML Object" + "'.");
                        }

                        zipStrategy.newObjectInputStreamForTable(tableArchiveInfo);
                        ObjectInputStream objectInputStream = tableArchiveInfo.getObjectInputStream();
                        if (0 == tableArchiveInfo.getIndex()) {
                            srcTableDefinition = getTableDefinition(objectInputStream, false);
                            // Uses the record count stored in the definition header; zero leaves
                            // the archive loop at once.
                            if (0 == srcTableDefinition.getRecordCount()) {
                                // no operand attributes so just quit
                                break;
                            }

                            targetTableDefinition = importProfile.getTableDefinition("SAS_WF_OPERAND_ATTRIBUTE");
                            columnInfoItems = newColumnInfoList(srcTableDefinition, targetTableDefinition);

                            // only some of the operand attributes are expected to be an
                            // operand[dataType] set to 'XML Object'.
                            ids = new HashSet<Long>(srcTableDefinition.getRecordCount() / 2);
                        }

                        // Indexes are looked up again for each archive from the same source
                        // definition.
                        final int nameColumnIndex = srcTableDefinition.getColumnIndex("NAME_NM");
                        final int operandIdColumnIndex = srcTableDefinition.getColumnIndex("OPERAND_ID");
                        final int valueColumnIndex = srcTableDefinition.getColumnIndex("VALUE_TXT");
                        objectInputStream = getObjectInputStreamFromTableArchive(tableArchiveInfo);
                        for (int index = 0; index < archiveRecordCount; index++) {
                            ++row;
                            // Unlike the import loops, logRecord runs here only at debug level.
                            if (isDebugLogEnabled) {
                                logRecord(row);
                            }

                            int columnIndex = -1;
                            String name = null;
                            Long operandID = null;
                            String dataTypeValue = null;
                            // Every column is read, even when not needed, to keep the stream
                            // aligned.
                            for (ColumnInfo columnInfo : columnInfoItems) {
                                final ColumnDefinition srcColumnDefinition = columnInfo.getFromColumnDefinition();
                                ++columnIndex;
                                Object data =
                                    readColumnDataFromObjectInput(srcColumnDefinition, objectInputStream);

                                int targetDataType = 0;
                                if (!columnInfo.isDeleted()) {
                                    data = columnInfo.adaptData(data);
                                    final ColumnDefinition toColumnDefinition =
                                        (ColumnDefinition) targetTableDefinition.getColumnDefinitionMap().get(columnInfo.getColumnName().toUpperCase(Locale.US));
                                    targetDataType = toColumnDefinition.getDataType();
                                }

                                if (columnIndex == nameColumnIndex) {
                                    name = (String) data;
                                } else if (columnIndex == operandIdColumnIndex) {
                                    operandID = toLong(srcColumnDefinition, row, data, targetDataType);
                                } else if (columnIndex == valueColumnIndex) {
                                    dataTypeValue = (String) data;
                                }
                            }

                            // Both name and value must match exactly, including case, so a value
                            // of 'xml object' is not collected; a repeated operand ID is stored
                            // once.
                            if ("dataType".equals(name) &&
                                "XML Object".equals(dataTypeValue)) {
                                // track the operand IDs whose attribute[dataType] is XML Object
                                ids.add(operandID);
                                if (isDebugLogEnabled) {
                                    LOGGER.debug(new StringBuilder(128)
                                        .append("Operand[").append("dataType")
                                        .append('=').append("XML Object")
                                        .append("][ID=").append(operandID).append(']').toString());
                                }
                            }
                        }
                    }

                    // Closes each archive before the next one is opened.
                    CloseUtil.close(tableArchiveInfo);
                }
            }
        } finally {
            // Closes the last archive on any exit, including the early break.
            CloseUtil.close(tableArchiveInfo);
        }

        if (null == ids) {
            // since there is no need to process the operands simply return an empty set to simplify
            // later processing.
            ids = Collections.<Long>emptySet();
        }

        return ids;
    }

    /**
     * Adds a 'Short Text' dataType attribute for every operand that has attributes but none named
     * 'dataType'. Operands with no attributes at all are left alone. Each created attribute gets
     * the next REAL_ID of the target table.
     */
    private int ensureOperandAssociationToDataTypeAttribute(final Connection connection,
                                                            final TableDefinition srcTableDefinition,
                                                            final TableDefinition targetTableDefinition) throws DbException {
        // Counts the default dataType rows inserted, as reported by executeUpdate.
        int numInsertedRows = 0;

        final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
        final String targetTableName = targetTableDefinition.getTableName();

        // get the column definitions needed for inserting operand attributes
        final Map<String, ColumnDefinition> toColumnDefinitionsMap = targetTableDefinition.getColumnDefinitionMap();
        final ColumnDefinition operandIDColumnDefinition = toColumnDefinitionsMap.get("OPERAND_ID");
        final ColumnDefinition nameColumnDefinition = toColumnDefinitionsMap.get("NAME_NM");
        final ColumnDefinition nameValueColumnDefinition = toColumnDefinitionsMap.get("VALUE_TXT");
        final ColumnDefinition typeNoColumnDefinition = toColumnDefinitionsMap.get("TYPE_NO");
        final ColumnDefinition realIdColumnDefinition = toColumnDefinitionsMap.get("REAL_ID");

        Statement statement = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // A plain Statement runs the fixed query text, while the inserts use a separate
            // prepared statement on the same connection as the result set is read.
            statement = connection.createStatement();

            final String sql = getSQLQueryOperandIDsWithoutDataTypeOperandAttribute();
            if (isDebugLogEnabled) {
                LOGGER.debug("Querying operands which do not have a 'dataType' using: " + sql);
            }

            resultSet = statement.executeQuery(sql);
            preparedStatement = connection.prepareStatement(getInsertPreparedStatementSASWFOperandAttributes(srcTableDefinition, targetTableDefinition));
            // Read once the attribute import has inserted its rows; each default attribute takes
            // the next ID in turn.
            long nextId = getNextId(connection, targetTableName, "REAL_ID");
            while (resultSet.next()) {
                // Only REAL_ID is read. The join makes REAL_ID equal OPERAND_ID, so DISTINCT gives
                // one row per operand.
                final long operandID = resultSet.getLong("REAL_ID");
                int parameterIndex = 1;

                parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, operandIDColumnDefinition, operandID);
                parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, nameColumnDefinition, "dataType");
                parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, nameValueColumnDefinition, "Short Text");
                parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, typeNoColumnDefinition, TYPE_NO);
                parameterIndex = setPreparedStatementParameter(preparedStatement, parameterIndex, realIdColumnDefinition, nextId++);

                // Each insert runs at once rather than in a batch, and each successful row is
                // committed on its own.
                final int numUpdates = executeUpdate(preparedStatement, targetTableDefinition);
                if (0 < numUpdates) {
                    numInsertedRows += numUpdates;
                    commit(connection);
                }
                // The message is logged for every operand in the result, whatever the insert
                // count.
                if (isDebugLogEnabled) {
                    LOGGER.debug("A dataType " + "Short Text" + " attribute has been created for " +
                                 "operand ID " + operandID);
                }
            }
        } catch (SQLException e) {
            throw newSQLDbExceptionForTable(e, targetTableName);
        } finally {
            // Closing the Statement also closes its open ResultSet, as JDBC defines.
            SQLUtil.closeStatement(statement);
            SQLUtil.closeStatement(preparedStatement);
        }

        return numInsertedRows;
    }

    /**
     * Builds a query for operands that have at least one attribute but none named 'dataType',
     * whatever its TYPE_NO. The inner join drops operands without attributes. Example: an operand
     * with only an attribute named 'x' is listed; one with a 'dataType' attribute is not; one with
     * no attributes is not.
     */
    private static String getSQLQueryOperandIDsWithoutDataTypeOperandAttribute() {
        final char operandTableAlias = 'O';
        final char operandAttributeTableAlias = 'A';
        final char dot = '.';

        // SELECT DISTINCT O.REAL_ID, A.OPERAND_ID FROM SAS_WF_OPERAND O, SAS_WF_OPERAND_ATTRIBUTE A WHERE O.REAL_ID = A.OPERAND_ID AND A.OPERAND_ID NOT IN (SELECT OPERAND_ID FROM SAS_WF_OPERAND_ATTRIBUTE WHERE NAME_NM = 'dataType')
        final StringBuilder stringBuilder = new StringBuilder(128)
                .append("SELECT DISTINCT ").append(operandTableAlias).append(dot).append("REAL_ID")
                .append(", ").append(operandAttributeTableAlias).append(dot).append("OPERAND_ID")
                .append(" FROM ").append("SAS_WF_OPERAND").append(' ').append(operandTableAlias).append(", ")
                .append("SAS_WF_OPERAND_ATTRIBUTE").append(' ').append(operandAttributeTableAlias)
                .append(" WHERE ").append(operandTableAlias).append(dot).append("REAL_ID")
                .append(" = ").append(operandAttributeTableAlias).append(dot).append("OPERAND_ID")
                .append(" AND ").append(operandAttributeTableAlias).append(dot).append("OPERAND_ID")
                .append(" NOT IN (SELECT ").append("OPERAND_ID")
                .append(" FROM ").append("SAS_WF_OPERAND_ATTRIBUTE")
                .append(" WHERE ").append("NAME_NM").append(" = '").append("dataType")
                .append("')");
        return stringBuilder.toString();
    }

    /**
     * Builds the five-column insert shared by processTableSASWFOperandAttributes and
     * ensureOperandAssociationToDataTypeAttribute, whose binds follow this order. TYPE_NO and
     * REAL_ID are written as is rather than mapped through getTargetColumnName. With unchanged
     * names the result is "INSERT INTO <table> (OPERAND_ID, NAME_NM, VALUE_TXT, TYPE_NO, REAL_ID)
     * VALUES (?, ?, ?, ?, ?)".
     */
    private String getInsertPreparedStatementSASWFOperandAttributes(final TableDefinition srcTableDefinition,
                                                                    final TableDefinition targetTableDefinition) {
        final String commaSpace = ", ";
        final String commaSpaceToken = ", ?";
        final String[] columnNames =
            new String[]{
                getTargetColumnName("OPERAND_ID", targetTableDefinition),
                getTargetColumnName("NAME_NM", targetTableDefinition),
                getTargetColumnName("VALUE_TXT", targetTableDefinition),
                "TYPE_NO",
                "REAL_ID"
            };
        final int numColumns = columnNames.length;

        final StringBuilder sqlPreparedStatementBuffer =
            new StringBuilder(50 * numColumns)
                .append("INSERT INTO ")
                .append(targetTableDefinition.getTableName())
                .append(" (");
        final StringBuilder valuesBuffer = new StringBuilder(3 * numColumns);

        // Same separator pattern as the operand insert: the first column has no leading ", ", and
        // each later one adds one name and one placeholder.
        int index = 0;
        if (0 < numColumns) {
            sqlPreparedStatementBuffer.append(columnNames[index++]);
            valuesBuffer.append('?');
        }

        while (index < numColumns) {
            sqlPreparedStatementBuffer.append(commaSpace)
                .append(columnNames[index++]);
            valuesBuffer.append(commaSpaceToken);
        }

        sqlPreparedStatementBuffer.append(") VALUES (").append(valuesBuffer.toString()).append(')');

        final String sql = sqlPreparedStatementBuffer.toString();

        logSQLPreparedStatement(srcTableDefinition, targetTableDefinition, sql);
        return sql;
    }

}
