package com.ralnoro.ta.service;

import com.ralnoro.ta.dto.DocumentDTO;

import java.util.List;

/**
 * Document listing and lookup scoped by project, topic, category, term or concept. The rangeMin
 * and rangeMax arguments select a window of the full result for paging.
 */
public interface DocumentService {

  /**
   * Lists a window of all documents in the project, bounded by rangeMin and rangeMax.
   */
  List<DocumentDTO> listProjectDocuments(String projectId, int rangeMin, int rangeMax)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Lists a window of the documents for the given topic within the project.
   */
  List<DocumentDTO> listTopicDocuments(String projectId, String topicId, int rangeMin, int rangeMax)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Lists a window of the documents for the given category. No project ID is passed, so the
   * category ID alone identifies them.
   */
  List<DocumentDTO> listCategoryDocuments(String categoryId, int rangeMin, int rangeMax)
      throws ObjectNotFoundException, ServiceException;

  /**
   * List the True Positive Category Documents for the specified categoryId.
   *
   * @param categoryId the ID of the Category to list
   * @param rangeMin   the first Document to list within the range
   * @param rangeMax   the last Document to list within the range
   * @return the specified Documents
   * @throws ObjectNotFoundException thrown if the specified Category does not exist
   * @throws ServiceException         thrown if an unexpected error occurs
   */
  List<DocumentDTO> listCategoryTruePositiveDocuments(String categoryId, int rangeMin, int rangeMax)
      throws ObjectNotFoundException, ServiceException;

  /**
   * List the False Positive Category Documents for the specified categoryId.
   *
   * @param categoryId the ID of the selected Category.
   * @param rangeMin   the first document to list within the range.
   * @param rangeMax   the last document to list within the range.
   * @return the specified False Positive documents.
   */
  List<DocumentDTO> listCategoryFalsePositiveDocuments(String categoryId, int rangeMin, int rangeMax)
      throws ObjectNotFoundException, ServiceException;

  /**
   * List the False Negative Category Documents for the specified categoryId.
   *
   * @param categoryId the ID of the selected Category.
   * @param rangeMin   the first document to list within the range.
   * @param rangeMax   the last document to list within the range.
   * @return the specified False Negative documents.
   */
  List<DocumentDTO> listCategoryFalseNegativeDocuments(String categoryId, int rangeMin, int rangeMax)
      throws ObjectNotFoundException, ServiceException;

  /**
   * When useStemmed is true, the term is matched in its stemmed form rather than as written.
   */
  List<DocumentDTO> listTermDocuments(String projectId, String termId, int rangeMin, int rangeMax,
                                      boolean useStemmed)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Lists a window of the documents for the given concept within the project.
   */
  List<DocumentDTO> listConceptDocuments(String projectId, String conceptId, int rangeMin,
                                         int rangeMax)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Returns one document of the project.
   */
  DocumentDTO getProjectDocument(String projectId, String documentId)
      throws ObjectNotFoundException, ServiceException;

  DocumentDTO getTopicDocument(String projectId, String topicId, String documentId)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Returns one document in the scope of the given category.
   */
  DocumentDTO getCategoryDocument(String categoryId, String documentId)
      throws ObjectNotFoundException, ServiceException;

  /**
   * The useStemmed flag should match the value used when listing, so the same document set is
   * addressed.
   */
  DocumentDTO getTermDocument(String projectId, String termId, String documentId, boolean useStemmed)
      throws ObjectNotFoundException, ServiceException;

  DocumentDTO getConceptDocument(String projectId, String conceptId, String documentId)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Counts documents across all categories of the project; listDocumentsAllCategories pages
   * through the same set.
   */
  Integer getNumDocumentsAllCategories(String projectId) throws ObjectNotFoundException, ServiceException;

  List<DocumentDTO> listDocumentsAllCategories(String projectId, int rangeMin, int rangeMax)
      throws ObjectNotFoundException, ServiceException;
}
