package com.ralnoro.ta.service;

import com.ralnoro.ta.dto.TaskDTO;

import java.util.List;

/**
 * Each run method starts project processing for the given project ID; failures surface as
 * ServiceException.
 */
public interface TaskService {

    /**
     * Rerun a project along with importing the related ECC.
     *
     * @throws ServiceException
     */
    void runProjectWithEccImport(String projectId) throws ServiceException;

    /**
     * Analyze the terms and topic development and generate concepts, etc.
     *
     * @throws ServiceException
     */
    void runProject(String projectId) throws ServiceException;

    /**
     * Rerun all the out of date tasks associated with the project
     *
     * @throws ServiceException
     */
    void runOutOfDate(String projectId) throws ServiceException;

    /**
     * Generate Concepts associated with the project
     *
     * @param projectId the ID of the project
     * @throws ServiceException
     */
    void runConcepts(String projectId) throws ServiceException;

    /**
     * Generate Terms associated with the project
     *
     * @param projectId the ID of the project
     * @throws ServiceException
     */
    void runTerms(String projectId) throws ServiceException;

    /**
     * Generate Topics associated with the project
     *
     * @param projectId the ID of the project
     * @throws ServiceException
     */
    void runTopics(String projectId) throws ServiceException;

    /**
     * Generate Categories associated with the project
     *
     * @param projectId the ID of the project
     * @throws ServiceException
     */
    void runCategories(String projectId) throws ServiceException;

    /**
     * List All Tasks of a Project
     *
     * @param projectId the ID of the project
     * @throws ServiceException
     * @throws ObjectNotFoundException
     */
    List<TaskDTO> list(String projectId) throws ServiceException, ObjectNotFoundException;
}
