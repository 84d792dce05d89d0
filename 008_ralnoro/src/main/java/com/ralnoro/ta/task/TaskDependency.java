package com.ralnoro.ta.task;

import com.ralnoro.ta.model.Project;

/**
 * {@code Dependency} instances link {@code Task} instances together to form
 * directed acyclic graphs or trees.
 * 
 * In order to evaluate a specific dependency as being satisfied, the dependency
 * may be conditionally based on the value of a property. That is, depending on
 * the condition, the dependency may exist for processing or may be ignored.
 */
public interface TaskDependency
{
  public Task getTask();

  /**
   * Unboxed without a null check by BaseTask.afterPropertiesSet.
   */
  public Boolean getIsConditional();

  /**
   * Decides, for the given project, whether traversal follows this link.
   */
  public Boolean exists(Project project);
}
