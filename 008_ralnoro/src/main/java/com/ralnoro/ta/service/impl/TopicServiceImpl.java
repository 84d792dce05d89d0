/*
 * Reads and changes the topics of a text-analysis project, whose topic, term and document tables
 * live as SAS data sets in the project's library. Each public method loads the project through
 * projectDAO, resolves its library through libraryService and opens a workspace session with the
 * inherited getWorkspaceService. Reads open a data connection and run an SQL query built with
 * MessageFormat. Merge, split, cutoff update and term-map generation first submit generated SAS
 * macro code and then query the data sets that code rewrote. Each method that opens a session
 * releases its handles in a finally block, and topic ids are reduced to plain integer text before
 * they enter query or SAS text.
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
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.NameValuePair;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.dto.GraphDTO;
import com.ralnoro.ta.dto.TopicDTO;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.ObjectNotFoundException;
import com.ralnoro.ta.service.SASExecutionException;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.TopicService;
import com.ralnoro.ta.service.util.LibraryUtils;
import com.ralnoro.ta.service.util.SASCodeUtils;
import com.ralnoro.ta.service.util.TermMapUtils;
import com.ralnoro.ta.service.util.TopicUtils;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.util.ParamUtils;
import com.ralnoro.ta.util.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * The default implementation of the {@link TopicService} interface.
 */
public class TopicServiceImpl extends AbstractWorkspaceServiceDependentService
        implements TopicService, InitializingBean {

    /**
     * Source of Project records; list also writes the project back through it when its stored
     * topic count is stale. Injected by setter and checked in afterPropertiesSet.
     */
    private ProjectDAO projectDAO;
    /**
     * Resolves the project's library from the id stored on the project, and generates the libname
     * statement placed at the top of each submitted SAS program.
     */
    private LibraryService libraryService;

    /**
     * Must stay equal to the table name in SELECT_NODE_1. The macro in generateTopicTermMap writes
     * its nodes under this name, and the query then reads them back from the same name.
     */
    private static final String NODE_DATA_SET = "_node_ds";

    /**
     * Query string that returns only the topic count from the topic data set. The parameters are: the name of the
     * topic data set, the topic id.
     */
    private static final String SELECT_TOPIC_COUNT = "SELECT count(*) FROM {0} WHERE _topicid={1}";

    /**
     * Query string that returns all column data from the topic data set. The parameters are: the name of the topic
     * data set.
     */
    private static final String SELECT_TOPICS =
            "SELECT _topicid, _name, _numdocs, _numterms, _termCutoff, num_positive, num_negative, num_neutral " +
                    "FROM {0}";

    /**
     * Query string that returns all column data from the topic data set. The parameters are: the name of the topic
     * data set, the topic id.
     */
    private static final String SELECT_TOPIC =
            "SELECT _name, _numdocs, _numterms, _termCutoff, num_positive, num_negative, num_neutral " +
                    "FROM {0} WHERE _topicid={1}";

    /**
     * Query string that returns all column data for the two topic rows produced by a split. The parameters are: the
     * name of the topic data set, the first topic id, the second topic id.
     */
    private static final String SELECT_SPLIT_TOPIC =
            "SELECT _topicid, _name, _numdocs, _numterms, _termCutoff, num_positive, num_negative, num_neutral " +
                    "FROM {0} WHERE _topicid={1} OR _topicid={2} ORDER BY _topicid";


    /**
     * Query string that returns only the term cutoff from the topic data set. The parameters are: the name of the
     * topic data set, the topic id.
     */
    private static final String SELECT_TERM_CUTOFF = "SELECT _termCutoff FROM {0} WHERE _topicid={1}";

    /**
     * Query string that returns node data from the node data set, ordered by node id.
     */
    private static final String SELECT_NODE_1 =
            "SELECT node_id, parent_node, Term, cat_n, tot_n, rule_label, g_node, p_hat "
                    + "FROM _node_ds ORDER BY node_id ASC";

    /**
     * Topic ids retrieved from the caller do not include the prefix.
     */
    private static final String TOPIC_PREFIX = "topic_";

    /**
     * Every query string is logged at INFO before it runs, so the exact SQL for a failing call can
     * be read from the log.
     */
    private static final Logger logger = Logger.getLogger(TopicServiceImpl.class);

    /**
     * Normalizes a topic id to its integer form so it can be embedded safely in SQL and SAS code.
     */
    private static String toSafeTopicId(String topicId) {
        // Parsing and re-printing drops spaces and leading zeros and rejects anything else. For
        // example, " 007 " becomes "7", and "7 OR 1=1" throws NumberFormatException. Returning a
        // String instead of an int also keeps MessageFormat from applying number grouping: an
        // Integer 1234 could render as "1,234" and break the WHERE clause.
        return String.valueOf(Integer.parseInt(topicId.trim()));
    }

    /**
     * Counts rows in the topics data set with the given id and reports whether the count is above
     * zero. Callers such as getTermCutoff and updateTermCutoff use it as a guard, and each call
     * opens and closes its own workspace session.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean existsWithId(String projectId, String topicId) throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("topicId", topicId, logger);

        // Runs before any workspace resource is created, so a missing project fails with
        // ObjectNotFoundException and leaves nothing to clean up.
        Project project = getProjectAndCheckForExistence(projectId);

        boolean existsWithId = false;
        // The handles start as null so the finally block destroys only those that were actually
        // created before a failure.
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;

        try {
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            workspaceService = getWorkspaceService(projectLibrary);
            dataService = workspaceService.getDataService(null);

            // The connection is given a "librefs" property of the form libref, space, quoted
            // directory. For example, libref tmlib with directory /projects/p1 gives "tmlib
            // '/projects/p1'". This lets the query name the data set as a libref-qualified
            // reference.
            NameValuePair libRefNameValuePair = new NameValuePair();
            libRefNameValuePair.setName("librefs");
            libRefNameValuePair.setValue(projectLibrary.getLibref() + " '" +
                    LibraryUtils.getLibraryDirectory(projectLibrary) + "'");
            CreateDataConnection createDataConnection = new CreateDataConnection();
            createDataConnection.getProperties().add(libRefNameValuePair);
            dataConnectionService = dataService.createDataConnection(createDataConnection);

            // Argument {0} is the libref-qualified topics data set and {1} is the normalized id. A
            // non-numeric id throws here, inside the try, and is reported as a ServiceException.
            Object[] queryValues = { StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                    project.getProperty(Property.TOPICS_DATA_SET_NAME)), toSafeTopicId(topicId) };
            String queryStr = MessageFormat.format(SELECT_TOPIC_COUNT, queryValues);
            logger.log(Level.INFO, "Query string: " + queryStr);
            datasetService = dataConnectionService.executeQuery(queryStr);

            ResultSetViewType resultSetView = datasetService.viewNext();
            RowType row = resultSetView.getRows().get(0);
            List<CellType> cells = row.getRowData().getCells();
            // The count cell arrives as text and is parsed as a float before truncation, so both
            // "3" and "3.0" yield 3. A count query always returns one row, so reading row 0 needs
            // no row-count check.
            int numTopics = Float.valueOf(cells.get(0).getContent().trim()).intValue();

            if (numTopics > 0) {
                existsWithId = true;
            }

        } catch (Exception e) {
            // Every failure is rethrown as ServiceException, including query errors and a bad id.
            // Whether a topic exists is therefore only ever answered true or false when the query
            // itself succeeds.
            logger.log(Level.ERROR, "Error, unable to determine topic existence.", e);
            throw new ServiceException(ResourceBundle.getString("topic.checkExistence.error.txt"), e);
        } finally {
            // Resources are destroyed in reverse order of creation inside one try. If one destroy
            // call throws, the remaining ones in that block are skipped, and the error is only
            // logged, so it never replaces the method's result or exception.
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
                logger.log(Level.ERROR, "Error, unable to properly clean up mid-tier resources.", e);
            }
        }

        return existsWithId;
    }

    /**
     * Loads one topic row and maps it into a TopicDTO. It checks the result row count first, so an
     * absent id gives ObjectNotFoundException instead of an index error on the empty view.
     */
    @Override
    @Transactional(readOnly = true)
    public TopicDTO getById(String projectId, String topicId) throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("topicId", topicId, logger);

        Project project = getProjectAndCheckForExistence(projectId);

        TopicDTO topic = null;
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;

        try {
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            workspaceService = getWorkspaceService(projectLibrary);
            dataService = workspaceService.getDataService(null);

            NameValuePair libRefNameValuePair = new NameValuePair();
            libRefNameValuePair.setName("librefs");
            libRefNameValuePair.setValue(projectLibrary.getLibref() + " '" +
                    LibraryUtils.getLibraryDirectory(projectLibrary) + "'");
            CreateDataConnection createDataConnection = new CreateDataConnection();
            createDataConnection.getProperties().add(libRefNameValuePair);
            dataConnectionService = dataService.createDataConnection(createDataConnection);

            Object[] queryValues = { StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                    project.getProperty(Property.TOPICS_DATA_SET_NAME)), toSafeTopicId(topicId) };
            String queryStr = MessageFormat.format(SELECT_TOPIC, queryValues);
            logger.log(Level.INFO, "Query string: " + queryStr);
            datasetService = dataConnectionService.executeQuery(queryStr);

            // Zero rows means the id is valid but not present. This is the only path that produces
            // ObjectNotFoundException for the topic itself.
            if (datasetService.getResultSetRowCount().intValue() == 0) {
                logger.log(Level.ERROR, "Error, topic does not exist.");
                throw new ObjectNotFoundException(ResourceBundle.getString("topic.notFound.error.fmt.txt", topicId));
            }

            ResultSetViewType resultSetView = datasetService.viewNext();
            RowType row = resultSetView.getRows().get(0);
            List<CellType> cells = row.getRowData().getCells();

            // SELECT_TOPIC does not return _topicid, so the cell indexes are shifted by one
            // compared with SELECT_TOPICS: index 0 is the name and indexes 4 to 6 are the
            // positive, negative and neutral counts.
            String topicName = cells.get(0).getContent().trim();
            int numDocs = Float.valueOf(cells.get(1).getContent().trim()).intValue();
            int numTerms = Float.valueOf(cells.get(2).getContent().trim()).intValue();
            Double termCutoff = Double.valueOf(cells.get(3).getContent().trim());
            int numPositive = Float.valueOf(cells.get(4).getContent().trim()).intValue();
            int numNegative = Float.valueOf(cells.get(5).getContent().trim()).intValue();
            int numNeutral = Float.valueOf(cells.get(6).getContent().trim()).intValue();

            logger.log(Level.INFO, "topicId: " + topicId + ", topicName: " + topicName + ", numDocs: " + numDocs +
                    ", termCutoff: " + termCutoff + ", numPositive: " + numPositive + ", numNegative: " + numNegative +
                    ", numNeutral: " + numNeutral);

            // The DTO keeps the caller's topicId text as given, not the normalized form used in
            // the query.
            topic = new TopicDTO(topicId, topicName, numTerms, termCutoff, numDocs, numPositive, numNegative,
                    numNeutral, projectId);
        } catch (ObjectNotFoundException e) {
            // This clause must come before the general Exception clause. Otherwise the not-found
            // case would be wrapped as a generic ServiceException.
            throw new ObjectNotFoundException(ResourceBundle.getString("topic.notFound.error.fmt.txt", topicId));
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to retrieve the topic.", e);
            throw new ServiceException(ResourceBundle.getString("topic.fetch.error.txt"), e);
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
                logger.log(Level.ERROR, "Error, unable to properly clean up mid-tier resources.", e);
            }
        }


        return topic;
    }

    /**
     * Reads every row of the topics data set into DTOs and keeps the project's NUM_TOPICS property
     * in step with the number of rows found. This method is not read-only because it may save the
     * project.
     */
    @Override
    @Transactional()
    public List<TopicDTO> list(String projectId) throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);

        Project project = getProjectAndCheckForExistence(projectId);
        List<TopicDTO> topics = new ArrayList<TopicDTO>();
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;

        try {
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            workspaceService = getWorkspaceService(projectLibrary);
            dataService = workspaceService.getDataService(null);

            NameValuePair libRefNameValuePair = new NameValuePair();
            libRefNameValuePair.setName("librefs");
            libRefNameValuePair.setValue(projectLibrary.getLibref() + " '" +
                    LibraryUtils.getLibraryDirectory(projectLibrary) + "'");
            CreateDataConnection createDataConnection = new CreateDataConnection();
            createDataConnection.getProperties().add(libRefNameValuePair);
            dataConnectionService = dataService.createDataConnection(createDataConnection);

            Object[] queryValues = { StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                    project.getProperty(Property.TOPICS_DATA_SET_NAME)) };
            String queryStr = MessageFormat.format(SELECT_TOPICS, queryValues);
            logger.log(Level.INFO, "Query string: " + queryStr);
            datasetService = dataConnectionService.executeQuery(queryStr);
            // The row count is taken before viewing. It sizes the view and is also the value
            // compared with NUM_TOPICS afterwards.
            int numTopics = datasetService.getResultSetRowCount().intValue();
            logger.log(Level.INFO, "Number of topics: " + numTopics);

            // Setting the view size to the full row count makes the single viewNext call return
            // every topic row, not just the first page.
            if (numTopics > 0) {
                // Skipped when the data set is empty, so the view size is never set to zero.
                // viewNext then returns an empty page and the loop adds nothing.
                datasetService.setViewSize(datasetService.getResultSetRowCount());
            }
            ResultSetViewType resultSetView = datasetService.viewNext();

            for (RowType row : resultSetView.getRows()) {
                List<CellType> cells = row.getRowData().getCells();

                // The numeric id cell is parsed as a float and truncated, so "4.0" becomes the id
                // "4", matching the plain integer form used elsewhere.
                String topicId = String.valueOf(Float.valueOf(cells.get(0).getContent().trim()).intValue());
                String topicName = cells.get(1).getContent().trim();
                int numDocs = Float.valueOf(cells.get(2).getContent().trim()).intValue();
                int numTerms = Float.valueOf(cells.get(3).getContent().trim()).intValue();
                Double termCutoff = Double.valueOf(cells.get(4).getContent().trim());

                int numPositive = 0;
                int numNegative = 0;
                int numNeutral = 0;
                // The sentiment columns are read only when the project has sentiment applied;
                // otherwise the three counts stay 0 even though the query selects them.
                if (project.getBooleanProperty(Property.APPLY_SENTIMENT)) {
                    numPositive = Float.valueOf(cells.get(5).getContent().trim()).intValue();
                    numNegative = Float.valueOf(cells.get(6).getContent().trim()).intValue();
                    numNeutral = Float.valueOf(cells.get(7).getContent().trim()).intValue();
                }

                logger.log(Level.INFO, "topicId: " + topicId + ", topicName: " + topicName + ", numDocs: " + numDocs +
                        ", termCutoff: " + termCutoff + ", numPositive: " + numPositive + ", numNegative: " +
                        numNegative + ", numNeutral: " + numNeutral);

                topics.add(new TopicDTO(topicId, topicName, numTerms, termCutoff, numDocs, numPositive, numNegative,
                        numNeutral, projectId));
            }

            // If the stored count is "5" and the query found 6 rows, the property becomes "6" and
            // the project is saved. When the counts match, no write happens. A missing or
            // non-numeric property throws here and is reported as a list failure.
            int lastSavedNumTopics = Integer.valueOf(project.getProperty(Property.NUM_TOPICS));
            if (numTopics != lastSavedNumTopics) {
                project.setProperty(Property.NUM_TOPICS, String.valueOf(numTopics));
                projectDAO.save(project);
            }
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to access topic results.", e);
            throw new ServiceException(ResourceBundle.getString("topic.list.error.txt"), e);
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
                logger.log(Level.ERROR, "Error, unable to properly clean up mid-tier resources.", e);
            }
        }

        // The caller receives a read-only view and cannot alter the returned list.
        return Collections.unmodifiableList(topics);
    }

    /**
     * Merges the given topics by running a SAS macro over the project's topic, term and document
     * data sets, recomputes sentiment metrics and returns the surviving topic. It reads that topic
     * back under the lowest of the given ids.
     */
    @Override
    @Transactional(readOnly = true)
    public TopicDTO merge(String projectId, List<TopicDTO> topics) throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("topics", topics, logger);

        // An empty list has no lowest id to read back, so it is rejected before any project lookup
        // or workspace work.
        if (topics.isEmpty()) {
            logger.log(Level.ERROR, "Error, topics list cannot be empty.");
            throw new IllegalArgumentException("Error, topics list cannot be empty.");
        }

        Project project = getProjectAndCheckForExistence(projectId);
        List<TopicDTO> sortedTopics = new ArrayList<TopicDTO>(topics);
        // Sorting copies the list, so the caller's list is left unchanged, and compares ids as
        // integers: [10, 2, 5] sorts to [2, 5, 10], where a text sort would give [10, 2, 5].
        // parseInt runs outside the try block, so an id that is not a bare integer throws
        // NumberFormatException directly instead of a ServiceException.
        Collections.sort(sortedTopics, new Comparator<TopicDTO>() {

            @Override
            public int compare(TopicDTO topic1, TopicDTO topic2) {
                int i1 = Integer.parseInt(topic1.getId());
                int i2 = Integer.parseInt(topic2.getId());
                return (i1 > i2 ? 1 : (i1 < i2 ? -1 : 0));
            }
        });

        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;
        WorkspaceServiceHelper workspaceServiceHelper = null;
        try {
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            // The libname statement is the first line of the program, so the libref is assigned
            // before any %let or macro call refers to it.
            String projectLibnameStatement = libraryService.generateLibname(projectLibrary, null, null, true, true,
                    true);

            workspaceService = getWorkspaceService(projectLibrary);

            List<String> sasCodeLines = new ArrayList<String>();
            sasCodeLines.add(projectLibnameStatement);
            // The merge macro's source is fetched from a catalog entry and included, so it is
            // defined before the %ta_tm_merge_topics call further down.
            sasCodeLines.add("filename temp catalog \"sashelp.untxtan.ta_tm_merge_topics.source\";");
            sasCodeLines.add("%include temp;");

            // Each %let binds a macro variable to a libref-qualified data set name taken from a
            // project property. The macro call reads these through the ampersand references.
            sasCodeLines.add("%let topics_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.TOPICS_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let term_topics_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.TERM_TOPICS_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let doc_topics_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.DOC_TOPICS_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let term_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.TERMS_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let normalized_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.NORMALIZED_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let out_pos_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.OUT_POS_DATA_SET)) + ";");
            sasCodeLines.add("%let topic_pos_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.TOPIC_POS_DATA_SET_NAME)) + ";");

            // Ids are joined with single spaces in ascending order. For example, [2, 5, 10] yields
            // "2 5 10", and num_topics receives 3.
            StringBuilder topicIds = new StringBuilder();
            for (Iterator<TopicDTO> i = sortedTopics.iterator(); i.hasNext();) {
                TopicDTO topic = i.next();
                topicIds.append(toSafeTopicId(topic.getId()));

                if (i.hasNext()) {
                    topicIds.append(" ");
                }
            }

            // The id list and the count must agree: num_topics is the size of the same sorted list
            // that produced the id text.
            sasCodeLines.add("%ta_tm_merge_topics(" + topicIds.toString() + ", &topics_ds, &term_topics_ds, " +
                    "&doc_topics_ds, &term_ds, &normalized_ds, num_topics=" + sortedTopics.size() +
                    ", outpos=&out_pos_ds, outtopicpos=&topic_pos_ds);");
            // Registration code for the library's tables is appended after the macro call, so it
            // runs once the data sets have been rewritten.
            SASCodeUtils.addLibraryTableRegistrationCode(sasCodeLines, projectLibrary.getId(), null, null);

            workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
            // The whole program runs as one submission. A SAS error surfaces as
            // SASExecutionException and is handled by its own catch clause below.
            workspaceServiceHelper.submitSASCode(sasCodeLines, true);

            dataService = workspaceService.getDataService(null);
            // Sentiment metrics are recomputed after the merge and before the read-back, so the
            // returned counts reflect the merged topic.
            TopicUtils.calculateSentimentMetrics(dataService, projectLibrary.getLibref(), project);

            NameValuePair libRefNameValuePair = new NameValuePair();
            libRefNameValuePair.setName("librefs");
            libRefNameValuePair.setValue(projectLibrary.getLibref() + " '" +
                    LibraryUtils.getLibraryDirectory(projectLibrary) + "'");
            CreateDataConnection createDataConnection = new CreateDataConnection();
            createDataConnection.getProperties().add(libRefNameValuePair);
            dataConnectionService = dataService.createDataConnection(createDataConnection);

            // After sorting, index 0 holds the lowest id, and that is the row queried for the
            // result.
            String topicId = sortedTopics.get(0).getId();
            Object[] queryValues = { StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                    project.getProperty(Property.TOPICS_DATA_SET_NAME)), toSafeTopicId(topicId) };
            String queryStr = MessageFormat.format(SELECT_TOPIC, queryValues);
            logger.log(Level.INFO, "Query string: " + queryStr);
            datasetService = dataConnectionService.executeQuery(queryStr);
            ResultSetViewType resultSetView = datasetService.viewNext();

            // An empty result after a successful merge is reported as a ServiceException, not
            // ObjectNotFoundException.
            if (resultSetView.getRows().isEmpty()) {
                logger.log(Level.ERROR, "Error, topic query didn't return a topic.");
                throw new ServiceException("Error, topic query didn't return a topic.");
            }

            RowType row = resultSetView.getRows().get(0);
            List<CellType> cells = row.getRowData().getCells();

            String topicName = cells.get(0).getContent().trim();
            int numDocs = Float.valueOf(cells.get(1).getContent().trim()).intValue();
            int numTerms = Float.valueOf(cells.get(2).getContent().trim()).intValue();
            Double termCutoff = Double.valueOf(cells.get(3).getContent().trim());
            int numPositive = Float.valueOf(cells.get(4).getContent().trim()).intValue();
            int numNegative = Float.valueOf(cells.get(5).getContent().trim()).intValue();
            int numNeutral = Float.valueOf(cells.get(6).getContent().trim()).intValue();

            logger.log(Level.INFO, "topicId: " + topicId + ", topicName: " + topicName + ", numDocs: " + numDocs +
                    ", termCutoff: " + termCutoff + ", numPositive: " + numPositive + ", numNegative: " + numNegative +
                    ", numNeutral: " + numNeutral);

            return new TopicDTO(topicId, topicName, numTerms, termCutoff, numDocs, numPositive, numNegative,
                    numNeutral, projectId);

        } catch (SASExecutionException e) {
            // The SAS error message is passed through as the ServiceException message unchanged.
            // The general clause below would replace it with a fixed resource text.
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to merge topics.", e);
            throw new ServiceException(ResourceBundle.getString("topic.merge.error.txt"), e);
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
                // The helper wraps workspaceService, so it is destroyed first and the workspace
                // last.
                if (null != workspaceServiceHelper) {
                    workspaceServiceHelper.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to properly clean up mid-tier resources.", e);
            }
        }
    }

    /**
     * Splits one topic with a SAS macro, recomputes sentiment metrics and returns the rows for the
     * given id and the id one above it, ordered by id.
     */
    @Override
    @Transactional(readOnly = true)
    public List<TopicDTO> split(String projectId, TopicDTO topic) throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("topic", topic, logger);

        Project project = getProjectAndCheckForExistence(projectId);

        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;
        WorkspaceServiceHelper workspaceServiceHelper = null;
        try {
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            String projectLibnameStatement = libraryService.generateLibname(projectLibrary, null, null, true, true,
                    true);

            workspaceService = getWorkspaceService(projectLibrary);

            List<String> sasCodeLines = new ArrayList<String>();
            sasCodeLines.add(projectLibnameStatement);
            sasCodeLines.add("filename temp catalog \"sashelp.untxtan.tm_split_topic.source\";");
            sasCodeLines.add("%include temp;");

            sasCodeLines.add("%let topics_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.TOPICS_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let term_topics_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.TERM_TOPICS_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let doc_topics_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.DOC_TOPICS_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let term_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.TERMS_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let normalized_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.NORMALIZED_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let out_pos_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.OUT_POS_DATA_SET)) + ";");
            sasCodeLines.add("%let topic_pos_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.TOPIC_POS_DATA_SET_NAME)) + ";");

            // The split macro receives only the one normalized id. The data set names come from
            // the %let variables set above.
            sasCodeLines.add("%tm_split_topic(" + toSafeTopicId(topic.getId()) + ", &topics_ds, &term_topics_ds, " +
                    "&doc_topics_ds, &term_ds, &normalized_ds, outpos=&out_pos_ds, outtopicpos=&topic_pos_ds);");
            SASCodeUtils.addLibraryTableRegistrationCode(sasCodeLines, projectLibrary.getId(), null, null);

            workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
            workspaceServiceHelper.submitSASCode(sasCodeLines, true);

            dataService = workspaceService.getDataService(null);
            TopicUtils.calculateSentimentMetrics(dataService, projectLibrary.getLibref(), project);

            NameValuePair libRefNameValuePair = new NameValuePair();
            libRefNameValuePair.setName("librefs");
            libRefNameValuePair.setValue(projectLibrary.getLibref() + " '" +
                    LibraryUtils.getLibraryDirectory(projectLibrary) + "'");
            CreateDataConnection createDataConnection = new CreateDataConnection();
            createDataConnection.getProperties().add(libRefNameValuePair);
            dataConnectionService = dataService.createDataConnection(createDataConnection);

            // The second id is derived as first plus one. For example, splitting topic 7 queries
            // ids 7 and 8, and String.valueOf keeps MessageFormat from grouping digits.
            // Integer.valueOf does not trim, so an id with spaces already passed toSafeTopicId
            // above but throws here.
            int firstTopicId = Integer.valueOf(topic.getId());
            int nextTopicId = firstTopicId + 1;
            Object[] queryValues = { StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                    project.getProperty(Property.TOPICS_DATA_SET_NAME)), String.valueOf(firstTopicId), String.valueOf(nextTopicId) };
            String queryStr = MessageFormat.format(SELECT_SPLIT_TOPIC, queryValues);
            logger.log(Level.INFO, "Query string: " + queryStr);
            datasetService = dataConnectionService.executeQuery(queryStr);
            ResultSetViewType resultSetView = datasetService.viewNext();

            // Only a fully empty result is an error. A single row is returned as a one-element
            // list.
            if (resultSetView.getRows().isEmpty()) {
                logger.log(Level.ERROR, "Error, topic query didn't return a topic.");
                throw new ServiceException("Error, topic query didn't return a topic.");
            }

            List<TopicDTO> topics = new ArrayList<TopicDTO>();
            // SELECT_SPLIT_TOPIC includes _topicid, so the indexes match list: index 0 is the id
            // and indexes 5 to 7 are the sentiment counts, which are read here whether or not
            // sentiment is applied.
            for (RowType row : resultSetView.getRows()) {
                List<CellType> cells = row.getRowData().getCells();

                String topicId = String.valueOf(Float.valueOf(cells.get(0).getContent().trim()).intValue());
                String topicName = cells.get(1).getContent().trim();
                int numDocs = Float.valueOf(cells.get(2).getContent().trim()).intValue();
                int numTerms = Float.valueOf(cells.get(3).getContent().trim()).intValue();
                Double termCutoff = Double.valueOf(cells.get(4).getContent().trim());
                int numPositive = Float.valueOf(cells.get(5).getContent().trim()).intValue();
                int numNegative = Float.valueOf(cells.get(6).getContent().trim()).intValue();
                int numNeutral = Float.valueOf(cells.get(7).getContent().trim()).intValue();

                logger.log(Level.INFO, "topicId: " + topicId + ", topicName: " + topicName + ", numDocs: " + numDocs +
                        ", termCutoff: " + termCutoff + ", numPositive: " + numPositive + ", numNegative: " +
                        numNegative + ", numNeutral: " + numNeutral);

                topics.add(new TopicDTO(topicId, topicName, numTerms, termCutoff, numDocs, numPositive, numNegative,
                        numNeutral, projectId));
            }

            return Collections.unmodifiableList(topics);

        } catch (SASExecutionException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to split topic.", e);
            throw new ServiceException(ResourceBundle.getString("topic.split.error.txt"), e);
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
                logger.log(Level.ERROR, "Error, unable to properly clean up mid-tier resources.", e);
            }
        }
    }

    /**
     * DAO failures are wrapped as ServiceException, and a null result becomes
     * ObjectNotFoundException. Callers therefore either get a non-null Project or one of these two
     * exceptions.
     */
    private Project getProjectAndCheckForExistence(String projectId) throws ObjectNotFoundException, ServiceException {
        Project project = null;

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

        return project;
    }

    /**
     * Returns the stored term cutoff of one topic. It first confirms the topic exists through
     * existsWithId, in a separate workspace session, so an absent id gives ObjectNotFoundException
     * rather than the default value.
     */
    @Override
    @Transactional(readOnly = true)
    public Double getTermCutoff(String projectId, String topicId) throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("topicId", topicId, logger);

        logger.log(Level.INFO, "projectId: " + projectId + ", topicId: " + topicId);

        Project project = getProjectAndCheckForExistence(projectId);

        // The guard throws ObjectNotFoundException for an absent topic. Errors inside existsWithId
        // arrive as ServiceException instead.
        if (!existsWithId(projectId, topicId)) {
            logger.log(Level.ERROR, "Error, a topic with the id = '" + topicId +
                    "' doesn't exists in the specified project.");
            throw new ObjectNotFoundException(ResourceBundle.getString("topic.notFound.error.fmt.txt", topicId));
        }

        // Remains 0 if the query returns no rows. If several rows share the id, the loop keeps the
        // last one's value.
        Double termCutoff = 0d;
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;

        try {
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            workspaceService = getWorkspaceService(projectLibrary);
            dataService = workspaceService.getDataService(null);

            NameValuePair libRefNameValuePair = new NameValuePair();
            libRefNameValuePair.setName("librefs");
            libRefNameValuePair.setValue(projectLibrary.getLibref() + " '" +
                    LibraryUtils.getLibraryDirectory(projectLibrary) + "'");
            CreateDataConnection createDataConnection = new CreateDataConnection();
            createDataConnection.getProperties().add(libRefNameValuePair);
            dataConnectionService = dataService.createDataConnection(createDataConnection);

            Object[] queryValues = { StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                    project.getProperty(Property.TOPICS_DATA_SET_NAME)), toSafeTopicId(topicId) };
            String queryStr = MessageFormat.format(SELECT_TERM_CUTOFF, queryValues);
            logger.log(Level.INFO, "Query string: " + queryStr);
            datasetService = dataConnectionService.executeQuery(queryStr);

            ResultSetViewType resultSetView = datasetService.viewNext();
            for (RowType row : resultSetView.getRows()) {
                List<CellType> cells = row.getRowData().getCells();
                // The cell is parsed as a float and then widened, so the value carries float
                // precision. For example, "0.1" becomes 0.10000000149011612.
                termCutoff = Float.valueOf(cells.get(0).getContent()).doubleValue();
                logger.log(Level.INFO, "Term cutoff: " + termCutoff);
            }
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to get the topic term cutoff.", e);
            throw new ServiceException(ResourceBundle.getString("topic.getTermCutoff.error.txt"), e);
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
                logger.log(Level.ERROR, "Error, unable to properly clean up mid-tier resources.", e);
            }
        }

        return termCutoff;
    }

    /**
     * Recomputes one topic's term assignment with a new cutoff through a SAS macro, refreshes
     * sentiment metrics, and returns the topic re-read through getById.
     */
    @Override
    @Transactional
    public TopicDTO updateTermCutoff(String projectId, String topicId, Double newCutoff)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("topicId", topicId, logger);

        logger.log(Level.INFO, "projectId: " + projectId + ", topicId: " + topicId);

        Project project = getProjectAndCheckForExistence(projectId);

        if (!existsWithId(projectId, topicId)) {
            logger.log(Level.ERROR, "Error, a topic with the id = '" + topicId +
                    "' doesn't exists in the specified project.");
            throw new ObjectNotFoundException(ResourceBundle.getString("topic.notFound.error.fmt.txt", topicId));
        }

        TopicDTO topic = null;
        WorkspaceServiceInterface workspaceService = null;
        WorkspaceServiceHelper workspaceServiceHelper = null;
        DataServiceInterface dataService = null;

        try {
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            String projectLibnameStatement = libraryService.generateLibname(projectLibrary, null, null, true, true,
                    true);

            workspaceService = getWorkspaceService(projectLibrary);

            List<String> sasCodeLines = new ArrayList<String>();
            sasCodeLines.add(projectLibnameStatement);
            sasCodeLines.add("filename temp catalog \"sashelp.untxtan.ta_tm_topic_term_cutoff.source\";");
            sasCodeLines.add("%include temp;");

            // The topic id and cutoff are passed as macro variables instead of inline arguments;
            // the macro call reads them back as &topic_id and &new_cutoff.
            sasCodeLines.add("%let topic_id=" + toSafeTopicId(topicId) + ";");
            // The cutoff is written with Double.toString. For example, 0.25 gives "%let
            // new_cutoff=0.25;", and 0.0001 gives "1.0E-4".
            sasCodeLines.add("%let new_cutoff=" + newCutoff + ";");
            sasCodeLines.add("%let topics_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.TOPICS_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let term_topics_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.TERM_TOPICS_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let term_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.TERMS_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let normalized_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.NORMALIZED_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let topic_pos_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.TOPIC_POS_DATA_SET_NAME)) + ";");
            sasCodeLines.add("%let out_pos_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.OUT_POS_DATA_SET)) + ";");
            sasCodeLines.add("%let doc_topics_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.DOC_TOPICS_DATA_SET_NAME)) + ";");

            // The argument order differs from the %let order above. What matters is the positional
            // order in this call, where doc_topics_ds comes before term_ds.
            sasCodeLines.add("%ta_tm_topic_term_cutoff(&topic_id, &new_cutoff, &topics_ds, &term_topics_ds, " +
                    "&doc_topics_ds, &term_ds, &normalized_ds, outpos=&out_pos_ds, outtopicpos=&topic_pos_ds)");
            SASCodeUtils.addLibraryTableRegistrationCode(sasCodeLines, projectLibrary.getId(), null, null);

            workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
            workspaceServiceHelper.submitSASCode(sasCodeLines, true);

            dataService = workspaceService.getDataService(null);
            TopicUtils.calculateSentimentMetrics(dataService, projectLibrary.getLibref(), project);

            // Re-reading through getById opens another workspace session and returns the topic
            // with the cutoff and counts the macro produced. A not-found there is caught by the
            // general clause and reported as a ServiceException.
            topic = getById(projectId, topicId);
        } catch (SASExecutionException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to update with new term cutoff.", e);
            throw new ServiceException(ResourceBundle.getString("topic.updateTermCutoff.error.txt"), e);
        } finally {
            try {
                // No data connection or dataset handle is opened in this method, so only the data
                // service, helper and workspace need releasing.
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
                logger.log(Level.ERROR, "Error, unable to properly clean up mid-tier resources.", e);
            }
        }

        return topic;
    }

    /**
     * Runs a concept-map macro for one topic, reads back the node table it wrote and converts it
     * into a GraphDTO. The elapsed time is logged on success.
     */
    @Override
    @Transactional(readOnly = true)
    public GraphDTO generateTopicTermMap(String projectId, String topicId)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("topicId", topicId, logger);

        // The start time is taken before the project lookup, so the logged duration covers the
        // whole call, including SAS execution and node conversion.
        Long startTime = Calendar.getInstance().getTimeInMillis();

        Project project = null;
        try {
            // Performs the same lookup and error handling as getProjectAndCheckForExistence,
            // written inline.
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }

        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        GraphDTO graphDTO = null;
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface datasetService = null;
        WorkspaceServiceHelper workspaceServiceHelper = null;

        try {
            Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
            String projectLibnameStatement = libraryService.generateLibname(projectLibrary, null, null, true, true,
                    true);
            // The target variable is the prefix plus the normalized id. For example, id "3" gives
            // "topic_3".
            String targetVar = TOPIC_PREFIX + toSafeTopicId(topicId);

            List<String> sasCode = new ArrayList<String>();
            sasCode.add(projectLibnameStatement);
            // NOSYNTAXCHECK keeps SAS from switching to syntax-check-only mode after an error, so
            // later statements in the same submission still execute.
            sasCode.add("options nosyntaxcheck;");
            sasCode.add("filename temp catalog \"sashelp.untxtan.tm_concept_map.source\";");
            sasCode.add("%include temp;");
            sasCode.add("%let out_ds=" + StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                    project.getProperty(Property.OUT_FOR_CATS_DATA_SET_NAME)) + ";");
            sasCode.add("%let doc_topics_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.DOC_TOPICS_DATA_SET_NAME)) + ";");
            sasCode.add("%let term_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
                    projectLibrary.getLibref(), project.getProperty(Property.TERMS_FOR_CATS_DATA_SET_NAME)) + ";");
            // The macro receives fixed branch and node limits, and its node output name is
            // NODE_DATA_SET, the table that SELECT_NODE_1 reads afterwards.
            sasCode.add("%tm_concept_map(&out_ds, &doc_topics_ds, &term_ds, target_var=" + targetVar +
                    ", max_branches=5, max_nodes=25, node_ds=" + NODE_DATA_SET + ");");
            SASCodeUtils.addLibraryTableRegistrationCode(sasCode, projectLibrary.getId(), null, null);

            // The workspace is obtained only after the program text is built, so a failure while
            // building the text opens no session.
            workspaceService = getWorkspaceService(projectLibrary);
            workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
            // Submitted with false, unlike the other methods in this class, which pass true to
            // submitSASCode.
            workspaceServiceHelper.submitSASCode(sasCode, false);

            dataService = workspaceService.getDataService(null);
            // No librefs property is added, unlike the other connections, because SELECT_NODE_1
            // names _node_ds without a libref.
            dataConnectionService = dataService.createDataConnection(new CreateDataConnection());
            datasetService = dataConnectionService.executeQuery(SELECT_NODE_1);

            // The view is sized to the full row count, so the single viewNext call returns every
            // node row ordered by node_id for TermMapUtils.
            datasetService.setViewSize(datasetService.getResultSetRowCount());
            ResultSetViewType resultSetView = datasetService.viewNext();

            graphDTO = TermMapUtils.generateGraphDTO(resultSetView);
        } catch (SASExecutionException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to generate concept map.", e);
            throw new ServiceException(ResourceBundle.getString("topic.generateMap.error.txt"), e);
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
                logger.log(Level.ERROR, "Error, unable to properly clean up mid-tier resources.", e);
            }
        }

        // Reached only when no exception escaped, so failed runs log no duration.
        // formatDurationHMS renders the elapsed milliseconds as hours, minutes and seconds.
        logger.log(Level.INFO, "Time to generate term map: " +
                DurationFormatUtils.formatDurationHMS(Calendar.getInstance().getTimeInMillis() - startTime));

        return graphDTO;
    }

    /**
     * Sets the DAO for project objects.
     *
     * @param projectDAO
     *            project DAO
     */
    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    /**
     * Sets the {@link LibraryService}.
     *
     * @param libraryService
     *            The {@link LibraryService} to set.
     */
    public void setLibraryService(LibraryService libraryService) {
        this.libraryService = libraryService;
    }

    /**
     * Called by Spring once the setters have run. It fails bean creation if either dependency was
     * not injected, so the service methods never meet a null DAO or library service.
     */
    public void afterPropertiesSet() throws Exception{
        Assert.notNull(projectDAO);
        Assert.notNull(libraryService);
    }
}
