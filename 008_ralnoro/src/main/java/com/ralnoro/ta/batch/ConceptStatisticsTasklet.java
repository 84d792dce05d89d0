package com.ralnoro.ta.batch;

import com.ralnoro.svcs.resultsetviewing.types.CellType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetViewType;
import com.ralnoro.svcs.resultsetviewing.types.RowType;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.DatasetServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.ta.dao.ConceptDAO;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Concept;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.util.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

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
 * The ConceptStatisticsTasklet calculates the number of documents per concept.
 * 
 */
public class ConceptStatisticsTasklet implements Tasklet,
		InitializingBean {
	/* The project data access object. */
	private ProjectDAO projectDAO;

	/* The id of the project. */
	private String projectId;

	/*
	 * The work initiator service used to create logical workspace service
	 * instances.
	 */
	private WorkspaceFactoryServiceInterface workspaceFactory;

	/*
	 * The logical workspace service name used to connect to the SAS Workspace
	 * Server.
	 */
	private String projectLibraryLogicalWorkspaceServerName;

	/* The libname statement for the project library. */
	private String projectLibraryLibnameStatement;

	/* The libref for the project library. */
	private String projectLibraryLibref;

	/* Data access object for the concepts. */
	private ConceptDAO conceptDAO;

	/* The logger for this class. */
	private static final Logger logger = 
	    Logger.getLogger(ConceptStatisticsTasklet.class);

  /* The name of the temp data set used to store the concept statistics. */
	private static final String TEMP_CONCEPT_STATS_DATA_SET_NAME = 
	  "_temp_concept_stats_ds";

	/* The query to use to get the number of documents per concept. */
	private static final String SELECT_NUM_DOCUMENTS = "SELECT name, num_documents FROM {0};";

	/**
	 * Calculates the number of documents for each concept definition and saves
	 * it with the concept. Concepts not found in the results keep a count of
	 * zero.
	 * 
	 * @throws Exception
	 *           if the call to the SAS Workspace Server fails.
	 */
	@Override
	public RepeatStatus execute(StepContribution stepContribution,
			ChunkContext chunkContext) throws Exception {
		// Get the project.
		Project project = projectDAO.getById(projectId);
		// If there are concepts, calculate statistics for them.
		if (project.hasConcepts()) {
			// Reset the number of documents for all concepts.
			for (Concept concept : project.getConcepts()) {
				// Counts are reset and saved before the SAS run, so concepts missing from the
				// results, or left unprocessed by a failure, end with zero rather than a stale
				// value.
				concept.setNumDocuments(0);
			}
			// Save the updated concepts.
			projectDAO.save(project);

			WorkspaceServiceInterface workspaceService = null;
			WorkspaceServiceHelper workspaceServiceHelper = null;
			DataServiceInterface dataService = null;
			DataConnectionServiceInterface dataConnectionService = null;
			DatasetServiceInterface datasetService = null;
			try {
				// Connect to the project library SAS Workspace Server.
				workspaceService = workspaceFactory
						.newWorkspaceByLogicalName(
								projectLibraryLogicalWorkspaceServerName);
				// The helper wraps the same workspace and is destroyed separately in the finally
				// block.
				workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
				// Calculate the concept statistics.
				List<String> sasCode = new ArrayList<String>();
				// Loads the macro source from a SAS catalog entry through a fileref, then includes
				// it, so ta_calc_concept_stats is defined before it is called.
				sasCode
						.add("filename temp catalog \"sashelp.untxtan.ta_calc_concept_stats.source\";");
				sasCode.add("%include temp;");

				// The libname must run before the %let statements below, which refer to data sets
				// through projectLibraryLibref.
				sasCode.add(projectLibraryLibnameStatement);

				sasCode
						.add("%let out_pos_ds="
								+ StringUtils.generateFullyQualifiedDatasetRef(
										projectLibraryLibref, 
										project.getProperty(Property.ALL_OUT_POS_DATA_SET_NAME))
										  + ";");
				sasCode
						.add("%let terms_ds="
								+ StringUtils.generateFullyQualifiedDatasetRef(
										projectLibraryLibref, 
										project.getProperty(Property.ALL_TERMS_DATA_SET_NAME)) 
										  + ";");
				// The output data set is given as a one-level name, so the query below must use
				// the same bare name to find it.
				sasCode.add("%let temp_concept_stats_ds="
								+ TEMP_CONCEPT_STATS_DATA_SET_NAME + ";");
				sasCode.add("%ta_calc_concept_stats(&out_pos_ds, &terms_ds, &temp_concept_stats_ds);");
				workspaceServiceHelper.submitSASCode(sasCode, true);
				// Get the concept statistics.
				dataService = workspaceService.getDataService(null);
				dataConnectionService = dataService
						.createDataConnection(new CreateDataConnection());
				
				// MessageFormat fills {0}. For example, the query becomes "SELECT name,
				// num_documents FROM _temp_concept_stats_ds;".
				Object[] numDocumentsQueryValues =
				{
          TEMP_CONCEPT_STATS_DATA_SET_NAME
        };

        String query =
            MessageFormat.format(SELECT_NUM_DOCUMENTS,
                numDocumentsQueryValues);

        datasetService =
            dataConnectionService.executeQuery(query);
				// Save the number of documents for each concept.
				for (ResultSetViewType resultSetView = 
				  datasetService.viewNext(); !resultSetView.isAfterLast(); 
				    resultSetView = datasetService.viewNext()) {
					for (RowType row : resultSetView.getRows()) {
						List<CellType> cells = row.getRowData().getCells();
						// Column order is fixed by the query: cell 0 holds the name and cell 1
						// holds num_documents. Both are trimmed before use.
						String conceptName = cells.get(0).getContent().trim();
						// The count cell is parsed as a float and truncated to an int, so a value
						// such as "12.0" becomes 12.
						Integer numDocuments = 
						  Float.valueOf(cells.get(1).getContent().trim()).intValue();
						// Rows whose name does not match any concept in the project are skipped.
						Concept concept = conceptDAO.getWithName(project, conceptName);
						if (null != concept) {
							concept.setNumDocuments(numDocuments);
							conceptDAO.save(concept);
						}
					}
				}

			} catch (Exception e) {
				logger.log(Level.ERROR, 
				    "Error, unable to calculate concept statistics.", e);
				// Any failure, including a bad number in a count cell, is wrapped in a
				// ServiceException. Counts saved before the failure stay as they are.
				throw new ServiceException(ResourceBundle
						.getString("batch.conceptStatistics.error.txt"), e);
			} finally {
				try {
					// Resources are destroyed in the reverse order of creation: result set,
					// connection, data service, helper, then workspace. The first failure stops
					// the remaining destroys and is only logged.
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
					logger.log(Level.ERROR,
							"Error, unable to clean up WIP services.", e);
				}
			}
		}
		// Return indicating that the tasklet finished successfully.
		return RepeatStatus.FINISHED;
	}

	/**
	 * Sets the project data access object.
	 * 
	 * @param projectDAO
	 *          the project data access object.
	 */
	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	/**
	 * Sets the project id.
	 * 
	 * @param projectId
	 *          the project id.
	 */
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * Sets the work initiator service used to create a logical workspace service.
	 * 
	 * @param workspaceFactory
	 *          the work initiator service.
	 */
	public void setWorkspaceFactory(
			WorkspaceFactoryServiceInterface workspaceFactory) {
		this.workspaceFactory = workspaceFactory;
	}

	/**
	 * Sets the name of the logical workspace service used to connect to the SAS
	 * Workspace Server.
	 * 
	 * @param projectLibraryLogicalWorkspaceServerName
	 *          the logical workspace service name.
	 */
	public void setProjectLibraryLogicalWorkspaceServerName(
			String projectLibraryLogicalWorkspaceServerName) {
		this.projectLibraryLogicalWorkspaceServerName = projectLibraryLogicalWorkspaceServerName;
	}

	/**
	 * Sets the libname statement needed to access the project library.
	 * 
	 * @param projectLibraryLibnameStatement
	 *          the libname statement.
	 */
	public void setProjectLibraryLibnameStatement(
			String projectLibraryLibnameStatement) {
		this.projectLibraryLibnameStatement = projectLibraryLibnameStatement;
	}

	/**
	 * Sets the libref for the project lib.
	 * 
	 * @param projectLibraryLibref
	 *          the libref.
	 */
	public void setProjectLibraryLibref(String projectLibraryLibref) {
		this.projectLibraryLibref = projectLibraryLibref;
	}

	/**
	 * Sets the concept data access object.
	 * 
	 * @param conceptDAO
	 *          the concept data access object.
	 */
	public void setConceptDAO(ConceptDAO conceptDAO) {
		this.conceptDAO = conceptDAO;
	}

	/**
	 * Ensures that required fields have been set.
	 * 
	 * @throws Exception
	 *           if the object property values are not set.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(projectDAO);
		Assert.notNull(projectId);
		Assert.notNull(workspaceFactory);
		Assert.notNull(projectLibraryLogicalWorkspaceServerName);
		Assert.notNull(projectLibraryLibnameStatement);
		Assert.notNull(projectLibraryLibref);
		Assert.notNull(conceptDAO);
	}
}
