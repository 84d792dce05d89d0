/*
 * Serves term data for a text analytics project by running SQL queries and SAS code on a workspace
 * server against the data sets in the project's library. Each public method loads the project
 * through the DAO, resolves its library through the library service, and gets a workspace service
 * from the superclass. It then opens data, connection and dataset services and releases them in a
 * finally block, dataset services first and the workspace service last. Listing methods page
 * through result-set views, and count methods read a one-cell result. changeKeepStatus rewrites
 * keep flags and output data sets, and generateTermMap runs a SAS macro whose node data set
 * becomes a graph.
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
import com.ralnoro.ta.dto.TermDTO;
import com.ralnoro.ta.dto.TermsDTO;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.ObjectNotFoundException;
import com.ralnoro.ta.service.SASExecutionException;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.TermService;
import com.ralnoro.ta.service.util.LibraryUtils;
import com.ralnoro.ta.service.util.SASCodeUtils;
import com.ralnoro.ta.service.util.TermMapUtils;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.task.Task;
import com.ralnoro.ta.util.ParamUtils;
import com.ralnoro.ta.util.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Spring injects the DAO, library service and tasks through setters, then calls afterPropertiesSet
 * to check the required ones before any request is served.
 */
public class TermServiceImpl extends AbstractWorkspaceServiceDependentService implements
		TermService, InitializingBean {
	/**
	 * Required: every public method begins by loading the project through it, and
	 * afterPropertiesSet rejects a null value.
	 */
	private ProjectDAO projectDAO;
	/**
	 * Required: resolves the project's library and generates the libname statements placed at the
	 * head of submitted SAS code.
	 */
	private LibraryService libraryService;
	/**
	 * Read only in changeKeepStatus, where its exists property decides whether the project is
	 * marked out of date for this task.
	 */
	private Task topicTask;
	private Task categoryTask;

	/**
	 * Temporary data set in the work library: the SAS sort in listParentTerms writes it, and that
	 * method's parent and child queries then read it.
	 */
	private static final String SUB_TERMS_DS = "work.sub_terms";
	/**
	 * Output of the concept map macro in generateTermMap; the SELECT_NODES query reads it right
	 * after the SAS code has run.
	 */
	private static final String NODE_DATA_SET = "work._node_ds";

	/**
	 * {0} becomes the fully qualified terms data set. The condition parent=. matches rows whose
	 * parent is the SAS missing value, i.e. top-level terms. Sorting by numdocs descending makes
	 * paging return the most frequent terms first.
	 */
	private static final String SELECT_TERMS = "SELECT Term, Role, numdocs, weight FROM {0} WHERE parent=. ORDER BY numdocs DESC";

	/**
	 * {0} is the all-terms data set, and {1} is either empty or a fragment beginning with AND,
	 * such as "AND numdocs>=3 AND keep = 'Y'", built in getNumTerms.
	 */
	private static final String SELECT_NUM_PROJECT_TERMS = "SELECT count(DISTINCT key) FROM {0} WHERE parent=. {1}";

	/**
	 * {0}, {1} and {2} are the term-topics, terms and topics data sets, and {3} is the numeric
	 * topic id. {4} is either a numeric cutoff or the column reference t3._termCutoff, so the same
	 * template serves a fixed threshold and each topic's own threshold.
	 */
	private static final String SELECT_NUM_TOPIC_TERMS = "SELECT count(t2.Term) FROM {0} t1 INNER JOIN {1} t2 ON "
			+ "(t1._termid=t2.KEY AND (t2.PARENT=.)) INNER JOIN {2} t3 ON (t1._topicid=t3._topicid) "
			+ "WHERE t1._topicid={3} AND ABS(t1._weight)>={4}";

	/**
	 * {2} is used twice, so a listed key matches both the term itself and every row whose parent
	 * is that term. Child terms therefore follow their parent's keep status.
	 */
	private static final String UPDATE_KEEP_STATUS = "UPDATE {0} SET keep={1} WHERE key IN ({2}) "
			+ "OR parent IN ({2})";

	/**
	 * Removes the rows for the listed term numbers from the output data set, so dropped terms
	 * leave the term-by-document data as well as being flagged.
	 */
	private static final String DROP_TERM = "DELETE FROM {0} WHERE _termnum_ IN ({1})";

	/**
	 * Unlike SELECT_NUM_TOPIC_TERMS, this always filters by the topic's own _termCutoff. Sorting
	 * by absolute weight ranks strongly negative weights alongside strongly positive ones.
	 */
	private static final String SELECT_TOPIC_TERMS = "SELECT DISTINCT t2.Term, t2.Role, t2.numdocs, t1._weight FROM {0} t1 INNER JOIN {1} t2 ON "
			+ "(t1._termid=t2.KEY AND (t2.PARENT=.)) INNER JOIN {2} t3 ON (t1._topicid=t3._topicid) "
			+ "WHERE t1._topicid={3} AND ABS(t1._weight)>=t3._termCutoff ORDER BY ABS(t1._weight) DESC";

	/**
	 * Parent rows carry key and the _ispar flag, and listParentTerms uses them to build the map
	 * that children attach to.
	 */
	private static final String SELECT_PARENT_TERMS = "SELECT Term, Role, numdocs, key, _ispar "
			+ "FROM {0} WHERE parent=.";

	/**
	 * ^= is SAS not-equal, so this selects only rows that have a parent. The descending numdocs
	 * order decides the order of each parent's children list.
	 */
	private static final String SELECT_CHILD_TERMS = "SELECT Term, Role, numdocs, key, parent "
			+ "FROM {0} WHERE parent^=. ORDER BY numdocs DESC";

	/**
	 * Has no placeholders and is executed as is; ascending node_id gives TermMapUtils the nodes in
	 * id order.
	 */
	private static final String SELECT_NODES = "SELECT node_id, parent_node, Term, cat_n, tot_n, rule_label, "
			+ "g_node, p_hat FROM "
			+ NODE_DATA_SET
			+ " ORDER BY node_id ASC";

	private static final Logger logger = Logger
			.getLogger(TermServiceImpl.class);

	/**
	 * Lists the terms for the project as a TermsDTO object
	 * 
	 * @param id
	 *            the id of the project to fetch
	 * @param offset
	 *            the position of the first term to fetch in the list
	 * @param limit
	 *            the number of terms to fetch
	 * @return a TermsDTO object with the terms for the project
	 * @throws ObjectNotFoundException
	 *             if the project cannot be found
	 * @throws ServiceException
	 *             if any problems occur fetching the project
	 */
	@Override
	@Transactional(readOnly = true)
	public TermsDTO list(String id, int offset, int limit)
			throws ObjectNotFoundException, ServiceException {
		// Both checks run before any DAO or workspace call, so bad arguments fail without opening
		// server resources.
		ParamUtils.checkForNull("projectId", id, logger);
		ParamUtils.verifyOffsetAndLimit(offset, limit, logger);
		Long startTime = Calendar.getInstance().getTimeInMillis();
		logger.log(Level.INFO, "id: " + id + ", offset: " + offset
				+ ", limit: " + limit);

		Project project;
		try {
			// A DAO failure is wrapped in ServiceException, while a missing project becomes
			// ObjectNotFoundException below, so callers can tell the two apart.
			project = projectDAO.getById(id);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to fetch project with id ='"
					+ id + "'.", e);
			throw new ServiceException("Error, unable to fetch project with id ='"
							+ id + "'.", e);
		}

		if (null == project) {
			logger.log(Level.ERROR, "Error, project with id = '" + id
					+ "' doesn't exist.");
			throw new ObjectNotFoundException(
					ResourceBundle.getString("project.notFound.error.fmt.txt",
							id));
		}

		TermsDTO terms = new TermsDTO();

		WorkspaceServiceInterface workspaceService = null;
		DataServiceInterface dataService = null;
		DataConnectionServiceInterface dataConnectionService = null;
		DatasetServiceInterface datasetService = null;

		try {
			// The identity is built from the project's stored library id; the returned Library
			// supplies the libref and directory used to name data sets.
			Library projectLibrary = libraryService
					.getLibraryById(new ObjectIdentity(31L,
							project.getLibraryId()));

			workspaceService = getWorkspaceService(projectLibrary);
			dataService = workspaceService.getDataService(null);

			// The librefs property assigns the project libref to its directory, for example "mylib
			// '/data/proj'", so the query can use libref.dataset names on this connection.
			NameValuePair libRefNameValuePair = new NameValuePair();
			libRefNameValuePair.setName("librefs");
			libRefNameValuePair.setValue(projectLibrary.getLibref() + " '"
					+ LibraryUtils.getLibraryDirectory(projectLibrary) + "'");

			CreateDataConnection createDataConnection = new CreateDataConnection();
			createDataConnection.getProperties().add(libRefNameValuePair);
			dataConnectionService = dataService
					.createDataConnection(createDataConnection);

			Object[] queryValues = {
					StringUtils.generateFullyQualifiedDatasetRef(
							projectLibrary.getLibref(),
							project.getProperty(Property.TERMS_DATA_SET_NAME)) };

			String queryStr = MessageFormat.format(SELECT_TERMS, queryValues);
			logger.log(Level.INFO, "Query string: " + queryStr);

			datasetService = dataConnectionService.executeQuery(queryStr);

			// Total size is the row count of the whole result, independent of offset and limit, so
			// a caller can compute the number of pages.
			int numTerms = datasetService.getResultSetRowCount().intValue();
			terms.setTotalSize(numTerms);
			logger.log(Level.INFO, "number of terms: " + numTerms);

			// The result arrives in views of viewSize rows. Example: offset 120 with viewSize 50
			// gives startingView 3, so views are skipped until the one holding rows 100 to 149 is
			// current.
			int viewSize = datasetService.getViewSize().intValue();
			int startingView = (offset / viewSize) + 1;

			// The first viewNext makes view 1 current, and the loop advances startingView - 1 more
			// times to reach the view that contains offset.
			ResultSetViewType resultSetView = datasetService.viewNext();

			for (int i = 1; i < startingView; i++) {
				resultSetView = datasetService.viewNext();
			}

			int currentOffset = offset;

			do {
				List<RowType> rows = resultSetView.getRows();

				// The start index is the offset inside the current view. With offset 120, limit 40
				// and viewSize 50, rows 20 to 49 are read (30 terms, currentOffset 150), then the
				// next view starts at 150 % 50 = 0 and reads 10 more, ending at 160.
				for (int i = (currentOffset % viewSize); (i < rows.size())
						&& (currentOffset < (offset + limit)); i++, currentOffset++) {
					List<CellType> cells = rows.get(i).getRowData().getCells();

					String value = cells.get(0).getContent().trim();
					String role = cells.get(1).getContent().trim();
					// The count is parsed as a float and truncated, so numeric text such as "12"
					// or "12.0" both give 12.
					Integer numDocuments = Float.valueOf(
							cells.get(2).getContent().trim()).intValue();
					Double weight = Double.valueOf(cells.get(3).getContent()
							.trim());
					// Rounds to three decimals for display, for example 0.12345 gives 123.45,
					// which rounds to 123, giving 0.123.
					weight = Math.round(weight * 1000.0) / 1000.0;
					// The absolute weight is taken from the cell text again, so it keeps full
					// precision rather than the rounded value above.
					Double absoluteWeight = Math.abs(Double.valueOf(cells
							.get(3).getContent().trim()));

					terms.getTerms().add(
							new TermDTO(value, role, numDocuments, weight,
									absoluteWeight));
				}

				// The loop ends once limit terms are collected or the views run out, so a page
				// near the end of the result may hold fewer than limit terms.
				resultSetView = datasetService.viewNext();
			} while ((terms.getTerms().size() < limit)
					&& !resultSetView.isAfterLast());

		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to fetch terms.", e);
			throw new ServiceException(
					ResourceBundle.getString("terms.list.error.txt"), e);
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
				logger.log(Level.ERROR,
						"Error, unable to properly clean up mid-tier resources.",
						e);
			}
		}

		// Measures the time from argument checking to the end of cleanup, including project lookup
		// and server round trips.
		logger.log(
				Level.INFO,
				"Time to fetch terms: "
						+ DurationFormatUtils.formatDurationHMS(Calendar
								.getInstance().getTimeInMillis()
								- startTime));

		return terms;
	}

	/**
	 * Lists the terms for a topic of the project as a TermsDTO object
	 * 
	 * @param projectId
	 *            the id of the project to fetch
	 * @param topicId
	 *            the id of the topic to fetch the terms for
	 * @param offset
	 *            the position of the first term to fetch in the list
	 * @param limit
	 *            the number of terms to fetch
	 * @return a TermsDTO object with the terms for the project topic
	 * @throws ObjectNotFoundException
	 *             if the project cannot be found
	 * @throws ServiceException
	 *             if any problems occur fetching the project
	 */
	@Override
	@Transactional(readOnly = true)
	public TermsDTO list(String projectId, String topicId, int offset, int limit)
			throws ObjectNotFoundException, ServiceException {
		ParamUtils.checkForNull("projectId", projectId, logger);
		ParamUtils.checkForNull("topicId", topicId, logger);
		ParamUtils.verifyOffsetAndLimit(offset, limit, logger);

		Project project;
		try {
			project = projectDAO.getById(projectId);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to fetch project with id ='"
					+ projectId + "'.", e);
			throw new ServiceException("Error, unable to fetch project with id ='"
					+ projectId + "'.", e);
		}

		if (null == project) {
			logger.log(Level.ERROR, "Error, project with id = '" + projectId
					+ "' doesn't exist.");
			throw new ObjectNotFoundException(
					ResourceBundle.getString("project.notFound.error.fmt.txt",
							projectId));
		}

		TermsDTO terms = new TermsDTO();

		WorkspaceServiceInterface workspaceService = null;
		DataServiceInterface dataService = null;
		DataConnectionServiceInterface dataConnectionService = null;
		DatasetServiceInterface datasetService = null;

		try {
			Library projectLibrary = libraryService
					.getLibraryById(new ObjectIdentity(31L,
							project.getLibraryId()));

			workspaceService = getWorkspaceService(projectLibrary);
			dataService = workspaceService.getDataService(null);

			NameValuePair libRefNameValuePair = new NameValuePair();
			libRefNameValuePair.setName("librefs");
			libRefNameValuePair.setValue(projectLibrary.getLibref() + " '"
					+ LibraryUtils.getLibraryDirectory(projectLibrary) + "'");

			CreateDataConnection createDataConnection = new CreateDataConnection();
			createDataConnection.getProperties().add(libRefNameValuePair);
			dataConnectionService = dataService
					.createDataConnection(createDataConnection);

			// Order matters: the four values fill placeholders {0} to {3} of SELECT_TOPIC_TERMS as
			// term-topics, terms, topics data sets and topic id.
			Object[] queryValues = {
					StringUtils.generateFullyQualifiedDatasetRef(
							projectLibrary.getLibref(),
							project.getProperty(Property.TERM_TOPICS_DATA_SET_NAME)),
					StringUtils.generateFullyQualifiedDatasetRef(
							projectLibrary.getLibref(),
							project.getProperty(Property.TERMS_DATA_SET_NAME)),
					StringUtils.generateFullyQualifiedDatasetRef(
							projectLibrary.getLibref(),
							project.getProperty(Property.TOPICS_DATA_SET_NAME)),
					toTopicIdLiteral(topicId) };

			// The paging below matches the project-level list method, with one difference: weights
			// keep full precision and are not rounded to three decimals.
			String queryStr = MessageFormat.format(SELECT_TOPIC_TERMS, queryValues);
			logger.log(Level.INFO, "Query string: " + queryStr);

			datasetService = dataConnectionService.executeQuery(queryStr);

			int numTerms = datasetService.getResultSetRowCount().intValue();
			terms.setTotalSize(numTerms);
			logger.log(Level.INFO, "number of terms: " + numTerms);

			int viewSize = datasetService.getViewSize().intValue();
			int startingView = (offset / viewSize) + 1;

			ResultSetViewType resultSetView = datasetService.viewNext();

			for (int i = 1; i < startingView; i++) {
				resultSetView = datasetService.viewNext();
			}

			int currentOffset = offset;

			do {
				List<RowType> rows = resultSetView.getRows();

				for (int i = (currentOffset % viewSize); (i < rows.size())
						&& (currentOffset < (offset + limit)); i++, currentOffset++) {
					List<CellType> cells = rows.get(i).getRowData().getCells();

					String value = cells.get(0).getContent().trim();
					String role = cells.get(1).getContent().trim();
					Integer numDocuments = Float.valueOf(
							cells.get(2).getContent().trim()).intValue();
					Double weight = Double.valueOf(cells.get(3).getContent()
							.trim());
					// Both weight and absolute weight are taken from the same cell; the query's
					// ordering by absolute weight is what the page order follows.
					Double absoluteWeight = Math.abs(Double.valueOf(cells
							.get(3).getContent().trim()));

					terms.getTerms().add(
							new TermDTO(value, role, numDocuments, weight,
									absoluteWeight));
				}

				resultSetView = datasetService.viewNext();
			} while ((terms.getTerms().size() < limit)
					&& !resultSetView.isAfterLast());

		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to fetch topic terms.", e);
			throw new ServiceException(
					ResourceBundle.getString("terms.list.error.txt"), e);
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
				logger.log(Level.ERROR,
						"Error, unable to properly clean up mid-tier resources.",
						e);
			}
		}

		return terms;
	}

	/**
	 * Lists the parent terms for the project, each with its child terms
	 * 
	 * @param id
	 *            the id of the project to fetch
	 * @param keep
	 *            the keep status of the terms to list
	 * @return a List of Term Objects with the terms for the project
	 * @throws ObjectNotFoundException
	 *             if the project cannot be found
	 * @throws ServiceException
	 *             if any problems occur fetching the project
	 */
	@Override
	@Transactional
	public List<TermDTO> listParentTerms(String id, String keep)
			throws ObjectNotFoundException, ServiceException {
		ParamUtils.checkForNull("projectId", id, logger);
		Long startTime = Calendar.getInstance().getTimeInMillis();

		Project project;
		try {
			project = projectDAO.getById(id);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to fetch project with id ='"
					+ id + "'.", e);
			throw new ServiceException("Error, unable to fetch project with id ='"
					+ id + "'.", e);
		}

		if (null == project) {
			logger.log(Level.ERROR, "Error, project with id = '" + id
					+ "' doesn't exist.");
			throw new ObjectNotFoundException(
					ResourceBundle.getString("project.notFound.error.fmt.txt",
							id));
		}

		List<TermDTO> terms = new ArrayList<TermDTO>();

		WorkspaceServiceInterface workspaceService = null;
		DataServiceInterface dataService = null;
		DataConnectionServiceInterface dataConnectionService = null;
		DatasetServiceInterface datasetService = null;
		DatasetServiceInterface childDatasetService = null;
		WorkspaceServiceHelper workspaceServiceHelper = null;

		try {
			Library projectLibrary = libraryService
					.getLibraryById(new ObjectIdentity(31L,
							project.getLibraryId()));
			// The generated libname statement is placed first in the SAS code so that later steps
			// can refer to the project libref.
			String projectLibnameStatement = libraryService
					.generateLibname(projectLibrary, null, null, true, true,
							true);

			workspaceService = getWorkspaceService(projectLibrary);
			List<String> sasCodeLines = new ArrayList<String>();

			sasCodeLines.add(projectLibnameStatement);
			// quotes are doubled so the value stays inside the SAS string literal
			String keepStr = "'" + keep.replace("'", "''") + "'";
			// The macro variables set here are read by the proc sort below, so these statements
			// must be submitted before it.
			sasCodeLines.add("%let terms_ds="
					+ StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
							project.getProperty(Property.ALL_TERMS_DATA_SET_NAME))
					+ ";");
			sasCodeLines.add("%let keep=" + keepStr + ";");
			sasCodeLines.add("%let sub_terms=" + SUB_TERMS_DS + ";");

			// used to reduce the number of terms
			sasCodeLines.add("%let cutoffWhere=;");
			// Only for unkept terms is a minimum document count added. It equals
			// floor(log10(numdocs + 1)): 999 documents gives log10(1000) = 3, so terms need at
			// least 3 documents, and 5000 documents gives floor(3.699) = 3.
			if (keep.equals("N")) {
				sasCodeLines.add("%let doc_ds="
						+ StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
								project.getProperty(Property.OUT_DOCS_DATA_SET_NAME))
						+ ";");
				sasCodeLines
						.add("proc sql; select count(*) into :numdocs from &doc_ds; quit;");

				sasCodeLines
						.add("%let tempF = %sysfunc(log10(%eval(&numdocs+1)));");
				sasCodeLines.add("%let reduceF= %sysfunc(floor(&tempF));");
				sasCodeLines.add("%let cutoffWhere=AND numdocs >= &reduceF;");
			}

			// Writes the filtered terms, sorted by descending numdocs, to work.sub_terms; the
			// parent query has no ORDER BY and relies on this sort order.
			sasCodeLines
					.add("proc sort data=&terms_ds (where=(keep=&keep &cutoffWhere)) out=&sub_terms;");
			sasCodeLines.add("by descending numdocs; run;");

			workspaceServiceHelper = new WorkspaceServiceHelper(
					workspaceService);

			// The SAS code must finish before the queries run, because they read the data set it
			// creates.
			workspaceServiceHelper.submitSASCode(sasCodeLines, true);

			dataService = workspaceService.getDataService(null);
			// No librefs property is set here, unlike the other methods; both queries use the work
			// data set name given in SUB_TERMS_DS.
			dataConnectionService = dataService
					.createDataConnection(new CreateDataConnection());

			Object[] queryValues = { SUB_TERMS_DS };

			String queryStr = MessageFormat.format(SELECT_PARENT_TERMS, queryValues);
			logger.log(Level.INFO, "Query string: " + queryStr);

			datasetService = dataConnectionService.executeQuery(queryStr);

			int numTerms = datasetService.getResultSetRowCount().intValue();
			logger.log(Level.INFO, "number of parent terms: " + numTerms);

			// Returning here still runs the finally block, so services are released, but the
			// timing log at the end is skipped.
			if (numTerms == 0)
				return terms;

			// A LinkedHashMap keeps parents in query order, i.e. descending numdocs from the sort,
			// while allowing lookup by key when children are attached.
			Map<Integer, TermDTO> parentMap = new LinkedHashMap<Integer, TermDTO>();

			ResultSetViewType resultSetView = datasetService.viewNext();
			do {
				for (RowType row : resultSetView.getRows()) {
					List<CellType> cells = row.getRowData().getCells();

					String value = cells.get(0).getContent().trim();
					String role = cells.get(1).getContent().trim();
					Integer numDocuments = Float.valueOf(
							cells.get(2).getContent().trim()).intValue();
					Integer key = Float.valueOf(cells.get(3).getContent().trim())
							.intValue();
					// The _ispar column holds "+" for a term flagged as a parent; any other
					// content gives false.
					Boolean isParent = cells.get(4).getContent().trim()
							.equals("+");

					TermDTO newTerm = new TermDTO(value, role, numDocuments,
							null, key, isParent);

					// If two rows share a key, the later row replaces the earlier one, and
					// children attach to that later instance.
					parentMap.put(key, newTerm);
				}

				resultSetView = datasetService.viewNext();
			} while (!resultSetView.isAfterLast());

			// Reuses queryValues, so the child query reads the same work.sub_terms data set as the
			// parent query.
			queryStr = MessageFormat.format(SELECT_CHILD_TERMS, queryValues);
			logger.log(Level.INFO, "Query string: " + queryStr);

			childDatasetService = dataConnectionService.executeQuery(queryStr);

			numTerms = childDatasetService.getResultSetRowCount().intValue();
			logger.log(Level.INFO, "number of child terms: " + numTerms);

			ResultSetViewType childResultSetView = childDatasetService
					.viewNext();
			do {
				for (RowType row : childResultSetView.getRows()) {
					List<CellType> cells = row.getRowData().getCells();

					String value = cells.get(0).getContent().trim();
					String role = cells.get(1).getContent().trim();
					Integer numDocuments = Float.valueOf(
							cells.get(2).getContent().trim()).intValue();
					Integer key = Float.valueOf(cells.get(3).getContent().trim())
							.intValue();
					// The child's parent column holds the parent's key, so the lookup finds the
					// parent that was built in the first pass.
					Integer parentKey = Float.valueOf(
							cells.get(4).getContent().trim()).intValue();
					TermDTO parentTerm = parentMap.get(parentKey);

					TermDTO newTerm = new TermDTO(value, role, numDocuments,
							parentTerm, key, false);

					parentTerm.getChildren().add(newTerm);
				}

				childResultSetView = childDatasetService.viewNext();
			} while (!childResultSetView.isAfterLast());

			// The result order follows the map's insertion order, and each parent carries its
			// children in descending numdocs order.
			for (TermDTO term : parentMap.values()) {
				terms.add(term);
			}
		} catch (SASExecutionException se) {
			throw new ServiceException(se.getMessage(), se);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to fetch terms.", e);
			throw new ServiceException(
					ResourceBundle.getString("terms.list.error.txt"), e);
		} finally {
			try {
				if (null != datasetService) {
					datasetService.destroy();
				}

				if (null != childDatasetService) {
					childDatasetService.destroy();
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
				logger.log(Level.ERROR,
						"Error, unable to properly clean up mid-tier resources.",
						e);
			}
		}

		logger.log(
				Level.INFO,
				"Time to fetch terms: "
						+ DurationFormatUtils.formatDurationHMS(Calendar
								.getInstance().getTimeInMillis()
								- startTime));

		return terms;
	}

	/**
	 * Gets the number distinct terms in the model
	 *
	 * @param id
	 *            the id of the project
	 * @param docCutoff
	 *            the minimum number of documents a term must appear in to be
	 *            counted; a negative value counts all terms
	 * @param keep
	 *            the keep status of the terms to count, or null for any
	 *            status
	 * @return the number of terms, 0 if the project has not been run
	 * @throws ObjectNotFoundException
	 *             if the project cannot be found
	 * @throws ServiceException
	 *             if any problems occur fetching the project
	 */
	@Override
	@Transactional(readOnly = true)
	public int getNumTerms(String id, Integer docCutoff, String keep)
			throws ObjectNotFoundException, ServiceException {
		ParamUtils.checkForNull("projectId", id, logger);
		logger.log(Level.INFO, "id: " + id);

		int numTerms = 0;

		Project project;
		try {
			project = projectDAO.getById(id);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to fetch project with id ='"
					+ id + "'.", e);
			throw new ServiceException("Error, unable to fetch project with id ='"
					+ id + "'.", e);
		}

		if (null == project) {
			logger.log(Level.ERROR, "Error, project with id = '" + id
					+ "' doesn't exist.");
			throw new ObjectNotFoundException(
					ResourceBundle.getString("project.notFound.error.fmt.txt",
							id));
		} else if (null != project.getLastRunDate()) {
			WorkspaceServiceInterface workspaceService = null;
			DataServiceInterface dataService = null;
			DataConnectionServiceInterface dataConnectionService = null;
			DatasetServiceInterface datasetService = null;

			try {
				Library projectLibrary = libraryService
						.getLibraryById(new ObjectIdentity(31L,
								project.getLibraryId()));

				workspaceService = getWorkspaceService(projectLibrary);
				dataService = workspaceService.getDataService(null);

				NameValuePair libRefNameValuePair = new NameValuePair();
				libRefNameValuePair.setName("librefs");
				libRefNameValuePair.setValue(projectLibrary.getLibref() + " '"
						+ LibraryUtils.getLibraryDirectory(projectLibrary)
						+ "'");

				CreateDataConnection createDataConnection = new CreateDataConnection();
				createDataConnection.getProperties().add(libRefNameValuePair);
				dataConnectionService = dataService
						.createDataConnection(createDataConnection);
				// Example: docCutoff 3 and keep "Y" give "AND numdocs>=3 AND keep = 'Y'", while
				// docCutoff -1 and keep null give an empty clause, so every top-level term is
				// counted. Quotes in keep are doubled to stay inside the SAS string literal.
				String whereClause = "";
				if (docCutoff >= 0) {
					whereClause = "AND numdocs>=" + docCutoff;
				}

				if (keep != null) {
					whereClause += " AND keep = '" + keep.replace("'", "''") + "'";
				}

				Object[] queryValues = {
						StringUtils.generateFullyQualifiedDatasetRef(
								projectLibrary.getLibref(),
								project.getProperty(Property.ALL_TERMS_DATA_SET_NAME)),
						whereClause };

				String queryStr = MessageFormat.format(SELECT_NUM_PROJECT_TERMS,
						queryValues);
				logger.log(Level.INFO, "Query string: " + queryStr);

				datasetService = dataConnectionService.executeQuery(queryStr);

				// A count query returns one row, so reading the first view is enough; the loop
				// keeps the last row's value.
				ResultSetViewType resultSetView = datasetService.viewNext();

				for (RowType row : resultSetView.getRows()) {
					List<CellType> cells = row.getRowData().getCells();

					// The count is parsed as a float before truncation, so numeric text such as
					// "42" or "42.0" yields 42.
					numTerms = Float.valueOf(cells.get(0).getContent())
							.intValue();
				}

				logger.log(Level.INFO, "numTerms: " + numTerms);

			} catch (Exception e) {
				logger.log(Level.ERROR,
						"Error, unable to get the number of project terms.", e);
				throw new ServiceException(
						ResourceBundle.getString("terms.numTerms.error.txt"), e);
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
					logger.log(
							Level.ERROR,
							"Error, unable to properly clean up mid-tier resources.",
							e);
				}
			}
		}

		return numTerms;
	}

	/**
	 * Gets the number of terms in the given topic that are significant
	 * (abs(weight)>=cutoff)
	 *
	 * @param projectId
	 *            the id of the project this topic is in
	 * @param topicId
	 *            the id of the topic
	 * @param cutoff
	 *            the minimum weight for the term to count; 0 uses the
	 *            topic's own term cutoff
	 * @return the number of terms in the topic with abs(weight)>=cutoff
	 * @throws ObjectNotFoundException
	 *             if the project cannot be found
	 * @throws ServiceException
	 *             if any problems occur fetching the project
	 */
	@Override
	@Transactional(readOnly = true)
	public int getNumTerms(String projectId, String topicId, Double cutoff)
			throws ObjectNotFoundException, ServiceException {
		ParamUtils.checkForNull("projectId", projectId, logger);
		ParamUtils.checkForNull("topicId", topicId, logger);
		logger.log(Level.INFO, "projectId: " + projectId + ", topicId: "
				+ topicId);

		Project project;
		try {
			project = projectDAO.getById(projectId);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to fetch project with id ='"
					+ projectId + "'.", e);
			throw new ServiceException("Error, unable to fetch project with id ='"
					+ projectId + "'.", e);
		}

		if (null == project) {
			logger.log(Level.ERROR, "Error, project with id = '" + projectId
					+ "' doesn't exist.");
			throw new ObjectNotFoundException(
					ResourceBundle.getString("project.notFound.error.fmt.txt",
							projectId));
		}

		int numTerms = 0;

		WorkspaceServiceInterface workspaceService = null;
		DataServiceInterface dataService = null;
		DataConnectionServiceInterface dataConnectionService = null;
		DatasetServiceInterface datasetService = null;

		try {
			Library projectLibrary = libraryService
					.getLibraryById(new ObjectIdentity(31L,
							project.getLibraryId()));

			workspaceService = getWorkspaceService(projectLibrary);
			dataService = workspaceService.getDataService(null);

			NameValuePair libRefNameValuePair = new NameValuePair();
			libRefNameValuePair.setName("librefs");
			libRefNameValuePair.setValue(projectLibrary.getLibref() + " '"
					+ LibraryUtils.getLibraryDirectory(projectLibrary) + "'");

			CreateDataConnection createDataConnection = new CreateDataConnection();
			createDataConnection.getProperties().add(libRefNameValuePair);
			dataConnectionService = dataService
					.createDataConnection(createDataConnection);
			String cutoffString;
			// A cutoff of exactly 0.0 switches to the topic's stored _termCutoff column. Any other
			// value is inserted as a number, for example 0.25 gives "ABS(t1._weight)>=0.25".
			if (cutoff == 0.0) {
				cutoffString = "t3._termCutoff";
			} else {
				cutoffString = cutoff.toString();
			}

			// The five values fill {0} to {4} of SELECT_NUM_TOPIC_TERMS; the topic id goes through
			// toTopicIdLiteral, so a non-numeric id ends in ServiceException.
			Object[] queryValues = {
					StringUtils.generateFullyQualifiedDatasetRef(
							projectLibrary.getLibref(),
							project.getProperty(Property.TERM_TOPICS_DATA_SET_NAME)),
					StringUtils.generateFullyQualifiedDatasetRef(
							projectLibrary.getLibref(),
							project.getProperty(Property.TERMS_DATA_SET_NAME)),
					StringUtils.generateFullyQualifiedDatasetRef(
							projectLibrary.getLibref(),
							project.getProperty(Property.TOPICS_DATA_SET_NAME)),
					toTopicIdLiteral(topicId), cutoffString };

			String queryStr = MessageFormat.format(SELECT_NUM_TOPIC_TERMS, queryValues);
			logger.log(Level.INFO, "Query string: " + queryStr);

			datasetService = dataConnectionService.executeQuery(queryStr);
			ResultSetViewType resultSetView = datasetService.viewNext();

			// Reads the single count row in the same way as the project-level getNumTerms.
			for (RowType row : resultSetView.getRows()) {
				List<CellType> cells = row.getRowData().getCells();

				numTerms = Float.valueOf(cells.get(0).getContent()).intValue();
			}
		} catch (Exception e) {
			logger.log(Level.ERROR,
					"Error, unable to get the number of topic terms.", e);
			throw new ServiceException(
					ResourceBundle.getString("terms.numTerms.error.txt"), e);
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
				logger.log(Level.ERROR,
						"Error, unable to properly clean up mid-tier resources.",
						e);
			}
		}

		return numTerms;
	}

	/**
	 * Sets the keep status of the given terms and all their descendants. "N" flags the terms in
	 * SQL and deletes them from the output data set, while "Y" rebuilds the output and terms data
	 * sets with SAS. Either way, a project with existing topics is then marked out of date for the
	 * topic task.
	 */
	@Override
	@Transactional
	public void changeKeepStatus(String projectId, List<TermDTO> terms,
			String keep) throws ObjectNotFoundException, ServiceException {
		ParamUtils.checkForNull("projectId", projectId, logger);
		ParamUtils.checkForNull("terms", terms, logger);
		// Any value other than "Y" is treated as "N", so only the two branches below can run.
		if (!keep.equals("Y")) {
			keep = "N";
		}

		Project project;
		try {
			project = projectDAO.getById(projectId);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to fetch project with id ='"
					+ projectId + "'.", e);
			throw new ServiceException("Error, unable to fetch project with id ='"
					+ projectId + "'.", e);
		}

		if (null == project) {
			logger.log(Level.ERROR, "Error, project with id = '" + projectId
					+ "' doesn't exist.");
			throw new ObjectNotFoundException(
					ResourceBundle.getString("project.notFound.error.fmt.txt",
							projectId));
		}

		WorkspaceServiceInterface workspaceService = null;
		WorkspaceServiceHelper workspaceServiceHelper = null;
		DataServiceInterface dataService = null;
		DataConnectionServiceInterface dataConnectionService = null;

		try {
			Library projectLibrary = libraryService
					.getLibraryById(new ObjectIdentity(31L,
							project.getLibraryId()));

			workspaceService = getWorkspaceService(projectLibrary);
			// createKeyList walks terms depth first and yields ", 12, 40, 41" for term 12 with
			// children 40 and 41; substring(2) removes the leading ", " to give "12, 40, 41".
			String termStr = createKeyList(terms, "").substring(2);
			if (keep.equals("N")) {
				dataService = workspaceService.getDataService(null);

				NameValuePair libRefNameValuePair = new NameValuePair();
				libRefNameValuePair.setName("librefs");
				libRefNameValuePair.setValue(projectLibrary.getLibref()
						+ " '" + LibraryUtils.getLibraryDirectory(projectLibrary)
						+ "'");

				CreateDataConnection createDataConnection = new CreateDataConnection();
				createDataConnection.getProperties()
						.add(libRefNameValuePair);
				dataConnectionService = dataService
						.createDataConnection(createDataConnection);

				// The 'N' literal is passed as an argument rather than written into the pattern,
				// because MessageFormat treats single quotes in a pattern as escapes.
				Object[] updateValues = {
						StringUtils.generateFullyQualifiedDatasetRef(
								projectLibrary.getLibref(),
								project.getProperty(Property.ALL_TERMS_DATA_SET_NAME)),
						"'N'", termStr };

				// Create UPDATE statement
				String updateStr = MessageFormat.format(UPDATE_KEEP_STATUS,
						updateValues);
				logger.log(Level.INFO, "Update string: " + updateStr);

				// Execute UPDATE
				int updatedRows = dataConnectionService.executeUpdate(updateStr);

				// Zero updated rows means none of the keys matched. The method then fails before
				// deleting anything from the output data set.
				if (updatedRows == 0) {
					logger.log(Level.ERROR,
							"Error, term statuses were not updated.");
					throw new ServiceException(
							ResourceBundle.getString("terms.statusUpdate.error.txt"));
				} else {
					// The same key list that was flagged in the terms data set selects the rows to
					// delete from the output data set.
					Object[] deleteValues = {
							StringUtils.generateFullyQualifiedDatasetRef(
									projectLibrary.getLibref(),
									project.getProperty(Property.OUT_DATA_SET_NAME)),
							termStr };

					updateStr = MessageFormat.format(DROP_TERM, deleteValues);
					logger.log(Level.INFO, "Update string: " + updateStr);

					dataConnectionService.executeUpdate(updateStr);
				}
			} else {
				// Re-keeping terms cannot be done with a flag update alone; the SAS steps below
				// regenerate the output data from the all-output data set.
				String projectLibnameStatement = libraryService
						.generateLibname(projectLibrary, null, null, true,
								true, true);
				List<String> sasCode = new ArrayList<String>();
				sasCode.add(projectLibnameStatement);
				sasCode.add("%let all_out_ds="
						+ StringUtils.generateFullyQualifiedDatasetRef(
								projectLibrary.getLibref(),
								project.getProperty(Property.ALL_OUT_DATA_SET_NAME))
						+ ";");
				sasCode.add("%let out_ds="
						+ StringUtils
								.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
										project.getProperty(Property.OUT_DATA_SET_NAME))
						+ ";");
				sasCode.add("%let docs_ds="
						+ StringUtils
								.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
										project.getProperty(Property.OUT_DOCS_DATA_SET_NAME))
						+ ";");
				sasCode.add("%let terms_ds="
						+ StringUtils
								.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
										project.getProperty(Property.ALL_TERMS_DATA_SET_NAME))
						+ ";");
				// reduceF is floor(log10(numdocs + 1)), the same document threshold used in
				// listParentTerms, and it is passed to the tmutil SELECT statement below.
				sasCode.add("proc sql; select count(*) into :numdocs from &docs_ds; quit;");
				sasCode.add("%let tempF = %sysfunc(log10(%eval(&numdocs+1)));");
				sasCode.add("%let reduceF= %sysfunc(floor(&tempF));");
				// The first tmutil call initialises an in-memory state named tmutil_memloc, and
				// the second releases it, so the two steps must stay in this order.
				sasCode.add("proc tmutil data=&all_out_ds");
				sasCode.add("doc=&docs_ds");
				sasCode.add("key=&terms_ds;");
				sasCode.add("CONTROL init memloc=\"tmutil_memloc\";");
				// tmutil takes a space-separated key list, so commas become spaces; "12, 40, 41"
				// becomes "12  40  41".
				sasCode.add("SELECT keep = " + termStr.replace(',', ' ')
						+ " reducef=&reducef; run;");
				// Writes the weighted output data set with log cell weights and entropy term
				// weights, using the _all_terms_ds key table.
				sasCode.add("proc tmutil;");
				sasCode.add("CONTROL release memloc=\"tmutil_memloc\";");
				sasCode.add("OUTPUT out=&out_ds");
				sasCode.add("key=_all_terms_ds;");
				sasCode.add("WEIGHT cellwgt=log");
				sasCode.add("termwgt=entropy; run;");
				// The output is sorted by term number, then document.
				sasCode.add("proc sort data=&out_ds;");
				sasCode.add("by _termnum_ _document_; run; ");
				// Term, role and attribute are kept from the old terms data set, and the data set
				// is then rebuilt by a left join on key with _all_terms_ds.
				sasCode.add("proc sql;");
				sasCode.add("CREATE TABLE _distinctterms AS");
				sasCode.add("SELECT DISTINCT key, term, role, attribute");
				sasCode.add("FROM &terms_ds;");
				sasCode.add("CREATE TABLE &terms_ds AS SELECT b."
						+ "term, b.role, b.attribute, a.*");
				sasCode.add("FROM _all_terms_ds a LEFT JOIN _distinctterms b");
				sasCode.add("ON a.key=b.key; quit;");
				workspaceServiceHelper = new WorkspaceServiceHelper(
						workspaceService);
				workspaceServiceHelper.submitSASCode(sasCode, false);
			}
			// Only when the topic task's output exists is the project marked out of date, since
			// changed keep flags affect the terms that topics use.
			if(project.getBooleanProperty(
					topicTask.getExistsProperty()))
				project.setOutOfDate(topicTask);
			
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to update terms.", e);
			throw new ServiceException(
					ResourceBundle.getString("terms.update.error.txt"), e);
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
				logger.log(Level.ERROR,
						"Error, unable to properly clean up mid-tier resources.",
						e);
			}
		}
	}

	/**
	 * Generates a map of the top terms related to the term
	 * 
	 * @param projectId
	 *            id of the project the term is in
	 * @param termKey
	 *            the key of the term to get the map for
	 * @return a GraphDTO object with the nodes in the graph
	 * @throws ObjectNotFoundException
	 *             if the project cannot be found
	 * @throws ServiceException
	 *             if there is a problem getting the term map
	 */
	@Override
	@Transactional(readOnly = true)
	public GraphDTO generateTermMap(String projectId, Integer termKey)
			throws ObjectNotFoundException, ServiceException {
		ParamUtils.checkForNull("projectId", projectId, logger);
		ParamUtils.checkForNull("termKey", termKey, logger);
		Long startTime = Calendar.getInstance().getTimeInMillis();
		Project project;
		try {
			project = projectDAO.getById(projectId);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to fetch project with id = '"
					+ projectId + "'.", e);
			throw new ServiceException(ResourceBundle.getString(
					"project.fetching.error.fmt.txt", projectId), e);
		}
		if (null == project) {
			logger.log(Level.ERROR, "Error, project with id = '" + projectId
					+ "' doesn't exist.");
			throw new ObjectNotFoundException(
					ResourceBundle.getString("project.notFound.error.fmt.txt",
							projectId));
		}

		GraphDTO graphDTO = null;

		WorkspaceServiceInterface workspaceService = null;
		DataServiceInterface dataService = null;
		DataConnectionServiceInterface dataConnectionService = null;
		DatasetServiceInterface datasetService = null;
		WorkspaceServiceHelper workspaceServiceHelper = null;

		try {
			Library projectLibrary = libraryService
					.getLibraryById(new ObjectIdentity(31L,
							project.getLibraryId()));
			String projectLibnameStatement = libraryService
					.generateLibname(projectLibrary, null, null, true, true,
							true);
			List<String> sasCode = new ArrayList<String>();
			sasCode.add(projectLibnameStatement);
			// The macro source comes from a SAS catalog through a fileref and %include, so the
			// macro is defined before the %tm_concept_map call below.
			sasCode.add("options nosyntaxcheck;");
			sasCode.add("filename temp catalog \"sashelp.untxtan.tm_concept_map.source\";");
			sasCode.add("%include temp;");
			sasCode.add("%let out_ds="
					+ StringUtils
							.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
									project.getProperty(Property.ALL_OUT_DATA_SET_NAME))
					+ ";");
			sasCode.add("%let doc_topics_ds="
					+ StringUtils
							.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
									project.getProperty(Property.DOC_TOPICS_DATA_SET_NAME))
					+ ";");
			sasCode.add("%let term_ds="
					+ StringUtils
							.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
									project.getProperty(Property.ALL_TERMS_DATA_SET_NAME))
					+ ";");
			// termKey is the selected item. The graph is limited to 5 branches per node and 25
			// nodes, and the nodes are written to NODE_DATA_SET for the query that follows.
			sasCode.add("%tm_concept_map(&out_ds, &doc_topics_ds, &term_ds, select_item="
					+ termKey
					+ ", max_branches=5, max_nodes=25, node_ds="
					+ NODE_DATA_SET + ");");
			// Registration code for the library's tables is appended after the macro call, so it
			// runs in the same submission.
			SASCodeUtils.addLibraryTableRegistrationCode(sasCode,
					projectLibrary.getId(), null, null);

			workspaceService = getWorkspaceService(projectLibrary);
			workspaceServiceHelper = new WorkspaceServiceHelper(
					workspaceService);
			// The node data set exists only after this submission, so the query must come after
			// it.
			workspaceServiceHelper.submitSASCode(sasCode, false);

			dataService = workspaceService.getDataService(null);
			dataConnectionService = dataService
					.createDataConnection(new CreateDataConnection());
			datasetService = dataConnectionService
					.executeQuery(SELECT_NODES);
			// Setting the view size to the full row count makes the single viewNext below return
			// every node, which generateGraphDTO receives in one view.
			datasetService.setViewSize(datasetService.getResultSetRowCount());
			ResultSetViewType resultSetView = datasetService.viewNext();
			graphDTO = TermMapUtils.generateGraphDTO(resultSetView);

		} catch (SASExecutionException se) {
			throw new ServiceException(se.getMessage(), se);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to generate term map.", e);
			throw new ServiceException(
					ResourceBundle.getString("terms.generateMap.error.txt"), e);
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
				logger.log(Level.ERROR, "Error, unable to clean up WIP services.", e);
			}
		}
		logger.log(
				Level.INFO,
				"Time to generate term map: "
						+ DurationFormatUtils.formatDurationHMS(Calendar
								.getInstance().getTimeInMillis()
								- startTime));
		return graphDTO;
	}

	/**
	 * Parsing with Long.parseLong turns a non-numeric id into NumberFormatException, which callers
	 * wrap in ServiceException, and yields the digits only, e.g. " 7 " gives "7". Returning a
	 * String keeps MessageFormat from adding locale grouping separators as it would for a number
	 * argument.
	 */
	private String toTopicIdLiteral(String topicId) {
		return String.valueOf(Long.parseLong(topicId.trim()));
	}

	/**
	 * Appends each term's key and then, recursively, its children's keys, depth first, each
	 * preceded by ", ". A null list returns the accumulated string unchanged, which ends the
	 * recursion at leaf terms.
	 */
	private String createKeyList(List<TermDTO> terms, String termStr) {
		if (terms == null) {
			return termStr;
		}

		for (TermDTO term : terms) {
			termStr += (", " + term.getKey());
			termStr = createKeyList(term.getChildren(), termStr);
		}

		return termStr;
	}

	/**
	 * Checks that all of the required properties have been set
	 */
	public void afterPropertiesSet() throws Exception {
		// Only the DAO and the library service are checked, so a context that lacks either fails
		// at startup rather than on the first request.
		Assert.notNull(projectDAO);
		Assert.notNull(libraryService);
	}

	/**
	 * Sets the ProjectDAO. Used to fetch/save the projects
	 * 
	 * @param projectDAO
	 *            the DAO object to fetch/save projects with
	 */
	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	/**
	 * Sets the LibraryService object that is used to fetch the project's
	 * library
	 * 
	 * @param libraryService
	 *            the service used to get information about the library
	 */
	public void setLibraryService(LibraryService libraryService) {
		this.libraryService = libraryService;
	}

	/**
	 * The task's exists property is read by changeKeepStatus to decide whether to call
	 * setOutOfDate on the project.
	 */
	public void setTopicTask(Task topicTask) {
		this.topicTask = topicTask;
	}

	public void setCategoryTask(Task categoryTask) {
		this.categoryTask = categoryTask;
	}
}
