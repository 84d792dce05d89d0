package com.ralnoro.ta.service;

import com.ralnoro.ta.dto.BulkOperationResultDTO;
import com.ralnoro.ta.dto.ConceptDTO;
import com.ralnoro.ta.dto.ProjectDTO;
import com.ralnoro.ta.dto.ProjectExistsDTO;

import java.util.List;

/**
 * Project Service provide Project related operations and date.
 */
public interface ProjectService {

  /**
   * To check if a ProjectDTO with the given ID exists.
   *
   * @param id the ID of the ProjectDTO in question
   * @return true if a matching ProjectDTO exists; false if no ProjectDTO could be found
   */
  boolean existsWithId(String id);

  /**
   * To check if a given ProjectDTO already exists.
   *
   * @param name the name of the ProjectDTO in question
   * @return true if a matching ProjectDTO exists; false if no ProjectDTO could be found
   * @throws ServiceSecurityException Thrown if there was a case of an invalid user name or password
   */
  boolean existsWithName(String name) throws ServiceSecurityException;

  /**
   * To check if a given ProjectDTO already exists with a binaryPath, also gets the library prefix and path suffix.
   *
   * @param name        The name of the ProjectDTO in question.
   * @param language    The Language of the ProjectDTO.
   * @param binaryPath  The path to the sentiment scoring code.
   * @param description The description of the binary.
   * @return a ProjectExistsDTO with proper returned information.
   * @throws ServiceSecurityException Thrown if there was a case of an invalid user name or password
   * @throws ServiceException         Thrown for other misc. errors.
   */
  ProjectExistsDTO existsWithName(String name, String language, String binaryPath, String description)
      throws ServiceSecurityException, ServiceException;

  /**
   * Return the ProjectDTO with the given ID.
   *
   * @param id the ID of the ProjectDTO
   * @return the ProjectDTO with a matching ID
   */
  ProjectDTO getById(String id) throws ServiceException;

  /**
   * Return the ProjectDTO with the given name.
   *
   * @param name the name of the ProjectDTO
   * @return the ProjectDTO with a matching name
   * @throws ServiceSecurityException Thrown if there was a case of an invalid user name or password
   */
  ProjectDTO getByName(String name) throws ServiceException, ServiceSecurityException;

  /**
   * List all the Projects that are currently in valid state and can be opened.
   *
   * @param rangeMin  the first  Project to list within the range
   * @param rangeMax the last Project to list within the range
   * @return the list of Projects
   * @throws ServiceSecurityException thrown if an error with the user name or password occurs
   */
  List<ProjectDTO> list(int rangeMin, int rangeMax) throws ServiceException, ServiceSecurityException;

  /**
   * List all the Projects that are both in valid state and can be opened.
   *
   * @return the list of valid Projects
   * @throws ServiceSecurityException thrown if an error with the user name or password occurs
   */
  List<ProjectDTO> list() throws ServiceException, ServiceSecurityException;

  /**
   * List all Projects in the system, regardless their state or ability to be opened.
   *
   * @return the list of all Projects
   */
  List<ProjectDTO> listAll() throws ServiceException;

  /**
   * List all the Projects on which Text Analytics can run.
   *
   * @return the list of Projects
   * @throws ServiceSecurityException thrown if an error with the user name or password occurs
   */
  List<ProjectDTO> listWithBinaries() throws ServiceException, ServiceSecurityException;

  /**
   * Create a ProjectDTO with the given values.
   *
   * @param name        the name of the ProjectDTO
   * @param language    the language of the data to be processed
   * @param binaryPath  the path of the binary used for sentiment scoring
   * @param description the description of the binary
   * @return The new/created project
   * @throws ObjectExistsException    Thrown if a ProjectDTO already exists with the given data
   * @throws ServiceSecurityException Thrown if there was a case of an invalid user name or password
   * @throws ServiceException         Thrown for other misc. errors
   */
  ProjectDTO create(String name, String language, String binaryPath, String description)
      throws ObjectExistsException, ServiceException, ServiceSecurityException;

  /**
   * Update the given ProjectDTO with the provided changes.
   *
   * @param project         the ProjectDTO to be updated
   * @param stopWords       the new stop words
   * @param numTopics       the new number of topics
   * @param concepts        the new concepts
   * @param description     The new description
   * @return the updated project
   * @throws ObjectNotFoundException Thrown if the provided project does not exist
   */
  ProjectDTO update(ProjectDTO project, List<String> stopWords, String numTopics,
                    List<ConceptDTO> concepts, String description)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Delete the project corresponding to the provided ID and all its aggregate files like ngrams and events.
   *
   * @param id the ID of the project to delete
   * @param bodyName The name of the party deleting the item.
   */
  void delete(String id, String bodyName) throws ObjectNotFoundException, ServiceException;

  /**
   * Delete the given Project and all its aggregate files like ngrams and events.
   * Also allowed or disallow deletion or project's dataset.
   *
   * @param id          The ID of the Project to delete
   * @param deleteFiles boolean to allow deletion of project's data set
   * @param prjModel    The name of the party deleting the item.
   * @return true if the project files get deleted else false
   */
  boolean delete(String id, boolean deleteFiles, String prjModel) throws ObjectNotFoundException, ServiceException;

  /**
   * Delete all the given Projects.
   *
   * @param ids      the IDs of the Project to be deleted
   * @param bodyName The name of the party deleting the item.
   * @return A list of results indicating the outcome of each individual delete operation.
   */
  List<BulkOperationResultDTO> deleteWithResult(List<String> ids, String bodyName);

  /**
   * Create a response file to provide as input to the Scoring API.
   *
   * @param pathToScoreBinary The path to the apcompscore file.
   * @param id                The id of the document being scored.
   * @param document          The document being scored.
   * @param topicCreationInfo The topic generation customInfo.
   */
  void scoreExternal(String pathToScoreBinary, String id, String document, String topicCreationInfo)
      throws ServiceException;

  /**
   * Indicates whether the server is processing data for the provided project. This may mean that the library,
   * item store, or behind-the-scenes tables are being loaded.
   *
   * @param projectId The ID of the project to check.
   * @return true if the project is locked for processing, false if not locked.
   * @throws ObjectNotFoundException Thrown if the provided projectId does not refer to an existing project.
   */
  boolean isRunning(String projectId) throws ObjectNotFoundException;

  /**
   * Indicates whether the server is able to access the provided project.
   *
   * @param projectId The ID of the project to check.
   * @return true if the project can be accessed; if false something is wrong with the meta data, the
   * folders, or the item store.
   * @throws ServiceException        Thrown if an unexpected behavior occurs.
   * @throws ObjectNotFoundException Thrown if the projectId does not refer to an existing Project.
   */
  boolean isAccessible(String projectId) throws ServiceException, ObjectNotFoundException;

  /**
   * Clear any project lock value that is currently set on the projects this user has access to.
   */
  void resetLockedProjects(String bodyName);

  /**
   * Import the Enterprise Content Categorization project located at the given path into SAS Text Analytics.
   *
   * @param path the path to the ECC project
   */
  void importEccProject(String path) throws ServiceException;

  /**
   * Retrieve the ScoreCode for the provided project and score locally.
   *
   * @param projectId
   * @throws ServiceException
   */
  String getConceptScoreCode(String projectId) throws ObjectNotFoundException, ServiceException;

  /**
   * Returns sentiment score code for the project as a string.
   */
  String getSentimentScoreCode(String projectId) throws ObjectNotFoundException, ServiceException;

  /**
   * Returns category score code for the project as a string.
   */
  String getCategoriesScoreCode(String projectId) throws ObjectNotFoundException, ServiceException;


  /**
   * To publish the project opened event on the message server
   *
   * @param id         the ID of the db
   * @param readOnly   the read only flag
   * @param bodyName   the name of the party sending the event.
   */
  ProjectDTO handleProjectOpened(String id, Boolean readOnly, String bodyName)
      throws ObjectNotFoundException, ServiceException;

  /**
   * Export the project with the given ID at the given location.
   * @param projectId   the given id of source db
   * @param exportPath  the given path of destination file
   */
  void export(String projectId, String exportPath) throws ObjectNotFoundException, ServiceException, ObjectExistsException;
}
