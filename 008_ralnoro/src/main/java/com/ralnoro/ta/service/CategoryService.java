package com.ralnoro.ta.service;

import com.ralnoro.ta.dto.BulkOperationResultDTO;
import com.ralnoro.ta.dto.CategoryDTO;
import com.ralnoro.ta.dto.DocumentDTO;
import com.ralnoro.ta.dto.TopicDTO;

import java.util.Collection;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Define the category services to be provided by the Text Analytics module.
 */
public interface CategoryService {
  /**
   * Create Categories for the given Topics.  This operation wipes out all existing Categories.
   *
   * @param projectId the ID of the Project
   * @param topics    a list of Topics with ancestors that will be used to generate the Categories.
   */
  void createFromTopics(String projectId, Collection<TopicDTO> topics)
      throws ObjectNotFoundException, ObjectExistsException, ServiceException;

  /**
   * Return the list of Categories associated with the given ProjectDTO.
   *
   * @param projectId the ID of the ProjectDTO
   * @return the Categories
   */
  List<CategoryDTO> list(String projectId) throws ObjectNotFoundException, ServiceException;

  /**
   * Return the list of Categories that are immediate children of the given parent Category.
   *
   * @param parentId the ID of the parent Category
   * @return the list of child Categories
   * @throws ObjectNotFoundException
   */
  List<CategoryDTO> listChildren(String parentId) throws ObjectNotFoundException;

  /**
   * Create a new Category.
   *
   * @param projectId the ID of the Project with which the Category is associated
   * @param category  the Category to be created
   * @throws ObjectNotFoundException if the Project does not exist
   * @throws ObjectExistsException   if a Category already exists with the given values
   */
  CategoryDTO create(String projectId, CategoryDTO category)
      throws ObjectNotFoundException, ObjectExistsException, ServiceException;

  /**
   * Update a Category with the provided updates.
   *
   * @param category the Category to be updated
   * @throws ObjectNotFoundException if the Category does not exist
   */
  void update(CategoryDTO category) throws ObjectNotFoundException, ObjectExistsException, ServiceException;

  /**
   * Delete the given Category
   *
   * @param id the ID of the Category to be deleted
   * @throws ObjectNotFoundException if the Category does not exist
   */
  void delete(String id) throws ObjectNotFoundException, ServiceException;

  /**
   * Validate a Category.
   *
   * @param category is an instance of CategoryDTO
   * @throws ObjectNotFoundException if the Category does not exist
   */
  CategoryDTO validate(CategoryDTO category) throws ServiceException, ObjectNotFoundException;

  /**
   * Validates all categories that are children of the provided project.
   *
   * @param projectId The ID of the project to validate.
   * @return A list of DTOs describing any validation issues, empty if no issues are found.
   * @throws ObjectNotFoundException Thrown if the projectId refers to a nonexistent project.
   */
  List<CategoryDTO> validateAll(String projectId) throws ObjectNotFoundException, ServiceException;

  /**
   * Test the given Category against the provided text.
   *
   * @param category the Category to be tested
   * @param text     the text to be tested against
   * @throws ObjectNotFoundException if the Category does not exist
   */
  DocumentDTO test(CategoryDTO category, String text)
      throws ObjectNotFoundException, ServiceException, SyntaxErrorException;

  /**
   * Deletes each listed Category and reports a per-item outcome instead of throwing, so one
   * missing ID does not stop the rest.
   */
  List<BulkOperationResultDTO> deleteWithResult(List<String> categoryIds);

  /**
   * Delete all the given Categories
   *
   * @param ids the IDs of the Categories to be deleted
   * @throws ObjectNotFoundException if any of the Categories does not exist
   */
  void delete(List<String> ids) throws ObjectNotFoundException, ServiceException;

  /**
   * Get the list of CategoryDTO variables for a specified category.
   *
   * @param categoryId
   * @return finalVariableList
   */
  List<CategoryDTO> listVariables(String categoryId) throws ObjectNotFoundException;

  /**
   * Returns the single Category with this ID. Unlike getWithReferences, no ancestors are included.
   */
  CategoryDTO get(String id) throws ObjectNotFoundException;

  /**
   * Gets the specified category and all ancestor categories.
   * @param categoryId The ID of the Category to get
   * @return The Categories.  The first item is the specified category, and the
   * remaining items are each category's parent, with the parent's parent immediately next,
   * and so on.
   * @throws ObjectNotFoundException Thrown if the provided categoryId does not refer to a Category.
   */
  @Transactional(readOnly = true)
  List<CategoryDTO> getWithReferences(String categoryId) throws ObjectNotFoundException;
}
