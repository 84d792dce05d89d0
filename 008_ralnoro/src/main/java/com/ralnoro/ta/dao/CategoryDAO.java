package com.ralnoro.ta.dao;

import com.ralnoro.ta.model.Category;
import com.ralnoro.ta.model.Project;

/**
 * Lookups are scoped by project and parent, so names only need to be unique among siblings within
 * one project.
 */
public interface CategoryDAO {

    /**
     * Checks if the category with the given name exists under the given parent in the project.
     * 
     * @param project
     * @param parent -- Specify null if you want to match at root level
     * @param name
     * @return True if the category with the given name exists in the project.
     */
    public boolean existsWithName(Project project, Category parent, String name);

    /**
     * Get category by its id.
     * 
     * @param id
     * @return Category
     */
    public Category getWithId(String id);

    /**
     * Returns the category with the given name in the project. If parent is not null, then search is made within a
     * parent for the category of that name. Else it is searched at the root level.
     * 
     * @param project
     * @param parent -- Specify null if you want to match at root level
     * @param name
     * @return Category
     */
    public Category getWithName(Project project, Category parent, String name);

    /**
     * Saves the given category.
     * 
     * @param category
     */
    public void save(Category category);

    /**
     * Deletes the given category.
     */
    public void delete(Category category);
}
