package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.Server;
import com.ralnoro.services.information.OMIRepository;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;
import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.SubmittedTaskInterface;
import com.ralnoro.svcs.jobexecution.TaskEvent;
import com.ralnoro.svcs.jobexecution.client.CompletionCode;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.LogicalServerEnum;
import com.ralnoro.svcs.jobexecution.client.StoredProcessTaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskExecutionException;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.client.TaskType;
import com.ralnoro.svcs.jobexecution.dao.JobExecQueueConfigEntry;
import com.ralnoro.svcs.jobexecution.dao.JobQueueConfigInterface;
import com.ralnoro.svcs.jobexecution.impl.i18n.RB;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class JobPolicies {
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static final class RunTasksSequentially {
		private static final Logger LOGGER = 
			Logger.getLogger (com.ralnoro.svcs.jobexecution.impl.JobPolicies.RunTasksSequentially.class);

		private RunTasksSequentially() {
			// prevent direct instantiation of class
		}

		public static void execute(JobManager jobManager, SubmittedJobInterface submittedJob, JobRequestQueue.TaskSupplier supply[][]) 
		throws JobException {
			boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
			boolean stopProcessingCancel = false;
			boolean stopProcessingTimeout = false;
			TaskStatus status = null;
			TaskEvent taskEvent = null;
			// create a JobResources object to be shared across the tasks of the job
			JobResources sharedResources = new JobResources (submittedJob);
			try {
				for (SubmittedTaskInterface submittedTask : submittedJob.getSubmittedTasks()) {
					submittedTask.setSharedResources (sharedResources);
					// check to see if the task was previously executed.
					if (submittedTask.isCreatedFromStorage()) {
						// The status is read under the task's lock so that the completed check and
						// the completion code come from the same state.
						submittedTask.getLock().lock();
						try {
							if (submittedTask.getStatus().isCompleted()) {
								if (!CompletionCode.NORMAL.equals(submittedTask.getStatus().getCompletionCode())) {
									stopProcessingCancel = true;
								}
								continue;
							}
						} finally {
							submittedTask.getLock().unlock();
						}
					}
					// Cancel and timeout are checked again before each task. Once either is set it
					// stays set, so every remaining task is completed without running.
					if (submittedJob.isCanceled()) {
						stopProcessingCancel = true;
					}
					if (submittedJob.hasExecutionTimeoutOccurred()) {
						stopProcessingTimeout = true;
					}
					if (stopProcessingCancel || stopProcessingTimeout) {
						status = submittedTask.getStatus();
						// A cancel request supersedes an execution timeout.
						if (stopProcessingCancel) {
							status.setCompletionCode (CompletionCode.CANCELED);
						} else {
							status.setCompletionCode (CompletionCode.TIMEOUT);
						}
						submittedTask.updateExecutionState (ExecutionState.COMPLETED);
						taskEvent = new TaskEvent (submittedTask.getID(), status.getExecutionState());
						submittedTask.notifyObservers (taskEvent);
						continue;
					}
					LogicalServerEnum logicalServerEnum;
					// Pick up executed task's output as input to next task.
					try {
						// Results of earlier tasks are substituted into this task's parameters
						// before the logical server is chosen.
						setInterTaskResults (submittedJob, submittedTask);
						logicalServerEnum = null;
					} catch (JobException jobException) {
						// Any failure to prepare the task completes it with EXCEPTION and returns
						// at once. Later tasks are left without a completion event, but shared
						// resources are still released.
						canNotRunTask (submittedTask, jobException.getMessage());
						stopProcessingCancel = true;
						// Exit for-loop
						return;
					}
					try {
						logicalServerEnum = getLogicalServerEnumForSubmittedTask(submittedTask, jobManager);
					} catch (JobException e) {
						canNotRunTask (submittedTask, e.getMessage());
						stopProcessingCancel = true;
						// Exit for-loop
						return;
					}
					if (null == logicalServerEnum) {
						canNotRunTask (submittedTask, "Unable to determine the logical server on which to run the task.");
						stopProcessingCancel = true;
						// Exit for-loop
						return;
					}
					// put task on the execution queue
					// the supplier column is the logical server type minus one
					int indexTaskSupplier = logicalServerEnum.getType()-1;
					// Each row of supply is tried in order for the chosen column; a
					// TaskExecutionException from one row falls through to the next row, and only
					// a failure on the last row completes the task with EXCEPTION.
					for (int indexTaskSuppliers=0; indexTaskSuppliers < supply.length; indexTaskSuppliers++) {
						JobRequestQueue.TaskSupplier[] taskSupplierIndexed = supply[indexTaskSuppliers];
						JobRequestQueue.TaskSupplier taskSupplier = null;
						if (null != taskSupplierIndexed) {
							taskSupplier = taskSupplierIndexed[indexTaskSupplier];
						} else if (LOGGER.isDebugEnabled()) {
							LOGGER.debug ("No task suppliers are defined for a logical " + logicalServerEnum.getName() + " server.");
						}
						if (taskSupplier == null) {
							canNotRunTask (submittedTask, "A task supplier is not defined for a logical " + 
										   logicalServerEnum.getName() + " server.");
							stopProcessingCancel = true;
							// exit for-loop
							break;
						}
						Exception exception = null;
						try {
							taskSupplier.putTaskOnExecQ (submittedTask);
						} catch (TaskExecutionException e) {
							if ( (indexTaskSuppliers+1) < supply.length) {
								// Try putting task on next supplier's exec Q.
								continue;
							}
							exception = e;
							LOGGER.error ("Exception occurred while placing task on the execution queue feeder.", e);
							status = submittedTask.getStatus();
							status.setException (e);
							status.setCompletionCode (CompletionCode.EXCEPTION);
							submittedTask.updateExecutionState (ExecutionState.COMPLETED);
						} catch (InterruptedException e) {
							exception = e;
							if (isInfoLogEnabled) {
								LOGGER.info ("Interrupted while placing task on the execution queue feeder.");
							}
							status = submittedTask.getStatus();
							status.setCompletionCode (CompletionCode.CANCELED);
							submittedTask.updateExecutionState (ExecutionState.COMPLETED);
						}
						if (exception != null) {
							taskEvent = new TaskEvent (submittedTask.getID(), ExecutionState.COMPLETED);
							submittedTask.notifyObservers (taskEvent);
							stopProcessingCancel = true;
						}
						break;
					}
					// A queueing failure has already completed this task, so the task is not
					// waited on and the loop moves on to mark the remaining tasks.
					if (stopProcessingCancel) {
						continue;
					}

					// wait for task to complete
					TaskStatusObserver observer = new TaskStatusObserver (submittedTask, ExecutionState.COMPLETED);
					submittedTask.addObserver (observer);
					try {
						try {
							observer.waitForEvent();
							status = submittedTask.getStatus();
							// Any completion code other than NORMAL stops the job; every later
							// task is then completed as CANCELED.
							if (CompletionCode.NORMAL.equals (status.getCompletionCode()) == false) {
								stopProcessingCancel = true;
							}
						} catch (InterruptedException e) {
							if (isInfoLogEnabled) {
								LOGGER.info ("Interrupted while waiting for task to complete.");
							}
							// Try to interrupt the task
							Thread taskRunnerThread = submittedTask.getThread();
							if (taskRunnerThread != null) {
								taskRunnerThread.interrupt();
								// Try to wait for the observer to be notified of the task completion
								try {
									observer.waitForEvent();
								} catch (InterruptedException ie) {
									if (LOGGER.isDebugEnabled()) {
										LOGGER.debug ("Task runner observer has been interrupted while waiting for the task to complete.");
									}
								}
							}
							stopProcessingCancel = true;
						}
					} finally {
						// The observer is always detached, even when the wait is interrupted, so
						// it is not notified again later.
						submittedTask.removeObserver (observer);
					}
				}
			} finally {
				// Release data associated with the job.
				// Ensure that the sharedResources allocated for the job is released.
				sharedResources.releaseResources();
			}
		}

		/*
		 * canNotRunTask
		 * Description: Completes the task with a TaskExecutionException. Called when the job runtime
		 *              controllers determine that it will not be possible to run the task.
		 *              
		 */
		private static void canNotRunTask (SubmittedTaskInterface submittedTask, String errorMsg) {
			// A null message falls back to the localized default text.
			String msg = (null == errorMsg) ? RB.getStringResource ("JobPolicies.cannot.run.task.ex.txt") : errorMsg;
			TaskStatus status = submittedTask.getStatus();
			status.setException (new TaskExecutionException (msg));
			status.setCompletionCode (CompletionCode.EXCEPTION);
			submittedTask.updateExecutionState (ExecutionState.COMPLETED);
			TaskEvent taskEvent = new TaskEvent (submittedTask.getID(), status.getExecutionState());
			submittedTask.notifyObservers (taskEvent);
		}

		/**
		 * Chooses the logical server for a task from its LOGICAL_SERVER_NAME, LOGICAL_SERVER_TYPE
		 * and run-as-client-identity controls. Conflicting controls cause a JobException. A null
		 * return means no server could be chosen.
		 */
		private static LogicalServerEnum getLogicalServerEnumForSubmittedTask (SubmittedTaskInterface submittedTask, 
														                       JobManager jobManager) 
		throws JobException {
			LogicalServerEnum logicalServerEnum = null;
			TaskInterface task = submittedTask.getTask();
			TaskType taskType = task.getType();
			String requestedLogicalServerType = task.getControlValue ("LOGICAL_SERVER_TYPE");
			String requestedLogicalServerName = task.getControlValue ("LOGICAL_SERVER_NAME");
			Boolean isRunAsClientIdentity = task.isRunAsClientIdentity();
			logicalServerEnum = (null == requestedLogicalServerType) 
								? null : LogicalServerEnum.fromName (requestedLogicalServerType);
			String requestedServerContextMsg = getLogicalServerSelectionControlMessage (task);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug (requestedServerContextMsg);
			}
			// A configured server name fixes the type. An explicitly requested type must match it.
			if (null != requestedLogicalServerName) {
				// determine the logicalServerEnum associated with logicalServerName
				JobQueueConfigInterface jobQueueConfig = jobManager.getJobQueueConfig();
				JobExecQueueConfigEntry jobExecQueueConfigEntry =
					jobQueueConfig.getJobExecQueueConfigEntry (requestedLogicalServerName);
				if (null == jobExecQueueConfigEntry) {
					StringBuilder errorMsg = new StringBuilder(512)
											 .append ("Unable to choose a logical server by name since there is no " +
											          "configured logical server named '")
											 .append (requestedLogicalServerName)
											 .append ('\'')
											 .append (LINE_SEPARATOR)
											 .append (requestedServerContextMsg);
					String msg = errorMsg.toString();
					LOGGER.warn (msg);
					throw new JobException (msg);
				}
				int serverType = jobExecQueueConfigEntry.getServerType();
				LogicalServerEnum logicalServerEnumForName = LogicalServerEnum.fromType (serverType);;
				if (null == logicalServerEnum) {
					logicalServerEnum = logicalServerEnumForName;
				} else if (logicalServerEnum.equals (logicalServerEnumForName) == false) {
					StringBuilder errorMsg = new StringBuilder(512)
											 .append ("Unable to choose a logical server due to conflicting controls")
											 .append ("[logicalServerName=")
											 .append (requestedLogicalServerName)
											 .append ("][logicalServerType=").
											 append (requestedLogicalServerType)
											 .append (']')
											 .append (LINE_SEPARATOR)
											 .append (requestedServerContextMsg);
					String msg = errorMsg.toString();
					LOGGER.warn (msg);
					throw new JobException (msg);
				}
			}
			// SAS code tasks always get a server: run-as-client requires WORKSPACE,
			// not-run-as-client requires POOLED_WORKSPACE, and when no preference is set the
			// default is POOLED_WORKSPACE.
			if (TaskType.SAS_CODE == taskType) {
				/*
				 * Auto select the logical server type (if auto selection is allowed)
				 *
				 * If a task is configured to run as client identity, then a logical server type of workspace
				 * will be requested. 
				 * If a task is configured to not run as client identity, then a logical server type of pooled 
				 * workspace will be requested.
				 */
				if (Boolean.TRUE.equals (isRunAsClientIdentity)) {
					if (null == logicalServerEnum) {
						logicalServerEnum = LogicalServerEnum.WORKSPACE;
					} else if (LogicalServerEnum.WORKSPACE != logicalServerEnum) {
						// throw an error
						StringBuilder errorMsg = new StringBuilder(512)
												 .append("Unable to choose a logical server due to conflicting " +
												         "controls. Running a SAS code task as the client identity " +
												         "requires a logical workspace server, but another control " +
												         "specifies to use a pooled workspace server.")
												 .append (LINE_SEPARATOR)
												 .append (requestedServerContextMsg);
						String msg = errorMsg.toString();
						LOGGER.warn (msg);
						throw new JobException (msg);
					}
				} else if (Boolean.FALSE.equals (isRunAsClientIdentity)) {
					if (null == logicalServerEnum) {
						logicalServerEnum = LogicalServerEnum.POOLED_WORKSPACE;
					} else if (LogicalServerEnum.POOLED_WORKSPACE != logicalServerEnum) {
						// throw an error
						StringBuilder errorMsg = new StringBuilder(512)
												 .append("Unable to choose a logical server due to conflicting " +
												         "controls. ")
												 .append("Running a SAS code task not using the client identity " +
												         "requires a pooled workspace server, but another control " +
												         "specifies to use a workspace server.")
												 .append (LINE_SEPARATOR)
												 .append (requestedServerContextMsg);
						String msg = errorMsg.toString();
						LOGGER.warn (msg);
						throw new JobException (msg);
					}
				}
				if (null == logicalServerEnum) {
					logicalServerEnum = LogicalServerEnum.POOLED_WORKSPACE;
				}
			} else if (TaskType.STORED_PROCESS == taskType) {
				// Tasks of other kinds, and stored process tasks that are not
				// SubmittedTaskForSTPS, return whatever the name and type controls produced, which
				// may be null.
				if (submittedTask instanceof SubmittedTaskForSTPS && task instanceof StoredProcessTaskInterface) {
					StoredProcessTaskInterface spTask = (StoredProcessTaskInterface) task;
					StoredProcessInterface spm;
					String spPath = spTask.getStoredProcessPath();
					if (null != requestedLogicalServerName) {
						// determine the logicalServerEnum associated with the logical server name
						// if not found, not all work in this method is done
						JobQueueConfigInterface jobQueueConfig = jobManager.getJobQueueConfig();
						JobExecQueueConfigEntry jobExecQueueConfigEntry =
							jobQueueConfig.getJobExecQueueConfigEntry (requestedLogicalServerName);
						if (null == jobExecQueueConfigEntry) {
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug ("Logical server '" + requestedLogicalServerName + "' requested for " +
											  "task " + task.getName() + " is not configured.");
							}
							// An unconfigured name returns null here rather than throwing, so the
							// caller reports that it is unable to determine the logical server.
							return null;
						}
						logicalServerEnum = LogicalServerEnum.fromType (jobExecQueueConfigEntry.getServerType());
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug ("Task '" + task.getName() + "' will use a " +
										  logicalServerEnum.getName() + " for requested " +
										  "logical server '" + requestedLogicalServerType + '\'');
						}
					}
					if (null == logicalServerEnum && null != requestedLogicalServerType) {
						logicalServerEnum = LogicalServerEnum.fromName (requestedLogicalServerType);
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug ("Stored process logical server type: " + requestedLogicalServerType);
						}
					}
					// Explicit controls take precedence; the stored process metadata is queried
					// only when neither control resolves a server.
					if (null != logicalServerEnum) {
						return logicalServerEnum;
					}
					Exception exception = null;

					try {
						spm = SubmittedTaskForSTPS.getStoredProcess 
								(OMIRepository.getInformationService(),
								 submittedTask.getSharedResources().getSessionCtx().getUserContext(),
								 spPath);
						if (null == spm) {
							throw new IllegalArgumentException ("Stored process '" + spPath + "' could not be found.");
						}
						// Determine the logical server indicated by the stored process metadata.
						// This may bear little resemblance to the logical server that will actually be used to run
						// the task.  The logical server determined here will not be used, except to provide the 
						// name of the logical server and set the Task's control values which will be used to
						// actually select the queue on which to run the task.
						LogicalServerInterface logicalServer = spm.getServer();

						// Pick the logical server type for the execution queue.
						logicalServerEnum = getLogicalServerEnumForStoredProcess 
												(spm, isRunAsClientIdentity, requestedServerContextMsg);
						if (null == logicalServerEnum) {
							StringBuilder errorMsg = new StringBuilder(512)
									.append("Unable to choose a logical server due to conflicting controls. ")
									.append("Running a SAS code task not using the client identity requires a ")
									.append("pooled workspace server, but another control specifies to use a ")
									.append("workspace server.")
									.append (LINE_SEPARATOR)
									.append (requestedServerContextMsg);
							String msg = errorMsg.toString();
							LOGGER.warn (msg);
							throw new JobException (msg);
						}
						// At this point, a logical server has been determined.
						// Next, set the task's controls based on the logical server determined above.
						String logicalServerTypeName = 
							JobExecQueueConfigEntry.getServerTypeName (logicalServerEnum.getType());
						// The chosen type is written back into the task's controls because those
						// controls are what select the execution queue.
						task.setControl ("LOGICAL_SERVER_TYPE", logicalServerTypeName);
						if (logicalServerEnum == LogicalServerEnum.STORED_PROCESS) {
							String logicalServerName = logicalServer.getName();
							task.setControl ("LOGICAL_SERVER_NAME", logicalServerName);
						}
					} catch (IllegalArgumentException e) {
						exception = e;
					} catch (IllegalStateException e) {
						exception = e;
					} catch (RemoteException e) {
						exception = e;
					} catch (TaskExecutionException e) {
						exception = e;
					} catch (ServiceException e) {
						exception = e;
					} finally {
						// Any of the caught exceptions is rethrown as a JobException with a
						// generic message; the original exception is only logged.
						if (null != exception) {
							// Load failure - throw an error
							String errorMsg = "Unable to query metadata for stored process " + spPath;
							LOGGER.error (errorMsg, exception);
							throw new JobException (errorMsg);
						}
					}
				}	// if (submittedTask instanceof SubmittedTaskForSTPS)
			}	// else if (TaskType.STORED_PROCESS == taskType)
			return logicalServerEnum;
		}	// getLogicalServerEnumForSubmittedTask

		/**
		 * Maps the stored process metadata's server type and the run-as-client-identity setting to
		 * a logical server. Contradictions throw a JobException.
		 */
		private static LogicalServerEnum getLogicalServerEnumForStoredProcess 
			(StoredProcessInterface storedProcess, Boolean isRunAsClientIdentity, String requestedServerContextMsg) 
		throws JobException {
			LogicalServerEnum logicalServerEnum = null;		// the return value
			try {
				// get the logical server type named in the STP metadata
				LogicalServerInterface logicalServer = storedProcess.getServer();
				StoredProcessInterface.LogicalServerType logicalServerType = storedProcess.getLogicalServerType();
				if (StoredProcessInterface.LogicalServerType.WORKSPACE == logicalServerType) {
					String classIdentifier = logicalServer.getClassIdentifier();
					// For a workspace type, the server's class identifier decides between pooled
					// and non-pooled.
					logicalServerEnum = Server.isPooledSasClsid (classIdentifier) ? 
											LogicalServerEnum.POOLED_WORKSPACE : LogicalServerEnum.WORKSPACE;
					if (Boolean.FALSE.equals (isRunAsClientIdentity)) {
						// if task is configured to not run as client user, then outbound identity will be the server
						// process owner - in this case, it is sas.
						if (LogicalServerEnum.POOLED_WORKSPACE != logicalServerEnum) {
							// throw an error
							StringBuilder errorMsg = new StringBuilder(512)
								.append ("Unable to choose a logical server due to conflicting " +
								         "controls. Running a Stored Process task not using the client identity " +
								         "requires a pooled workspace server, but the stored process metadata " +
								         "specifies logical server[Name=")
								.append (logicalServer.getName())
								.append ("][ClassIdentifier=")
								.append (logicalServer.getClassIdentifier())
								.append ("]")
								.append (LINE_SEPARATOR)
								.append (requestedServerContextMsg);
							String msg = errorMsg.toString();
							LOGGER.warn (msg);
							throw new JobException (msg);
						}
					} else if (Boolean.TRUE.equals (isRunAsClientIdentity)) {
						// if task is configured to run as the client user, throw an error
						// if logical server is not a workspace server
						if (LogicalServerEnum.WORKSPACE != logicalServerEnum) {
							// throw an error
							StringBuilder errorMsg = new StringBuilder(512)
								.append ("Unable to choose a logical server due to conflicting " +
								         "controls. Running a Stored Process task using the client identity " +
								         "requires a workspace server, but the stored process metadata " +
								         "specifies logical server[Name=")
								.append (logicalServer.getName())
								.append ("][ClassIdentifier=")
								.append (logicalServer.getClassIdentifier())
								.append ("]")
								.append (LINE_SEPARATOR)
								.append (requestedServerContextMsg);
							String msg = errorMsg.toString();
							LOGGER.warn (msg);
							throw new JobException (msg);
						}
					}
				} else if (StoredProcessInterface.LogicalServerType.STORED_PROCESS == logicalServerType) {
					// A stored process server cannot run a task that does not use the client
					// identity.
					if (Boolean.FALSE.equals (isRunAsClientIdentity)) {
						// throw an error
						StringBuilder errorMsg = new StringBuilder(512)
							.append ("Unable to choose a logical server due to conflicting " +
							         "controls. Running a Stored Process task not using the client identity " +
							         "requires a pooled workspace server, but the stored process metadata " +
							         "specifies logical server[Name=")
							.append (logicalServer.getName())
							.append ("][ClassIdentifier=")
							.append (logicalServer.getClassIdentifier())
							.append ("]")
							.append (LINE_SEPARATOR)
							.append (requestedServerContextMsg);
						String msg = errorMsg.toString();
						LOGGER.warn (msg);
						throw new JobException (msg);
					}
					logicalServerEnum = LogicalServerEnum.STORED_PROCESS;
				} else {
					// LogicalServerType was not specified
					// if isRunAsClientIdentity is false, then a pooled workspace server is needed,
					// if it is true, a workspace server; otherwise a stored process server can be used.
					if (Boolean.FALSE.equals (isRunAsClientIdentity)) { // run-as-sas-user
						logicalServerEnum = LogicalServerEnum.POOLED_WORKSPACE;
					} else if (Boolean.TRUE.equals (isRunAsClientIdentity)) { // run-as-client
						logicalServerEnum = LogicalServerEnum.WORKSPACE;
					} else { // "Use logical server setting" is selected
						logicalServerEnum = LogicalServerEnum.STORED_PROCESS ;
					}
				}
			} catch (RemoteException remoteEx) {
				String msg = "Unable to determine logical server from stored process due to a RemoteException.";
				LOGGER.warn (msg, remoteEx);
				throw new JobException (msg, remoteEx);
			} catch (ServiceException serviceEx) {
				String msg = "Unable to determine logical server from stored process due to a ServiceException.";
				LOGGER.warn (msg, serviceEx);
				throw new JobException (msg, serviceEx);
			}
			return logicalServerEnum;
		}

		/*
		 * Replaces input parameter values of the form "@taskName:outputName" with the named
		 * output parameter of an earlier task of the job.
		 */
		private static void setInterTaskResults (SubmittedJobInterface submittedJob, 
											     SubmittedTaskInterface curTask) 
							throws JobException {
			Map<String, List<String>> inputParametersMap = curTask.getTask().getParameters();

			for (String inputParameterName : inputParametersMap.keySet()) {
				List<String> inputParameterValues = inputParametersMap.get (inputParameterName);
				// Only parameters with exactly one value take part in substitution.
				if (inputParameterValues.size() != 1) {
					continue;
				}
				String inputParameterValue = inputParameterValues.get (0);
				if (null == inputParameterValue || !inputParameterValue.startsWith ("@")) {
					continue;
				}
				// The text before the first colon is the task name and the rest is the output
				// name, so "@load:rows" reads output "rows" of task "load".
				int index = inputParameterValue.indexOf (':');
				if (index == -1) {
					continue;
				}
				String taskName = inputParameterValue.substring (1, index);
				String outputName = inputParameterValue.substring (index + 1);
				for (SubmittedTaskInterface nextTask : submittedJob.getSubmittedTasks()) {
					// Only tasks earlier in the job are searched; the search stops at the current
					// task's own name.
					if (curTask.getName().equals (nextTask.getName())) {
						break;
					}
					if (taskName.equals (nextTask.getName())) {
						Map<String, String> outputParametersMap = nextTask.getResults().getOutputParameters();
						for (String nextOutputName : outputParametersMap.keySet()) {
							// Output names are matched ignoring case. When nothing matches, the
							// parameter keeps its "@..." value.
							if (outputName.equalsIgnoreCase (nextOutputName)) {
								curTask.getTask().setParameter (inputParameterName, outputParametersMap.get (nextOutputName));
								break;
							}
						}
						break;
					}
				}
			}
		}
	}

	/*
	 * This policy has not been implemented.
	 */
	public static final class RunTasksOrdered {
		private RunTasksOrdered() {
			// prevent direct instantiation of class
		}

		public static void execute (SubmittedJobInterface submittedJob, JobRequestQueue.TaskSupplier supply[])
		throws TaskExecutionException {
			throw new TaskExecutionException ("RunTasksOrdered Policy is not implemented.");
		}
	}

	/*
	 * Chooses an execQueue based upon required resources,
	 * which must be contained in the execQ's list of resources, if specified.
	 * When multiple ExecQueues satisfy the required resources requirement,
	 * then the execqueue which has the lowest active cost is selected. 
	 * The active cost is the number of active tasks divided by the thread count.
	 * 
	 */
	public static final class ChooseExecQUsingCost {
		private ChooseExecQUsingCost() {
			// prevent direct instantiation of class
		}

		public static ExecQueue choose (List<ExecQueue> execQs,
										List<String> requiredResources) {
			ExecQueue execQ = null;
			int cost = 0;

			// A queue qualifies only if its configured resources contain every required resource.
			// A null list accepts every queue.
			for (ExecQueue testExecQ : execQs) {
				if (requiredResources != null) {
					for (String requiredResource : requiredResources) {
						if ( ! testExecQ.getConfigEntry().getResources().contains (requiredResource)) {
							testExecQ = null;
							break;
						}
					}
				}
				if (testExecQ == null) {
					continue;
				}
				if (execQ == null) {
					execQ = testExecQ;
					// Integer division: 3 active tasks on 4 threads costs 0, the same as an idle
					// queue, so ties keep the earlier queue in list order.
					cost = (execQ.getActiveCount() / execQ.getConfigEntry().getMaxThreads());
				} else {
					// Only a strictly lower cost replaces the current choice, so the first
					// qualifying queue wins when costs are equal.
					int newcost = (testExecQ.getActiveCount() / testExecQ.getConfigEntry().getMaxThreads());
					if (newcost < cost) {
						execQ = testExecQ;
						cost = newcost;
					}
				}
			}
			return execQ;
		}

	}

	/*
	 * This policy will choose an execQueue based upon 1) required resources, if any,
	 * and 2) in a round robin fashion
	 * 
	 */
	public static final class ChooseExecQUsingRoundRobin {
		private ChooseExecQUsingRoundRobin() {
			// prevent direct instantiation of class
		}

		/**
		 * Synchronized on the class so that concurrent callers read and move the round robin mark
		 * consistently.
		 */
		public synchronized static ExecQueue choose (List<ExecQueue> execQs,
										List<String> requiredResources) {
			ExecQueue execQ = null;
			// When no queue is marked as round robin next, the scan starts at index 0.
			int next = 0;
			ExecQueue[] execQArray = new ExecQueue[execQs.size()];
			
			execQArray = (ExecQueue[]) execQs.toArray(execQArray);
			
			for (int i = 0; i < execQArray.length; i++) {
				if (execQArray[i].isRoundRobinNext()) {
					next = i;
					break;
				}
			}
			// The scan runs from the marked queue to the end of the list and then wraps around to
			// the queues before the mark, so null is returned only when no queue matches.
			for (int n = 0; n < execQArray.length; n++) {
				int i = (next + n) % execQArray.length;
				execQ = execQArray[i];
				if (requiredResources != null) {
					for (String requiredResource : requiredResources) {
						if ( ! execQArray[i].getConfigEntry().getResources().contains (requiredResource)) {
							execQ = null;
							break;
						}
					}
				}
				if (execQ != null) {
					break;
				}
			}
			// The mark always advances by one position, whether or not a queue was chosen and
			// regardless of which queue matched. With 3 queues and the mark on index 2, the mark
			// moves to index 0.
			if (next < execQArray.length) {
				execQArray[next].setIsRoundRobinNext(false);
			}
			if (next < (execQArray.length -1)) {
				execQArray[next+1].setIsRoundRobinNext(true);
			} else if (execQArray.length > 0) {
				execQArray[0].setIsRoundRobinNext(true);
			}
			return execQ;
		}
	}
	
	
	// Return a string identifying the logical server selection controls specified for the task.
	private static String getLogicalServerSelectionControlMessage(TaskInterface task) {
		String requestedLogicalServerType = task.getControlValue ("LOGICAL_SERVER_TYPE");
		String requestedServerContextName = task.getControlValue ("SERVERCONTEXTNAME");
		String requestedLogicalServerName = task.getControlValue ("LOGICAL_SERVER_NAME");
		Boolean isRunAsClientIdentity = task.isRunAsClientIdentity();
		StringBuilder stringBuilder = new StringBuilder(128)
				.append ("The following logical server selection controls were specified:")
				.append (LINE_SEPARATOR)
				.append ("serverContextName=")
				.append (requestedServerContextName)
				.append (LINE_SEPARATOR)
				.append ("logicalServerName=")
				.append (requestedLogicalServerName)
				.append (LINE_SEPARATOR)
				.append ("logicalServerType=")
				.append (requestedLogicalServerType)
				.append (LINE_SEPARATOR)
				.append ("isRunAsClientIdentity=")
				.append (isRunAsClientIdentity);
		return stringBuilder.toString();
	}
}
