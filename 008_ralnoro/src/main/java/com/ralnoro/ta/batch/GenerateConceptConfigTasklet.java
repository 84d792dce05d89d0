/*
 * Regenerates a project's concept config files when the project has concepts and its
 * CONCEPTS_OUT_OF_DATE flag is set. It builds the syntax config and config text from the concepts
 * and logs them with the target filenames. It then opens a workspace by the injected logical
 * server name, removes the old files from the project's config directory, and writes the new ones
 * through ConceptUtils. After a successful write it clears HAS_CONCEPTS_BINARY and saves the
 * project inside the transaction around execute. The file and workspace services are destroyed in
 * a finally block.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Concepts;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.util.ConceptUtils;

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
 * A Spring Batch Tasklet that writes the concepts syntax config and config files.
 */
public class GenerateConceptConfigTasklet implements Tasklet, InitializingBean {
    private ProjectDAO projectDAO;

    // Injected properties:
    private String projectId;
    /**
     * The workspace server is given by name here rather than derived from the project library;
     * ImportEccListener puts a value under this same name into the job execution context.
     */
    private WorkspaceFactoryServiceInterface workspaceFactory;
    private String projectLibraryLogicalWorkspaceServerName;
    private String fileSeparator;

    private final static Logger logger = Logger.getLogger(GenerateConceptConfigTasklet.class);

    @Override
    @Transactional
    public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
        logger.log(Level.INFO, "In GenerateConceptConfigTasklet execute().");

        Project project = projectDAO.getById(projectId);

        // Both conditions must hold. With no concepts or an up-to-date flag, no files are touched
        // and nothing is saved.
        if (!project.getConcepts().isEmpty() && project.getBooleanProperty(Property.CONCEPTS_OUT_OF_DATE)) {
            String conceptsSyntaxConfig = Concepts.buildSyntaxConfig(project.getConcepts());

            logger.log(Level.INFO, "Concepts syntax config:" + System.getProperty("line.separator")
                    + conceptsSyntaxConfig);

            String conceptsConfig = Concepts.buildConfig(project.getConcepts());

            logger.log(Level.INFO, "Concepts LITI config:" + System.getProperty("line.separator") + conceptsConfig);

            String conceptsSyntaxConfigFilename = project.getProperty(Property.CONCEPTS_SYNTAX_CONFIG_FILENAME);
            logger.log(Level.INFO, "Concepts syntax config filename: " + conceptsSyntaxConfigFilename);

            String conceptsConfigFilename = project.getProperty(Property.CONCEPTS_CONFIG_FILENAME);
            logger.log(Level.INFO, "Concepts config filename: " + conceptsConfigFilename);

            String conceptsBinaryFilename = project.getProperty(Property.CONCEPTS_BINARY_FILENAME);
            logger.log(Level.INFO, "Concepts binary filename: " + conceptsBinaryFilename);

            WorkspaceServiceInterface workspaceService = null;
            FileServiceInterface fileService = null;
            try {
                workspaceService = workspaceFactory.newWorkspaceByLogicalName(projectLibraryLogicalWorkspaceServerName);

                fileService = workspaceService.getFileService();

                // Cleaning comes before writing, so files from an earlier run, including the
                // binary filename that writeConfig is never given, are removed before the new
                // configs appear.
                ConceptUtils.cleanConfig(project.getConfigDirectory(), conceptsSyntaxConfigFilename,
                        conceptsConfigFilename, conceptsBinaryFilename, fileService, fileSeparator);

                // writeConfig receives the workspace service rather than the file service used for
                // cleaning.
                ConceptUtils.writeConfig(project.getConfigDirectory(), conceptsSyntaxConfigFilename,
                        conceptsConfigFilename, conceptsSyntaxConfig, conceptsConfig, workspaceService, fileSeparator);
            } catch (ServiceException e) {
                logger.log(Level.ERROR, "Error, unable to compile config.", e);

                throw e;
            } finally {
                try {
                    if (null != fileService) {
                        fileService.destroy();
                    }
                    if (null != workspaceService) {
                        workspaceService.destroy();
                    }
                } catch (Exception e) {
                    logger.log(Level.ERROR, "Error, unable to clean up WIP resources.");
                }
            }

            // This is reached only if cleaning and writing did not throw. CONCEPTS_OUT_OF_DATE
            // itself is left unchanged here.
            project.setBooleanProperty(Property.HAS_CONCEPTS_BINARY, false);
            projectDAO.save(project);
        }

        return RepeatStatus.FINISHED;
    }

    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setWorkspaceFactory(WorkspaceFactoryServiceInterface workspaceFactory) {
        this.workspaceFactory = workspaceFactory;
    }

    public void setProjectLibraryLogicalWorkspaceServerName(String projectLibraryLogicalWorkspaceServerName) {
        this.projectLibraryLogicalWorkspaceServerName = projectLibraryLogicalWorkspaceServerName;
    }

    public void setFileSeparator(String fileSeparator) {
        this.fileSeparator = fileSeparator;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(workspaceFactory);
        Assert.notNull(projectLibraryLogicalWorkspaceServerName);
        Assert.notNull(fileSeparator);
        Assert.notNull(projectDAO);
        Assert.notNull(projectId);
    }
}
