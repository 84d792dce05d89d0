/*
 * Counts the terms, output documents and topics held in a project's library and stores the three
 * counts as project properties. execute loads the project by the injected id, looks up its
 * library, opens a workspace on the server that holds it, assigns the library's libref, lists its
 * datasets and, for each of the three configured dataset names that is present, runs a count query
 * over a data connection. Counts for absent datasets stay 0, all three are written with
 * setProperty, and the project is saved. Each workspace handle opened on the way is destroyed in
 * the finally block, whether or not a step failed.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.LibraryService;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerDataService;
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
import com.ralnoro.svcs.workspace.client.types.NameValuePair;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.util.LibraryUtils;
import com.ralnoro.ta.service.util.ServiceUtils;
import com.ralnoro.ta.util.StringUtils;

import java.text.MessageFormat;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Tasklet to gather project related statistics.
 * 
 */
public class ProjectStatisticsTasklet implements Tasklet, InitializingBean {
	private LibraryService libraryService;
	private ServerDataService serverDataService;
	private WorkspaceFactoryServiceInterface workspaceFactory;
	private ProjectDAO projectDAO;
	
	/**
	 * Id of the project to measure; set by injection and required by afterPropertiesSet.
	 */
	private String projectId;
	
	private static final Logger logger = Logger.getLogger(ProjectStatisticsTasklet.class);
	/**
	 * MessageFormat patterns in which {0} is replaced by the fully qualified dataset reference;
	 * the terms query counts distinct key values only among rows whose parent equals . (missing),
	 * while the other two count all rows.
	 */
	private static final String SELECT_NUM_PROJECT_TERMS = "SELECT count(DISTINCT key) FROM {0} WHERE parent=.";
	private static final String SELECT_NUM_PROJECT_DOCUMENTS = "SELECT count(*) FROM {0}";
	private static final String SELECT_NUM_TOPICS = "SELECT count(*) FROM {0}";
	

	public ProjectStatisticsTasklet() {
	}
	
	/**
	 * Runs once per step: it returns RepeatStatus.FINISHED whenever no exception escapes,
	 * including when the project has no data source and nothing is counted.
	 */
	@Override
	@Transactional ( readOnly = true )
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		logger.log(Level.INFO, "In ProjectStatisticsTasklet execute().");
		
		Project project = projectDAO.getById(projectId);
		
		// Declared outside the try so the finally block can destroy whichever of them were created
		// before a failure; each stays null until its creating call returns.
		WorkspaceServiceInterface workspaceService = null;
		LibrefServiceInterface librefService = null;
		DataServiceInterface dataService = null;
		DataConnectionServiceInterface dataConnectionService = null;
		DatasetServiceInterface termDatasetService = null;
		DatasetServiceInterface documentDatasetService = null;
		DatasetServiceInterface topicDatasetService = null;
		
		// Projects without a data source are skipped: no workspace is opened and no properties are
		// changed.
		if (project.getDataSource() != null) {
			try {
				Library projectLibrary = libraryService.getLibraryById(new ObjectIdentity(31L, project.getLibraryId()));
				
				// The workspace is opened on the logical server name that ServiceUtils derives for
				// the project library, so the queries run where that library lives.
				workspaceService = workspaceFactory.newWorkspaceByLogicalName(ServiceUtils.getLogicalWorkspaceServerNameForLibrary(serverDataService, projectLibrary));
				dataService = workspaceService.getDataService(null);
				
				AssignLibrefType assignLibref = new AssignLibrefType();
				assignLibref.setEngine(projectLibrary.getEngine());
				assignLibref.setLibrefName(projectLibrary.getLibref());
				assignLibref.setPath(LibraryUtils.getLibraryDirectory(projectLibrary));
				
				// Assigning the libref is what makes the library's datasets visible to
				// listDatasets below.
				librefService = dataService.assignLibref(assignLibref);
				
				boolean foundTermsDataSet = false;
				boolean foundOutDocsDataSet = false;
				boolean foundTopicsDataSet = false;
				
				DatasetList datasetList = librefService.listDatasets();
				String termsDataSetName = project.getProperty(Property.TERMS_DATA_SET_NAME);
				String outDocsDataSetName = project.getProperty(Property.OUT_DOCS_DATA_SET_NAME);
				String topicsDataSetName = project.getProperty(Property.TOPICS_DATA_SET_NAME);
				
				// Matching is case-insensitive, names that match none of the three are ignored,
				// and the loop stops as soon as all three have been seen.
				for (String name: datasetList.getDatasetName()) {
					if (name.equalsIgnoreCase(termsDataSetName)) {
						foundTermsDataSet = true;
					}
					else if (name.equalsIgnoreCase(outDocsDataSetName)) {
						foundOutDocsDataSet = true;
					}
					else if (name.equalsIgnoreCase(topicsDataSetName)) {
						foundTopicsDataSet = true;
					}
					
					if (foundTermsDataSet && foundOutDocsDataSet && foundTopicsDataSet) {
						break;
					}
				}
				
				NameValuePair libRefNameValuePair = new NameValuePair();
				libRefNameValuePair.setName("librefs"); // gives the data connection access to the project library
				// The value is the libref, a space and the quoted library directory, e.g. libref
				// PROJ and directory /data/proj give PROJ '/data/proj'.
				libRefNameValuePair.setValue(projectLibrary.getLibref() + " '" + LibraryUtils.getLibraryDirectory(projectLibrary) + "'");
				
				CreateDataConnection createDataConnection = new CreateDataConnection();
				createDataConnection.getProperties().add(libRefNameValuePair);
				
				dataConnectionService = dataService.createDataConnection(createDataConnection);
				
				// Each count defaults to 0 and is stored as 0 when its dataset was not found in
				// the listing.
				Integer numTerms = 0;
				if (foundTermsDataSet) {
					// build the query string
					Object []termQueryValues = {
							StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(), project.getProperty(Property.TERMS_DATA_SET_NAME))
						};
					String termQueryStr = MessageFormat.format(SELECT_NUM_PROJECT_TERMS, termQueryValues);
					logger.log(Level.INFO, "Query string: " + termQueryStr);
					
					termDatasetService = dataConnectionService.executeQuery(termQueryStr);
					
					// Only the view returned by this single viewNext call is read.
					ResultSetViewType resultSetView = termDatasetService.viewNext();
					
					for(RowType row: resultSetView.getRows()) {
						List<CellType> cells = row.getRowData().getCells();
						
						// The cell text is parsed as a float and truncated to int, e.g. 1234
						// becomes 1234.0 and then 1234; if several rows came back the last would
						// win, and with no rows the count stays 0.
						numTerms = Float.valueOf(cells.get(0).getContent()).intValue();
					}
					
					logger.log(Level.INFO, "numTerms: " + numTerms);
				}
				
				Integer numDocuments = 0;
				if (foundOutDocsDataSet) {
					// build the query string
					Object []docQueryValues = {
							StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(), project.getProperty(Property.OUT_DOCS_DATA_SET_NAME))
						};
					// Same steps as the terms count, applied to the output documents dataset and
					// counting all of its rows.
					String docQueryStr = MessageFormat.format(SELECT_NUM_PROJECT_DOCUMENTS, docQueryValues);
					logger.log(Level.INFO, "Query string: " + docQueryStr);
					
					documentDatasetService = dataConnectionService.executeQuery(docQueryStr);
					
					ResultSetViewType resultSetView = documentDatasetService.viewNext();
					
					for(RowType row: resultSetView.getRows()) {
						List<CellType> cells = row.getRowData().getCells();
					
						numDocuments = Float.valueOf(cells.get(0).getContent()).intValue();
					}
					
					logger.log(Level.INFO, "numDocuments: " + numDocuments);
				}
				
				Integer numTopics = 0;
				if (foundTopicsDataSet) {
					// build the query string
					Object []topicsQueryValues = {
							StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(), project.getProperty(Property.TOPICS_DATA_SET_NAME))
						};
					// Same steps again for the topics dataset, counting all rows.
					String topicsQueryStr = MessageFormat.format(SELECT_NUM_TOPICS, topicsQueryValues);
					logger.log(Level.INFO, "Query string: " + topicsQueryStr);
					
					topicDatasetService = dataConnectionService.executeQuery(topicsQueryStr);
					
					ResultSetViewType resultSetView = topicDatasetService.viewNext();
					
					for(RowType row: resultSetView.getRows()) {
						List<CellType> cells = row.getRowData().getCells();
					
						numTopics = Float.valueOf(cells.get(0).getContent()).intValue();
					}
					
					logger.log(Level.INFO, "numTopics: " + numTopics);
				}
				
				// Counts are stored as decimal strings, e.g. 0 becomes "0".
				project.setProperty(Property.NUM_TERMS, numTerms.toString());
				project.setProperty(Property.NUM_DOCUMENTS, numDocuments.toString());
				project.setProperty(Property.NUM_TOPICS, numTopics.toString());
				
				// save project
				projectDAO.save(project);
				
			}
			catch (Exception e) {
				// log the error, then rethrow it wrapped in a ServiceException
				logger.log(Level.ERROR, "Error, unable to get the project statistics.", e);
				// Any failure in the try, including a count that will not parse, is logged and
				// rethrown as a ServiceException with the cause attached; save is the last step,
				// so it is not reached after a failure.
				throw new ServiceException("Error, unable to get the project statistics.", e);
			}
			finally {
				// Dataset query services go first, then the connection, then the remaining
				// services, with the workspace last; cleanup errors are only logged so they never
				// replace the exception thrown from the try block.
				try {
					if (null != termDatasetService) {
						termDatasetService.destroy();
					}
					
					if (null != documentDatasetService) {
						documentDatasetService.destroy();
					}
					
					if (null != topicDatasetService) {
						topicDatasetService.destroy();
					}
					
					if (null != dataConnectionService) {
						dataConnectionService.destroy();
					}
					
					if (null != dataService) {
						dataService.destroy();
					}
					
					if (null != librefService) {
						librefService.destroy();
					}
					
					if (null != workspaceService) {
						workspaceService.destroy();
					}
				}
				catch (Exception e) {
					logger.log(Level.ERROR, "Error, unable to properly clean up mid-tier resources.", e);
				}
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

	
	/**
	 * @param workspaceFactory the workspaceFactory to set
	 */
	public void setWorkspaceFactory(
			WorkspaceFactoryServiceInterface workspaceFactory) {
		this.workspaceFactory = workspaceFactory;
	}

	
	/**
	 * @param projectDAO the projectDAO to set
	 */
	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	
	/**
	 * @param projectId the projectId to set
	 */
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}



	/**
	 * Spring calls this after all setters; Assert.notNull throws IllegalArgumentException for any
	 * of the five properties left unset, so a misconfigured bean fails at startup rather than in
	 * execute.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(libraryService);
		Assert.notNull(serverDataService);
		Assert.notNull(workspaceFactory);
		Assert.notNull(projectDAO);
		Assert.notNull(projectId);
	}
	
}
