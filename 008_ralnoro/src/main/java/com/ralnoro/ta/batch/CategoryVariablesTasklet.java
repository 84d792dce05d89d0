/*
 * Expands a project's category variables into child categories by running SAS macros in a
 * workspace session, then stores the results in the project model and the project's SAS library.
 * It starts from categories that have neither a value nor children. Three SAS submissions run in a
 * fixed order in one session, and each reads the one-level datasets the previous one wrote.
 * Between submissions, query results are read back through a data connection to build Category
 * objects, which are saved through the DAO. Each service handle opened in execute is released in
 * its finally block, and afterPropertiesSet requires every injected setting.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.resultsetviewing.types.CellType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetViewType;
import com.ralnoro.svcs.resultsetviewing.types.RowType;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.DatasetServiceInterface;
import com.ralnoro.svcs.workspace.client.LibrefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.DatasetList;
import com.ralnoro.ta.dao.CategoryDAO;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Category;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.util.CategoryUtils;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.task.Task;
import com.ralnoro.ta.util.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Implementation of the {@link Tasklet} which processes category truth values and creates category variables conditional upon user selection.
 * 
 */
public class CategoryVariablesTasklet implements Tasklet, InitializingBean {

	/**
	 * Opens a new workspace session by logical server name on each run that has qualifying
	 * categories.
	 */
	private WorkspaceFactoryServiceInterface workspaceFactory;

	private ProjectDAO projectDAO;
	private CategoryDAO categoryDAO;
	/**
	 * Passed to project.setOutOfDate once the new columns have been merged into the
	 * document-category dataset.
	 */
	private Task categoryTask;

	private String projectId;
	/**
	 * Each run submits the LIBNAME statement first so the libref-qualified dataset names below
	 * resolve; engine, libref and directory are reused later to assign the same library through
	 * the data service.
	 */
	private String projectLibraryLogicalWorkspaceServerName;
	private String projectLibraryLibnameStatement;
	private String projectLibraryLibref;
	private String projectLibraryEngine;
	private String projectLibraryDirectory;

	/**
	 * MessageFormat replaces {0} with a dataset name; rows are read by cell position, so the
	 * column order here must match the cell indexes used in execute.
	 */
	private static final String SELECT_CHILD_CATS = "SELECT conj_id, target_var, conj_label, rule_text FROM {0}";
	private static final String SELECT_CAT_VARS = "SELECT cat_var, new_var, value, parent FROM {0}";

	private static final Logger logger = Logger.getLogger(CategoryVariablesTasklet.class);

	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		logger.log(Level.INFO, "In CategoryVariablesTasklet execute().");
		Project project = projectDAO.getById(projectId);

		List<Category> categoriesThatAreVariables = new ArrayList<Category>();

		for (Category category : project.getCategoryVariables()) {
			// Only leaf categories without a value are expanded; a category with either a value or
			// children is skipped.
			if (!category.hasValue() && !category.hasChildren()) {
				categoriesThatAreVariables.add(category);
			}
		}

		if (!categoriesThatAreVariables.isEmpty()) {

			// Handles start as null outside the try so the finally block destroys only those
			// actually created.
			WorkspaceServiceInterface workspaceService = null;
			DataServiceInterface dataService = null;
			DataConnectionServiceInterface dataConnectionService = null;
			DatasetServiceInterface childCatDatasetService = null;
			DatasetServiceInterface catVarDatasetService = null;
			DatasetServiceInterface docRuleDatasetService = null;
			LibrefServiceInterface librefService = null;
			WorkspaceServiceHelper workspaceServiceHelper = null;

			try {
				workspaceService = workspaceFactory.newWorkspaceByLogicalName(this.projectLibraryLogicalWorkspaceServerName);

				List<String> sasCode = new ArrayList<String>();

				// The LIBNAME statement must come first so the libref in the doc_ds reference
				// below is defined.
				sasCode.add(this.projectLibraryLibnameStatement);
				// The macro source is loaded from a catalog entry and included before the macro
				// call that uses it.
				sasCode.add("filename temp catalog \"sashelp.untxtan.ta_tm_create_cat_vars.source\";");
				sasCode.add("%include temp;");
				sasCode.add("%let doc_ds=" + StringUtils.generateFullyQualifiedDatasetRef(
						this.projectLibraryLibref, project.getProperty(Property.OUT_DOCS_DATA_SET_NAME)) + ";");
				sasCode.add("%let out_cat_ds=_temp_cat_ds;");
				sasCode.add("%let out_doc_ds=_cat_var_doc_ds;");

				StringBuilder categories = new StringBuilder();

				// Builds a space-separated name list without a trailing space, e.g. categories A
				// and B give "A B" and numcats=2.
				for (Iterator<Category> i = categoriesThatAreVariables.iterator(); i.hasNext();) {
					Category category = i.next();
					categories.append(category.getName());
					if (i.hasNext()) {
						categories.append(" ");
					}
				}

				sasCode.add("%ta_tm_create_cat_vars(&doc_ds, " + categories.toString()
						+ ", &out_doc_ds, &out_cat_ds, numcats=" + categoriesThatAreVariables.size() + ");");

				workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
				workspaceServiceHelper.submitSASCode(sasCode, true);

				dataService = workspaceService.getDataService(null);
				// One connection serves both queries, so it stays open until the finally block.
				dataConnectionService = dataService.createDataConnection(new CreateDataConnection());

				Object[] catQueryValues = { "_temp_cat_ds" };
				// Yields "SELECT cat_var, new_var, value, parent FROM _temp_cat_ds", reading the
				// table the first macro wrote.
				String catQueryStr = MessageFormat.format(SELECT_CAT_VARS, catQueryValues);
				logger.log(Level.INFO, "Query string: " + catQueryStr);
				catVarDatasetService = dataConnectionService.executeQuery(catQueryStr);

				ResultSetViewType catResultSetView = catVarDatasetService.viewNext();

				int categoryCount = 0;
				StringBuilder newCategoryNames = new StringBuilder();
				Map<String, Category> catMap = new HashMap<String, Category>();

				// Results arrive in pages; viewNext is called until a view reports it is past the
				// last row.
				while ((catResultSetView.isAfterLast() != true)) {

					List<RowType> rows = catResultSetView.getRows();

					for (RowType row : rows) {
						List<CellType> cells = row.getRowData().getCells();

						String variableName = cells.get(0).getContent().trim();
						String newVariableName = cells.get(1).getContent().trim();
						String variableValue = cells.get(2).getContent().trim();
						String parent = cells.get(3).getContent().trim();

						Category category;

						// A non-empty parent marks a new child category under the category named
						// by cat_var, named from the cleaned value; otherwise the row refers to
						// the existing category itself.
						if (parent != null && !parent.equals("")) {
							Category parentCat = categoryDAO.getWithName(project, null, variableName);
							category = new Category(project, parentCat, CategoryUtils.getValidName(variableValue));
						} else {
							category = categoryDAO.getWithName(project, null, variableName);
						}

						category.setHasBaseTruthValues(true);

						// Keyed by the new_var column name; a repeated new_var replaces the
						// earlier entry.
						catMap.put(newVariableName, category);

						// Only rows with a non-empty value count toward categoryCount and the
						// cat_vars list, but rows with an empty value stay in catMap and still get
						// saved and renamed below.
						if (variableValue != null && !variableValue.equals("")) {
							newCategoryNames.append(newVariableName).append(" ");
							categoryCount++;
						}
					}

					catResultSetView = catVarDatasetService.viewNext();
				}

				// An empty map means the first macro produced no rows, which is logged as a name
				// collision.
				if (!catMap.isEmpty()) {

					sasCode = new ArrayList<String>();

					sasCode.add("%let term_ds="
							+ StringUtils.generateFullyQualifiedDatasetRef(this.projectLibraryLibref, project
									.getProperty(Property.TERMS_FOR_CATS_DATA_SET_NAME)) + ";");
					// Reads _cat_var_doc_ds, which the first submission wrote into the same
					// session.
					sasCode.add("%let doc_ds=_cat_var_doc_ds;");
					sasCode.add("%let out_ds="
							+ StringUtils.generateFullyQualifiedDatasetRef(this.projectLibraryLibref,
									project.getProperty(Property.OUT_FOR_CATS_DATA_SET_NAME)) + ";");
					sasCode.add("%let child_cat_ds=_child_cats_ds;");
					sasCode.add("%let doc_child_cat_ds=_doc_child_cat_ds;");
					sasCode.add("filename temp catalog \"sashelp.untxtan.ta_tm_gen_mcat_rules.source\";");
					sasCode.add("%include temp;");
					// E.g. count 2 with names "X_1 X_2 " produces "..., 2,
					// rule_report=&child_cat_ds, outdocs=&doc_child_cat_ds, cat_vars=X_1 X_2 );".
					sasCode.add("%ta_tm_gen_mcat_rules(&doc_ds, &term_ds, &out_ds, " + categoryCount
							+ ", rule_report=&child_cat_ds, outdocs=&doc_child_cat_ds, cat_vars="
							+ newCategoryNames.toString() + ");");

					workspaceServiceHelper.submitSASCode(sasCode, true);

					Object[] queryValues = { "_child_cats_ds" };
					String queryStr = MessageFormat.format(SELECT_CHILD_CATS, queryValues);
					logger.log(Level.INFO, "Query string: " + queryStr);
					childCatDatasetService = dataConnectionService.executeQuery(queryStr);

					logger.log(Level.INFO, "number of child cats: " + childCatDatasetService.getResultSetRowCount());

					List<Integer> catIds = new ArrayList<Integer>();
					Map<Integer, Category> catIdToCat = new HashMap<Integer, Category>();

					ResultSetViewType resultSetView = childCatDatasetService.viewNext();

					while ((resultSetView.isAfterLast() != true)) {

						List<RowType> rows = resultSetView.getRows();

						for (RowType row : rows) {

							List<CellType> cells = row.getRowData().getCells();

							// conj_id comes back as text and is parsed as a float, then truncated,
							// so "3" or "3.0" both give 3.
							Integer catId = Float.valueOf(cells.get(0).getContent().trim()).intValue();
							String categoryName = cells.get(1).getContent().trim();
							String name = cells.get(2).getContent().trim();
							String value = cells.get(3).getContent().trim();

							// target_var is matched against the new_var keys from the first query
							// to find the parent.
							Category category = catMap.get(categoryName);

							Category child = new Category(project, category, CategoryUtils.getValidName(name), value);
							// catIds keeps row order for the rename list built later, and
							// catIdToCat maps each id to its child.
							catIds.add(catId);
							catIdToCat.put(catId, child);
						}

						resultSetView = childCatDatasetService.viewNext();

					}

					// Saved before getDatasetId and generateDatasetColumnName are used below to
					// name the columns.
					for (Category category : catMap.values()) {
						categoryDAO.save(category);
					}

					AssignLibrefType assignLibref = new AssignLibrefType();
					assignLibref.setEngine(this.projectLibraryEngine);
					assignLibref.setLibrefName(this.projectLibraryLibref);
					assignLibref.setPath(this.projectLibraryDirectory);

					// The library is assigned through the data service so its dataset names can be
					// listed.
					librefService = dataService.assignLibref(assignLibref);

					Boolean hasDocChildCats = false;

					DatasetList datasetList = librefService.listDatasets();

					// Case-insensitive check for an existing document-category dataset; the loop
					// stops at the first match.
					for (String name : datasetList.getDatasetName()) {
						if (name.equalsIgnoreCase(project.getProperty(Property.DOC_CATEGORY_DATA_SET_NAME))) {
							hasDocChildCats = true;
							break;
						}
					}

					sasCode = new ArrayList<String>();

					sasCode.add("%let output_doc_child_cat_ds=_doc_child_cat_ds;");
					sasCode.add("%let doc_child_cat_ds="
							+ StringUtils.generateFullyQualifiedDatasetRef(this.projectLibraryLibref,
									project.getProperty(Property.DOC_CATEGORY_DATA_SET_NAME)) + ";");
					sasCode.add("%let doc_ds=_cat_var_doc_ds;");
					sasCode.add("%let temp_doc_child_cat_ds=_temp_doc_child_cat_ds;");
					sasCode.add("%let temp_doc_ds=_temp_doc_ds;");

					// If that dataset is missing, it is created holding only _document_ from the
					// macro's output so the merges below have a base.
					if (!hasDocChildCats) {
						sasCode.add("data &doc_child_cat_ds(keep=_document_);");
						sasCode.add("set &output_doc_child_cat_ds;");
						sasCode.add("run;");
					}

					StringBuilder keepStr = new StringBuilder();
					StringBuilder renameStr = new StringBuilder();

					// E.g. key X_1 mapped to a category with dataset id 7 adds "c_7" to keep and
					// "X_1=c_7" to rename.
					for (String columnName : catMap.keySet()) {
						Category category = catMap.get(columnName);
						String newCategoryId = "c_" + category.getDatasetId();
						keepStr.append(newCategoryId).append(" ");
						renameStr.append(columnName).append("=").append(newCategoryId).append(" ");
					}

					sasCode.add("data &temp_doc_ds(keep=_document_ " + keepStr.toString().trim() + ");");
					sasCode.add("set &doc_ds(rename=(" + renameStr.toString().trim() + "));");
					sasCode.add("run;");

					sasCode.add("data &doc_child_cat_ds;");
					// MERGE with BY adds the new columns to each document row; both inputs are
					// expected in _document_ order.
					sasCode.add("merge &doc_child_cat_ds &temp_doc_ds;");
					sasCode.add("by _document_;");
					sasCode.add("run;");

					keepStr = new StringBuilder();
					renameStr = new StringBuilder();

					// Each rule_<conj_id> column is renamed to the child's generated column name,
					// e.g. conj_id 3 gives "rule_3=" plus that name.
					for (Integer catId : catIds) {
						Category category = catIdToCat.get(catId);
						String newCatId = category.generateDatasetColumnName();
						keepStr.append(newCatId).append(" ");
						renameStr.append("rule_").append(catId).append("=").append(newCatId).append(" ");
					}

					sasCode.add("data &temp_doc_child_cat_ds(keep=_document_ " + keepStr.toString().trim() + ");");
					sasCode.add("set &output_doc_child_cat_ds(rename=(" + renameStr.toString().trim() + "));");
					sasCode.add("run;");

					sasCode.add("data &doc_child_cat_ds;");
					sasCode.add("merge &doc_child_cat_ds &temp_doc_child_cat_ds;");
					sasCode.add("by _document_;");
					sasCode.add("run;");
					// Removes the intermediate datasets once both merges are in the submitted
					// code.
					sasCode.add("proc delete data=&temp_doc_child_cat_ds; run;");
					sasCode.add("proc delete data=&temp_doc_ds; run;");
					sasCode.add("proc delete data=&doc_ds; run;");

					workspaceServiceHelper.submitSASCode(sasCode, true);

					project.setOutOfDate(categoryTask);

				} else {
					logger.log(Level.WARN,
							"No category variables were processed due to existing category name collision.");
				}

			} catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to fetch child categories.", e);
				throw new ServiceException("Error, unable to fetch child categories.", e);

			} finally {
				// All destroys share one try, so a failing destroy skips the rest; the error is
				// only logged.
				try {
					if (null != docRuleDatasetService) {
						docRuleDatasetService.destroy();
					}

					if (null != librefService) {
						librefService.destroy();
					}

					if (null != childCatDatasetService) {
						childCatDatasetService.destroy();
					}

					if (null != catVarDatasetService) {
						catVarDatasetService.destroy();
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
					logger.log(Level.ERROR, "Error, unable to clean up mid-tier resources.", e);
				}
			}
		}

		return RepeatStatus.FINISHED;
	}

	/**
	 * Sets the WorkspaceService factory.
	 * 
	 * @param workspaceFactory
	 *            the WorkspaceService factory to establish.
	 */
	public void setWorkspaceFactory(WorkspaceFactoryServiceInterface workspaceFactory) {
		this.workspaceFactory = workspaceFactory;
	}

	/**
	 * Sets the project DAO.
	 * 
	 * @param projectDAO
	 *            the project DAO to establish.
	 */
	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	/**
	 * Sets the category DAO.
	 * 
	 * @param categoryDAO
	 *            the category DAO to establish.
	 */
	public void setCategoryDAO(CategoryDAO categoryDAO) {
		this.categoryDAO = categoryDAO;
	}

	/**
	 * Sets the category task.
	 * 
	 * @param categoryTask
	 *            the category task.
	 */
	public void setCategoryTask(Task categoryTask) {
		this.categoryTask = categoryTask;
	}

	/**
	 * Sets the project id.
	 * 
	 * @param projectId
	 *            the project id to establish.
	 */
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * Sets the name of the SAS Server which contains the data tables.
	 * 
	 * @param projectLibraryLogicalWorkspaceServerName
	 *            the name of the SAS Server which contains the data tables.
	 */
	public void setProjectLibraryLogicalWorkspaceServerName(String projectLibraryLogicalWorkspaceServerName) {
		this.projectLibraryLogicalWorkspaceServerName = projectLibraryLogicalWorkspaceServerName;
	}

	/**
	 * Sets the statement that was used to create the Libname for project data.
	 * 
	 * @param projectLibraryLibnameStatement
	 *            the LIBNAME statement.
	 */
	public void setProjectLibraryLibnameStatement(String projectLibraryLibnameStatement) {
		this.projectLibraryLibnameStatement = projectLibraryLibnameStatement;
	}

	/**
	 * Sets the LIBREF associated with the data sets for this project.
	 * 
	 * @param projectLibraryLibref
	 *            the LIBREF.
	 */
	public void setProjectLibraryLibref(String projectLibraryLibref) {
		this.projectLibraryLibref = projectLibraryLibref;
	}

	/**
	 * Sets the engine value for the output library.
	 * 
	 * @param projectLibraryEngine
	 *            the engine used for the output library.
	 */
	public void setProjectLibraryEngine(String projectLibraryEngine) {
		this.projectLibraryEngine = projectLibraryEngine;
	}

	/**
	 * Sets the path where the datasets are located on the SAS server.
	 * 
	 * @param projectLibraryDirectory
	 *            the directory.
	 */
	public void setProjectLibraryDirectory(String projectLibraryDirectory) {
		this.projectLibraryDirectory = projectLibraryDirectory;
	}

	/**
	 * @see InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() throws Exception {
		// Bean initialisation fails if any collaborator or library setting was not injected.
		Assert.notNull(this.workspaceFactory);
		Assert.notNull(this.projectDAO);
		Assert.notNull(this.categoryDAO);
		Assert.notNull(this.categoryTask);
		Assert.notNull(this.projectId);
		Assert.notNull(this.projectLibraryLogicalWorkspaceServerName);
		Assert.notNull(this.projectLibraryLibnameStatement);
		Assert.notNull(this.projectLibraryLibref);
		Assert.notNull(this.projectLibraryEngine);
		Assert.notNull(this.projectLibraryDirectory);
	}
}
