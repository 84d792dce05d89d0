package com.ralnoro.ta.dao;

import com.ralnoro.ta.model.Concept;
import com.ralnoro.ta.model.Project;

/**
 * Concept names are scoped per project; the unique-id check supports renaming a concept without it
 * matching its own name.
 */
public interface ConceptDAO {

    /**
     * Checks if the concept with the given name exists in the project.
     * 
     * @param project
     * @param name
     * @return true if the concept with the given name exists in the project, false otherwise
     */
    public boolean existsWithName(Project project, String name);

    /**
     * Checks if another concept with the same name exists in the project.
     * 
     * @param project
     * @param name
     * @param id
     * @return true if another concept with the same name exists in the project, false otherwise
     */
    public boolean existsWithNameUniqueId(Project project, String name, String id);

    /**
     * Get concept by its id.
     * 
     * @param id
     * @return Concept
     */
    public Concept getWithId(String id);

    /**
     * Returns the concept with the given name in the project.
     * 
     * @param project
     * @param name
     * @return Concept
     */
    public Concept getWithName(Project project, String name);

    /**
     * Saves the given concept.
     * 
     * @param concept
     */
    public void save(Concept concept);

    /**
     * Deletes the given concept.
     */
    public void delete(Concept concept);
}
