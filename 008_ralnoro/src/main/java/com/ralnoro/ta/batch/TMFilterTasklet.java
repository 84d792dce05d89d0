/*
 * Turns a folder of documents into the project's input data set by running the %tmfilter macro on
 * a workspace server, then checks that at least one document has filtered content. execute acts
 * only when the project's data source is a directory; for any other source it returns at once. It
 * submits one batch of SAS statements built from the injected libname statement, the libref and
 * project properties. It then opens a data connection on the same workspace to count the rows of
 * the filtered data set. The services are torn down in a finally block before the count is
 * checked, and a count of zero fails the step.
 */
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
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.DataSource;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.util.ServiceConstants;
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

public class TMFilterTasklet implements Tasklet, InitializingBean {
	/** REFERENCES */
	private WorkspaceFactoryServiceInterface workspaceFactory;
	private ProjectDAO projectDAO;

	/** PROPERTIES */
	private String projectId;
	private String projectLibraryLogicalWorkspaceServerName;
	private String projectLibraryLibnameStatement;
	private String projectLibraryLibref;

	/** CONSTANTS */
	private static final Logger logger = Logger.getLogger(TMFilterTasklet.class);
	/**
	 * MessageFormat below fills {0} with the fully qualified input data set ref.
	 */
	private static final String SELECT_NUM_DOCS = "SELECT COUNT(*) FROM {0}";

	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public RepeatStatus execute(StepContribution stepContribution,
			ChunkContext chunkContext) throws Exception {
		logger.log(Level.INFO, "In TMFilterTasklet execute().");
		// Stays 0 if the query returns no rows, which the check after cleanup treats as an empty
		// folder.
		int numDocs = 0;
		Project project = projectDAO.getById(projectId);
		DataSource dataSource = project.getDataSource();
		// Only directory sources are filtered; any other type, or no data source, makes the step a
		// no-op.
		if (dataSource != null && dataSource.getType() == DataSource.Type.DIRECTORY) {
			WorkspaceServiceInterface workspaceService = null;
			WorkspaceServiceHelper workspaceServiceHelper = null;
			DataServiceInterface dataService = null;
			DataConnectionServiceInterface dataConnectionService = null;
			DatasetServiceInterface datasetService = null;
			try {
				// setup variables
				workspaceService = this.workspaceFactory
						.newWorkspaceByLogicalName(this.projectLibraryLogicalWorkspaceServerName);
				List<String> sasCodeLines = new ArrayList<String>();
				sasCodeLines.add(this.projectLibraryLibnameStatement);
				sasCodeLines.add("%let in_docs="
						+ StringUtils.generateFullyQualifiedDatasetRef(
							this.projectLibraryLibref, project
									.getProperty(Property.IN_DATA_SET_NAME))
						+ ";");
				// The value is taken from DOCUMENT_SUMMARY_SIZE and passed to %tmfilter as
				// numchars.
				sasCodeLines.add("%let numchars="
						+ ServiceConstants.DOCUMENT_SUMMARY_SIZE + ";");
				// The folder is stored in the macro variable tm_dir through a DATA step string
				// literal. Doubling single quotes keeps it one literal, e.g. C:\O'Neil becomes
				// 'C:\O''Neil'. %superq below then reads it without resolving any & or % in the
				// path.
				sasCodeLines.add("data _null_; call symput('tm_dir', '"
						+ dataSource.getProperty("folder").replace("'", "''")
						+ "'); run;");
				// %tmfilter writes &in_docs from the folder, with destdir taken unquoted from the
				// project's data directory.
				sasCodeLines.add("%tmfilter(dataset=&in_docs, dir=%superq(tm_dir)"
						+ ", destdir="
						+ project.getDataDirectory()
						+ ", force=1, numchars=&numchars);");
				// Rewrites &in_docs with only the rows whose FILTEREDSIZE is above zero, so the
				// count below excludes documents with no filtered content.
				sasCodeLines.add("data &in_docs;");
				// keep only the documents with filtered content
				sasCodeLines.add("set &in_docs(where=(FILTEREDSIZE > 0)); run;");
				
				workspaceServiceHelper = new WorkspaceServiceHelper(
						workspaceService);
				workspaceServiceHelper.submitSASCode(sasCodeLines, true);
				
				// Query to test if any docs are viewable
				dataService = workspaceService.getDataService(null);
				// The count runs after the SAS submission on the same workspace.
				dataConnectionService = dataService.createDataConnection(new CreateDataConnection());
				Object[] queryValues = new Object[] {
						StringUtils.generateFullyQualifiedDatasetRef(
								this.projectLibraryLibref, project
										.getProperty(Property.IN_DATA_SET_NAME))
						}; 
				final String queryStr = MessageFormat.format(
						SELECT_NUM_DOCS, queryValues);
				logger.log(Level.INFO, "Query string: "+ queryStr);
				datasetService = dataConnectionService.executeQuery(queryStr);
				ResultSetViewType resultSetView = datasetService.viewNext();
				for (RowType row : resultSetView.getRows()) {
					List<CellType> cells = row.getRowData().getCells();
					// COUNT(*) comes back as cell text, which is parsed as a float and then
					// truncated, e.g. "12" gives 12. If several rows came back, the last one would
					// set the value.
					numDocs = Float.valueOf(cells.get(0).getContent()).intValue();
				}
			}
			catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to successfully run the %tmfilter macro.", e);
				// The exception is rethrown after logging so the step fails; the finally block
				// still cleans up.
				throw e;
			} finally {
				// cleanly destroy wip services
				try {
					// Teardown runs in reverse order of creation, and a failure here is logged
					// rather than thrown.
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
						// destroy workspace service
						workspaceService.destroy();
					}
				} catch (Exception e) {
					logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
				}
			}
			// If no docs are contained in the input folder, throw an error
			if (numDocs == 0) {
				logger.log(Level.ERROR, "The input folder is either empty or only contains corrupted documents.");
				throw new ServiceException(ResourceBundle
						.getString("batch.tmFilter.folderEmpty.error.txt"));
			}
		}
		return RepeatStatus.FINISHED;
	}

	/**
	 * @param workspaceFactory
	 *            the workspaceFactory to set
	 */
	public void setWorkspaceFactory(
			WorkspaceFactoryServiceInterface workspaceFactory) {
		this.workspaceFactory = workspaceFactory;
	}

	/**
	 * @param projectDAO
	 *            the projectDAO to set
	 */
	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	/**
	 * @param projectId
	 *            the projectId to set
	 */
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * @param projectLibraryLogicalWorkspaceServerName
	 *            the projectLibraryLogicalWorkspaceServerName to set
	 */
	public void setProjectLibraryLogicalWorkspaceServerName(
			String projectLibraryLogicalWorkspaceServerName) {
		this.projectLibraryLogicalWorkspaceServerName = projectLibraryLogicalWorkspaceServerName;
	}

	/**
	 * @param projectLibraryLibnameStatement
	 *            the projectLibraryLibnameStatement to set
	 */
	public void setProjectLibraryLibnameStatement(
			String projectLibraryLibnameStatement) {
		this.projectLibraryLibnameStatement = projectLibraryLibnameStatement;
	}

	/**
	 * @param projectLibraryLibref
	 *            the projectLibraryLibref to set
	 */
	public void setProjectLibraryLibref(String projectLibraryLibref) {
		this.projectLibraryLibref = projectLibraryLibref;
	}

	/**
	 * Runs after injection and fails bean creation if any of the six required values is null.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(this.workspaceFactory);
		Assert.notNull(this.projectDAO);
		Assert.notNull(this.projectId);
		Assert.notNull(this.projectLibraryLogicalWorkspaceServerName);
		Assert.notNull(this.projectLibraryLibnameStatement);
		Assert.notNull(this.projectLibraryLibref);
	}
}
