/*
 * Keeps each user's projects consistent across three stores: a database record reached through
 * projectDAO, a directory tree on a workspace server's file system, and a library in the metadata
 * content service. Create, rename and delete touch all three in a fixed order, and when a later
 * step fails they try to undo the earlier remote steps. Update applies a ProjectDTO and marks the
 * affected tasks out of date so that a later run regenerates their output. Scoring and ECC import
 * are handed to Spring Batch jobs under a cloned session. The list methods ask the job explorer
 * about projects still flagged as running and clear flags whose job execution no longer exists.
 * Remote service handles are obtained per call and destroyed afterwards, mostly in finally blocks.
 */
package com.ralnoro.ta.service.impl;

import com.ralnoro.svcs.authentication.client.CloneFailureException;
import com.ralnoro.svcs.authentication.client.CloneService;
import com.ralnoro.svcs.common.client.ReferenceList;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.folder.client.Folder;
import com.ralnoro.svcs.content.folder.client.FolderService;
import com.ralnoro.svcs.content.framework.client.UserFolderType;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.LibraryService;
import com.ralnoro.svcs.content.platform.di.client.Table;
import com.ralnoro.svcs.identity.client.IdentityInformationService;
import com.ralnoro.svcs.identity.client.User;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerContext;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerDataService;
import com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.types.ReadBytes;
import com.ralnoro.svcs.streaming.client.types.ReadBytesResponse;
import com.ralnoro.svcs.streaming.client.types.StreamOpenModeType;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.FilerefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignFileref;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.FileInfo;
import com.ralnoro.svcs.workspace.client.types.FileOutputControlType;
import com.ralnoro.svcs.workspace.client.types.FilesInPathType;
import com.ralnoro.svcs.workspace.client.types.ListFilesResponse;
import com.ralnoro.svcs.workspace.client.types.MakeDirectory;
import com.ralnoro.svcs.workspace.client.types.MakeDirectoryResponse;
import com.ralnoro.svcs.workspace.client.types.NameValuePair;
import com.ralnoro.svcs.workspace.client.types.SASFile;
import com.ralnoro.svcs.workspace.client.types.TypeCategoriesType;
import com.ralnoro.ta.dao.CategoryDAO;
import com.ralnoro.ta.dao.ConceptDAO;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.dto.BulkOperationResultDTO;
import com.ralnoro.ta.dto.ConceptDTO;
import com.ralnoro.ta.dto.ProjectDTO;
import com.ralnoro.ta.dto.ProjectExistsDTO;
import com.ralnoro.ta.model.Category;
import com.ralnoro.ta.model.Concept;
import com.ralnoro.ta.model.DataSource;
import com.ralnoro.ta.model.Message;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.CategoryService;
import com.ralnoro.ta.service.LanguageService;
import com.ralnoro.ta.service.ObjectExistsException;
import com.ralnoro.ta.service.ObjectNotFoundException;
import com.ralnoro.ta.service.ProjectService;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.ServiceSecurityException;
import com.ralnoro.ta.service.util.ConceptUtils;
import com.ralnoro.ta.service.util.DTOUtils;
import com.ralnoro.ta.service.util.FileUtils;
import com.ralnoro.ta.service.util.LibraryUtils;
import com.ralnoro.ta.service.util.ServiceUtils;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.service.util.WorkspaceUtils;
import com.ralnoro.ta.task.Task;
import com.ralnoro.ta.util.ParamUtils;
import com.ralnoro.ta.util.StringUtils;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.classic.Session;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Implementation of the {@link ProjectService}.
 */
public class ProjectServiceImpl extends AbstractWorkspaceServiceDependentService implements ProjectService, ApplicationContextAware, InitializingBean {
    
    
    /**
     * Read only to look up the batch job beans "scoreExternalDataset" and "importEccProjectJob" by
     * name when a job is launched.
     */
    private ApplicationContext applicationContext;
    private JobLauncher jobLauncher;
    /**
     * Used by updateRunStatus to fetch the job execution stored on a running or importing project;
     * afterPropertiesSet does not assert it.
     */
    private JobExplorer jobExplorer;
    private ProjectDAO projectDAO;
    private LibraryService libraryService;
    private FolderService folderService;
    private CloneService cloneService;

    private CategoryService categoryService;
    private LanguageService languageService;

    /**
     * Resolves user ids to display names in listAll; when it returns no user, the raw id is used
     * instead.
     */
    private IdentityInformationService identityInformationService;

    /**
     * Task required to create a data source.
     */
    private Task dataSourceTask;

    /**
     * Task required to create categories.
     */
    private Task categoryTask;

    /**
     * Task required to create terms.
     */
    private Task termTask;

    /**
     * Task required to create topics.
     */
    private Task topicTask;

    /**
     * Task required to create concepts.
     */
    private Task conceptTask;

    /**
     * All of the tasks in the desired run order.
     */
    private List<Task> tasks;

    /**
     * categoryDAO checks for existing category names when update adds category variables;
     * conceptDAO finds an existing concept by name during JSON model import.
     */
    private CategoryDAO categoryDAO;
    private ConceptDAO conceptDAO;

    /**
     * Supplies the three score-code templates, which are loaded by resource path each time a
     * score-code method runs.
     */
    private VelocityEngine velocityEngine;

    /**
     * Used only by handleProjectOpened, which writes the lock through its own session and
     * transaction rather than through projectDAO.
     */
    private SessionFactory sessionFactory;

    /**
     * Upper bound on the untrimmed project name in create: a 60-character name passes, and a
     * 61-character one is rejected with IllegalArgumentException before any lookup.
     */
    private static final int NAME_MAX_LENGTH = 60;
    
    /**
     * MessageFormat pattern that refreshAfterDataSourceChange fills with a fully qualified dataset
     * reference, so a reference lib.ds yields "DELETE FROM lib.ds", which removes the rows and
     * keeps the table.
     */
    private static final String CLEAR_DATA = "DELETE FROM {0}";
    
    
    /**
     * Log4j logger used for this class.
     */
    private static final Logger logger = Logger.getLogger(ProjectServiceImpl.class);
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#existsWithId(java.lang.String id).
     */
    @Override
    @Transactional(readOnly = true)
    public boolean existsWithId(String id) {
        
        // Any project with this id counts, whoever owns it; unlike the name checks, this one does
        // not read the security context.
        ParamUtils.checkForNull("id", id, logger);
        
        return null != projectDAO.getById(id);
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#existsWithName(java.lang.String name).
     */
    @Override
    @Transactional(readOnly = true)
    public boolean existsWithName(String name) throws ServiceSecurityException {
        
        ParamUtils.checkForNull("name", name, logger);
        
        // The name is checked together with the current user's id, taken from the security
        // context.
        String userId = getUserIdFromSecurityContext();
        return projectDAO.existWithName(userId, name);
    }

    /**
     * @see ProjectService#existsWithName(String name, String serverPath, String workspaceServerName, String metadataPath).
     */
    @Override
    @Transactional(readOnly = true)
    public ProjectExistsDTO existsWithName(String name, String serverPath, String workspaceServerName, String metadataPath) throws ServiceSecurityException, ServiceException {
        
        // First check is a project record for this name and user; when one is found, the returned
        // DTO carries only the exists flag and neither folder flag.
        boolean exists = existsWithName(name);

        if (exists) {

            return new ProjectExistsDTO(true);
        }

        String userId = getUserIdFromSecurityContext();

        // Uses the same helper as createProject, so libPath is where a library for this name would
        // be created; a safeName already used by one of the user's projects has already received a
        // numeric suffix here.
        String safeName = getUniqueSafeName(userId, name);
        // Avoids a doubled separator: metadataPath "/Shared/Projects/" and "/Shared/Projects" both
        // give "/Shared/Projects/sales" for the safeName "sales".
        Boolean endsWithSeparator = metadataPath.endsWith("/");
        String libPath;
        
        if (endsWithSeparator) {
            
            libPath = metadataPath + safeName;
        
        } else {
            
            libPath = metadataPath + "/" + safeName;
        }
        
        // Check the metadata tree for a matching library.
        List<Library> libraries = libraryService.getLibraries();
        // Every library the service returns is compared by exact, case-sensitive path, and a match
        // sets metadataFolderExists.
        for (Library library : libraries) {

            if (library.getPath().equals(libPath)) {

                ProjectExistsDTO projectExistsDTO = new ProjectExistsDTO(true);
                projectExistsDTO.setMetadataFolderExists(true);

                return projectExistsDTO;
            }
        }

        // Declared outside the try so the finally block can destroy whichever handles were
        // actually obtained; either may still be null if the lookup failed.
        WorkspaceServiceInterface workspaceService = null;
        FileServiceInterface fileService = null;

        try {

            workspaceService = getWorkspaceServiceByName(workspaceServerName);
            fileService = workspaceService.getFileService();

            // Check the file system for a matching folder name.
            FilesInPathType filesInPathType = new FilesInPathType();
            // Only the entries directly under serverPath are listed; nested directories are not
            // searched.
            filesInPathType.setPath(serverPath);

            ListFilesResponse listFilesResponse = fileService.listFilesInPath(filesInPathType);
            List<SASFile> files = listFilesResponse.getFiles();
            for (SASFile file : files) {

                // Only directory entries are compared, and the comparison ignores case and uses
                // the raw project name rather than safeName: a name "Sales" matches an existing
                // directory "SALES" or "sales".
                if (file.getTypeCategory() == TypeCategoriesType.TYPE_CATEGORY_DIRECTORY) {

                    if (file.getFileName().toLowerCase().equals(name.toLowerCase())) {

                        ProjectExistsDTO projectExistsDTO = new ProjectExistsDTO(true);
                        projectExistsDTO.setFolderExists(true);

                        return projectExistsDTO;
                    }
                }
            }
        
        } catch (Exception e) {

            logger.log(Level.ERROR, "Error checking file system for existing folder name.");
            // Any failure in the file-system check, including resolving the workspace server by
            // name, becomes a ServiceException with the cause attached, not a false answer.
            throw new ServiceException(ResourceBundle.getString("document.checkFolderExists.error.txt"), e);

        } finally {

            try {

                // The file service is destroyed before the workspace service that produced it; a
                // failure here is only logged and does not replace the method's result or
                // exception.
                if (null != fileService) {

                    fileService.destroy();
                }

                if (null != workspaceService) {

                    workspaceService.destroy();
                }

            } catch (Exception e) {

                logger.log(Level.ERROR, "Error, unable to properly clean up mid-tier resources.", e);
                // Swallowed, clean up is best effort.
            }
        }

        // Reached only when the user's records, the metadata library path and the server directory
        // listing all found no match.
        return new ProjectExistsDTO(false);
    }

    /**
     * @see com.ralnoro.ta.service.ProjectService#getById(java.lang.String id).
     */
    @Override
    @Transactional(readOnly = true)
    public ProjectDTO getById(String id) throws ServiceException {
        
        ParamUtils.checkForNull("id", id, logger);
        
        // Returns null rather than throwing when no project has this id; getByName does the same
        // for an unknown name.
        Project project = projectDAO.getById(id);
        if (null != project) {
            
            // Every library lookup in this class builds its ObjectIdentity from the constant 31L
            // and the stored library id.
            Library projectLibrary = libraryService.getLibraryById(
                new ObjectIdentity(31L, project.getLibraryId()));
            
            // The full form of buildProjectDTO also takes the configured task list, the resolved
            // library and the server data service; create uses the one-argument form.
            return DTOUtils.buildProjectDTO(project, tasks, projectLibrary, getServerDataService());
        
        } else {
            
            return null;
        }
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#getByName(java.lang.String name).
     */
    @Override
    @Transactional(readOnly = true)
    public ProjectDTO getByName(String name) throws ServiceException, ServiceSecurityException {
        
        ParamUtils.checkForNull("name", name, logger);
        
        String userId = getUserIdFromSecurityContext();
        
        // The name is matched together with the current user's id, not across all users.
        Project project = projectDAO.getByName(userId, name);
        if (null != project) {
            
            Library projectLibrary = libraryService.getLibraryById(
                new ObjectIdentity(31L, project.getLibraryId()));
            
            return DTOUtils.buildProjectDTO(project, tasks, projectLibrary, getServerDataService());
        
        } else {
            
            return null;
        }
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#list(int, int).
     */
    @Override
    @Transactional
    public List<ProjectDTO> list(int offset, int limit) throws ServiceException, ServiceSecurityException {
        
        // Offset and limit are validated before the security context or the database is touched.
        ParamUtils.verifyOffsetAndLimit(offset, limit, logger);
        
        String userId = getUserIdFromSecurityContext();
        
        List<Project> projects = projectDAO.list(userId, offset, limit);
        
        // Check the job explorer and correctly report if the run or import ended with an error.
        for (Project project : projects) {
        	
        	// updateRunStatus can save a project, so the list methods that call it run in a
        	// writable transaction rather than a read-only one.
        	updateRunStatus(project);
        }
        
        List<ProjectDTO> projectDTOs = DTOUtils.buildProjectDTOs(projects, tasks);
        
        // Callers get a read-only view, and add or remove on it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(projectDTOs);
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#list().
     */
    @Override
    @Transactional
    public List<ProjectDTO> list() throws ServiceException, ServiceSecurityException {
        
        String userId = getUserIdFromSecurityContext();

        // Unpaged variant: every project of the current user is loaded, and each one is checked
        // against the job explorer.
        List<Project> projects = projectDAO.list(userId);
        
        // Check the job explorer and correctly report if the run or import ended with an error.
        for (Project project : projects) {
        	
        	updateRunStatus(project);
        }

        List<ProjectDTO> projectDTOs = DTOUtils.buildProjectDTOs(projects, tasks);
        
        return Collections.unmodifiableList(projectDTOs);
    }

    /**
     * @see com.ralnoro.ta.service.ProjectService#listAll().
     */
    @Override
    @Transactional
    public List<ProjectDTO> listAll() throws ServiceException {

        // No user filter is applied: projects of all users are loaded, which makes this the one
        // list method that does not read the security context and that fills in owner names.
        List<Project> projects = projectDAO.list();

        // Caches one display name per user id, so the identity service is asked once per distinct
        // owner; for example, five projects owned by two users cost two getUser calls.
        Map<String, String> userIdToDisplayName = new HashMap<String, String>();
        for (Project project : projects) {

            updateRunStatus(project);
            // Update the user name.
            String displayName = userIdToDisplayName.get(project.getUserId());
            if (displayName == null) {

                User user = identityInformationService.getUser(project.getUserId());
                if (user != null) {

                   displayName = user.getDisplayName();

                } else {
                    
                    // When the identity service returns no user, the id itself becomes the display
                    // name and is cached like any other.
                    displayName = project.getUserId();
                }
                userIdToDisplayName.put(project.getUserId(), displayName);
            }
            // The name is set as the USER_NAME property before the DTOs are built from these
            // projects.
            project.setProperty(Property.USER_NAME, displayName);
        }
        
        List<ProjectDTO> projectDTOs = DTOUtils.buildProjectDTOs(projects, tasks);
        
        return Collections.unmodifiableList(projectDTOs);
    }

    @Override
    @Transactional(readOnly = true)
    public List<ProjectDTO> listWithBinaries() throws ServiceException, ServiceSecurityException {

        // Unlike the other list methods, this one does not reconcile run status, so it can stay a
        // read-only transaction.
        String userId = getUserIdFromSecurityContext();

        List<Project> projects = new ArrayList<Project> ();
        for (Project project : projectDAO.list(userId)) {

            // A project qualifies only when HAS_CATEGORIES_BINARY is true and it has a data source
            // of the dataset kind; projects with no data source or any other kind are left out.
            if ( project.getBooleanProperty(Property.HAS_CATEGORIES_BINARY) &&
                 (project.getDataSource() != null) &&
                 project.getDataSource().isDataSet() ) {

                projects.add(project);
            }
        }

        List<ProjectDTO> projectDTOs = DTOUtils.buildProjectDTOs(projects, tasks);

        return Collections.unmodifiableList(projectDTOs);
    }

    /**
     * @see com.ralnoro.ta.service.ProjectService#create(String, String, String, String).
     */
    @Override
    @Transactional
    public ProjectDTO create(String name, String serverPath, String metadataPath, String logicalWorkspaceServerName) 
        throws ObjectExistsException, ServiceException, ServiceSecurityException {
        
        // The name is not trimmed here, so surrounding spaces count toward the length limit and
        // are stored as part of the name.
        ParamUtils.checkForNull("name", name, logger);

        if (name.length() > NAME_MAX_LENGTH) {

             throw new IllegalArgumentException(ResourceBundle.getString("project.nameLength.error.fmt.txt", NAME_MAX_LENGTH));
        }

        // The duplicate check runs before createProject, so no directory or library is made for a
        // name the user already has.
        if (existsWithName(name)) {
            
            logger.log(Level.ERROR, "Project with the name \"" + name + "\" already exists.");
            
            throw new ObjectExistsException(ResourceBundle.getString("project.projectNameExists.error.fmt.txt", name));
        }
        
        // createProject makes the server directories and the metadata library. The record is saved
        // only after both succeed, and a library failure makes createProject remove the directory
        // it made.
        Project project = createProject(name, serverPath, metadataPath, logicalWorkspaceServerName);
        projectDAO.save(project);
        
        // Uses the one-argument DTO form, without tasks or library details.
        return DTOUtils.buildProjectDTO(project);
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#update(ProjectDTO, List, String, List, String).
     */
    @Override
    @Transactional
    public ProjectDTO update(final ProjectDTO projectDTO, List<String> categoryVars, String eccProjectLoc, 
        List<ConceptDTO> predefinedConcepts, String jsonModelLoc) throws ObjectNotFoundException, ServiceException {
        
        ParamUtils.checkForNull("projectDTO", projectDTO, logger);
        // The id is checked separately, because a non-null DTO may still carry a null id.
        ParamUtils.checkForNull("projectDTO.getId()", projectDTO.getId(), logger);
        
        // An unknown id throws ObjectNotFoundException before any field is changed.
        Project project = getProjectAndCheckForExistence(projectDTO.getId());

        // Names are compared after trimming the DTO value: stored "Sales" with submitted " Sales "
        // leaves the project untouched, while "Sales Q2" triggers a rename.
        if (!project.getName().equals(projectDTO.getName().trim())) { 
            
            // Rename runs first because it can replace the project's library id and server paths.
            // The JSON import, the data refresh and the library lookup further down read those
            // values, so they see the renamed library and directories.
            rename(project, projectDTO.getName().trim()); 
        }

        // Copied on every call, so a DTO with the flag off turns predefined concepts off for the
        // project.
        project.setBooleanProperty(Property.INCLUDE_PREDEFINED_CONCEPTS, projectDTO.getIncludePredefinedConcepts());

        // Each supplied concept is constructed against the project with an empty value, its
        // enabled flag and the predefined mark. The concept task is marked out of date whenever
        // the flag is on and the list is non-null, even if the list is empty.
        if (projectDTO.getIncludePredefinedConcepts() && predefinedConcepts != null) {

            for (ConceptDTO preDefinedConcept : predefinedConcepts) {
                
                Concept concept = new Concept(project, preDefinedConcept.getName(), "");
                concept.setEnabled(preDefinedConcept.isEnabled());
                concept.setPreDefined(true);
            }

            project.setOutOfDate(conceptTask);
            project.setBooleanProperty(Property.CONCEPTS_EXISTS, true);
        }

        // The model is imported at most once per project: after IMPORTED_SCA_PROJECT_FILE_PATH is
        // set, later jsonModelLoc values are ignored. importJsonModel reports failures as project
        // messages rather than exceptions, so the path is recorded even after a failed import.
        String currentSCAProjectPath = project.getProperty(Property.IMPORTED_SCA_PROJECT_FILE_PATH);
        if (null != jsonModelLoc && null == currentSCAProjectPath) {

            importJsonModel(project, jsonModelLoc);
            project.setProperty(Property.IMPORTED_SCA_PROJECT_FILE_PATH, jsonModelLoc);
        }
        
        // Check dataset changes.
        if (projectDTO.getDataSourceType() != null) {
            
            // If a new dataSourceType, mark dependent tasks to run.
            project.setBooleanProperty(dataSourceTask.getExistsProperty(), true);
            project.setBooleanProperty(termTask.getExistsProperty(), true);
            project.setBooleanProperty(topicTask.getExistsProperty(), true);
            
            // Reached whenever the DTO names a data source type. The exists flags for the data
            // source, term and topic tasks are set on every such call, but only a changed source
            // marks the data source task out of date.
            if (!DTOUtils.hasSameDataSourceAsProject(projectDTO, project)) {
                // Any type string other than the DATA_SET name is handled as a directory source.
                if (projectDTO.getDataSourceType().equals(DataSource.Type.DATA_SET.toString())) {
                    
                    // All five dataset fields are checked before the project's data source is
                    // created or modified.
                    ParamUtils.checkForNull("projectDTO.getLibraryName()", projectDTO.getLibraryName(), logger);
                    ParamUtils.checkForNull("projectDTO.getDataSetName()", projectDTO.getDataSetName(), logger);
                    ParamUtils.checkForNull("projectDTO.getColumnName()", projectDTO.getColumnName(), logger);
                    ParamUtils.checkForNull("projectDTO.getTableId()", projectDTO.getTableId(), logger);
                    ParamUtils.checkForNull("projectDTO.getIsReference()", projectDTO.getIsReference(), logger);
                    
                    // Specified is DataSet - set variables.
                    
                    Boolean newDataset = false;  
                    DataSource dataSource = project.getDataSource();
                    if (null == dataSource) {
                        
                        // A project with no data source gets a new one, and newDataset stays
                        // false, so no refresh runs.
                        dataSource = project.addDataSource(DataSource.Type.DATA_SET);
                        
                    } else {
                        
                        dataSource.setType(DataSource.Type.DATA_SET);
                        // A refresh is due only for an existing source on a project that has
                        // categories, and only when dataSetName is missing or differs. Switching
                        // from "docs_a" to "docs_b" sets newDataset; resubmitting "docs_a" does
                        // not.
                        if (project.hasCategories()) {
                            if (!dataSource.getProperties().containsKey("dataSetName") || 
                                !dataSource.getProperties().get("dataSetName").equals(projectDTO.getDataSetName())) {
                                newDataset = true;
                            }
                        }
                    }
                    
                    // The stored properties are overwritten with the DTO values whenever the
                    // source differs, whether or not a refresh follows.
                    dataSource.getProperties().put("libraryName", projectDTO.getLibraryName());
                    dataSource.getProperties().put("dataSetName", projectDTO.getDataSetName());
                    dataSource.getProperties().put("columnName", projectDTO.getColumnName());
                    dataSource.getProperties().put("tableId", projectDTO.getTableId());
                    dataSource.setIsReference(projectDTO.getIsReference());
                    
                    // If the dataset has changed and categories exist, remove and generate data.
                    if (newDataset) {
                        
                        // Resets the category counts and empties the document-category tables; a
                        // failure is thrown out of update as a ServiceException.
                        refreshAfterDataSourceChange(project);
                    }
                    
                } else {
                    
                    ParamUtils.checkForNull("projectDTO.getFolder()", projectDTO.getFolder(), logger);
                    
                    // Specified is Directory - set variables.
                    
                    DataSource dataSource = project.getDataSource();
                    if (null == dataSource) {
                        
                        dataSource = project.addDataSource(DataSource.Type.DIRECTORY);
                        
                    } else {
                        
                        dataSource.setType(DataSource.Type.DIRECTORY);
                        // Directory sources follow the same rule keyed on "folder", but here the
                        // refresh runs before the new folder is written into the properties.
                        if (project.hasCategories()) {
                            if (!dataSource.getProperties().containsKey("folder") || 
                                !dataSource.getProperties().get("folder").equals(projectDTO.getFolder())) {
                                refreshAfterDataSourceChange(project);
                            }
                        }
                    }
                    
                    dataSource.getProperties().put("folder", projectDTO.getFolder());
                    // A directory source always gets columnName "FILTERED" and is marked as a
                    // reference, whatever the DTO holds.
                    dataSource.getProperties().put("columnName", "FILTERED");
                    dataSource.setIsReference(true);
                }
                
                // The data source changed, so mark the data source task out of date.
                project.setOutOfDate(dataSourceTask);
            }
            
            // A null list leaves the category variables untouched; an empty list removes them all
            // when the project had any.
            if (categoryVars != null) {
                
                boolean categoryMismatch = false;

                // Check to make sure that the name sets are identical, but we don't care
                // about the order. If only the order is different, we do nothing.
                List<Category> oldCategoryVars = project.getCategoryVariables();
                // Only the old names are looked up in the new list. Old [region, product] against
                // new [product, region] is no mismatch, against [region, channel] it is a
                // mismatch, and any size difference is a mismatch.
                if (categoryVars.size() == oldCategoryVars.size()) {

                    for (Category category : oldCategoryVars) {
                        
                        if (!categoryVars.contains(category.getVariableName())) {

                            categoryMismatch = true;
                        }
                    }

                } else {

                    categoryMismatch = true;
                }
                
                if (categoryMismatch) {
                    
                    // Delete old category variables and their underlying categories.
                    for (Category category : oldCategoryVars) {
                        
                        // Each old category is deleted through the category service, and then the
                        // whole set is removed from the project's own list.
                        categoryService.delete(category.getId());
                    }
                    project.removeCategories(oldCategoryVars);
                    
                    // Flush the removals before adding the new categories.
                    projectDAO.flush();
                    
                    // With an empty new list, the project keeps no category variables and the
                    // category task is not touched.
                    if (!categoryVars.isEmpty()) {
                        
                        // Add new category variables.
                        for (String columnName : categoryVars) {
                            
                            // Create a new Category only if a parent with the exact name does not already exist.
                            if (!categoryDAO.existsWithName(project, project.getTopLevelCategory(), columnName)) {
                                // Each new column becomes a Category constructed against the
                                // project, with the column name as both its name and its variable
                                // name.
                                Category category = new Category(project, columnName);
                                category.setVariableName(columnName);
                            }
                            else {
                                // A column whose name already exists under the project's top-level
                                // category gets no new category; it is reported by a warning
                                // message and the CATEGORIES_HAS_WARNINGS flag instead.
                                project.addMessage(new Message(Message.Type.WARNING, ResourceBundle.getTaskNameString("CATEGORIES"), 
                                        ResourceBundle.getString("project.categoryNameExists.warning.fmt.txt", columnName)));
                                project.setBooleanProperty(Property.CATEGORIES_HAS_WARNINGS, true);
                            }
                        }

                        // Force category creation to run.
                        project.setBooleanProperty(categoryTask.getExistsProperty(), true);
                        // Set after the loop, so the category task is flagged even when every
                        // column was skipped as a duplicate.
                        project.setOutOfDate(categoryTask);
                    }
                }
            }
            
            // Compares against the stored sentiment settings before APPLY_SENTIMENT and
            // CUSTOM_SENTIMENT_BINARY_PATH are overwritten further down; moving those writes above
            // this call would hide every change. This check runs only when the DTO names a data
            // source type.
            boolean sentimentValueChanged = isSentimentChanged(project, projectDTO);
            if (sentimentValueChanged) {
                
                // A sentiment change always puts the term task out of date, and the category task
                // only when the project has categories.
                if (project.hasCategories()) {

                    project.setOutOfDate(categoryTask);
                }

                project.setOutOfDate(termTask);
            }
        }
        
        // These three lists and their use flags are copied on every update without comparison, so
        // they never mark a task out of date.
        project.setProperty(Property.START_LIST, projectDTO.getStartList());
        project.setProperty(Property.STOP_LIST, projectDTO.getStopList());
        project.setProperty(Property.SYNONYM_LIST, projectDTO.getSynonymList());
        
        project.setBooleanProperty(Property.USE_START_LIST, projectDTO.getUseStartList());
        project.setBooleanProperty(Property.USE_STOP_LIST, projectDTO.getUseStopList());
        project.setBooleanProperty(Property.USE_SYNONYM_LIST, projectDTO.getUseSynonymList());

        // Unlike the lists, the stored ECC path is kept when eccProjectLoc is null.
        if (eccProjectLoc != null) {
            
            project.setProperty(Property.ECC_PROJECT_FILE_PATH, eccProjectLoc);
        }

        if (projectDTO.getLanguage() != null) {
            
            project.setProperty(Property.LANGUAGE, projectDTO.getLanguage().getRawValue());
        }

        // The topic task goes out of date only when the DTO carries a value that differs from the
        // stored one. Stored "1.5" with DTO "2" updates the value and flags the task, DTO "1.5"
        // changes nothing, and an absent key keeps the stored value.
        if (null != projectDTO.getProperties().get(Property.TOPIC_TERM_CUTOFF_NUM_STD.toString())) {

            String valueFromProject = project.getProperty(Property.TOPIC_TERM_CUTOFF_NUM_STD);
            String valueFromDTO = projectDTO.getProperties().get(Property.TOPIC_TERM_CUTOFF_NUM_STD.toString());

            if ((valueFromDTO != null) && !valueFromDTO.equals(valueFromProject)) {

                project.setProperty(Property.TOPIC_TERM_CUTOFF_NUM_STD, valueFromDTO);

                project.setOutOfDate(topicTask);
            }
        }

        // Same rule for the number of topics: stored "10" with DTO "25" updates the value and
        // flags the topic task.
        if (null != projectDTO.getProperties().get(Property.NUM_TOPICS_TO_GENERATE.toString())) {

            String numTopicsFromProject = project.getProperty(Property.NUM_TOPICS_TO_GENERATE);
            String numTopicsValueFromDTO = projectDTO.getProperties().get(Property.NUM_TOPICS_TO_GENERATE.toString());

            if ((numTopicsValueFromDTO != null) && !numTopicsValueFromDTO.equals(numTopicsFromProject)) {

                project.setProperty(Property.NUM_TOPICS_TO_GENERATE, numTopicsValueFromDTO);

                project.setOutOfDate(topicTask);
            }
        }
        
        String libraryId = project.getProperty(Property.LIBRARY_ID);
        // Looked up after any rename, so the returned DTO describes the library under its current
        // id.
        Library projectLibrary = libraryService.getLibraryById(new ObjectIdentity(31L, libraryId));

        // Written only after isSentimentChanged has read the previous values.
        project.setBooleanProperty(Property.APPLY_SENTIMENT, projectDTO.getApplySentiment());
        project.setProperty(Property.CUSTOM_SENTIMENT_BINARY_PATH, projectDTO.getSentimentBinaryPath());

        // The DTO carries this flag as a string. When present it is copied as that string; when
        // absent, the stored value is kept.
        String hasNewWarningErrorMessagesPropertyStr = projectDTO.getProperties().get(Property.HAS_NEW_WARNING_ERROR_MESSAGES.toString());
        if (null != hasNewWarningErrorMessagesPropertyStr) {
            project.setProperty(Property.HAS_NEW_WARNING_ERROR_MESSAGES, hasNewWarningErrorMessagesPropertyStr);
        }

        projectDAO.save(project);
        
        logger.log(Level.INFO, "Project successfully updated.");
        
        return DTOUtils.buildProjectDTO(project, tasks, projectLibrary, getServerDataService());
    }

    /**
     * Reports a change in either sentiment setting. A different apply flag is a change. So is a
     * new non-null path that differs from the stored one, and a stored non-null path that the DTO
     * drops or replaces. Stored null with DTO null, or equal paths with the same flag, is no
     * change. For example, stored "/cfg/s.bin" with a null DTO path fails the second check but
     * triggers the third.
     */
    private boolean isSentimentChanged(Project project, ProjectDTO dto) {

        //Check old vs new values of apply sentiment and custom sentiment binary path
        //to determine if something changed.
        boolean previousApplySentimentValue = project.getBooleanProperty(Property.APPLY_SENTIMENT);
        String previousCustomSentimentBinary = project.getProperty(Property.CUSTOM_SENTIMENT_BINARY_PATH);

        if (previousApplySentimentValue != dto.getApplySentiment() ) {

            return true;
        }

        if (dto.getSentimentBinaryPath() != null && !dto.getSentimentBinaryPath().equals(previousCustomSentimentBinary)) {

            return true;
        }

        if (previousCustomSentimentBinary != null && !previousCustomSentimentBinary.equals(dto.getSentimentBinaryPath())) {

            return true;
        }

        return false;
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#delete(java.lang.String id, java.lang.String sessionId).
     */
    @Override
    @Transactional
    public void delete(String id, String sessionId) throws ObjectNotFoundException, ServiceException {
        
        // Always removes the server directory, and discards the boolean that reports whether
        // cleanup had errors.
        delete(id, true, sessionId);
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#delete(java.lang.String id, boolean deleteDirectory, java.lang.String sessionId).
     */
    @Override
    @Transactional
    public boolean delete(String id, boolean deleteDirectory, String sessionId) 
        throws ObjectNotFoundException, ServiceException {
        
        ParamUtils.checkForNull("id", id, logger);
        
        Project project = projectDAO.getById(id);
        if (null != project) {
            
            // The lock only blocks other sessions. A project locked by session "s1" can be deleted
            // with "s1" but not with "s2" or null, and an unlocked project can be deleted with any
            // session id.
            if (project.isLocked() && !project.getLocked().equals(sessionId)) {
                
                logger.log(Level.ERROR, "Project locked under a different session ID.");
                
                throw new ServiceException(
                    ResourceBundle.getString("project.deleteLockedProject.error.fmt.txt", 
                        project.getName()));
            }
            
            boolean hadErrors = false;
            
            // Get the library id and mid-tier path before deleting.
            String libraryId = project.getProperty(Property.LIBRARY_ID);
            String serverPath = project.getProperty(Property.SERVER_PATH);
            
            // After the record is removed, failures to remove the directory or library are
            // reported through the return value. For the library step, only the library service's
            // own ObjectNotFoundException is caught, so other errors from it propagate.
            projectDAO.delete(project);
            
            // Resolved even when deleteDirectory is false, because the library is deleted below in
            // either case.
            Library projectLibrary = libraryService.getLibraryById(
                new ObjectIdentity(31L, libraryId));
            
            // Delete the project from the mid-tier file system.
            if (deleteDirectory) {
            	
                try {
                    
                    WorkspaceServiceInterface workspaceService = getWorkspaceService(projectLibrary);
                    FileServiceInterface fileService = workspaceService.getFileService();
                    FileUtils.deleteDirectory(fileService, serverPath,
                        project.getProperty(Property.SERVER_FILE_SEPARATOR));
                    fileService.destroy();
                    workspaceService.destroy();
                
                } catch (Exception e) {
            		
                    logger.log(Level.ERROR, "Error, unable to delete the project's server-side directory.", e);
                    // A failed directory removal skips the library deletion, so the metadata
                    // library is kept whenever the directory may still exist.
                    hadErrors = true;
            	}
        	}
            
            // Delete the project from metadata.
            if (!hadErrors) {
            	
                try {
            		
                    libraryService.deleteLibrary(projectLibrary);
                
                } catch (com.ralnoro.svcs.content.framework.client.ObjectNotFoundException e) {
                    
                    logger.log(Level.ERROR, "Error, unable to delete the project's library from metadata.", e);
                    
                    hadErrors = true;
            	}
            }
            
            // True means some cleanup step failed; false means everything requested was removed.
            return hadErrors;
                
        } else {
            
            logger.log(Level.ERROR, "Project with id = '" + id + "' doesn't exist.");
            
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", id));
        }
    }
    
    /**
     * Deletes a single project and reports the outcome.
     */
    @Transactional
    public BulkOperationResultDTO deleteWithResult(String id, String sessionId) {
        
        ParamUtils.checkForNull("id", id, logger);
        
        // Never throws the checked service exceptions: the result records the id, a status and the
        // localized message.
        BulkOperationResultDTO dto = new BulkOperationResultDTO();
        dto.setResource(id);
        
        try {
            
            delete(id, sessionId);
            dto.setStatus(BulkOperationResultDTO.Status.SUCCESS);
            dto.setMessage("");
            
        } catch (ObjectNotFoundException e) {
            
            dto.setStatus(BulkOperationResultDTO.Status.OBJECT_NOT_FOUND);
            dto.setMessage(e.getLocalizedMessage());
        
        } catch (ServiceException e) {
            
            // Every ServiceException is reported as OBJECT_LOCKED, whether it came from the lock
            // check or from another failure inside delete.
            dto.setStatus(BulkOperationResultDTO.Status.OBJECT_LOCKED);
            dto.setMessage(e.getLocalizedMessage());
        }
        
        return dto;
    }
    
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#deleteWithResult(List<String> ids, String sessionId).
     */
    @Override
    @Transactional
    public List<BulkOperationResultDTO> deleteWithResult(List<String> ids, String sessionId) {
        
        ParamUtils.checkForNull("ids", ids, logger);
        
        // One result per id, in input order; a failure recorded as a status does not stop the
        // remaining ids.
        List<BulkOperationResultDTO> results = new ArrayList<BulkOperationResultDTO>(ids.size());
        
        for (String id : ids) {
        
            BulkOperationResultDTO result = deleteWithResult(id, sessionId);
            results.add(result);
        }
        
        return results;
    }
    
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#scoreExternal(java.lang.String id, java.lang.String inTableId, 
     * java.lang.String outTableFolder, java.lang.String outTableName).
     */
    @Override
    public void scoreExternal(String id, String inTableId, String outTableFolder, String outTableName) throws ServiceException {
        
        ParamUtils.checkForNull("id", id, logger);
        ParamUtils.checkForNull("inTableId", inTableId, logger);
        ParamUtils.checkForNull("outTableFolder", outTableFolder, logger);
        ParamUtils.checkForNull("outTableName", outTableName, logger);

        
        String sessionId;
        
        try {
            
            // The cloned session id is the one handed to the job as "sessionId"; a failed clone
            // stops here, before any job is looked up.
            sessionId = cloneService.cloneCurrentSession();
        
        } catch (CloneFailureException e) {
            
            logger.log(Level.ERROR, "Error, unable to clone user's session.", e);
            
            throw new ServiceException(
                ResourceBundle.getString("generic.cloneSession.error.txt"), e);
        }
        
        // Fetched from the application context on each call rather than injected.
        Job job = (Job)applicationContext.getBean("scoreExternalDataset");
        try {
            
            JobParametersBuilder jobParametersBuilder = new JobParametersBuilder(); 
            jobParametersBuilder.addString("projectId", id);
            jobParametersBuilder.addString("inTableId", inTableId);
            jobParametersBuilder.addString("outTableFolder", outTableFolder);
            jobParametersBuilder.addString("outTableName", outTableName);
            jobParametersBuilder.addString("updateProjectSuccess", "false");
            jobParametersBuilder.addString("sessionId", sessionId);
            jobParametersBuilder.addString("runType", "score");
            // Built from the current servlet request, so this method must run on a request thread;
            // outside one the builder throws, and the catch below wraps that failure.
            jobParametersBuilder.addString("serviceUrl", ServletUriComponentsBuilder.fromCurrentRequest().build().toString());
            // Spring Batch identifies a job instance by its parameters, so the millisecond
            // timestamp makes each launch distinct. Repeating a request with the same tables
            // therefore does not collide with an instance that has already completed.
            jobParametersBuilder.addLong("runId", Calendar.getInstance().getTimeInMillis());
            
            // Any exception from building the parameters or launching the job becomes a
            // ServiceException.
            jobLauncher.run(job, jobParametersBuilder.toJobParameters());
        
        } catch (Exception e) {
            
            logger.log(Level.ERROR, "Error, unable to run scoreExternalDataset job.", e);
            
            throw new ServiceException("Error, unable to run scoreExternalDataset job.", e);
        }
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#isRunning(java.lang.String id).
     */
    @Override
    @Transactional(readOnly = true)
    public boolean isRunning(String id) throws ObjectNotFoundException {
        
        ParamUtils.checkForNull("id", id, logger);
        
        Project project = projectDAO.getById(id);
        
        if (null != project) {
            
            // Reports the stored running flag as it is; unlike the list methods, this does not
            // consult the job explorer.
            return project.getRunning();
            
        } else {
            
            logger.log(Level.ERROR, "Project with id = '" + id + "' doesn't exist.");
            
            throw new ObjectNotFoundException(
                ResourceBundle.getString("project.notFound.error.fmt.txt", id));
        }
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#isAccessible(java.lang.String id).
     */
    @Override
    @Transactional(readOnly = true)
    public boolean isAccessible(String id) throws ServiceException, ObjectNotFoundException {
        
        ParamUtils.checkForNull("id", id, logger);
        
        Project project = projectDAO.getById(id);
        
        if (null == project) {
            
            throw new ObjectNotFoundException(
                ResourceBundle.getString("project.notFound.error.fmt.txt", id));
            
        } else if (project.isLocked()) {
            
            // A locked project is reported inaccessible without touching the file system,
            // whichever session holds the lock.
            return false;
        }
        
        Library projectLibrary = libraryService.getLibraryById(
            new ObjectIdentity(31L, project.getLibraryId()));
        
        WorkspaceServiceInterface workspaceService = null;
        FileServiceInterface fileService = null;
        FilerefServiceInterface filerefService = null;
        BinaryStreamServiceInterface binaryStreamService = null;
        
        try {
            
            workspaceService = getWorkspaceService(projectLibrary);
            fileService = workspaceService.getFileService();
            // The probe file sits directly inside the project directory: SERVER_PATH "/data/sales"
            // with separator "/" gives "/data/sales/testFile".
            String tempFilePath = project.getProperty(Property.SERVER_PATH) + 
                                    project.getProperty(Property.SERVER_FILE_SEPARATOR) +
                                    "testFile";
            
            // Assign a fileref and try to write to the mid-tier project directory.
            AssignFileref assignFileref = new AssignFileref();
            assignFileref.setExternalFile(tempFilePath);
            
            filerefService = fileService.assignFileref(assignFileref);
            // Opening a write stream is the whole access test; nothing is written, and success
            // returns true once the handles are released.
            binaryStreamService = filerefService.openBinaryStream(StreamOpenModeType.WRITE);
            
        } catch (Exception e) {
            
            // Any failure, from resolving the workspace service to opening the stream, counts as
            // inaccessible; the finally block still releases whatever was opened.
            return false;
        
        } finally {
            try {
            	
                // Released in reverse order of creation: stream, fileref, file service, workspace
                // service.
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
                
                logger.log(Level.ERROR, "Error cleaning up WIP resources.");
                // Swallow, clean up is a best effort.
            }                        
        }
        
        return true;
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#resetLockedProjects(String sessionId).
     */
    @Override
    @Transactional
    public void resetLockedProjects(String sessionId) {
        
        List<Project> lockedProjects;
        // A session id limits the reset to locks held by that session; null clears the locks of
        // every locked project.
        if (null != sessionId) {
            logger.log(Level.DEBUG, "Resetting locks for session with id=" + sessionId);
            
            lockedProjects = projectDAO.listLocked(sessionId);
        
        } else {
            logger.log(Level.DEBUG, "Resetting locks for all projects.");
            
            lockedProjects = projectDAO.listLocked();
        }
        
        for (Project project : lockedProjects) {
            
            // Each lock is cleared and that project saved one at a time.
            project.clearLock();
            projectDAO.save(project);
        }
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#importEccProject(java.lang.String projectId).
     */
    @Override
    public void importEccProject(String projectId) throws ServiceException {
        
        // Not transactional: it only clones the session and launches the importEccProjectJob bean
        // with the project id.
        ParamUtils.checkForNull("projectId", projectId, logger);
        
        String sessionId;
        
        try {
            
            sessionId = cloneService.cloneCurrentSession();
        
        } catch (CloneFailureException e) {
            
            logger.log(Level.ERROR, "Error, unable to clone user's session.", e);
            
            throw new ServiceException(
                ResourceBundle.getString("generic.cloneSession.error.txt"), e);
        }
        
        Job job = (Job)applicationContext.getBean("importEccProjectJob");
        
        try {
            
            JobParametersBuilder jobParametersBuilder = new JobParametersBuilder()  ;
            jobParametersBuilder.addString("projectId", projectId);
            jobParametersBuilder.addString("sessionId", sessionId);
            jobParametersBuilder.addString("updateProjectSuccess", "false");
            jobParametersBuilder.addString("importEccProject", "true");
            jobParametersBuilder.addString("serviceUrl", ServletUriComponentsBuilder.fromCurrentRequest().build().toString());
            // The same timestamp runId as in scoreExternal makes each launch a new job instance.
            jobParametersBuilder.addLong("runId", Calendar.getInstance().getTimeInMillis());
            jobLauncher.run(job, jobParametersBuilder.toJobParameters());
        
        } catch (Exception e) {
            
            logger.log(Level.ERROR, "Error, unable to import ECC project.", e);
            
            throw new ServiceException(
                ResourceBundle.getString("project.importEcc.error.txt"), e);
        }
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#getConceptScoreCode(java.lang.String id).
     */
    @Override
    @Transactional(readOnly = true)
    public String getConceptScoreCode(String id) throws ObjectNotFoundException, ServiceException {
        
        ParamUtils.checkForNull("id", id, logger);
        
        // The score-code methods only render a template from stored project properties and make no
        // remote calls.
        Project project = projectDAO.getById(id);
        if (null != project) {
            
            try {
                
                Template template = velocityEngine.getTemplate("com/ralnoro/ta/template/ConceptScore.vm");
                
                VelocityContext velocityContext = new VelocityContext();
                
                // Joins the config path, the separator and the concepts binary file name, passes
                // the result through StringUtils.escapeBackslashes, and wraps it in single quotes
                // before handing it to the template.
                String binaryPath = "'" + 
                    StringUtils.escapeBackslashes(project.getProperty(Property.SERVER_CONFIG_PATH) +
                        project.getProperty(Property.SERVER_FILE_SEPARATOR) + 
                        project.getProperty(Property.CONCEPTS_BINARY_FILENAME)) + 
                        "'"; 

                                    
                velocityContext.put("binaryPath", binaryPath);
                
                //add the language needed to run the code
                velocityContext.put("language", project.getProperty(Property.LANGUAGE));
                
                // Builds a comma-separated list of quoted names of the disabled predefined
                // concepts: disabled "Alpha" then "Beta" give "'Alpha'" and then "'Alpha',
                // 'Beta'".
                String disabledPredefined = "";

                // Add any disabled pre-defined concepts.
                for (Concept concept : project.getPredefinedConcepts()) {
                    
                    if (!concept.getEnabled()) {
                        
                        if (disabledPredefined.length() > 0) {
                            
                            disabledPredefined += ", ";
                        }
                        disabledPredefined += "'" + concept.getName() + "'";
                    }
                }
                
                // With no concept disabled, the template receives two single quotes, an empty
                // quoted string, rather than an empty value.
                if (disabledPredefined.length() == 0) {
                    
                    disabledPredefined = "''";
                }
                velocityContext.put("disabledPredefinedConcepts", disabledPredefined);
                
                StringWriter stringWriter = new StringWriter();
                // Merging fills the template's references from the context into the writer, whose
                // text is the returned code.
                template.merge(velocityContext, stringWriter);
                
                return stringWriter.toString();
            
            } catch (Exception e) {
                
                logger.log(Level.ERROR, "Error, unable to generate score code.");
                
                // Any template failure, including a missing template resource, becomes a
                // ServiceException.
                throw new ServiceException(ResourceBundle.getString("project.scoreCode.error.txt"));
            }
            
        } else {
            
            logger.log(Level.ERROR, "Error, project with id = \"" + id + "\" doesn't exist.");
            
            throw new ObjectNotFoundException(
                ResourceBundle.getString("project.notFound.error.fmt.txt", id));
        }
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#getSentimentScoreCode(java.lang.String id).
     */
    @Override
    @Transactional(readOnly = true)
    public String getSentimentScoreCode(String id) throws ObjectNotFoundException, ServiceException {

        ParamUtils.checkForNull("id", id, logger);

        Project project = projectDAO.getById(id);
        if (null != project) {

            try {

                Template template = velocityEngine.getTemplate("com/ralnoro/ta/template/SentimentScore.vm");

                VelocityContext velocityContext = new VelocityContext();
                       
                                    
                // Unlike the other two templates, the sentiment binary path is passed as stored,
                // with no quoting or backslash handling.
                velocityContext.put("sentimentBinaryPath", project.getProperty(Property.CUSTOM_SENTIMENT_BINARY_PATH));
                
                //add the language needed to run the code
                velocityContext.put("language", project.getProperty(Property.LANGUAGE));
                
                StringWriter stringWriter = new StringWriter();
                template.merge(velocityContext, stringWriter);

                return stringWriter.toString();

            } catch (Exception e) {

                logger.log(Level.ERROR, "Error, unable to generate score code.");

                throw new ServiceException(ResourceBundle.getString("project.scoreCode.error.txt"));
            }

        } else {

            logger.log(Level.ERROR, "Error, project with id = \"" + id + "\" doesn't exist.");

            throw new ObjectNotFoundException(
                ResourceBundle.getString("project.notFound.error.fmt.txt", id));
        }
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#getCategoriesScoreCode(java.lang.String id).
     */
    @Override
    @Transactional(readOnly = true)
    public String getCategoriesScoreCode(String id) throws ObjectNotFoundException, ServiceException {
        
        ParamUtils.checkForNull("id", id, logger);
        
        Project project = projectDAO.getById(id);
        if (null != project) {
            
            try {
                
                // Category score code needs only the binary path; no language or concept list is
                // passed.
                Template template = velocityEngine.getTemplate("com/ralnoro/ta/template/CategoriesScore.vm");
                
                VelocityContext velocityContext = new VelocityContext();
                // Built the same way as the concepts path, but from
                // CATEGORIES_MCAT_BINARY_FILENAME.
                String binaryPath = "'" + 
                    StringUtils.escapeBackslashes(project.getProperty(Property.SERVER_CONFIG_PATH) +
                        project.getProperty(Property.SERVER_FILE_SEPARATOR) + 
                        project.getProperty(Property.CATEGORIES_MCAT_BINARY_FILENAME)) + 
                        "'";
                
                velocityContext.put("binaryPath", binaryPath);
                
                StringWriter stringWriter = new StringWriter();
                template.merge(velocityContext, stringWriter);
                
                return stringWriter.toString();
            
            } catch (Exception e) {
                
                logger.log(Level.ERROR, "Error, unable to generate score code.");
                
                throw new ServiceException(ResourceBundle.getString("project.scoreCode.error.txt"));
            }
            
        } else {
            
            logger.log(Level.ERROR, "Error, project with id = \"" + id + "\" doesn't exist.");
            
            throw new ObjectNotFoundException(
                ResourceBundle.getString("project.notFound.error.fmt.txt", id));
        }
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#handleProjectOpened(java.lang.String id, java.lang.Boolean opened, java.lang.String sessionId).
     */
    @Override
    @Transactional
    public ProjectDTO handleProjectOpened(String id, Boolean opened, String sessionId) 
        throws ObjectNotFoundException, ServiceException {
        
        ParamUtils.checkForNull("id", id, logger);
        
        Project project = projectDAO.getById(id);
        if (null == project) {
            
            // Opening a missing project is an error; closing one only logs a warning and returns
            // null.
            if (opened) {
                
                logger.log(Level.ERROR, "Error, project with id = \"" + id + "\" doesn't exist.");
                
                throw new ObjectNotFoundException(
                    ResourceBundle.getString("project.notFound.error.fmt.txt", id));
            
            } else {
                
                logger.log(Level.WARN, "Failed to close project with id = \"" + id + 
                    "\" because it no longer exists.");
                
                // Closing a project that no longer exists is only a warning.
                return null;
            }
        }
        
        // Another session's lock blocks opening. On close it is only logged, and the lock is still
        // cleared below.
        if (project.isLocked() && !project.getLocked().equals(sessionId)) {
            
            if (opened) {
                
                logger.log(Level.ERROR, "Project with id=" + project.getId() + " is locked under a different session ID.");
                
                throw new ServiceException(
                    ResourceBundle.getString("project.locked.error.fmt.txt", project.getName()));
            
            } else {
                
                logger.log(Level.WARN, "Lock for project with id=" + project.getId() + 
                    " has been removed under a different session.");
                
                // Closing under a different session is only a warning.
            }
        }
        
        // Opening takes the lock for sessionId, or rewrites it when this session already holds it.
        if (opened) {
            
            // The lock is written through a separate session and transaction that commit at once,
            // apart from this method's transaction. This query does not update the project object
            // loaded above, so the DTO below is built from the state read at the start of the
            // method.
            Session session = sessionFactory.openSession();
            Transaction transaction = session.beginTransaction();
            
            String updateStr = "update Project set locked = :sessionId where id = :projectId";
            session.createQuery(updateStr).
                setString("sessionId", sessionId).
                setString("projectId", project.getId()).
                executeUpdate();
            
            transaction.commit();
            session.close();
        
        } else {
            
            // Closing clears the lock on the loaded project and saves it through the DAO, inside
            // this method's transaction.
            project.clearLock();
            projectDAO.save(project);
        }
        
        Library projectLibrary = libraryService.getLibraryById(
            new ObjectIdentity(31L, project.getLibraryId()));
        
        return DTOUtils.buildProjectDTO(project, tasks, projectLibrary, getServerDataService());
    }
    
    /**
     * @see com.ralnoro.ta.service.ProjectService#export(java.lang.String id, java.lang.String filePath).
     */
    @Override
    @Transactional
    public void export(String id, String filePath) throws ObjectNotFoundException, ServiceException, ObjectExistsException {
        
        ParamUtils.checkForNull("id", id, logger);
        ParamUtils.checkForNull("filePath", filePath, logger);
        
        Project project = projectDAO.getById(id);
        if (null == project) {
            
            logger.log(Level.ERROR, "Error, project with id = \"" + id + "\" doesn't exist.");
            
            throw new ObjectNotFoundException(
                ResourceBundle.getString("project.notFound.error.fmt.txt", id));
        }

        WorkspaceServiceInterface workspaceService = null;
        FileServiceInterface fileService = null;
        FilerefServiceInterface filerefService = null;
        BinaryStreamServiceInterface binaryStreamService = null;
            
        try {
            
            Library projectLibrary = libraryService.getLibraryById(
                new ObjectIdentity(31L, project.getLibraryId()));
            
            workspaceService = getWorkspaceService(projectLibrary);
            fileService = workspaceService.getFileService();
            
            // Do not overwrite an existing file.
            boolean exists = fileService.doesFileExist(filePath);
            
            // An existing file at filePath is never overwritten; the caller gets
            // ObjectExistsException.
            if (exists) {
                logger.log(Level.ERROR, "The file \"" + filePath + "\" already exists");
                
                throw new ObjectExistsException(
                        ResourceBundle.getString("project.export.file.conflict.error.fmt.txt", filePath));
            }
            
            // Create a new file to serve as the export location.
            AssignFileref assignFileref = new AssignFileref();
            assignFileref.setExternalFile(filePath);
            
            filerefService = fileService.assignFileref(assignFileref);
            
            // The project's JSON representation is built in memory and written as UTF-8 bytes in a
            // single write.
            String jsonProject = project.buildJsonRepresentation().toString();
            
            binaryStreamService = filerefService.openBinaryStream(StreamOpenModeType.WRITE);
            binaryStreamService.writeBytes(jsonProject.getBytes("UTF-8"));
        }
        
        catch (ObjectExistsException e) {
            
            // Rethrown unchanged so that the generic catch below does not wrap the conflict as a
            // ServiceException.
            throw e;
        }
        catch (Exception e) {
            
            logger.log(Level.ERROR, "An error occurred during project export.", e);
            
            // Any other failure, from the library lookup to the write, becomes a ServiceException
            // with the cause attached.
            throw new ServiceException(ResourceBundle.getString("project.export.error.txt"), e);
        
        } finally {
            try {
                
                // Released in reverse order of creation, whether the export succeeded or not.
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
                
                logger.log(Level.ERROR, "Error cleaning up WIP resources.");
                // Swallow, clean up is a best effort.
            }                        
        }
    }
    
    /**
     * Accepts a given application context.  The acceptance of the application 
     * context occurs implicitly through the spring bean instantiation process.
     * 
     * @param applicationContext The application context to accept.
     * 
     * @throws BeansException The nature of a {@link BeansException} exception
     * is left up to the implementing class.
     */
    public void setApplicationContext(ApplicationContext applicationContext) 
        throws BeansException {
        
        this.applicationContext = applicationContext;
    }
    
    /**
     * Sets the spring batch job launcher used to launch jobs.
     * 
     * @param jobLauncher The spring batch job launcher.
     */
    public void setJobLauncher(JobLauncher jobLauncher) {
        
        this.jobLauncher = jobLauncher;
    }

    /**
     * Sets the spring batch job explorer.
     *
     * @param jobExplorer the spring batch job explorer.
     */
    public void setJobExplorer(JobExplorer jobExplorer) {
        this.jobExplorer = jobExplorer;
    }

    /**
     * Sets the DAO provided access to project data.
     * 
     * @param projectDAO Project DAO instance.
     */
    public void setProjectDAO(ProjectDAO projectDAO) {
        
        this.projectDAO = projectDAO;
    }
    
    /**
     * Sets the library service.
     * 
     * @param libraryService Library service instance.
     */
    public void setLibraryService(LibraryService libraryService) {
        
        this.libraryService = libraryService;
    }
    
    /**
     * Sets the folder service.
     * 
     * @param folderService Folder service instance.
     */
    public void setFolderService(FolderService folderService) {
        
        this.folderService = folderService;
    }
    
    /**
     * Sets the clone service.
     * 
     * @param cloneService Clone service instance.
     */
    public void setCloneService(CloneService cloneService) {
        
        this.cloneService = cloneService;
    }
    
    /**
     * Sets the category service.
     * 
     * @param categoryService Category service instance.
     */
    public void setCategoryService(CategoryService categoryService) {
        
        this.categoryService = categoryService;
    }

    /**
     * Sets the language service.
     *
     * @param languageService language service instance.
     */
    public void setLanguageService(LanguageService languageService) {

        this.languageService = languageService;
    }

    /**
     * Sets the identity information service.
     *
     * @param identityInformationService identity information service instance.
     */
    public void setIdentityInformationService(IdentityInformationService identityInformationService) {

        this.identityInformationService = identityInformationService;
    }
    /**
     * Sets the data source task.
     * 
     * @param dataSourceTask Data source task to set.
     */
    public void setDataSourceTask(Task dataSourceTask) {
        
        this.dataSourceTask = dataSourceTask;
    }
    
    /**
     * Sets the category task.
     * 
     * @param categoryTask Category task to set.
     */
    public void setCategoryTask(Task categoryTask) {
        
        this.categoryTask = categoryTask;
    }
    
    /**
     * Sets the term task.
     * 
     * @param termTask Term task to set.
     */
    public void setTermTask(Task termTask) {
        
        this.termTask = termTask;
    }
    
    /**
     * Sets the topic task.
     * 
     * @param topicTask Topic task to set.
     */
    public void setTopicTask(Task topicTask) {
        
        this.topicTask = topicTask;
    }
    
    /**
     * Sets the concept task.
     * 
     * @param conceptTask Concept task to set.
     */
    public void setConceptTask(Task conceptTask) {
        
        this.conceptTask = conceptTask;
    }
    
    /**
     * Sets the tasks for the service (in required execution order).
     * 
     * @param tasks Tasks list to set.
     */
    public void setTasks(List<Task> tasks) {
        
        this.tasks = tasks;
    }
    
    /**
     * Sets the category DAO instance.
     * 
     * @param categoryDAO CategoryDAO instance to set.
     */
    public void setCategoryDAO(CategoryDAO categoryDAO) {
        
        this.categoryDAO = categoryDAO;
    }
    
    /**
     * Sets the concept DAO instance.
     * 
     * @param conceptDAO ConceptDAO instance to set.
     */
    public void setConceptDAO(ConceptDAO conceptDAO) {
        
        this.conceptDAO = conceptDAO;
    }

    /**
     * Sets the velocity engine instance.
     * 
     * @param velocityEngine Velocity engine to set.
     */
    public void setVelocityEngine(VelocityEngine velocityEngine) {
        
        this.velocityEngine = velocityEngine;
    }

    /**
     * Sets the session factory instance.
     * 
     * @param sessionFactory the session factory instance to set.
     */
    public void setSessionFactory(SessionFactory sessionFactory) {
        
        this.sessionFactory = sessionFactory;
    }

    /**
     * Called during Spring's auto wiring to ensure that all required 
     * properties have been set up and valid.
     */
    public void afterPropertiesSet() throws Exception {
        
        // Spring calls this after the setters; if any of these eighteen dependencies is unset,
        // bean initialization fails. jobExplorer and tasks are not among them.
        Assert.notNull(applicationContext);
        Assert.notNull(jobLauncher);
        Assert.notNull(projectDAO);
        Assert.notNull(libraryService);
        Assert.notNull(folderService);
        Assert.notNull(cloneService);
        Assert.notNull(categoryService);
        Assert.notNull(languageService);
        Assert.notNull(dataSourceTask);
        Assert.notNull(categoryTask);
        Assert.notNull(topicTask);
        Assert.notNull(termTask);
        Assert.notNull(conceptTask);
        Assert.notNull(categoryDAO);
        Assert.notNull(conceptDAO);
        Assert.notNull(velocityEngine);
        Assert.notNull(sessionFactory);
        Assert.notNull(identityInformationService);
    }
    
    /**
     * Retrieves the user id from a given security context.  If the
     * user ID is not available, a {@code ServiceSecurityException} is thrown.
     * 
     * @return The user ID from the security context.
     */
    private String getUserIdFromSecurityContext() throws ServiceSecurityException {
        
        Object principal = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        // The principal must be a UserDetails, and its username is the user id stored on new
        // projects; any other principal, or none, raises ServiceSecurityException.
        if ( (null != principal) && (principal instanceof UserDetails) ) {
            return ((UserDetails)principal).getUsername();
        } else {
            
            logger.log(Level.ERROR, "User security context cannot be null.");
            throw new ServiceSecurityException("User security context cannot be null.");
        }
    }
    
    /**
     * Helper method for creating a project.  This method delegates,
     * creates necessary directories in Platform for the material and 
     * at the end, creates a library to map to the folder as this and the
     * folder will act as libref and engine combination.
     * 
     * @param name Name of the project to create.
     * 
     * @return The newly created {@code Project}.
     */
    private Project createProject(String name, String serverPath, String metadataPath, String logicalWorkspaceServerName) 
        throws ServiceException, ServiceSecurityException {
        
        String userId = getUserIdFromSecurityContext();
        Project project = new Project(userId, name);
        
        // The unique safeName names both the top-level server directory and the metadata library.
        String safeName = getUniqueSafeName(userId, name);
        project.setSafeName(safeName);
        
        // Create the directories on the mid-tier server.
        String projectLibraryPath;
        try {
            
            WorkspaceServiceInterface workspaceService = getWorkspaceServiceByName(logicalWorkspaceServerName);
            FileServiceInterface fileService = workspaceService.getFileService();
            
            ListFilesResponse listFiles;
            // Without a serverPath, the directory goes under the user's root on the workspace
            // server. The listing is used only for its resolved listed path, which becomes the
            // parent directory.
            if (null == serverPath || serverPath.isEmpty()) {
                FileOutputControlType fileOutputControlType = new FileOutputControlType();
                listFiles = fileService.listFilesInUserRoot(fileOutputControlType);
            } else {
                FilesInPathType filesInPathType = new FilesInPathType();
                filesInPathType.setPath(serverPath);
                listFiles = fileService.listFilesInPath(filesInPathType);
            }
            
            MakeDirectory topLevelMakeDirectory = new MakeDirectory();
            topLevelMakeDirectory.setParentDirectory(listFiles.getListedPath());
            topLevelMakeDirectory.setDirectoryName(safeName);

            // Creates the top-level directory first, then the library, data and config
            // subdirectories beneath it. Subdirectory names come from the project's own
            // properties, and each full path the server returns is stored.
            MakeDirectoryResponse topLevelMakeDirectoryResponse = fileService.makeDirectory(topLevelMakeDirectory);
            
            String projectPath = topLevelMakeDirectoryResponse.getFullPath();
            project.setProperty(Property.SERVER_PATH, projectPath);

            MakeDirectory libraryMakeDirectory = new MakeDirectory();
            libraryMakeDirectory.setParentDirectory(projectPath);
            libraryMakeDirectory.setDirectoryName(project.getProperty(Property.SERVER_LIBRARY_DIRECTORY_NAME));
            
            MakeDirectoryResponse libraryMakeDirectoryResponse = fileService.makeDirectory(libraryMakeDirectory);

            projectLibraryPath = libraryMakeDirectoryResponse.getFullPath();
            project.setProperty(Property.SERVER_LIBRARY_PATH, projectLibraryPath);

            MakeDirectory dataMakeDirectory = new MakeDirectory();
            dataMakeDirectory.setParentDirectory(projectPath);
            dataMakeDirectory.setDirectoryName(project.getProperty(Property.SERVER_DATA_DIRECTORY_NAME));
            
            MakeDirectoryResponse dataMakeDirectoryResponse = fileService.makeDirectory(dataMakeDirectory);
            
            String projectDataPath = dataMakeDirectoryResponse.getFullPath();
            // Data and config paths are stored both as properties and on the model fields; rename
            // later rebuilds both.
            project.setDataDirectory(projectDataPath);
            project.setProperty(Property.SERVER_DATA_PATH, projectDataPath);
            
            MakeDirectory configMakeDirectory = new MakeDirectory();
            configMakeDirectory.setParentDirectory(projectPath);
            configMakeDirectory.setDirectoryName(project.getProperty(Property.SERVER_CONFIG_DIRECTORY_NAME));
            
            MakeDirectoryResponse configMakeDirectoryResponse = fileService.makeDirectory(configMakeDirectory);
            
            String projectConfigPath = configMakeDirectoryResponse.getFullPath();
            project.setConfigDirectory(projectConfigPath);
            project.setProperty(Property.SERVER_CONFIG_PATH, projectConfigPath);
            
            WorkspaceServiceHelper workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
            
            // The file separator and session encoding are captured once at creation; the delete,
            // rename, probe and score-code paths build paths from this stored separator.
            project.setProperty(Property.SERVER_FILE_SEPARATOR, 
                WorkspaceUtils.getServerFileSeparator(workspaceServiceHelper));
            
            project.setProperty(Property.SESSION_ENCODING, 
                WorkspaceUtils.getJavaEncodingNameForSASSession(workspaceService));
            
            // Released in reverse order of creation on the success path.
            fileService.destroy();
            workspaceServiceHelper.destroy();
            workspaceService.destroy();

        } catch (Exception e) {
            
            // Any server-side failure stops creation before metadata is touched.
            logger.log(Level.ERROR, "Error, unable to create the project's server-side directory.", e);
            
            throw new ServiceException(ResourceBundle.getString("project.createDirectory.error.txt"), e);
        }
        
        // Create the library in metadata with the unique safe name.
        try {
            
            Folder usersFolder;
            // A non-empty metadataPath selects the parent folder by path, looked up with the
            // constant 28L. Otherwise the user's application-data folder is used, with true passed
            // to getUserFolder.
            if (null != metadataPath && !metadataPath.isEmpty()) {
                
                usersFolder = folderService.getFolderByPath(metadataPath, 28L);
                
            } else {
                
                usersFolder = folderService.getUserFolder(UserFolderType.APPLICATION_DATA, true);
            }
            
            Library projectLibrary = new Library();
            projectLibrary.setName(safeName);
            // The libref "_ta" and engine "BASE" are fixed, and the library's one directory is the
            // project's library directory.
            projectLibrary.setLibref("_ta");
            projectLibrary.setEngine("BASE");
            projectLibrary.getDirectories().add(projectLibraryPath);
            
            
            ServerDataService serverDataService = getServerDataService();
           
            // Binds the library to the server context of the same logical workspace server on
            // which the directories were created.
            ServerContext serverContext = ServiceUtils.getServerContextForWorkspaceServer(
                serverDataService, logicalWorkspaceServerName);
            
            ArrayList<ServerContext> serverContexts = new ArrayList<ServerContext>();
            serverContexts.add(serverContext);
            ReferenceList<ServerContext> serverContextsReferenceList = 
                new ReferenceList<ServerContext>(serverContexts);
            projectLibrary.setServerContextData(serverContextsReferenceList);
            
            projectLibrary = libraryService.createLibrary(usersFolder, projectLibrary);
            
            // The new library id is kept both on the model and as LIBRARY_ID. getById and
            // isAccessible read the model field; update, delete and rename read the property.
            project.setLibraryId(projectLibrary.getId());
            project.setProperty(Property.LIBRARY_ID, projectLibrary.getId());
            
            return project;

        } catch (Exception e) {
            
            // On library failure, the directory is removed and a ServiceException is thrown; the
            // caller has not saved the project at this point.
            logger.log(Level.ERROR, "Error, unable to create the project's library in metadata.", e);
            
            // Try to delete the project from the file system.
            try {
                
                
                // Best-effort cleanup of the directory created above; a failure here is only
                // logged, and the caller still receives the original library error.
                WorkspaceServiceInterface workspaceService = getWorkspaceServiceByName(logicalWorkspaceServerName);
                FileServiceInterface fileService = workspaceService.getFileService();
                String projectServerPath = project.getProperty(Property.SERVER_PATH);
                FileUtils.deleteDirectory(fileService, projectServerPath,
                    project.getProperty(Property.SERVER_FILE_SEPARATOR));
                fileService.destroy();
                workspaceService.destroy();
                
                logger.log(Level.INFO, "Project successfully deleted after creation failure.");
                
            } catch (Exception de) {
                
                logger.log(Level.WARN, "Unable to delete project from folder location.");
            }
            
            throw new ServiceException(ResourceBundle.getString("project.createLibrary.error.txt"), e);
        }
    }
    
    /**
     * Helper method that parses the given JSON file and imports categories,
     * concepts and other necessary information into the project to function
     * as a pre-created SCA project.
     * 
     * @param project The project to apply the categories and concepts.
     * @param jsonFilePath Path to the file with the serialized JSON model.
     */
    private void importJsonModel(Project project, String jsonFilePath) throws ServiceException {
        
        WorkspaceServiceInterface workspaceService = null;
        FileServiceInterface fileService = null;
        FilerefServiceInterface filerefService = null;
        BinaryStreamServiceInterface binaryStreamService = null;
        
        try {
            
            // Open a binary stream to the file.
            Library projectLibrary = libraryService.getLibraryById(
                new ObjectIdentity(31L, project.getLibraryId()));
            
            // The model file is read through the workspace server bound to the project's library.
            workspaceService = getWorkspaceService(projectLibrary);
            fileService = workspaceService.getFileService();
            
            AssignFileref assignFileref = new AssignFileref();
            assignFileref.setExternalFile(jsonFilePath);
            
            filerefService = fileService.assignFileref(assignFileref);
            binaryStreamService = filerefService.openBinaryStream(StreamOpenModeType.READ);
            
            FileInfo fileInfo = filerefService.getFileInfo();
            // The whole file is read with one request, sized from the reported file size cast to
            // int.
            int fileLength = (int)fileInfo.getFilesize();
            
            // Read the file and reconstruct the json model.
            ReadBytes readBytes = new ReadBytes();
            readBytes.setRequestedLength(fileLength);
            ReadBytesResponse readBytesResponse = binaryStreamService.readBytes(readBytes);
            byte[] bytes = readBytesResponse.getBinaryData();
            // Decoded as UTF-8, the same encoding export writes.
            String jsonString = new String(bytes, "UTF-8");
            
            ObjectMapper mapper = new ObjectMapper();

            JsonNode obj = mapper.readTree(jsonString);

            // Expects an object with optional "categories" and "concepts" arrays. Nodes carry
            // "name", "value" and "children"; concept nodes also need "preDefined", "enabled" and
            // "caseInsensitive". A top-level "includePredefinedConcepts" is read only when the
            // project flag is off.
            JsonNode categoriesJsonArray = obj.get("categories");
            if ( (null != categoriesJsonArray) && (categoriesJsonArray.size() > 0) ) {

                for (int i=0; i<categoriesJsonArray.size(); ++i) {

                    // Top-level categories get a null parent, and each node adds its children
                    // recursively.
                    processCategoryJsonObj(project, null, categoriesJsonArray.get(i));
                }

                // Set only when at least one category was read.
                project.setBooleanProperty(Property.CATEGORIES_EXISTS, true);
                project.setOutOfDate(categoryTask);
            }

            // Keeps the project's flag when it is already on, and otherwise takes the file's
            // value. This runs before the concepts so the reserved-name check sees the result. A
            // missing key throws NullPointerException, which the catch turns into an import error
            // after the categories were already added.
            if (!project.getBooleanProperty(Property.INCLUDE_PREDEFINED_CONCEPTS)) {

                boolean includePredefined = obj.get("includePredefinedConcepts").asBoolean();
                project.setBooleanProperty(Property.INCLUDE_PREDEFINED_CONCEPTS, includePredefined);
            }

            JsonNode conceptsJsonArray = obj.get("concepts");
            if ( (null != conceptsJsonArray) && (conceptsJsonArray.size() > 0) ) {
                
                for (int i=0; i<conceptsJsonArray.size(); ++i) {
                    
                    processConceptJsonObj(project, null, conceptsJsonArray.get(i));
                }
                
                project.setBooleanProperty(Property.CONCEPTS_EXISTS, true);
                project.setOutOfDate(conceptTask);
            }
            
        } catch (Exception e) {
            
            // Failures are not rethrown: the project gets an ERROR message under the import task
            // name, and anything added before the failure stays.
            logger.log(Level.ERROR, "An error occurred during project import.", e);
            
            project.addMessage(new Message(Message.Type.ERROR, ResourceBundle.getString("task.import.name.txt"),
                ResourceBundle.getString("project.import.error.txt")));
            
        } finally {
            try {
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
                logger.log(Level.ERROR, "Error cleaning up WIP resources.");
                // Swallow, clean up is a best effort.
            }
        }
    }
    
    /**
     * Helper method that parses the JSON object as a category and adds it to
     * the given project.
     * 
     * @param project The project to add the parsed category to.
     * @param parent The parent category of the parsed category, if any.
     * @param categoryJsonObj JSON object for the category.
     */
    private void processCategoryJsonObj(Project project, Category parent, JsonNode categoryJsonObj) {
        
        // Each node creates a new category without checking for an existing one of the same name;
        // the "name" field must be present.
        Category category = new Category(project, parent, categoryJsonObj.get("name").getTextValue());

        // Unlike concepts, categories treat "value" as optional.
        if (categoryJsonObj.has("value")) {

            category.setValue(categoryJsonObj.get("value").getTextValue());
        }
        
        if (categoryJsonObj.has("children")) {
            
            JsonNode childrenJsonArray = categoryJsonObj.get("children");
            for (int i=0; i<childrenJsonArray.size(); ++i) {
                
                processCategoryJsonObj(project, category, childrenJsonArray.get(i));
            }
        }
    }

    /**
     * Helper method that parses the JSON object as a concept and adds it to 
     * the given project.
     * 
     * @param project The project to add the parsed concept to.
     * @param parent The parent concept of the parsed concept, if any.
     * @param conceptJsonObj JSON object for the concept.
     */
    private void processConceptJsonObj(Project project, Concept parent, JsonNode conceptJsonObj) {

        String conceptName = conceptJsonObj.get("name").getTextValue();

        boolean hasReservedName = false;
        // Reserved names are checked only when predefined concepts are included, using the
        // project's language.
        if (project.getBooleanProperty(Property.INCLUDE_PREDEFINED_CONCEPTS)) {

            hasReservedName = ConceptUtils.isConceptNameReserved(conceptName, project.getProperty(Property.LANGUAGE));
        }

        if (!hasReservedName) {
            
            // An existing concept with this name is reused rather than duplicated.
            Concept concept = conceptDAO.getWithName(project, conceptName);

            if (null == concept) {

                concept = new Concept(project, parent, conceptName, conceptJsonObj.get("value").getTextValue());
                concept.setPreDefined(conceptJsonObj.get("preDefined").getBooleanValue());
                concept.setEnabled(conceptJsonObj.get("enabled").getBooleanValue());
                concept.setCaseInsensitive(conceptJsonObj.get("caseInsensitive").getBooleanValue());

            } else {

                // For an existing concept, only the value changes; its predefined, enabled and
                // case flags stay as they were.
                concept.setValue(conceptJsonObj.get("value").getTextValue());

                // The warning and CONCEPTS_HAS_WARNINGS are set when the incoming node is not
                // marked predefined but its value replaced that of an existing concept.
                if (!conceptJsonObj.get("preDefined").getBooleanValue()) {

                    project.addMessage(new Message(Message.Type.WARNING, ResourceBundle.getString("task.import.name.txt"),
                        ResourceBundle.getString("batch.importEcc.predefinedOverwritten.message.fmt.txt",conceptJsonObj.get("name").getTextValue())));
                    project.setBooleanProperty(Property.CONCEPTS_HAS_WARNINGS, true);
                }
            }

            // Children are attached under the new or the reused concept.
            if (conceptJsonObj.has("children")) {

                JsonNode childrenJsonArray = conceptJsonObj.get("children");
                for (int i=0; i<childrenJsonArray.size(); ++i) {

                    processConceptJsonObj(project, concept, childrenJsonArray.get(i));
                }
            }
        } else {

            // A reserved name skips the node together with all its children and leaves a warning
            // that names it.
            project.addMessage(new Message(Message.Type.WARNING, ResourceBundle.getString("task.import.name.txt"),
                ResourceBundle.getString("batch.importEcc.conceptNameReserved.message.fmt.txt",conceptName)));
            project.setBooleanProperty(Property.CONCEPTS_HAS_WARNINGS, true);
        }
    }
    
    /**
     * Helper method that retrieves a given {@code Project}
     * instance by its ID.  If no such {@code Project} with
     * the given ID exists, a {@code ObjectNotFoundException} is
     * thrown.
     * 
     * @param id ID of the {@code Project} instance to retrieve.
     * 
     * @return The resolved {@code Project}.
     * 
     * @throws ObjectNotFoundException The {@code Project} with
     * the given ID does not exist.
     */
    private Project getProjectAndCheckForExistence(String id) throws ObjectNotFoundException {
        
        // Get the project.
        Project project = projectDAO.getById(id);
        // Shared by update, so a missing id fails before any change is made.
        if (null == project) {
        
            logger.log(Level.ERROR, "Error, project with id = '" + id + "' doesn't exist.");
            
            throw new ObjectNotFoundException(
                ResourceBundle.getString("project.notFound.error.fmt.txt", id));
        }
        
        return project;
    }
    
    /**
     * Helper method to make a name safe and assure it does not exist yet in the db.
     *
     * @param userId The current user's name
     * @param name The name to use in making the unique safeName
     * @return The unique string
     */
    private String getUniqueSafeName(String userId, String name) {

        // The result of buildSafeName is lowercased before the uniqueness check.
        String safeName = StringUtils.buildSafeName(name).toLowerCase();

        int i = 0;

        String prefix = safeName;

        // The suffix always attaches to the original prefix. If "sales" and "sales_1" exist for
        // this user, the loop tries "sales_1", then "sales_2", and returns "sales_2"; a form like
        // "sales_1_1" never arises.
        while (true == projectDAO.existsWithSafeName(userId, safeName)) {

            i++;
            safeName = prefix + "_" + Integer.toString(i);
        }

        return safeName;
    }

    /**
     * Helper method for refreshing a project's categories and
     * generated data after a data source is changed.  The project
     * must exist and have categories.
     *
     * @param project The project for the data source change.
     * @throws ServiceException The project data could not be refreshed.
     */
    private void refreshAfterDataSourceChange(Project project) throws ServiceException {

        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface      dataService      = null;
        DataConnectionServiceInterface dataConnectionService = null;

        try {

            // Counts on every category are reset to zero before any remote work, so they stay
            // reset on the objects even if the steps below fail.
            for (Category category : project.getCategories()) {

                category.setFalseNegative(0);
                category.setFalsePositive(0);
                category.setTruePositive(0);
                category.setNumDocuments(0);
            }

            Library projectLibrary = libraryService.getLibraryById(
                new ObjectIdentity(31L, project.getLibraryId()));

            workspaceService = getWorkspaceService(projectLibrary);
            // Null is passed to getDataService.
            dataService = workspaceService.getDataService(null);

            NameValuePair libRefNameValuePair = new NameValuePair();
            libRefNameValuePair.setName("librefs");
            // The connection gets a librefs property of the form "<libref> '<directory>'"; libref
            // "_ta" with directory "/data/sales/lib" gives "_ta '/data/sales/lib'". The DELETE
            // statements below refer to tables through that libref.
            libRefNameValuePair.setValue(projectLibrary.getLibref() + " '" + LibraryUtils.getLibraryDirectory(projectLibrary) + "'");

            CreateDataConnection createDataConnection = new CreateDataConnection();
            createDataConnection.getProperties().add(libRefNameValuePair);

            dataConnectionService = dataService.createDataConnection(createDataConnection);

            String docCategoryDataSetName = project.getProperty(Property.DOC_CATEGORY_DATA_SET_NAME);
            String docCategoryRuleDataSetName = project.getProperty(Property.DOC_CATEGORY_RULE_DATA_SET_NAME);
            String updateStr;
            
            // Only tables the library lists are cleared, so a dataset that does not exist yet is
            // skipped rather than failing.
            if (null != projectLibrary.getTables().getTargetList()) {
                
                for (Table table : (ArrayList<Table>) (ArrayList) projectLibrary.getTables().getTargetList()) {

                    // Table names are matched ignoring case; the rows are deleted and the tables
                    // remain.
                    if (table.getName().equalsIgnoreCase(docCategoryDataSetName)) {

                        updateStr = MessageFormat.format(CLEAR_DATA, StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(), project.getProperty(Property.DOC_CATEGORY_DATA_SET_NAME)));

                        dataConnectionService.executeUpdate(updateStr);

                        logger.log(Level.INFO, "Update string: " + updateStr);

                    } else if (table.getName().equalsIgnoreCase(docCategoryRuleDataSetName)) {

                        updateStr = MessageFormat.format(CLEAR_DATA, StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(), project.getProperty(Property.DOC_CATEGORY_RULE_DATA_SET_NAME)));

                        dataConnectionService.executeUpdate(updateStr);

                        logger.log(Level.INFO, "Update string: " + updateStr);
                    }
                }
            }

        } catch (Exception e) {

            logger.log(Level.ERROR, "Error, unable to refresh project data.", e);
            // Any failure, including a failed DELETE, is rethrown as a ServiceException; update
            // then stops.
            throw new ServiceException("Error, unable to refresh project data.", e);

        } finally {

            try {
                // Released in reverse order of creation.
                if (null != dataConnectionService) {
                    dataConnectionService.destroy();
                }
                if (null != dataService) {
                    dataService.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {

                logger.log(Level.ERROR, "Error, unable to properly clean up mid-tier resources.", e);
                // Swallow, clean up is a best effort.
            }
        }
    }

    /**
     * Renames an existing {@code Project}.  This method assumes the project instance has already been loaded 
     * and verified.
     * <p>
     * In the event of an error during the rename process, this method attempts a rename rollback and throws a 
     * {@code ServiceException} indicating the error.
     * 
     * @param project The project to rename.
     * @param name The new name to assign to the project.
     * 
     * @throws ServiceException Request exception for the rename operation.
     */
    private void rename(Project project, String name) throws ServiceException {
        
        String safeName = getUniqueSafeName(project.getUserId(), name);
        // The new safeName is set on the project before any conflict check or remote change.
        project.setSafeName(safeName);
        
        String libraryId = project.getProperty(Property.LIBRARY_ID);
        String serverPath = project.getProperty(Property.SERVER_PATH);
        String oldLibraryDirectory = project.getProperty(Property.SERVER_LIBRARY_PATH);

        String fileSeparator = project.getProperty(Property.SERVER_FILE_SEPARATOR);
        String parentPath = StringUtils.getParentFolderPath(serverPath, fileSeparator);
        // The directory keeps its parent folder and takes safeName as its new last segment.
        String newServerPath = StringUtils.generateFilePath(parentPath, safeName, fileSeparator);

        // Get the library for assigning the new name in the rename rollback case.            
        Library projectLibrary = libraryService.getLibraryById(
            new ObjectIdentity(31L, libraryId));
        
        try {
            
            // Check to see if directory name conflict would occur.
            ProjectExistsDTO projectExistsDTO = existsWithName(
                    name,
                    parentPath,
                    ServiceUtils.getLogicalWorkspaceServerNameForLibrary(getServerDataService(), projectLibrary),
                    StringUtils.getParentFolderPath(projectLibrary.getPath(), "/"));
            
            if (projectExistsDTO.getExists() == true) {
                
                logger.log(Level.ERROR, "Project with name " + name + " already exists.");
                
                // Thrown inside the try and caught by the catch below, so callers receive the
                // generic existence-check error with this conflict as its cause.
                throw new ServiceException(
                    ResourceBundle.getString("project.projectNameExists.error.fmt.txt", name));
            }
        } catch (Exception e) {
            
            logger.log(Level.ERROR, "Error checking project existence.");
            
            throw new ServiceException(
                ResourceBundle.getString("project.checkProjectExistence.error.txt"), e);
        }
            
        // Safe to update and rename the display name of the project.
        project.setName(name);

        // Try to rename the server side project directory.
        try {
            
            // Rename the server side directory.
            WorkspaceServiceInterface workspaceService = getWorkspaceService(projectLibrary);
            FileServiceInterface fileService = workspaceService.getFileService();
            // The first remote change; if it fails, neither the server nor the metadata has been
            // altered.
            FileUtils.renameDirectory(fileService, serverPath, newServerPath);
            fileService.destroy();
            workspaceService.destroy();
            
        } catch (Exception e) {
            
            logger.log(Level.ERROR, "Error, unable to rename the project's server-side directory.");
            
            throw new ServiceException(
                ResourceBundle.getString("project.renameServerDirectory.error.txt"), e);
        }
        
        // Paths are rebuilt from newServerPath and the stored directory names, matching the layout
        // createProject made.
        project.setProperty(Property.SERVER_PATH, newServerPath);

        // Make sure to update the models to reflect the new paths.            
        String dataDirectory = StringUtils.generateFilePath(newServerPath,
            project.getProperty(Property.SERVER_DATA_DIRECTORY_NAME), fileSeparator);
        
        project.setProperty(Property.SERVER_DATA_PATH, dataDirectory);
        project.setDataDirectory(dataDirectory);
        
        String configDirectory = StringUtils.generateFilePath(newServerPath,
            project.getProperty(Property.SERVER_CONFIG_DIRECTORY_NAME), fileSeparator);
        
        project.setProperty(Property.SERVER_CONFIG_PATH, configDirectory);
        project.setConfigDirectory(configDirectory);
        
        String libraryDirectory = StringUtils.generateFilePath(newServerPath,
            project.getProperty(Property.SERVER_LIBRARY_DIRECTORY_NAME), fileSeparator);
        
        project.setProperty(Property.SERVER_LIBRARY_PATH, libraryDirectory);

        String oldLibraryName = projectLibrary.getName();
        Folder usersFolder = null;
        boolean libraryDeleted = false;

        try {

            // Resolve the users' library folder before the old library is removed.
            String metadataParentPath = StringUtils.getParentFolderPath(projectLibrary.getPath(), "/");
            // Resolved before the deletion so that the restore path can re-create the library in
            // the same folder.
            usersFolder = folderService.getFolderByPath(metadataParentPath, 28L);

            // Delete the old metadata library; it is re-created below.
            libraryService.deleteLibrary(projectLibrary);
            // Records that the old library is gone, so the catch knows whether a restore is
            // needed.
            libraryDeleted = true;

            // Update the old name and directory to reflect the new project name.
            projectLibrary.setName(safeName);
            // The same Library object is reused with the new name and directory, keeping its
            // libref, engine and server context.
            projectLibrary.getDirectories().clear();
            projectLibrary.getDirectories().add(libraryDirectory);
            
            // Create a new library in metadata in the users' library folder with the new name.
            projectLibrary = libraryService.createLibrary(usersFolder, projectLibrary);
            // The re-created library has a new id, which replaces both stored ids.
            project.setLibraryId(projectLibrary.getId());
            project.setProperty(Property.LIBRARY_ID, projectLibrary.getId());
                        
        } catch (Exception e) {
            
            logger.log(Level.ERROR, "Error, unable to rename the project's library in metadata.");
            
            // Restore the old metadata library if it was already removed.
            if (libraryDeleted) {
                
                try {
                    
                    // The restore re-creates a library with the old name and directory, so even a
                    // successful restore leaves the project with a library id different from the
                    // one before the rename.
                    projectLibrary.setName(oldLibraryName);
                    projectLibrary.getDirectories().clear();
                    projectLibrary.getDirectories().add(oldLibraryDirectory);
                    projectLibrary = libraryService.createLibrary(usersFolder, projectLibrary);
                    project.setLibraryId(projectLibrary.getId());
                    project.setProperty(Property.LIBRARY_ID, projectLibrary.getId());
                
                } catch (Exception le) {
                    
                    logger.log(Level.ERROR, "Error, unable to restore the project's library in metadata.");
                }
            }
            
            // Try to roll back the server side directory rename.
            try {
                
                // Reverse the rename on the server side directory.
                WorkspaceServiceInterface workspaceService = getWorkspaceService(projectLibrary);
                FileServiceInterface fileService = workspaceService.getFileService();
                // The directory rename is reversed whether or not the library restore worked.
                FileUtils.renameDirectory(fileService, newServerPath, serverPath);
                fileService.destroy();
                workspaceService.destroy();
            
            } catch (Exception re) {
                
                logger.log(Level.ERROR, "Error, unable to rollback rename changes to the server directory.");
            }
            
            // Callers always get the metadata rename error, whatever the rollback outcome.
            throw new ServiceException(
                ResourceBundle.getString("project.renameMetadataDirectory.error.txt"), e);
        }
    }

    /**
     * Updates a project's run status based on whether an error ended the project run 
     * during the execution of an analyze task
     * @param project the project on which an analyze task has been run
     */
    private void updateRunStatus(Project project) {
    	
    	// Only projects flagged as running or importing are checked; others cost no job-explorer
    	// call.
    	if (project.getRunning() || project.getImporting()) {
    		
        // The execution id comes from the project's JOB_EXECUTION_ID property.
        JobExecution projectJobExecution = jobExplorer.getJobExecution(project.getLongProperty(Property.JOB_EXECUTION_ID));
            
        if (projectJobExecution == null) {
            
        	// When the job explorer has no execution under that id, both flags are cleared,
        	// HAS_ERRORS is set, an ERROR message is added and the project is saved. An execution
        	// that exists leaves the project unchanged, whatever its status.
        	project.setRunning(false);
        	project.setImporting(false);
        	project.setBooleanProperty(Property.HAS_ERRORS, true);
        	project.addMessage(new Message(Message.Type.ERROR, ResourceBundle.getString("task.unknown.name.txt"),
        			ResourceBundle.getString("batch.jobTerminated.message.txt")));
        	projectDAO.save(project);
        		
           }
        }
    }
}
