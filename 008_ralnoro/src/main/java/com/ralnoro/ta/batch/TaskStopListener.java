package com.ralnoro.ta.batch;

import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Message;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.task.Task;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * This class is a Spring Batch step execution listener that is part of each of the task steps within the Batch job. Its
 * purpose is to set the task's run status property in the project model after the task completes.
 */
public class TaskStopListener extends BaseTaskStopListener implements InitializingBean {

    private Task task;
    private static final Logger logger = Logger.getLogger(TaskStopListener.class);

    /***********************************************************************
     * Post-Task Batch Step
     **********************************************************************/
    @Override
    @Transactional
    public ExitStatus afterStep(StepExecution stepExecution)
    {
        logger.log(Level.INFO, "In afterStep() of TaskStopListener for task:" + task.getName());

        // If the task did indeed run, set the task run status in the project model
        boolean didRun = false;
        // This repeats the start listener's rule: the step only counts as run when the context
        // holds the String "true" under the task's run property.
        Object runObj = stepExecution.getJobExecution().getExecutionContext().get(task.getRunProperty().toString());
        if (null != runObj) {
            didRun = Boolean.valueOf((String) runObj);
        }
        if (didRun) {

            // If the task completed successfully, set the last runtime and the task run
            // status in the project model
            BatchStatus status = stepExecution.getStatus();
            // Failed or stopped steps leave the project untouched here, so the running and
            // out-of-date state set at start remains as it was.
            if (status == BatchStatus.COMPLETED) {
                // Retrieve the current project from the batch job parameters
                String projectId = stepExecution.getJobExecution().getJobParameters().getString("projectId");
                ProjectDAO projectDAO = this.getProjectDAO();
                Project project = projectDAO.getById(projectId);
                // Removing the start time keeps it from leaking into the next task's step, since
                // every task shares the same job execution context.
                Date taskStartDate = (Date) stepExecution.getJobExecution().getExecutionContext()
                        .remove("taskStartDate");
                this.updateProjectRunStatus(project, task, taskStartDate);
                // Set the task's errors property to FALSE
                project.setBooleanProperty(task.getHasErrorsProperty(), false);
                // Task is no longer out-of-date
                project.setBooleanProperty(task.getOutOfDateProperty(), false);
                // Run is no longer incomplete
                project.setBooleanProperty(task.getRunIncompleteProperty(), false);
                // Set the project to the TRUE hasRun status
                project.setBooleanProperty(task.getHasRunProperty(), true);
                // Add a success message to the project
                project.addMessage(new Message(Message.Type.MESSAGE, ResourceBundle.getTaskNameString(task.getName()),
                        ResourceBundle.getString("batch.task.runSuccessful.message.txt")));
                // All status flags and the success message are saved together in one call, inside
                // the transaction opened for this method.
                projectDAO.save(project);
            }

        }
        // The base listener's afterStep runs for every outcome, including skipped and failed
        // steps, and its exit status is returned unchanged.
        return super.afterStep(stepExecution);
    }

    public void setTask(Task task)
    {
        this.task = task;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        Assert.notNull(this.getProjectDAO());
        Assert.notNull(this.task);
    }
}
