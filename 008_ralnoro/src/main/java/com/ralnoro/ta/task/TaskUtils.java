package com.ralnoro.ta.task;

import com.ralnoro.ta.model.Project;

import java.util.Set;

/**
 * Static helpers only; the constructor throws so the class is never instantiated.
 */
public class TaskUtils
{
  private TaskUtils()
  {
    throw new AssertionError();
  }

  /**
   * Existing, up-to-date tasks on the current path are kept in {@code chain};
   * when an out-of-date task is reached, the whole chain is moved into
   * {@code tasksToRun} together with that task.
   */
  public static void processDependencies(Project project, Task task,
      Set<Task> chain, Set<Task> tasksToRun)
  {
    // An out-of-date task forces every existing, up-to-date task on the path to it to run as well.
    // The path is cleared, so each is queued once and later removes are no-ops.
    if (project.getBooleanProperty(task.getOutOfDateProperty()))
    {
      tasksToRun.addAll(chain);
      chain.clear();
      tasksToRun.add(task);
    }
    else if (project.getBooleanProperty(task.getExistsProperty()))
    {
      chain.add(task);
    }

    // No visited set is kept, so a cycle recurses without end and shared tasks are revisited.
    for (TaskDependency dependency : task.getDependencies())
    {
      if (dependency.exists(project))
      {
        processDependencies(project, dependency.getTask(), chain, tasksToRun);
      }
    }

    // Backtracking: drops this task so sibling branches do not inherit it.
    chain.remove(task);
  }
}
