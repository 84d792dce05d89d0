/*
 * Chooses the next flow transition by taking the first task from the tasksToRun list in the job
 * execution context and returning its name as the status. A FAILED exit code from the previous
 * step fails the flow first. An absent or empty list completes the flow.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.ta.task.Task;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;

public class TaskFlowDecider implements JobExecutionDecider
{
    private static final Logger logger = Logger.getLogger(TaskFlowDecider.class);

    @Override
    @SuppressWarnings("unchecked")
    public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution)
    {
        // if previous step failed, fail the job
        if (ExitStatus.FAILED.getExitCode().equals(stepExecution.getExitStatus().getExitCode()))
        {
            return FlowExecutionStatus.FAILED;
        }

        List<Task> tasksToRun = (ArrayList<Task>)jobExecution.getExecutionContext().get("tasksToRun");
        if ((tasksToRun != null) && (!tasksToRun.isEmpty()))
        {
            // remove(0) changes the list held in the context, so each call moves one task further.
            // The returned status is the task name, which flow transitions must match.
            Task nextTask = tasksToRun.remove(0);
            logger.log(Level.DEBUG, "Next task: " + nextTask.getName());
            return new FlowExecutionStatus(nextTask.getName());
        }
        else
        {
            logger.log(Level.DEBUG, "Tasks complete");
            return FlowExecutionStatus.COMPLETED;
        }
    }
}
