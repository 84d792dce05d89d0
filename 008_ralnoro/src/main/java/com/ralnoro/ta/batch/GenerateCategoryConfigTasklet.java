package com.ralnoro.ta.batch;

import com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.types.StreamOpenModeType;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.FilerefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignFileref;
import com.ralnoro.svcs.workspace.client.types.DeleteFile;
import com.ralnoro.svcs.workspace.client.types.FilesInPathType;
import com.ralnoro.svcs.workspace.client.types.ListFilesResponse;
import com.ralnoro.svcs.workspace.client.types.SASFile;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Categories;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;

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
 * The GenerateCategoryConfigTasklet generates the categories config and writes
 * it to the project config directory on the SAS Workspace Server.
 * 
 */
public class GenerateCategoryConfigTasklet implements Tasklet,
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
	    Logger.getLogger(GenerateCategoryConfigTasklet.class);

	/**
	 * Generates the categories config and stores it on the SAS Workspace
	 * Server, replacing any existing config and binary.
	 * 
	 * @throws Exception
	 *           if the call to the SAS Workspace Server fails.
	 */
	@Override
	@Transactional
	public RepeatStatus execute(StepContribution stepContribution,
			ChunkContext chunkContext) throws Exception {
	  
	  // Uses the default propagation, so this step joins any existing transaction, unlike the
	  // compile tasklets, which each start a new one.
	  logger.log(Level.INFO, "In GenerateCategoryConfigTasklet.execute()");
		// Get the project.
		Project project = projectDAO.getById(projectId);
		// If there are category elements to be validated and compiled then
		// write the updated categories config to the SAS Workspace Server.
		// Otherwise, do nothing.
		if (project.hasRunnableCategoryElements()) {
		  // Get the name of the config and binary files.
			String categoriesConfigFilename = 
			  project.getProperty(Property.CATEGORIES_CONFIG_FILENAME);
			logger.log(Level.INFO, "Categories config filename: " 
			    + categoriesConfigFilename);
			// Generate the categories config.
			String categoriesConfig = Categories.buildConfig(project.getCategories(),
			                project.getProperty(Property.SESSION_ENCODING));
			logger.log(Level.INFO, "Categories config:" + System.getProperty("line.separator") + categoriesConfig);
			// The old binary is deleted together with the config so that no binary from a previous
			// config remains next to the new config.
			String categoriesBinaryFilename = 
			  project.getProperty(Property.CATEGORIES_MCAT_BINARY_FILENAME);
			logger.log(Level.INFO, "Categories binary filename: " 
			    + categoriesBinaryFilename);
			// Delete the old config and binary and write out the new config.
			cleanAndWriteMCATConfig(project.getConfigDirectory(), categoriesConfigFilename, 
			      categoriesBinaryFilename, categoriesConfig);

			// Indicate that a categories binary file has not been created.
			project.setBooleanProperty(Property.HAS_CATEGORIES_BINARY, false);
			// Save the updated project.
			projectDAO.save(project);
		}
		// Returning null ends the tasklet, the same as FINISHED.
		return null;
	}

  /**
   * Deletes the category config and binary (if they exist) and writes the
   * generated config on the SAS Workspace Server.
   * 
   * @param configDirectory
   *          the config directory.
   * @param configFilename
   *          the name of the config file.
   * @param binaryFilename
   *          the name of the binary file.
   * @param config
   *          the config content to write.
   */
  protected void cleanAndWriteMCATConfig(String configDirectory,
      String configFilename, String binaryFilename, String config) throws Exception {
    WorkspaceServiceInterface workspaceService = null;
    FileServiceInterface fileService = null;
    FilerefServiceInterface filerefService = null;
    BinaryStreamServiceInterface binaryStreamService = null;
    try {
      // Connect to the project library SAS Workspace Server.
      workspaceService =
          workspaceFactory.newWorkspaceByLogicalName(
              projectLibraryLogicalWorkspaceServerName);
      // Remove the current config and binary, if they exist.
      fileService = workspaceService.getFileService();
      // Paths are joined with the server's separator, while the existence checks below compare
      // bare filenames only.
      String configPath =
          configDirectory + fileSeparator + configFilename;
      logger.log(Level.INFO, "Config path: "
          + configPath);
      String binaryPath =
          configDirectory + fileSeparator + binaryFilename;
      logger.log(Level.INFO, "Binary path: "
          + binaryPath);
      // List the files in the config directory to see whether the config and
      // binary exist.
      FilesInPathType filesInPath =
          new FilesInPathType();
      filesInPath.setPath(configDirectory);
      ListFilesResponse listFilesResponse =
          fileService.listFilesInPath(filesInPath);
      boolean configExists = false;
      boolean binaryExists = false;
      // A file matched as the config is never also tested against the binary name, so if both
      // names are the same, only configExists is set.
      for (SASFile file : listFilesResponse.getFiles()) {
        if (file.getFileName().equals(configFilename)) {
          configExists = true;
        } else if (file.getFileName().equals(binaryFilename)) {
          binaryExists = true;
        }
        // The scan stops early once both files have been found; if either is missing, the whole
        // listing is scanned.
        if (configExists && binaryExists) {
          break;
        }
      }
      // Delete the existing config if it exists.
      if (configExists) {
        logger.log(Level.INFO, "Config already exists... deleting.");
        // Files are deleted only if the listing showed them, so a missing config or binary is not
        // an error.
        DeleteFile deleteFile = new DeleteFile();
        deleteFile.setPath(configPath);
        fileService.deleteFile(deleteFile);

      }
      // Delete the existing binary if it exists.
      if (binaryExists) {
        logger.log(Level.INFO, "Binary already exists... deleting.");
        DeleteFile deleteFile = new DeleteFile();
        deleteFile.setPath(binaryPath);
        fileService.deleteFile(deleteFile);
      }

      // Write config.
      AssignFileref assignFileref = new AssignFileref();
      assignFileref.setExternalFile(configPath);
      filerefService = fileService.assignFileref(assignFileref);
      binaryStreamService =
          filerefService.openBinaryStream(StreamOpenModeType.WRITE);
      // The config is always written as UTF-8 bytes, whatever the platform's default charset.
      binaryStreamService.writeBytes(config.getBytes("UTF-8"));
    } catch (Exception e) {
      logger.log(
          Level.ERROR,
          "Error, unable to clean up syntax config, config, and binary, and write out new syntax config and config.",
          e);
      // The exception is logged and rethrown as it is, so execute() fails before
      // HAS_CATEGORIES_BINARY is changed or the project is saved.
      throw e;
    } finally {
      try {
        // Handles are closed from the innermost outwards, so the stream is closed before its
        // fileref, file service and workspace are released.
        if (null != binaryStreamService) {
          binaryStreamService.destroy();
        }
        if (null != filerefService) {
          filerefService.destroy();
        }
        if (null != fileService) {
          fileService.destroy();
        }
        if (null != workspaceService) {
          workspaceService.destroy();
        }
      } catch (Exception e) {
        logger.log(Level.ERROR,
            "Error, unable to clean up WIP resources.", e);
      }
    }
  }

	/**
	 * Sets the project data access object.
	 * 
	 * @param projectDAO the project data access object.
	 */
	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	/**
	 * Sets the project id.
	 * 
	 * @param projectId the project id.
	 */
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * Sets the work initiator service used to create a logical workspace service.
	 * 
	 * @param workspaceFactory the work initiator service.
	 */
	public void setWorkspaceFactory(
			WorkspaceFactoryServiceInterface workspaceFactory) {
		this.workspaceFactory = workspaceFactory;
	}

	/**
	 * Sets the name of the logical workspace service used to connect to the SAS
	 * Workspace Server.
	 * 
	 * @param projectLibraryLogicalWorkspaceServerName the logical workspace
	 *          service name.
	 */
	public void setProjectLibraryLogicalWorkspaceServerName(
			String projectLibraryLogicalWorkspaceServerName) {
		this.projectLibraryLogicalWorkspaceServerName = projectLibraryLogicalWorkspaceServerName;
	}

	/**
	 * Sets the file separator for the SAS Workspace server.
	 * 
	 * @param fileSeparator the file separator for the SAS Workspace server.
	 */
	public void setFileSeparator(String fileSeparator) {
		this.fileSeparator = fileSeparator;
	}

	/**
	 * Ensures that required fields have been set.
	 * 
	 * @throws Exception if the object property values are not set.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		// Checks that every required property was injected, so wiring errors surface when the bean
		// is created.
		Assert.notNull(workspaceFactory);
		Assert.notNull(projectLibraryLogicalWorkspaceServerName);
		Assert.notNull(fileSeparator);
		Assert.notNull(projectDAO);
		Assert.notNull(projectId);
	}
}
