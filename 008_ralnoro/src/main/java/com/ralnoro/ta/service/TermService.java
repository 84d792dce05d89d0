package com.ralnoro.ta.service;

import com.ralnoro.ta.dto.GraphDTO;
import com.ralnoro.ta.dto.TermDTO;
import com.ralnoro.ta.dto.TermsDTO;

import java.util.List;

/**
 * Represents the list of authorized terms service to access term.
 */
public interface TermService {

  /**
   * List the Terms for the given Project.
   */
  TermsDTO list(String projectId, int rangeMin, int rangeMax)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Return a list of the Terms associated with the given Topic.
   *
   * @param topicId the ID of the Topic
   * @return the list of Terms
   * @throws ObjectNotFoundException Thrown if the Topic does not exist
   */
  TermsDTO list(String projectId, String topicId, int rangeMin, int rangeMax)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Return a list of Parent Terms for the child ID specified.
   */
  List<TermDTO> listParentTerms(String projectId, String termId)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Return a number of terms.
   */
  int getNumTerms(String projectId, Integer topicId, String keepTerm)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Returns a number of Terms.
   */
  int getNumTerms(String projectId, String topicId, Double score)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Change the keep status of the given Terms in the given Project.
   *
   * @param projectId
   * @param terms
   * @throws ObjectNotFoundException
   * @throws ServiceException
   */
  void changeKeepStatus(String projectId, List<TermDTO> terms, String keep)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Returns a GraphDTO instance for the given Project, limited by the provided separationLevel.
   */
  GraphDTO generateTermMap (String projectId, Integer separationLevel)
      throws ObjectNotFoundException, ServiceException;
}
