package com.ralnoro.ta.batch;

import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Used when starting and stopping Spring Batch jobs to mark the project as running while its job runs
 * and to update the project's run properties when the job ends.
 * 
 */
public class ProjectRunningListener extends JobExecutionListenerSupport implements InitializingBean {

	/**
	 * Marks a project as running for the length of its job, then records the run's results and
	 * clears the running state.
	 */
	private ProjectDAO projectDAO;

	private static final Logger logger = Logger.getLogger(ProjectRunningListener.class);
	/**
	 * {@inheritDoc} Marks the given Project as running and records the job execution id.
	 */
	@Override
	@Transactional
	public void beforeJob(JobExecution jobExecution) {
		super.beforeJob(jobExecution);
		logger.log(Level.INFO, "In beforeJob() of ProjectRunningListener.");
		
		// The job must carry a projectId parameter for an existing project.
		String projectId = jobExecution.getJobParameters().getString(JobConstants.PROJECT_ID_PARAM_KEY);
		Project project = projectDAO.getById(projectId);

		project.setRunning(true);
		// The execution id is stored so that the running job can be found from the project.
		project.setLongProperty(Property.JOB_EXECUTION_ID, jobExecution.getId());
		
		projectDAO.save(project);
	}

	@Override
	@Transactional
	public void afterJob(JobExecution jobExecution) {
		// Only the listed statuses reset the project. Any other status leaves it marked as
		// running.
		super.afterJob(jobExecution);
		logger.log(Level.INFO, "In afterJob() of ProjectRunningListener.");
		JobParameters jobParameters = jobExecution.getJobParameters();

		String projectId = jobParameters.getString(JobConstants.PROJECT_ID_PARAM_KEY);
		Project project = projectDAO.getById(projectId);
		
		BatchStatus status = jobExecution.getStatus();
		
		// Note that "COMPLETED" does mean that this current job ran successfully, does not mean that the entire project ran successfully.
		if (status == BatchStatus.COMPLETED || status == BatchStatus.ABANDONED || status == BatchStatus.FAILED || status == BatchStatus.STOPPED || status == BatchStatus.UNKNOWN) {
			// After a job ends, note that the Project is not currently running and update the various run properties. 
			project.updateLastRunDate();
			project.setRunning(false);
			project.setProperty(Property.JOB_EXECUTION_ID, null);
			// The total run time is the job's wall-clock span in milliseconds. It needs both the
			// start and end times to be set.
			project.setTotalRunTime(jobExecution.getEndTime().getTime() - jobExecution.getStartTime().getTime());
			if (Boolean.valueOf(jobParameters.getString(JobConstants.UPDATE_PROJECT_SUCCESS))) {
				// STOPPED and ABANDONED count as success here; only FAILED and UNKNOWN set the
				// error flag.
				if (status == BatchStatus.FAILED || status == BatchStatus.UNKNOWN) {
					// Fail the project if the job failed or was in an unknown state.
					project.setBooleanProperty(Property.HAS_ERRORS, true);
				} else {
					// The project ran successfully
					project.setBooleanProperty(Property.HAS_ERRORS, false);
				}
			}
			// Make sure this migrated project is now managed if appropriate
			if (project.getBooleanProperty(Property.WAS_MIGRATED) && ! project.getBooleanProperty(Property.CATEGORIES_OUT_OF_DATE)) {
				// A migrated project becomes managed once its categories are no longer out of
				// date, even if this job failed.
				project.setBooleanProperty(Property.MIGRATION_MANAGED, true); 
			}
			projectDAO.save(project);
		}
	}

	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(projectDAO);
	}
}
