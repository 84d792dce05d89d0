/*
 * Computes per-category document counts and true positive, false positive and false negative
 * counts for one project, and stores them on the project's categories. A single execution loads
 * the project and opens a remote workspace on the project's library. It checks which of two
 * project datasets exist, reads their column names, and may build a work lookup table of category
 * column pairs. It then submits generated SAS code that calls a catalog macro to write a
 * statistics dataset, and queries that dataset joined with the category lookup dataset. Each
 * result row's numbers are copied onto the matching Category, the largest document count is
 * recorded as a project property, and the project is saved.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.LibraryService;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerDataService;
import com.ralnoro.svcs.resultsetviewing.client.ResultSetViewingServiceExceptionHolder;
import com.ralnoro.svcs.resultsetviewing.types.CellType;
import com.ralnoro.svcs.resultsetviewing.types.ColumnMetadataType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetMetadataType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetViewType;
import com.ralnoro.svcs.resultsetviewing.types.RowDataType;
import com.ralnoro.svcs.resultsetviewing.types.RowType;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.DatasetServiceInterface;
import com.ralnoro.svcs.workspace.client.LibrefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.BaseTypeEnum;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.CreateDatasetType;
import com.ralnoro.svcs.workspace.client.types.DatasetColumnType;
import com.ralnoro.svcs.workspace.client.types.DatasetList;
import com.ralnoro.svcs.workspace.client.types.DeassignLibrefType;
import com.ralnoro.svcs.workspace.client.types.NameValuePair;
import com.ralnoro.svcs.workspace.client.types.OpenDatasetType;
import com.ralnoro.ta.dao.CategoryDAO;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Category;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.util.LibraryUtils;
import com.ralnoro.ta.service.util.ServiceUtils;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.util.StringUtils;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Collaborators and the project id are injected through the setters, and afterPropertiesSet
 * rejects any that are missing before a step can run.
 */
public class CategoryStatisticsTasklet implements Tasklet, InitializingBean {

	private LibraryService libraryService;
	private ServerDataService serverDataService;
	private WorkspaceFactoryServiceInterface workspaceFactory;
	private SessionFactory sessionFactory;
	
	private ProjectDAO projectDAO;
	private CategoryDAO categoryDAO;
	/**
	 * Identifies the one project that every execution of this tasklet processes.
	 */
	private String projectId;
	
	/**
	 * Placeholder {0} receives the statistics output dataset name and {1} the fully qualified
	 * category lookup dataset. The join on column_name attaches each statistics row to its
	 * category_id, and execute reads the five selected columns by position 0 to 4, so their order
	 * must not change.
	 */
	private static final String SELECT_STATISTICS = 
			"SELECT category_id, numdocs, TP, FP, FN FROM {0} a JOIN {1} b ON a.column_name = b.column_name";
	
	private static final Logger logger = Logger.getLogger(CategoryStatisticsTasklet.class);
	

	/**
	 * Runs in a new transaction, so the category and project updates commit separately from any
	 * transaction the calling step holds. It always returns FINISHED, so the tasklet body runs
	 * once per step.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		
		Project project = projectDAO.getById(projectId);
		
		// Projects without categories or without a data source are skipped before any workspace is
		// opened, and nothing is updated for them.
		if (!project.hasCategories() || project.getDataSource() == null) return RepeatStatus.FINISHED;
		
		WorkspaceServiceInterface workspaceService = null;
		WorkspaceServiceHelper workspaceServiceHelper = null;
		LibrefServiceInterface librefService = null;
		LibrefServiceInterface workLibrefService = null;
		DataServiceInterface dataService = null;
		DataConnectionServiceInterface dataConnectionService = null;
		DatasetServiceInterface parentDatasetService = null;
		// Every service handle is declared here, outside the try, so the finally block can destroy
		// whichever ones were created before a failure.
		DatasetServiceInterface statsDatasetService = null;
		
		try {								
			Library projectLibrary = libraryService.getLibraryById(new ObjectIdentity(31L, project.getLibraryId()));
			// The library's logical workspace server name selects the server on which the
			// workspace is opened.
			workspaceService = workspaceFactory.newWorkspaceByLogicalName(ServiceUtils.getLogicalWorkspaceServerNameForLibrary(serverDataService, projectLibrary));
			dataService = workspaceService.getDataService(null);
			AssignLibrefType assignLibref = new AssignLibrefType();
			
			assignLibref.setEngine(projectLibrary.getEngine());
			assignLibref.setLibrefName(projectLibrary.getLibref());	
			assignLibref.setPath(LibraryUtils.getLibraryDirectory(projectLibrary));
			// Assigns the project libref so the project datasets can be listed and opened below.
			librefService = dataService.assignLibref(assignLibref);
			
			// First, check to make sure that the evaluation dataset and category dataset exist.
			boolean foundDocRule = false;
			boolean foundDocCategoryRule = false;
			
			DatasetList datasetList = librefService.listDatasets();
			
			String docCategoryDataSetName = project.getProperty(Property.DOC_CATEGORY_DATA_SET_NAME);
			String docCategoryRuleDataSetName = project.getProperty(Property.DOC_CATEGORY_RULE_DATA_SET_NAME);
			
			// Names are compared ignoring case, and each name is tested against the rule dataset
			// name first. If both properties name the same dataset, only foundDocCategoryRule is
			// set. The loop stops as soon as both datasets are found.
			for (String name : datasetList.getDatasetName()) {
				if (name.equalsIgnoreCase(docCategoryRuleDataSetName)) {
					foundDocCategoryRule = true;
				} else if (name.equalsIgnoreCase(docCategoryDataSetName)) {
					foundDocRule = true;
				}
				
				if (foundDocCategoryRule && foundDocRule) {
					break; //we've found both - stop
				}
			}
	
			
			// Column names are stored lower-cased, so the contains checks below match only
			// category column names that are also lower-case.
			List<String> docCategoryRuleColumnNames = new ArrayList<String>();
			
			if (foundDocCategoryRule) {
				//we found the rule evaluation dataset - get the columns
				OpenDatasetType openDataset = new OpenDatasetType();
				openDataset.setDatasetName(project.getProperty(Property.DOC_CATEGORY_RULE_DATA_SET_NAME));
				DatasetServiceInterface datasetService = librefService.openDataset(openDataset);
				
				ResultSetMetadataType resultSetMetadata = datasetService.getResultSetMetadata();
				
				for (ColumnMetadataType columnMetadata : resultSetMetadata.getColumns()) {
					docCategoryRuleColumnNames.add(columnMetadata.getColumnName().toLowerCase());
				}
				
				// The dataset service is released as soon as its metadata has been read, so it is
				// not tracked for cleanup in the finally block.
				datasetService.destroy();
			}
			
			List<String> docRuleColumnNames = new ArrayList<String>();
			
			if (foundDocRule) {
				//we found the evaluation dataset - get the columns
				OpenDatasetType openDataset = new OpenDatasetType();
				openDataset.setDatasetName(project.getProperty(Property.DOC_CATEGORY_DATA_SET_NAME));
				DatasetServiceInterface datasetService = librefService.openDataset(openDataset);
				
				ResultSetMetadataType resultSetMetadata = datasetService.getResultSetMetadata();
				
				for (ColumnMetadataType columnMetadata : resultSetMetadata.getColumns()) {
					docRuleColumnNames.add(columnMetadata.getColumnName().toLowerCase());
				}
				
				datasetService.destroy();
			}
			
			// The project libref is released here. The SAS code submitted later carries its own
			// generated libname statement for the same library.
			DeassignLibrefType deassignLibref = new DeassignLibrefType();
			deassignLibref.setLibrefName(projectLibrary.getLibref());
			dataService.deassignLibref(deassignLibref);
			
			//prepare the workspaceServiceHelper used later
			workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
			
			List<String> columnNamesToAdd = new ArrayList<String>();
			
			// The work lookup table is built and the category columns are initialised only when
			// both project datasets exist.
			if (foundDocRule && foundDocCategoryRule) {		
		
				// A fresh data service assigns the work libref, which holds the temporary lookup
				// dataset. This replaces the earlier dataService reference, so only this new one
				// is destroyed in the finally block.
				dataService = workspaceService.getDataService(null);
				AssignLibrefType assignWorkLibref = new AssignLibrefType();
				assignWorkLibref.setLibrefName("work");
				workLibrefService = dataService.assignLibref(assignWorkLibref);
				
				CreateDatasetType createDataset = new CreateDatasetType();
				// The lookup dataset has two character columns of length 16: parent_name, the
				// column whose truth values are used, and column_name, the category's own column.
				createDataset.setDatasetName("_temp_parent_lookup_ds");
				DatasetColumnType parentDatasetColumn = new DatasetColumnType();
				parentDatasetColumn.setName("parent_name");
				parentDatasetColumn.setColumnType(BaseTypeEnum.BASE_TYPE_CHARACTER);
				parentDatasetColumn.setLength(BigInteger.valueOf(16));
				createDataset.getColumns().add(parentDatasetColumn);
				DatasetColumnType columnNameDatasetColumn = new DatasetColumnType();
				columnNameDatasetColumn.setName("column_name");
				columnNameDatasetColumn.setColumnType(BaseTypeEnum.BASE_TYPE_CHARACTER);
				columnNameDatasetColumn.setLength(BigInteger.valueOf(16));
				createDataset.getColumns().add(columnNameDatasetColumn);
				parentDatasetService = workLibrefService.createDataset(createDataset);
				
				for (Category category : project.getCategories()) {
					String categoryColumnName = category.generateDatasetColumnName();
					
					if (docCategoryRuleColumnNames.contains(categoryColumnName)) {
						// The category has rule statistics. Does the category have valid categoryTruthValues?
						if (!category.getHasBaseTruthValues() && category.hasAutoGeneratedAncestor()) {
							String parentCategoryColumnName = category.getAutoGeneratedAncestor().generateDatasetColumnName();
							addRowsForCategory(parentDatasetService, parentCategoryColumnName, categoryColumnName);
						} else  {
							addRowsForCategory(parentDatasetService, categoryColumnName, categoryColumnName);
						}
					} else if (docRuleColumnNames.contains(categoryColumnName)) {
						// The category does not have rule statistics, but do have columns in the doc rule dataset. 
						columnNamesToAdd.add(categoryColumnName);
					}
				}
				
				// The queued columns are set to 0 in the rule dataset, so the macro can read them.
				if (columnNamesToAdd.size() > 0) {
					// Some columns do not exist. We need to add or initialize the columns in Document Category Rule dataset.
					addCategoryColumns(workspaceServiceHelper, projectLibrary, project.getProperty(Property.DOC_CATEGORY_RULE_DATA_SET_NAME), columnNamesToAdd);
				}
			}
			
			// Builds a SAS program that assigns the project library, includes the macro source
			// from the catalog, sets the macro variables and then calls the macro.
			List<String> sasCode = new ArrayList<String>();
			
			String projectLibnameStatement = libraryService.generateLibname(projectLibrary, null, null, true, true, true);
			sasCode.add(projectLibnameStatement);
			sasCode.add("filename temp catalog \"sashelp.untxtan.ta_calc_category_stats.source\";");
			sasCode.add("%include temp;");
			
			sasCode.add("%let actual_ds=" + StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(), project.getProperty(Property.DOC_CATEGORY_RULE_DATA_SET_NAME))+ ";");
			
			// The work lookup dataset is only filled when both datasets were found; when the
			// either dataset is missing, predicted_ds is left empty.
			if (foundDocRule && foundDocCategoryRule) {
				sasCode.add("%let predicted_ds=" + StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(), project.getProperty(Property.DOC_CATEGORY_DATA_SET_NAME))+ ";");
				sasCode.add("%let lookup_ds=_temp_parent_lookup_ds;");

			} else {
				sasCode.add("%let predicted_ds=;");
				// Without the work lookup table, the macro receives the project's category lookup
				// dataset as its lookup input.
				sasCode.add("%let lookup_ds=" + StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(), project.getProperty(Property.CATEGORY_LOOKUP_DATA_SET_NAME))+ ";");
							
			}
			// The macro writes to this work dataset, and the query below reads it under the same
			// name.
			sasCode.add("%let out_stats_ds=_temp_out_stats_ds;");
			
			sasCode.add("%ta_calc_category_stats(&actual_ds, &lookup_ds, &out_stats_ds, predicted_ds=&predicted_ds);");
			
			workspaceServiceHelper.submitSASCode(sasCode,null,null,true);	

			NameValuePair libRefNameValuePair = new NameValuePair();
			libRefNameValuePair.setName("librefs");
			// The librefs property has the form libref followed by the quoted library directory.
			// It lets the data connection resolve the fully qualified lookup dataset reference
			// used in the query.
			libRefNameValuePair.setValue(projectLibrary.getLibref() + " '" + LibraryUtils.getLibraryDirectory(projectLibrary) + "'");
			CreateDataConnection createDataConnection = new CreateDataConnection();
			createDataConnection.getProperties().add(libRefNameValuePair);
			dataConnectionService = dataService.createDataConnection(createDataConnection);
			Object[] queryValues = {"_temp_out_stats_ds", StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(), project.getProperty(Property.CATEGORY_LOOKUP_DATA_SET_NAME))};
			String query = MessageFormat.format(SELECT_STATISTICS, queryValues);
			logger.log(Level.INFO, "query: " + query);
			
			// Starts at 0, so when the query returns no rows the stored maximum is "0".
			int maxNumDocs = 0;
			
			statsDatasetService = dataConnectionService.executeQuery(query);			
			// Results arrive one page at a time. Each viewNext call returns the next page until a
			// view reports isAfterLast.
			ResultSetViewType resultSetView = statsDatasetService.viewNext();
			
			while (!resultSetView.isAfterLast()) {
				for (RowType row : resultSetView.getRows()) {
					List<CellType> cells = row.getRowData().getCells();
					
					String category_id = cells.get(0).getContent().trim();
					// Numeric cells are parsed as Float and truncated toward zero. For example,
					// "12.0" becomes 12 and "3.7" becomes 3.
					int numDocs = Float.valueOf(cells.get(1).getContent().trim()).intValue();
					int truePositive = Float.valueOf(cells.get(2).getContent().trim()).intValue();
					int falsePositive = Float.valueOf(cells.get(3).getContent().trim()).intValue();
					int falseNegative = Float.valueOf(cells.get(4).getContent().trim()).intValue();
					
					Category category = categoryDAO.getWithId(category_id);
					
					// An unknown category id aborts the whole run. The exception is caught below
					// and rethrown wrapped, so the project property is not updated.
					if (category == null) {
						throw new ServiceException("Error, invalid category ID.");
					}

					category.setNumDocuments(numDocs);
					category.setTruePositive(truePositive);
					category.setFalsePositive(falsePositive);
					category.setFalseNegative(falseNegative);

					if (numDocs > maxNumDocs) {
						maxNumDocs = numDocs;
					}
				}
				
				resultSetView = statsDatasetService.viewNext();
			}

			// The maximum is stored as a decimal string. The project save follows, while the
			// category changes rely on the transaction.
			project.setProperty(Property.MAX_NUM_CATEGORY_DOCS, (maxNumDocs + ""));
			projectDAO.save(project);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to compare rule performance.", e);
			throw new ServiceException("Error, unable to compare rule performance.", e);
		} finally {
			// Result and connection services are released before the librefs, data service and
			// workspace they depend on. All calls share one try, so an exception in one destroy
			// skips those after it and is only logged.
			try {
				if (null != statsDatasetService) statsDatasetService.destroy(); 
				if (null != dataConnectionService) dataConnectionService.destroy(); 
				//delete the work datasets and deassign the work libref
				if (null != parentDatasetService) parentDatasetService.destroy(); 
				if (null != workLibrefService) workLibrefService.destroy(); 
				if (null != librefService) librefService.destroy();
				if (null != dataService) dataService.destroy();
				if (null != workspaceServiceHelper) workspaceServiceHelper.destroy(); 
				if (null != workspaceService) workspaceService.destroy();
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
			}
		}
		
		return RepeatStatus.FINISHED;
		
	}
	
	public void setLibraryService(LibraryService libraryService) {
		this.libraryService = libraryService;
	}

	public void setServerDataService(ServerDataService serverDataService) {
		this.serverDataService = serverDataService;
	}
	
	public void setWorkspaceFactory(WorkspaceFactoryServiceInterface workspaceFactory) {
		this.workspaceFactory = workspaceFactory;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	public void setCategoryDAO(CategoryDAO categoryDAO) {
		this.categoryDAO = categoryDAO;
	}
	
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * Assert.notNull throws IllegalArgumentException for any missing value, so bean initialisation
	 * fails before execute can run.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(libraryService);
		Assert.notNull(serverDataService);
		Assert.notNull(workspaceFactory);
		Assert.notNull(sessionFactory);
		Assert.notNull(projectDAO);
		Assert.notNull(categoryDAO);
		Assert.notNull(projectId);
	}
	
	
	/**
	 * Generates a DATA step that reads the dataset and writes it back under the same name, setting
	 * each listed column to 0 in every row; for example, columns [c3, c4] produce "c3=0;" and
	 * "c4=0;". Errors are logged and rethrown unchanged to execute.
	 */
	private void addCategoryColumns(WorkspaceServiceHelper workspaceServiceHelper, Library projectLibrary, String dataset, List<String> columnNames) throws Exception {
		try {
			String projectLibnameStatement = libraryService.generateLibname(projectLibrary, null, null, true, true, true);
			List<String> sasCode = new ArrayList<String>();
			sasCode.add(projectLibnameStatement);
			sasCode.add("%let doc_category_rule_ds=" + StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(), dataset) + ";");
			sasCode.add("data &doc_category_rule_ds;");
			sasCode.add("set &doc_category_rule_ds;");
			
			for (String columnName : columnNames) {
				sasCode.add(columnName + "=0;");
			}
			
			sasCode.add("run;");
			workspaceServiceHelper.submitSASCode(sasCode,null,null,true);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to create the category column.", e);
			throw e;
		}	
	}

	/**
	 * Appends one row to the temporary lookup dataset. The cell column names must match those
	 * given when execute created the dataset.
	 */
	private void addRowsForCategory(DatasetServiceInterface datasetService, String parentColumnName, String columnName) throws ResultSetViewingServiceExceptionHolder {
	
		RowDataType rowData = new RowDataType();
		
		CellType parentColumnCell = new CellType();
		parentColumnCell.setColumnName("parent_name");
		parentColumnCell.setContent(parentColumnName);
		rowData.getCells().add(parentColumnCell);
		
		CellType columnNameCell = new CellType();
		columnNameCell.setColumnName("column_name");
		columnNameCell.setContent(columnName);
		rowData.getCells().add(columnNameCell);
		
		datasetService.appendRow(rowData);
	}
}
