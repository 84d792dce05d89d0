package com.ralnoro.ta.batch;

import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.util.CategoryUtils;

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
 * The CompileCategoryConfigTasklet is responsible for validating and compiling
 * the categories, nodes, queries, and term patterns.
 * 
 */
public class CompileCategoryConfigTasklet implements Tasklet,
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

	/* The file separator for the SAS Workspace Server. */
	private String fileSeparator;

	/* The logger for this class. */
	private static final Logger logger = 
	    Logger.getLogger(CompileCategoryConfigTasklet.class);

	/**
	 * Validates and compiles binary files for the category element
	 * configuration: categories, queries, term patterns, and nodes.
	 * 
	 * @throws Exception
	 *           if the call to the SAS Workspace Server fails.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public RepeatStatus execute(StepContribution stepContribution,
			ChunkContext chunkContext) throws Exception {
	  
	  // Runs in its own transaction (REQUIRES_NEW), so the saves below commit independently of any
	  // surrounding transaction. Only projects with runnable category elements are touched;
	  // otherwise the step finishes without contacting the workspace server.
	  logger.debug("In execute() of CompileCategoryConfigTasklet.");
		// Get the project.
		Project project = projectDAO.getById(projectId);
		// Validate and compile the category element configuration: Categories
		// configuration and binary and Concepts configuration and binary.

		if (project.hasRunnableCategoryElements()) {
			// Determine the path and name for the category config file, the
			// category binary file, and the concepts binary file.
			String categoriesConfigFilePath = project.getConfigDirectory()
					+ fileSeparator
					+ project.getProperty(Property.CATEGORIES_CONFIG_FILENAME);
			logger.log(Level.INFO,
					"Categories config file path: " + categoriesConfigFilePath);
			// All paths are built as config directory + fileSeparator + filename, so the separator
			// must match the workspace server's file system, not the local JVM's.
			String categoriesBinaryPath =
			    project.getConfigDirectory() + fileSeparator 
			      + project.getProperty(Property.CATEGORIES_MCAT_BINARY_FILENAME);
			logger.log(Level.INFO,
					"Categories binary file path: " + categoriesBinaryPath);
			// The concepts binary path is passed to the category compile only when CONCEPTS_EXISTS
			// is true; otherwise an empty string is passed in its place.
			String litiBinaryPath;
			if (project.getBooleanProperty(Property.CONCEPTS_EXISTS)) {
				litiBinaryPath =
				    project.getConfigDirectory() 
				      + fileSeparator 
				      + project.getProperty(Property.CONCEPTS_BINARY_FILENAME);
				logger.log(Level.INFO, "Concepts binary filename: " 
				    + litiBinaryPath);
			} else {
				litiBinaryPath = "";
			}

			// Kept outside the try so the finally block can release whatever was created, and left
			// null if creating the workspace itself fails.
			WorkspaceServiceInterface workspaceService = null;
			try {
				// Connect to the project library SAS Workspace Server.
				workspaceService = workspaceFactory
						.newWorkspaceByLogicalName(
								projectLibraryLogicalWorkspaceServerName);
				// Validate the category element configuration.
				CategoryUtils.validate(workspaceService,
						categoriesConfigFilePath,
            project.getProperty(Property.SESSION_ENCODING),
						project.getCategories());
				// Compile the category config into a binary.
				CategoryUtils.compileConfig(workspaceService, 
				    categoriesConfigFilePath, categoriesBinaryPath,
						litiBinaryPath, project.getProperty(Property.LANGUAGE));
			} catch (ServiceException se) {
				// Save changes made to the project during validation.
				projectDAO.save(project);
				// The project is saved before rethrowing so that any validation state recorded on
				// it survives the failed step. HAS_CATEGORIES_BINARY is not set on this path.
				throw se;
			} finally {
				try {
				  // Clean up WIP services.
					if (null != workspaceService) {
						// The workspace is released on every path, success or failure. A failure
						// here is only logged, so it never masks the outcome of the compile.
						workspaceService.destroy();
					}
				} catch (Exception e) {
					// The caught exception is not passed to the logger, so its stack trace is not
					// logged.
					logger.log(Level.ERROR, "Error, unable to clean up WIP resources.");
				}
			}

			// Indicate that the categories binary file has been created.
			project.setBooleanProperty(Property.HAS_CATEGORIES_BINARY, true);
			// Save the updated project.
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
		// Every collaborator is required. A missing setter call fails at bean initialisation
		// instead of with a NullPointerException partway through execute().
		Assert.notNull(workspaceFactory);
		Assert.notNull(projectLibraryLogicalWorkspaceServerName);
		Assert.notNull(fileSeparator);
		Assert.notNull(projectDAO);
		Assert.notNull(projectId);
	}
}
