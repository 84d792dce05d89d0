/*
 * Updates a project's task state after each step. execute reads the Task from the job execution
 * context and the project id from the job parameters. For an ABANDONED, FAILED or STOPPED batch
 * status, it records the run status and error flag, and adds one error message per failure
 * exception. For an exit code of STOPPED on a step in any other state, it marks the task as an
 * incomplete run and adds a warning. Whenever a task is present the project is saved, and the
 * parent listener's exit status is returned.
 */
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
 * Checks whether the step has failed or stopped and updates the Project with the task's run metadata.
 */
public class TaskErrorListener extends BaseTaskStopListener implements InitializingBean
{
    private static final Logger logger = Logger.getLogger(TaskErrorListener.class);

    @Transactional
    @Override
    public ExitStatus afterStep(StepExecution stepExecution)
    {
        logger.log(Level.INFO, "In afterStep() of TaskErrorListener.");

        // Without a task in the job context, no project is loaded or saved and only the parent's
        // afterStep runs.
        Task task = ((Task)stepExecution.getJobExecution().getExecutionContext().get("task"));
        if (null != task)
        {
            String projectId = stepExecution.getJobExecution().getJobParameters().getString("projectId");
            ProjectDAO projectDAO = getProjectDAO();
            Project project = projectDAO.getById(projectId);

            // check if step has failed
            BatchStatus status = stepExecution.getStatus();
            String exitCode = stepExecution.getExitStatus().getExitCode();
            if ((status == BatchStatus.ABANDONED) || (status == BatchStatus.FAILED) || (status == BatchStatus.STOPPED))
            {
                // The start date is removed rather than read, so it is consumed by this step; it
                // is null if it was never stored.
                Date taskStartDate = (Date)stepExecution.getJobExecution().getExecutionContext().remove("taskStartDate");
                updateProjectRunStatus(project, task, taskStartDate);
                
                project.setBooleanProperty(task.getHasErrorsProperty(), true);

                for (Throwable exception : stepExecution.getFailureExceptions())
                {
                    project.addMessage(new Message(project, Message.Type.ERROR, ResourceBundle.getTaskNameString(task.getName()),
                                                exception.getMessage()));
                }
            }
            else if (exitCode.equals(ExitStatus.STOPPED.getExitCode()))
            {
                // Clears the run date and run time and resets the state flags, leaving only
                // run-incomplete set, so the task appears never to have produced output.
                project.setProperty(task.getLastRunDateProperty(), null);
                project.setProperty(task.getTotalRunTimeProperty(), null);
                project.setBooleanProperty(task.getRunningProperty(), false);
                project.setBooleanProperty(task.getHasErrorsProperty(), false);
                project.setBooleanProperty(task.getOutOfDateProperty(), false);
                project.setBooleanProperty(task.getRunIncompleteProperty(), true);
                project.setBooleanProperty(task.getExistsProperty(), false);

                project.addMessage(new Message(Message.Type.WARNING, ResourceBundle.getTaskNameString(task.getName()), ResourceBundle.getString("batch.task.runIncomplete.message.txt")));
                boolean rerunTask = false;
                // Writes the string "false" into the job context under the run property's toString
                // value.
                stepExecution.getJobExecution().getExecutionContext().putString(task.getRunProperty().toString(), Boolean.toString(rerunTask));
            }

            // Saved only when a task exists, covering both branches and the case where neither
            // matched.
            projectDAO.save(project);
        }

        return super.afterStep(stepExecution);
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        // Only the DAO from the parent class is required here.
        Assert.notNull(getProjectDAO());
    }
}
