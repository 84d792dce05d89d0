package com.ralnoro.ta.service;

import com.ralnoro.ta.dto.MessageDTO;

import java.util.List;

/**
 * Provides service methods for accessing and managing Messages of a Project.
 */
public interface MessageService {

  /**
   * Get the list of messages in the given project.
   *
   * @param id the id representing the project
   * @return the list of messages in the project if the id is found.
   * @throws ObjectNotFoundException is thrown if the there is no project id.
   * @throws ServiceException        is thrown if an unexpected error occurs.
   */
  List<MessageDTO> list(String id) throws ObjectNotFoundException, ServiceException;

  /**
   * Delete all the messages in the given project id.
   *
   * @param id the id representing the project
   * @throws ObjectNotFoundException is thrown if the project id does not exist
   */
  void deleteAll(String id) throws ObjectNotFoundException, ServiceException;
}
