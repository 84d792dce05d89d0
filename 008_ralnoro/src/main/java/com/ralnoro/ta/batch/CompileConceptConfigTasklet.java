package com.ralnoro.ta.batch;

import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Concept;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.util.ConceptUtils;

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
 * The CompileConceptConfigTasklet is responsible for validating and compiling
 * the concepts syntax config and config files in the project config directory
 * on the SAS Workspace Server.
 * 
 */
public class CompileConceptConfigTasklet implements Tasklet,
		InitializingBean {
  /* Data access object for the project. */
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

	/* The file separator for the SAS Workspace server. */
	private String fileSeparator;

	/* The logger for this class. */
	private static final Logger logger = 
	    Logger.getLogger(CompileConceptConfigTasklet.class);

	/**
	 * Validates and compiles the concept definitions on the SAS Workspace
	 * Server, if the concepts are out of date. If this fails, the concepts are
	 * validated so that their validation state is saved, and the error is
	 * rethrown.
	 * 
	 * @throws Exception
	 *           if the call to the SAS Workspace Server fails.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public RepeatStatus execute(StepContribution stepContribution,
			ChunkContext chunkContext) throws Exception {
	  
	  // Runs in its own transaction, so the validation state saved on failure is committed even
	  // though the step then rethrows.
	  logger.log(Level.INFO, "In CompileConceptConfigTasklet.execute()");
		// Get the project.
		Project project = projectDAO.getById(projectId);
		// If the concepts are out of date then validate and compile the
		// concept configuration.
		if (!project.getConcepts().isEmpty()
				&& project.getBooleanProperty(Property.CONCEPTS_OUT_OF_DATE)) {
			// Determine the name of the syntax config file, the config file, and
			// the binary file.
			String conceptsSyntaxConfigFilename = 
			    project.getProperty(Property.CONCEPTS_SYNTAX_CONFIG_FILENAME);
			logger.log(Level.INFO, "Concepts syntax config filename: " 
			    + conceptsSyntaxConfigFilename);
			String conceptsConfigFilename = 
			    project.getProperty(Property.CONCEPTS_CONFIG_FILENAME);
			logger.log(Level.INFO, "Concepts config filename: " 
			    + conceptsConfigFilename);
			String conceptsBinaryFilename = 
			    project.getProperty(Property.CONCEPTS_BINARY_FILENAME);
			logger.log(Level.INFO, "Concepts binary filename: " 
			    + conceptsBinaryFilename);

			// Kept null until the connection succeeds; the catch and finally blocks both check for
			// this case.
			WorkspaceServiceInterface workspaceService = null;
			try {
				// Connect to the project library SAS Workspace Server.
				workspaceService = workspaceFactory
						.newWorkspaceByLogicalName(
								projectLibraryLogicalWorkspaceServerName);
				// Validate and compile the concept configuration.
				ConceptUtils.validateAndCompileConfig(
				    project.getConfigDirectory(),
						conceptsSyntaxConfigFilename, conceptsConfigFilename,
						conceptsBinaryFilename, workspaceService,
						fileSeparator, project.getProperty(Property.LANGUAGE),
						project.getBooleanProperty(Property.INCLUDE_PREDEFINED_CONCEPTS));
			} catch (ServiceException se) {
				// Error, so just validate the concepts.
				try {
					// On a compile failure, each concept is validated individually so that its
					// validity and message are recorded. If the workspace was never created,
					// workspaceService is still null here.
					ConceptUtils.validate(workspaceService,
							project, project.getConcepts(),
								project.getProperty(Property.LANGUAGE));
					projectDAO.save(project);
				} catch (Exception e) {
					// The original compile error se is attached here, and the exception from this
					// fallback validation is dropped.
					logger.log(Level.ERROR,
							"Error, unable to validate all concepts config for project with id = \"" 
								+ project.getId() + "\".", se);
					throw new ServiceException(
							ResourceBundle.getString(
									"concept.validateConfig.error.fmt.txt",
									project.getId()), se);
				}
				// After the fallback validation succeeds and is saved, the original compile error
				// is rethrown unchanged, so the step still fails.
				throw se;
			} finally {
				try {
					if (null != workspaceService) {
						// A failure to release the workspace is logged but never replaces the
						// compile outcome.
						workspaceService.destroy();
					}
				} catch (Exception e) {
					logger.log(Level.ERROR,
							"Error, unable to cleanup WIP services.", e);
				}
			}

			// Indicate that the concepts are valid and no longer validation needed.
			for (Concept concept : project.getConcepts()) {
				// These flags are reached only when the compile succeeded, so every concept is
				// marked valid and its stale validation message is cleared.
				concept.setValid(true);
				concept.setValidationMessage("");
				concept.setValidationNeeded(false);
			}
			// Indicate that the concepts binary exists.
			project.setBooleanProperty(Property.HAS_CONCEPTS_BINARY, true);
			// Save updates to the concepts and the concepts binary existence property.
			projectDAO.save(project);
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
	 * Sets the file separator for the SAS Workspace server.
	 * 
	 * @param fileSeparator
	 *          the file separator for the SAS Workspace server.
	 */
	public void setFileSeparator(String fileSeparator) {
		this.fileSeparator = fileSeparator;
	}

	/**
	 * Ensures that required fields have been set.
	 * 
	 * @throws Exception
	 *           if the object property values are not set.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(workspaceFactory);
		Assert.notNull(projectLibraryLogicalWorkspaceServerName);
		Assert.notNull(fileSeparator);
		Assert.notNull(projectDAO);
		Assert.notNull(projectId);
	}
}
