/*
 * Computes, for each topic, how many documents are positive, negative and neutral, and writes
 * those counts back into the topics dataset over one WIP data connection.
 * calculateSentimentMetrics reads every _topicid from the topics dataset and adds three int
 * columns through addSentimentColumnsToTopicsDs. Then, per topic, it runs three count queries
 * against the document-topics dataset and one UPDATE on the topics dataset. Each query's dataset
 * service is destroyed before the next query opens one. Any failure is logged and rethrown as a
 * ServiceException.
 */
package com.ralnoro.ta.service.util;

import com.ralnoro.svcs.resultsetviewing.client.ResultSetViewingServiceExceptionHolder;
import com.ralnoro.svcs.resultsetviewing.types.CellType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetViewType;
import com.ralnoro.svcs.resultsetviewing.types.RowType;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.DatasetServiceInterface;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.util.StringUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Utility class to calculate sentiment metrics for topics.
 */
public class TopicUtils {
    /**
     * SQL templates filled by MessageFormat, where {0} is always a fully qualified dataset
     * reference built by StringUtils.
     */
    private static final String SELECT_TOPIC_IDS = "SELECT _topicid from {0};";
    private static final String ALTER_TOPIC_DS = "ALTER TABLE {0} ADD {1} int;";
    /**
     * MessageFormat turns a doubled single quote into one literal quote. So with {1}=topic_3 and
     * {2}=Positive, this counts rows where column topic_3 equals 1 and _sentiment is 'Positive'.
     */
    private static final String SELECT_TOPIC_SENTIMENT_METRIC = "SELECT count(*) from {0} WHERE {1} = 1 AND _sentiment = ''{2}'';";
    /**
     * The neutral count takes in both 'Neutral' and 'None' sentiment values, so it needs its own
     * template with only two arguments.
     */
    private static final String SELECT_TOPIC_SENTIMENT_NEUTRAL_METRIC = "SELECT count(*) from {0} WHERE {1} = 1 AND (_sentiment = ''Neutral'' OR _sentiment = ''None'');";
    private static final String UPDATE_TOPIC_SENTIMENT_METRICS = "UPDATE {0} SET num_positive = {1}, num_negative = {2}, num_neutral = {3} WHERE _topicid = {4};";
    /**
     * Builds the per-topic indicator column name in the document-topics dataset, for example topic
     * id 3 becomes column topic_3.
     */
    private static final String TOPIC_PREFIX = "topic_";

    private static final Logger logger = Logger.getLogger(TopicUtils.class);

    /**
     * Calculate sentiment metrics of topics within a project.
     * 
     * @param dataService
     *            the DataService to execute WIP queries
     * @param projectLibraryLibref
     *            the project library where the topic datasets reside
     * @param project
     *            the Project to analyze
     * @throws ServiceException
     *             thrown if anything goes wrong within the method
     */
    public static void calculateSentimentMetrics(DataServiceInterface dataService, String projectLibraryLibref,
            Project project) throws ServiceException {
        // Both services are declared outside the try so the finally block can destroy whichever is
        // still open when an exception occurs.
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface topicsDatasetService = null;
        try {
            dataConnectionService = dataService.createDataConnection(new CreateDataConnection());
            // The topics dataset holds one row per topic in its _topicid column.
            Object queryValues[] = { StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref,
                    project.getProperty(Property.TOPICS_DATA_SET_NAME)) };
            String queryStr = MessageFormat.format(SELECT_TOPIC_IDS, queryValues);
            logger.log(Level.INFO, "Query string: " + queryStr);
            topicsDatasetService = dataConnectionService.executeQuery(queryStr);
            // Results arrive in pages, so viewNext is called until the view reports it is after
            // the last row.
            ResultSetViewType resultSetView = topicsDatasetService.viewNext();
            Map<Integer, String> topicIdToTopicIdStr = new HashMap<Integer, String>();
            while (!resultSetView.isAfterLast()) {
                for (RowType row : resultSetView.getRows()) {
                    List<CellType> cells = row.getRowData().getCells();
                    // Cell content is text, and parsing through Float accepts values such as "
                    // 12.0 ", which becomes 12.
                    Integer topicId = Float.valueOf(cells.get(0).getContent().trim()).intValue();
                    // Keying by topic id collapses duplicate ids into one entry. Because a HashMap
                    // is used, topics are processed in no particular order.
                    topicIdToTopicIdStr.put(topicId, TOPIC_PREFIX + topicId);
                }
                resultSetView = topicsDatasetService.viewNext();
            }
            topicsDatasetService.destroy();
            // Nulling the reference after each explicit destroy keeps the finally block from
            // destroying the same service a second time.
            topicsDatasetService = null;
            // With no topic ids, the columns are not added and no counts are queried or written.
            if (!topicIdToTopicIdStr.isEmpty()) {
                // The three count columns must exist before the UPDATE statements in the loop
                // below can set them, so they are added once, ahead of the loop.
                addSentimentColumnsToTopicsDs(dataConnectionService, projectLibraryLibref,
                        project.getProperty(Property.TOPICS_DATA_SET_NAME));
                for (Integer topicId : topicIdToTopicIdStr.keySet()) {
                    String topicIdStr = topicIdToTopicIdStr.get(topicId);
                    // get number of positive sentiments
                    Object queryValuesNumPositive[] = {
                            StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref,
                                    project.getProperty(Property.DOC_TOPICS_DATA_SET_NAME)), topicIdStr, "Positive" };
                    // Counts documents flagged for this topic whose sentiment is Positive.
                    queryStr = MessageFormat.format(SELECT_TOPIC_SENTIMENT_METRIC, queryValuesNumPositive);
                    logger.log(Level.INFO, "Query string: " + queryStr);
                    topicsDatasetService = dataConnectionService.executeQuery(queryStr);
                    resultSetView = topicsDatasetService.viewNext();
                    // The count stays 0 if the result has no rows. If there were several rows, the
                    // last row's value would win.
                    Integer numPositive = 0;
                    for (RowType row : resultSetView.getRows()) {
                        List<CellType> cells = row.getRowData().getCells();
                        numPositive = Float.valueOf(cells.get(0).getContent()).intValue();
                    }
                    logger.log(Level.INFO, "numPositive: " + numPositive);
                    topicsDatasetService.destroy();
                    topicsDatasetService = null;
                    // get number of negative sentiments
                    Object queryValuesNumNegative[] = {
                            StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref,
                                    project.getProperty(Property.DOC_TOPICS_DATA_SET_NAME)), topicIdStr, "Negative" };
                    // Same query as the positive count, with Negative as the sentiment value.
                    queryStr = MessageFormat.format(SELECT_TOPIC_SENTIMENT_METRIC, queryValuesNumNegative);
                    logger.log(Level.INFO, "Query string: " + queryStr);
                    topicsDatasetService = dataConnectionService.executeQuery(queryStr);
                    resultSetView = topicsDatasetService.viewNext();
                    Integer numNegative = 0;
                    for (RowType row : resultSetView.getRows()) {
                        List<CellType> cells = row.getRowData().getCells();
                        numNegative = Float.valueOf(cells.get(0).getContent()).intValue();
                    }
                    logger.log(Level.INFO, "numNegative: " + numNegative);
                    topicsDatasetService.destroy();
                    topicsDatasetService = null;
                    // get number of neutral sentiments
                    Object queryValuesNumNeutral[] = {
                            StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref,
                                    project.getProperty(Property.DOC_TOPICS_DATA_SET_NAME)), topicIdStr };
                    // Counts documents flagged for this topic whose sentiment is Neutral or None.
                    queryStr = MessageFormat.format(SELECT_TOPIC_SENTIMENT_NEUTRAL_METRIC, queryValuesNumNeutral);
                    logger.log(Level.INFO, "Query string: " + queryStr);
                    topicsDatasetService = dataConnectionService.executeQuery(queryStr);
                    resultSetView = topicsDatasetService.viewNext();
                    Integer numNeutral = 0;
                    for (RowType row : resultSetView.getRows()) {
                        List<CellType> cells = row.getRowData().getCells();
                        numNeutral = Float.valueOf(cells.get(0).getContent()).intValue();
                    }
                    logger.log(Level.INFO, "numNeutral: " + numNeutral);
                    topicsDatasetService.destroy();
                    // Each count query's service is released before the next query opens a new one
                    // on the shared connection.
                    topicsDatasetService = null;
                    // update topics datasets with calculated values
                    Object[] updateTopicSentimentQueryValues = {
                            StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref,
                                    project.getProperty(Property.TOPICS_DATA_SET_NAME)), String.valueOf(numPositive),
                            String.valueOf(numNegative), String.valueOf(numNeutral), String.valueOf(topicId) };
                    // The counts and the id are passed as Strings rather than Integers.
                    // MessageFormat would format an Integer with locale grouping, turning 1234
                    // into "1,234" and breaking the SQL.
                    queryStr = MessageFormat.format(UPDATE_TOPIC_SENTIMENT_METRICS, updateTopicSentimentQueryValues);
                    logger.log(Level.INFO, "Update string: " + queryStr);
                    // executeUpdate returns no result set, so there is no dataset service to
                    // destroy for the UPDATE.
                    dataConnectionService.executeUpdate(queryStr);
                }
            }
        } catch (Exception e) {
            // Every exception, including a NumberFormatException from a badly formatted cell, is
            // wrapped with a localized message from the resource bundle.
            logger.log(Level.ERROR, "Error, unable to calculate topic sentiment metrics.", e);
            throw new ServiceException(ResourceBundle.getString("topic.calculateSentiment.error.txt"), e);
        } finally {
            // Cleanup errors are only logged, so they never replace the exception already being
            // thrown from the try block.
            try {
                if (null != topicsDatasetService) {
                    topicsDatasetService.destroy();
                }
                if (null != dataConnectionService) {
                    dataConnectionService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to clean up WIP services");
            }
        }
    }

    /**
     * Add the new columns to the topics_ds that will hold the counts of the
     * number of positive, negative, and neutral sentiment documents per topic.
     * 
     * @param dataConnectionService
     *            the current active
     *            DataConnectionService
     * @param projectLibraryLibref
     *            the project library reference
     * @param topicsDs
     *            the topics dataset
     * @throws ResultSetViewingServiceExceptionHolder
     *             thrown if anything goes wrong within the method
     */
    public static void addSentimentColumnsToTopicsDs(DataConnectionServiceInterface dataConnectionService,
            String projectLibraryLibref, String topicsDs) throws ResultSetViewingServiceExceptionHolder {
        // Each ALTER TABLE adds one int column. The names num_positive, num_negative and
        // num_neutral must match the columns set by UPDATE_TOPIC_SENTIMENT_METRICS.
        Object[] alterValues = { StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref, topicsDs), "num_positive" };
        String queryStr = MessageFormat.format(ALTER_TOPIC_DS, alterValues);
        logger.log(Level.INFO, "Update string: " + queryStr);
        // All three statements run on the caller's connection, which this method leaves open.
        dataConnectionService.executeUpdate(queryStr);
        Object[] alterValues2 = { StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref, topicsDs), "num_negative" };
        queryStr = MessageFormat.format(ALTER_TOPIC_DS, alterValues2);
        logger.log(Level.INFO, "Update string: " + queryStr);
        dataConnectionService.executeUpdate(queryStr);
        Object[] alterValues3 = { StringUtils.generateFullyQualifiedDatasetRef(projectLibraryLibref, topicsDs), "num_neutral" };
        queryStr = MessageFormat.format(ALTER_TOPIC_DS, alterValues3);
        logger.log(Level.INFO, "Update string: " + queryStr);
        dataConnectionService.executeUpdate(queryStr);
    }
}
