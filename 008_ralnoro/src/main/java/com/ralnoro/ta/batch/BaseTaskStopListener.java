package com.ralnoro.ta.batch;

import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.task.Task;

import java.util.Calendar;
import java.util.Date;

import org.springframework.batch.core.listener.StepExecutionListenerSupport;

/**
 * Base Task stop listener. This listener handles common logic for Task
 * step execution listeners that perform updates to a given Project at the
 * end of a task.
 */
public abstract class BaseTaskStopListener extends StepExecutionListenerSupport {

	private ProjectDAO projectDAO;
	
	/**
	 * Get the Project data access object.
	 * @return Project data access object.
	 */
	public ProjectDAO getProjectDAO() {
		return projectDAO;
	}

	/**
	 * Set the Project data access object.
	 * @param projectDAO Project data access object.
	 */
	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	/**
	 * Save the run status properties of the Project upon completion of a task.
	 * 
	 * @param project The Project to save properties for.
	 * @param task The task that the run status is for.
	 * @param taskStartDate The date for which the task was started and initial status was saved.
	 */
	protected void updateProjectRunStatus(Project project, Task task, Date taskStartDate) {
		// The stop time is taken here, so the total run time measures from taskStartDate to this
		// call; both values are stored as epoch milliseconds. Example: start 1000, stop 4500 gives
		// a run time of 3500.
		Date taskStopDate = Calendar.getInstance().getTime();
		project.setProperty(task.getLastRunDateProperty(), String.valueOf(taskStopDate.getTime()));
		project.setProperty(task.getTotalRunTimeProperty(), String.valueOf(taskStopDate.getTime() - taskStartDate.getTime()));
		// Cleared last so the running flag stays set until both run-time properties are written.
		project.setBooleanProperty(task.getRunningProperty(), false);
	}
	
}
