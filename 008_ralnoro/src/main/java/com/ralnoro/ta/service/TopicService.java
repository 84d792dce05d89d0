package com.ralnoro.ta.service;

import com.ralnoro.ta.dto.GraphDTO;
import com.ralnoro.ta.dto.TopicDTO;

import java.util.List;

/**
 * Represents the list of authorized topic service to access topic.
 */
public interface TopicService {

  /**
   * Determine whether a Topic exists with the given ID.
   *
   * @param projectId the ID of the Project that contains the Topic
   * @param topicId   the ID of the Topic
   * @return true if the Topic exists
   */
  boolean existsWithId(String projectId, String topicId) throws ObjectNotFoundException, ServiceException;

  /**
   * Return the Topic with the given ID.
   *
   * @param projectId the ID of the Project that contains the Topic
   * @param topicId   the ID of the Topic to return
   * @return the Topic with the given ID
   * @throws ObjectNotFoundException Thrown when a Topic cannot be found for the given ID
   */
  TopicDTO getById(String projectId, String topicId)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Return the list of Topics available on the Project with the given ID.
   *
   * @param projectId the ID of the Project that contains the Topic.
   * @return the list of Topics
   * @throws ObjectNotFoundException Thrown if a Project cannot be found with the given ID
   * @throws ServiceException        Thrown if an unexpected error occurs
   */
  List<TopicDTO> list(String projectId)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Merge topics into one.
   *
   * @param projectId the project which the topic is being created against.
   * @param topics    the topics to merge.
   * @return the newly merged topic combining the other supplied topics.
   */
  TopicDTO merge(String projectId, List<TopicDTO> topics)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Split the topic at this level.
   */
  List<TopicDTO> split(String projectId, TopicDTO topic)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Return the Term Cutoff value for the provided project and topic ids.
   *
   * @param projectId the project containing the topic to use.
   * @param topicId   the ID of the Topic used to determine the Term Cutoff value.
   * @return the Term Cutoff value
   * @throws ServiceException        Thrown if a server-side error occurs
   * @throws ObjectNotFoundException Thrown if no Topic can be found with the provided ID
   */
  Double getTermCutoff(String projectId, String topicId)
      throws ServiceException, ObjectNotFoundException;

  /**
   * Update the cut off value with the provided cutOffValue.
   *
   * @param projectId the project containing the given Topic
   * @param topicId   the Topic in which make the updates
   * @param cutoff    the cut off value
   * @return the Topic with the correct Terms available based on the new cut off value.
   * @throws ObjectNotFoundException Thrown if the Project or Topic does not exist
   */
  TopicDTO updateTermCutoff(String projectId, String topicId, Double cutoff)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Returns a GraphDTO instance containing the term map for the given Topic.
   *
   * @param projectId the project containing the given Topic
   * @param topicId   the ID of the Topic
   */
  GraphDTO generateTopicTermMap(String projectId, String topicId)
      throws ObjectNotFoundException, ServiceException;
}
