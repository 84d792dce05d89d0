/*
 * Implements the concept operations of a text-analysis project: listing, creating, updating,
 * deleting, validating and test-running concepts, whose rule text is held in their value. Reads
 * and writes go through the concept and project DAOs, and each successful create, update or delete
 * marks the project out of date for the injected concepts task. Validation and test runs open a
 * workspace service for the project's library, pass it config text generated from the concepts
 * through ConceptUtils, and destroy it on every exit path. Batch methods loop over their
 * single-item versions, and the WithResult variants turn each item's exception into a status
 * record instead of stopping. Spring injects the collaborators and the per-language predefined
 * concept lists through setters, then afterPropertiesSet checks that the required ones are
 * present.
 */
package com.ralnoro.ta.service.impl;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.LibraryService;
import com.ralnoro.svcs.resultsetviewing.client.ResultSetViewingServiceExceptionHolder;
import com.ralnoro.svcs.resultsetviewing.types.CellType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetViewType;
import com.ralnoro.svcs.resultsetviewing.types.RowDataType;
import com.ralnoro.svcs.resultsetviewing.types.RowType;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.DatasetServiceInterface;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.LibrefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.BaseTypeEnum;
import com.ralnoro.svcs.workspace.client.types.CreateDatasetType;
import com.ralnoro.svcs.workspace.client.types.DatasetColumnType;
import com.ralnoro.ta.dao.ConceptDAO;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.dto.BulkOperationResultDTO;
import com.ralnoro.ta.dto.ConceptDTO;
import com.ralnoro.ta.dto.DocumentDTO;
import com.ralnoro.ta.model.Annotation;
import com.ralnoro.ta.model.Concept;
import com.ralnoro.ta.model.Concepts;
import com.ralnoro.ta.model.Document;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.ConceptService;
import com.ralnoro.ta.service.ObjectExistsException;
import com.ralnoro.ta.service.ObjectNotFoundException;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.SyntaxErrorException;
import com.ralnoro.ta.service.util.ConceptUtils;
import com.ralnoro.ta.service.util.DTOUtils;
import com.ralnoro.ta.service.util.ServiceConstants;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.service.util.WorkspaceUtils;
import com.ralnoro.ta.task.Task;
import com.ralnoro.ta.util.ParamUtils;
import com.ralnoro.ta.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Concept service.
 *
 */
public class ConceptServiceImpl extends AbstractWorkspaceServiceDependentService
        implements ConceptService, InitializingBean {
    /**
     * Looks up the project's library so that a workspace service can be opened for it in test and
     * in the private validate.
     */
    private LibraryService libraryService;
    /**
     * Loads projects by id and persists them after their out-of-date flags, properties or concepts
     * change.
     */
    private ProjectDAO projectDAO;
    /**
     * Loads, saves and deletes concepts, resolves names within a project, and answers the
     * name-existence checks used by create and update.
     */
    private ConceptDAO conceptDAO;
    /**
     * Task passed to setOutOfDate after every change; create also sets the property named by its
     * getExistsProperty to true.
     */
    private Task conceptsTask;

    /**
     * Predefined concepts keyed by upper-case language name and filled by the language setters
     * below. listPredefined upper-cases its argument before the lookup, so the keys must stay
     * upper case.
     */
    public Map<String, List<Concept>> languagePredefinedConceptMap = new HashMap();
    
    /**
     * MessageFormat template: {0} is the position dataset name and {1} the concept name already
     * wrapped as a quoted literal. Ordering by offsets, then fact id and argument name, keeps each
     * match's rows together so that test can fold them into one annotation.
     */
    private static final String SELECT_DOCUMENT_ANNOTATIONS = "SELECT start_offset, end_offset, _arg_name, _arg_match, _fact_id "
            + "FROM {0} WHERE name = {1} "
            + "ORDER BY start_offset, end_offset DESC, _fact_id, _arg_name";
    
    private static final Logger logger = Logger.getLogger(ConceptServiceImpl.class);
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#list(java.lang.String)
     */
    @Override
    @Transactional(readOnly = true)
    public List<ConceptDTO> list(final String projectId) throws ObjectNotFoundException {
        ParamUtils.checkForNull("projectId", projectId, logger);        
        
        final Project project = projectDAO.getById(projectId);
        
        if (project == null) {
            logger.log(
                Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(
                ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }
        
        // Only first-level concepts are returned, meaning those whose parent is the project's
        // top-level concept. Deeper concepts are reached through listChildren. The returned list
        // is read-only.
        final Concept topConcept = project.getTopLevelConcept();
        final List<ConceptDTO> conceptDTOs = new ArrayList<ConceptDTO>();
        for (Concept concept : project.getConcepts()) {
            if (topConcept.equals(concept.getParent())) {
                conceptDTOs.add(DTOUtils.buildConceptDTONoValueEmptyChildren(concept));
            }
        }
        
        return Collections.unmodifiableList(conceptDTOs);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#listChildren(java.lang.String)
     */
    @Override
    @Transactional(readOnly = true)
    public List<ConceptDTO> listChildren(final String conceptId) throws ObjectNotFoundException {
        ParamUtils.checkForNull("conceptId", conceptId, logger);
        
        final Concept parent = conceptDAO.getWithId(conceptId);
        
        if (parent == null) {
            logger.log(
                Level.ERROR, "Error, concept with id = '" + conceptId + "' doesn't exist.");
            throw new ObjectNotFoundException(
                ResourceBundle.getString("concept.notFound.error.fmt.txt", conceptId));
        }
        
        final List<ConceptDTO> conceptDTOs = new ArrayList<ConceptDTO>();
        // Only direct children are returned; grandchildren need another listChildren call on the
        // child's id.
        for (Concept concept : parent.getChildren()) {
            conceptDTOs.add(DTOUtils.buildConceptDTONoValueEmptyChildren(concept));
        }
        return Collections.unmodifiableList(conceptDTOs);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ralnoro.ta.service.ConceptService#listPredefined(java.lang.String)
     */
    @Override
    @Transactional(readOnly = true)
    public List<ConceptDTO> listPredefined(final String language) throws ServiceException {
        ParamUtils.checkForNull("language", language, logger);
        
        // The caller's language is upper-cased, so "english" matches the key stored by
        // setEnglishPreDefinedConcepts. A language with no registered list yields a new empty list
        // rather than an exception.
        final List<Concept> predefinedConcepts = languagePredefinedConceptMap
                .get(language.toUpperCase());
        if (predefinedConcepts != null) {
            return DTOUtils.buildConceptDTOsNoValue(predefinedConcepts, false);
        } else {
            return new ArrayList<ConceptDTO>();
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#get(String)
     */
    @Override
    @Transactional(readOnly = true)
    public ConceptDTO get(final String conceptId) throws ObjectNotFoundException {
        ParamUtils.checkForNull("conceptId", conceptId, logger);
        
        final Concept concept = conceptDAO.getWithId(conceptId);
        
        if (null == concept) {
            logger.log(
                Level.ERROR, "Error, concept with id = '" + conceptId + "' doesn't exist.");
            throw new ObjectNotFoundException(
                ResourceBundle.getString("concept.notFound.error.fmt.txt"));
        }
        // The builder is chosen by whether the concept has rule text; a null value goes through
        // the no-value builder.
        if (concept.getValue() != null) {
            return DTOUtils.buildConceptDTO(concept, false);
        }
        return DTOUtils.buildConceptDTONoValue(concept, false);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#getWithReferences(String)
     */
    @Override
    @Transactional(readOnly = true)
    public List<ConceptDTO> getWithReferences(final String conceptId) throws ObjectNotFoundException {
        ParamUtils.checkForNull("conceptId", conceptId, logger);
        
        final Concept concept = conceptDAO.getWithId(conceptId);
        
        if (null == concept) {
            logger.log(
                Level.ERROR, "Error, concept with id = '" + conceptId + "' doesn't exist.");
            throw new ObjectNotFoundException(
                ResourceBundle.getString("concept.notFound.error.fmt.txt"));
        }
        // The list starts empty and getReferencedConcepts adds the concept itself first, then each
        // non-predefined concept its rules name, directly or through other concepts. The result
        // therefore always holds at least the requested concept.
        List<Concept> concepts = new ArrayList();
        getReferencedConcepts(concept, concepts);
        return DTOUtils.buildConceptDTOsNoValue(concepts, false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#create(java.lang.String, com.ralnoro.ta.dto.ConceptDTO)
     */
    @Override
    @Transactional
    @SuppressWarnings("PMD.AvoidCatchingGenericException")
    public ConceptDTO create(final String projectId, final ConceptDTO conceptDTO)
            throws ObjectNotFoundException, ObjectExistsException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("conceptDTO", conceptDTO, logger);
        // A name is required. The parent is optional, but when it is given it must carry an id so
        // that it can be looked up.
        ParamUtils.checkForNull("conceptDTO.getName()", conceptDTO.getName(), logger);
        
        if (conceptDTO.getParent() != null) {
            ParamUtils.checkForNull("conceptDTO.getParent().getId()", conceptDTO.getParent().getId(), logger);
        }
        
        Project project;
        // A DAO failure here is wrapped as ServiceException, kept separate from the not-found case
        // handled right after.
        try {
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(
                Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(
                ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }
        if (project == null) {
            logger.log(
                Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(
                ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }
        
        // When the DTO has no parent, parent stays null and the concept is created without one.
        Concept parent = null;
        if (conceptDTO.getParent() != null) {
            try {
                parent = conceptDAO.getWithId(conceptDTO.getParent().getId());
            } catch (Exception e) {
                logger.log(
                    Level.ERROR, "Error, unable to fetch concept parent with id = '" 
                            + conceptDTO.getParent().getId() + "'.", e);
                throw new ServiceException("Error, unable to fetch concept parent with id = '"
                    + conceptDTO.getParent().getId() + "'.", e);
            }
            
            if (null != conceptDTO.getParent() && null == parent) {
                logger.log(Level.ERROR,
                    "Error, parent with id = '" + conceptDTO.getParent().getId()
                    + "' doesn't exist.");
                throw new ObjectNotFoundException(
                    ResourceBundle.getString("concept.parentNotFound.error.fmt.txt"));
            }
        }

        boolean existsWithName = false;
        try {
            // Uniqueness is checked across the whole project, not only among the siblings under
            // the chosen parent, so two concepts under different parents cannot share a name.
            existsWithName = conceptDAO.existsWithName(project,
                conceptDTO.getName());
        } catch (Exception e) {
            logger.log(
                Level.ERROR, "Error, unable to determine if a child with the same name exists.", e);
            throw new ServiceException(
                "Error, unable to determine if a child with the same name exists.", e);
        }
        
        if (existsWithName) {
            logger.log(
                Level.ERROR, "Error, concept with name = '" + conceptDTO.getName()
                + "' already exists in this project with the specified parent.");
            throw new ObjectExistsException(
                ResourceBundle.getString("concept.nameExists.error.fmt.txt", conceptDTO.getName()), conceptDTO);
        }
        // Reserved names are only enforced when the project includes predefined concepts, checked
        // against the project's language.
        boolean hasPredefined = project.getBooleanProperty(Property.INCLUDE_PREDEFINED_CONCEPTS);
        if (hasPredefined) {
            boolean nameReserved = ConceptUtils.isConceptNameReserved(conceptDTO.getName(),
                                                                      project.getProperty(Property.LANGUAGE));
            if (nameReserved) {
                logger.log(Level.ERROR, "Error,this name is a reserved name.");
                throw new ObjectExistsException(
                        ResourceBundle.getString("concept.nameReserved.error.txt"));
            }
        }
        // The rule value is passed through fixRuleValue before it is stored, as on every other
        // path in this class that writes a value.
        Concept concept = new Concept(project, parent, conceptDTO.getName(),
                                      StringUtils.fixRuleValue(conceptDTO.getValue()));
        try {
            conceptDAO.save(concept);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to create concept", e);
            throw new ServiceException(ResourceBundle.getString("concept.create.error.txt"), e);
        }

        // The project is flagged only after the save succeeds: it is marked out of date for the
        // concepts task and the task's exists property is set to true, so a failed save leaves the
        // project untouched.
        project.setOutOfDate(conceptsTask);
        project.setBooleanProperty(conceptsTask.getExistsProperty(), true);
        projectDAO.save(project);

        return DTOUtils.buildConceptDTO(concept, true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#update(com.ralnoro.ta.dto.ConceptDTO)
     */
    @Override
    @Transactional
    @SuppressWarnings("PMD.AvoidCatchingGenericException")
    public void update(final ConceptDTO conceptDTO)
            throws ObjectNotFoundException, ObjectExistsException, ServiceException {
        ParamUtils.checkForNull("conceptDTO", conceptDTO, logger);
        // Id and name must both be non-null and non-empty before any lookup happens.
        ParamUtils.checkForNull("conceptDTO.getId()", conceptDTO.getId(), logger);
        ParamUtils.checkForNull("conceptDTO.getName()", conceptDTO.getName(), logger);

        ParamUtils.checkEmptyString("conceptDTO.getId()", conceptDTO.getId(), logger);
        ParamUtils.checkEmptyString("conceptDTO.getName()", conceptDTO.getName(), logger);
        
        Concept concept;
        try {
            concept = conceptDAO.getWithId(conceptDTO.getId());
        } catch (Exception e) {
            logger.log(
                Level.ERROR, "Error, unable to fetch concept with id = '" + conceptDTO.getId()
                + "'.", e);
            throw new ServiceException(
                "Error, unable to fetch concept with id = '" + conceptDTO.getId() + "'.", e);
        }

        if (concept == null) {
            logger.log(
                Level.ERROR, "Error, concept with id = '" + conceptDTO.getId()
                + "' doesn't exist.");
            throw new ObjectNotFoundException(
                ResourceBundle.getString("concept.notFound.error.fmt.txt", conceptDTO.getId()));
        }
        
        // The duplicate check runs only on a real rename. The comparison ignores case, so renaming
        // "Person" to "PERSON" skips it. existsWithNameUniqueId is also given this concept's id
        // along with the project and the new name.
        if (!concept.getName().equalsIgnoreCase(conceptDTO.getName())
            && conceptDAO.existsWithNameUniqueId(
                concept.getProject(), conceptDTO.getName(), conceptDTO.getId())) {
            logger.log(Level.ERROR,
                "Error, a concept with the name = '" + concept.getName()
                + "' already exist in the project");
        throw new ObjectExistsException(ResourceBundle.getString(
                    "concept.nameExists.error.fmt.txt", conceptDTO.getName()), conceptDTO);
        }

        Project project = concept.getProject();
        // A rename, again ignoring case, re-checks reserved names and resets the document count to
        // 0. Renaming "Person" to "People" resets the count, while "Person" to "person" keeps it.
        if (!concept.getName().equalsIgnoreCase(conceptDTO.getName())) {
            boolean hasPredefined = project.getBooleanProperty(
                    Property.INCLUDE_PREDEFINED_CONCEPTS);
            if (hasPredefined) {
            boolean nameReserved = ConceptUtils.isConceptNameReserved(conceptDTO.getName(),
                    project.getProperty(Property.LANGUAGE));
            if (nameReserved) {
                logger.log(Level.ERROR, "Error,this name is a reserved name.");
                throw new ObjectExistsException(
                        ResourceBundle.getString("concept.nameReserved.error.txt"));
                }
            }
            concept.setNumDocuments(0);
        }
        // A null value keeps the current rule text; every other field below is always overwritten
        // from the DTO.
        if (conceptDTO.getValue() != null) {
            concept.setValue(StringUtils.fixRuleValue(conceptDTO.getValue()));
        }
        concept.setName(conceptDTO.getName());
        concept.setEnabled(conceptDTO.isEnabled());
        concept.setValidationNeeded(conceptDTO.isValidationNeeded());
        concept.setPriority(conceptDTO.getPriority());
        // The entity stores case-insensitivity and the DTO case-sensitivity, so the flag is
        // inverted.
        concept.setCaseInsensitive(!conceptDTO.isCaseSensitive());
        
        try {
            conceptDAO.save(concept);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to update concept", e);
            throw new ServiceException(ResourceBundle.getString("concept.update.error.txt"), e);
        }

        // Update only refreshes the out-of-date flag; unlike create, it leaves the task's exists
        // property alone.
        project.setOutOfDate(conceptsTask);
        projectDAO.save(project);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.ta.service.ConceptService#update(java.util.List)
     */
    @Override
    @Transactional
    @SuppressWarnings("PMD.AvoidCatchingGenericException")
    public void update(final List<ConceptDTO> conceptDTOs)
            throws ObjectNotFoundException, ObjectExistsException, ServiceException {
        ParamUtils.checkForNull("conceptDTOs", conceptDTOs, logger);

        // Items are updated in list order, and the first exception ends the loop, so later items
        // are not processed.
        for (ConceptDTO conceptDTO : conceptDTOs) {
            update(conceptDTO);
        }
    }

    // Sets the field on the concept and all of its descendants and collects them for updating
    private List<ConceptDTO> updateProperty(ConceptDTO conceptDTO, Field propertyField, 
            Object value, List<ConceptDTO> conceptsToUpdate) throws Exception {
        // The same reflective Field works on every DTO in the tree because all of them are
        // ConceptDTO objects. Each DTO is added before its children, so the list is in pre-order
        // (parent first, then its subtree), and update later processes it in that order.
        propertyField.set(conceptDTO, value);
        conceptsToUpdate.add(conceptDTO);
        for (ConceptDTO childDTO : conceptDTO.getChildren()) {
            conceptsToUpdate = updateProperty(childDTO, propertyField, value, conceptsToUpdate);
        }
        return conceptsToUpdate;
    }
    
    private void updateProperty(ConceptDTO conceptDTO, String propertyName) 
            throws ObjectNotFoundException, ObjectExistsException, ServiceException {
        ParamUtils.checkForNull("conceptDTO.getId()", conceptDTO.getId(), logger);
        ParamUtils.checkEmptyString("conceptDTO.getId()", conceptDTO.getId(), logger);
        Concept concept;
        try {
            concept = conceptDAO.getWithId(conceptDTO.getId());
        } catch (Exception e) {
            logger.log(
                Level.ERROR, "Error, unable to fetch concept with id = '" + conceptDTO.getId()
                + "'.", e);
            throw new ServiceException(
                "Error, unable to fetch concept with id = '" + conceptDTO.getId() + "'.", e);
        }

        if (concept == null) {
            logger.log(
                Level.ERROR, "Error, concept with id = '" + conceptDTO.getId()
                + "' doesn't exist.");
            throw new ObjectNotFoundException(
                ResourceBundle.getString("concept.notFound.error.fmt.txt", conceptDTO.getId()));
        }
        // The incoming DTO only supplies the property value. The hierarchy to update comes from
        // the stored concept, rebuilt as a full DTO whose children are walked so that every
        // descendant is reached.
        ConceptDTO fullConceptDTO = DTOUtils.buildConceptDTO(concept, true);
        try {
            // getDeclaredField finds only fields declared directly on the DTO's runtime class, and
            // setAccessible allows private fields to be read and written. For example, if
            // propertyName names a boolean field that is false on the incoming DTO, the concept
            // and all its descendants are updated with false.
            Field propertyField = conceptDTO.getClass().getDeclaredField(propertyName);
            propertyField.setAccessible(true);
            Object propertyValue = propertyField.get(conceptDTO);
            List<ConceptDTO> conceptsToUpdate = updateProperty(fullConceptDTO,
                    propertyField, propertyValue, new ArrayList());
            update(conceptsToUpdate);
            return;
        } catch (Exception e) {
            // Every failure in the reflective copy or in the update, including not-found and name
            // clashes, is reported as this one ServiceException.
            logger.log(Level.ERROR, "Error updating the hierarchy.");
            throw new ServiceException("Error updating the hierarchy.");
        }
    }
    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.ta.service.ConceptService#updateProperty(java.util.List, java.lang.String)
     */
    @Override
    @Transactional
    @SuppressWarnings("PMD.AvoidCatchingGenericException")
    public void updateProperty(final List<ConceptDTO> conceptDTOs, final String propertyName)
            throws ObjectNotFoundException, ObjectExistsException, ServiceException {
        ParamUtils.checkForNull("conceptDTOs", conceptDTOs, logger);
        ParamUtils.checkForNull("propertyName", propertyName, logger);

        // Each DTO is expanded to its own subtree, so a concept listed together with one of its
        // ancestors is updated more than once.
        for (ConceptDTO conceptDTO : conceptDTOs) {
            updateProperty(conceptDTO, propertyName);
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#updateWithResult(com.ralnoro.ta.dto.ConceptDTO)
     */
    @Override
    @Transactional
    public BulkOperationResultDTO updateWithResult(final ConceptDTO conceptDTO) {
        ParamUtils.checkForNull("conceptDTOs", conceptDTO, logger);

        final BulkOperationResultDTO result = new BulkOperationResultDTO();
        // The resource id is set before the update is tried so that each result can be matched to
        // its input even on failure. The exception type chooses the status, and its localized
        // message is recorded.
        result.setResource(conceptDTO.getId());
        try {
            update(conceptDTO);
        } catch (ObjectNotFoundException e) {
            result.setMessage(e.getLocalizedMessage());
            result.setStatus(BulkOperationResultDTO.Status.OBJECT_NOT_FOUND);
        } catch (ObjectExistsException e) {
            result.setMessage(e.getLocalizedMessage());
            result.setStatus(BulkOperationResultDTO.Status.OBJECT_EXISTS);
        } catch (ServiceException e) {
            result.setMessage(e.getLocalizedMessage());
            result.setStatus(BulkOperationResultDTO.Status.SERVICE_EXCEPTION);
        }
        return result;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#updateWithResults(java.util.List)
     */
    @Override
    @Transactional
    public List<BulkOperationResultDTO> updateWithResults(final List<ConceptDTO> conceptDTOs) {
        ParamUtils.checkForNull("conceptDTOs", conceptDTOs, logger);

        final List<BulkOperationResultDTO> results = new ArrayList<BulkOperationResultDTO>(
            conceptDTOs.size());

        // Unlike update(List), a failing item does not stop the loop; the results match the input
        // one to one and in order.
        for (ConceptDTO conceptDTO : conceptDTOs) {
            final BulkOperationResultDTO result = updateWithResult(conceptDTO);
            results.add(result);
        }
        return results;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#delete(java.lang.String)
     */
    @Override
    @Transactional
    @SuppressWarnings("PMD.AvoidCatchingGenericException")
    public void delete(final String id) throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("id", id, logger);

        Concept concept;
        try {
            concept = conceptDAO.getWithId(id);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch concept with id = '" + id + "'.", e);
            throw new ServiceException("Error, unable to fetch concept with id = '" + id + "'.", e);
        }

        if (concept == null) {
            logger.log(Level.ERROR, "Error, concept with id = '" + id + "' doesn't exist.");
            throw new ObjectNotFoundException(
                ResourceBundle.getString("concept.notFound.error.fmt.txt", id));
        }

        try {
            // The entity is deleted first, and the parent's child list is adjusted in memory
            // afterwards.
            conceptDAO.delete(concept);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to delete concept.", e);
            throw new ServiceException(ResourceBundle.getString("concept.delete.error.txt"), e);
        }

        Concept parentConcept = concept.getParent();
        if (parentConcept != null) {
            // The top-level concept's children are left alone. For any other parent, the deleted
            // concept is removed from its children and the parent's invalid-child flag is
            // recomputed without it.
            if (!parentConcept.isTopLevelConcept()) {
                parentConcept.getChildren().remove(concept);
                parentConcept.updateHasInvalidChild();
            }
        }

        Project project = concept.getProject();
        project.setOutOfDate(conceptsTask);
        projectDAO.save(project);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralnoro.ta.service.ConceptService#delete(List<String>)
     */
    @Override
    @Transactional
    @SuppressWarnings("PMD.AvoidCatchingGenericException")
    public void delete(final List<String> ids) throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("ids", ids, logger);

        // Ids are deleted in order, and the first failure stops the loop.
        for (String id : ids) {
            delete(id);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#deleteWithResult(java.lang.String)
     */
    @Override
    @Transactional
    public BulkOperationResultDTO deleteWithResult(final String id) {
        ParamUtils.checkForNull("id", id, logger);

        final BulkOperationResultDTO dto = new BulkOperationResultDTO();
        dto.setResource(id);
        try {
            delete(id);
            // Success is recorded with an empty message; failures carry the exception's localized
            // message.
            dto.setStatus(BulkOperationResultDTO.Status.SUCCESS);
            dto.setMessage("");
        } catch (ObjectNotFoundException e) {
            dto.setStatus(BulkOperationResultDTO.Status.OBJECT_NOT_FOUND);
            dto.setMessage(e.getLocalizedMessage());
        } catch (ServiceException e) {
            dto.setStatus(BulkOperationResultDTO.Status.SERVICE_EXCEPTION);
            dto.setMessage(e.getLocalizedMessage());
        }
        return dto;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#deleteWithResult(java.util.List)
     */
    @Override
    @Transactional
    public List<BulkOperationResultDTO> deleteWithResult(final List<String> ids) {
        ParamUtils.checkForNull("ids", ids, logger);

        final List<BulkOperationResultDTO> results = new ArrayList<BulkOperationResultDTO>(
            ids.size());

        // Each id gets its own result, so one failure does not prevent the remaining deletions.
        for (String id : ids) {
            results.add(deleteWithResult(id));
        }
        return results;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#validateAll(String)
     */
    @Override
    @Transactional
    public List<ConceptDTO> validateAll(final String projectId)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);

        Project project;
        try {
            // A DAO failure becomes ServiceException and a missing project becomes
            // ObjectNotFoundException. Validation itself runs through the private validate, which
            // opens and closes its own workspace service.
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR,
                "Error, unable to fetch project with id = \"" + projectId + "\".", e);
            throw new ServiceException(
                ResourceBundle.getString("project.fetching.error.fmt.txt", projectId));
        }

        if (null == project) {
            logger.log(Level.ERROR,
                "Error, project with id = \"" + projectId + "\" doesn't exist.");
            throw new ObjectNotFoundException(
                ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        // Passing true is what separates this method from validateAllReturnAll, which passes
        // false; both save the project before building the read-only DTO list.
        final List<Concept> invalidConcepts = validate(project, project.getConcepts(), true);
        projectDAO.save(project);
        return Collections.unmodifiableList(DTOUtils.buildConceptDTOsNoValue(invalidConcepts, false));
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#validateAllReturnAll(String)
     */
    @Override
    @Transactional
    public List<ConceptDTO> validateAllReturnAll(final String projectId)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("projectId", projectId, logger);

        Project project;
        try {
            project = projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR,
                "Error, unable to fetch project with id = \"" + projectId + "\".", e);
            throw new ServiceException(
                ResourceBundle.getString("project.fetching.error.fmt.txt", projectId));
        }

        if (null == project) {
            logger.log(Level.ERROR,
                "Error, project with id = \"" + projectId + "\" doesn't exist.");
            throw new ObjectNotFoundException(
                ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }

        final List<Concept> concepts = validate(project, project.getConcepts(), false);
        projectDAO.save(project);
        return Collections.unmodifiableList(DTOUtils.buildConceptDTOsNoValue(concepts, false));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#validate(ConceptDTO)
     */
    @Override
    @Transactional
    @SuppressWarnings("PMD.AvoidCatchingGenericException")
    public ConceptDTO validate(final ConceptDTO conceptDTO)
            throws ObjectNotFoundException, ServiceException {
        ParamUtils.checkForNull("conceptDTO", conceptDTO, logger);

        Concept concept;
        try {
            // The DTO's id finds the stored concept; beyond that, only the DTO's value is used.
            concept = conceptDAO.getWithId(conceptDTO.getId());
        } catch (Exception e) {
            logger.log(Level.ERROR,
                "Error, unable to fetch concept with id = \"" + conceptDTO.getId() + "\".", e);
            throw new ServiceException(
                ResourceBundle.getString("concept.fetching.error.fmt.txt", conceptDTO.getId()), e);
        }

        if (null == concept) {
            logger.log(Level.ERROR,
                "Error, concept with id = \"" + conceptDTO.getId() + "\" doesn't exist.");
            throw new ObjectNotFoundException(
                ResourceBundle.getString("concept.notFound.error.fmt.txt", conceptDTO.getId()));
        }

        // The rule text from the DTO is placed on the entity before validation, so the edited text
        // is what gets checked, and it is saved together with the outcome.
        concept.setValue(StringUtils.fixRuleValue(conceptDTO.getValue()));
        final List<Concept> concepts = new ArrayList<Concept>();
        concepts.add(concept);
        
        final List<Concept> validatedConcepts = validate(concept.getProject(), concepts, false);        
        conceptDAO.save(concept);
        
        // If validation returns nothing for this concept, the concept itself is used so that
        // get(0) always has an element; the DTO is built without the value.
        if (validatedConcepts.size() == 0) {
            validatedConcepts.add(concept);
        }
        return DTOUtils.buildConceptDTONoValue(validatedConcepts.get(0), false);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.ta.service.ConceptService#test(ConceptDTO, String)
     */
    @Override
    @Transactional
    @SuppressWarnings("PMD.AvoidCatchingGenericException")
    public DocumentDTO test(final ConceptDTO conceptDTO, String text)
            throws ObjectNotFoundException, ServiceException, SyntaxErrorException {
        // Test-runs the rule text from the DTO against the given text and returns that text as a
        // document annotated with the matches. The edited rule and every concept it references are
        // written as config, compiled, applied to a one-row dataset, and the resulting positions
        // are read back and turned into annotations.
        ParamUtils.checkForNull("conceptDTO", conceptDTO, logger);
        ParamUtils.checkForNull("text", text, logger);

        Concept concept;
        try {
            concept = conceptDAO.getWithId(conceptDTO.getId());
        } catch (Exception e) {
            logger.log(Level.ERROR,
                "Error, unable to fetch concept with id = \"" + conceptDTO.getId() + "\".", e);
            throw new ServiceException(
                ResourceBundle.getString("concept.fetching.error.fmt.txt", conceptDTO.getId()), e);
        }

        if (null == concept) {
            logger.log(Level.ERROR,
                "Error, concept with id = \"" + conceptDTO.getId() + "\" doesn't exist.");
            throw new ObjectNotFoundException(
                ResourceBundle.getString("concept.notFound.error.fmt.txt", conceptDTO.getId()));
        }

        Project project = concept.getProject();
        
        // Truncate the text, if necessary
        try {
            // Text longer than 32767 UTF-8 bytes is cut to its first 32767 bytes and decoded
            // again; a 40000-byte input keeps 32767 bytes. The UTF-8 charset is always present in
            // Java, so the catch only logs.
            byte[] textBytes = text.getBytes("UTF-8");
            if (textBytes.length > 32767) {
                text = new String(Arrays.copyOf(textBytes, 32767), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            logger.log(Level.ERROR, "Failed to truncate text.");
        }
        
        Document document = new Document("1");
        com.ralnoro.ta.model.Field textField = new com.ralnoro.ta.model.Field("text", text);
        // The document is flagged as using UTF-8 offsets, the encoding this method uses for the
        // text throughout.
        document.setOffsetsInUTF8(true);
        
        // Only write to SAS if the text is not empty and the concept is defined and enabled
        if (!text.trim().isEmpty() && conceptDTO.getValue() != null && conceptDTO.isEnabled()) {
            // Whitespace-only text, a DTO without rule text, or a disabled concept skips the run
            // and falls through to echoing the text. Here the DTO's rule text replaces the stored
            // one on the entity, so the reference walk and the generated config reflect the edit.
            concept.setValue(StringUtils.fixRuleValue(conceptDTO.getValue()));            
            
            // Build the config
            List<Concept> concepts = new ArrayList<Concept>();            
            // Collects this concept and every non-predefined concept its rules reach, so the
            // generated config includes them too.
            getReferencedConcepts(concept, concepts);

            String conceptsSyntaxConfig = Concepts.buildSyntaxConfig(concepts);
            logger.log(Level.INFO, "Concepts syntax config:" + System.getProperty(
                    "line.separator") + conceptsSyntaxConfig);

            String conceptsConfig = Concepts.buildConfig(concepts);
            logger.log(Level.INFO, "Concepts LITI config:" + System.getProperty(
                    "line.separator") + conceptsConfig);

            // The file names come from project properties and are later joined to the project's
            // config directory with the server's file separator.
            String conceptsSyntaxConfigFilename = project.getProperty(
                Property.CONCEPTS_TEST_SYNTAX_CONFIG_FILENAME);
            logger.log(Level.INFO, "Concepts syntax config filename: "
                    + conceptsSyntaxConfigFilename);

            String conceptsConfigFilename = project.getProperty(
                Property.CONCEPTS_TEST_CONFIG_FILENAME);
            logger.log(Level.INFO, "Concepts config filename: " + conceptsConfigFilename);

            String conceptsBinaryFilename = project.getProperty(
                Property.CONCEPTS_TEST_BINARY_FILENAME);
            logger.log(Level.INFO, "Concepts binary filename: " + conceptsBinaryFilename);

            WorkspaceServiceInterface workspaceService = null;
            WorkspaceServiceHelper workspaceServiceHelper = null;
            String fileSeparator = null;
            try {
                // A workspace service is opened for the project's library. It is reused for
                // writing, compiling, running and cleanup, and destroyed on each exit path.
                Library projectLibrary = libraryService.getLibraryById(
                    new ObjectIdentity(31L, project.getLibraryId()));
                workspaceService = getWorkspaceService(projectLibrary);
                workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
                fileSeparator = WorkspaceUtils.getServerFileSeparator(workspaceServiceHelper);

                ConceptUtils.writeConfig(project.getConfigDirectory(),
                    conceptsSyntaxConfigFilename, conceptsConfigFilename,
                    conceptsSyntaxConfig, conceptsConfig, workspaceService, fileSeparator);
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to write config file for concept.", e);

                // The workspace is destroyed here before throwing, because this path never reaches
                // the finally block further down.
                try {
                     if (null != workspaceService) {
                        workspaceService.destroy();
                    }
                } catch (Exception de) {
                    logger.log(Level.ERROR, "Error, unable to cleanup WIP services.", de);
                }

                throw new ServiceException(
                    ResourceBundle.getString("concept.testRule.error.txt", e));
            }

            // Validate and compile the config
            try {
                // The language and the include-predefined flag are passed so that compilation
                // follows the project's settings.
                ConceptUtils.validateAndCompileConfig(project.getConfigDirectory(),
                    conceptsSyntaxConfigFilename, conceptsConfigFilename,
                    conceptsBinaryFilename, workspaceService, fileSeparator, 
                        project.getProperty(Property.LANGUAGE),
                        project.getBooleanProperty(Property.INCLUDE_PREDEFINED_CONCEPTS));
            } catch (Exception e) {
                try {
                    if (null != workspaceService) {
                        workspaceService.destroy();
                    }
                } catch (Exception de) {
                    logger.log(Level.ERROR, "Error, unable to cleanup WIP services.", de);
                }
                
                // A ServiceException from compilation is treated as a rule error: the collected
                // concepts are validated, the ones returned as invalid are saved, and the caller
                // gets a SyntaxErrorException carrying the DTO. Any other exception is a generic
                // test failure. The workspace has already been destroyed at this point; validate
                // opens its own.
                if (e instanceof ServiceException) {
                    final List<Concept> validatedConcepts = validate(project, concepts, true);
                    for (Concept validatedConcept : validatedConcepts) {
                        conceptDAO.save(validatedConcept);
                    }
                    throw new SyntaxErrorException(
                        ResourceBundle.getString("concept.invalid.error.txt"), conceptDTO);
                } else {
                    logger.log(Level.ERROR, "Error, unable to validate and compile config file for concept.", e);
                    throw new ServiceException(ResourceBundle.getString("concept.testRule.error.txt", e));
                }
            }

            // The config is valid; update the validity of the concepts in the database
            for (Concept validatedConcept : concepts) {
                // Compilation succeeded, so every collected concept, including the referenced
                // ones, is marked valid with no pending validation and an empty message, then
                // saved.
                validatedConcept.setValid(true);
                validatedConcept.setValidationNeeded(false);
                validatedConcept.setValidationMessage("");
                conceptDAO.save(validatedConcept);
            }

            DataServiceInterface dataService = null;
            LibrefServiceInterface librefService = null;
            DatasetServiceInterface tempDocsDatasetService = null;
            DataConnectionServiceInterface dataConnectionService = null;
            DatasetServiceInterface resultDatasetService = null;
            FileServiceInterface fileService = null;
            try {
                // Each service obtained below is released in the finally block, roughly in reverse
                // order of acquisition, and the null checks there cover failures part-way through.
                dataService = workspaceService.getDataService(null);

                String tempDocsDs = "_temp_docs";
                String textCol = "text";

                // Create the documents dataset
                CreateDatasetType createDataset = new CreateDatasetType();
                createDataset.setDatasetName(tempDocsDs);
                DatasetColumnType textDatasetColumn = new DatasetColumnType();
                textDatasetColumn.setName(textCol);
                textDatasetColumn.setColumnType(BaseTypeEnum.BASE_TYPE_CHARACTER);
                // The character column is sized to the text's UTF-8 byte length so that the single
                // cell fits; "héllo" needs 6 bytes, not 5. The text is non-blank here, so the
                // length is at least 1.
                textDatasetColumn.setLength(BigInteger.valueOf(text.getBytes("UTF-8").length));
                createDataset.getColumns().add(textDatasetColumn);

                AssignLibrefType assignLibref = new AssignLibrefType();
                assignLibref.setLibrefName("work");
                // The temporary documents dataset is created in the "work" libref assigned here.
                librefService = dataService.assignLibref(assignLibref);

                tempDocsDatasetService = librefService.createDataset(createDataset);
                CellType textCell = new CellType();
                textCell.setColumnName(textCol);
                textCell.setContent(text);
                RowDataType rowData = new RowDataType();
                rowData.getCells().add(textCell);
                tempDocsDatasetService.appendRow(rowData);
                // The dataset holds exactly one row, the text, and is closed before the macro code
                // is submitted.
                tempDocsDatasetService.close();

                // Run ta_ds_apply_concepts to create the category position dataset
                String categoryPosDs = "_temp_category_pos_ds";
                List<String> sasCode = new ArrayList<String>();
                // Macro variables name the input dataset, text column, output dataset, language
                // and compiled binary path. The catalog entry is included to define
                // ta_ds_apply_concepts, which is then called with those variables.
                sasCode.add("%let in_docs=" + tempDocsDs + ";");
                sasCode.add("%let document_column=" + textCol + ";");
                sasCode.add("%let category_pos_ds=" + categoryPosDs + ";");
                sasCode.add("%let language='" + project.getProperty(Property.LANGUAGE) + "';");

                // Backslashes in the path are escaped before the path is placed inside the quoted
                // macro value.
                String binaryPath = StringUtils.escapeBackslashes(project.getConfigDirectory() +
                    fileSeparator + conceptsBinaryFilename);
                sasCode.add("%let binary_path='" + binaryPath + "';");
                sasCode.add("filename temp catalog \"sashelp.untxtan.ta_ds_apply_concepts.source\";");
                sasCode.add("%include temp;");                
                sasCode.add("%ta_ds_apply_concepts(&in_docs, &document_column, &category_pos_ds, &binary_path, language=&language);");
                workspaceServiceHelper.submitSASCode(sasCode, true);

                // Fetch the concept positions for the specified document
                dataConnectionService = dataService.createDataConnection(null);
                // Single quotes in the concept name are doubled so that the name stays one quoted
                // literal. A name it's becomes 'it''s', giving "... FROM _temp_category_pos_ds
                // WHERE name = 'it''s' ORDER BY ...".
                Object[] queryValues = new Object[] {categoryPosDs,
                    "'" + concept.getName().replace("'", "''") + "'"};
                String queryStr = MessageFormat.format(SELECT_DOCUMENT_ANNOTATIONS, queryValues);
                logger.log(Level.INFO, "Query String: " + queryStr);

                resultDatasetService = dataConnectionService.executeQuery(queryStr);

                String lastFactId = "";
                Annotation annotation = null;       
                // Pages are read with viewNext until one reports isAfterLast, and each page's rows
                // are handled in query order.
                for (ResultSetViewType resultSetView = resultDatasetService.viewNext(); !resultSetView.
                        isAfterLast(); resultSetView = resultDatasetService.viewNext()) {
                    for (RowType row : resultSetView.getRows()) {
                        List<CellType> cells = row.getRowData().getCells();

                        // Offsets arrive as text and may carry a decimal part, so they are parsed
                        // as Float and truncated; " 12.0 " gives 12.
                        int startOffset = Float.valueOf(cells.get(0).getContent().trim()).intValue();
                        int endOffset = Float.valueOf(cells.get(1).getContent().trim()).intValue();
                        String argName = cells.get(2).getContent().trim();
                        String argMatch = cells.get(3).getContent().trim();
                        String factId = null;
                        CellType factIdCell = cells.get(4);
                        // A missing fact-id cell leaves factId null, which makes the match a plain
                        // highlight instead of a fact.
                        if (factIdCell.getMissing() == null) {
                            factId = factIdCell.getContent().trim();
                        }
                        
                        // A row with an empty argument name starts a new match: the annotation
                        // built so far is flushed to the field, and the new one is a FACT if it
                        // has a fact id, otherwise a HIGHLIGHT. A row with an argument name adds a
                        // tag only when its fact id equals the last fact id seen. Rows
                        // (5,10,'',f1), (5,10,'who',f1), (20,25,'',missing) give FACT 5-10 tagged
                        // "who", then HIGHLIGHT 20-25.
                        if (argName.isEmpty()) {
                            // Add the annotation found in the last iteration
                            if (annotation != null) {
                                textField.getAnnotations().add(annotation);
                            }
                            
                            // Create new annotation
                            if (factId != null && !factId.isEmpty()) {
                                lastFactId = factId;
                                annotation = new Annotation(Annotation.Type.FACT, startOffset, endOffset);
                            } else {
                                annotation = new Annotation(Annotation.Type.HIGHLIGHT, startOffset, endOffset);
                            }
                        } else {
                            // Add the factTag to the annotation created above
                            if (lastFactId.equals(factId)) {
                                annotation.addFactTag(argName, argMatch);
                            }
                        }
                    }
                }

                // Add the last annotation found
                if (annotation != null) {
                    textField.getAnnotations().add(annotation);
                }
                
                document.getFields().add(textField);

                // Clean up config files for next use
                fileService = workspaceService.getFileService();
                // The generated config files are removed only on this success path; the failure
                // paths above leave them in place.
                ConceptUtils.cleanConfig(project.getConfigDirectory(),
                    conceptsSyntaxConfigFilename, conceptsConfigFilename,
                    conceptsBinaryFilename, fileService, fileSeparator);            
            } catch (ResultSetViewingServiceExceptionHolder e) {
                // A result-set viewing failure is reported as text holding characters the session
                // encoding cannot represent; all other failures become the generic test error.
                logger.log(Level.ERROR, "Unsupported characters for the SAS session encoding.");
                throw new ServiceException(ResourceBundle.getString("concept.unsupportedCharacter.error.txt"), e);
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to test concept with provided text.", e);
                throw new ServiceException(ResourceBundle.getString("concept.testRule.error.txt", e));
            } finally {
                // All the destroys share one try, so an exception from one is logged and ends the
                // cleanup.
                try {
                    if (null != fileService) {
                        fileService.destroy();
                    }
                    if (null != resultDatasetService) {
                        resultDatasetService.destroy();
                    }
                    if (null != dataConnectionService) {
                        dataConnectionService.destroy();
                    }
                    if (null != librefService) {
                        librefService.destroy();
                    }
                    if (null != dataService) {
                        dataService.destroy();
                    }
                    if (null != workspaceService) {
                        workspaceService.destroy();
                    }
                } catch (Exception e) {
                    logger.log(Level.ERROR, "Error, unable to cleanup WIP services.", e);
                }
            }

            return DTOUtils.buildDocumentDTO(document);
        }
        
        // Just echo the text back
        document.getFields().add(textField);
        // Echo path: no workspace is opened, nothing is saved, and the document carries the
        // possibly truncated text with no annotations.
        return DTOUtils.buildDocumentDTO(document);
    }
    
    /**
     * Sets every concept in the project, at any depth, to the default priority, saves the project,
     * then returns the same first-level listing that list produces.
     */
    @Override
    @Transactional
    public List<ConceptDTO> resetAllPriorities(String projectId) throws ObjectNotFoundException {
        ParamUtils.checkForNull("projectId", projectId, logger);
        final Project project = projectDAO.getById(projectId);
        
        if (project == null) {
            logger.log(
                Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(
                ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }
        List<Concept> concepts = project.getConcepts();
        for (Concept concept: concepts) {
            concept.setPriority(ServiceConstants.DEFAULT_CONCEPT_PRIORITY);
        }
        projectDAO.save(project);        
        return list(projectId);
    }

    // Setters for Spring
    /**
     * @param libraryService the libraryService to set
     */
    public void setLibraryService(final LibraryService libraryService) {
        // Spring calls these setters before afterPropertiesSet checks them.
        this.libraryService = libraryService;
    }

    /**
     * @param projectDAO the projectDAO to set
     */
    public void setProjectDAO(final ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    /**
     * @param conceptDAO the conceptDAO to set
     */
    public void setConceptDAO(final ConceptDAO conceptDAO) {
        this.conceptDAO = conceptDAO;
    }

    /**
     * @param conceptsTask the conceptsTask to set
     */
    public void setConceptsTask(final Task conceptsTask) {
        this.conceptsTask = conceptsTask;
    }
    
    /**
     * Set the english Predefined concepts
     * @param englishPreDefinedConcepts
     */
    public void setEnglishPreDefinedConcepts(final List<Concept> englishPreDefinedConcepts) {
        // Each language setter stores its list under an upper-case key; a later call for the same
        // language replaces the earlier list.
        languagePredefinedConceptMap.put("ENGLISH", englishPreDefinedConcepts);
    }
    
    /**
     * Set the german Predefined concepts
     * @param germanPreDefinedConcepts
     */
    public void setGermanPreDefinedConcepts(final List<Concept> germanPreDefinedConcepts) {
        languagePredefinedConceptMap.put("GERMAN", germanPreDefinedConcepts);
    }
    
    /**
     * Set the french Predefined concepts
     * @param frenchPreDefinedConcepts
     */
    public void setFrenchPreDefinedConcepts(final List<Concept> frenchPreDefinedConcepts) {
        languagePredefinedConceptMap.put("FRENCH", frenchPreDefinedConcepts);
    }
    
    /**
     * Set the chinese Predefined concepts
     * @param chinesePreDefinedConcepts
     */
    public void setChinesePreDefinedConcepts(final List<Concept> chinesePreDefinedConcepts) {
        languagePredefinedConceptMap.put("CHINESE", chinesePreDefinedConcepts);
    }

    /**
     * Set the dutch Predefined concepts
     * @param dutchPreDefinedConcepts
     */
    public void setDutchPreDefinedConcepts(final List<Concept> dutchPreDefinedConcepts) {
        languagePredefinedConceptMap.put("DUTCH", dutchPreDefinedConcepts);
    }
    
     /**
     * Set the spanish Predefined concepts
     * @param spanishPreDefinedConcepts
     */
    public void setSpanishPreDefinedConcepts(final List<Concept> spanishPreDefinedConcepts) {
        languagePredefinedConceptMap.put("SPANISH", spanishPreDefinedConcepts);
    }
    
    /**
     * Set the italian Predefined concepts
     * @param italianPreDefinedConcepts
     */
    public void setItalianPreDefinedConcepts(final List<Concept> italianPreDefinedConcepts) {
        languagePredefinedConceptMap.put("ITALIAN", italianPreDefinedConcepts);
    }
    
    /**
     * Set the portuguese Predefined concepts
     * @param portuguesePreDefinedConcepts
     */
    public void setPortuguesePreDefinedConcepts(final List<Concept> portuguesePreDefinedConcepts) {
        languagePredefinedConceptMap.put("PORTUGUESE", portuguesePreDefinedConcepts);
    }
    
    /**
     * Set the korean Predefined concepts
     * @param koreanPreDefinedConcepts
     */
    public void setKoreanPreDefinedConcepts(final List<Concept> koreanPreDefinedConcepts) {
        languagePredefinedConceptMap.put("KOREAN", koreanPreDefinedConcepts);
    }
    
    /**
     * Set the russian Predefined concepts
     * @param russianPreDefinedConcepts
     */
    public void setRussianPreDefinedConcepts(final List<Concept> russianPreDefinedConcepts) {
        languagePredefinedConceptMap.put("RUSSIAN", russianPreDefinedConcepts);
    }
    
    /**
     * Set the finnish Predefined concepts
     * @param finnishPreDefinedConcepts
     */
    public void setFinnishPreDefinedConcepts(final List<Concept> finnishPreDefinedConcepts) {
        languagePredefinedConceptMap.put("FINNISH", finnishPreDefinedConcepts);
    }
    
    /**
     * Set the turkish Predefined concepts
     * @param turkishPreDefinedConcepts
     */
    public void setTurkishPreDefinedConcepts(final List<Concept> turkishPreDefinedConcepts) {
        languagePredefinedConceptMap.put("TURKISH", turkishPreDefinedConcepts);
    }
    
    /**
     * Set the japanese Predefined concepts
     * @param japanesePreDefinedConcepts
     */
    public void setJapanesePreDefinedConcepts(final List<Concept> japanesePreDefinedConcepts) {
        languagePredefinedConceptMap.put("JAPANESE", japanesePreDefinedConcepts);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // Startup fails if any of these four collaborators is missing. The predefined concept
        // lists are optional, and a language that was never set only makes listPredefined return
        // an empty list.
        Assert.notNull(libraryService);
        Assert.notNull(projectDAO);
        Assert.notNull(conceptDAO);
        Assert.notNull(conceptsTask);
    }

    /**
     * Opens a workspace service for the project's library just for this validation and delegates
     * to ConceptUtils.validate with the project's language and the returnOnlyInvalid flag. The
     * service is destroyed in finally whether validation succeeds or not. Any failure, including
     * the library lookup, is wrapped as ServiceException naming the project id.
     */
    private List<Concept> validate(final Project project, final List<Concept> concepts,
        final boolean returnOnlyInvalid) throws ServiceException {
        WorkspaceServiceInterface workspaceService = null;
        try {
            Library projectLibrary = libraryService.getLibraryById(
                new ObjectIdentity(31L, project.getLibraryId()));
            workspaceService = getWorkspaceService(projectLibrary);
            
            return ConceptUtils.validate(workspaceService, project, concepts,
                    returnOnlyInvalid, project.getProperty(Property.LANGUAGE));
        } catch (Exception e) {     
            logger.log(Level.ERROR,
                "Error, unable to validate all concepts config for project with id = \"" + project.getId()
                + "\".", e);
            throw new ServiceException(
                ResourceBundle.getString("concept.validateConfig.error.fmt.txt", project.getId()), e);
        } finally {
            try {
                if (null != workspaceService) {
                    workspaceService.destroy();
                }
            } catch (Exception e) {
                logger.log(Level.ERROR, "Error, unable to cleanup WIP services.", e);
            }
        }
    }

    // Collects the concept and, recursively, the non-predefined concepts its rules reference.
    private List<Concept> getReferencedConcepts(Concept concept, 
            List<Concept> referencedConcepts) {
        // Adding the concept before scanning its rules is what stops cycles: with A naming B and B
        // naming A, the list becomes [A, B], and the second visit to A is skipped by contains.
        referencedConcepts.add(concept);
        if (concept.getValue() != null && !concept.getValue().isEmpty()) {
            // Rule text is scanned one line at a time, splitting on LF or CRLF.
            String valueLines[] = concept.getValue().split("\\r?\\n");
            for (String valueLine: valueLines) {
                List<String> referencedConceptNames = ConceptUtils.
                        getReferencedConceptNames(valueLine);
                for (String name : referencedConceptNames) {
                    // Names are resolved within the same project. Unknown names return null and
                    // are ignored, and predefined concepts are never added or followed.
                    Concept refConcept = conceptDAO.getWithName(concept.getProject(), name);
                    if (refConcept != null && !refConcept.getPreDefined() && 
                            !referencedConcepts.contains(refConcept)) {
                        getReferencedConcepts(refConcept, referencedConcepts);
                    }
                }
            }
        }
        // The same list instance that was passed in is returned, filled in visit order.
        return referencedConcepts;
    } 
       

}
