package com.ralnoro.ta.service;

import com.ralnoro.ta.dto.BulkOperationResultDTO;
import com.ralnoro.ta.dto.ConceptDTO;
import com.ralnoro.ta.dto.DocumentDTO;

import java.util.List;

/**
 * Concept Service to perform Concept related operations.
 */
public interface ConceptService {

  /**
   * List Concepts.
   *
   * @param projectId The id of the project for which we need the Concepts.
   * @return The list of Concepts.
   */
  List<ConceptDTO> list(String projectId) throws ObjectNotFoundException, ServiceException;

  /**
   * List Concepts at a specified parent.
   *
   * @param parentId  The id of the parent Concept to list
   * @return The list of Concepts.
   */
  List<ConceptDTO> listChildren(String parentId) throws ObjectNotFoundException, ServiceException;

  /**
   * List the Predefined Concepts.
   *
   * @param projectId The id of the Project.
   * @return The list of Predefined Concepts.
   */
  List<ConceptDTO> listPredefined(String projectId) throws ServiceException;

  /**
   * Get the Concept represented by the provided id.
   *
   * @param id to represent the Concept
   * @return The Concept with the given id if it exists
   */
  ConceptDTO get(String id) throws ObjectNotFoundException;

  /**
   * Get the Concept and the references for the given id
   *
   * @param id to represent the Concept
   * @return The list of concepts for the given id if it exists
   */
  List<ConceptDTO> getWithReferences(String id) throws ObjectNotFoundException;

  /**
   * Create a Concept under a given id.
   *
   * @param id The id of the ProjectDTO
   * @param concept   The Concept
   */
  ConceptDTO create(String id, ConceptDTO concept)
      throws ObjectNotFoundException,
             ObjectExistsException, ServiceException;

  /**
   * Update a ConceptDTO.
   *
   * @param concept The Concept
   */
  void update(ConceptDTO concept) throws ObjectNotFoundException, ObjectExistsException, ServiceException;

  /**
   * Sets property of given list of Concepts.
   *
   * @param conceptList   the list to update
   * @param propertyToUpdate The target property that is to be updated
   */
  void updateProperty(List<ConceptDTO> conceptList, String propertyToUpdate)
      throws ObjectNotFoundException, ObjectExistsException, ServiceException;

  /**
   * Update a single Concept and return a result object describing the outcome.
   *
   * @param concept The concept to be updated.
   * @return A result object describing the outcome of the update operation.
   */
  BulkOperationResultDTO updateWithResult(ConceptDTO concept);

  /**
   * Sets property for a list of Concepts.
   *
   * @param conceptList the list of Concepts to update
   */
  void update(List<ConceptDTO> conceptList) throws ObjectNotFoundException, ObjectExistsException, ServiceException;

  /**
   * Sets property for a list of Concepts.
   *
   * @param conceptList the list of Concepts to update
   * @return List of results detailing outcome of each item in the provided list.
   */
  List<BulkOperationResultDTO> updateWithResults(List<ConceptDTO> conceptList);

  /**
   * Delete a Concept.
   *
   * @param id The id of the Concept
   */
  void delete(String id) throws ObjectNotFoundException, ServiceException;

  /**
   * Delete a Concept and return a result object describing the outcome.
   *
   * @param id The id of the concept to be deleted.
   * @return A result object describing the outcome of the delete operation.
   */
  BulkOperationResultDTO deleteWithResult(String id);

  /**
   * Delete one list of Concepts.
   *
   * @param idList The ids of the Concept
   */
  void delete(List<String> idList) throws ObjectNotFoundException, ServiceException;

  /**
   * Delete one list of Concepts and return a list of result objects describing the outcomes.
   *
   * @param idList The ids of the Concept
   * @return A list of result objects describing the outcomes of the delete operations.
   */
  List<BulkOperationResultDTO> deleteWithResult(List<String> idList);

  /**
   * Return a list of concepts that have invalid definitions.
   *
   * @param projectId the ID of the project which we need to validate
   */
  List<ConceptDTO> validateAll(String projectId) throws ObjectNotFoundException, ServiceException;

  /**
   * Returns a complete list of Concepts with information indicating whether each is valid.
   *
   * @param projectId the ID of the project which we need the concepts for
   * @throws ObjectNotFoundException Thrown if there is no Project with the given ID.
   * @throws ServiceException        Thrown if an unexpected error occurs.
   */
  List<ConceptDTO> validateAllReturnAll(String projectId) throws ObjectNotFoundException, ServiceException;

  /**
   * Validate a Concept.
   *
   * @param concept the Concept to be validated
   */
  ConceptDTO validate(ConceptDTO concept) throws ObjectNotFoundException, ServiceException;

  /**
   * Apply a Concept to the given text to determine if it is a match.
   *
   * @param concept the Concept to be tested
   * @param text    the text to be tested against the Concept
   * @return The text, with possible additional Markup annotating the occurrences of the Concept
   */
  DocumentDTO test(ConceptDTO concept, String text) throws ObjectNotFoundException, ServiceException, SyntaxErrorException;

  /**
   * Set all the Priorities of the Concepts for a Project to zero.
   *
   * @param projectId the ID of the ProjectDTO
   * @return The result of setting all the Concepts back to zero
   */
  List<ConceptDTO> resetAllPriorities(String projectId) throws ObjectNotFoundException;
}
