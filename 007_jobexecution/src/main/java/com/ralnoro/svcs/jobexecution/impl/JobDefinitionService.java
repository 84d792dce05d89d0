package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.jobexecution.client.JobDefinitionException;
import com.ralnoro.svcs.jobexecution.client.JobDefinitionServiceInterface;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobInterface;
import com.ralnoro.svcs.jobexecution.client.SASTaskInterface;
import com.ralnoro.svcs.jobexecution.client.StoredProcessTaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.impl.Task;
import com.ralnoro.svcs.jobexecution.dao.JobQueueConfigInterface;
import com.ralnoro.svcs.jobexecution.dao.JobsAndTasksMetadataDAO;
import com.ralnoro.svcs.jobexecution.impl.i18n.RB;
import com.ralnoro.text.Message;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This implementation of the JobDefinitionServiceInterface defines the
 * following operations.
<PRE>
Create a job</BR>
Update a job</BR>
Delete a job</BR>
Create a task</BR>
Update a task</BR>
Delete a task</BR>
</PRE>
 */
@Publishable(interfaces=JobDefinitionServiceInterface.class)
public class JobDefinitionService implements JobDefinitionServiceInterface
{
    /**
     * Injected data access object for jobs and tasks
     */
    private JobsAndTasksMetadataDAO _jobsAndTasksDAO;

    /**
     * The injected user session factory used to create SecurityContextHelper
     * objects that wrap getting and using an internal user context to perform
     * the task. 
     */
    private UserSessionFactory _userSessionFactory;

    /**
     * Injected JobQueue service
     */
    private JobQueueConfigInterface _jobQueueConfig;

    public JobDefinitionService() {
    }

    /**
     * Used to set the JobsAndTasksMetadataDAO which
     * helps manage persistence of jobs and tasks. 
     */
    public void setJobsAndTasksMetadataDAO(JobsAndTasksMetadataDAO jobsAndTasksDAO) {
        _jobsAndTasksDAO = jobsAndTasksDAO;
    }

    /**
     * Used to inject the UserSessionFactory which this service uses to enforce application-
     * based permissions. 
     */
    public void setUserSessionFactory(UserSessionFactory userSessionFactory) 
    {
        _userSessionFactory = userSessionFactory;
    }

    /**
     * Returns the UserSessionFactory which this service uses to
     * enforce application-based permissions.
     */
    public UserSessionFactory getUserSessionFactory() { return _userSessionFactory; }
    
    /**
     * Injects the Job Queue dependency.
     * 
     * @param jobQueueConfig
     *            The JobQueue to be injected.
     */
    public void setJobQueueConfig(JobQueueConfigInterface jobQueueConfig) {
        _jobQueueConfig = jobQueueConfig;
    }

    /**
     * Adds a valid job definition to the metadata repository.
     *
     * @param job
     *            the job definition 
     * 
     * @param folderPath as a String. If null, store under the default folder 
     * 
     * @return a String path of the job, if successful. Otherwise null.
     * 
     * @throws JobDefinitionException if the job name is null or an empty String, if
     *            the caller does not have the AddJob permission, if a job with the
     *            same name already exists in the metadata repository, or if any other
     *            metadata access error occurs. 
     */
    public String addJob(JobInterface job, String folderPath) throws JobDefinitionException {
        String jobPath = null;
        String jobName = job.getName();
        // A blank name, such as "   ", is rejected the same as null. This happens before any
        // security context is created, so there is nothing to release.
        if (null == jobName || "".equals(jobName.trim()))
        {
            throw new JobDefinitionException(RB.getStringResource("JobDefinitionService.jobNameNullOrEmpty.ex.txt"));            
        }
        
        // The helper stays null until creation succeeds. The null check in finally skips destroy()
        // when the constructor itself threw.
        SecurityContextHelper securityContextHelper = null;
        Exception exception=null;
        try {
            securityContextHelper = this.newSecurityContextHelper();
            // The capability is checked before any metadata is read, so a caller without AddJob
            // learns nothing about folders or existing jobs.
            if (!securityContextHelper.hasCapability("AddJob")) {
                throw new JobDefinitionException(RB.getStringResource("JobDefinitionService.user.permission.addJob.failed.ex.txt"));
            }
            final UserContextInterface localUser = securityContextHelper.getLocalUserContext();
            // A null folderPath falls back to the local user's default folder. The chosen path has
            // its leading slashes stripped before lookup, while error messages show the path as
            // given.
            final String path = (folderPath == null ? this._jobsAndTasksDAO.getDefaultFolder(securityContextHelper.getLocalUserContext()) : folderPath);
            final FolderInterface folder = this._jobsAndTasksDAO.getFolder(securityContextHelper.getLocalUserContext(), 
                                                                           _jobsAndTasksDAO.stripLeadingSlashes(path), true);
            // A missing folder is raised as a JobException, so the caller receives the wrapped
            // put-failure message with the folder message as its cause.
            if(folder == null)
                throw new JobException(getErrorMessageCannotFindFolder(path));
            // An existing job with the same name in the target folder rejects the add. Jobs with
            // the same name in other folders are not affected.
            JobInterface tempJob = _jobsAndTasksDAO.getJob(jobName, folder, false);
            if (null != tempJob) {
                throw new JobDefinitionException(Message.format(RB.getResources(), "JobDefinitionService.jobNameNotUnique.ex.fmt.txt", jobName));
            }

            List<TaskInterface> taskList = job.getTasks();
            Iterator<TaskInterface> iter  = taskList.iterator();
            Task task = null;
            String publicName = null;
            
            // Each task that names a public task must agree with that stored public task. A
            // SAS_CODE task must carry exactly the same code lines, and a STORED_PROCESS task must
            // carry the same stored process path. Any other task type is accepted without
            // comparison. This keeps a job from redefining what a shared public task runs.
            while (iter.hasNext()) {
                // Every element is cast to the concrete Task class, so a list holding any other
                // TaskInterface implementation ends in a ClassCastException rather than a
                // JobDefinitionException.
                task = (Task) iter.next();
                publicName = task.getPublicName();
                if (publicName != null) {
                    TaskInterface publicTask = _jobsAndTasksDAO.getTaskForID(publicName, localUser);
                    if (publicTask == null)
                        throw new JobDefinitionException("Task " + publicName + " was not found.");
                    switch (task.getType())
                    {
                        case SAS_CODE:
                            // Arrays.equals is order-sensitive. The same lines in a different
                            // order count as different code, for example {"a","b"} against
                            // {"b","a"}.
                            if (!Arrays.equals(((SASTaskInterface)task).getSASCode().toArray(new String[] {}), ((SASTaskInterface)publicTask).getSASCode().toArray(new String[] {})))
                            {
                                throw new JobDefinitionException(Message.format(RB.getResources(), "JobDefinitionService.setCodeOnPublicTask.ex.fmt.txt", task.getPublicName(), task.getName(), job.getName()));
                            }
                            break;
                        case STORED_PROCESS:
                            if (!((StoredProcessTaskInterface)task).getStoredProcessPath().equals(((StoredProcessTaskInterface)publicTask).getStoredProcessPath()))
                            {
                                throw new JobDefinitionException(Message.format(RB.getResources(), "JobDefinitionService.setPathOnPublicTask.ex.fmt.txt", task.getPublicName(), task.getName(), job.getName()));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Stored only after the name, permission, folder, uniqueness and public-task checks
            // have all passed, so a rejected job never reaches the repository.
            jobPath = _jobsAndTasksDAO.putJob(localUser, jobName, folder, job);

        }
        catch (JobDefinitionException jobDefEx) {throw jobDefEx;}
        catch (JobException jobEx) {exception = jobEx;}
        finally
        {
            if (securityContextHelper != null)
                securityContextHelper.destroy();
            // This throw sits in finally, after destroy(), so the helper is released before the
            // JobException is wrapped in a JobDefinitionException.
            if (exception != null) {
                throw new JobDefinitionException(Message.format(RB.getResources(),"JobDefinitionService.jobPutFailure.ex.fmt.txt", jobName),exception);
            }
        }

        return jobPath;
    }
    
    /**
     * Updates an existing job definition in the metadata repository.
     *
     *  @param job
     *            the job definition
     *
     *  @param folderPath as a String. If null, use the default folder
     * 
     * @throws JobDefinitionException if the job name is null or an empty String, if
     *            the caller does not have the UpdateJob permission, if a job with the
     *            same name does not exist in the metadata repository, or if any other
     *            metadata access error occurs. 
     */
    public void updateJob(JobInterface job, String folderPath) throws JobDefinitionException {
        String jobName = job.getName();
        if (null == jobName || "".equals(jobName.trim()))
        {
            throw new JobDefinitionException(RB.getStringResource("JobDefinitionService.jobNameNullOrEmpty.ex.txt"));            
        }
        
        SecurityContextHelper securityContextHelper = null;
        Exception exception=null;
        try {
            securityContextHelper = this.newSecurityContextHelper();
            if (!securityContextHelper.hasCapability("UpdateJob")) {
                throw new JobDefinitionException(RB.getStringResource("JobDefinitionService.user.permission.updateJob.failed.ex.txt"));
            }
            UserContextInterface localUser = securityContextHelper.getLocalUserContext();
            final String path = (folderPath == null ? this._jobsAndTasksDAO.getDefaultFolder(securityContextHelper.getLocalUserContext()) : folderPath);
            final FolderInterface folder = this._jobsAndTasksDAO.getFolder(securityContextHelper.getLocalUserContext(), 
                                                                           _jobsAndTasksDAO.stripLeadingSlashes(path), true);
            if(folder == null)
                throw new JobException(getErrorMessageCannotFindFolder(path));
            JobInterface tempJob = this._jobsAndTasksDAO.getJob(job.getName(), folder, false);
            // Update requires that the job already exists in the resolved folder. A missing job is
            // reported rather than created.
            if (null == tempJob) {
                throw new JobDefinitionException(Message.format(RB.getResources(), "JobDefinitionService.jobToUpdateDoesNotExist.ex.fmt.txt", jobName));
            }
    
            // These are the same public-task consistency rules that addJob applies, so an update
            // cannot change the code or path of a referenced public task.
            Iterator<TaskInterface> iter  = job.getTasks().iterator();
            while (iter.hasNext()) {
                Task task = (Task) iter.next();
                String publicName = task.getPublicName();
                if (publicName != null) {
                    TaskInterface publicTask = _jobsAndTasksDAO.getTaskForID(publicName, localUser);
                    if (publicTask == null)
                        throw new JobDefinitionException("Task " + publicName + " was not found.");
                    switch (task.getType())
                    {
                        case SAS_CODE:
                            if (!Arrays.equals(((SASTaskInterface)task).getSASCode().toArray(new String[] {}), ((SASTaskInterface)publicTask).getSASCode().toArray(new String[] {})))
                            {
                                throw new JobDefinitionException(Message.format(RB.getResources(), "JobDefinitionService.setCodeOnPublicTask.ex.fmt.txt", task.getPublicName(), task.getName(), job.getName()));
                            }
                            break;
                        case STORED_PROCESS:
                            if (!((StoredProcessTaskInterface)task).getStoredProcessPath().equals(((StoredProcessTaskInterface)publicTask).getStoredProcessPath()))
                            {
                                throw new JobDefinitionException(Message.format(RB.getResources(), "JobDefinitionService.setPathOnPublicTask.ex.fmt.txt", task.getPublicName(), task.getName(), job.getName()));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
    
            // The folder is resolved from folderPath, so an update with a different path targets
            // the job of that name in that other folder.
            _jobsAndTasksDAO.updateJob(job, folder);
        }
        catch (JobDefinitionException jobDefEx) {throw jobDefEx;}
        catch (JobException jobEx) {exception = jobEx;}
        finally
        {
            if (securityContextHelper != null)
                securityContextHelper.destroy();
            if (exception != null) {
                // The same put-failure message key as addJob is used for update failures.
                throw new JobDefinitionException(Message.format(RB.getResources(),"JobDefinitionService.jobPutFailure.ex.fmt.txt", jobName),exception);
            }
        }
    }
    
    /**
     * Removes a job definition from the metadata repository.
     *
     * @param jobPath
     *            the path of the job definition.
     * 
     * @throws JobDefinitionException
     *             if the caller does not have the RemoveJob permission, if any
     *             error occurs when removing the Job, or if the job is not found. 
     */
    public void removeJob(String jobPath) throws JobDefinitionException {
        // A null or blank path fails fast with an unchecked IllegalArgumentException, not a
        // JobDefinitionException, and no security context is opened.
        if(jobPath == null || jobPath.trim().length() == 0)
            throw new IllegalArgumentException(RB.getStringResource("JobDefinitionService.jobPathNullOrEmpty.ex.txt"));            
        boolean removed = false;
        SecurityContextHelper securityContextHelper = null;
        Exception exception = null;
        
        try{
            securityContextHelper = this.newSecurityContextHelper();
            if (!securityContextHelper.hasCapability("RemoveJob"))
            { //...must have the RemoveJob capability to remove this job.
                throw new JobDefinitionException(RB.getStringResource("JobDefinitionService.user.permission.removeJob.failed.ex.txt"));
            }        
            // The DAO reports success as a boolean. A false result means nothing was removed and
            // becomes a not-found error below.
            removed = this._jobsAndTasksDAO.removeJob(securityContextHelper.getLocalUserContext(), this._jobsAndTasksDAO.stripLeadingSlashes(jobPath));
        }
        catch(JobDefinitionException jobDefEx){throw jobDefEx;}
        catch(JobException jobEx){exception=jobEx;}
        finally
        {
            if (securityContextHelper != null) securityContextHelper.destroy();
            if(exception != null)
            {
                throw new JobDefinitionException(Message.format(RB.getResources(),"JobDefinitionService.jobRemoveFailure.ex.fmt.txt", jobPath),exception);
            }            
        }
        // This is checked only after finally has run, so the not-found error is raised with the
        // helper already destroyed.
        if(!removed)
            throw new JobDefinitionException(Message.format(RB.getResources(),"Job.notFound.ex.fmt.txt",jobPath));
    }

    /**
     * Adds a valid task to the metadata repository.
     *
     * @param task 
     *            the task definition 
     * 
     * @param folderPath
     *            the path of a folder in the metadata repository. If null, store
     *            under the default folder
     * 
     * @return a String path of the task, if successful. Otherwise null.
     * 
     * @throws JobDefinitionException
     *             if the task name is null or an empty String, if the caller does not
     *            have the AddTask permission, if a task with the same name already
     *            exists in the metadata repository, or if any other metadata access
     *            error occurs.
     */
    public String addTask(TaskInterface task, String folderPath) throws JobDefinitionException  {
        String taskPath = null;
        String taskName = task.getName();
        if (null == taskName || "".equals(taskName.trim()))
        {
            throw new JobDefinitionException(RB.getStringResource("JobDefinitionService.taskNameNullOrEmpty.ex.txt")); 
        }
        Exception exception=null;
        SecurityContextHelper securityContextHelper = null;
        try {
            securityContextHelper = this.newSecurityContextHelper();
            if (!securityContextHelper.hasCapability("AddTask"))
            {
                throw new JobDefinitionException(RB.getStringResource(
                "JobDefinitionService.user.permission.addTask.failed.ex.txt"));
            }
            
            // This follows the same default-folder and slash-stripping rule as the job methods.
            final String path = (folderPath == null ? this._jobsAndTasksDAO.getDefaultFolder(securityContextHelper.getLocalUserContext()) : folderPath);
            final FolderInterface folder = this._jobsAndTasksDAO.getFolder(securityContextHelper.getLocalUserContext(), 
                                                                           _jobsAndTasksDAO.stripLeadingSlashes(path), true);
            if(folder == null)
                throw new JobException(getErrorMessageCannotFindFolder(path));
            
            // Task names must be unique within a folder. The message includes both the task name
            // and the folder path as given.
            TaskInterface tempTask = _jobsAndTasksDAO.getTask(taskName, folder, false);
            if (null != tempTask) {
                throw new JobDefinitionException(MessageFormat.format(RB.getStringResource(
                                "JobDefinitionService.taskNameNotUnique.ex.fmt.txt"),taskName,path));
            }
    
            taskPath = _jobsAndTasksDAO.putTask(securityContextHelper.getLocalUserContext(), taskName, folder,task);
        } 
        catch(JobDefinitionException jobDefEx){throw jobDefEx;}
        catch(JobException jobEx){exception=jobEx;}
        finally
        {
            if (securityContextHelper != null) securityContextHelper.destroy();
            if( exception != null)
            {
                throw new JobDefinitionException(MessageFormat.format(RB.getStringResource("JobDefinitionService.taskPutFailure.ex.fmt.txt"),taskName),exception);            
            }            
        }
        return taskPath;
    }
    
    /**
     * Updates an existing task definition in the metadata repository.
     *
     * @param task the task definition

     * @param folderPath
     *            the path of a folder in the metadata repository. If null, use
     *            the default folder
     * 
     * @throws JobDefinitionException if the task name is null or an empty String, if
     *            the caller does not have the UpdateTask permission, if a task with
     *            the same name does not exist in the metadata repository, or if any
     *            other metadata access error occurs. 
     */
    public void updateTask(TaskInterface task, String folderPath) throws JobDefinitionException {
        String taskName = task.getName();
        // equalsIgnoreCase against "" behaves the same as equals here, because only the empty
        // string matches.
        if ( null == taskName || "".equalsIgnoreCase(taskName.trim()))
        {
            throw new JobDefinitionException(RB.getStringResource("JobDefinitionService.taskNameNullOrEmpty.ex.txt")); 
        }
        Exception exception = null;
        SecurityContextHelper securityContextHelper = null;
        try {
            securityContextHelper = this.newSecurityContextHelper();
            if (!securityContextHelper.hasCapability("UpdateTask")) {
                throw new JobDefinitionException(RB.getStringResource("JobDefinitionService.user.permission.updateTask.failed.ex.txt"));
            }
            
            final String path = (folderPath == null ? this._jobsAndTasksDAO.getDefaultFolder(securityContextHelper.getLocalUserContext()) : folderPath);
            final FolderInterface folder = this._jobsAndTasksDAO.getFolder(securityContextHelper.getLocalUserContext(), 
                                                                           _jobsAndTasksDAO.stripLeadingSlashes(path), true);
            if(folder == null)
                throw new JobException(getErrorMessageCannotFindFolder(path));
            
            // Update requires an existing task of that name in the resolved folder.
            TaskInterface tempTask = _jobsAndTasksDAO.getTask(task.getName(), folder, false);
            if (null == tempTask) {
                throw new JobDefinitionException(Message.format(RB.getResources(), "JobDefinitionService.taskToUpdateDoesNotExist.ex.fmt.txt", taskName));
            }
    
            _jobsAndTasksDAO.updateTask(task, folder);
        }
        catch(JobDefinitionException jobDefEx){throw jobDefEx;}
        catch(JobException jobEx){exception=jobEx;}
        finally
        {
            if (securityContextHelper != null) securityContextHelper.destroy();
            if( exception != null)
            {
                throw new JobDefinitionException(Message.format(RB.getResources(),"JobDefinitionService.taskPutFailure.ex.fmt.txt", taskName),exception);            
            }
        }
    }    

    /**
     * Removes a task definition from the metadata repository.
     *
     * @param taskPath The path of the task definition.
     * 
     * @throws JobDefinitionException
     *             if the caller does not have the RemoveTask permission, if
     *             any other metadata access error occurs, or if the task is
     *             not found.
     */
    public void removeTask(String taskPath) throws JobDefinitionException{
        // As with removeJob, a blank path throws IllegalArgumentException before any permission
        // check.
        if(taskPath == null || taskPath.trim().length() == 0)
            throw new IllegalArgumentException(RB.getStringResource("JobDefinitionService.taskPathNullOrEmpty.ex.txt"));            
        boolean removed = false;
        SecurityContextHelper securityContextHelper = null;
        Exception exception = null;

        try
        {
            securityContextHelper = this.newSecurityContextHelper();
            if (!securityContextHelper.hasCapability("RemoveTask")) {
                throw new JobDefinitionException(RB.getStringResource("JobDefinitionService.user.permission.removeTask.failed.ex.txt"));
            }
            removed = this._jobsAndTasksDAO.removeTask(securityContextHelper.getLocalUserContext(), this._jobsAndTasksDAO.stripLeadingSlashes(taskPath));
        }
        catch(JobDefinitionException jobDefEx){throw jobDefEx;}
        catch(JobException jobEx){exception=jobEx;}
        finally
        {
            if (securityContextHelper != null) securityContextHelper.destroy();
            if(exception!=null)
            {
                throw new JobDefinitionException(Message.format(RB.getResources(),"JobDefinitionService.taskRemoveFailure.ex.fmt.txt", taskPath),exception);
            }
        }
        // A false result from the DAO means the task was not found at that path.
        if(!removed)
            throw new JobDefinitionException(Message.format(RB.getResources(),"Task.notFound.ex.fmt.txt",taskPath));
    }

    /**
     * Gets the paths of Jobs that contain a particular Task.
     * 
     * @param taskPath The path of the task for which to find references.
     * @return the set of paths of the Jobs which contain this task.
     * @throws JobDefinitionException If access to the repository fails,
     *         or if the caller does not have the AddJob capability.
     */
    public Set<String> getJobsContainingTask (String taskPath) throws JobDefinitionException
    {
        Set<String> jobPaths = null;
        SecurityContextHelper securityContextHelper = null;
        try
        {
            securityContextHelper = this.newSecurityContextHelper();
            // Listing the jobs that contain a task is gated on the AddJob capability, not on a
            // separate read capability.
            if(!securityContextHelper.hasCapability("AddJob"))
                throw new JobDefinitionException("User does not have capability to get jobs.");
            // taskPath is passed through as given, with no blank check and no slash stripping,
            // unlike the remove methods.
            jobPaths = _jobsAndTasksDAO.getJobsContainingTask(securityContextHelper.getLocalUserContext(), taskPath);
        }
        catch (JobException jobEx)
        {
            throw new JobDefinitionException(Message.format(RB.getResources(),"JobDefinitionService.getJobsContainingTask.ex.txt",taskPath),jobEx);
        }
        finally
        {
            if (securityContextHelper != null) securityContextHelper.destroy();        
        }
        return jobPaths;        
    }

    /**
     * Creates a SecurityContextHelper object that wraps getting and using an
     * internal user context to perform a task.
     *
     * @return a new SecurityContextHelper object.
     * @throws JobException if a SecurityContextHelper object cannot be created.
     */
    private SecurityContextHelper newSecurityContextHelper() throws JobException 
    {
        // A new helper is built on every call, with role-based security taken from the queue
        // config at that moment. Each public method destroys its helper in finally, so none is
        // shared across calls.
        return new SecurityContextHelper(_userSessionFactory,_jobQueueConfig.isRoleBasedSecurityEnabled());
    }
    
    /**
     * Private method that constructs the localized message to be used if an attempt to
     * persist a definition fails because the folder cannot be returned.
     * @param path the attempted folder path.
     * @return - the i18ed msg
     */
    private static String getErrorMessageCannotFindFolder(String path)
    {
        // The message pattern is expected to take the folder path as its first argument.
        return MessageFormat.format(RB.getStringResource("JobDefinitionService.getFolder.failed.ex.fmt.txt"), path);            
    }

}
