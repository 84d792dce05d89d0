/*
 * Manages a project's categories: it creates them one at a time or from topics, lists, renames,
 * deletes, validates and tests their rules. Database state goes through the project and category
 * DAOs inside Spring transactions. Server-side work goes through a workspace service obtained for
 * the project's library. That work writes temporary config files, submits generated SAS code and
 * reads back result datasets. Methods that use the server open a chain of workspace, data, libref
 * and dataset services and destroy them in a finally block. Most methods that change data also
 * mark the category task out of date on the project and save the project as their last step.
 */
package com.ralnoro.ta.service.impl;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.LibraryService;
import com.ralnoro.svcs.content.platform.di.client.TableService;
import com.ralnoro.svcs.resultsetviewing.client.ResultSetViewingServiceExceptionHolder;
import com.ralnoro.svcs.resultsetviewing.types.CellType;
import com.ralnoro.svcs.resultsetviewing.types.ColumnMetadataType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetMetadataType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetViewType;
import com.ralnoro.svcs.resultsetviewing.types.RowDataType;
import com.ralnoro.svcs.resultsetviewing.types.RowType;
import com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.types.StreamOpenModeType;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.DatasetServiceInterface;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.FilerefServiceInterface;
import com.ralnoro.svcs.workspace.client.LibrefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignFileref;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.BaseTypeEnum;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.CreateDatasetType;
import com.ralnoro.svcs.workspace.client.types.DatasetColumnType;
import com.ralnoro.svcs.workspace.client.types.DatasetList;
import com.ralnoro.svcs.workspace.client.types.DeassignLibrefType;
import com.ralnoro.svcs.workspace.client.types.DeleteFile;
import com.ralnoro.svcs.workspace.client.types.FileOutputControlType;
import com.ralnoro.svcs.workspace.client.types.ListFilesResponse;
import com.ralnoro.svcs.workspace.client.types.NameValuePair;
import com.ralnoro.svcs.workspace.client.types.OpenDatasetType;
import com.ralnoro.ta.dao.CategoryDAO;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.dto.BulkOperationResultDTO;
import com.ralnoro.ta.dto.CategoryDTO;
import com.ralnoro.ta.dto.DocumentDTO;
import com.ralnoro.ta.dto.TopicDTO;
import com.ralnoro.ta.model.Annotation;
import com.ralnoro.ta.model.Category;
import com.ralnoro.ta.model.Document;
import com.ralnoro.ta.model.Field;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.CategoryService;
import com.ralnoro.ta.service.ObjectExistsException;
import com.ralnoro.ta.service.ObjectNotFoundException;
import com.ralnoro.ta.service.SASExecutionException;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.SyntaxErrorException;
import com.ralnoro.ta.service.util.CategoryUtils;
import com.ralnoro.ta.service.util.DTOUtils;
import com.ralnoro.ta.service.util.LibraryUtils;
import com.ralnoro.ta.service.util.SASCodeUtils;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.task.Task;
import com.ralnoro.ta.util.ParamUtils;
import com.ralnoro.ta.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * getWorkspaceService(library) is not defined in this class and comes from the superclass. Spring
 * fills the six collaborators through the setters and then checks them in afterPropertiesSet, so
 * every public method assumes they are all set.
 */
public class CategoryServiceImpl extends AbstractWorkspaceServiceDependentService implements CategoryService, InitializingBean {

    // ***************************************************************************************************
    // *                                                Fields                                           *
    // ***************************************************************************************************

    /**
     * ProjectDAO implementation.
     */
    private ProjectDAO projectDAO;

    /**
     * CategoryDAO implementation.
     */
    private CategoryDAO categoryDAO;

    /**
     * The library service.
     */
    private LibraryService libraryService;

    /**
     * The job launcher.
     */
    private JobLauncher jobLauncher;

    /**
     * The table service to use.
     */
    private TableService tableService;

    /**
     * The category task.
     */
    private Task categoryTask;

    /**
     * SELECT statement to fetch all the generated child categories.
     */
    private static final String SELECT_CHILD_CATS = "SELECT conj_id, target_var, conj_label, rule_text FROM {0}";

    /**
     * The SQL to select document annotations.
     */
    private static final String SELECT_DOCUMENT_ANNOTATIONS = "SELECT start_offset, end_offset FROM {0} WHERE full_path = {1} ORDER BY start_offset, end_offset DESC";
    
    /**
	 * The prefix for the temporary configuration files generated for a test category rule.
	 */
	private static final String TMP_CONFIG_PREFIX = "_tmp_categories_";
	
	/**
	 * The postfix for the temporary configuration files.
	 */
	private static final String TMP_CONFIG_POSTFIX = ".config";

    /**
     * The logger to use.
     */
    private static final Logger logger = Logger.getLogger(CategoryServiceImpl.class);

    // ***************************************************************************************************
    // *                                   Implementing CategoryService                                  *
    // ***************************************************************************************************

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    //CHECKSTYLE:OFF: MethodLength
    public void createFromTopics(String projectId, Collection<TopicDTO> topics)
            throws ObjectNotFoundException, ObjectExistsException, ServiceException {
        // Both arguments are checked before the project lookup, so a null topics collection never
        // reaches the validation loop or the SAS generation.
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("topics", topics, logger);

        // Step 1: Fetch the project.
        Project project;
        try {
            // There are two failure outcomes: an exception from the DAO is wrapped in
            // ServiceException with the cause kept, and a null result becomes
            // ObjectNotFoundException.
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }
        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        // Step 2: Validate the topics.
        for (TopicDTO topic : topics) {
            // Make sure category name doesn't exist in project.
            boolean exists;
            try {
                // A null parent is passed here, the same value create passes for a category
                // without a parent. Every topic is checked before any server work starts, so one
                // clashing name aborts the whole call and nothing is generated or saved.
                exists = categoryDAO.existsWithName(project, null, topic.getName());
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to determine if category exists.", e);
                throw new ServiceException("Error, unable to determine if category exists.", e);
            }
            if (exists) {
                throw new ObjectExistsException(ResourceBundle.getString("category.nameFromTopicExists.error.fmt.txt",
                                                                         topic.getName()), topic);
            }
        }

        // Step 3: Generate categories.
        Map<String, Category> topicIdToCategory = new HashMap<String, Category>();
        // All handles start as null outside the try so the finally block can destroy just the ones
        // that were actually created, whichever step failed.
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        DataConnectionServiceInterface dataConnectionService = null;
        DatasetServiceInterface childCatDatasetService = null;
        DatasetServiceInterface docChildCatDatasetService = null;
        LibrefServiceInterface librefService = null;
        WorkspaceServiceHelper workspaceServiceHelper = null;
        try {
            // Step 3.A: Call %ta_tm_gen_mcat_rules SAS macro.
            Library projectLibrary = libraryService.getLibraryById(new ObjectIdentity(31L, project.getLibraryId()));
            String projectLibnameStatement = libraryService.generateLibname(projectLibrary,
                                                                            null,
                                                                            null,
                                                                            true,
                                                                            true,
                                                                            true);
            workspaceService = getWorkspaceService(projectLibrary);
            List<String> sasCode = new ArrayList<String>();
            sasCode.add(projectLibnameStatement);
            // The macro source is loaded from a catalog entry and included before any call to it,
            // so these two lines must stay ahead of the macro invocation.
            sasCode.add("filename temp catalog \"sashelp.untxtan.ta_tm_gen_mcat_rules.source\";");
            sasCode.add("%include temp;");
            sasCode.add("%let term_ds="
                    + StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                                                                   project.getProperty(Property.TERMS_FOR_CATS_DATA_SET_NAME)) + ";");
            sasCode.add("%let doc_topics_ds="
                    + StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                                                                   project.getProperty(Property.DOC_TOPICS_DATA_SET_NAME)) + ";");
            sasCode.add("%let out_ds="
                    + StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                                                                   project.getProperty(Property.OUT_FOR_CATS_DATA_SET_NAME)) + ";");
            sasCode.add("%let child_cat_ds=_child_cats_ds;");
            sasCode.add("%let doc_child_cat_ds=_doc_child_cat_ds;");
            // Builds the cat_vars argument as space-separated names; topics with ids 3 and 7 give
            // "topic_3 topic_7". The iterator's hasNext check stops a trailing space after the
            // last name.
            StringBuilder topicIds = new StringBuilder();
            Iterator<TopicDTO> i = topics.iterator();
            while (i.hasNext()) {
                TopicDTO topic = i.next();
                topicIds.append("topic_").append(topic.getId());
                if (i.hasNext()) {
                    topicIds.append(" ");
                }
            }
            // The topic count passed to the macro is topics.size(), which must match the number of
            // names in cat_vars built above.
            sasCode.add("%ta_tm_gen_mcat_rules(&doc_topics_ds, &term_ds, &out_ds, " + topics.size()
                    + ", rule_report=&child_cat_ds, outdocs=&doc_child_cat_ds, cat_vars=" + topicIds.toString() + ");");
            workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
            // The first submission must finish before Step 3.B, because the query there reads
            // _child_cats_ds, which the macro writes as rule_report. Unqualified names like this
            // one live in the SAS work library.
            workspaceServiceHelper.submitSASCode(sasCode, true);

            // Step 3.B: Fetch all the generated child categories.
            dataService = workspaceService.getDataService(null);
            // The connection's "librefs" property pairs the libref with its quoted directory, for
            // example mylib '/data/lib', so the query connection can see the project library.
            NameValuePair libRefNameValuePair = new NameValuePair();
            libRefNameValuePair.setName("librefs");
            libRefNameValuePair.setValue(projectLibrary.getLibref()
                    + " '"
                    + LibraryUtils.getLibraryDirectory(projectLibrary)
                    + "'");
            CreateDataConnection createDataConnection = new CreateDataConnection();
            createDataConnection.getProperties().add(libRefNameValuePair);
            dataConnectionService = dataService.createDataConnection(createDataConnection);
            Object[] queryValues = { "_child_cats_ds" };
            // MessageFormat fills {0}, giving "SELECT conj_id, target_var, conj_label, rule_text
            // FROM _child_cats_ds". Step 3.C reads the cells by position, so the column order in
            // SELECT_CHILD_CATS must stay as it is.
            String queryStr = MessageFormat.format(SELECT_CHILD_CATS, queryValues);
            logger.log(Level.INFO, "Query string: " + queryStr);
            childCatDatasetService = dataConnectionService.executeQuery(queryStr);
            logger.log(Level.INFO, "number of child cats: " + childCatDatasetService.getResultSetRowCount());

            // Step 3.C: Create child categories from child categories dataset.
            List<Integer> catIds = new ArrayList<Integer>();
            Map<Integer, Category> catIdToCat = new HashMap<Integer, Category>();
            // Results come back page by page. Each viewNext returns the next page, and the loop
            // ends once a page reports isAfterLast.
            ResultSetViewType resultSetView = childCatDatasetService.viewNext();
            while (!resultSetView.isAfterLast()) {
                for (RowType row: resultSetView.getRows()) {
                    List<CellType> cells = row.getRowData().getCells();
                    // conj_id arrives as numeric text. It is parsed as a Float and then truncated,
                    // so "12.0" and "12" both give 12.
                    Integer catId = Float.valueOf(cells.get(0).getContent().trim()).intValue();
                    String topicId = cells.get(1).getContent().trim();
                    // Strips the "topic_" prefix, so "topic_7" becomes "7". This keys the map by
                    // the same value as TopicDTO.getId() and lets findTopicDTO and the later
                    // rename list match. target_var must therefore start with that prefix.
                    topicId = topicId.substring("topic_".length(), topicId.length());
                    String name = cells.get(2).getContent().trim();
                    String value = cells.get(3).getContent().trim();
                    // The parent category for a topic is created the first time one of its rules
                    // appears and reused for every later rule of that topic. Its name is passed
                    // through CategoryUtils.getValidName and it is flagged as having base truth
                    // values.
                    Category category = topicIdToCategory.get(topicId); // Retrieve parent category, if it exists.
                    if (null == category) {
                        TopicDTO topicDTO = findTopicDTO(topics, topicId);
                        category = new Category(project, CategoryUtils.getValidName(topicDTO.getName()));
                        category.setHasBaseTruthValues(true);
                        topicIdToCategory.put(topicId, category);
                    }
                    // Each generated rule becomes a child holding the rule text as its value.
                    // catIds keeps the rule order for the rename list in Step 3.E, and catIdToCat
                    // maps conj_id back to the child.
                    Category child = new Category(project, category, CategoryUtils.getValidName(name), value);
                    catIds.add(catId);
                    catIdToCat.put(catId, child);
                }
                resultSetView = childCatDatasetService.viewNext();
            }
            // Topics that produced no rules still get a parent category. This branch runs only
            // when fewer parents were built than topics were given, and these categories use the
            // topic name as given, without getValidName.
            if (topicIdToCategory.size() < topics.size()) {
                for (TopicDTO topic : topics) {
                    if (null == topicIdToCategory.get(topic.getId())) {
                        Category category = new Category(project, topic.getName());
                        category.setHasBaseTruthValues(true);
                        topicIdToCategory.put(topic.getId(), category);
                    }
                }
            }
            // Only the parent categories are passed to save. The saves happen before Step 3.E,
            // which reads getDatasetId() from these same objects to name dataset columns.
            for (Category category : topicIdToCategory.values()) {
                categoryDAO.save(category);
            }

            // Step 3.D: Check whether the document categories dataset exists.
            AssignLibrefType assignLibref = new AssignLibrefType();
            assignLibref.setEngine(projectLibrary.getEngine());
            assignLibref.setLibrefName(projectLibrary.getLibref());
            assignLibref.setPath(LibraryUtils.getLibraryDirectory(projectLibrary));
            librefService = dataService.assignLibref(assignLibref);
            Boolean hasDocCats = false;
            DatasetList datasetList = librefService.listDatasets();
            String docCategoryDataSetName = project.getProperty(Property.DOC_CATEGORY_DATA_SET_NAME);
            for (String name : datasetList.getDatasetName()) {
                if (name.equalsIgnoreCase(docCategoryDataSetName)) {
                    hasDocCats = true;
                    break;
                }
            }

            // Step 3.E: Create document categories from document categories dataset.
            sasCode = new ArrayList<String>();
            sasCode.add("%let output_doc_child_cat_ds=_doc_child_cat_ds;");
            sasCode.add("%let doc_cat_ds="
                    + StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                                                                   project.getProperty(Property.DOC_CATEGORY_DATA_SET_NAME)) + ";");
            sasCode.add("%let doc_topics_ds="
                    + StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                                                                   project.getProperty(Property.DOC_TOPICS_DATA_SET_NAME)) + ";");
            sasCode.add("%let temp_doc_child_cat_ds=_temp_doc_child_cat_ds;");
            sasCode.add("%let temp_doc_topic_ds=_temp_doc_topic_ds;");
            if (!hasDocCats) {
                sasCode.add("data &doc_cat_ds(keep=_document_);");
                sasCode.add("set &output_doc_child_cat_ds;");
                sasCode.add("run;");
            }
            // Merge new topic categories with the document categories dataset.
            StringBuilder keepStr = new StringBuilder();
            StringBuilder renameStr = new StringBuilder();
            for (String topicId : topicIdToCategory.keySet()) {
                Category category = topicIdToCategory.get(topicId);
                String newCategoryId = "c_" + category.getDatasetId();
                keepStr.append(newCategoryId).append(" ");
                renameStr.append("topic_").append(topicId).append("=").append(newCategoryId).append(" ");
            }
            sasCode.add("data &temp_doc_topic_ds(keep=_document_ " + keepStr.toString().trim() + ");");
            sasCode.add("set &doc_topics_ds(rename=(" + renameStr.toString().trim() + "));");
            sasCode.add("run;");
            sasCode.add("data &doc_cat_ds;");
            sasCode.add("merge &doc_cat_ds &temp_doc_topic_ds;");
            sasCode.add("by _document_;");
            sasCode.add("run;");
            // Merge new child categories with the document categories dataset.
            keepStr = new StringBuilder();
            renameStr = new StringBuilder();
            // Children follow the same pattern with the rule number. Rule 4 is renamed from rule_4
            // to the child's generateDatasetColumnName(), in the order the rules were read, and
            // merged on _document_ like the topic columns.
            for (Integer catId : catIds) {
                Category category = catIdToCat.get(catId);
                String newCatId = category.generateDatasetColumnName();
                keepStr.append(newCatId).append(" ");
                renameStr.append("rule_").append(catId).append("=").append(newCatId).append(" ");
            }
            sasCode.add("data &temp_doc_child_cat_ds(keep=_document_ " + keepStr.toString().trim() + ");");
            sasCode.add("set &output_doc_child_cat_ds(rename=(" + renameStr.toString().trim() + "));");
            sasCode.add("run;");
            sasCode.add("data &doc_cat_ds;");
            sasCode.add("merge &doc_cat_ds &temp_doc_child_cat_ds;");
            sasCode.add("by _document_;");
            sasCode.add("run;");
            // Delete temporary datasets.
            sasCode.add("proc delete data=&temp_doc_child_cat_ds; run;");
            sasCode.add("proc delete data=&temp_doc_topic_ds; run;");
            // Register library.
            SASCodeUtils.addLibraryTableRegistrationCode(sasCode, projectLibrary.getId(), null, null);
            workspaceServiceHelper.submitSASCode(sasCode, true);

        } catch (SASExecutionException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch child categories.", e);
            throw new ServiceException(ResourceBundle.getString("category.createFromTopic.error.txt"), e);
        } finally {
            // Services are destroyed innermost first: datasets, libref, connection, data service,
            // helper, then workspace. All of this shares one try, so an exception from one destroy
            // skips the rest and is only logged, never thrown.
            try {
                if (null != docChildCatDatasetService) {
                    docChildCatDatasetService.destroy();
                }
                if (null != librefService) {
                    librefService.destroy();
                }
                if (null != childCatDatasetService) {
                    childCatDatasetService.destroy();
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
                logger.log(Level.ERROR, "Error, unable to clean up mid-tier resources.", e);
            }
        }

        // Set the 'hasCategories' property and 'categories out of date' property.
        project.setBooleanProperty(categoryTask.getExistsProperty(), true);
        project.setOutOfDate(categoryTask);

        // Step 4: Persist category changes.
        projectDAO.save(project);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public List<CategoryDTO> list(String projectId) throws ObjectNotFoundException {
        // This lookup is not wrapped, so a DAO exception propagates as is, unlike in create and
        // createFromTopics.
        ParamUtils.checkForNull("projectId", projectId, logger);

        // Step 1: Fetch the project.
        Project project = projectDAO.getById(projectId);
        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        // Step 2: Fetch the top level categories of the project.
        Category topCategory = project.getTopLevelCategory();
        List<CategoryDTO> categoryDTOs = new ArrayList<CategoryDTO>();
        for (Category category : project.getCategories()) {
            // A category is top level when its parent is the very same object as the project's
            // top-level category; the test uses == rather than equals. The children in each DTO
            // are left empty.
            if (topCategory == category.getParent()) {
                categoryDTOs.add(DTOUtils.buildCategoryDTOEmptyChildren(category));
            }
        }
        return Collections.unmodifiableList(categoryDTOs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public List<CategoryDTO> listChildren(String parentId) throws ObjectNotFoundException {
        ParamUtils.checkForNull("parentID", parentId, logger);

        // Step 1: Fetch parent.
        Category parent = categoryDAO.getWithId(parentId);
        if (null == parent) {
            logger.log(Level.ERROR, "Error, parent category with id = '" + parentId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("category.notFound.error.fmt.txt", parentId));
        }

        // Step 2: List categories.
        List<CategoryDTO> categoryDTOs = new ArrayList<CategoryDTO>();
        // Only direct children are listed. Deeper levels are fetched by calling this method again
        // with a child's id.
        for (Category category : parent.getChildren()) {
            categoryDTOs.add(DTOUtils.buildCategoryDTOEmptyChildren(category));
        }
        return Collections.unmodifiableList(categoryDTOs);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public List<CategoryDTO> listVariables(String projectId) throws ObjectNotFoundException {
        ParamUtils.checkForNull("projectId", projectId, logger);

        // Step 1: Fetch the project.
        Project project = projectDAO.getById(projectId);
        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        // Step 2: Fetch the top level categories of the project.
        Category topCategory = project.getTopLevelCategory();
        List<CategoryDTO> categoryDTOs = new ArrayList<CategoryDTO>();
        // Uses the project's category variables rather than its categories, with the same
        // top-level identity test as list. Each DTO is built in full with buildCategoryDTO instead
        // of with empty children.
        for (Category category : project.getCategoryVariables()) {
            if (topCategory == category.getParent()) {
                categoryDTOs.add(DTOUtils.buildCategoryDTO(category, true, false));
            }
        }
        return Collections.unmodifiableList(categoryDTOs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public CategoryDTO create(String projectId, CategoryDTO categoryDTO)
            throws ObjectNotFoundException, ObjectExistsException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("categoryDTO", categoryDTO, logger);
        // The name must be non-null and non-empty. A parent id is required only when a parent DTO
        // is supplied; without a parent, the category is created with a null parent.
        ParamUtils.checkForNull("categoryDTO.getName()", categoryDTO.getName(), logger);
        if (null != categoryDTO.getParent()) {
            ParamUtils.checkForNull("categoryDTO.getParent().getId()", categoryDTO.getParent().getId(), logger);
        }
        ParamUtils.checkEmptyString("categoryDTO.getName()", categoryDTO.getName(), logger);

        // Step 1: Fetch the project.
        Project project;
        try {
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }
        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        // Step 2: Fetch parent.
        Category parent = null;
        if (null != categoryDTO.getParent()) {
            try {
                parent = categoryDAO.getWithId(categoryDTO.getParent().getId());
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to fetch category parent with id = '" + categoryDTO.getParent().getId()
                        + "'.", e);
                throw new ServiceException(ResourceBundle.getString("category.parentFetching.error.fmt.txt", categoryDTO.getParent()
                        .getId()), e);
            }
            // A parent id that resolves to no category is reported as not found instead of
            // silently creating a category with no parent.
            if (null != categoryDTO.getParent() && null == parent) {
                logger.log(Level.ERROR, "Error, parent with id = '" + categoryDTO.getParent().getId() + "' doesn't exist.");
                throw new ObjectNotFoundException(ResourceBundle.getString("category.parentNotFound.error.fmt.txt"));
            }
        }

        // Step 3: Make sure does not exist.
        boolean existsWithName;
        try {
            // Duplicates are checked against the resolved parent, so the DAO decides uniqueness
            // for this project and parent pair. A match raises ObjectExistsException, which
            // carries the submitted DTO.
            existsWithName = categoryDAO.existsWithName(project, parent, categoryDTO.getName());
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to determine if a child with the same name exists.", e);
            throw new ServiceException("Error, unable to determine if a child with the same name exists.", e);
        }
        if (existsWithName) {
            logger.log(Level.ERROR, "Error, category with name = '"
                    + categoryDTO.getName() + "' already exists in this project with the specified parent.");
            throw new ObjectExistsException(ResourceBundle.getString("category.nameExists.error.fmt.txt", categoryDTO.getName()),
                                            categoryDTO);
        }

        // Step 4: Create category.
        Category category = new Category(project, parent, categoryDTO.getName());

        // Step 5: Persist category.
        try {
            categoryDAO.save(category);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to create new category.", e);
            throw new ServiceException(ResourceBundle.getString("category.create.error.txt"), e);
        }

        // Set the 'hasCategories' property and 'categories out of date' property.
        project.setBooleanProperty(categoryTask.getExistsProperty(), true);
        project.setOutOfDate(categoryTask);
        
        // Step 6: persist updated category flag.
        projectDAO.save(project);

        // Step 7: Return the new category
        return DTOUtils.buildCategoryDTO(category, true, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void update(CategoryDTO categoryDTO) throws ObjectNotFoundException, ObjectExistsException, ServiceException {
        // id and name must both be non-null and non-empty. The value is optional: a null value
        // leaves the rule untouched.
        ParamUtils.checkForNull("categoryDTO", categoryDTO, logger);
        ParamUtils.checkForNull("categoryDTO.getId()", categoryDTO.getId(), logger);
        ParamUtils.checkForNull("categoryDTO.getName()", categoryDTO.getName(), logger);
        ParamUtils.checkEmptyString("categoryDTO.getId()", categoryDTO.getId(), logger);
        ParamUtils.checkEmptyString("categoryDTO.getName()", categoryDTO.getName(), logger);

        // Step 1: Fetch the category.
        Category category;
        try {
            category = categoryDAO.getWithId(categoryDTO.getId());
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch category with id = '" + categoryDTO.getId() + "'.", e);
            throw new ServiceException(ResourceBundle.getString("category.fetching.error.fmt.txt", categoryDTO.getId()), e);
        }
        if (null == category) {
            logger.log(Level.ERROR, "Error, category with id = '" + categoryDTO.getId() + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("category.notFound.error.fmt.txt", categoryDTO.getId()));
        }

        // Step 2: Check if another category with the same name already exists in the project.
        if (!category.getName().equals(categoryDTO.getName())) {
            if (categoryDAO.existsWithName(category.getProject(), category.getParent(), categoryDTO.getName())) {
                logger.log(Level.ERROR, "Error, a category with the name = '"
                        + categoryDTO.getName() + "' already exist in the project");
                throw new ObjectExistsException(ResourceBundle.getString("category.nameExists.error.fmt.txt", categoryDTO.getName()),
                                                categoryDTO);
            }
        }

        // Step 3: Persist updates to category.
        category.setVariableName(null);
        category.setName(categoryDTO.getName());
        if (categoryDTO.getValue() != null && !category.getValue().equals(categoryDTO.getValue())) {
            category.setValue(categoryDTO.getValue());
            category.setValidationNeeded(true);
        }

        // Set the 'categories out of date' property.
        Project project = category.getProject();
        project.setOutOfDate(categoryTask);
        projectDAO.save(project);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void delete(String id) throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("id", id, logger);

        // Step 1: Fetch category to delete.
        Category category;
        try {
            category = categoryDAO.getWithId(id);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch category with id = '" + id + "'.", e);
            throw new ServiceException(ResourceBundle.getString("category.fetching.error.fmt.txt", id), e);
        }
        if (null == category) {
            logger.log(Level.ERROR, "Error, category with id = '" + id + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("category.notFound.error.fmt.txt", id));
        }

        // Step 2: Cleanup category created in generated library dataset on server.
        // Step 2.A: Assign project library.
        WorkspaceServiceInterface workspaceService = null;
        DataServiceInterface dataService = null;
        WorkspaceServiceHelper workspaceServiceHelper = null;
        try {
            // Step 2 changes the server dataset before the database delete in Step 3, so any
            // failure here aborts the delete and leaves the category in the database.
            Project project = category.getProject();
            Library projectLibrary = libraryService.getLibraryById(new ObjectIdentity(31L, project.getLibraryId()));
            workspaceService = getWorkspaceService(projectLibrary);
            dataService = workspaceService.getDataService(null);
            AssignLibrefType assignLibref = new AssignLibrefType();
            assignLibref.setEngine(projectLibrary.getEngine());
            assignLibref.setLibrefName(projectLibrary.getLibref());
            assignLibref.setPath(LibraryUtils.getLibraryDirectory(projectLibrary));
            LibrefServiceInterface librefService = dataService.assignLibref(assignLibref);

            // Step 2.B: Check which columns exist in document categories dataset.
            boolean hasDataset = false;
            DatasetList datasetList = librefService.listDatasets();
            String docCategoryDataSetName = project.getProperty(Property.DOC_CATEGORY_DATA_SET_NAME);
            for (String datasetName : datasetList.getDatasetName()) {
                if (datasetName.equalsIgnoreCase(docCategoryDataSetName)) {
                    hasDataset = true;
                    break;
                }
            }
            List<String> columnNames = new ArrayList<String>();
            if (hasDataset) {
                OpenDatasetType openDataset = new OpenDatasetType();
                openDataset.setDatasetName(project.getProperty(Property.DOC_CATEGORY_DATA_SET_NAME));
                DatasetServiceInterface datasetService = librefService.openDataset(openDataset);
                ResultSetMetadataType resultSetMetadata = datasetService.getResultSetMetadata();
                for (ColumnMetadataType columnMetadata : resultSetMetadata.getColumns()) {
                    columnNames.add(columnMetadata.getColumnName().toLowerCase());
                }
                datasetService.destroy();
            }
            librefService.destroy();

            // Step 2.C: Deassign library reference.
            DeassignLibrefType deassignLibref = new DeassignLibrefType();
            deassignLibref.setLibrefName(projectLibrary.getLibref());
            dataService.deassignLibref(deassignLibref);

            // Step 2.D: Build column string for removing document categories from document category dataset.
            if (hasDataset) {
                // Columns are dropped only when the category's own c_<datasetId> column exists.
                // Then its direct children's columns that are present are added, for example
                // "drop=c_15 <child column>". Grandchildren's columns are not looked up.
                String catColumnName = "c_" + category.getDatasetId();
                if (columnNames.contains(catColumnName)) {
                    StringBuilder dropStr = new StringBuilder();
                    dropStr.append(catColumnName).append(" ");
                    for (Category child : category.getChildren()) {
                        String childCatColumnName = child.generateDatasetColumnName();
                        if (columnNames.contains(childCatColumnName)) {
                            dropStr.append(childCatColumnName).append(" ");
                        }
                    }

                    // Step 2.D: Run Libname SAS code to modify the DocCat dataset to delete the new categories.
                    List<String> sasCodeLines = new ArrayList<String>();
                    sasCodeLines.add(libraryService.generateLibname(projectLibrary, null, null, true, true, true));
                    sasCodeLines.add("%let doc_cat_ds="
                            + StringUtils.generateFullyQualifiedDatasetRef(projectLibrary.getLibref(),
                                                                           project.getProperty(Property.DOC_CATEGORY_DATA_SET_NAME)) + ";");
                    sasCodeLines.add("data &doc_cat_ds;");
                    sasCodeLines.add("set &doc_cat_ds(drop=" + dropStr.toString().trim() + ");");
                    sasCodeLines.add("run;");
                    SASCodeUtils.addLibraryTableRegistrationCode(sasCodeLines, projectLibrary.getId(), null, null);
                    workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
                    workspaceServiceHelper.submitSASCode(sasCodeLines, true);
                }
            }
        } catch (SASExecutionException e) {
            // The catch blocks follow createFromTopics: a SASExecutionException keeps its message,
            // and other failures get the localized cleanup error.
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to cleanup category from server-side dataset.", e);
            throw new ServiceException(ResourceBundle.getString("category.cleanupServerDataSet.error.txt"), e);
        } finally {
            // The helper is created only when a drop was needed, so it is destroyed only in that
            // case. A failing destroy skips the rest and is only logged.
            try {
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
                logger.log(Level.ERROR, "Error, unable to clean up WIP resources.", e);
            }
        }

        // Step 3: Delete category.
        try {
            categoryDAO.delete(category);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to delete category.", e);
            throw new ServiceException(ResourceBundle.getString("category.delete.error.txt"), e);
        }

        // Step 4: Remove reference from parent if this is a child.
        Category parentCategory = category.getParent();
        if (parentCategory != null && !parentCategory.isTopLevelCategory()) {
            parentCategory.getChildren().remove(category);
            parentCategory.updateHasInvalidChild();
        }

        // Set the 'categories out of date' property.
        Project project = category.getProject();
        project.setOutOfDate(categoryTask);
        projectDAO.save(project);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void delete(List<String> ids) throws ObjectNotFoundException, ServiceException {
        // Ids are deleted in list order, and the first failure throws and stops the rest. This
        // call goes through this, not the Spring proxy, so each inner delete's own @Transactional
        // is not applied separately and all deletions share this method's transaction.
        ParamUtils.checkForNull("ids", ids, logger);

        // Step 1: Loop through each id and call this.delete(...).
        for (String id : ids) {
            delete(id);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public CategoryDTO validate(CategoryDTO categoryDTO) throws ServiceException, ObjectNotFoundException {
        // Only the DTO itself is checked for null. Its id goes straight to the DAO lookup.
        ParamUtils.checkForNull("categoryDTO", categoryDTO, logger);

        // Step 1: Fetch the category.
        Category category;
        try {
            category = categoryDAO.getWithId(categoryDTO.getId());
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch category with id = '" + categoryDTO.getId() + "'.", e);
            throw new ServiceException(ResourceBundle.getString("category.fetching.error.fmt.txt", categoryDTO.getId()), e);
        }
        if (null == category) {
            logger.log(Level.ERROR, "Error, category with id = '" + categoryDTO.getId() + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("category.notFound.error.fmt.txt", categoryDTO.getId()));
        }

        // Step 2: Update category.
        boolean ruleChanged = false;
        // ruleChanged records whether the submitted text differs from the stored value. Only in
        // that case is the project flagged out of date after a validation on the server.
        if (!category.getValue().equals(categoryDTO.getValue())) {
            category.setValue(categoryDTO.getValue());
            ruleChanged = true;
        }

        // Step 3: Write config and validate.
        String mCatRule = StringUtils.fixRuleValueForMcat(categoryDTO.getValue());
        if (mCatRule.trim().isEmpty()) {
            category.setValid(true);
            category.setValidationNeeded(false);
            category.setValidationMessage("");

            return DTOUtils.buildCategoryDTO(category, false, true);
        }

        WorkspaceServiceInterface workspaceService = null;
		WorkspaceServiceHelper workspaceServiceHelper = null;
		DataServiceInterface dataService = null;
        LibrefServiceInterface librefService = null;
        DatasetServiceInterface datasetService = null;
		try {
			Project project = category.getProject();
			// The temporary file sits in the user's root directory on the server. Its name carries
			// the current time in milliseconds, for example
			// <root>/_tmp_categories_<millis>.config.
			String fileSeparator = project.getProperty(Property.SERVER_FILE_SEPARATOR);
			Library projectLibrary = libraryService.getLibraryById(new ObjectIdentity(31L, project.getLibraryId()));
			workspaceService = getWorkspaceService(projectLibrary);
			workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
			FileServiceInterface fileService = workspaceService.getFileService();
			// Step 1.A: Get user root directory.
			ListFilesResponse listFiles = fileService.listFilesInUserRoot(new FileOutputControlType());
			String userRootPath = listFiles.getListedPath();
			
			// Step 1.B: Assign fileref to temp config file
			String tmpMcatFilePath = userRootPath + fileSeparator +
					TMP_CONFIG_PREFIX + Calendar.getInstance().getTimeInMillis() + TMP_CONFIG_POSTFIX;
			AssignFileref assignFileref = new AssignFileref();
			assignFileref.setExternalFile(tmpMcatFilePath);
			FilerefServiceInterface filerefService = fileService.assignFileref(assignFileref);
			BinaryStreamServiceInterface binaryStreamService = filerefService.openBinaryStream(StreamOpenModeType.WRITE);
			// The file holds one line: "1:", the category's full path in the session encoding,
			// ":", then the fixed rule, written as UTF-8 bytes.
			String ruleSyntax = "1:" +
					category.getFullPath(project.getProperty(Property.SESSION_ENCODING)) + ":" + mCatRule;
			binaryStreamService.writeBytes(ruleSyntax.getBytes("UTF-8"));
			binaryStreamService.destroy();
			filerefService.destroy();
			
			// Step 1.C: Generate the SAS Code to validate the temp config.
			List<String> sasCode = new ArrayList<String>();
			String configDatasetName = "_temp_config_ds";
			String validateDatasetName = "_temp_validate_ds";
			// A one-row work dataset lists the syntax file's path in file_path. The validation
			// macro reads that list and writes its result to _temp_validate_ds.
			sasCode.add("filename temp catalog \"sashelp.untxtan.ta_ds_validate_mcat_syntax.source\";");
			sasCode.add("%include temp;");
			sasCode.add("%let syntax_path=" + StringUtils.escapeBackslashes(tmpMcatFilePath) + ";");
			sasCode.add("%let configs_ds=" + configDatasetName + ";");
			sasCode.add("%let validate_ds=" + validateDatasetName + ";");
			sasCode.add("data &configs_ds;");
			sasCode.add("length file_path $256;");
			sasCode.add("file_path = \"&syntax_path\"; output; run;");
			sasCode.add("%ta_ds_validate_mcat_syntax(&configs_ds, &validate_ds);");
			workspaceServiceHelper.submitSASCode(sasCode, true);

			// Step 1.D: Read validation results.
            dataService = workspaceService.getDataService(null);
            AssignLibrefType assignLibref = new AssignLibrefType();
            // Only the libref name "work" is given, with no path or engine, to open the work
            // dataset the macro just wrote. It is opened read-only.
            assignLibref.setLibrefName("work");
            librefService = dataService.assignLibref(assignLibref);

            OpenDatasetType openDatasetType = new OpenDatasetType();
            openDatasetType.setDatasetName(validateDatasetName);
            openDatasetType.setIsReadonly(true);
            datasetService = librefService.openDataset(openDatasetType);
            
            ResultSetViewType resultSetView = datasetService.viewNext();
            // Only the first row of each page is read. A first cell of exactly "1.0" marks an
            // error, and its message is taken from the second cell. Any other content marks the
            // rule valid, and the result of the last page read wins.
            while (!resultSetView.isAfterLast()) {
            	RowType row = resultSetView.getRows().get(0); // There is one row.
            	List<CellType> cells = row.getRowData().getCells();
            	CellType hasErrorCell = cells.get(0); // get error/success
            	Boolean hasError = hasErrorCell.getContent().trim().equals("1.0");
            	if (hasError) {
                    String errorMsg = cells.get(1).getContent().trim(); // Get error message
                    category.setValid(false);
                    category.setValidationMessage(errorMsg);
            	} else {
            		category.setValid(true);
            		category.setValidationMessage("");
            	}
                resultSetView = datasetService.viewNext();
            }
            // validationNeeded is cleared and the category is saved whatever the outcome, valid or
            // not. The project gets CATEGORIES_OUT_OF_DATE only when the rule text changed.
            category.setValidationNeeded(false);
            categoryDAO.save(category);
            
            if (ruleChanged) {
                project.setBooleanProperty(Property.CATEGORIES_OUT_OF_DATE, true);
                projectDAO.save(project);
            }
            
			// The temporary syntax file is removed only after the results have been read, since
			// the macro reads it during the submission.
			DeleteFile deleteFile = new DeleteFile();
			deleteFile.setPath(tmpMcatFilePath);
			fileService.deleteFile(deleteFile);
			fileService.destroy();
			
		} catch (Exception e) {
			// Every failure in the server work, including SAS execution errors, becomes one
			// ServiceException with the localized validation message.
			logger.log(Level.ERROR, "Error, unable to validate rule syntax.", e);
            throw new ServiceException(ResourceBundle.getString("rule.validateConfig.error.txt"), e);
        } finally {
            try {
                if (null != datasetService) {
                    datasetService.destroy();
                }
                if (null != librefService) {
                    librefService.destroy();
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
                logger.log(Level.ERROR, "Error, unable to clean up WIP resources.", e);
            }
        }
        
        return DTOUtils.buildCategoryDTO(category, false, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public List<CategoryDTO> validateAll(String projectId) throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);

        // Step 1: Fetch the project.
        Project project;
        try {
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = \"" + projectId + "\".", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId));
        }
        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = \"" + projectId + "\" doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        // Step 2: Write the config file with all changed categories.
        List<Category> categories = project.getCategories();
        String sessionEncoding = project.getProperty(Property.SESSION_ENCODING);
        WorkspaceServiceInterface workspaceService = null;
        FileServiceInterface fileService = null;
        String tempConfigFilePath;
        try {
            Library projectLibrary = libraryService.getLibraryById(new ObjectIdentity(31L, project.getLibraryId()));
            workspaceService = getWorkspaceService(projectLibrary);
            fileService = workspaceService.getFileService();
            String fileSeparator = project.getProperty(Property.SERVER_FILE_SEPARATOR);
            // The config file path is the project's config directory, the server file separator,
            // then the temp config file name property. All of the project's categories are written
            // to it.
            tempConfigFilePath = project.getConfigDirectory() + fileSeparator
                    + project.getProperty(Property.CATEGORIES_TEMP_CONFIG_FILENAME);
            CategoryUtils.writeConfig(tempConfigFilePath, fileService, sessionEncoding, categories);
        } catch (Exception e) {
            // On a write failure the two services are destroyed here, because the finally block
            // below belongs to the later try and does not cover this one.
            logger.log(Level.ERROR, "Error, unable to write config file for category.", e);
            try {
                if (null != fileService) {
                    fileService.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception de) {
                logger.log(Level.ERROR, "Error, unable to cleanup WIP services.", de);
            }
            throw new ServiceException("Error, unable to write config file for category.", e);
        }

        // Step 3: Validate config.
        try {
            // A ServiceException from CategoryUtils.validate means at least one category is
            // invalid. The project is then saved, and DTOs for all of its categories are returned,
            // which callers see as a non-empty list.
            CategoryUtils.validate(workspaceService, tempConfigFilePath, sessionEncoding, categories);
        } catch (Exception e) {
            // If it is a service exception, then there was an error in one of the categories.
            // We still need to persist the changes since they were already validated.
            // All other exceptions need to be rethrown.
            if (e instanceof ServiceException) {
                projectDAO.save(project);

                return Collections.unmodifiableList(DTOUtils.buildCategoryDTOsNoValue(project.getCategories(), false));
            }
            throw new ServiceException("Error, unable to validate config.", e);
        } finally {
            // Deleting the temporary config file is attempted in every case and its failure is
            // only logged. Service cleanup runs in a separate try so it still happens after a
            // failed delete.
            try {
                DeleteFile deleteFile = new DeleteFile();
                deleteFile.setPath(tempConfigFilePath);
                fileService.deleteFile(deleteFile);
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error deleting temporary files.");
            }
            try {
                if (fileService != null) {
                    fileService.destroy();
                }
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception ex) {
                logger.log(Level.ERROR, "Error cleaning up WIP resources.");
            }
        }

        // Step 5: Persist category changes.
        projectDAO.save(project);

        // Success is signalled by an empty list, in contrast to the full list returned when a
        // category is invalid.
        return Collections.unmodifiableList(new ArrayList<CategoryDTO>());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public DocumentDTO test(CategoryDTO categoryDTO, String text)
            throws ObjectNotFoundException, ServiceException, SyntaxErrorException {
        ParamUtils.checkForNull("categoryDTO", categoryDTO, logger);
        ParamUtils.checkForNull("text", text, logger);

        // Step 1: Fetch category to use to match against.
        Category category;
        try {
            category = categoryDAO.getWithId(categoryDTO.getId());
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch category with id = \"" + categoryDTO.getId() + "\".", e);
            throw new ServiceException(ResourceBundle.getString("category.fetching.error.fmt.txt", categoryDTO.getId()), e);
        }
        if (null == category) {
            logger.log(Level.ERROR, "Error, category with id = \"" + categoryDTO.getId() + "\" doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("category.notFound.error.fmt.txt", categoryDTO.getId()));
        }

        // Step 2: Trim input text.
        Project project = category.getProject();
        try {
	    	// Text longer than 32767 UTF-8 bytes is cut to that many bytes. A multi-byte character
	    	// split at the cut is decoded by the String constructor as a replacement character,
	    	// and an encoding failure only logs and leaves the text whole.
	    	byte[] textBytes = text.getBytes("UTF-8");
	    	if (textBytes.length > 32767) {
	    		text = new String(Arrays.copyOf(textBytes, 32767), "UTF-8");
	    	}
    	} catch (UnsupportedEncodingException e) {
    		logger.log(Level.ERROR, "Failed to truncate text.");
    	}

        // Step 3: Generate document to return from given text.
        Document document = new Document("1"); // All test documents have a key of "1".
        Field textField = new Field("text", text);
        document.setOffsetsInUTF8(true);

        // Step 4: Apply rule against text if it exists.
        if (!text.trim().isEmpty() && categoryDTO.getValue() != null) {
            category.setValue(StringUtils.fixRuleValue(categoryDTO.getValue()));
            List<Category> categories = new ArrayList<Category>();
            // The config holds the tested category plus every category its rule references,
            // directly or through other references, so the rule can compile on its own.
            getReferencedCategories(category, categories);

            // Step 4.A: Write config file with the category being tested so it can be compiled.
            String fileSeparator = project.getProperty(Property.SERVER_FILE_SEPARATOR);
            String testConfigFilePath = project.getConfigDirectory() + fileSeparator
                    + project.getProperty(Property.CATEGORIES_TEST_CONFIG_FILENAME);
            logger.log(Level.INFO, "Categories config file path: " + testConfigFilePath);
            String testBinaryFilePath = project.getConfigDirectory() + fileSeparator
                    + project.getProperty(Property.CATEGORIES_TEST_BINARY_FILENAME);
            logger.log(Level.INFO, "Categories binary file path: " + testBinaryFilePath);
            String litiBinaryPath;
            // The concepts binary path is passed to the compiler only when the project has one;
            // otherwise an empty string is passed.
            if (project.getBooleanProperty(Property.HAS_CONCEPTS_BINARY)) {
                litiBinaryPath = project.getConfigDirectory() + fileSeparator
                        + project.getProperty(Property.CONCEPTS_BINARY_FILENAME);
                logger.log(Level.INFO, "Concepts binary filename: " + litiBinaryPath);
            } else {
                litiBinaryPath = "";
            }
            String sessionEncoding = project.getProperty(Property.SESSION_ENCODING);
            WorkspaceServiceInterface workspaceService = null;
            FileServiceInterface fileService = null;
            WorkspaceServiceHelper workspaceServiceHelper;
            try {
                Library projectLibrary = libraryService.getLibraryById(new ObjectIdentity(31L, project.getLibraryId()));
                workspaceService = getWorkspaceService(projectLibrary);
                fileService = workspaceService.getFileService();
                workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);

                // Step 4.A: Write config.
                CategoryUtils.writeConfig(testConfigFilePath, fileService, sessionEncoding, categories);
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to write config file for category.", e);
                try {
                    if (null != fileService) {
                        fileService.destroy();
                    }
                    if (null != workspaceService) {
                        workspaceService.destroy();
                    }
                } catch (Exception de) {
                    logger.log(Level.ERROR, "Error, unable to cleanup WIP services.", de);
                }
                throw new ServiceException(ResourceBundle.getString("category.testRule.error.txt", e));
            }

            // Step 4.B: Validate config.
            try {
                // Validation runs against all of the project's categories, while the config file
                // holds only the referenced subset. Compilation follows only if validation
                // succeeds and writes the binary used in Step 4.C.
                CategoryUtils.validate(workspaceService, testConfigFilePath, sessionEncoding, project.getCategories());
                CategoryUtils.compileConfig(workspaceService,
                                            testConfigFilePath,
                                            testBinaryFilePath,
                                            litiBinaryPath,
                                            project.getProperty(Property.LANGUAGE));
            } catch (Exception e) {
                try {
                    if (null != workspaceService) {
                        workspaceService.destroy();
                    }
                } catch (Exception de) {
                    logger.log(Level.ERROR, "Error, unable to cleanup WIP services.", de);
                }

                // If it is a service exception, then there was an error in one of the categories.
                // We still need to persist the changes since they were already validated.
                // All other exceptions need to be rethrown.
                if (e instanceof ServiceException) {
                    projectDAO.save(project);
                    throw new SyntaxErrorException(ResourceBundle.getString("category.invalid.error.txt"), categoryDTO);
                }
                logger.log(Level.ERROR, "Error, unable to validate and compile config file for category.", e);
                throw new ServiceException(ResourceBundle.getString("category.testRule.error.txt", e));
            }
            // Reached only when both validation and compilation succeeded.
            projectDAO.save(project);

            // Step 4.C: Call ta_ds_apply_categories.
            DataServiceInterface dataService = null;
            LibrefServiceInterface librefService = null;
            DatasetServiceInterface tempDocsDatasetService = null;
            DatasetServiceInterface resultDatasetService = null;
            DataConnectionServiceInterface dataConnectionService = null;
            try {
                // Step 4.C.1: Load temporary dataset.
                dataService = workspaceService.getDataService(null);
                AssignLibrefType assignLibref = new AssignLibrefType();
                assignLibref.setLibrefName("work");
                librefService = dataService.assignLibref(assignLibref);
                String tempDocsDs = "_temp_docs";
                String textCol = "text";
                CreateDatasetType createDataset = new CreateDatasetType();
                createDataset.setDatasetName(tempDocsDs);
                DatasetColumnType textDatasetColumn = new DatasetColumnType();
                textDatasetColumn.setName(textCol);
                textDatasetColumn.setColumnType(BaseTypeEnum.BASE_TYPE_CHARACTER);
                // The text column is sized to the text's exact UTF-8 byte length; "héllo" needs 6.
                // Blank text never reaches this point, so the length is at least 1.
                textDatasetColumn.setLength(BigInteger.valueOf(text.getBytes("UTF-8").length));
                createDataset.getColumns().add(textDatasetColumn);
                tempDocsDatasetService = librefService.createDataset(createDataset);
                CellType textCell = new CellType();
                textCell.setColumnName(textCol);
                textCell.setContent(text);
                RowDataType rowData = new RowDataType();
                rowData.getCells().add(textCell);
                tempDocsDatasetService.appendRow(rowData);
                // The dataset is closed after its single row is appended, so the apply macro can
                // read it.
                tempDocsDatasetService.close();

                // Step 4.C.2: Call ta_ds_apply_categories.
                String categoryPosDs = "_temp_category_pos_ds";
                List<String> sasCode = new ArrayList<String>();
                sasCode.add("filename temp catalog \"sashelp.untxtan.ta_ds_apply_categories.source\";");
                sasCode.add("%include temp;");
                sasCode.add("%let in_docs=" + tempDocsDs + ";");
                sasCode.add("%let document_column=" + textCol + ";");
                sasCode.add("%let category_pos_ds=" + categoryPosDs + ";");
                // The binary path is put inside single quotes in the macro variable.
                sasCode.add("%let binary_path='" + testBinaryFilePath + "';");
                sasCode.add("%ta_ds_apply_categories(&in_docs, &document_column, &category_pos_ds, &binary_path);");
                workspaceServiceHelper.submitSASCode(sasCode, true);

                // Step 4.C.3: Create data connection and get annotations for given category.
                dataConnectionService = dataService.createDataConnection(null);
                // The second placeholder gets the category's full path with quotes escaped by
                // escapeQuotesForSQLCode and wrapped in single quotes. Rows come back ordered by
                // start offset ascending, then end offset descending.
                Object[] queryValues = { categoryPosDs,
                        "'" + StringUtils.escapeQuotesForSQLCode(category.getFullPath(sessionEncoding)) + "'" };
                String queryStr = MessageFormat.format(SELECT_DOCUMENT_ANNOTATIONS, queryValues);
                logger.log(Level.INFO, "Query String: " + queryStr);
                resultDatasetService = dataConnectionService.executeQuery(queryStr);
                ResultSetViewType resultSetView = resultDatasetService.viewNext();
                while (!resultSetView.isAfterLast()) {
                    for (RowType row : resultSetView.getRows()) {
                        List<CellType> cells = row.getRowData().getCells();
                        // Offsets, like conj_id earlier, come as numeric text. They are parsed as
                        // a Float and truncated, so "12.0" gives 12, and each row adds one
                        // highlight annotation.
                        int startOffset = Float.valueOf(cells.get(0).getContent().trim()).intValue();
                        int endOffset = Float.valueOf(cells.get(1).getContent().trim()).intValue();
                        textField.getAnnotations().add(new Annotation(Annotation.Type.HIGHLIGHT, startOffset, endOffset));
                    }
                    resultSetView = resultDatasetService.viewNext();
                }
                // The text field is added to the document only after all annotations have been
                // read. A failure earlier leaves the document without it.
                document.getFields().add(textField);
            } catch (ResultSetViewingServiceExceptionHolder e) {
            	logger.log(Level.ERROR, "Unsupported characters for the SAS session encoding.");
                throw new ServiceException(ResourceBundle.getString("category.unsupportedCharacter.error.txt"), e);
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to test category with provided text.", e);
                throw new ServiceException(ResourceBundle.getString("category.testRule.error.txt", e));
            } finally {
                // The config file and binary file deletions come first in a single try. If one
                // throws, for example because compilation never wrote the binary, all the
                // remaining destroys are skipped and the error is only logged.
                try {
                    // Delete temp categories configuration file.
                    DeleteFile deleteFile = new DeleteFile();
                    deleteFile.setPath(testConfigFilePath);
                    fileService.deleteFile(deleteFile);

                    // Delete temp categories binary file.
                    deleteFile = new DeleteFile();
                    deleteFile.setPath(testBinaryFilePath);
                    fileService.deleteFile(deleteFile);

                    // Destroy file service.
                    if (null != fileService) {
                        fileService.destroy();
                    }

                    // Destroy temp dataset
                    if (null != resultDatasetService) {
                        resultDatasetService.destroy();
                    }

                    // Destroy data connection
                    if (null != dataConnectionService) {
                        dataConnectionService.destroy();
                    }

                    // Deassign WORK libref.
                    if (null != librefService) {
                        librefService.destroy();
                    }

                    // Close all WIP services.
                    if (null != dataService) {
                        dataService.destroy();
                    }
                    if (null != workspaceService) {
                        workspaceService.destroy();
                    }
                } catch (Exception e) {
                    logger.log(Level.ERROR, "Error, unable to cleanup temp files and WIP services.", e);
                }
            } // End finally.
        } else { // Text must be blank so return original document.
            // For blank text or a null rule, the text comes back as given, with no annotations.
            document.getFields().add(textField);
        }

        return DTOUtils.buildDocumentDTO(document);
    }
    
    @Transactional
    public BulkOperationResultDTO deleteWithResult(String id)
    {
        ParamUtils.checkForNull("id", id, logger);

    	// Turns the outcome of delete into a status DTO with the id as its resource, so the caller
    	// gets a result instead of an exception. The message is empty on success.
    	// ObjectNotFoundException is caught first so it keeps its own status, and any other
    	// exception still propagates.
    	BulkOperationResultDTO dto=new BulkOperationResultDTO();
    	dto.setResource(id);
		try
		{
			this.delete(id);
	    	dto.setStatus(BulkOperationResultDTO.Status.SUCCESS);
	    	dto.setMessage("");
		}
		catch (ObjectNotFoundException e)
		{
	    	dto.setStatus(BulkOperationResultDTO.Status.OBJECT_NOT_FOUND);
	    	dto.setMessage(e.getLocalizedMessage());
		}
		catch (ServiceException e)
		{
	    	dto.setStatus(BulkOperationResultDTO.Status.SERVICE_EXCEPTION);
	    	dto.setMessage(e.getLocalizedMessage());
		}
    	return dto;
    }
    
    @Override
    @Transactional
    public List<BulkOperationResultDTO> deleteWithResult(List<String> ids)
    {
        ParamUtils.checkForNull("ids", ids, logger);
        
        // Unlike delete(List), each failure is recorded and the loop goes on. The results follow
        // the order of the input ids, one per id.
        List<BulkOperationResultDTO> results=new ArrayList<BulkOperationResultDTO>(ids.size());
    	
        for(String id:ids)
        {
        	results.add(this.deleteWithResult(id));
        }
        return results;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public CategoryDTO get(String categoryId) throws ObjectNotFoundException {
        ParamUtils.checkForNull("categoryId", categoryId, logger);

        // fetch the category by id.
        Category category = categoryDAO.getWithId(categoryId);
        if (category == null) {
            logger.log(Level.ERROR, "Error, category with id = '" + categoryId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("category.notFound.error.fmt.txt"));
        }
        return DTOUtils.buildCategoryDTO(category, false, true);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public List<CategoryDTO> getWithReferences(String categoryId) throws ObjectNotFoundException {
        ParamUtils.checkForNull("categoryId", categoryId, logger);

        // Step 1: Fetch the category.
        Category category = categoryDAO.getWithId(categoryId);
        if (null == category) {
            logger.log(Level.ERROR, "Error, category with id = '" + categoryId + "' doesn't exist.");
            throw new ObjectNotFoundException(
                                              ResourceBundle.getString("category.notFound.error.fmt.txt"));
        }

        // Step 2: Get categories referenced by the given category.
        List<Category> categories = new ArrayList<Category>();
        // The list starts with the requested category itself, followed by everything its rule
        // references, found depth first.
        getReferencedCategories(category, categories);

        // Step 3: Return DTOs.
        return DTOUtils.buildCategoryDTOsNoValue(categories, false);
    }

    // ***************************************************************************************************
    // *                                      Property setters                                           *
    // ***************************************************************************************************

    /**
     * Set the ProjectDAO implementation to use.
     *
     * @param projectDAO
     *            The ProjectDAO implementation to use.
     */
    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    /**
     * Set the CategoryDAO implementation to use.
     *
     * @param categoryDAO
     *            The CategoryDAO implementation to use.
     */
    public void setCategoryDAO(CategoryDAO categoryDAO) {
        this.categoryDAO = categoryDAO;
    }

    /**
     * Set the LibraryService implementation to use.
     *
     * @param libraryService
     *            The LibraryService implementation to use.
     */
    public void setLibraryService(LibraryService libraryService) {
        this.libraryService = libraryService;
    }

    /**
     * Set the TableService implementation to use.
     *
     * @param tableService
     *            The TableService implementation to use.
     */
    public void setTableService(TableService tableService) {
        this.tableService = tableService;
    }

    /**
     * Set the JobLauncher implementation to use.
     *
     * @param jobLauncher
     *            The JobLauncher implementation to use.
     */
    public void setJobLauncher(JobLauncher jobLauncher) {
        this.jobLauncher = jobLauncher;
    }

    /**
     * Set the Category Task to use.
     *
     * @param categoryTask
     *            The Category Task to use.
     */
    public void setCategoryTask(Task categoryTask) {
        this.categoryTask = categoryTask;
    }

    // ***************************************************************************************************
    // *                                  Implementing InitializingBean                                  *
    // ***************************************************************************************************

    /**
     * {@inheritDoc}
     */
    public void afterPropertiesSet() throws Exception {
        // Spring calls this after the setters, so startup fails if any of the six collaborators
        // was not set.
        Assert.notNull(projectDAO);
        Assert.notNull(categoryDAO);
        Assert.notNull(libraryService);
        Assert.notNull(tableService);
        Assert.notNull(jobLauncher);
        Assert.notNull(categoryTask);
    }

    // ***************************************************************************************************
    // *                                            Helpers                                              *
    // ***************************************************************************************************

    /**
     * Find the topic DTO.
     *
     * @param topicDTOs
     *            The topic DTOs array.
     * @param id
     *            The topic id to find.
     * @return The topic DTO with the corresponding id.
     */
    private TopicDTO findTopicDTO(Collection<TopicDTO> topicDTOs, String id) {
        // A linear search by equals on the id. It returns null when no topic matches.
        for (TopicDTO topicDTO : topicDTOs) {
            if (topicDTO.getId().equals(id)) {
                return topicDTO;
            }
        }
        return null;
    }

    /**
     * Retrieve categories referenced by the given category's rule.
     *
     * @param category The category to retrieve referenced categories for.
     * @param referencedCategories The list of categories being populated recursively and returned.
     *
     * @return The category passed in as well as and categories referenced by it recursively.
     */
    private List<Category> getReferencedCategories(Category category, List<Category> referencedCategories) {
        // The category is added before any recursion, which ends reference cycles: if A references
        // B and B references A, B's reference to A is skipped because A is already in the list.
        // Paths that resolve to no category are skipped. With A referencing B and C, and B
        // referencing D, the order is A, B, D, C.
        referencedCategories.add(category);

        if ((category.getValue() != null) && (!category.getValue().isEmpty())) {
            List<String> referencedCategoryPaths = CategoryUtils.getReferencedCategoryPaths(category.getValue());
            for (String name : referencedCategoryPaths) {
                Category refCategory = CategoryUtils.getCategoryByFullPath(name, categoryDAO, category.getProject());
                if ((refCategory != null) && (!referencedCategories.contains(refCategory))) {
                    getReferencedCategories(refCategory, referencedCategories);
                }
            }
        }

        return referencedCategories;
    }
}
