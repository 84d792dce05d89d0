/*
 * Runs one job task as a stored process. TaskRunner.run finds the stored process through
 * getStoredProcess, by path, SBIP URL or bare name. It sets parameters and prompt values, executes
 * the stored process on the connection from TaskResources and waits for it to finish. It then
 * checks the status, gathers a SAS log summary and output parameters, and may store a result
 * package or the connection in the job's drop box, publishing its key as an output parameter. The
 * execution handle kept in TaskRunner is shared with cancel and destroyAfterFailure, which abort
 * it or tear it down.
 */
package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.prompts.InvalidPromptValueException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.TransportException;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.publish.ResultPackageInterface;
import com.ralnoro.services.storedprocess.Execution2Interface;
import com.ralnoro.services.storedprocess.ExecutionException;
import com.ralnoro.services.storedprocess.OutputParameterInterface;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessFilter;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.cluster.balance.StickyRandomPolicy;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.DropBox;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.GenericDropBoxItem;
import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.client.CompletionCode;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobRetrievalException;
import com.ralnoro.svcs.jobexecution.client.StoredProcessTaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskExecutionException;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskResults;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.saslog.SASLogException;
import com.ralnoro.svcs.saslog.client.types.SASLogSummary;
import com.ralnoro.svcs.saslog.impl.storedprocess.StoredProcessSASLogReader;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * An internal class that wraps a task request.
 */
public class SubmittedTaskForSTPS extends SubmittedTask
{
	private static final Logger LOGGER = Logger.getLogger(SubmittedTaskForSTPS.class);

	public SubmittedTaskForSTPS(TaskInterface task, SubmittedJobInterface submittedJob)
	{
		super(task, submittedJob);
	}
	
	public SubmittedTaskForSTPS(TaskInterface task, SubmittedJobInterface submittedJob, String persistedTaskId)
	{
		super(task, submittedJob, persistedTaskId);
	}
	
	/**
	 * Builds the runner for this task from the given resources and records it on the task through
	 * setTaskRunner before returning it, so the task keeps a reference to the same runner that
	 * will execute.
	 */
	public TaskRunnable createRunnable(TaskResources resources)
    {
		TaskRunnable taskRunner = new TaskRunner(this, resources);
		
		setTaskRunner(taskRunner);
		
		return taskRunner;
    }

	/**
	 * Only the TaskResources variant is supported for stored process tasks; this overload always
	 * throws.
	 */
	public TaskRunnable createRunnable(ConnectionInterface connection) 
    {
	    throw new IllegalStateException("Not Implemented");
    }
	
	/**
	 * Executes the stored process for its owning task; one runner drives one execution.
	 */
	class TaskRunner implements TaskRunnable
	{
		private final SubmittedTaskForSTPS _thisTask;
	    private final TaskResources _resources;
	    /**
	     * Assigned only once execute returns; cancel and destroyAfterFailure test it for null, so
	     * before that point they leave the execution alone.
	     */
	    private Execution2Interface _execution;
	    
	    TaskRunner(SubmittedTaskForSTPS thisTask, TaskResources resources)
	    {
	    	_thisTask = thisTask;
	    	_resources = resources;
	    }
	    
		public void run() throws TaskExecutionException, InterruptedException
        {
			StoredProcessTaskInterface spti = (StoredProcessTaskInterface) _thisTask.getTask();
			
			// Both modes hand ownership of a resource to the drop box and end the run early, so
			// they are rejected together before any remote work starts.
			if (spti.isPersistingConnection() && spti.isPersistingResultPackage())
				throw new TaskExecutionException("Unable to persist both a connection and a result package.");
			
			final String stpPath = spti.getStoredProcessPath();
			// A blank stored process path with the persist connection flag
			// only spawns a connection.
			if (spti.isPersistingConnection() && 
				(stpPath == null || stpPath.trim().length() == 0))
			{
				// Drop box key goes into the task results under sas.connection.dropbox.key; no
				// stored process is looked up or run.
				storeConnection();
				
				return;
			}
			
			UserContextInterface userContext = null;
			try
            {
	            // The session context supplies the user identity that is used for every metadata
	            // lookup below.
	            userContext = _resources.getSessionCtx().getUserContext();
            }
			catch (IllegalStateException e)
            {
	            throw newTaskExecutionExceptionGetUserContext(e);
            }
			catch (RemoteException e)
            {
				throw newTaskExecutionExceptionGetUserContext(e);
            }
			
			InformationServiceInterface info = _resources.getInfoService();
	    	
			StoredProcessInterface storedProcessMetadata = null;
			StoredProcess2Interface storedProcess2 = null;
			boolean isSupportingStreamsAndOutputParameters;
			try
			{
				// A null path is not checked here; getStoredProcess calls endsWith on it, and the
				// resulting NullPointerException comes back wrapped as a retrieval failure.
				storedProcessMetadata = getStoredProcess(info, userContext, stpPath);
				// The JobRetrievalException thrown here is caught by the general catches below and
				// rewrapped as a TaskExecutionException, so the caller only sees retrieval
				// failures of that type.
				if (null == storedProcessMetadata)
					throw new JobRetrievalException("Stored process '" + stpPath + "' was not found.");

				// A failed cast to StoredProcess2Interface is also caught below and reported as a
				// retrieval failure.
				storedProcess2 = (StoredProcess2Interface) storedProcessMetadata.newServiceObject();
				// Starts false so that a RemoteException during the capability check below leaves
				// output parameters unread rather than failing the task.
				isSupportingStreamsAndOutputParameters = false;
			}
	        catch (ServiceException e)
	        {
	        	throw newRetrieveTaskExecutionException(e, stpPath);
	        }
	        catch (RemoteException e)
	        {
	        	throw newRetrieveTaskExecutionException(e, stpPath);
	        }
			catch (Exception e)
			{
				throw newRetrieveTaskExecutionException(e, stpPath);
			}
			catch (Error e)
			{
				throw newRetrieveTaskExecutionException(e, stpPath);
			}


			try
			{
				UsageVersion usageVersion = storedProcessMetadata.getUsageVersion();
				
				// For metadata whose usage version equals NINETWO_VERSION, support depends on the
				// server type being 1; any other usage version is taken as supporting streams and
				// output parameters.
				if (usageVersion.equals(StoredProcessInterface.NINETWO_VERSION))
				{
					isSupportingStreamsAndOutputParameters = (storedProcess2.getServerType() == 1);
				}
				else
					isSupportingStreamsAndOutputParameters = true;
			}
			catch (RemoteException e)
			{
				if (SubmittedTaskForSTPS.LOGGER.isDebugEnabled())
					SubmittedTaskForSTPS.LOGGER.debug("Unable to determine if the stored process server supports streams and output parameters.", e);
			}

			// A one-element list is passed as a single String, and any other size as a String
			// array. For example, ["east"] becomes "east", while ["east","west"] becomes a
			// two-element array and an empty list becomes an empty array.
			for (Map.Entry<String, List<String>> entry : spti.getParameters().entrySet())
			{
				Exception exception = null;
				try
				{
					Object value = null;
					if (entry.getValue().size() == 1)
						value = entry.getValue().get(0);
					else
						value = entry.getValue().toArray(new String[0]);
					
					storedProcess2.setParameterValue(entry.getKey(), value);
				}
				catch (RemoteException e)
				{
					exception = e;
				}
				catch (ServiceException e)
				{
					exception = e;
				}
				catch (InvalidPromptValueException e)
				{
					exception = e;
				}
				finally
				{
					// The check sits in finally because all three caught types share one handler:
					// the objects are destroyed and the first failing parameter ends the run.
					if (null != exception) 
					{
						destroyAfterFailure(storedProcess2);
						throw newTaskExecutionExceptionSetParameter(exception, stpPath, entry.getKey(), entry.getValue());
					}
				}
			}

			if (spti.getPromptValues() != null)
			{
				try
	            {
		            // Prompt values are applied after the individual parameters, so when both set
		            // the same name, the prompt value is the one the stored process holds last.
		            storedProcess2.setParameterValues(spti.getPromptValues());
	            }
				catch (ServiceException e)
	            {
					destroyAfterFailure(storedProcess2);
					throw newTaskExecutionExceptionSetPrompts(e, stpPath);
	            }
				catch (RemoteException e)
	            {
					destroyAfterFailure(storedProcess2);
					throw newTaskExecutionExceptionSetPrompts(e, stpPath);
	            }
			}

			try
			{
				if (SubmittedTaskForSTPS.LOGGER.isDebugEnabled())
					SubmittedTaskForSTPS.LOGGER.debug("Executing stored process " + _thisTask);
				
				// Runs on the connection owned by the task resources; later calls to
				// storeConnection and the cleanup handler refer to that same connection.
				_execution = storedProcess2.execute(false, null, false, _resources.getConnection());
				
				if (_execution == null)
				{
					destroyAfterFailure(storedProcess2);
					throw newExecuteTaskExecutionException(stpPath, null);
				}
				
				if (SubmittedTaskForSTPS.LOGGER.isDebugEnabled())
					SubmittedTaskForSTPS.LOGGER.debug("Waiting for stored process to complete execution for " + _thisTask);
	
				// Blocks this thread until the server reports completion; an interrupt during the
				// wait lands in the InterruptedException handler below.
				_execution.waitForCompletion();

				if (SubmittedTaskForSTPS.LOGGER.isDebugEnabled())
					SubmittedTaskForSTPS.LOGGER.debug("Stored process has completed execution for " + _thisTask);
			}
			catch (IllegalStateException e)
			{	
				destroyAfterFailure(storedProcess2);
				throw newExecuteTaskExecutionException(stpPath, e);
			}
			catch (RemoteException e)
			{	
				destroyAfterFailure(storedProcess2);
				throw newExecuteTaskExecutionException(stpPath, e);
			}
			catch (ExecutionException e)
			{	
				destroyAfterFailure(storedProcess2);
				throw newExecuteTaskExecutionException(stpPath, e);
			}
            catch (InterruptedException interruptedEx)
            {
            	LOGGER.warn("Execution of " + _thisTask + " has been interrupted.", interruptedEx);
	            try
                {
					if (SubmittedTaskForSTPS.LOGGER.isDebugEnabled())
						SubmittedTaskForSTPS.LOGGER.debug("Canceling " + _thisTask);
	                // Aborts the remote run and marks the task CANCELED before teardown; a cancel
	                // failure is only logged, so destroy still runs and the interrupt is still
	                // reported.
	                cancel();
					if (SubmittedTaskForSTPS.LOGGER.isDebugEnabled())
						SubmittedTaskForSTPS.LOGGER.debug("Canceled " + _thisTask);
                }
                catch (JobException e)
                {
                	SubmittedTaskForSTPS.LOGGER.error("Unable to cancel " + _thisTask, e);
                }
	            destroyAfterFailure(storedProcess2);
	            throw newExecuteTaskExecutionException(stpPath, interruptedEx);
            }

			int status = 0;
			try
			{
				status = _execution.getStatus();
			}
			catch (RemoteException e)
			{
				destroyAfterFailure(storedProcess2);
				// The status read fails, so the objects are destroyed before the task is failed.
				throw new TaskExecutionException("Unable to obtain execution status: " + stpPath);
			}
			
			// Collects the SAS log summary, output parameters and drop box keys gathered below.
			TaskResults taskResults = getResults();

			//
			// REVISIT: Should we allow restart of failed STP runs?
			//
			if (status == 3 ||
				status == 4)
			{
				SASLogSummary sasLog = new SASLogSummary();
				sasLog.setTaskID(_thisTask.getID());
				try
				{
	                StoredProcessSASLogReader sasLogReader = new StoredProcessSASLogReader(sasLog, _execution, _thisTask.getName());
	                // A job buffer size of 0 keeps the reader's own default buffer size.
	                if (_thisTask.getJob().getLogBufferSize() != 0)
	                	sasLogReader.setBufferSize(_thisTask.getJob().getLogBufferSize());
	                sasLogReader.setPersistence(_thisTask.getPersistentStore());
	                sasLogReader.setReadSASLogListing(spti.getReadSASLogListingFromServer());
	                sasLogReader.read(_thisTask.getID());
					taskResults.setSASLogSummary(sasLog);
                }
                catch (SASLogException e)
                {
					SubmittedTaskForSTPS.LOGGER.warn("Unable to retrieve SAS log from run of stored process task: " + _thisTask.getName(), e);
                }
			}
			
			// Only status 3 continues. Any other status, including 4 after its log was read,
			// destroys the objects and fails the task with the first server-reported exception, if
			// any, as the cause.
			if (status != 3)
			{
				ExecutionException[] exceptions = null;
				try
                {
					exceptions = _execution.getExceptions();
                }
                catch (RemoteException e)
                {
					SubmittedTaskForSTPS.LOGGER.warn("Unable to get exceptions from run of stored process task: " + _thisTask.getName(), e);
                }
                ExecutionException exception = null;
                if (exceptions != null &&
                	exceptions.length > 0)
                	exception = exceptions[0];
                
				destroyAfterFailure(storedProcess2);
				throw new TaskExecutionException("Stored process execution for '" + stpPath + "' completed with exceptions.", exception);
			}

			//
			// Only read output parameters if the server supports streams
			// and output parameters.
			//
			if (isSupportingStreamsAndOutputParameters)
			{	
				// Each output parameter that the task asks for must be returned. One that is
				// missing or unreadable fails the whole task.
				for (String outputParameterName : spti.getOutputParameters())
				{
					Exception exception = null;
					try
					{
						OutputParameterInterface outputParameter = _execution.getOutputParameter(outputParameterName);
						if (null == outputParameter)
							throw new TaskExecutionException("Output parameter '" + outputParameterName +
															 "' was not returned by run of stored process: " + stpPath);
						taskResults.setOutputParameter(outputParameterName, outputParameter.getStringValue());
					}
					catch (TransportException e)
	                {
						exception = e;
	                }
					catch (RemoteException e)
	                {
						exception = e;
	                }
					if (exception != null) 
						throw new TaskExecutionException("Unable to get output parameter '" + outputParameterName +
														 "' from run of stored process: " + stpPath);
				}
				
				// Standard output parameters are optional. A missing one is skipped, and a read
				// failure is only logged, so collection carries on with the next name.
				for (String standardOutputName : TaskResults.getStandardOutputParameters())
				{
					Exception exception = null;
					try
					{
						OutputParameterInterface opi = _execution.getOutputParameter(standardOutputName);
						if (null == opi)
							continue;
						
						taskResults.setOutputParameter(standardOutputName, opi.getStringValue());
					}
					catch (TransportException e)
	                {
						exception = e;
	                }
					catch (RemoteException e)
	                {
						exception = e;
	                }
					finally
					{
						if (null != exception)
							SubmittedTaskForSTPS.LOGGER.warn("Unable to get output parameter '" + standardOutputName + 
							                                 "' from run of stored process: " + stpPath, exception);
					}
				}
			}
			
			if (spti.isPersistingResultPackage())
			{
				Exception exception = null;
				try
				{
					// A null package falls through to the normal destroy path below, so no drop
					// box entry or key is created.
					ResultPackageInterface resultPackage = _execution.getResultPackage();
					if (resultPackage != null) 
					{
						// The handler takes the execution, stored process, security helper and
						// connection, so the drop box entry now owns their cleanup instead of this
						// method.
						StoredProcessDropBoxCleanupHandler stpCleanupHandler =
							new StoredProcessDropBoxCleanupHandler(resultPackage,
																   _execution,
																   storedProcess2,
																   _thisTask.getJob().getSecurityContextHelper(),
																   _resources.getConnection());

				        Object[] dropBoxItems = new Object[]{resultPackage, stpCleanupHandler};
						
				        // The sticky URI is selected only around the store call and cleared in
				        // finally, so the selection never outlives the call even if store throws.
				        StickyRandomPolicy.setSelectedURI(_thisTask.getJob().getStickyRandomURI());
				        try
				        {
				        	// The entry expires after the task's execution timeout; its key is
				        	// returned to the caller as output parameter sas.dropbox.key.
				        	String dropBoxKey = _thisTask.getJob().getDropBox().store(dropBoxItems, stpCleanupHandler, _thisTask.getExecutionTimeout());
				        	taskResults.setOutputParameter("sas.dropbox.key", dropBoxKey);
				        }
                        finally
                        {
			                StickyRandomPolicy.clearSelectedURI();
                        }
						
						//
						// REVISIT: This is a bit of a hack. Mark this job ("me") as
						//          leased out due to the creation of the result package
						//          drop box entry. This should extend the lifetime of
						//          this job.
						//
						_thisTask.getJob().setKeepAlive(true);
						// Returning here skips the destroy block, because the handler now owns
						// cleanup. It also skips storeConnection, which is safe because persisting
						// a connection together with a result package is rejected at the start of
						// run.
						return;
					}
				}
				catch (RemoteException e)
                {
					exception = e;
                }
				catch (IllegalStateException e)
				{
					exception = e;
				}
				if (exception != null) 
					throw new TaskExecutionException("Unable to get result package from run of stored process: " + stpPath, exception);
			}
			
			//
			// There is no result package to persist, immediately request
			// the execution be destroyed.
			//
			Exception exception = null;
			try
			{
				// Normal path with nothing handed to the drop box: the execution is destroyed
				// first, then the stored process in finally, so the stored process is destroyed
				// even if the first step failed.
				_execution.destroy();
			}
			catch (TransportException e)
			{
				exception = e;
			}
			catch (RemoteException e)
			{
				exception = e;
			}
			catch (IllegalStateException e)
			{
				exception = e;
			}
			catch (ConnectionFactoryException e)
			{
				exception = e;
			}
			finally
			{
				//
				// Request that the STP be destroyed...
				//
				if (storedProcess2 != null)
				{
					try
					{
						storedProcess2.destroy();
					}
					catch (RemoteException e)
					{
						// Keeps the first failure as the cause; a stored process destroy error is
						// reported only when the execution destroy succeeded.
						if (exception == null)
							exception = e;
					}
				}
				
				if (exception != null)
					throw new TaskExecutionException("Unable to destroy object after completing run of stored process: " + stpPath, exception);
			}
			
			// Runs only after successful cleanup; a destroy failure above throws before the
			// connection is stored.
			if (spti.isPersistingConnection())
			{
				// The stored process has run; now hand the connection
				// off to the drop box as well.
				storeConnection();
			}
        }
		
		/**
		 * Hands the resource connection to the job's drop box with a workspace cleanup handler and
		 * the connection-destruction action, then publishes the key and keeps the job alive so the
		 * entry can later be claimed.
		 */
		private void storeConnection()
        {
        	ConnectionInterface connection = _resources.getConnection();
        	WorkspaceDropBoxCleanupHandler iswi = new WorkspaceDropBoxCleanupHandler(null, connection);
        	GenericDropBoxItem droppedItem = new GenericDropBoxItem(connection, iswi, SubmittedTask.CONNECTION_DESTRUCTION);
        	DropBox dropBox = _thisTask.getJob().getDropBox();
        	// Selection and clearing bracket the store in the same way as for result packages, and
        	// clearing happens even when storeIn throws.
        	StickyRandomPolicy.setSelectedURI(_thisTask.getJob().getStickyRandomURI());
        	try
        	{
        		String dropBoxKey = droppedItem.storeIn(dropBox, _thisTask.getExecutionTimeout());
        		TaskResults taskResults = getResults();
        		taskResults.setOutputParameter("sas.connection.dropbox.key", dropBoxKey);
        	}
        	finally
        	{
        		StickyRandomPolicy.clearSelectedURI();
        	}
			
			//
			// REVISIT: This is a bit of a hack. Mark this job ("me") as
			//          leased out due to the creation of the connection
			//          drop box entry. This should extend the lifetime of
			//          this job.
			//
			_thisTask.getJob().setKeepAlive(true);
        }

		/**
		 * Tears down both remote objects before a failure is reported. Execution destroy errors of
		 * any Exception type are caught, so the stored process destroy is still attempted. Both
		 * kinds of failure are only logged, so the caller's own exception is the one reported.
		 */
		private void destroyAfterFailure(StoredProcess2Interface storedProcess2)
		{
			try
			{
				if (null != _execution)
					_execution.destroy();
			}
			catch (Exception e)
			{
				LOGGER.warn("Unable to destroy execution after failed run of " + _thisTask, e);
			}
			try
			{
				if (null != storedProcess2)
					storedProcess2.destroy();
			}
			catch (RemoteException e)
			{
				LOGGER.warn("Unable to destroy stored process after failed run of " + _thisTask, e);
			}
		}

		/**
		 * Has no effect until execute has returned and set the execution. The completion code is
		 * set to CANCELED only after abort returns without error.
		 */
		public void cancel() throws JobException
        {
			if (null != _execution)
			{
				Exception exception = null;
				String taskIDName = getTaskIDName();
				try
				{
					if (LOGGER.isInfoEnabled())
						LOGGER.info("Canceling execution of stored process for " + taskIDName);
					
					_execution.abort();
					TaskStatus taskStatus = _thisTask.getStatus();
					taskStatus.setCompletionCode(CompletionCode.CANCELED);
					
					if (LOGGER.isInfoEnabled())
						LOGGER.info("Canceled execution of stored process for " + taskIDName);
				}
				catch (TransportException e)
				{
					exception = e;
				}
				catch (RemoteException e)
				{
					exception = e;
				}
				finally
				{	
					if (null != exception)
					{
						String msg = "Unable to cancel execution of stored process for " +
									 taskIDName + "[error=" + exception.getMessage() + ']';
			        	LOGGER.error(msg, exception);
						
						// The original exception text is carried only in the message, not as a
						// chained cause; the full trace is in the log entry above.
						throw new JobException(msg);
					}
				}
			}
        }
	}
	
	/**
	 * Resolves a path, SBIP URL or bare name to stored process metadata, or returns null when a
	 * name search finds nothing. Every failure, including NullPointerException on a null path,
	 * comes back as a TaskExecutionException.
	 */
	static StoredProcessInterface getStoredProcess(InformationServiceInterface info, UserContextInterface userContext, String stpPath) throws TaskExecutionException
    {
		StoredProcessInterface spm = null;
		try
		{
			PathUrl pathUrl = null;
			// Appends the type suffix unless the path already ends with ')'. For example,
			// "/Shared/Sales" becomes "/Shared/Sales(StoredProcess)", while
			// "/Shared/Sales(StoredProcess)" is left unchanged.
			String stpPathWithType = stpPath.endsWith(")") ? stpPath : stpPath + '(' + 
			                         "StoredProcess" + ')';
			if (stpPathWithType.startsWith("SBIP://"))
			{
				pathUrl = new PathUrl(stpPathWithType);
				spm = (StoredProcessInterface) info.getObjectByPath(userContext, pathUrl);
			}
			else if (-1 == stpPathWithType.indexOf('/'))
			{
				//
				// Use a search filter on the default OMI
				// network if we don't know how to resolve
				// the query name. This can be used if you
				// know only the name and are not aware of
				// all of the paths available on the system.
				//
				// Note that there may be multiple matches.
				//
				StoredProcessFilter filter = new StoredProcessFilter();
				// The filter uses the original name without the type suffix. For example, "Sales"
				// is searched as "Sales" on the omi protocol only.
				filter.setName(stpPath);
				List<String> protocols = new ArrayList<String>();
				protocols.add("omi");
				List<StoredProcessInterface> spList = info.searchProtocols(userContext, protocols, filter);
				// Exactly one match is returned, and zero matches leave the result null for the
				// caller to report as not found. More than one match throws, and the exception is
				// wrapped by the catches below.
				if (spList.size() == 1)
					spm = spList.get(0);
				else if (spList.size() > 1)
					throw new JobRetrievalException("Ambiguity in stored process name. Fully-qualified SBIP URL is required.");
			}
			else
			{
				pathUrl = PathUrl.newPathUrlFromAbsolutePath(userContext.getAuthServer(), stpPathWithType);
				spm = (StoredProcessInterface) info.getObjectByPath(userContext, pathUrl);
			}
		}
		catch (ServiceException e)
		{
			throw newRetrieveTaskExecutionException(e, stpPath);
		}
		catch (RemoteException e)
		{
			throw newRetrieveTaskExecutionException(e, stpPath);
		}
		catch (Exception e)
		{
			throw newRetrieveTaskExecutionException(e, stpPath);
		}
		catch (Error e)
		{
			throw newRetrieveTaskExecutionException(e, stpPath);
		}
		return spm;
    }
	
	/**
	 * Each factory below puts the stored process path or context into the message and keeps the
	 * given throwable as the cause.
	 */
	private static TaskExecutionException newExecuteTaskExecutionException(String stpPath, Throwable cause)
	{
		return new TaskExecutionException("Unable to execute stored process: " + stpPath, cause);
	}
	
	private static TaskExecutionException newRetrieveTaskExecutionException(Throwable cause, String stpPath)
	{
		return new TaskExecutionException("Unable to retrieve stored process: " + stpPath, cause);
	}
		
	private static TaskExecutionException newTaskExecutionExceptionSetParameter(Throwable cause, String stpPath, String key, List<String> values)
	{
		// The values list prints through List.toString. For example, key "region" with
		// ["east","west"] gives "to '[east, west]'".
		return new TaskExecutionException("Unable to set parameter '" + key + "' to '" + values + "' in stored process: " + stpPath, cause);
	}

	private static TaskExecutionException newTaskExecutionExceptionGetUserContext(Throwable cause)
    {
		return new TaskExecutionException("Unable to retrieve the user context", cause);
    }

	private static TaskExecutionException newTaskExecutionExceptionSetPrompts(Throwable cause, String stpPath)
    {
	    return new TaskExecutionException("Unable to set prompts in stored process: " + stpPath, cause);
    }
}
