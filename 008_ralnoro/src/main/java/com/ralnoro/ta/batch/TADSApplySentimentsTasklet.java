/*
 * Either runs the sentiment macro over a project's docs data set or adds an empty _sentiment
 * column to it, both on a workspace server named by an injected logical name. execute reads the
 * project and its data source, and it does nothing when there is no data source. The sentiment
 * path builds SAS statements from the injected libname statement, the libref and project
 * properties, then submits them through WorkspaceServiceHelper. The other path opens a data
 * connection bound to the libref and directory and runs an ALTER TABLE. Each path destroys the
 * services it created in its own finally block.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.NameValuePair;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.DataSource;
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
 * The logical server name, libname statement, libref and directory are injected as plain strings
 * rather than looked up; only the project is read at run time.
 */
public class TADSApplySentimentsTasklet implements Tasklet, InitializingBean {
	/** REFERENCES */
	private WorkspaceFactoryServiceInterface workspaceFactory;
	private ProjectDAO projectDAO;

	/** PROPERTIES */
	private String projectId;
	private String projectLibraryLogicalWorkspaceServerName;
	private String projectLibraryLibnameStatement;
	private String projectLibraryLibref;
	/**
	 * Read only on the column path, where it binds the libref to a directory on the data
	 * connection.
	 */
	private String projectLibraryDirectory;

	/** CONSTANTS */
	private static final String ALTER_DOC_DS = "ALTER TABLE {0} ADD {1} varchar;";

	/** LOGGER */
	private static final Logger logger = Logger.getLogger(TADSApplySentimentsTasklet.class);

	/**
	 * REQUIRES_NEW makes the call run in its own transaction, suspending any active one, when it
	 * is invoked through a Spring transactional proxy.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public RepeatStatus execute(StepContribution stepContribution,
			ChunkContext chunkContext) throws Exception {
		logger.log(Level.INFO, "In TADSApplySentimentsTasklet execute().");
		Project project = projectDAO.getById(projectId);
		DataSource dataSource = project.getDataSource();
		// APPLY_SENTIMENT true with a data source runs the macro, and false with a data source
		// adds the column. A null data source skips both, and the step still returns FINISHED.
		if (project.getBooleanProperty(Property.APPLY_SENTIMENT) && dataSource != null ) {
			WorkspaceServiceInterface workspaceService = null;
			WorkspaceServiceHelper workspaceServiceHelper = null;
			try {
				// setup variables
				workspaceService = this.workspaceFactory
						.newWorkspaceByLogicalName(this.projectLibraryLogicalWorkspaceServerName);
				List<String> sasCodeLines = new ArrayList<String>();
				sasCodeLines.add(this.projectLibraryLibnameStatement);
				sasCodeLines.add("filename temp catalog \"sashelp.untxtan.ta_ds_apply_sentiments.source\";");
				sasCodeLines.add("%include temp;");
				// The same docs data set is the input and, through out_docs=&docs in the call
				// below, the output, so it is updated in place.
				sasCodeLines.add("%let docs="
						+ StringUtils.generateFullyQualifiedDatasetRef(
								this.projectLibraryLibref, project
										.getProperty(Property.OUT_DOCS_DATA_SET_NAME))
						+ ";");

				
				// Exactly one of filevar and parsevar holds the document column name: a reference
				// source fills filevar, any other source fills parsevar. The other variable is
				// defined but empty, so both exist when the macro call expands them.
				if (dataSource.getIsReference()) {
					// doc location (filename)
					sasCodeLines
							.add("%let filevar="
									+ dataSource.getProperty("columnName")+ ";");
					sasCodeLines.add("%let parsevar=;");
				} else {
					// doc text variable
					sasCodeLines
							.add("%let parsevar="
									+ dataSource.getProperty("columnName")+
									";");
					sasCodeLines.add("%let filevar=;");
				}

				// The language is quoted as a literal, e.g. a property value en gives %let
				// language='en';
				sasCodeLines.add("%let language='"
						+ project.getProperty(Property.LANGUAGE) + "';");
				String customSentimentBinary = project.getProperty(Property.CUSTOM_SENTIMENT_BINARY_PATH);
				// A null or empty custom path leaves &binary empty; any other value is wrapped in
				// single quotes.
				if (customSentimentBinary != null && !customSentimentBinary.isEmpty()) {
					sasCodeLines
							.add("%let binary='"
									+ project.getProperty(Property.CUSTOM_SENTIMENT_BINARY_PATH) + "';");
				} else {
					sasCodeLines.add("%let binary=;");
				}
				// The macro is defined by the %include above, so this call must stay after it in
				// the list.
				sasCodeLines.add("%ta_ds_apply_sentiments(&docs, sam_binary=&binary, parsevar=&parsevar, filevar=&filevar, out_docs=&docs, language=&language);");

				workspaceServiceHelper = new WorkspaceServiceHelper(
						workspaceService);
				workspaceServiceHelper.submitSASCode(sasCodeLines, true);
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to successfully run the sentiment macro.", e);
				throw e;
			} finally {
				// cleanly destroy wip services
				try {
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
		}
		// Without sentiment, add an empty _sentiment column to the docs data set
		else if(dataSource!=null) {
			WorkspaceServiceInterface workspaceService = null;
			DataServiceInterface dataService = null;
			DataConnectionServiceInterface dataConnectionService = null;
			try {
				// The libname statement is not submitted on this path; instead the libref is bound
				// through the connection's librefs property below.
				workspaceService = workspaceFactory.newWorkspaceByLogicalName(this.projectLibraryLogicalWorkspaceServerName);
				dataService = workspaceService.getDataService(null);
				NameValuePair libRefNameValuePair = new NameValuePair();
				libRefNameValuePair.setName("librefs");
				// Set the libref to the connection manually instead just copying the 
				// statement
				libRefNameValuePair.setValue(this.projectLibraryLibref + " '" + this.projectLibraryDirectory +"'");
				CreateDataConnection createDataConnection = new CreateDataConnection();
				createDataConnection.getProperties().add(libRefNameValuePair);
				dataConnectionService = dataService.createDataConnection(createDataConnection);
				Object[] addSentimentValues = new Object[] {
						StringUtils.generateFullyQualifiedDatasetRef(this.projectLibraryLibref, project.getProperty(Property.OUT_DOCS_DATA_SET_NAME)), 
						"_sentiment"
						};
				// MessageFormat fills {0} with the docs ref and {1} with _sentiment, so a ref of
				// tmlib.docs gives ALTER TABLE tmlib.docs ADD _sentiment varchar;
				final String queryStr = MessageFormat.format(
						ALTER_DOC_DS, addSentimentValues);
				logger.log(Level.INFO, "Update string: "+ queryStr);
				dataConnectionService.executeUpdate(queryStr);
			}
			catch (Exception e) {
				logger.log(Level.ERROR, "Error adding sentiment column to docs data set.");
				// Any failure is wrapped in a ServiceException with a localized message, and the
				// original is kept as the cause.
				throw new ServiceException(ResourceBundle
						.getString("batch.sentiment.addColumn.error.txt"), e);
			}
			finally {
			// clean up WIP services
				try {
					// Services are destroyed innermost first: connection, data service, then
					// workspace. Errors here are logged and swallowed, so an exception from the
					// try block still propagates.
					if (dataConnectionService != null) {
						dataConnectionService.destroy();
					}
					if (dataService != null) {
						dataService.destroy();
					}
					if (workspaceService != null) {
						workspaceService.destroy();
					}
				}
				catch (Exception e) {
					logger.log(Level.ERROR, "Error cleaning up WIP services.");
				}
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
	 * @param projectLibraryDirectory
	 *            the projectLibraryDirectory to set
	 */
	public void setProjectLibraryDirectory(String projectLibraryDirectory) {
		this.projectLibraryDirectory = projectLibraryDirectory;
	}

	/**
	 * Fails bean creation if any of the six listed references or properties is null.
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
