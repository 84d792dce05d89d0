/*
 * Implements Task as a Spring-configured bean that holds a name, a job step, ten Property handles
 * that a project reads for the task's state, the task's outgoing dependencies, and the set of
 * tasks that depend on it. Fields are filled by the full constructor or by the setters.
 * afterPropertiesSet then checks that every field is non-null and adds this task to the children
 * set of each task it depends on unconditionally. Equality and hashing use only the name and the
 * ten Property fields.
 */
package com.ralnoro.ta.task.impl;

import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.task.Task;
import com.ralnoro.ta.task.TaskDependency;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class BaseTask implements Task, InitializingBean, Serializable
{
  private String name;
  private Property outOfDateProperty;
  private Property runProperty;
  private Property runningProperty;
  private Property hasRunProperty;
  private Property hasErrorsProperty;
  private Property hasWarningsProperty;
  private Property existsProperty;
  private Property runIncompleteProperty;
  private Property lastRunDateProperty;
  private Property totalRunTimeProperty;
  private Integer jobStep;
  /**
   * Starts as an empty set rather than null, so a task with no dependencies passes
   * afterPropertiesSet and its loop does nothing. setDependencies replaces the whole set, and
   * getDependencies returns this same set.
   */
  private Set<TaskDependency> dependencies = new HashSet<TaskDependency>();
  /**
   * Other tasks fill this set from their own afterPropertiesSet calls, so it holds the tasks that
   * name this one in an unconditional dependency. getChildren returns this set, and those calls
   * add to it.
   */
  private Set<Task> children = new HashSet<Task>();

  public BaseTask()
  {
  }

  /**
   * existsProperty comes after totalRunTimeProperty here, unlike the field order, so positional
   * callers must follow this parameter list. This constructor does not run the null checks or the
   * child registration in afterPropertiesSet; a caller has to invoke that method to get them.
   */
  public BaseTask(String name, Property outOfDateProperty,
      Property runProperty, Property runningProperty,
      Property hasRunProperty, Property hasErrorsProperty,
      Property hasWarningsProperty, Property runIncompleteProperty,
      Property lastRunDateProperty, Property totalRunTimeProperty,
      Property existsProperty, Integer jobStep)
  {
    this.name = name;
    this.outOfDateProperty = outOfDateProperty;
    this.runProperty = runProperty;
    this.runningProperty = runningProperty;
    this.hasRunProperty = hasRunProperty;
    this.hasErrorsProperty = hasErrorsProperty;
    this.hasWarningsProperty = hasWarningsProperty;
    this.runIncompleteProperty = runIncompleteProperty;
    this.lastRunDateProperty = lastRunDateProperty;
    this.totalRunTimeProperty = totalRunTimeProperty;
    this.existsProperty = existsProperty;
    this.jobStep = jobStep;
  }

  /**
   * {@inheritDoc}
   */
  public String getName()
  {
    return name;
  }

  /**
   * @param name
   *          the name to set
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * {@inheritDoc}
   */
  public Property getOutOfDateProperty()
  {
    return outOfDateProperty;
  }

  /**
   * @param outOfDateProperty
   *          the outOfDateProperty to set
   */
  public void setOutOfDateProperty(Property outOfDateProperty)
  {
    this.outOfDateProperty = outOfDateProperty;
  }

  public Property getRunProperty()
  {
    return runProperty;
  }

  /**
   * @param runProperty
   *          the runProperty to set
   */
  public void setRunProperty(Property runProperty)
  {
    this.runProperty = runProperty;
  }

  public Property getRunningProperty()
  {
    return runningProperty;
  }

  public void setRunningProperty(Property runningProperty)
  {
    this.runningProperty = runningProperty;
  }

  public Property getHasRunProperty()
  {
    return hasRunProperty;
  }

  /**
   * @param hasRunProperty
   *          the hasRunProperty to set
   */
  public void setHasRunProperty(Property hasRunProperty)
  {
    this.hasRunProperty = hasRunProperty;
  }

  public Property getHasErrorsProperty()
  {
    return hasErrorsProperty;
  }

  /**
   * @param hasErrorsProperty
   *          the hasErrorsProperty to set
   */
  public void setHasErrorsProperty(Property hasErrorsProperty)
  {
    this.hasErrorsProperty = hasErrorsProperty;
  }

  public Property getHasWarningsProperty()
  {
    return hasWarningsProperty;
  }

  /**
   * @param hasWarningsProperty
   *          the hasWarningsProperty to set
   */
  public void setHasWarningsProperty(Property hasWarningsProperty)
  {
    this.hasWarningsProperty = hasWarningsProperty;
  }

  public Property getRunIncompleteProperty()
  {
    return runIncompleteProperty;
  }

  public void setRunIncompleteProperty(Property runIncompleteProperty)
  {
    this.runIncompleteProperty = runIncompleteProperty;
  }

  public Property getLastRunDateProperty()
  {
    return lastRunDateProperty;
  }

  public void setLastRunDateProperty(Property lastRunDateProperty)
  {
    this.lastRunDateProperty = lastRunDateProperty;
  }

  public Property getTotalRunTimeProperty()
  {
    return totalRunTimeProperty;
  }

  public void setTotalRunTimeProperty(Property totalRunTimeProperty)
  {
    this.totalRunTimeProperty = totalRunTimeProperty;
  }

  /**
   * @return the existsProperty
   */
  public Property getExistsProperty()
  {
    return existsProperty;
  }

  /**
   * @param existsProperty
   *          the existsProperty to set
   */
  public void setExistsProperty(Property existsProperty)
  {
    this.existsProperty = existsProperty;
  }

  /**
   * {@inheritDoc}
   */
  public Set<TaskDependency> getDependencies()
  {
    return dependencies;
  }

  /**
   * @param dependencies
   *          the dependencies to set
   */
  public void setDependencies(Set<TaskDependency> dependencies)
  {
    this.dependencies = dependencies;
  }

  /**
   * @return the children
   */
  public Set<Task> getChildren()
  {
    return children;
  }

  /**
   * @param jobStep
   *          the jobStep to set
   */
  public void setJobStep(Integer jobStep)
  {
    this.jobStep = jobStep;
  }

  /**
   * @return the jobStep
   */
  public Integer getJobStep()
  {
    return this.jobStep;
  }

  /**
   * @param children
   *          the children to set
   */
  public void setChildren(Set<Task> children)
  {
    this.children = children;
  }

  /**
   * Spring calls this once the properties are set. Any null field makes Spring's Assert throw
   * IllegalArgumentException before any child links are made, so a task that fails is never
   * registered with its dependencies.
   */
  public void afterPropertiesSet() throws Exception
  {
    Assert.notNull(name);
    Assert.notNull(outOfDateProperty);
    Assert.notNull(runProperty);
    Assert.notNull(runningProperty);
    Assert.notNull(hasRunProperty);
    Assert.notNull(hasErrorsProperty);
    Assert.notNull(hasWarningsProperty);
    Assert.notNull(runIncompleteProperty);
    Assert.notNull(lastRunDateProperty);
    Assert.notNull(totalRunTimeProperty);
    Assert.notNull(existsProperty);
    Assert.notNull(jobStep);
    Assert.notNull(dependencies);
    Assert.notNull(children);

    // Only unconditional dependencies register this task as a child, so children never holds links
    // that exist(project) could switch off. getIsConditional is unboxed here, so a dependency with
    // a null flag throws NullPointerException, and a dependency with a null task fails on
    // getChildren.
    for (TaskDependency dependency : dependencies)
    {
      if (!dependency.getIsConditional())
      {
        // The dependency's task stores this task in its hashed children set, and the hash comes
        // from this task's name and Property fields. The asserts above have checked those fields,
        // and they are in place before this add.
        dependency.getTask().getChildren().add(this);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    // An exact class match means a subclass instance never equals a plain BaseTask, which keeps
    // the comparison symmetric.
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    BaseTask baseTask = (BaseTask)o;

    // Every Property field is compared by reference, so two tasks are equal only when they share
    // the very same Property instances; only the name is compared by value. jobStep, dependencies
    // and children take no part, so tasks that differ only in those count as one entry in a
    // HashSet such as children.
    if (hasRunProperty != baseTask.hasRunProperty)
    {
      return false;
    }
    if (hasErrorsProperty != baseTask.hasErrorsProperty)
    {
      return false;
    }
    if (hasWarningsProperty != baseTask.hasWarningsProperty)
    {
      return false;
    }
    if (runIncompleteProperty != baseTask.runIncompleteProperty)
    {
      return false;
    }
    if (lastRunDateProperty != baseTask.lastRunDateProperty)
    {
      return false;
    }
    if (name != null ? !name.equals(baseTask.name) : baseTask.name != null)
    {
      return false;
    }
    if (outOfDateProperty != baseTask.outOfDateProperty)
    {
      return false;
    }
    if (runProperty != baseTask.runProperty)
    {
      return false;
    }
    if (runningProperty != baseTask.runningProperty)
    {
      return false;
    }
    if (totalRunTimeProperty != baseTask.totalRunTimeProperty)
    {
      return false;
    }
    if (existsProperty != baseTask.existsProperty)
    {
      return false;
    }

    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // Folds the name and the ten Property fields in the same order as equals, and a null field
    // adds zero. Example: with a name and all properties null, the result is name.hashCode() times
    // 31 to the tenth power, wrapping on int overflow.
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + (outOfDateProperty != null
        ? outOfDateProperty.hashCode() : 0);
    result = 31 * result + (runProperty != null ? runProperty.hashCode() : 0);
    result = 31 * result
        + (runningProperty != null ? runningProperty.hashCode() : 0);
    result = 31 * result
        + (hasRunProperty != null ? hasRunProperty.hashCode() : 0);
    result = 31 * result
        + (hasErrorsProperty != null ? hasErrorsProperty.hashCode() : 0);
    result = 31 * result
        + (hasWarningsProperty != null ? hasWarningsProperty.hashCode() : 0);
    result = 31 * result
        + (runIncompleteProperty != null ? runIncompleteProperty.hashCode() : 0);
    result = 31 * result + (lastRunDateProperty != null
        ? lastRunDateProperty.hashCode() : 0);
    result = 31 * result
        + (totalRunTimeProperty != null ? totalRunTimeProperty.hashCode() : 0);
    result = 31 * result + (existsProperty != null ? existsProperty.hashCode()
        : 0);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    // Dependencies are printed and children are not. Each dependency prints its linked task in
    // full, so the output walks down the whole dependency graph below this task.
    return "BaseTask{" + "name='" + name + '\'' + ", outOfDateProperty="
        + outOfDateProperty + ", runProperty=" + runProperty
        + ", runningProperty=" + runningProperty + ", hasRunProperty="
        + hasRunProperty + ", hasErrorsProperty=" + hasErrorsProperty
        + ", hasWarningsProperty=" + hasWarningsProperty
        + ", runIncompleteProperty=" + runIncompleteProperty
        + ", lastRunDateProperty=" + lastRunDateProperty
        + ", totalRunTimeProperty=" + totalRunTimeProperty
        + ", existsProperty=" + existsProperty + ", dependencies="
        + dependencies + '}';
  }
}
