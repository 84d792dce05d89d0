/*
 * Implements TaskDependency as a link to one task that can be switched on or off by comparing a
 * project property's current value with an expected string. exists makes that choice:
 * TaskUtils.processDependencies follows the link only when it returns true.
 * BaseTask.afterPropertiesSet registers the owning task as a child only when the link is not
 * conditional. Equality uses the linked task's own equals together with the identity of the
 * condition property.
 */
package com.ralnoro.ta.task.impl;

import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.task.Task;
import com.ralnoro.ta.task.TaskDependency;

import java.io.Serializable;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class PropertyTaskDependency implements TaskDependency, InitializingBean,
    Serializable
{
  private Task task;
  /**
   * Defaults to false, so a dependency built with the no-argument constructor is unconditional
   * until set otherwise. exists unboxes this value, so it must not be null.
   */
  private Boolean isConditional = false;
  private Property conditionProperty;
  /**
   * Matched against the property's value as an exact, case-sensitive string. null means the
   * condition holds only while the property has no value.
   */
  private String conditionExpectedValue;

  public PropertyTaskDependency()
  {
  }

  public PropertyTaskDependency(Task task, Boolean isConditional,
      Property conditionProperty, String conditionExpectedValue)
  {
    this.task = task;
    this.isConditional = isConditional;
    this.conditionProperty = conditionProperty;
    this.conditionExpectedValue = conditionExpectedValue;
  }

  /**
   * @return the task
   */
  public Task getTask()
  {
    return task;
  }

  /**
   * @param task
   *          the task to set
   */
  public void setTask(Task task)
  {
    this.task = task;
  }

  /**
   * @return the isConditional
   */
  public Boolean getIsConditional()
  {
    return isConditional;
  }

  /**
   * @param isConditional
   *          the isConditional to set
   */
  public void setIsConditional(Boolean isConditional)
  {
    this.isConditional = isConditional;
  }

  /**
   * @return the conditionProperty
   */
  public Property getConditionProperty()
  {
    return conditionProperty;
  }

  /**
   * @param conditionProperty
   *          the conditionProperty to set
   */
  public void setConditionProperty(Property conditionProperty)
  {
    this.conditionProperty = conditionProperty;
  }

  /**
   * @return the conditionExpectedValue
   */
  public String getConditionExpectedValue()
  {
    return conditionExpectedValue;
  }

  /**
   * @param conditionExpectedValue
   *          the conditionExpectedValue to set
   */
  public void setConditionExpectedValue(String conditionExpectedValue)
  {
    this.conditionExpectedValue = conditionExpectedValue;
  }

  /**
   * Returns true for an unconditional link. Otherwise it returns true only when the property's
   * value matches the expected value, where a null value and a null expectation count as a match.
   */
  public Boolean exists(Project project)
  {
    // A conditional dependency without a condition property falls through to true here. BaseTask
    // still skips it when it registers children.
    if ((isConditional) && (conditionProperty != null))
    {
      String value = project.getProperty(conditionProperty);

      if (value == null)
      {
        // Example: expected value null and no value set gives true; expected value "yes" and no
        // value set gives false.
        return (conditionExpectedValue == null);
      }

      if (conditionExpectedValue == null)
      {
        // A value is present but none is expected, so the condition fails.
        return false;
      }

      // Example: expected "yes" with value "yes" gives true; value "Yes" gives false.
      return conditionExpectedValue.equals(value);
    }

    return true;
  }

  /**
   * Only task and isConditional are required. conditionProperty may stay null, and exists then
   * treats the link as always present.
   */
  public void afterPropertiesSet() throws Exception
  {
    Assert.notNull(task);
    Assert.notNull(isConditional);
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
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    PropertyTaskDependency baseDependency = (PropertyTaskDependency)o;

    if (task == null)
    {
      if (baseDependency.getTask() != null)
        return false;
    }
    else
    {
      if (!task.equals(baseDependency.getTask()))
        return false;
    }

    if (conditionExpectedValue == null)
    {
      if (baseDependency.getConditionExpectedValue() != null)
        return false;
    }
    else
    {
      if (!conditionExpectedValue.equals(baseDependency
          .getConditionExpectedValue()))
        return false;
    }

    if (isConditional != baseDependency.getIsConditional())
    {
      return false;
    }

    // The condition property is compared by reference, while task is compared through its equals.
    // For BaseTask that means the name plus identical Property instances.
    if (conditionProperty != baseDependency.getConditionProperty())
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
    // Combines the same four fields that equals compares, so equal dependencies that share a task
    // also share a hash.
    int result = task != null ? task.hashCode() : 0;
    result = 31 * result + (isConditional != null ? isConditional.hashCode() : 0);
    result = 31 * result
        + (conditionProperty != null ? conditionProperty.hashCode() : 0);
    result = 31 * result + (conditionExpectedValue != null
        ? conditionExpectedValue.hashCode() : 0);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return "BaseDependency{" + "task=" + task + ", isConditional="
        + isConditional + ", conditionProperty=" + conditionProperty
        + ", conditionExpectedValue=" + conditionExpectedValue + '}';
  }
}
