package com.ralnoro.ta.task;

import com.ralnoro.ta.model.Property;

import java.util.Set;

/**
 * {@code Task} instances are dependent on zero or more other tasks.
 * 
 * The {@link #getOutOfDateProperty() out of date property} is used to
 * determine if the task needs to be run. If the out of date property is
 * {@code true}, the task needs to be run.
 */
public interface Task
{
  /**
   * Identifies the task in toString output; BaseTask.equals compares it by value, unlike the
   * property fields.
   */
  public String getName();

  public Property getOutOfDateProperty();

  public Property getRunProperty();

  public Property getRunningProperty();

  public Property getHasRunProperty();

  public Property getHasErrorsProperty();

  public Property getHasWarningsProperty();

  public Property getRunIncompleteProperty();

  public Property getLastRunDateProperty();

  public Property getTotalRunTimeProperty();

  public Property getExistsProperty();

  /**
   * Traversed by TaskUtils.processDependencies. A dependency is followed only while its
   * exists(project) returns true.
   */
  public Set<TaskDependency> getDependencies();

  /**
   * BaseTask fills this with the tasks that depend on this one unconditionally.
   */
  public Set<Task> getChildren();

  public Integer getJobStep();
}
