package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.storedprocess.OutputParameterInterface;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessFilter;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobInterface;
import com.ralnoro.svcs.jobexecution.client.JobRetrievalException;
import com.ralnoro.svcs.jobexecution.client.JobRetrievalServiceInterface;
import com.ralnoro.svcs.jobexecution.client.StoredProcessTaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskType;
import com.ralnoro.svcs.jobexecution.client.impl.Job;
import com.ralnoro.svcs.jobexecution.client.impl.SASTask;
import com.ralnoro.svcs.jobexecution.client.impl.StoredProcessTask;
import com.ralnoro.svcs.jobexecution.dao.JobQueueConfigInterface;
import com.ralnoro.svcs.jobexecution.dao.JobsAndTasksMetadataDAO;
import com.ralnoro.svcs.jobexecution.impl.i18n.RB;
import com.ralnoro.svcs.jobexecution.metadata.JobAndTaskInterface;
import com.ralnoro.text.Message;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This service allows SAS job definitions, task definitions and stored process task
 * definitions to be retrieved from metadata.
 */
@Publishable(interfaces = { JobRetrievalServiceInterface.class })
public class JobRetrievalService implements JobRetrievalServiceInterface {

	private JobsAndTasksMetadataDAO _jobsAndTasksDAO;
	private UserSessionFactory _userSessionFactory;
	private InformationServiceInterface _localInfoService;
	private JobQueueConfigInterface _jobQueueConfig;

	/**
	 * Constructs a new <code>JobRetrievalService</code> instance.
	 */
	public JobRetrievalService() {
		super();
	}

	/**
	 * Sets a localized version of the service load balancer
	 * 
	 * @param localInfoService The service load balancer
	 */
	public void setLocalInfoService(InformationServiceInterface localInfoService) {
		this._localInfoService = localInfoService;
	}

	/**
	 * Gets a localized version of the service load balancer
	 * @return The service load balancer
	 */
	public InformationServiceInterface getLocalInfoService() {
		return this._localInfoService;
	}

	/**
	 * Sets the object that provides SAS user sessions.
	 * <p>
	 * SAS user sessions must be in place before access to the metadata repository will be permitted.
	 * </p> 
	 * @param userSessionFactory The object that provides SAS user sessions.
	 */
	public void setUserSessionFactory(UserSessionFactory userSessionFactory) {
		this._userSessionFactory = userSessionFactory;
	}

	/**
	 * Gets the object that provides SAS user sessions.
	 * 
	 * @return the object that provides SAS user sessions.
	 */
	public UserSessionFactory getUserSessionFactory() {
		return _userSessionFactory;
	}

	/**
	 * Sets the configuration for the Job Queue.
	 * 
	 * @param jobQueueConfig The configuration for the Job Queue.
	 */
	public void setJobQueueConfig(JobQueueConfigInterface jobQueueConfig) {
		this._jobQueueConfig = jobQueueConfig;
	}

	/**
	 * Sets the object to use for retrieving jobs and tasks from metadata repository.
	 * <p>
	 * The object must not be <code>null</code>.
	 * </p>
	 * @param jobsAndTasksDAO The object to use for accessing jobs and tasks in the metadata repository.
	 */
	public void setJobsAndTasksMetadataDAO(JobsAndTasksMetadataDAO jobsAndTasksDAO) {
		this._jobsAndTasksDAO = jobsAndTasksDAO;
	}

	/***
	 * @see JobRetrievalServiceInterface#newJobFromDefinition(String)
	 */
	@Override
	public JobInterface newJobFromDefinition(String jobPath) throws JobRetrievalException {

		JobInterface job = null;
		Exception exception = null;
		SecurityContextHelper securityContextHelper = null;

		try {
			// The helper is built inside the try so that a failure after it exists still reaches
			// destroy() in the finally block; if construction itself throws, the helper stays null
			// and nothing is destroyed.
			securityContextHelper = new SecurityContextHelper(this._userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
			job = this._jobsAndTasksDAO.getJob(securityContextHelper.getLocalUserContext(), jobPath);
		}
		// Catch our local exception.  This will be rethrown later.
		catch (JobException e) {
			exception = e;
		}
		finally {
			if (null != securityContextHelper) {
				securityContextHelper.destroy();
			}
			if (exception != null) {
				// Throwing from the finally block happens only after the helper has been
				// destroyed, so the session is released before the caller sees the wrapped
				// JobException.
				throw new JobRetrievalException(Message.format(RB.getResources(),"JobRetrievalService.jobFailure.ex.fmt.txt", jobPath), exception);
			}
		}
		// A null from the DAO with no exception means the path resolved to nothing, which is
		// reported as not-found rather than returned.
		if (null == job) {
			throw new JobRetrievalException(Message.format(RB.getResources(),"Job.notFound.ex.fmt.txt", jobPath));
		}
		return job;
	}

	/***
	 * @see JobRetrievalServiceInterface#newJob()
	 */
	public JobInterface newJob() throws JobRetrievalException {
		return new Job();
	}

	/***
	 * @see JobRetrievalServiceInterface#newTaskFromDefinition(String)
	 */
	@Override
	public TaskInterface newTaskFromDefinition(String taskPath) throws JobRetrievalException {

		TaskInterface task = null;
		Exception exception = null;
		SecurityContextHelper securityContextHelper = null;

		try {
			securityContextHelper = new SecurityContextHelper(this._userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
			// The false argument is passed through to the DAO unchanged; this method never asks
			// for it to be true.
			task = this._jobsAndTasksDAO.getTask(securityContextHelper.getLocalUserContext(), taskPath, false);
		}
		// Catch our local exception.  This will be rethrown later.
		catch (JobException e) {
			exception = e;
		}
		finally {
			if (null != securityContextHelper) {
				securityContextHelper.destroy();
			}
			if (exception != null) {
				throw new JobRetrievalException(Message.format(RB.getResources(),"JobRetrievalService.taskFailure.ex.fmt.txt", taskPath), exception);
			}
		}
		// A null task with no exception is turned into a not-found failure, so callers never
		// receive null.
		if (null == task) {
			throw new JobRetrievalException(Message.format(RB.getResources(),"Task.notFound.ex.fmt.txt", taskPath));
		}
		return task;
	}

	@SuppressWarnings("deprecation")
	/***
	 * @see JobRetrievalServiceInterface#newTaskFromStoredProcessDefinition(String)
	 */
	@Override
	public StoredProcessTaskInterface newTaskFromStoredProcessDefinition(String stpPath) throws JobRetrievalException {

		StoredProcessTaskInterface stpTask = null;
		SecurityContextHelper securityContextHelper = null;
		StoredProcess2Interface storedProcess = null;
		Exception exception = null;

		try {

			securityContextHelper = new SecurityContextHelper(this._userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
			UserContextInterface userCtx = securityContextHelper.getLocalUserContext();
			StoredProcessInterface spm = null;
			PathUrl pathUrl = null;
			// A trailing ")" is taken to mean the caller already supplied a type suffix; otherwise
			// "(StoredProcess)" is appended, so "Reports/Sales" becomes
			// "Reports/Sales(StoredProcess)".
			String stpPathWithType = stpPath.endsWith(")") ? stpPath : stpPath + "(" + "StoredProcess" + ")";

			// Use service load balancer to resolve the path.  Assume a fully qualified path if the
			// string starts with SBIP://, a stored process name if there is no forward slash, and a
			// display path otherwise.
			if (stpPath.startsWith("SBIP://")) {
				pathUrl = new PathUrl(stpPathWithType);
				spm = (StoredProcessInterface)getLocalInfoService().getObjectByPath(userCtx, pathUrl);
			}
			else if (-1 == stpPath.indexOf('/')) {
				StoredProcessFilter filter = new StoredProcessFilter();			
				filter.setName(stpPath);				
				List<String> protocols = new ArrayList<String>();			
				protocols.add("omi");
				List<StoredProcessInterface> spList = getLocalInfoService().searchProtocols(userCtx, protocols, filter);
				// Exactly one match is used; more than one is rejected as ambiguous, and zero
				// leaves spm null so the not-found check below reports it.
				if (spList.size() == 1) {
					spm = spList.get(0);
				}
				else if (spList.size() > 1) {
					// This JobRetrievalException is not caught by the handlers below, so it
					// reaches the caller unwrapped, after the finally block has still run.
					throw new JobRetrievalException(Message.format(RB.getResources(),"JobRetrievalService.stpNameAmbiguous.ex.fmt.txt", stpPath));
				}
			}
			else {
				pathUrl = PathUrl.newPathUrlFromAbsolutePath(userCtx.getAuthServer(), stpPathWithType);
				spm = (StoredProcessInterface)getLocalInfoService().getObjectByPath(userCtx, pathUrl);
			}
			
			// Null covers both an empty name search and a path that resolved to nothing.
			if (null == spm) {
				throw new JobRetrievalException(Message.format(RB.getResources(),"JobRetrievalService.stpNotFound.ex.fmt.txt", stpPath));
			}

			stpTask = new StoredProcessTask(spm.getName(), spm.getDescription());
			// The caller's original string is stored, not the typed or resolved form, so a bare
			// name stays a bare name on the task.
			stpTask.setStoredProcessPath(stpPath);
			Iterator<String> iter = spm.getKeywords().iterator();
			while (iter.hasNext()) {
				stpTask.addKeyword(iter.next());
			}

			// Get the stored process object.
			storedProcess = (StoredProcess2Interface)spm.newServiceObject();

			// Set the attributes that are init'ed when the sasprogram is initialized.  
			stpTask.setPersistingResultPackage(storedProcess.isPackageCapable());
			// Prompt values and output parameter names are copied from a live stored process
			// object, which is why it must be created and then destroyed in the finally block.
			stpTask.setPromptValues(storedProcess.getPromptValues());
			List<OutputParameterInterface> outputParameters = storedProcess.getOutputParameters();
			for (OutputParameterInterface outputParameter : outputParameters) {
				stpTask.addOutputParameter(outputParameter.getName());
			}
			// If we're running on a workspace server (server type 2), then override
			// runAsClientIdentityOnServer and set it to true.
			if (storedProcess.getServerType() == 2) {
				// Server type 2 forces this flag on; other server types leave the task's default
				// untouched.
				stpTask.setRunAsClientIdentityOnServer(true);
			}

		}
		// Catch the local exceptions.  These will be rethrown later.
		catch (RemoteException e) {
			exception = e;
		} 
		catch (ServiceException e) {
			exception = e;
		}
		catch (JobException e) {
			exception = e;
		}
		finally {

			// Attempt to free up the stored process resource.
			if (storedProcess != null) {
				// A failure to destroy is only logged, so it never hides the result or the
				// original exception.
				try {
					storedProcess.destroy();
				} catch (RemoteException e) {
					Logger.getLogger(JobRetrievalService.class).error("Unable to destroy the stored process.", e);
				}
			}

			if (securityContextHelper != null) {
				securityContextHelper.destroy();
			}

		}
		// Thrown after cleanup, so both the stored process and the helper are released first.
		if (exception != null) {
			throw new JobRetrievalException(Message.format(RB.getResources(),"JobRetrievalService.stpTaskFailure.ex.fmt.txt", stpPath), exception);
		}

		return stpTask;
	}

	/***
	 * @see JobRetrievalServiceInterface#newTask(TaskType)
	 */
	public TaskInterface newTask(TaskType taskType) throws JobRetrievalException {

		// An unknown or null task type yields null rather than an exception.
		Object o = null;

		if (taskType != null) {

			switch (taskType) {
				case SAS_CODE: {
					o = new SASTask(SASTask.class.getName(), null);
					break;
				}
				case STORED_PROCESS: {
					o = new StoredProcessTask(StoredProcessTask.class.getName(), null);
					break;
				}
				default:
					break;
			}
		}
		return (TaskInterface)o;
	}

	/***
	 * @see JobRetrievalServiceInterface#getJobPaths(String, Set)
	 */
	@Override
	public Set<String> getJobPaths(String name, Set<String> keywords) throws JobException {

		// If the DAO call throws, the JobException propagates and this empty set is never
		// returned.
		Set<String> paths = new HashSet<String>(0);
		SecurityContextHelper securityContextHelper = null;

		try {
			securityContextHelper = new SecurityContextHelper(this._userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
			// A null keyword set is passed to the DAO as null, not as an empty array, which leaves
			// the DAO free to treat it as no keyword filter.
			paths = getJobAndTaskPaths(this._jobsAndTasksDAO.getJobs(securityContextHelper.getLocalUserContext(), name, (null == keywords ? null : keywords.toArray(new String[keywords.size()]))));
		}
		finally {
			if (securityContextHelper != null) {
				securityContextHelper.destroy();
			}
		}
		return paths;
	}

	/***
	 * @see JobRetrievalServiceInterface#getTaskPaths(String, Set)
	 */
	@Override
	public Set<String> getTaskPaths(String name, Set<String> keywords) throws JobException {

		Set<String> paths = new HashSet<String>(0);
		SecurityContextHelper securityContextHelper = null;

		try {
			securityContextHelper = new SecurityContextHelper(this._userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
			paths = getJobAndTaskPaths(this._jobsAndTasksDAO.getTaskPaths(securityContextHelper.getLocalUserContext(), name, (null == keywords ? null : keywords.toArray(new String[keywords.size()]))));
		}
		finally {
			if (securityContextHelper != null) {
				securityContextHelper.destroy();
			}
		}

		return paths;
	}

	/**
	 * @see JobRetrievalServiceInterface#getJobPathsForFolder(String, Set,
	 *      String, boolean)
	 */
	@Override
	public Set<String> getJobPathsForFolder(String name, Set<String> keywords, String folder, boolean isSearchingSubfolders) throws JobException {

		Set<String> paths = new HashSet<String>(0);
		SecurityContextHelper securityContextHelper = null;

		try {
			securityContextHelper = new SecurityContextHelper(this._userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
			paths = getJobAndTaskPaths(this._jobsAndTasksDAO.getJobPathsForFolder(securityContextHelper.getLocalUserContext(), name, (null == keywords ? null : keywords.toArray(new String[keywords.size()])), folder, isSearchingSubfolders));
		}
		finally {
			if (securityContextHelper != null) {
				securityContextHelper.destroy();
			}
		}

		return paths;
	}

	/**
	 * @see JobRetrievalServiceInterface#getTaskPathsForFolder(String, Set,
	 *      String, boolean)
	 */
	@Override
	public Set<String> getTaskPathsForFolder(String name, Set<String> keywords, String folder, boolean isSearchingSubfolders) throws JobException {

		Set<String> paths = new HashSet<String>(0);
		SecurityContextHelper securityContextHelper = null;

		try {
			securityContextHelper = new SecurityContextHelper(this._userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
			paths = getJobAndTaskPaths(this._jobsAndTasksDAO.getTaskPathsForFolder(securityContextHelper.getLocalUserContext(), name, (null == keywords ? null : keywords.toArray(new String[keywords.size()])), folder, isSearchingSubfolders));
		}
		finally {
			if (securityContextHelper != null) {
				securityContextHelper.destroy();
			}
		}

		return paths;
	}

	/*
	 * Iterate through the list of jobs and task and return their paths.
	 */
	private Set<String> getJobAndTaskPaths(List<JobAndTaskInterface> tasks) throws JobException {
		// Paths are collected in a set, so duplicate display paths collapse to one entry and the
		// order is not kept.
		Set<String> paths = new HashSet<String>(tasks.size());
		PathUrl pathURL;
		Exception exception = null;

		try {
			// Build a simple set of job/task paths.
			Iterator<JobAndTaskInterface> iterator = tasks.iterator();
			while (iterator.hasNext()) {
				pathURL = iterator.next().getPathUrl();
				// Entries without a path URL are skipped silently.
				if (pathURL != null) {
					// Leading slashes are removed so the returned paths share one form, whatever
					// form the display path had.
					paths.add(this._jobsAndTasksDAO.stripLeadingSlashes(pathURL.getDisplayPath()));
				}
			}
		}
		catch (RemoteException e) {
			exception = e;
		}
		catch (ServiceException e) {
			exception = e;
		}
		finally {
			if (exception != null) {
				throw new JobException("Unable to get path.", exception);
			}
		}
		return paths;
	}

}
