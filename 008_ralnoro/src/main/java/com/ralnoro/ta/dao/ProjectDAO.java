package com.ralnoro.ta.dao;

import com.ralnoro.ta.model.Project;

import java.util.List;

/**
 * Projects are owned by a user id; name lookups and the unique-name checks are always scoped to
 * that user.
 */
public interface ProjectDAO {

    /**
     * Checks if the project with the given name exists for the user.
     * 
     * @param userId
     * @param name
     * @return true if such a project exists, false otherwise
     */
    public boolean existWithName(String userId, String name);

    /**
     * Checks if the project with the given safe name exists for the user.
     * 
     * @param userId
     * @param safeName
     * @return true if such a project exists, false otherwise
     */
    public boolean existsWithSafeName(String userId, String safeName);

    /**
     * Returns the project with the given unique id.
     * 
     * @param id
     * @return Project
     */
    public Project getById(String id);

    /**
     * Returns the project with the given name for the given user.
     * 
     * @param userId
     * @param name
     * @return Project
     */
    public Project getByName(String userId, String name);

    /**
     * Returns the list of projects for the user.
     * 
     * @param userId
     * @param offset
     * @param limit
     * @return List of Project
     */
    public List<Project> list(String userId, int offset, int limit);

    /**
     * Returns the list of projects for the user.
     * 
     * @param userId
     * @return List of Project
     */
    public List<Project> list(String userId);

    /**
     * Returns the list of all projects.
     * 
     * @return List of Project
     */
    public List<Project> list();

    /**
     * Returns the list of locked projects for the session id.
     * 
     * @return List of Project
     */
    public List<Project> listLocked(String sessionId);

    /**
     * Returns the list of locked projects for all sessions.
     * 
     * @return List of Project
     */
    public List<Project> listLocked();

    /**
     * Saves the given project.
     * 
     * @param project
     */
    public void save(Project project);

    /**
     * Deletes the given project from database.
     * 
     * @param project
     */
    public void delete(Project project);

    /** Flushes the session to the database. */
    public void flush();
}
