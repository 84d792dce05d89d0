/*
 * Serves paged document lists and single documents for a project: the whole collection, a topic, a
 * category (with its true-positive, false-positive and false-negative sets), a term or a concept.
 * Public methods first load the project, category or concept through a DAO and resolve the project
 * library. Most then open a workspace service and submit generated SAS code that writes temporary
 * WORK tables, and read those tables back with SQL through a data connection. Result rows become
 * Document objects with one "text" field and highlight annotations, which DTOUtils turns into
 * DTOs. Finally blocks destroy the services each method holds, logging cleanup errors instead of
 * throwing them.
 */
package com.ralnoro.ta.service.impl;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.LibraryService;
import com.ralnoro.svcs.resultsetviewing.types.CellType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetViewType;
import com.ralnoro.svcs.resultsetviewing.types.RowType;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.DatasetServiceInterface;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.NameValuePair;
import com.ralnoro.ta.dao.CategoryDAO;
import com.ralnoro.ta.dao.ConceptDAO;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.dto.DocumentDTO;
import com.ralnoro.ta.model.Annotation;
import com.ralnoro.ta.model.Category;
import com.ralnoro.ta.model.Concept;
import com.ralnoro.ta.model.DataSource;
import com.ralnoro.ta.model.Document;
import com.ralnoro.ta.model.Field;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.DocumentService;
import com.ralnoro.ta.service.ObjectNotFoundException;
import com.ralnoro.ta.service.SASExecutionException;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.util.DTOUtils;
import com.ralnoro.ta.service.util.FileUtils;
import com.ralnoro.ta.service.util.LibraryUtils;
import com.ralnoro.ta.service.util.ServiceConstants;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.task.Task;
import com.ralnoro.ta.util.ParamUtils;
import com.ralnoro.ta.util.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Dependencies arrive through setters and are checked in afterPropertiesSet, and
 * getWorkspaceService comes from the superclass. No request state is kept in fields. Each call
 * builds its own workspace, data, connection and dataset services and releases them before it
 * returns.
 */
public class DocumentServiceImpl extends AbstractWorkspaceServiceDependentService
        implements DocumentService, InitializingBean {
    // Injected Dependencies
    private ProjectDAO projectDAO;
    /**
     * Loads categories by id. The category methods reach the owning project through the returned
     * Category, not through projectDAO.
     */
    private CategoryDAO categoryDAO;
    /**
     * Looks up concepts by id. Only the concept's name is used, spliced into generated code as the
     * quoted role value that terms must carry.
     */
    private ConceptDAO conceptDAO;
    /**
     * Resolves a project's library from its library id. It also renders the libname statement that
     * opens each generated program, so later dataset references can use the project libref.
     */
    private LibraryService libraryService;
    /**
     * Only its has-run property is read. When the project's flag for that property is false, the
     * all-categories count returns 0 and the all-categories listing returns an empty list, without
     * touching the workspace.
     */
    private Task termsTask;

    // SQL Queries
    private static final String SELECT_DOCUMENTS = "SELECT _DOCUMENT_, {0}, _sentiment FROM {1}";
    /**
     * Fetches one document's text or file-path column. {0} is the column, {1} the output documents
     * table, and {2} an id already reduced to a plain integer by toIntegerLiteral.
     */
    private static final String SELECT_DOCUMENT = "SELECT {0} FROM {1} WHERE _DOCUMENT_ = {2}";
    /**
     * Columns are read by position in listTopicDocuments: text, id, relevance, sentiment.
     * Reordering this select list means changing those index reads too.
     */
    private static final String SELECT_TOPIC_DOCUMENTS = "SELECT {0}, _DOCUMENT_, _relevance, _sentiment FROM {1} ORDER BY _relevance DESC";
    /**
     * {0} is the topic positions table, {1} the terms table, {2} the topic id and {3} the document
     * id. The PARENT test sits in the ON clause of a LEFT JOIN. A position whose term has a
     * non-missing parent therefore still comes back, only with an empty Attribute. Rows come in
     * offset order, which the clipping loop in getTopicDocument relies on.
     */
    private static final String SELECT_TOPIC_DOCUMENT_ANNOTATIONS = "SELECT t2.Attribute, t1._OFFSET_, t1._LENGTH_ " +
            "FROM {0} t1 LEFT JOIN {1} t2 ON (t1._TERMNUM_ = t2.KEY AND (t2.PARENT = .)) WHERE t1._topicid = {2} AND " +
            "t1._DOCUMENT_ = {3} ORDER BY t1._OFFSET_";
    /**
     * Used for topic pages. {0} is the topic positions table, {1} the topic id, {2} the page table
     * and {3} the summary size. Only spans ending before the summary size are returned. With a
     * size of 200, offset 190 and length 15 give 205 and the span is dropped.
     */
    private static final String SELECT_TOPIC_DOCUMENT_SNIPPET_ANNOTATIONS = "SELECT _document_, _offset_, _length_ " +
            "FROM {0} WHERE _topicid = {1} AND _document_ IN (SELECT _document_ FROM {2}) AND " +
            "(_offset_+_length_) < {3} ORDER BY _document_, _offset_, _length_ DESC";
    /**
     * Both category listing helpers read these columns by index: id, snippet, sentiment. The id
     * column is _document_id because the generated code renames _DOCUMENT_ before writing the page
     * table.
     */
    private static final String SELECT_CATEGORY_DOCUMENTS = "SELECT _document_id, {0}, _sentiment FROM {1}";
    /**
     * Highlight query for one category document. {1} must already be wrapped in single quotes
     * because column_name holds the category column name as a string value. {2} is the integer
     * document id. The start_offset order is what lets the clipping loop stop early.
     */
    private static final String SELECT_CATEGORY_DOCUMENT_ANNOTATIONS = "SELECT name, start_offset, " +
            "end_offset FROM {0} WHERE column_name = {1} AND document_id = {2} ORDER BY start_offset";
    /**
     * The offset test reduces to end_offset < {3}. With snippet size 100, start 40 and end 60
     * pass, while end 120 is dropped. {2} is the page table, so only annotations of documents on
     * the current page come back.
     */
    private static final String SELECT_CATEGORY_DOCUMENT_SNIPPET_ANNOTATIONS =
            "SELECT document_id, name, start_offset, end_offset FROM {0} " +
                    "WHERE column_name = {1} AND document_id IN (SELECT _document_id FROM {2}) AND " +
                    "(start_offset + (end_offset - start_offset)) " + "< {3} ORDER BY document_id, start_offset";
    /**
     * Counts distinct ids in the category positions table. A document that appears in several
     * categories, or several times in one, is counted once.
     */
    private static final String SELECT_NUM_DOCUMENTS_ALL_CATEGORIES = "SELECT COUNT(DISTINCT document_id) FROM {0}";
    /**
     * Read by index as id, snippet, sentiment. {1} names the page table that listTermDocuments'
     * generated code has just written.
     */
    private static final String SELECT_TERM_DOCUMENTS = "SELECT _document_, {0}, _sentiment FROM {1}";
    /**
     * Takes every row of the position table. The generated code has already limited it to the
     * chosen term keys and the page's documents, and ordered it by document and offset.
     */
    private static final String SELECT_TERM_POSITIONS = "SELECT _document_, _offset_, _length_ FROM {0}";
    /**
     * Parent form. {1} is the parent key and {3} the terms table, so every key whose parent is
     * that term is highlighted in document {2}. MessageFormat allows placeholders in any order, so
     * both term patterns can share one argument array.
     */
    private static final String SELECT_TERM_DOCUMENT_ANNOTATIONS_FOR_PARENT =
            "SELECT _offset_, _length_ " + "FROM {0} WHERE _termnum_ IN (SELECT key FROM {3} WHERE parent = {1}) " +
                    "and _document_ = {2} ORDER BY _offset_";
    /**
     * Single-term form. Only {0}, {1} and {2} appear, so the terms table passed as the fourth
     * argument is simply not used.
     */
    private static final String SELECT_TERM_DOCUMENT_ANNOTATIONS =
            "SELECT " + "_offset_, _length_ FROM {0} WHERE _termnum_ = {1} and _document_ = {2} " +
                    "ORDER BY _offset_";
    /**
     * Same column order as the term query. {1} is the concept page table built by
     * listConceptDocuments.
     */
    private static final String SELECT_CONCEPT_DOCUMENTS = "SELECT _document_, {0}, _sentiment FROM {1}";
    /**
     * Position rows for the concept page. The generated code has already filtered them by role and
     * by snippet size, and ordered them by document and offset.
     */
    private static final String SELECT_CONCEPT_POSITIONS = "SELECT _document_, _offset_, _length_ FROM {0}";
    /**
     * Has no WHERE clause because getConceptDocument's generated code leaves only that document's
     * concept spans, in offset order, in the table named by {0}.
     */
    private static final String SELECT_CONCEPT_DOCUMENT_ANNOTATIONS = "SELECT _offset_, _length_ FROM {0}";

    /**
     * A WORK table written by generated code and read back by the following query. WORK tables
     * belong to the workspace session, so the query must go through the same workspace service
     * that ran the code.
     */
    private static final String SUB_DOCS_DS = "work.sub_docs";

    private static final Logger logger = Logger.getLogger(DocumentServiceImpl.class);

    /**
     * Returns one page of the project's documents with summary text and sentiment, in the order
     * the query returns the page rows. The page covers output-document rows offset+1 through
     * offset+limit. An unknown project gives ObjectNotFoundException. Lookup, code or query
     * failures give ServiceException.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DocumentDTO> listProjectDocuments(String projectId, int offset, int limit)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("id", projectId, logger);
        ParamUtils.verifyOffsetAndLimit(offset, limit, logger);
        // Used only by the duration log at the end, which runs only when no exception was thrown,
        // so failed calls are not timed.
        Long startTime = Calendar.getInstance().getTimeInMillis();
        logger.log(Level.INFO, "id: " + projectId + ", offset: " + offset + ", limit: " + limit);

        // Find the project by id
        Project project;
        try {
            // Any DAO failure becomes ServiceException, while a null result below becomes
            // ObjectNotFoundException. That split lets callers tell an unknown id from a broken
            // lookup. The other public methods repeat the same pattern.
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }
        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        // These are declared outside the try so the finally block can destroy whichever services
        // were created before a failure. Each stays null until its creation succeeds, and the null
        // checks skip the rest.
        List<DocumentDTO> documents = new ArrayList<DocumentDTO>();
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;
        WorkspaceServiceHelper workspaceServiceHelper = null;

        try {
            // Get the project data library
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            // This statement is added first to the code list. The project libref then exists in
            // the workspace before any later step reads &docs_ds through it.
            String projectLibnameStatement =
                    libraryService.generateLibname(projectLibrary, null, null, true, true, true);

            // Get a workspace service
            workspaceService = getWorkspaceService(projectLibrary);

            // Create the code array
            List<String> sasCodeLines = new ArrayList<String>();
            sasCodeLines.add(projectLibnameStatement);

            // Get the project data source
            DataSource dataSource = project.getDataSource();

            // Set up the parse variable
            String columnName = "TEXT";
            // Data set sources name their text column in the columnName property. Other source
            // types keep the default TEXT column.
            if (dataSource.getType() == DataSource.Type.DATA_SET) {
                columnName = dataSource.getProperty("columnName");
            }
            sasCodeLines.add("%let parsevar=" + columnName + ";");

            // Calculate the range for the batch
            int firstobs = offset + 1;
            // Turns the zero-based offset into inclusive 1-based row numbers for FIRSTOBS and OBS.
            // Offset 20 with limit 10 selects rows 21 through 30.
            int lastobs = offset + limit;
            // Most sources return a derived _summary column. Directory sources return their TEXT
            // column as is, because textvar then equals columnName.
            String textvar = "_summary";
            if (dataSource.getType() == DataSource.Type.DIRECTORY) {
                textvar = columnName;
            }

            sasCodeLines.add("%let textvar=" + textvar + ";");

            sasCodeLines.add("%let offset=" + firstobs + ";");
            sasCodeLines.add("%let lastobs=" + lastobs + ";");
            sasCodeLines.add("%let summary_size=" + ServiceConstants.DOCUMENT_SUMMARY_SIZE + ";");
            sasCodeLines.add("%let sub_docs=" + SUB_DOCS_DS + ";");
            sasCodeLines.add("%let docs_ds=" + StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                    project.getProperty(Property.OUT_DOCS_DATA_SET_NAME)) + ";");
            // Writes the page into work.sub_docs, keeping only the three columns the query reads.
            // FIRSTOBS and OBS slice the output documents table directly, so paging follows that
            // table's row order.
            sasCodeLines.add("data &sub_docs(keep=&textvar _DOCUMENT_ _sentiment);");
            sasCodeLines.add("set &docs_ds(firstobs=&offset obs=&lastobs);");
            // Data set sources build the summary here. If the column holds file references, INFILE
            // with FILEVAR opens the file named in &parsevar and reads a record of at most
            // summary_size characters. Otherwise KSUBSTR takes the first summary_size characters
            // of the column. Directory sources skip both branches.
            if (dataSource.getType() == DataSource.Type.DATA_SET) {
                if (dataSource.getIsReference()) {
                    sasCodeLines.add("infile txtfile filevar = &parsevar truncover lrecl=&summary_size;");
                    sasCodeLines.add("input &textvar $1000.;");
                } else {
                    sasCodeLines.add("&textvar=ksubstr(&parsevar, 1, &summary_size);");
                }
            }
            sasCodeLines.add("run;");
            // Logs the whole generated program, one code line per output line, for diagnosing
            // failed runs.
            logger.log(Level.INFO, StringUtils.buildStr(sasCodeLines, System.getProperty("line.separator")));

            // Submit the code
            workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
            // Must complete before the query below, which reads the table this code writes. The
            // helper is destroyed in the finally block with the other services.
            workspaceServiceHelper.submitSASCode(sasCodeLines, true);

            // Get a data service
            dataService = workspaceService.getDataService(null);

            // Create a data connection
            dataConnectionService = dataService.createDataConnection(new CreateDataConnection());

            // Execute the query
            Object[] queryValues = new Object[]{textvar, SUB_DOCS_DS};
            // With a data set source this gives SELECT _DOCUMENT_, _summary, _sentiment FROM
            // work.sub_docs. The three cells are then read by position.
            String queryStr = MessageFormat.format(SELECT_DOCUMENTS, queryValues);
            logger.log(Level.INFO, "Query string: " + queryStr);
            datasetService = dataConnectionService.executeQuery(queryStr);
            // Log the number of docs returned
            int numDocuments = datasetService.getResultSetRowCount().intValue();
            logger.log(Level.INFO, "number of documents: " + numDocuments);
            // Pull the data and build a list of documents
            ResultSetViewType resultSetView = datasetService.viewNext();
            // Results arrive in views. The loop keeps calling viewNext until a view reports that
            // it is after the last row.
            while (!resultSetView.isAfterLast()) {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    // Ids come back as numeric text, so they are parsed as Float and truncated to
                    // an int. For example "  17.0" becomes "17", matching the plain ids used
                    // elsewhere.
                    String documentId = Integer.valueOf(Float.valueOf(cells.get(0).getContent().trim()).intValue())
                            .toString();
                    // Only trailing blanks are stripped below, so leading whitespace of the text
                    // is kept.
                    String documentText = cells.get(1).getContent();
                    String sentiment = cells.get(2).getContent().trim();
                    // Remove trailing spaces
                    documentText = org.apache.commons.lang.StringUtils.stripEnd(documentText, " ");

                    // Build the document
                    Document document = new Document(documentId);
                    Field textField = new Field("text", documentText);
                    document.getFields().add(textField);
                    document.setSentiment(sentiment);
                    // Every document carries the project's session encoding, as in every other
                    // listing here.
                    document.setSessionEncoding(project.getProperty(Property.SESSION_ENCODING));
                    // Add the document
                    documents.add(DTOUtils.buildDocumentDTO(document));
                }
                resultSetView = datasetService.viewNext();
            }
        } catch (SASExecutionException e) {
            // Caught before the general handler, so the execution error's own message reaches the
            // caller unchanged and is not logged again. Every other exception is logged and
            // replaced by the generic listing message.
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to list project documents.", e);
            throw new ServiceException(ResourceBundle.getString("document.listDocuments.error.txt"), e);
        } finally {
            // Releases innermost first: dataset, connection, data service, helper, workspace.
            // Errors here are only logged, so a cleanup failure never replaces the returned list
            // or an exception already on its way out.
            try {
                // Destroy all WIP services
                if (null != datasetService) {
                    datasetService.destroy();
                }
                if (null != dataConnectionService) {
                    dataConnectionService.destroy();
                }
                if (null != dataService) {
                    dataService.destroy();
                }
                if (null != workspaceServiceHelper) {
                    workspaceServiceHelper.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
                // Intentionally don't throw exception and log error
            }
        }
        logger.log(Level.INFO, "Time to fetch documents: " + DurationFormatUtils.formatDurationHMS(
                Calendar.getInstance().getTimeInMillis() - startTime));
        return documents;
    }

    /**
     * Returns one page of a topic's documents, most relevant first, each with summary text,
     * sentiment, relevance and highlights of topic terms inside the summary. Documents are those
     * whose topic_<id> column is 1, ranked by topic_raw<id>. Relevance is each raw weight divided
     * by the topic's highest raw weight. An unknown project gives ObjectNotFoundException, and
     * other failures give ServiceException.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DocumentDTO> listTopicDocuments(String projectId, String topicId, int offset, int limit)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("topicId", topicId, logger);
        ParamUtils.verifyOffsetAndLimit(offset, limit, logger);
        Long startTime = Calendar.getInstance().getTimeInMillis();
        logger.log(Level.INFO, "projectId: " + projectId + ", topicId: " + topicId + ", offset: " + offset +
                ", limit: " + limit);

        // Find the project by id
        Project project;
        try {
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }
        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        List<DocumentDTO> documents = new ArrayList<DocumentDTO>();
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface documentDatasetService = null;
        DatasetServiceInterface termPosDatasetService = null;
        WorkspaceServiceHelper workspaceServiceHelper = null;
        try {
            // Get the project data library
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            String projectLibnameStatement =
                    libraryService.generateLibname(projectLibrary, null, null, true, true, true);

            // Get a workspace service
            workspaceService = getWorkspaceService(projectLibrary);

            // Create the code array
            List<String> sasCodeLines = new ArrayList<String>();
            sasCodeLines.add(projectLibnameStatement);

            // Get the project data source
            DataSource dataSource = project.getDataSource();
            // Set up the parse variable
            String columnName = "TEXT";
            if (dataSource.getType() == DataSource.Type.DATA_SET) {
                columnName = dataSource.getProperty("columnName");
            }

            sasCodeLines.add("%let parsevar=" + columnName + ";");

            // Calculate the range for the batch
            int firstobs = offset + 1;
            int lastobs = offset + limit;
            String textvar = "_summary";
            if (dataSource.getType() == DataSource.Type.DIRECTORY) {
                textvar = columnName;
            }

            sasCodeLines.add("%let textvar=" + textvar + ";");

            // This is the default divisor. The data _null_ step below overwrites it with the top
            // raw weight, so it stays 0 only when the topic has no documents.
            sasCodeLines.add("%let max_wgt=0;");
            sasCodeLines.add("%let offset=" + firstobs + ";");
            sasCodeLines.add("%let lastobs=" + lastobs + ";");
            // toIntegerLiteral turns the topic id into a plain integer, so it can form the column
            // names topic_&topicid and topic_raw&topicid. %kleft drops leading blanks, so id 7
            // yields topic_7.
            sasCodeLines.add("%let topicid=%kleft(" + toIntegerLiteral(topicId) + ");");
            sasCodeLines.add("%let summary_size=" + ServiceConstants.DOCUMENT_SUMMARY_SIZE + ";");
            sasCodeLines.add("%let sub_docs=" + SUB_DOCS_DS + ";");
            sasCodeLines.add("%let doc_topics_ds=" +
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.DOC_TOPICS_DATA_SET_NAME)) + ";");
            // Sorts all of the topic's documents by descending raw weight. The page slice and the
            // maximum weight read from the first row both depend on that order.
            sasCodeLines.add("proc sort data=&doc_topics_ds(where=(topic_&topicid = 1)) out=_topic_docs;");
            sasCodeLines.add("by descending topic_raw&topicid; run;");
            // Reads only the first sorted row, the strongest document, and stores its raw weight
            // in max_wgt for the next step.
            sasCodeLines.add("data _null_;");
            sasCodeLines.add("set _topic_docs(obs=1);");
            sasCodeLines.add("call symput('max_wgt', topic_raw&topicid); run;");
            sasCodeLines.add("data &sub_docs(keep=&textvar _DOCUMENT_ _relevance _sentiment);");
            sasCodeLines.add("set _topic_docs(firstobs=&offset obs=&lastobs);");
            // Normalises against the top document. Raw 0.42 with max 0.84 gives 0.5, rounded to
            // three decimals. A zero or negative maximum gives relevance 0 instead of a division.
            sasCodeLines.add("if &max_wgt > 0 then _relevance=round(topic_raw&topicid/&max_wgt,.001);");
            sasCodeLines.add("else _relevance=0;");
            // Builds the summary exactly as listProjectDocuments does: read from the referenced
            // file, cut from the column, or for directory sources left as the TEXT column.
            if (dataSource.getType() == DataSource.Type.DATA_SET) {
                if (dataSource.getIsReference()) {
                    sasCodeLines.add("infile txtfile filevar = &parsevar truncover lrecl=&summary_size;");
                    sasCodeLines.add("input &textvar $1000.;");
                } else {
                    sasCodeLines.add("&textvar=ksubstr(&parsevar, 1, &summary_size);");
                }
            }
            sasCodeLines.add("run;");
            // Submit the code
            workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
            workspaceServiceHelper.submitSASCode(sasCodeLines, true);
            // Get a data service
            dataService = workspaceService.getDataService(null);

            // Create a data connection
            dataConnectionService = dataService.createDataConnection(new CreateDataConnection());

            // Execute the query
            Object[] queryValues = new Object[]{textvar, SUB_DOCS_DS};
            // Sorts by _relevance, but the rows go into a HashMap below, so that order does not
            // survive to the result.
            String queryStr = MessageFormat.format(SELECT_TOPIC_DOCUMENTS, queryValues);
            logger.log(Level.INFO, queryStr);
            documentDatasetService = dataConnectionService.executeQuery(queryStr);

            // Keyed by document id so the highlight rows that follow can be attached to the right
            // document.
            Map<String, Document> docMap = new HashMap<String, Document>();
            // Pull the doc data and build a list of documents.
            ResultSetViewType resultSetView = documentDatasetService.viewNext();
            while (!resultSetView.isAfterLast()) {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    String documentText = cells.get(0).getContent();
                    String documentId = Integer.valueOf(Float.valueOf(cells.get(1).getContent().trim()).intValue())
                            .toString();
                    // Relevance is kept as a Double for the final sort. The SAS step gives it at
                    // most three decimals.
                    Double relevance = Double.valueOf(cells.get(2).getContent().trim());
                    String sentiment = cells.get(3).getContent().trim();
                    // Remove trailing spaces
                    documentText = org.apache.commons.lang.StringUtils.stripEnd(documentText, " ");

                    // Build the document
                    Document document = new Document(documentId);
                    Field textField = new Field("text", documentText);
                    document.getFields().add(textField);
                    document.setRelevance(relevance);
                    document.setSentiment(sentiment);
                    document.setSessionEncoding(project.getProperty(Property.SESSION_ENCODING));
                    docMap.put(documentId, document);
                }
                resultSetView = documentDatasetService.viewNext();
            }

            // Set all of the positions for the doc snippets in the current set.
            Object[] posQueryValues =
                    new Object[]{StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.TOPIC_POS_DATA_SET_NAME)), toIntegerLiteral(topicId),
                            SUB_DOCS_DS,
                            ServiceConstants.DOCUMENT_SUMMARY_SIZE.toString()};
            // All arguments are passed as strings: the topic id from toIntegerLiteral and the
            // summary size from toString. MessageFormat inserts strings verbatim, whereas a
            // numeric argument would be formatted with locale grouping such as 1,000.
            String posQueryStr = MessageFormat.format(SELECT_TOPIC_DOCUMENT_SNIPPET_ANNOTATIONS, posQueryValues);
            logger.log(Level.INFO, posQueryStr);
            termPosDatasetService = dataConnectionService.executeQuery(posQueryStr);
            // The count is only logged. The loop below relies on viewNext and isAfterLast, not on
            // this number.
            int annotationCnt = termPosDatasetService.getResultSetRowCount().intValue();
            logger.log(Level.INFO, "annotation count: " + annotationCnt);
            resultSetView = termPosDatasetService.viewNext();
            // This do-while handles the first fetched view before testing isAfterLast. Later views
            // are fetched at the bottom of the loop.
            do {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    String documentId = Integer.valueOf(Float.valueOf(cells.get(0).getContent().trim()).intValue())
                            .toString();
                    // Offsets and lengths arrive as numeric text such as "12.0" and are truncated
                    // to ints.
                    Integer termOffset = Float.valueOf(cells.get(1).getContent().trim()).intValue();
                    Integer termLength = Float.valueOf(cells.get(2).getContent().trim()).intValue();

                    // Every position row belongs to a page document because the query limits
                    // _document_ to work.sub_docs. The lookup therefore finds the document built
                    // above.
                    Document doc = docMap.get(documentId);
                    // The end is inclusive: offset 12 and length 5 cover characters 12 through 16.
                    doc.getField("text").getAnnotations().add(
                            new Annotation(Annotation.Type.HIGHLIGHT, termOffset,
                                    termOffset + termLength - 1));
                    docMap.put(documentId, doc);
                }

                resultSetView = termPosDatasetService.viewNext();
            } while (!resultSetView.isAfterLast());

            // HashMap iteration order is arbitrary, so the list built here is unordered until the
            // sort below.
            for (Map.Entry<String, Document> entry : docMap.entrySet()) {
                documents.add(DTOUtils.buildDocumentDTO(entry.getValue()));
            }
            // Sort by document relevance
            Collections.sort(documents, new Comparator<DocumentDTO>() {
                @Override
                public int compare(DocumentDTO d1, DocumentDTO d2) {
                    Double diff = d2.getRelevance() - d1.getRelevance();
                    return diff > 0.0 ? 1 : diff < 0.0 ? -1 : 0;
                }
            });
        } catch (SASExecutionException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to list topic documents.", e);
            throw new ServiceException(ResourceBundle.getString("document.listDocuments.error.txt"), e);
        } finally {
            try {
                // Destroy all WIP services
                if (null != documentDatasetService) {
                    documentDatasetService.destroy();
                }
                if (null != termPosDatasetService) {
                    termPosDatasetService.destroy();
                }
                if (null != dataConnectionService) {
                    dataConnectionService.destroy();
                }
                if (null != dataService) {
                    dataService.destroy();
                }
                if (null != workspaceServiceHelper) {
                    workspaceServiceHelper.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
                // Intentionally don't throw exception and log error
            }
        }
        logger.log(Level.INFO, "Time to fetch documents: " + DurationFormatUtils.formatDurationHMS(
                Calendar.getInstance().getTimeInMillis() - startTime));
        return documents;
    }

    /**
     * Loads the category, then lists its page through the four-argument helper, keyed by the
     * category's dataset column name. If the category's document count is zero it returns an
     * immutable empty list without opening a workspace.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DocumentDTO> listCategoryDocuments(String categoryId, int offset, int limit)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("categoryId", categoryId, logger);
        ParamUtils.verifyOffsetAndLimit(offset, limit, logger);
        // Find the category by id
        Category category;
        try {
            category = categoryDAO.getWithId(categoryId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch category with id = '" + categoryId + "'.", e);
            // Unlike the project lookups, this failure message is built inline rather than taken
            // from the resource bundle.
            throw new ServiceException("Error, unable to fetch category with id = '" + categoryId + "'.", e);
        }
        if (null == category) {
            logger.log(Level.ERROR, "Error, category with id = '" + categoryId + "'.");
            throw new ObjectNotFoundException(
                    ResourceBundle.getString("category.notFound.error.fmt.txt", categoryId));
        }

        // This shortcut avoids the workspace round trip. It also means the count held on the
        // Category decides whether the dataset is queried at all.
        if (category.getNumDocuments() > 0) {
            return listCategoryDocuments(category.getProject(), category.generateDatasetColumnName(), offset, limit);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Lists documents flagged 1 in the category's rule column and 1 in the truth column, via the
     * seven-argument helper with scored=true and truth=true. Returns an empty list without
     * workspace work when the category's true-positive count is zero.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DocumentDTO> listCategoryTruePositiveDocuments(String categoryId, int offset, int limit)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("categoryId", categoryId, logger);
        ParamUtils.verifyOffsetAndLimit(offset, limit, logger);
        // Find the category by id
        Category category;
        try {
            category = categoryDAO.getWithId(categoryId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch category with id = '" + categoryId + "'.", e);
            throw new ServiceException("Error, unable to fetch category with id = '" + categoryId + "'.", e);
        }
        if (null == category) {
            logger.log(Level.ERROR, "Error, category with id = '" + categoryId + "'.");
            throw new ObjectNotFoundException(
                    ResourceBundle.getString("category.notFound.error.fmt.txt", categoryId));
        }

        // Both column names start as the category's own. When the category has no base-truth
        // values, the truth column is taken from its direct parent instead.
        if (category.getTruePositive() > 0) {
            String categoryColumnName = category.generateDatasetColumnName();
            String parentCategoryColumnName = categoryColumnName;
            if (!category.getHasBaseTruthValues()) {
                parentCategoryColumnName = category.getParent().generateDatasetColumnName();
            }

            return listCategoryDocuments(category.getProject(), parentCategoryColumnName, categoryColumnName,
                    true, true, offset, limit);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    @Transactional(readOnly = true)
    public List<DocumentDTO> listCategoryFalsePositiveDocuments(String categoryId, int offset, int limit)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("categoryId", categoryId, logger);
        ParamUtils.verifyOffsetAndLimit(offset, limit, logger);
        // Find the category by id
        Category category;
        try {
            category = categoryDAO.getWithId(categoryId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch category with id = '" + categoryId + "'.", e);
            throw new ServiceException("Error, unable to fetch category with id = '" + categoryId + "'.", e);
        }
        if (null == category) {
            logger.log(Level.ERROR, "Error, category with id = '" + categoryId + "'.");
            throw new ObjectNotFoundException(
                    ResourceBundle.getString("category.notFound.error.fmt.txt", categoryId));
        }

        // Same as the true-positive case, but with scored=true and truth=false. Rule column 1 and
        // truth column 0 select documents scored into the category without truth support.
        if (category.getFalsePositive() > 0) {
            String categoryColumnName = category.generateDatasetColumnName();
            String parentCategoryColumnName = categoryColumnName;
            if (!category.getHasBaseTruthValues()) {
                parentCategoryColumnName = category.getAutoGeneratedAncestor().generateDatasetColumnName();
            }

            return listCategoryDocuments(category.getProject(), parentCategoryColumnName, categoryColumnName,
                    true, false, offset, limit);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    @Transactional(readOnly = true)
    public List<DocumentDTO> listCategoryFalseNegativeDocuments(String categoryId, int offset, int limit)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("categoryId", categoryId, logger);
        ParamUtils.verifyOffsetAndLimit(offset, limit, logger);
        // Find the category by id
        Category category;
        try {
            category = categoryDAO.getWithId(categoryId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch category with id = '" + categoryId + "'.", e);
            throw new ServiceException("Error, unable to fetch category with id = '" + categoryId + "'.", e);
        }
        if (null == category) {
            logger.log(Level.ERROR, "Error, category with id = '" + categoryId + "'.");
            throw new ObjectNotFoundException(
                    ResourceBundle.getString("category.notFound.error.fmt.txt", categoryId));
        }

        // False negatives use scored=false and truth=true: rule column 0 and truth column 1. The
        // zero-count shortcut and the ancestor fallback work as in the false-positive method.
        if (category.getFalseNegative() > 0) {
            String categoryColumnName = category.generateDatasetColumnName();
            String parentCategoryColumnName = categoryColumnName;
            if (!category.getHasBaseTruthValues()) {
                parentCategoryColumnName = category.getAutoGeneratedAncestor().generateDatasetColumnName();
            }

            return listCategoryDocuments(category.getProject(), parentCategoryColumnName, categoryColumnName,
                    false, true, offset, limit);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns one page of documents that contain a term, each with a snippet, sentiment and
     * highlights of the term's positions. With isParent the id matches every key whose parent is
     * that term; otherwise only the key itself. The page is cut from matching documents in
     * document-id order, and the result is sorted by numeric id.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DocumentDTO> listTermDocuments(String projectId, String termId, int offset, int limit,
                                               boolean isParent) throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("termId", termId, logger);
        ParamUtils.verifyOffsetAndLimit(offset, limit, logger);
        logger.log(Level.INFO, "projectId: " + projectId + ", termId: " + termId + ", offset: " + offset +
                ", limit: " + limit);

        Project project;
        try {
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }

        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        List<DocumentDTO> documents = new ArrayList<DocumentDTO>();
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface documentDatasetService = null;
        DatasetServiceInterface termPosDatasetService = null;
        WorkspaceServiceHelper workspaceServiceHelper = null;
        try {
            // Get the project data library
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            String projectLibnameStatement =
                    libraryService.generateLibname(projectLibrary, null, null, true, true, true);

            List<String> sasCode = new ArrayList<String>();
            sasCode.add(projectLibnameStatement);

            // Get the project data source
            DataSource dataSource = project.getDataSource();

            String columnName = "TEXT";
            if (dataSource.isDataSet()) {
                columnName = dataSource.getProperty("columnName");
            }
            // The text column macro. Data set sources use their configured column, and other
            // sources keep TEXT.
            sasCode.add("%let text=" + columnName + ";");

            // Directory sources return their TEXT column unchanged. Data set sources get a new
            // snippet column cut from the text further down.
            String snippetColumnName = "snippet";
            if (dataSource.isDirectory()) {
                snippetColumnName = "TEXT";
            }
            sasCode.add("%let snippet_column_name=" + snippetColumnName + ";");

            sasCode.add("%let snippet_size=" + ServiceConstants.SNIPPET_SIZE + ";");
            // Reduced to a plain integer so it can go straight into the parent= or key= comparison
            // in the generated SQL.
            sasCode.add("%let term_key=" + toIntegerLiteral(termId) + ";");
            sasCode.add("%let all_terms_ds=" +
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.ALL_TERMS_DATA_SET_NAME)) + ";");
            sasCode.add("%let out_docs_ds=" +
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.OUT_DOCS_DATA_SET_NAME)) + ";");
            // Inclusive 1-based bounds for FIRSTOBS and OBS: offset 0 with limit 25 gives rows 1
            // through 25 of the matching documents.
            sasCode.add("%let offset=" + (offset + 1) + ";");
            sasCode.add("%let limit=" + (offset + limit) + ";");
            sasCode.add("%let out_pos_ds=" +
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.ALL_OUT_POS_DATA_SET_NAME)) + ";");
            // WORK tables that live only for this workspace session. The queries below read
            // _temp_out_doc_ds and _temp_out_pos_ds by these same names.
            sasCode.add("%let temp_term_key_ds=_temp_term_key_ds;");
            sasCode.add("%let temp_out_doc_ds=_temp_out_doc_ds;");
            sasCode.add("%let temp_out_pos_ds=_temp_out_pos_ds;");

            // Step 1: collects the distinct term keys to match, either children of the term or the
            // term itself.
            sasCode.add("proc sql noprint;");
            sasCode.add("create table &temp_term_key_ds as");
            sasCode.add("select distinct key from &all_terms_ds");

            if (isParent) {
                sasCode.add("where parent=&term_key;");
            } else {
                sasCode.add("where key=&term_key;");
            }
            sasCode.add("quit;");

            // Step 2: selects documents containing any of those keys, ordered by _document_ so the
            // following MERGE BY _document_ receives sorted input.
            sasCode.add("proc sql noprint;");
            sasCode.add("create table &temp_out_doc_ds as");
            sasCode.add("select _document_, &text, _sentiment");
            sasCode.add("from &out_docs_ds");
            sasCode.add("where _document_ in (select distinct _document_ from &out_pos_ds where " +
                    "_termnum_ in (select distinct key from &temp_term_key_ds))");
            sasCode.add("order by _document_;");
            sasCode.add("quit;");

            // Step 3: FIRSTOBS and OBS take the page from the matched documents, and MERGE brings
            // in the output documents by id. IN=inC with "if inC" keeps only rows present in the
            // page, so unmatched output documents are dropped. The result replaces the same-named
            // work table.
            sasCode.add("data &temp_out_doc_ds(keep=_document_ &snippet_column_name _sentiment);");
            sasCode.add("merge &temp_out_doc_ds(IN=inC firstobs=&offset obs=&limit) &out_docs_ds;");
            sasCode.add("by _document_;");

            // Data set sources get a snippet made of the first snippet_size characters of the
            // text. Directory sources return TEXT as is.
            if (dataSource.isDataSet()) {
                sasCode.add("&snippet_column_name=ksubstr(&text, 1, &snippet_size);");
            }

            sasCode.add("if inC;");
            sasCode.add("run;");

            // Step 4: positions of the matched keys, restricted to the page's documents and
            // ordered by document and offset. Unlike the topic and category pages, these positions
            // are not cut to the snippet size.
            sasCode.add("proc sql noprint;");
            sasCode.add("create table &temp_out_pos_ds as");
            sasCode.add("select _document_, _offset_, _length_");
            sasCode.add("from &out_pos_ds");
            sasCode.add("where _termnum_ in (select distinct key from &temp_term_key_ds) and");
            sasCode.add("_document_ in (select _document_ from &temp_out_doc_ds)");
            sasCode.add("order by _document_, _offset_;");
            sasCode.add("quit;");

            // Get a workspace service
            workspaceService = getWorkspaceService(projectLibrary);

            // Submit the code
            workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
            // Must finish before the queries below, because they read the WORK tables this code
            // creates.
            workspaceServiceHelper.submitSASCode(sasCode, true);

            // Get a data service
            dataService = workspaceService.getDataService(null);

            // Create a data connection
            dataConnectionService = dataService.createDataConnection(new CreateDataConnection());

            // Execute the query
            Object[] documentQueryValues = new Object[]{snippetColumnName, "_temp_out_doc_ds"};
            // Produces SELECT _document_, snippet, _sentiment FROM _temp_out_doc_ds, or TEXT in
            // place of snippet for directory sources.
            String query = MessageFormat.format(SELECT_TERM_DOCUMENTS, documentQueryValues);
            Map<String, Document> documentIdToDocument = new HashMap<String, Document>();
            documentDatasetService = dataConnectionService.executeQuery(query);
            ResultSetViewType resultSetView = documentDatasetService.viewNext();
            // Add the document to the document map
            while (!resultSetView.isAfterLast()) {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    String documentId = Integer.valueOf(Float.valueOf(cells.get(0).getContent().trim()).intValue())
                            .toString();
                    String snippet = cells.get(1).getContent();
                    String sentiment = cells.get(2).getContent().trim();
                    snippet = org.apache.commons.lang.StringUtils.stripEnd(snippet, " ");
                    Document document = new Document(documentId);
                    document.getFields().add(new Field("text", snippet));
                    document.setSentiment(sentiment);
                    document.setSessionEncoding(project.getProperty(Property.SESSION_ENCODING));
                    documentIdToDocument.put(documentId, document);
                }
                resultSetView = documentDatasetService.viewNext();
            }
            // Get the annotations
            Object[] annotationQueryValues = new Object[]{"_temp_out_pos_ds"};
            query = MessageFormat.format(SELECT_TERM_POSITIONS, annotationQueryValues);
            logger.log(Level.INFO, query);
            termPosDatasetService = dataConnectionService.executeQuery(query);
            // Set the annotations for each document
            resultSetView = termPosDatasetService.viewNext();
            // The first view is handled before isAfterLast is tested. Each row's document is on
            // the page because step 4 restricted positions to the page table.
            do {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    String documentId = Integer.valueOf(Float.valueOf(cells.get(0).getContent().trim()).intValue())
                            .toString();
                    Integer termOffset = Float.valueOf(cells.get(1).getContent().trim()).intValue();
                    Integer termLength = Float.valueOf(cells.get(2).getContent().trim()).intValue();

                    Document doc = documentIdToDocument.get(documentId);
                    doc.getField("text").getAnnotations().add(
                            new Annotation(Annotation.Type.HIGHLIGHT, termOffset,
                                    termOffset + termLength - 1));
                    documentIdToDocument.put(documentId, doc);
                }

                resultSetView = termPosDatasetService.viewNext();
            } while (!resultSetView.isAfterLast());

            // Create the document list
            for (Map.Entry<String, Document> entry : documentIdToDocument.entrySet()) {
                // Map order is arbitrary, so the list is sorted by numeric id afterwards, the same
                // order the page was cut in.
                documents.add(DTOUtils.buildDocumentDTO(entry.getValue()));
            }
            // Sort the document list by document id
            Collections.sort(documents, new DocumentDTOIdComparator());
        } catch (Exception e) {
            // This single catch also covers code execution errors, so every failure in this method
            // carries the term-listing message.
            logger.log(Level.ERROR, "Error, unable to fetch documents for term.'", e);
            throw new ServiceException(ResourceBundle.getString("document.listTermDocuments.error.txt", e), e);
        } finally {
            // Errors during cleanup are only logged, so they cannot replace the returned list or
            // the exception already thrown.
            try {
                // Cleanup all services
                if (null != documentDatasetService) {
                    documentDatasetService.destroy();
                }
                if (null != dataConnectionService) {
                    dataConnectionService.destroy();
                }
                if (null != dataService) {
                    dataService.destroy();
                }
                if (null != termPosDatasetService) {
                    termPosDatasetService.destroy();
                }
                if (null != workspaceServiceHelper) {
                    workspaceServiceHelper.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to clean up WIP services.", e);
            }
        }

        return documents;
    }

    /**
     * Returns one page of documents containing a term whose role equals the concept's name. Each
     * document has a snippet, sentiment and highlights of such terms that end inside the snippet,
     * and the list is sorted by numeric id. The project and the concept must both exist, or
     * ObjectNotFoundException is thrown.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DocumentDTO> listConceptDocuments(String projectId, String conceptId, int offset, int limit)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("conceptId", conceptId, logger);
        ParamUtils.verifyOffsetAndLimit(offset, limit, logger);
        logger.log(Level.INFO,
                "projectId: " + projectId + ", conceptId: " + conceptId + ", offset: " + offset + ", limit: " + limit);

        Project project;
        try {
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }
        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        // Looked up after the project, so an unknown project is reported even when the concept id
        // is also unknown.
        Concept concept;
        try {
            concept = conceptDAO.getWithId(conceptId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch concept with id = '" + conceptId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("concept.fetching.error.fmt.txt", conceptId), e);
        }
        if (null == concept) {
            logger.log(Level.ERROR, "Error, concept with id = '" + conceptId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("concept.notFound.error.fmt.txt", conceptId));
        }


        List<DocumentDTO> documents = new ArrayList<DocumentDTO>();
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface documentDatasetService = null;
        DatasetServiceInterface conceptPosDatasetService = null;
        WorkspaceServiceHelper workspaceServiceHelper = null;
        try {
            // Get the project data library
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            String projectLibNameStatement =
                    libraryService.generateLibname(projectLibrary, null, null, true, true, true);

            List<String> sasCode = new ArrayList<String>();
            sasCode.add(projectLibNameStatement);

            // Get the project data source
            DataSource dataSource = project.getDataSource();

            String columnName = "TEXT";
            if (dataSource.isDataSet()) {
                columnName = dataSource.getProperty("columnName");
            }
            sasCode.add("%let text=" + columnName + ";");

            String snippetColumnName = "snippet";
            if (dataSource.isDirectory()) {
                snippetColumnName = "TEXT";
            }

            sasCode.add("%let tmp_concept_doc_ds=_temp_concept_doc_ds;");
            sasCode.add("%let tmp_out_doc_ds=_temp_out_doc_ds;");
            sasCode.add("%let tmp_out_pos_1_ds=_temp_out_pos_1_ds;");
            sasCode.add("%let tmp_out_pos_2_ds=_temp_out_pos_2_ds;");
            sasCode.add("%let snippet_column_name=" + snippetColumnName + ";");
            sasCode.add("%let snippet_size=" + ServiceConstants.SNIPPET_SIZE + ";");
            // The concept's name is wrapped in double quotes so the generated WHERE clauses
            // compare the role column with a string literal.
            sasCode.add("%let concept=\"" + concept.getName() + "\"" + ";");
            sasCode.add("%let out_docs_ds=" +
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.OUT_DOCS_DATA_SET_NAME)) + ";");
            sasCode.add("%let offset=" + (offset + 1) + ";");
            sasCode.add("%let limit=" + (offset + limit) + ";");

            sasCode.add("%let out_pos_ds=" +
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.ALL_OUT_POS_DATA_SET_NAME)) + ";");
            sasCode.add("%let terms_ds=" +
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.ALL_TERMS_DATA_SET_NAME)) + ";");

            // Step 1: distinct ids of documents that have at least one position whose term carries
            // that role, joining positions to terms on the term number.
            sasCode.add("proc sql noprint;");
            sasCode.add("create table &tmp_concept_doc_ds as ");
            sasCode.add("select distinct _document_ ");
            sasCode.add("from &out_pos_ds as l inner join ");
            sasCode.add("&terms_ds as r ");
            sasCode.add("on l._termnum_=r.key ");
            sasCode.add("where role=&concept;");
            sasCode.add("quit;");

            // Step 2: keeps only the requested slice of those documents, overwriting the same
            // table.
            sasCode.add("data &tmp_concept_doc_ds;");
            sasCode.add("set &tmp_concept_doc_ds(firstobs=&offset obs=&limit);");
            sasCode.add("run;");

            // Step 3: joins the slice back to the output documents to get text and sentiment. It
            // orders by _document_ because the next data step uses BY _document_.
            sasCode.add("proc sql noprint;");
            sasCode.add("create table &tmp_out_doc_ds as ");
            sasCode.add("select l._document_, l.&text, l._sentiment ");
            sasCode.add("from &out_docs_ds as l inner join ");
            sasCode.add("&tmp_concept_doc_ds as r ");
            sasCode.add("on l._document_ = r._document_ ");
            sasCode.add("order by _document_;");
            sasCode.add("quit;");

            // Builds the snippet for data set sources. BY here only needs the sorted input that
            // step 3 produced.
            sasCode.add("data &tmp_out_doc_ds(keep=_document_ &snippet_column_name _sentiment);");
            sasCode.add("set &tmp_out_doc_ds;");

            if (dataSource.isDataSet()) {
                sasCode.add("&snippet_column_name=ksubstr(&text, 1, &snippet_size);");
            }

            sasCode.add("by _document_;");
            sasCode.add("run;");

            // Step 4: every position in the page's documents whose span ends before snippet_size.
            // With size 200, offset 190 and length 5 (195) stays, while length 15 (205) is
            // dropped.
            sasCode.add("proc sql noprint;");
            sasCode.add("create table &tmp_out_pos_1_ds as");
            sasCode.add("select l._document_, l._offset_, l._length_, l._termnum_");
            sasCode.add("from &out_pos_ds as l inner join");
            sasCode.add("&tmp_out_doc_ds as r");
            sasCode.add("on l._document_=r._document_");
            sasCode.add("and (l._offset_ + l._length_) < &snippet_size;");
            sasCode.add("quit;");

            // Step 5: keeps only positions whose term has the concept role, ordered by document
            // and offset.
            sasCode.add("proc sql noprint;");
            sasCode.add("create table &tmp_out_pos_2_ds as");
            sasCode.add("select l._document_, l._offset_, l._length_");
            sasCode.add("from &tmp_out_pos_1_ds as l inner join");
            sasCode.add("&terms_ds as r");
            sasCode.add("on l._termnum_=r.key");
            sasCode.add("where r.role=&concept");
            sasCode.add("order by _document_, _offset_;");
            sasCode.add("quit;");

            // Get a workspace service
            workspaceService = getWorkspaceService(projectLibrary);

            // Submit the code
            workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
            workspaceServiceHelper.submitSASCode(sasCode, true);

            // Get a data service
            dataService = workspaceService.getDataService(null);

            // Create a data connection
            dataConnectionService = dataService.createDataConnection(new CreateDataConnection());

            // Execute the query
            Object[] documentQueryValues = new Object[]{snippetColumnName, "_temp_out_doc_ds"};
            // Same shape as the term query: id, snippet column and sentiment read from the concept
            // page table.
            String query = MessageFormat.format(SELECT_CONCEPT_DOCUMENTS, documentQueryValues);
            Map<String, Document> documentIdToDocument = new HashMap<String, Document>();
            documentDatasetService = dataConnectionService.executeQuery(query);
            ResultSetViewType resultSetView = documentDatasetService.viewNext();
            // Add the document to the document map
            while (!resultSetView.isAfterLast()) {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    String documentId = Integer.valueOf(Float.valueOf(cells.get(0).getContent().trim()).intValue())
                            .toString();
                    String snippet = cells.get(1).getContent();
                    String sentiment = cells.get(2).getContent().trim();
                    snippet = org.apache.commons.lang.StringUtils.stripEnd(snippet, " ");
                    Document document = new Document(documentId);
                    document.getFields().add(new Field("text", snippet));
                    document.setSentiment(sentiment);
                    document.setSessionEncoding(project.getProperty(Property.SESSION_ENCODING));
                    documentIdToDocument.put(documentId, document);
                }
                resultSetView = documentDatasetService.viewNext();
            }
            // Get the annotations
            Object[] annotationQueryValues = new Object[]{"_temp_out_pos_2_ds"};
            query = MessageFormat.format(SELECT_CONCEPT_POSITIONS, annotationQueryValues);
            logger.log(Level.INFO, query);
            conceptPosDatasetService = dataConnectionService.executeQuery(query);

            int annotationCnt = conceptPosDatasetService.getResultSetRowCount().intValue();
            logger.log(Level.INFO, "annotation count: " + annotationCnt);
            // Set the annotations for each document
            resultSetView = conceptPosDatasetService.viewNext();
            // The first view is processed before isAfterLast is checked. Every position belongs to
            // a page document because step 4 joined against the page table.
            do {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    String documentId = Integer.valueOf(Float.valueOf(cells.get(0).getContent().trim()).intValue())
                            .toString();
                    Integer termOffset = Float.valueOf(cells.get(1).getContent().trim()).intValue();
                    Integer termLength = Float.valueOf(cells.get(2).getContent().trim()).intValue();

                    // The found document is the same object held in the map. The annotation is
                    // added to it in place, so the put that follows stores the same reference
                    // again.
                    Document doc = documentIdToDocument.get(documentId);
                    doc.getField("text").getAnnotations().add(
                            new Annotation(Annotation.Type.HIGHLIGHT, termOffset,
                                    termOffset + termLength - 1));
                    documentIdToDocument.put(documentId, doc);
                }

                resultSetView = conceptPosDatasetService.viewNext();
            } while (!resultSetView.isAfterLast());

            // Create the document list
            for (Map.Entry<String, Document> entry : documentIdToDocument.entrySet()) {
                documents.add(DTOUtils.buildDocumentDTO(entry.getValue()));
            }
            // Sort the document list by document id
            Collections.sort(documents, new DocumentDTOIdComparator());
        } catch (Exception e) {
            // Any failure, including code execution errors, is logged and reported with the
            // concept-listing message.
            logger.log(Level.ERROR, "Error, unable to fetch documents for concept.'", e);
            throw new ServiceException(ResourceBundle.getString("document.listConceptDocuments.error.txt", e), e);
        } finally {
            try {
                // Cleanup all services
                if (null != documentDatasetService) {
                    documentDatasetService.destroy();
                }
                if (null != dataConnectionService) {
                    dataConnectionService.destroy();
                }
                if (null != dataService) {
                    dataService.destroy();
                }
                if (null != conceptPosDatasetService) {
                    conceptPosDatasetService.destroy();
                }
                if (null != workspaceServiceHelper) {
                    workspaceServiceHelper.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to clean up WIP services.", e);
            }
        }

        return documents;
    }

    /**
     * Returns one full document of the project without highlights. It reads through a data
     * connection that has the project library assigned. An unknown project gives
     * ObjectNotFoundException, while a missing document or any workspace failure gives
     * ServiceException.
     */
    @Override
    @Transactional(readOnly = true)
    public DocumentDTO getProjectDocument(String projectId, String documentId)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("documentId", documentId, logger);
        // Find the project by id
        Project project;
        try {
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }
        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        Document document = null;
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;

        try {
            // Get the project data library
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            // Get a workspace service
            workspaceService = getWorkspaceService(projectLibrary);

            // Get a data service
            dataService = workspaceService.getDataService(null);

            // Create a data connection
            dataConnectionService = getProjectDataConnectionService(dataService, projectLibrary);

            // getDocument uses the workspace and connection passed in but does not destroy them.
            // This method's finally block does.
            document = getDocument(workspaceService, dataConnectionService, projectLibrary, project, documentId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch document for id = '" + documentId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("document.fetch.error.fmt.txt", documentId), e);
        } finally {
            try {
                if (null != dataConnectionService) {
                    dataConnectionService.destroy();
                }
                if (null != dataService) {
                    dataService.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
                // Intentionally don't throw exception and log error
            }
        }
        // Built after cleanup. It is reached only when getDocument returned, so document is not
        // null here.
        return DTOUtils.buildDocumentDTO(document);
    }

    /**
     * Returns one full document with highlights of the topic's term positions, clipped to the
     * project's document size limit. The text comes from getDocument, and the spans come from one
     * join of the topic positions and terms tables.
     */
    @Override
    @Transactional(readOnly = true)
    public DocumentDTO getTopicDocument(String projectId, String topicId, String documentId)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("topicId", topicId, logger);
        ParamUtils.checkForNull("documentId", documentId, logger);
        // Find the project by id
        Project project;
        try {
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }
        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        Document document = null;
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;

        try {
            // Get the project data library
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));

            // Get a workspace service
            workspaceService = getWorkspaceService(projectLibrary);

            // Get a data service
            dataService = workspaceService.getDataService(null);

            // Create a data connection
            dataConnectionService = getProjectDataConnectionService(dataService, projectLibrary);
            document = getDocument(workspaceService, dataConnectionService, projectLibrary, project, documentId);

            // Add annotations to the document
            Field textField = document.getField("text");
            // Arguments follow the placeholders: positions table, terms table, topic id, document
            // id. Both ids go through toIntegerLiteral, so only integers are placed into the query
            // text.
            Object[] queryValues = new Object[]{StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.TOPIC_POS_DATA_SET_NAME)),
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.TERMS_DATA_SET_NAME)), toIntegerLiteral(topicId),
                    toIntegerLiteral(documentId)};
            String queryStr = MessageFormat.format(SELECT_TOPIC_DOCUMENT_ANNOTATIONS, queryValues);
            logger.log(Level.INFO, "Query String: " + queryStr);
            datasetService = dataConnectionService.executeQuery(queryStr);

            // Add any highlights
            int maxDocSize = project.getIntegerProperty(Property.DOCUMENT_SIZE_LIMIT);
            // DOCUMENT_SIZE_LIMIT is the same property getDocument passes when reading referenced
            // files, so spans are held to the text length the document can have.
            ResultSetViewType resultSetView = datasetService.viewNext();
            while (!datasetService.isAfterLast()) {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    String label = cells.get(0).getContent().trim();
                    int startOffset = Float.valueOf(cells.get(1).getContent().trim()).intValue();
                    int length = Float.valueOf(cells.get(2).getContent().trim()).intValue();

                    // Rows are in offset order, so once a start lies beyond the limit the
                    // remaining rows of this view are skipped.
                    if (startOffset > maxDocSize) {
                        break;
                    }

                    // The end is inclusive. Start 995 with length 10 gives end 1004. With a limit
                    // of 1000 that span is cut to 995..999, and the remaining rows of this view
                    // are skipped.
                    int endOffset = startOffset + length - 1;
                    if (endOffset > maxDocSize) {
                        textField.getAnnotations().add(new Annotation(Annotation.Type.HIGHLIGHT, startOffset,
                                maxDocSize - 1));
                        break;
                    }

                    // Spans that end within the limit are added unchanged.
                    textField.getAnnotations().add(new Annotation(Annotation.Type.HIGHLIGHT, startOffset,
                            endOffset));
                }

                resultSetView = datasetService.viewNext();
            }

        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch document for id = '" + documentId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("document.fetch.error.fmt.txt", documentId), e);
        } finally {
            try {
                if (null != datasetService) {
                    datasetService.destroy();
                }
                if (null != dataConnectionService) {
                    dataConnectionService.destroy();
                }
                if (null != dataService) {
                    dataService.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
                // Intentionally don't throw exception and log error
            }
        }
        return DTOUtils.buildDocumentDTO(document);
    }

    /**
     * Validates that the category exists, then delegates to the private overload with the
     * category's dataset column name. The category positions table stores that name in its
     * column_name field.
     */
    @Override
    @Transactional(readOnly = true)
    public DocumentDTO getCategoryDocument(String categoryId, String documentId)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("categoryId", categoryId, logger);
        ParamUtils.checkForNull("documentId", documentId, logger);
        // Validate that the category exists and get the full path to pass to getCategoryDocument(Project, String, String)
        Category category;
        try {
            category = categoryDAO.getWithId(categoryId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch category with id = '" + categoryId + "'.", e);
            throw new ServiceException("Error, unable to fetch category with id = '" + categoryId + "'.", e);
        }
        if (null == category) {
            logger.log(Level.ERROR, "Error, category with id = '" + categoryId + "'.");
            throw new ObjectNotFoundException(
                    ResourceBundle.getString("category.notFound.error.fmt.txt", categoryId) + "'.");
        }

        // The project comes from the category itself, so no project id is needed here.
        return getCategoryDocument(category.getProject(), category.generateDatasetColumnName(), documentId);
    }

    /**
     * Counts the distinct documents in the project's category positions table. Returns 0 without
     * opening a workspace when the terms task has not run, when HAS_CATEGORIES_BINARY is false, or
     * when the positions table is missing from the library.
     */
    @Override
    @Transactional(readOnly = true)
    public Integer getNumDocumentsAllCategories(String projectId) throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("id", projectId, logger);
        // Find the project by id
        Project project;
        try {
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }
        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        Integer numDocuments = 0;
        // Returns 0 directly when the terms task has not run. Checking first saves the library
        // lookup and the workspace.
        if (!project.getBooleanProperty(termsTask.getHasRunProperty())) {
            return 0;
        }

        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;

        // When the flag is false the whole block is skipped and the initial 0 is returned.
        if (project.getBooleanProperty(Property.HAS_CATEGORIES_BINARY)) {
            try {
                // Get the project data library
                Library projectLibrary = libraryService.getLibraryById(
                        new ObjectIdentity(31L, project.getLibraryId()));
                // Checked before any workspace is opened, so the early return needs no cleanup.
                // The services are still null, and the finally block only destroys non-null ones.
                if (!LibraryUtils.tableExists(projectLibrary,
                        project.getProperty(Property.CATEGORY_POS_DATA_SET_NAME))) {
                    return numDocuments;
                }
                // Get a workspace service
                workspaceService = getWorkspaceService(projectLibrary);

                // Get a data service
                dataService = workspaceService.getDataService(null);

                // Assigns the project libref on the connection itself because no libname statement
                // is submitted in this method. The query can then name libref.table directly.
                NameValuePair libRefNameValuePair = new NameValuePair();
                libRefNameValuePair.setName("librefs");
                libRefNameValuePair.setValue(projectLibrary.getLibref() + " '" +
                        LibraryUtils.getLibraryDirectory(projectLibrary) + "'");
                CreateDataConnection createDataConnection = new CreateDataConnection();
                createDataConnection.getProperties().add(libRefNameValuePair);
                // Create a data connection
                dataConnectionService = dataService.createDataConnection(createDataConnection);
                Object[] queryValues = new Object[]{
                        StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                                project.getProperty(Property.CATEGORY_POS_DATA_SET_NAME))};

                String queryStr = MessageFormat.format(SELECT_NUM_DOCUMENTS_ALL_CATEGORIES, queryValues);
                logger.log(Level.INFO, "Query string: " + queryStr);
                datasetService = dataConnectionService.executeQuery(queryStr);
                // A COUNT query returns one row. The guard only protects the read, leaving 0 when
                // the result is empty.
                if (datasetService.getResultSetRowCount().intValue() > 0) {
                    ResultSetViewType resultSetView = datasetService.viewNext();
                    // Pull the data
                    List<RowType> rows = resultSetView.getRows();
                    List<CellType> cells = rows.get(0).getRowData().getCells();
                    // The count arrives as numeric text, such as "42.0", and is truncated to an
                    // int.
                    numDocuments = Float.valueOf(cells.get(0).getContent().trim()).intValue();
                }
                logger.log(Level.INFO, "number of documents: " + numDocuments);
            } catch (SASExecutionException e) {
                throw new ServiceException(e.getMessage(), e);
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to get number of documents " +
                        "for all categories.", e);
                throw new ServiceException(ResourceBundle.getString("document.numDocuments.error.txt"), e);
            } finally {
                try {
                    // Destroy all WIP services
                    if (null != datasetService) {
                        datasetService.destroy();
                    }
                    if (null != dataConnectionService) {
                        dataConnectionService.destroy();
                    }
                    if (null != dataService) {
                        dataService.destroy();
                    }
                    if (null != workspaceService) {
                        workspaceService.destroy();
                    }
                } catch (Exception e) {
                    logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
                    // Intentionally don't throw exception and log error
                }
            }
        }
        return numDocuments;
    }

    /**
     * Returns one full document with highlights of a term, or with isParent of every term whose
     * parent is that key, clipped to the project's document size limit. The highlight pattern is
     * chosen by isParent, and both patterns share one argument array.
     */
    @Override
    @Transactional(readOnly = true)
    public DocumentDTO getTermDocument(String projectId, String termId, String documentId, boolean isParent)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("termId", termId, logger);
        ParamUtils.checkForNull("documentId", documentId, logger);

        // Find the project by id
        Project project;
        try {
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }
        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        Document document = null;
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;

        try {
            // Get the project data library
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));

            // Get a workspace service
            workspaceService = getWorkspaceService(projectLibrary);

            // Get a data service
            dataService = workspaceService.getDataService(null);

            // Create a data connection
            dataConnectionService = getProjectDataConnectionService(dataService, projectLibrary);
            document = getDocument(workspaceService, dataConnectionService, projectLibrary, project, documentId);

            // Add annotations to the document
            Field textField = document.getField("text");
            // Placeholder order: {0} positions table, {1} term key, {2} document id, {3} terms
            // table. The single-term pattern never reads {3}.
            Object[] queryValues = new Object[]{StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.ALL_OUT_POS_DATA_SET_NAME)),
                    toIntegerLiteral(termId), toIntegerLiteral(documentId),
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.ALL_TERMS_DATA_SET_NAME))};
            String queryStr;
            if (isParent) {
                queryStr = MessageFormat.format(SELECT_TERM_DOCUMENT_ANNOTATIONS_FOR_PARENT, queryValues);
            } else {
                queryStr = MessageFormat.format(SELECT_TERM_DOCUMENT_ANNOTATIONS, queryValues);
            }
            logger.log(Level.INFO, "Query String: " + queryStr);
            datasetService = dataConnectionService.executeQuery(queryStr);

            // Add any highlights
            int maxDocSize = project.getIntegerProperty(Property.DOCUMENT_SIZE_LIMIT);
            ResultSetViewType resultSetView = datasetService.viewNext();
            while (!datasetService.isAfterLast()) {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    // Positions come as offset and length, so the end is derived below rather than
                    // read.
                    int startOffset = Float.valueOf(cells.get(0).getContent().trim()).intValue();
                    int length = Float.valueOf(cells.get(1).getContent().trim()).intValue();

                    // Offset order lets the loop stop at the first start beyond the limit,
                    // skipping the remaining rows of this view.
                    if (startOffset > maxDocSize) {
                        break;
                    }

                    // A one-character term at offset 0 gives the span 0..0. A term that straddles
                    // the limit is cut to end at maxDocSize - 1.
                    int endOffset = startOffset + length - 1;
                    if (endOffset > maxDocSize) {
                        textField.getAnnotations().add(new Annotation(Annotation.Type.HIGHLIGHT, startOffset,
                                maxDocSize - 1));
                        break;
                    }
                    textField.getAnnotations().add(new Annotation(Annotation.Type.HIGHLIGHT, startOffset,
                            endOffset));
                }

                resultSetView = datasetService.viewNext();
            }

        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch document for id = '" + documentId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("document.fetch.error.fmt.txt", documentId), e);
        } finally {
            try {
                if (null != datasetService) {
                    datasetService.destroy();
                }
                if (null != dataConnectionService) {
                    dataConnectionService.destroy();
                }
                if (null != dataService) {
                    dataService.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
            }
        }
        return DTOUtils.buildDocumentDTO(document);
    }

    /**
     * Returns one full document with highlights of terms whose role equals the concept's name. It
     * first submits code that builds the document's concept positions as WORK tables. It then
     * reads them through a project data connection of the same workspace service.
     */
    @Override
    @Transactional(readOnly = true)
    public DocumentDTO getConceptDocument(String projectId, String conceptId, String documentId)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("conceptId", conceptId, logger);
        ParamUtils.checkForNull("documentId", documentId, logger);

        // Find the project by id
        Project project;
        try {
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }
        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        Concept concept;
        try {
            concept = conceptDAO.getWithId(conceptId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch concept with id = '" + conceptId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("concept.fetching.error.fmt.txt", conceptId), e);
        }
        if (null == concept) {
            logger.log(Level.ERROR, "Error, concept with id = '" + conceptId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("concept.notFound.error.fmt.txt", conceptId));
        }

        Document document = null;
        WorkspaceServiceInterface workspaceService = null;
        WorkspaceServiceHelper workspaceServiceHelper = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;
        try {
            // Get the project data library
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            String projectLibNameStatement =
                    libraryService.generateLibname(projectLibrary, null, null, true, true, true);

            // Get a workspace service
            workspaceService = getWorkspaceService(projectLibrary);
            // Created early because this method submits code before it opens any data connection.
            // It is destroyed in the finally block.
            workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);

            List<String> sasCode = new ArrayList<String>();
            sasCode.add(projectLibNameStatement);
            sasCode.add("%let tmp_out_pos_1_ds=_temp_out_pos_1_ds;");
            sasCode.add("%let tmp_out_pos_2_ds=_temp_out_pos_2_ds;");
            sasCode.add("%let out_pos_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.ALL_OUT_POS_DATA_SET_NAME)) + ";");
            sasCode.add("%let terms_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.ALL_TERMS_DATA_SET_NAME)) + ";");
            // The name is double-quoted so the role comparison in the generated SQL uses a string
            // literal.
            sasCode.add("%let concept=\"" + concept.getName() + "\"" + ";");
            // Reduced to a plain integer for the _document_ comparison in step 1.
            sasCode.add("%let document_id=" + toIntegerLiteral(documentId) + ";");
            // Step 1: every position of the one document, keeping the term number for the role
            // join.
            sasCode.add("proc sql noprint;");
            sasCode.add("create table &tmp_out_pos_1_ds as");
            sasCode.add("select _offset_, _length_, _termnum_");
            sasCode.add("from &out_pos_ds");
            sasCode.add("where _document_=&document_id;");
            sasCode.add("quit;");

            // Step 2: keeps positions whose term has the concept role, ordered by offset as the
            // clipping loop needs.
            sasCode.add("proc sql noprint;");
            sasCode.add("create table &tmp_out_pos_2_ds as");
            sasCode.add("select l._offset_, l._length_");
            sasCode.add("from &tmp_out_pos_1_ds as l inner join");
            sasCode.add("&terms_ds as r");
            sasCode.add("on l._termnum_=r.key");
            sasCode.add("where r.role=&concept");
            sasCode.add("order by l._offset_;");
            sasCode.add("quit;");

            // Must run before the query below, which reads _temp_out_pos_2_ds. The connection is
            // created afterwards from the same workspace service, so it sees that WORK table.
            workspaceServiceHelper.submitSASCode(sasCode, true);

            // Get a data service
            dataService = workspaceService.getDataService(null);

            // Create a data connection
            dataConnectionService = getProjectDataConnectionService(dataService, projectLibrary);

            // Read through the project connection, so getDocument finds the output documents table
            // by its libref.
            document = getDocument(workspaceService, dataConnectionService, projectLibrary, project, documentId);

            // Add annotations to the document
            Field textField = document.getField("text");
            Object[] queryValues = new Object[]{"_temp_out_pos_2_ds"};
            String queryStr = MessageFormat.format(SELECT_CONCEPT_DOCUMENT_ANNOTATIONS, queryValues);
            logger.log(Level.INFO, "Query String: " + queryStr);
            datasetService = dataConnectionService.executeQuery(queryStr);

            // Add any highlights
            int maxDocSize = project.getIntegerProperty(Property.DOCUMENT_SIZE_LIMIT);
            ResultSetViewType resultSetView = datasetService.viewNext();
            while (!datasetService.isAfterLast()) {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    // Offset and length arrive as numeric text and are truncated to ints.
                    int startOffset = Float.valueOf(cells.get(0).getContent().trim()).intValue();
                    int length = Float.valueOf(cells.get(1).getContent().trim()).intValue();

                    if (startOffset > maxDocSize) {
                        break;
                    }

                    // The inclusive end is clipped the same way as in the topic and term methods:
                    // start 998 with length 5 gives end 1002, cut to 999 for a limit of 1000.
                    int endOffset = startOffset + length - 1;
                    if (endOffset > maxDocSize) {
                        textField.getAnnotations().add(new Annotation(Annotation.Type.HIGHLIGHT, startOffset,
                                maxDocSize - 1));
                        break;
                    }
                    textField.getAnnotations().add(new Annotation(Annotation.Type.HIGHLIGHT, startOffset,
                            endOffset));
                }

                resultSetView = datasetService.viewNext();
            }

        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch document for id = '" + documentId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("document.fetch.error.fmt.txt", documentId), e);
        } finally {
            try {
                if (null != datasetService) {
                    datasetService.destroy();
                }
                if (null != dataConnectionService) {
                    dataConnectionService.destroy();
                }
                if (null != dataService) {
                    dataService.destroy();
                }
                if (null != workspaceServiceHelper) {
                    workspaceServiceHelper.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
            }
        }
        return DTOUtils.buildDocumentDTO(document);
    }

    /**
     * Returns one page of documents from the project's category documents table with summary text
     * and sentiment, built as listProjectDocuments builds its page but from that table. Returns an
     * empty list without opening a workspace when the terms task has not run or the table does not
     * exist.
     */
    @Override
    @Transactional(readOnly = true)
    public List<DocumentDTO> listDocumentsAllCategories(String projectId, int offset, int limit)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("id", projectId, logger);
        ParamUtils.verifyOffsetAndLimit(offset, limit, logger);
        Long startTime = Calendar.getInstance().getTimeInMillis();
        logger.log(Level.INFO, "id: " + projectId + ", offset: " + offset + ", limit: " + limit);

        // Find the project by id
        Project project;
        try {
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }
        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        List<DocumentDTO> documents = new ArrayList<DocumentDTO>();
        if (!project.getBooleanProperty(termsTask.getHasRunProperty())) {
            return documents;
        }

        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;
        WorkspaceServiceHelper workspaceServiceHelper = null;

        try {
            // Get the project data library
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            // Checked before any code is generated. An early return leaves every service null, so
            // the finally block has nothing to destroy.
            if (!LibraryUtils.tableExists(projectLibrary,
                    project.getProperty(Property.CATEGORY_DOC_DATA_SET_NAME))) {
                return documents;
            }
            String projectLibnameStatement =
                    libraryService.generateLibname(projectLibrary, null, null, true, true, true);

            // Get a workspace service
            workspaceService = getWorkspaceService(projectLibrary);

            // Create the code array
            List<String> sasCodeLines = new ArrayList<String>();
            sasCodeLines.add(projectLibnameStatement);

            // Get the project data source
            DataSource dataSource = project.getDataSource();

            // Set up the parse variable
            String columnName = "TEXT";
            if (dataSource.getType() == DataSource.Type.DATA_SET) {
                columnName = dataSource.getProperty("columnName");
            }
            sasCodeLines.add("%let parsevar=" + columnName + ";");

            // Calculate the range for the batch
            int firstobs = offset + 1;
            int lastobs = offset + limit;
            String textvar = "_summary";
            if (dataSource.getType() == DataSource.Type.DIRECTORY) {
                textvar = columnName;
            }

            sasCodeLines.add("%let textvar=" + textvar + ";");

            sasCodeLines.add("%let offset=" + firstobs + ";");
            sasCodeLines.add("%let lastobs=" + lastobs + ";");
            sasCodeLines.add("%let summary_size=" + ServiceConstants.DOCUMENT_SUMMARY_SIZE + ";");
            sasCodeLines.add("%let sub_docs=" + SUB_DOCS_DS + ";");
            // The only difference from the project listing: the page is sliced from the category
            // documents table instead of the output documents table.
            sasCodeLines.add("%let cat_docs_ds=" +
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.CATEGORY_DOC_DATA_SET_NAME)) + ";");
            sasCodeLines.add("data &sub_docs(keep=&textvar _DOCUMENT_ _sentiment);");
            // FIRSTOBS and OBS follow the category documents table's row order. Offset 50 with
            // limit 50 gives rows 51 through 100.
            sasCodeLines.add("set &cat_docs_ds(firstobs=&offset obs=&lastobs);");
            if (dataSource.getType() == DataSource.Type.DATA_SET) {
                if (dataSource.getIsReference()) {
                    sasCodeLines.add("infile txtfile filevar = &parsevar truncover lrecl=&summary_size;");
                    sasCodeLines.add("input &textvar $1000.;");
                } else {
                    sasCodeLines.add("&textvar=ksubstr(&parsevar, 1, &summary_size);");
                }
            }
            sasCodeLines.add("run;");
            logger.log(Level.INFO, StringUtils.buildStr(sasCodeLines, System.getProperty("line.separator")));

            // Submit the code
            workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
            workspaceServiceHelper.submitSASCode(sasCodeLines, true);

            // Get a data service
            dataService = workspaceService.getDataService(null);

            // Create a data connection
            dataConnectionService = dataService.createDataConnection(new CreateDataConnection());

            // Execute the query
            Object[] queryValues = new Object[]{textvar, SUB_DOCS_DS};
            // Reuses SELECT_DOCUMENTS because the page table has the same three columns as in
            // listProjectDocuments.
            String queryStr = MessageFormat.format(SELECT_DOCUMENTS, queryValues);
            logger.log(Level.INFO, "Query string: " + queryStr);
            datasetService = dataConnectionService.executeQuery(queryStr);
            // Log the number of docs returned
            int numDocuments = datasetService.getResultSetRowCount().intValue();
            logger.log(Level.INFO, "number of documents: " + numDocuments);
            // Pull the data and build a list of documents
            ResultSetViewType resultSetView = datasetService.viewNext();
            while (!resultSetView.isAfterLast()) {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    String documentId = Integer.valueOf(Float.valueOf(cells.get(0).getContent().trim()).intValue())
                            .toString();
                    String documentText = cells.get(1).getContent();
                    String sentiment = cells.get(2).getContent().trim();
                    // Remove trailing spaces
                    documentText = org.apache.commons.lang.StringUtils.stripEnd(documentText, " ");

                    // Build the document
                    Document document = new Document(documentId);
                    Field textField = new Field("text", documentText);
                    document.getFields().add(textField);
                    document.setSentiment(sentiment);
                    document.setSessionEncoding(project.getProperty(Property.SESSION_ENCODING));
                    // Add the document
                    documents.add(DTOUtils.buildDocumentDTO(document));
                }
                resultSetView = datasetService.viewNext();
            }
        } catch (SASExecutionException e) {
            // Passes the execution error's message on without logging. Other failures are logged
            // and get the generic listing message.
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to list documents for all categories.", e);
            throw new ServiceException(ResourceBundle.getString("document.listDocuments.error.txt"), e);
        } finally {
            try {
                // Destroy all WIP services
                if (null != datasetService) {
                    datasetService.destroy();
                }
                if (null != dataConnectionService) {
                    dataConnectionService.destroy();
                }
                if (null != dataService) {
                    dataService.destroy();
                }
                if (null != workspaceServiceHelper) {
                    workspaceServiceHelper.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
                // Intentionally don't throw exception and log error
            }
        }
        logger.log(Level.INFO, "Time to fetch documents: " + DurationFormatUtils.formatDurationHMS(
                Calendar.getInstance().getTimeInMillis() - startTime));
        return documents;
    }

    // Setters -------------------------------------------------------

    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    public void setConceptDAO(ConceptDAO conceptDAO) {
        this.conceptDAO = conceptDAO;
    }

    public void setCategoryDAO(CategoryDAO categoryDAO) {
        this.categoryDAO = categoryDAO;
    }

    public void setLibraryService(LibraryService libraryService) {
        this.libraryService = libraryService;
    }

    /**
     * Only getHasRunProperty is called on this task, to read the project's flag for it.
     */
    public void setTermsTask(Task termsTask) {
        this.termsTask = termsTask;
    }

    /**
     * Spring calls this after the setters. Assert.notNull throws IllegalArgumentException, so bean
     * creation fails when any of these four dependencies is missing.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(projectDAO);
        Assert.notNull(categoryDAO);
        Assert.notNull(libraryService);
        Assert.notNull(termsTask);
    }

    // Private Methods -----------------------------------------------

    private List<DocumentDTO> listCategoryDocuments(Project project, String categoryColumnName, int offset,
                                                    int limit) throws ServiceException {
        // Lists the page of documents whose category column is 1 in the document-category rule
        // table, with snippets and highlights from the category positions table, sorted by numeric
        // id. The page holds rows offset+1 through offset+limit of the flagged documents. Any
        // failure is logged and rethrown as ServiceException naming the column.
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;
        try {
            // Get the library
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            String projectLibnameStatement =
                    libraryService.generateLibname(projectLibrary, null, null, true, true, true);

            List<String> sasCode = new ArrayList<String>();
            sasCode.add(projectLibnameStatement);
            // Get the project data source
            DataSource dataSource = project.getDataSource();

            // Set the text variable
            String columnName = "TEXT";
            if (dataSource.isDataSet()) {
                columnName = dataSource.getProperty("columnName");
            }

            // The text column the snippet is cut from. Data set sources use their configured
            // column.
            sasCode.add("%let text=" + columnName + ";");

            // Determine the snippet column name and initialize variables
            String snippetColumnName = "snippet";
            if (dataSource.isDirectory()) {
                snippetColumnName = "TEXT";
            }
            sasCode.add("%let snippet_column_name=" + snippetColumnName + ";");
            sasCode.add("%let snippet_size=" + ServiceConstants.SNIPPET_SIZE + ";");
            sasCode.add("%let offset=" + (offset + 1) + ";");
            sasCode.add("%let limit=" + (offset + limit) + ";");
            sasCode.add("%let doc_category_rule_ds=" +
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.DOC_CATEGORY_RULE_DATA_SET_NAME)) + ";");
            sasCode.add("%let out_docs_ds=" +
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.OUT_DOCS_DATA_SET_NAME)) + ";");
            sasCode.add("%let tmp_doc_page_ds=_temp_doc_page_ds;");
            // Used unquoted as a column in the generated code here, and later quoted as a string
            // value in the highlight query.
            sasCode.add("%let column_name=" + categoryColumnName + ";");
            // Step 1: copies every document whose category column is 1.
            sasCode.add("data &tmp_doc_page_ds;");
            sasCode.add("set &doc_category_rule_ds;");
            sasCode.add("where &column_name=1;");
            sasCode.add("run;");

            // Step 2: pages the flagged documents and merges in text and sentiment. Both sides
            // rename _DOCUMENT_ to _document_id so the BY variable matches, and "if inC" keeps
            // only page rows.
            sasCode.add("data &tmp_doc_page_ds(keep=_document_id &snippet_column_name _sentiment);");
            sasCode.add("merge &tmp_doc_page_ds(IN=inC firstobs=&offset obs=&limit " +
                    "rename=(_DOCUMENT_=_document_id)) " +
                    "&out_docs_ds(rename=(_DOCUMENT_=_document_id));");

            sasCode.add("by _document_id;");

            // Only data set sources need a cut snippet. Directory sources already return TEXT.
            if (dataSource.isDataSet()) {
                sasCode.add("&snippet_column_name=ksubstr(&text, 1, &snippet_size);");
            }

            sasCode.add("if inC;");
            sasCode.add("run;");

            // Get a workspace service
            workspaceService = getWorkspaceService(projectLibrary);

            // Submit the code
            WorkspaceServiceHelper workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
            workspaceServiceHelper.submitSASCode(sasCode, true);

            // Get a data service
            dataService = workspaceService.getDataService(null);

            // Create a data connection
            dataConnectionService = dataService.createDataConnection(new CreateDataConnection());

            // Execute the query
            Object[] documentQueryValues = new Object[]{snippetColumnName, "_temp_doc_page_ds"};
            // Produces SELECT _document_id, snippet, _sentiment FROM _temp_doc_page_ds, reading
            // the table step 2 wrote.
            String query = MessageFormat.format(SELECT_CATEGORY_DOCUMENTS, documentQueryValues);
            logger.log(Level.INFO, "Query string: " + query);

            Map<String, Document> documentIdToDocument = new HashMap<String, Document>();
            datasetService = dataConnectionService.executeQuery(query);
            ResultSetViewType resultSetView = datasetService.viewNext();
            // Add the document to the document map
            while (!resultSetView.isAfterLast()) {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    String documentId = Integer.valueOf(Float.valueOf(cells.get(0).getContent().trim()).intValue())
                            .toString();
                    String snippet = cells.get(1).getContent();
                    String sentiment = cells.get(2).getContent().trim();
                    snippet = org.apache.commons.lang.StringUtils.stripEnd(snippet, " ");
                    Document document = new Document(documentId);
                    document.getFields().add(new Field("text", snippet));
                    document.setSentiment(sentiment);
                    // Only the category paths mark offsets as UTF-8. The topic, term and concept
                    // listings leave this flag unset.
                    document.setOffsetsInUTF8(true);
                    document.setSessionEncoding(project.getProperty(Property.SESSION_ENCODING));
                    documentIdToDocument.put(documentId, document);
                }
                resultSetView = datasetService.viewNext();
            }
            // Get the annotations
            Object[] annotationQueryValues =
                    new Object[]{StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.CATEGORY_POS_DATA_SET_NAME)), "'" + categoryColumnName + "'",
                            "_temp_doc_page_ds", ServiceConstants.SNIPPET_SIZE.toString()};
            // The column name is quoted here because column_name stores it as a string. The page
            // table and snippet size limit the rows to page documents and spans ending inside the
            // snippet.
            query = MessageFormat.format(SELECT_CATEGORY_DOCUMENT_SNIPPET_ANNOTATIONS, annotationQueryValues);
            logger.log(Level.INFO, "Query string: " + query);
            datasetService = dataConnectionService.executeQuery(query);
            // Set the annotations for each document
            resultSetView = datasetService.viewNext();
            while (!resultSetView.isAfterLast()) {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    String documentId = Integer.valueOf(Float.valueOf(cells.get(0).getContent().trim()).intValue())
                            .toString();
                    String label = cells.get(1).getContent().trim();
                    // Category positions store start and end offsets, so the end is taken as
                    // stored rather than computed from a length.
                    int startOffset = Float.valueOf(cells.get(2).getContent().trim()).intValue();
                    int endOffset = Float.valueOf(cells.get(3).getContent().trim()).intValue();

                    // The annotation query's IN clause keeps rows to page documents, so this
                    // lookup finds a document built above.
                    Document document = documentIdToDocument.get(documentId);
                    document.getField("text").getAnnotations().add(new Annotation(Annotation.Type.HIGHLIGHT,
                            startOffset, endOffset));
                }

                resultSetView = datasetService.viewNext();
            }
            // The map's order is arbitrary, so the DTOs are sorted by numeric id before returning.
            List<DocumentDTO> documentDTOs = new ArrayList<DocumentDTO>();
            for (Document document : documentIdToDocument.values()) {
                documentDTOs.add(DTOUtils.buildDocumentDTO(document));
            }
            Collections.sort(documentDTOs, new DocumentDTOIdComparator());
            return documentDTOs;
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch documents for category with " +
                    "column name ='" + categoryColumnName + "'.", e);
            // The column name goes into the message so the failing category can be identified.
            throw new ServiceException(
                    ResourceBundle.getString("document.listDocumentsColumnName.error.fmt.txt", categoryColumnName), e);
        } finally {
            // Destroy any WIP services
            try {
                if (null != datasetService) {
                    datasetService.destroy();
                }
                if (null != dataConnectionService) {
                    dataConnectionService.destroy();
                }
                if (null != dataService) {
                    dataService.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to clean up WIP services.", e);
            }
        }
    }

    private List<DocumentDTO> listCategoryDocuments(Project project, String categoryColumnName,
                                                    String childCategoryColumnName, boolean scored, boolean truth,
                                                    int offset, int limit) throws ServiceException {
        // Lists documents where the rule table's childCategoryColumnName equals scored and the
        // document-category table's categoryColumnName equals truth, as 1 or 0. The two tables are
        // joined on document id and paged in id order. Snippets and highlights come from the child
        // column. For example, scored=true and truth=false select rows with child column 1 and
        // parent column 0.
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;
        try {
            // Get the library
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            String projectLibnameStatement =
                    libraryService.generateLibname(projectLibrary, null, null, true, true, true);

            List<String> sasCode = new ArrayList<String>();
            sasCode.add(projectLibnameStatement);
            // Get the project data source
            DataSource dataSource = project.getDataSource();

            // Set the text variable
            String columnName = "TEXT";
            if (dataSource.isDataSet()) {
                columnName = dataSource.getProperty("columnName");
            }

            sasCode.add("%let text=" + columnName + ";");

            // Determine the snippet column name and initialize variables
            String snippetColumnName = "snippet";
            if (dataSource.isDirectory()) {
                snippetColumnName = "TEXT";
            }
            sasCode.add("%let snippet_column_name=" + snippetColumnName + ";");
            sasCode.add("%let snippet_size=" + ServiceConstants.SNIPPET_SIZE + "; ");
            sasCode.add("%let offset=" + (offset + 1) + ";");
            sasCode.add("%let limit=" + (offset + limit) + ";");
            sasCode.add("%let doc_category_rule_ds=" +
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.DOC_CATEGORY_RULE_DATA_SET_NAME)) + ";");
            // The second table, joined by document id, supplies the truth column that
            // categoryColumnName names.
            sasCode.add("%let doc_rule_ds=" +
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.DOC_CATEGORY_DATA_SET_NAME)) + ";");
            sasCode.add("%let out_docs_ds=" +
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.OUT_DOCS_DATA_SET_NAME)) + ";");
            sasCode.add("%let tmp_doc_page_ds=_temp_doc_page_ds;");
            sasCode.add("%let category_column_name=" + categoryColumnName + ";");
            sasCode.add("%let category_rule_column_name=" + childCategoryColumnName + ";");

            // The SQL step aliases _document_ to _document_id at once, so the page table already
            // uses the name the later BY and queries expect.
            sasCode.add("proc sql;");
            sasCode.add("create table &tmp_doc_page_ds as");
            sasCode.add("select a._document_ as _document_id");
            sasCode.add("from &doc_category_rule_ds as a, &doc_rule_ds as b");
            sasCode.add("where a._document_ = b._document_");
            // Each boolean becomes a literal 1 or 0 in the WHERE clause: scored filters the rule
            // column and truth filters the truth column.
            sasCode.add("and a.&category_rule_column_name = " + (scored ? "1" : "0"));
            sasCode.add("and b.&category_column_name = " + (truth ? "1" : "0"));
            sasCode.add("order by _document_id");
            sasCode.add(";");
            sasCode.add("quit;");

            // Only the output documents side needs a rename here, because the page table already
            // carries _document_id.
            sasCode.add("data &tmp_doc_page_ds(keep=_document_id &snippet_column_name _sentiment);");
            sasCode.add("merge &tmp_doc_page_ds(IN=inC firstobs=&offset obs=&limit) " +
                    "&out_docs_ds(rename=(_document_=_document_id));");

            sasCode.add("by _document_id;");

            if (dataSource.isDataSet()) {
                // The snippet is cut from the configured text column for data set sources.
                // Directory sources return TEXT unchanged.
                sasCode.add("&snippet_column_name=ksubstr(&text, 1, &snippet_size);");
            }

            sasCode.add("if inC;");
            sasCode.add("run;");

            // Get a workspace service
            workspaceService = getWorkspaceService(projectLibrary);

            // Submit the code
            WorkspaceServiceHelper workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
            workspaceServiceHelper.submitSASCode(sasCode, true);

            // Get a data service
            dataService = workspaceService.getDataService(null);

            // Create a data connection
            dataConnectionService = dataService.createDataConnection(new CreateDataConnection());

            // Execute the query
            Object[] documentQueryValues = new Object[]{snippetColumnName, "_temp_doc_page_ds"};
            String query = MessageFormat.format(SELECT_CATEGORY_DOCUMENTS, documentQueryValues);
            logger.log(Level.INFO, "Query string: " + query);

            Map<String, Document> documentIdToDocument = new HashMap<String, Document>();
            datasetService = dataConnectionService.executeQuery(query);
            ResultSetViewType resultSetView = datasetService.viewNext();
            // Add the document to the document map
            while (!resultSetView.isAfterLast()) {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    String documentId = Integer.valueOf(Float.valueOf(cells.get(0).getContent().trim()).intValue())
                            .toString();
                    String snippet = cells.get(1).getContent();
                    String sentiment = cells.get(2).getContent().trim();
                    snippet = org.apache.commons.lang.StringUtils.stripEnd(snippet, " ");
                    Document document = new Document(documentId);
                    document.getFields().add(new Field("text", snippet));
                    document.setSentiment(sentiment);
                    // Offsets are marked as UTF-8, as in the four-argument helper.
                    document.setOffsetsInUTF8(true);
                    document.setSessionEncoding(project.getProperty(Property.SESSION_ENCODING));
                    documentIdToDocument.put(documentId, document);
                }
                resultSetView = datasetService.viewNext();
            }
            // Get the annotations
            Object[] annotationQueryValues =
                    new Object[]{StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.CATEGORY_POS_DATA_SET_NAME)),
                            "'" + childCategoryColumnName + "'",
                            "_temp_doc_page_ds", ServiceConstants.SNIPPET_SIZE.toString()};
            // Highlights are looked up by the child column, the same column the rule filter used,
            // and limited to page documents and the snippet size.
            query = MessageFormat.format(SELECT_CATEGORY_DOCUMENT_SNIPPET_ANNOTATIONS, annotationQueryValues);
            logger.log(Level.INFO, "Query string: " + query);
            datasetService = dataConnectionService.executeQuery(query);
            // Set the annotations for each document
            resultSetView = datasetService.viewNext();
            while (!resultSetView.isAfterLast()) {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    String documentId = Integer.valueOf(Float.valueOf(cells.get(0).getContent().trim()).intValue())
                            .toString();
                    String label = cells.get(1).getContent().trim();
                    int startOffset = Float.valueOf(cells.get(2).getContent().trim()).intValue();
                    // The end is read as stored, like the start, from the category positions
                    // table.
                    int endOffset = Float.valueOf(cells.get(3).getContent().trim()).intValue();

                    Document document = documentIdToDocument.get(documentId);
                    document.getField("text").getAnnotations().add(new Annotation(Annotation.Type.HIGHLIGHT,
                            startOffset, endOffset));
                }

                resultSetView = datasetService.viewNext();
            }
            List<DocumentDTO> documentDTOs = new ArrayList<DocumentDTO>();
            for (Document document : documentIdToDocument.values()) {
                documentDTOs.add(DTOUtils.buildDocumentDTO(document));
            }
            // Sorted by numeric id, matching the order the SQL step gave the page.
            Collections.sort(documentDTOs, new DocumentDTOIdComparator());
            return documentDTOs;
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch documents for category with " +
                    "column name ='" + childCategoryColumnName + "'.", e);
            // The error names the child column, since that is the category whose documents were
            // listed.
            throw new ServiceException(
                    ResourceBundle.getString("document.listDocumentsColumnName.error.fmt.txt", childCategoryColumnName),
                    e);
        } finally {
            // Destroy any WIP services
            try {
                if (null != datasetService) {
                    datasetService.destroy();
                }
                if (null != dataConnectionService) {
                    dataConnectionService.destroy();
                }
                if (null != dataService) {
                    dataService.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to clean up WIP services.", e);
            }
        }
    }

    /**
     * Returns one full document with highlights from the category positions rows whose column_name
     * equals fullPath, clipped to the project's document size limit. Offsets are marked as UTF-8.
     * Any failure, including a missing document, is logged and rethrown as ServiceException.
     */
    private DocumentDTO getCategoryDocument(Project project, String fullPath, String documentId)
            throws ServiceException {
        Document document = null;
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;

        try {
            // Get the project data library
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));

            // Get a workspace service
            workspaceService = getWorkspaceService(projectLibrary);

            // Get a data service
            dataService = workspaceService.getDataService(null);

            // Create a data connection
            dataConnectionService = getProjectDataConnectionService(dataService, projectLibrary);
            document = getDocument(workspaceService, dataConnectionService, projectLibrary, project, documentId);

            // Set after getDocument returns so the DTO carries the UTF-8 offset flag, as category
            // listings do.
            document.setOffsetsInUTF8(true);

            // Add annotations to the document
            Field textField = document.getField("text");
            // fullPath is wrapped in single quotes to match column_name as a string. The document
            // id goes through toIntegerLiteral.
            Object[] annotationQueryValues = new Object[]{
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.CATEGORY_POS_DATA_SET_NAME)), "'" + fullPath + "'",
                    toIntegerLiteral(documentId)};
            String queryStr = MessageFormat.format(SELECT_CATEGORY_DOCUMENT_ANNOTATIONS, annotationQueryValues);
            logger.log(Level.INFO, "Query String: " + queryStr);
            datasetService = dataConnectionService.executeQuery(queryStr);

            // Add any highlights
            int maxDocSize = project.getIntegerProperty(Property.DOCUMENT_SIZE_LIMIT);
            ResultSetViewType resultSetView = datasetService.viewNext();
            while (!datasetService.isAfterLast()) {
                List<RowType> rows = resultSetView.getRows();
                for (RowType row : rows) {
                    List<CellType> cells = row.getRowData().getCells();
                    String label = cells.get(0).getContent().trim();
                    int startOffset = Float.valueOf(cells.get(1).getContent().trim()).intValue();
                    // Ends are stored, not derived from a length, so they are compared with the
                    // limit directly.
                    int endOffset = Float.valueOf(cells.get(2).getContent().trim()).intValue();

                    if (startOffset > maxDocSize) {
                        break;
                    }

                    // A span running past the limit is cut: start 990 and end 1010 with a limit of
                    // 1000 become 990..999. The remaining rows of this view are then skipped.
                    if (endOffset > maxDocSize) {
                        textField.getAnnotations().add(new Annotation(Annotation.Type.HIGHLIGHT, startOffset,
                                maxDocSize - 1));
                        break;
                    }

                    textField.getAnnotations()
                            .add(new Annotation(Annotation.Type.HIGHLIGHT, startOffset, endOffset));
                }

                resultSetView = datasetService.viewNext();
            }
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch document for id = '" + documentId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("document.fetch.error.fmt.txt", documentId), e);
        } finally {
            try {
                if (null != datasetService) {
                    datasetService.destroy();
                }
                if (null != dataConnectionService) {
                    dataConnectionService.destroy();
                }
                if (null != dataService) {
                    dataService.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
                // Intentionally don't throw exception and log error
            }
        }
        return DTOUtils.buildDocumentDTO(document);
    }

    /**
     * Fetches one document's text by id from the output documents table and wraps it in a Document
     * with one "text" field and the project's session encoding. For reference sources the cell is
     * a file path, read through the workspace's file service up to the document size limit, and
     * the truncation flag is set. The caller keeps ownership of the workspace and connection.
     */
    private Document getDocument(WorkspaceServiceInterface workspaceService,
                                 DataConnectionServiceInterface dataConnectionService,
                                 Library projectLibrary, Project project,
                                 String documentId) throws ServiceException {
        Document document = new Document();
        document.setId(documentId);
        DatasetServiceInterface datasetService = null;
        FileServiceInterface fileService = null;
        try {
            // Set the session encoding
            document.setSessionEncoding(project.getProperty(Property.SESSION_ENCODING));
            DataSource dataSource = project.getDataSource();
            // The selected column is the data source's columnName property. For reference sources
            // it holds the file path rather than the text.
            String columnName = dataSource.getProperty("columnName");
            // execute query, get the datasetService service
            Object[] queryValues = new Object[]{columnName,
                    StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                            project.getProperty(Property.OUT_DOCS_DATA_SET_NAME)),
                    toIntegerLiteral(documentId)};
            String queryStr = MessageFormat.format(SELECT_DOCUMENT, queryValues);
            logger.log(Level.INFO, "Query string: " + queryStr);
            datasetService = dataConnectionService.executeQuery(queryStr);
            ResultSetViewType resultSetView = datasetService.viewNext();
            List<RowType> rows = resultSetView.getRows();
            // With no row for the id this throws ServiceException. The catch below logs it and
            // rewraps it with the generic content message.
            if (null == rows || rows.isEmpty()) {
                throw new ServiceException(ResourceBundle.getString("document.notFound.error.txt", documentId));
            }
            RowType rowType = rows.get(0);

            String documentTextFilePathColumn = rowType.getRowData().getCells().get(0).getContent();
            String documentText;
            // Non-reference sources store the text in the column itself, so the cell is used
            // directly.
            if (!dataSource.getIsReference()) {
                documentText = documentTextFilePathColumn;
            } else {
                // Opened only for reference sources and destroyed in this method's finally block.
                fileService = workspaceService.getFileService();
                FileUtils.FileContentObject fileContentObject = FileUtils.getFileContentObject(fileService,
                        documentTextFilePathColumn,
                        project.getIntegerProperty(Property.DOCUMENT_SIZE_LIMIT),
                        document.getSessionEncoding());
                documentText = fileContentObject.getFileContent();
                document.setIsTruncated(fileContentObject.getIsTruncated());
            }
            // Remove trailing spaces
            documentText = org.apache.commons.lang.StringUtils.stripEnd(documentText, " ");
            // Add the text field
            Field textField = new Field("text", documentText);
            document.getFields().add(textField);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch document content.", e);
            throw new ServiceException("Error, unable to fetch document content.", e);
        } finally {
            try {
                if (null != datasetService) {
                    datasetService.destroy();
                }
                if (null != fileService) {
                    fileService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
                // Intentionally don't throw exception and log error
            }
        }
        // We have a document... return it
        return document;
    }

    /**
     * Normalises an id to a plain base-10 integer string before it is placed into generated code
     * or SQL. " 042 " becomes "42", while "4.2" or "x" throws NumberFormatException, which the
     * callers' catch blocks turn into ServiceException. A null value fails at trim.
     */
    private static String toIntegerLiteral(String value) {
        return Long.toString(Long.parseLong(value.trim()));
    }

    /**
     * Creates a data connection whose "librefs" property assigns the project libref. The value is
     * the libref, a space, then the library directory in single quotes. Queries on this connection
     * can then use libref.table names without a submitted libname statement. The caller must
     * destroy the returned connection.
     */
    private DataConnectionServiceInterface getProjectDataConnectionService(DataServiceInterface dataService,
                                                                           Library projectLibrary)
            throws GeneralServiceExceptionHolder {
        NameValuePair libRefNameValuePair = new NameValuePair();
        libRefNameValuePair.setName("librefs");
        libRefNameValuePair.setValue(projectLibrary.getLibref() + " '" +
                LibraryUtils.getLibraryDirectory(projectLibrary) + "'");
        CreateDataConnection createDataConnection = new CreateDataConnection();
        createDataConnection.getProperties().add(libRefNameValuePair);
        return dataService.createDataConnection(createDataConnection);
    }

    /**
     * Orders DTOs by id parsed as int, ascending, so "9" comes before "10" as numbers rather than
     * as strings. A non-numeric id throws NumberFormatException out of the sort.
     */
    private class DocumentDTOIdComparator implements Comparator<DocumentDTO> {
        @Override
        public int compare(DocumentDTO documentDTO1, DocumentDTO documentDTO2) {
            return Integer.parseInt(documentDTO1.getId()) - Integer.parseInt(documentDTO2.getId());
        }
    }
}
