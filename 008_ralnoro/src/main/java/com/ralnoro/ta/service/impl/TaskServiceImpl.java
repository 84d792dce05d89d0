/*
 * Starts project processing as a Spring Batch job and lists the tasks of a project. Each public
 * run method fills a JobParametersBuilder with a runType of "all", "outOfDate" or "specific". The
 * specific case also carries a taskName. Each then hands the builder to run, which clones the
 * caller's session, adds common parameters and launches the "runProject" job bean through the
 * JobLauncher. The list method fetches the project and builds TaskDTOs from it and the injected
 * task list. All five collaborators are injected and checked in afterPropertiesSet.
 */
package com.ralnoro.ta.service.impl;

import com.ralnoro.svcs.authentication.client.CloneFailureException;
import com.ralnoro.svcs.authentication.client.CloneService;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.dto.TaskDTO;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.ObjectNotFoundException;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.TaskService;
import com.ralnoro.ta.service.util.DTOUtils;
import com.ralnoro.ta.task.Task;
import com.ralnoro.ta.util.ParamUtils;

import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Task service implementation.
 *  
 */
public class TaskServiceImpl implements TaskService, InitializingBean, ApplicationContextAware {

    /**
     * The configured task list. It is not used to launch anything here, only passed with the
     * project to DTOUtils.buildTaskDTOs when listing.
     */
    private List<Task> tasks;
	
    private ProjectDAO projectDAO;

    /**
     * The job bean is looked up from this context on every run rather than injected, so the launch
     * fetches "runProject" at call time.
     */
    private ApplicationContext applicationContext;

    private JobLauncher jobLauncher;

    private CloneService cloneService;

    private static final Logger logger = Logger.getLogger(TaskServiceImpl.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public void runProjectWithEccImport(final String projectId) throws ServiceException {

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addString("runType", "all");
        // The same full run as runProject, with one extra string parameter, importEccProject set
        // to "true".
        jobParametersBuilder.addString("importEccProject", "true");
        this.run(projectId, jobParametersBuilder);

    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void runProject(final String projectId) throws ServiceException {

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addString("runType", "all");
        this.run(projectId, jobParametersBuilder);

    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void runConcepts(final String projectId) throws ServiceException {

    	// Each of the four single-task methods passes its task name as the taskName parameter with
    	// runType "specific". For example, runTerms sends runType=specific and taskName=termsTask.
    	buildSpecificParametersAndRun(projectId, "conceptsTask");

    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void runTerms(final String projectId) throws ServiceException {

    	buildSpecificParametersAndRun(projectId, "termsTask");

    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void runTopics(final String projectId) throws ServiceException {

    	buildSpecificParametersAndRun(projectId, "topicsTask");

    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void runCategories(final String projectId) throws ServiceException {

    	buildSpecificParametersAndRun(projectId, "categoriesTask");

    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void runOutOfDate(final String projectId) throws ServiceException {

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // An "outOfDate" run carries no task name. Which tasks run is left to the job.
        jobParametersBuilder.addString("runType", "outOfDate");
        this.run(projectId, jobParametersBuilder);

    }
    
    
	@Override
	@Transactional(readOnly = true)
	public List<TaskDTO> list(String projectId) throws ServiceException, ObjectNotFoundException {
		
		ParamUtils.checkForNull("projectId", projectId, logger);

        /* GET PROJECT */

        Project project;

        try {
            project = this.projectDAO.getById(projectId);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
            throw new ServiceException(ResourceBundle.getString("project.fetching.error.fmt.txt", projectId), e);
        }

        if (null == project) {
            logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
            throw new ObjectNotFoundException(ResourceBundle.getString("project.notFound.error.fmt.txt", projectId));
        }
		
		// The project is passed along with the full task list, so the DTOs can combine the
		// configured tasks with that project's data.
		return DTOUtils.buildTaskDTOs(project, this.tasks);
	}

    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public void setJobLauncher(final JobLauncher jobLauncher) {
        this.jobLauncher = jobLauncher;
    }

    public void setCloneService(final CloneService cloneService) {
        this.cloneService = cloneService;
    }
    
    public void setTasks(final List<Task> tasks) {
        this.tasks = tasks;
    }



    /**
     * Fails bean initialization when any of the five collaborators was not injected.
     */
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(this.projectDAO);
        Assert.notNull(this.applicationContext);
        Assert.notNull(this.jobLauncher);
        Assert.notNull(this.cloneService);
        Assert.notNull(this.tasks);
    }

    /**
     * Build specific parameters and run.
     * 
     * @param projectId
     * @param taskName
     * @throws ServiceException
     */
    private void buildSpecificParametersAndRun(final String projectId, final String taskName) throws ServiceException {

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addString("runType", "specific");
        jobParametersBuilder.addString("taskName", taskName);
        this.run(projectId, jobParametersBuilder);

    }

    /**
     * Run project.
     * 
     * @param projectId
     * @param jobParametersBuilder,
     *            contains job parameters (as strings) to be passed during task execution.
     *            at this point, "runType" must be set to "all", "outOfDate", or "specific" (when task name is also
     *            required).
     * @throws ServiceException
     */
    private void run(final String projectId, final JobParametersBuilder jobParametersBuilder) throws ServiceException {

        ParamUtils.checkForNull("projectId", projectId, logger);
        ParamUtils.checkForNull("jobParametersBuilder", jobParametersBuilder, logger);

        /* CLONE CURRENT SESSION */

        String sessionId;
        try {
            // The session is cloned before the job is launched, so the job receives its own
            // session id. A clone failure stops here, before any job parameters are added.
            sessionId = this.cloneService.cloneCurrentSession();
        } catch (CloneFailureException e) {
            logger.log(Level.ERROR, "Error, unable to clone user's session.", e);
            throw new ServiceException(ResourceBundle.getString("generic.cloneSession.error.txt"), e);
        }

        /* LAUNCH JOB */

        Job job = (Job) this.applicationContext.getBean("runProject");

        try {

            // These parameters are added to the caller's builder, which already holds runType and
            // possibly taskName or importEccProject.
            jobParametersBuilder.addString("projectId", projectId);
            jobParametersBuilder.addString("updateProjectSuccess","true");
            jobParametersBuilder.addString("sessionId", sessionId);
            // Built from the current servlet request, so run must be called on a request thread.
            // Without a bound request, the builder throws, and that exception is wrapped below.
            jobParametersBuilder.addString("serviceUrl", ServletUriComponentsBuilder.fromCurrentRequest().build()
                            .toString());
            // Spring Batch identifies a job instance by its parameters. The current time in
            // milliseconds makes each launch unique, so running the same project with the same
            // runType twice creates a new instance instead of matching an earlier one.
            jobParametersBuilder.addLong("runId", Calendar.getInstance().getTimeInMillis());

            jobLauncher.run(job, jobParametersBuilder.toJobParameters());

        } catch (Exception e) {
            // Any launch failure, including a problem building the parameters, is logged and
            // rethrown as a ServiceException with a fixed message.
            logger.log(Level.ERROR, "Error, unable to run project job.", e);
            throw new ServiceException("Error, unable to run project job.", e);
        }

    }
  
}
