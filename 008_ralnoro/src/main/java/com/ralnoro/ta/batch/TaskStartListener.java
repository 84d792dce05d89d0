package com.ralnoro.ta.batch;

import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.task.Task;

import java.util.Calendar;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.listener.StepExecutionListenerSupport;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * This class is a Spring Batch step execution listener that is part of each of the task steps within the Batch job. Its
 * purpose is to set the task's running property in the project model and to store the task start time in the job
 * execution context, which is used by its corresponding TaskStopListener.
 */
public class TaskStartListener extends StepExecutionListenerSupport implements InitializingBean {

    private ProjectDAO projectDAO;
    private Task task;

    private static final Logger logger = Logger.getLogger(TaskStartListener.class);

    @Override
    @Transactional
    public void beforeStep(StepExecution stepExecution)
    {
        logger.log(Level.INFO, "In beforeStep() of TaskStartListener for task: " + task.getName());

        // If this task was set to run, set the task's running property in the project model, and also the start time in
        // the job execution context for later use by the corresponding task stop listener.
        boolean taskShouldRun = false;
        // The run flag is read from the job execution context under the key named by the task's
        // run property; an absent key means the task is skipped.
        Object runObj = stepExecution.getJobExecution().getExecutionContext().get(task.getRunProperty().toString());
        if (null != runObj) {
            // The stored value must be a String; Boolean.valueOf yields true only for "true"
            // ignoring case, so any other text leaves the task unrun.
            taskShouldRun = Boolean.valueOf((String) runObj);
        }
        if (taskShouldRun) {
            // The stop listener removes this start time on successful completion to record the
            // run, so it must be put before the step body runs.
            stepExecution.getJobExecution().getExecutionContext().put("taskStartDate", Calendar.getInstance().getTime());
            stepExecution.getJobExecution().getExecutionContext().put("task", task);

            // Retrieve the current project from the batch job parameters
            String projectId = stepExecution.getJobExecution().getJobParameters().getString("projectId");
            // The project id comes from job parameters, not the context; a missing project makes
            // the following property updates fail with a null reference.
            Project project = projectDAO.getById(projectId);

            // Set the task's running property to TRUE
            project.setBooleanProperty(task.getRunningProperty(), true);

            // Mark the task as out of date
            project.setOutOfDate(task);

            // Save the project model
            projectDAO.save(project);
        }
    }

    public void setProjectDAO(ProjectDAO projectDAO)
    {
        this.projectDAO = projectDAO;
    }

    public void setTask(Task task)
    {
        this.task = task;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        // Both collaborators are injected by setters, so this check makes a misconfigured listener
        // fail at startup rather than at the first step.
        Assert.notNull(this.projectDAO);
        Assert.notNull(this.task);
    }
}
