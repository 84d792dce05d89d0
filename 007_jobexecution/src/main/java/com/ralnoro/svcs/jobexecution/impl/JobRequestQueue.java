package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserInitializationException;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.authentication.helper.TrustedAuthenticationException;
import com.ralnoro.svcs.authentication.helper.TrustedUserFactory;
import com.ralnoro.svcs.jobexecution.JobEvent;
import com.ralnoro.svcs.jobexecution.JobObserverInterface;
import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.SubmittedTaskInterface;
import com.ralnoro.svcs.jobexecution.client.CompletionCode;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobExecutionType;
import com.ralnoro.svcs.jobexecution.client.JobInterface;
import com.ralnoro.svcs.jobexecution.client.JobQueryOptions;
import com.ralnoro.svcs.jobexecution.client.JobStatus;
import com.ralnoro.svcs.jobexecution.client.JobSubmissionException;
import com.ralnoro.svcs.jobexecution.client.TaskExecutionException;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.dao.JobExecQueueConfigEntry;
import com.ralnoro.svcs.jobexecution.dao.JobQueueConfigInterface;
import com.ralnoro.svcs.jobexecution.dao.JobQueueConfigListenerInterface;
import com.ralnoro.svcs.jobexecution.impl.i18n.RB;
import com.ralnoro.svcs.jobexecution.persistence.Job;
import com.ralnoro.svcs.jobexecution.persistence.JobExecutionServicePersistenceInterface;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * The requestQueue is the job queue of one or more JES jobs waiting to be run.
 * JobRequestQueue is instantiated at startup and
 * terminated when the JES service terminates. A job is added to the
 * JobRequestQueue (which is then said to have a queued status) by calling JES
 * service submit methods or by being reloaded on start (if present in the
 * tracking queue). A job is removed from the JobRequestQueue when it is
 * taken to be run.
 */
public class JobRequestQueue {

   private final static Logger LOGGER = Logger
         .getLogger(JobRequestQueue.class);

   private final BlockingQueue<SubmittedJobInterface> _requestQueue;
   private final JobManager _jobManager;
   
   /**
    * Thread pool that runs the job runners.
    */
   private ThreadPoolExecutor _threadPool;
   /**
    * Shared by every instance and unbuffered: execute() hands a JobRunner straight to an idle
    * worker waiting on this queue, or the pool starts a new thread, or the rejection handler runs.
    * Nothing waits here, so waiting jobs stay in the priority queue where their order is kept.
    */
   private final static BlockingQueue<Runnable> JOBQ = new SynchronousQueue<Runnable>();
   private Thread _theFeederThread;
   
   /**
    * Static, so all JobRequestQueue instances share these suppliers. There is one slot per server
    * type, in the order of getServerTypes(); init() fills them.
    */
   private static final TaskSupplier[] TASKSUPPLIERS_INTERACTIVE = new TaskSupplier[JobExecQueueConfigEntry.getServerTypes().length];
   private static final TaskSupplier[] TASKSUPPLIERS_BATCH = new TaskSupplier[JobExecQueueConfigEntry.getServerTypes().length];

   private volatile boolean _shutdown;
   
   /**
    * JobExecQueue configuration listener.
    */
   private JobQueueConfigListenerInterface _jobQueueConfigListener;
   
   /**
    * LocalUserService object.
    */
   private UserServiceInterface _localUserService;
   
   /**
    * TrustedUserFactory object.
    */
   private TrustedUserFactory _trustedUserFactory;
   
   /**
    * Constructs a JobRequestQueue.
    * 
    * @param jobManager
    *           JobManager object. Cannot be <code>null</code>.
    */
   public JobRequestQueue(JobManager jobManager) {
      if (jobManager == null) {
         throw new IllegalArgumentException("A JobManager must be specified.");
      }
      _jobManager = jobManager;
      
      JobQueueConfigInterface jobQueueConfig = _jobManager.getJobQueueConfig();
      
      // Register interest in JobExecQueueConfig changes.
      _jobQueueConfigListener = new JobQueueConfigListenerInterface(){
         public void reconfigure() {
            reload();
         }};
      jobQueueConfig.addListener(_jobQueueConfigListener);
      
      // Start with 50 elements for the queue.
      final int initialCapacity = 50;
      // PriorityBlockingQueue has no upper bound; 50 is only the starting size. JobQueueComparator
      // ranks higher precedence greater and the queue takes the least first, so it is reversed:
      // jobs are taken highest precedence first, not in arrival order.
      _requestQueue = new PriorityBlockingQueue<SubmittedJobInterface>(initialCapacity,
         Collections.reverseOrder(new JobQueueComparator(_jobManager)));
   }

   /**
    * Initializes the job request queue.
    * 
    * @param execQs
    *           List of execution queues. Cannot be <code>null</code>.
    * @throws QueuingInitializationException
    */
   public void init(List<ExecQueue> execQs) throws QueuingInitializationException {
      final JobQueueConfigInterface jobQueueConfig = _jobManager.getJobQueueConfig();
      final String execQAlg = jobQueueConfig.getExecQAlg();
      // The suppliers must exist before any ExecQ is registered. Each interactive and batch slot
      // starts with the configured ExecQ algorithm.
      for (int i = 0; i < JobExecQueueConfigEntry.getServerTypes().length; i++) {
         TASKSUPPLIERS_INTERACTIVE[i] = new TaskSupplier(JobExecQueueConfigEntry.getServerTypes()[i], true, execQAlg);
         TASKSUPPLIERS_BATCH[i] = new TaskSupplier(JobExecQueueConfigEntry.getServerTypes()[i], false, execQAlg);
      }
      
      // Each ExecQ goes to the one supplier whose server type and interactive flag both match; the
      // break stops after that match. An ExecQ whose server type matches no entry is not
      // registered anywhere.
      for (ExecQueue execQ : execQs) {
         for (int i = 0; i < JobExecQueueConfigEntry.getServerTypes().length; i++) {
            if (execQ.getConfigEntry().isInteractive()) {
               if (execQ.getConfigEntry().getServerType() == TASKSUPPLIERS_INTERACTIVE[i].getServerType()) {
                  TASKSUPPLIERS_INTERACTIVE[i].registerExecQ(execQ);
                  break;
               }
            } else {
               if (execQ.getConfigEntry().getServerType() == TASKSUPPLIERS_BATCH[i].getServerType()) {
                  TASKSUPPLIERS_BATCH[i].registerExecQ(execQ);
                  break;
               }               
            }
         }
      }
      
      // Need to set the thread keep alive time so idle threads will be recycled.
      final int keepAliveTimeSeconds = 60; // 1 minute
      // Core and maximum thread counts come from configuration and are changed later by reload().
      // Threads above the core count end after 60 idle seconds.
      _threadPool = new ThreadPoolExecutor(
            jobQueueConfig.getJobQueueMinThreads(),
            jobQueueConfig.getJobQueueMaxThreads(),
            keepAliveTimeSeconds, TimeUnit.SECONDS, JOBQ, new JobQueueThreadFactory(), new JobQueueRejectedExecutionHandler());

      // Core threads start at once and wait on the SynchronousQueue. The first handoffs then go
      // straight to them and do not need a new thread.
      _threadPool.prestartAllCoreThreads();

      _theFeederThread = createFeederThread();
      _theFeederThread.start();
   }

   /**
    * Updates the TaskSupplier objects with the new ExecQ objects when ExecQ
    * objects change.
    * 
    * @param execQs
    * @throws QueuingInitializationException
    */
   public void update(List<ExecQueue> execQs) throws QueuingInitializationException {
      // Registration appends to each supplier's existing list, so ExecQs passed here are added
      // beside those registered earlier.
      for (ExecQueue execQ : execQs) {
         for (int i = 0; i < JobExecQueueConfigEntry.getServerTypes().length; i++) {
            if (execQ.getConfigEntry().isInteractive()) {
               if (execQ.getConfigEntry().getServerType() == TASKSUPPLIERS_INTERACTIVE[i].getServerType()) {
                  TASKSUPPLIERS_INTERACTIVE[i].registerExecQ(execQ);
                  break;
               }
            } else {
               if (execQ.getConfigEntry().getServerType() == TASKSUPPLIERS_BATCH[i].getServerType()) {
                  TASKSUPPLIERS_BATCH[i].registerExecQ(execQ);
                  break;
               }               
            }
         }
      }
   }

   /**
    * Reloads the job request queue configuration information if the JobQueue
    * configuration has changed.
    */
   public void reload() {
      // The listener is registered in the constructor, so this can run before init(). The null
      // check on the pool covers that case. After destroy(), reconfiguration is ignored.
      if (!_shutdown) {
         final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
         
         final JobQueueConfigInterface jobQueueConfig = _jobManager.getJobQueueConfig();
         final String execQAlgConfig = jobQueueConfig.getExecQAlg();
      
         // Only the algorithm name is replaced. Registered ExecQs are kept, so later task
         // placement uses the new algorithm with the same queues.
         for (TaskSupplier taskSupplier : TASKSUPPLIERS_BATCH) {
            final String execQAlg = taskSupplier.getExecQAlg();
            if (!execQAlgConfig.equals(execQAlg)) {
               taskSupplier.setExecQAlg(execQAlgConfig);
               
               if (isDebugLogEnabled) {
                  LOGGER.debug(taskSupplier.toString());
               }
            }
         }
         
         for (TaskSupplier taskSupplier : TASKSUPPLIERS_INTERACTIVE) {
            final String execQAlg = taskSupplier.getExecQAlg();
            if (!execQAlgConfig.equals(execQAlg)) {
               taskSupplier.setExecQAlg(execQAlgConfig);
               
               if (isDebugLogEnabled) {
                  LOGGER.debug(taskSupplier.toString());
               }
            }
         }
         
         // Pool sizes are applied to the running executor. Threads above a lowered maximum end
         // once they go idle.
         if (null != _threadPool) {
            final int minThreadsConfig = jobQueueConfig.getJobQueueMinThreads();
            final int maxThreadsConfig = jobQueueConfig.getJobQueueMaxThreads();
            
            final int minThreads = _threadPool.getCorePoolSize();
            final int maxThreads = _threadPool.getMaximumPoolSize();
            
            if (minThreadsConfig != minThreads) {
               if (minThreadsConfig > maxThreads) {
                  _threadPool.setMaximumPoolSize(maxThreadsConfig);
               }
               _threadPool.setCorePoolSize(minThreadsConfig);
               
               if (isDebugLogEnabled) {
                  LOGGER.debug("ThreadPoolExecutor minimum thread count changed from " + minThreads + " to " + minThreadsConfig);
               }
            }
            
            if (maxThreadsConfig != maxThreads) {
               _threadPool.setMaximumPoolSize(maxThreadsConfig);
               
               if (isDebugLogEnabled) {
                  LOGGER.debug("ThreadPoolExecutor maximum thread count changed from " + maxThreads + " to " + maxThreadsConfig);
               }
            }
         }
      }
   }
   
   /**
    * Terminates this JobRequestQueue object.
    */
   public void destroy() {
      // Set the flag before interrupting. The feeder catches the interrupt, rechecks the flag and
      // leaves its loop; if it did not see the flag it would just wait on take() again.
      _shutdown = true;
      
      // Removing the listener stops configuration changes from calling reload() on a queue being
      // shut down.
      if (null != _jobQueueConfigListener) {
         _jobManager.getJobQueueConfig().removeListener(_jobQueueConfigListener);
         _jobQueueConfigListener = null;
      }
      
      if (null != _theFeederThread) {
         _theFeederThread.interrupt();
      }
      
      if (null != _threadPool) {
         // Terminate thread pool; i.e. request existing threads to stop, and reject any blocked requests.
         _threadPool.shutdownNow();
      }
   }

   /**
    * Add new job to the job request queue.
    * 
    * @param job
    *           The new job. Cannot be <code>null</code>.
    * @param securityContextHelper
    *           a SecurityContextHelper for the user submitting the job.
    * @param isResubmit
    *           <code>true</code> if the job resubmission; <code>false</code> otherwise.
    * @return the submitted job.
    * @throws JobSubmissionException
    */
   public SubmittedJobInterface addJobToRequestQ(JobInterface job,
         SecurityContextHelper securityContextHelper, boolean isResubmit)
      throws JobSubmissionException {
      
      final JobExecutionServicePersistenceInterface persistence = getPersistentStore();

      // Create the new submitted job
      SubmittedJob submittedJob = new SubmittedJob(job, securityContextHelper, persistence, _jobManager.getJobQueueConfig());
      
      return addSubmittedJobToRequestQ(submittedJob, securityContextHelper, isResubmit);
   }
   
   public SubmittedJobInterface addSubmittedJobToRequestQ(SubmittedJobInterface submittedJob, SecurityContextHelper securityContextHelper,
         boolean isResubmit) throws JobSubmissionException {
      
      final JobExecutionServicePersistenceInterface persistence = getPersistentStore();
      
      // Initialize the submitted job with the DropBox instance. 
      submittedJob.setDropBox(_jobManager.getDropBox());
      
      // Set the JMS event sender.
      submittedJob.setJmsEventSender(_jobManager.getJmsEventSender());
      
      // Set the Log buffer size read by the task log monitor
      submittedJob.setLogBufferSize(_jobManager.getLogBufferSize());

      // Persistence, when enabled, happens before the job becomes runnable. A resubmitted job
      // reuses its stored record and has its status reset, while a new job is written out with its
      // tasks.
      if (_jobManager.getJobQueueConfig().isJobPersistenceEnabled()) {
         if (isResubmit) {
            // Reset the job and task status of the submitted job.
            PersistenceUtility.resetJobAndTaskStatus(persistence, submittedJob);
         } else {
            // Persist the new Job and its tasks.
            PersistenceUtility.persistJobAndTasks(persistence, submittedJob);
         }
      }
      
      // Enqueue the persisted job
      persistence.enqueue(submittedJob);
      
      // Notify this queue when the job completes. The observer is removed when the job completes.
      JobObserverInterface jobCompletionObserver = new JobObserverInterface() {
         public void update(Observable o, Object arg) {
            handleEvent((JobObservable)o, (JobEvent)arg);
         }
         public void handleEvent(JobObservable jobObservable, JobEvent jobEvent) {
            final ExecutionState executionState = jobEvent.getExecutionState();
            if (ExecutionState.COMPLETED.equals(executionState)) {
               submittedJob.removeObserver(this);
               _jobManager.removeJob(jobEvent.getID());
            }
         }};
      submittedJob.addObserver(jobCompletionObserver);

      // Scheduled jobs are tracked but not queued here; triggerScheduledJob puts them on the
      // request queue when their schedule fires.
      if (!submittedJob.isScheduled()) {
         try {
            // Add the job to the in-memory queue of jobs waiting to be run
            JobStatus jobStatus = submittedJob.getStatus();
            jobStatus.setQueuedTime(new Date());
            submittedJob.updateExecutionState(ExecutionState.QUEUED);
            _requestQueue.put(submittedJob);
         } catch (InterruptedException e) {
            // If interrupted, complete the tasks with a CANCELED completion code
            if (LOGGER.isInfoEnabled()) {
               LOGGER.info("Interrupted while placing job on the RequestQ.");
            }
            
            // An interrupted enqueue ends the job: tasks become CANCELED, the job becomes
            // COMPLETED, and observers are told so the completion observer can remove it.
            final List<SubmittedTaskInterface> submittedTasks = submittedJob.getSubmittedTasks();
            for (SubmittedTaskInterface submittedTask : submittedTasks) {
               updateTaskStatusToCompleted(submittedTask, CompletionCode.CANCELED, null);
            }
            
            // Update the job status to completed, notify observers.
            JobStatus jobStatus = submittedJob.getStatus();
            jobStatus.setCompletedTime(new Date());
            jobStatus.incrementCompletedExecutions();
            submittedJob.updateExecutionState(ExecutionState.COMPLETED);
            final JobEvent jobEvent = new JobEvent(submittedJob.getID(), submittedJob.getStatus().getExecutionState());
            submittedJob.notifyObservers(jobEvent);
         }
      }

      return submittedJob;
   }

   public SubmittedJobInterface triggerScheduledJob(SubmittedJobInterface submittedJob) throws JobException {
      // Create the new submitted job for the scheduled job
      JobException exception = null;
      SubmittedJobInterface scheduledJob = null;
      JobStatus jobStatus = null;
      try {
         SecurityContextHelper securityContextHelper = submittedJob.getSecurityContextHelper();

         jobStatus = submittedJob.getStatus();
         // A job still in submitted state is queued as it is. Otherwise it has run before, so it
         // is reinitialized for the next run and has its tracking entry replaced by a dequeue and
         // enqueue.
         if (jobStatus.isSubmitted()) {
            scheduledJob = submittedJob;
         } else {
            // Updates to the earlier run are ignored while it is reinitialized for the next one.
            submittedJob.setIgnoreUpdates(true);
            
            scheduledJob = submittedJob.reinitializeForScheduling(securityContextHelper);

            // Dequeue the previous job and enqueue it again
            final JobExecutionServicePersistenceInterface persistence = getPersistentStore();
            persistence.dequeue(submittedJob);
            persistence.enqueue(submittedJob);
         }
         
         // Add the job to the in-memory queue of jobs waiting to be run
         jobStatus.setQueuedTime(new Date());
         scheduledJob.updateExecutionState(ExecutionState.QUEUED);
         _requestQueue.put(scheduledJob);
      } catch (JobException e) {
         exception = e;
      } catch (Exception e) {
         exception = new JobException(e);
      } finally {
         // On any failure after scheduledJob is known, its tasks are cancelled and completion is
         // sent before the exception is rethrown. A failure before that point only rethrows. Other
         // exception types are wrapped in JobException.
         if (null != exception) {
            if (null != scheduledJob) {
               // Complete the tasks with a CANCELED completion code
               final List<SubmittedTaskInterface> scheduledTasks = scheduledJob.getSubmittedTasks();
               for (SubmittedTaskInterface scheduledTask : scheduledTasks) {
                  updateTaskStatusToCompleted(scheduledTask, CompletionCode.CANCELED, null);
               }
               if (null != jobStatus) {
                  // Update the job status to completed.
                  jobStatus.setCompletedTime(new Date());
                  jobStatus.incrementCompletedExecutions();
               }
               scheduledJob.updateExecutionState(ExecutionState.COMPLETED);
               final JobEvent jobEvent = new JobEvent(scheduledJob.getID(), scheduledJob.getStatus().getExecutionState());
               scheduledJob.notifyObservers(jobEvent);
            }
            throw exception;
         }
      }
      
      return scheduledJob;
   }

   public void processPersistedJob(Job persistedJob) {
      final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
      final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();

      Exception exception = null;
      UserContextInterface userContext = null;
      SecurityContextHelper securityContextHelper = null;
      SubmittedJobInterface submittedJob = null;
      JobStatus jobStatus = null;
      
      try {
         JobExecutionServicePersistenceInterface persistence = getPersistentStore();
         submittedJob = persistence.convertPersistedJobToSubmittedJob(persistedJob, false);
         jobStatus = submittedJob.getStatus();
         jobStatus.setSubmittedTime(persistedJob.getSubmittedTime());

         // Restart rules on reload. Completed jobs keep their stored timestamps and are not rerun.
         // Scheduled jobs restart only if they were queued or running at shutdown. Every other
         // non-completed job restarts.
         if (ExecutionState.COMPLETED.getState().equals(persistedJob.getExecutionState())) {
            // The job already ran, set its state and timestamps from the persisted data
            jobStatus.setExecutionState(ExecutionState.COMPLETED);
            jobStatus.setQueuedTime(persistedJob.getQueuedTime());
            jobStatus.setStartedTime(persistedJob.getStartedTime());
            jobStatus.setCompletedTime(persistedJob.getCompletedTime());
         } else if (submittedJob.isScheduled()) {
            // If the job was queued or running when this JES service was terminated declare it a restart candidate.
            if (ExecutionState.QUEUED.getState().equals(persistedJob.getExecutionState())
                  || ExecutionState.RUNNING.getState().equals(persistedJob.getExecutionState())) {
               jobStatus.setRestarted(true);
            }
         } else {
            // For non-scheduled jobs, declare all non-completed jobs as restart candidates
            jobStatus.setRestarted(true);
         }

         // Set the number of jobs executions (if rescheduled)
         jobStatus.setCompletedExecutions(persistedJob.getCompletedExecutions());
         
         // Add the persisted job to the tracking queue.
         persistence.enqueue(submittedJob);

         // If this job needs to be restarted, or if it is a scheduled job, create the job user context to submit
         if (jobStatus.isRestarted() || submittedJob.isScheduled()) {
            // Create the UserContext
            final String clientPrincipal = persistedJob.getClientPrincipal();
            final String persistedJobID = persistedJob.getId();
            try {
               // Create a new UserContext using the client principal with no password.
               // First try calling LocalUserService.newUser.
               // If the LocalUserService approach fails, try the trusted approach.
               userContext = _localUserService.newUser(clientPrincipal, "", persistedJob.getClientDomain());
            } catch (UserInitializationException e) {
               if (isDebugLogEnabled) {
                  LOGGER.debug(getCreateUserErrorMsg(persistedJobID, clientPrincipal), e);
               }
               destroyUserContext(e.getUser());
            } catch (ServiceException e) {
               if (isDebugLogEnabled) {
                  LOGGER.debug(getCreateUserErrorMsg(persistedJobID, clientPrincipal), e);
               }
            } catch (RemoteException e) {
               // The finally block still runs before this exception leaves, so the trusted
               // fallback is tried even then. The RemoteException then reaches the outer handler.
               throw e;
            } finally {
               // Fallback: a trusted user for the same principal. If that also fails, processing
               // of this job ends with a JobException, and any partly built user in the cause is
               // destroyed first.
               if (null == userContext) {
                  try {
                     // Create a new UserContext for the client principal using the TrustedUserFactory.
                     userContext = _trustedUserFactory.create(persistedJob.getClientPrincipal());
                  } catch (TrustedAuthenticationException e) {
                     if (isDebugLogEnabled) {
                        LOGGER.debug(e.getLocalizedMessage());
                     }
                     Throwable t = e.getCause();
                     if (t instanceof UserInitializationException) {
                        destroyUserContext(((UserInitializationException)t).getUser());
                     }
                     throw new JobException(getCreateUserOneTimePasswordErrorMsg(persistedJobID, clientPrincipal));
                  }
               }
            }
            
            // Set the submitted job's SecurityContextHelper object to use the current job submission.
            securityContextHelper = new SecurityContextHelper(userContext, _jobManager.getJobQueueConfig().isRoleBasedSecurityEnabled());
            submittedJob.setSecurityContextHelper(securityContextHelper);
            
            // Resolve the job priority using the client security context.
            submittedJob.resolvePriority(securityContextHelper);
         }
         
         // For a restart candidate, put the job on the queue to be run
         if (jobStatus.isRestarted()) {
            try {
               // Add the job to the in-memory queue of jobs waiting to be run
               jobStatus.setQueuedTime(new Date());
               submittedJob.updateExecutionState(ExecutionState.QUEUED);
               _requestQueue.put(submittedJob);
            } catch (InterruptedException e) {
               // If interrupted, complete the job and cancel its tasks.
               if (isInfoLogEnabled) {
                  LOGGER.info("Interrupted while placing persisted job on the RequestQ.");
               }

               // Update the job status to completed.
               jobStatus.setCompletedTime(new Date());
               jobStatus.incrementCompletedExecutions();
               submittedJob.updateExecutionState(ExecutionState.COMPLETED);
               
               final List<SubmittedTaskInterface> submittedTasks = submittedJob.getSubmittedTasks();
               for (SubmittedTaskInterface submittedTask : submittedTasks) {
                  updateTaskStatusToCompleted(submittedTask, CompletionCode.CANCELED, null);
               } 
               
               // If the job is not a scheduled job, destroy the user context and security context.
               if (!submittedJob.isScheduled()) {
                  // If the UserContext was created, destroy it
                  if (securityContextHelper != null) {
                     securityContextHelper.destroy();
                  } else if (userContext != null) {
                     destroyUserContext(userContext);
                  }
               }
            }
         }
      } catch (RemoteException e) {
         exception = e;
      } catch (JobException e) {
         exception = e;
      } catch (Exception e) {
         exception = e;
      }
      
      // Any failure while reloading marks the tasks EXCEPTION with the cause and completes the
      // job. Any user context created so far is released. Observers are not notified on this path.
      if (exception != null) {
         if (submittedJob != null) {
            final List<SubmittedTaskInterface> submittedTasks = submittedJob.getSubmittedTasks();
            for (SubmittedTaskInterface submittedTask : submittedTasks) {
               updateTaskStatusToCompleted(submittedTask, CompletionCode.EXCEPTION, exception);
            }
            if (null != jobStatus) {
               // Update the job status to completed.
               jobStatus.setCompletedTime(new Date());
               jobStatus.incrementCompletedExecutions();
            }
            submittedJob.updateExecutionState(ExecutionState.COMPLETED);
         }
         
         // If the UserContext was created, destroy it
         if (securityContextHelper != null) {
            securityContextHelper.destroy();
         } else if (userContext != null) {
            destroyUserContext(userContext);
         }
      }
   }

   public SubmittedJobInterface findJobInTrackingQ(String jobID) throws JobException {
      SubmittedJobInterface submittedJob = null;
      
      final JobExecutionServicePersistenceInterface persistence = getPersistentStore();
      if (null != persistence) {
         submittedJob = persistence.getSubmittedJob(jobID);
      }
      
      return submittedJob;
   }

   public void releaseJob(SubmittedJobInterface submittedJob) throws JobException {
      final JobExecutionServicePersistenceInterface persistence = getPersistentStore();
      if (null != persistence) {
         persistence.releaseJob(submittedJob);
      }
   }

   public List<String> getJobIDs(JobQueryOptions jobQueryOptions) {
      List<String> jobIDs = null;
      
      JobExecutionServicePersistenceInterface persistence = getPersistentStore();
      if (null != persistence) {
         jobIDs = persistence.getJobIDsForQueryOptions(jobQueryOptions);
      }
      
      // Callers never get null: an empty list is returned when there is no store or no result.
      if (null == jobIDs) {
         jobIDs = new ArrayList<String>(0);
      }
      return jobIDs;
   }
   
   /**
    * Sets the LocalUserService object to use.
    * 
    * @param userService UserServiceInterface object. 
    */
   public void setLocalUserService(UserServiceInterface userService) {
      _localUserService = userService;
   }
   
   /**
    * Sets the TrustedUserFactory object to use.
    * 
    * @param trustedUserFactory TrustedUserFactory object. 
    */
   public void setTrustedUserFactory(TrustedUserFactory trustedUserFactory) {
      _trustedUserFactory = trustedUserFactory;
   }
   
   class JobFeeder implements Runnable {
      public void run() {
         while (!_shutdown) {
            SubmittedJobInterface submittedJob = null;
            try {
               // take() blocks until a job is queued. An interrupt only logs, then the loop
               // rechecks _shutdown.
               submittedJob = _requestQueue.take();

               /*
                * Check for timeout before running, setting the job and
                * all of its tasks to completed if necessary.
                */
               if (submittedJob.hasQueuedTimeoutOccurred()) {
                  final List<SubmittedTaskInterface> submittedTasks = submittedJob.getSubmittedTasks();
                  for (SubmittedTaskInterface submittedTask : submittedTasks) {
                     updateTaskStatusToCompleted(submittedTask, CompletionCode.TIMEOUT, null);
                  }
                  
                  // Update the job status to completed, notify observers.
                  JobStatus jobStatus = submittedJob.getStatus();
                  jobStatus.setCompletedTime(new Date());
                  jobStatus.incrementCompletedExecutions();
                  submittedJob.updateExecutionState(ExecutionState.COMPLETED);
                  final JobEvent jobEvent = new JobEvent(submittedJob.getID(), submittedJob.getStatus().getExecutionState());
                  submittedJob.notifyObservers(jobEvent);
               } else {
                  // When every thread is busy, this call blocks in the rejection handler. That
                  // pause is what keeps later jobs in the priority queue.
                  _threadPool.execute(new JobRunner(submittedJob));
               }
            } catch (InterruptedException e) {
               if (LOGGER.isInfoEnabled()) {
                  LOGGER.info("ExecQ Feeder interrupted while waiting for a new job to run.");
               }
            }
         }
      }
   }

   class JobRunner implements Runnable {
      private final SubmittedJobInterface _submittedJob;
      
      public JobRunner(SubmittedJobInterface submittedJob) {
         super();
         _submittedJob = submittedJob;
      }
      
      public void run() {
         // The running thread is recorded on the job while it runs and cleared in finally.
         _submittedJob.setThread(Thread.currentThread());
         JobStatus jobStatus = _submittedJob.getStatus();
         jobStatus.setStartedTime(new Date());

         _submittedJob.updateExecutionState(ExecutionState.RUNNING);
         JobEvent jobEvent = new JobEvent(_submittedJob.getID(), ExecutionState.RUNNING);
         _submittedJob.notifyObservers(jobEvent);

         // Interactive jobs try interactive suppliers first and may fall back to batch ones. Batch
         // jobs get only batch suppliers; a null second row means no fallback.
         TaskSupplier[][] taskSuppliers = new TaskSupplier[2][];
         if (_submittedJob.isInteractive()) {
            taskSuppliers[0] = TASKSUPPLIERS_INTERACTIVE;
            taskSuppliers[1] = TASKSUPPLIERS_BATCH;
         } else {
            taskSuppliers[0] = TASKSUPPLIERS_BATCH;
            taskSuppliers[1] = null;
         }
         
         // At the end of the job, complete any unfinished tasks, set the
         // completed time and notify observers.
         try {
            JobPolicies.RunTasksSequentially.execute(_jobManager, _submittedJob, taskSuppliers);
         } catch (JobException e) {
            LOGGER.error("Unable to execute job.", e);
         } finally {
            // Whatever the policy did or threw, every unfinished task is forced to COMPLETED and a
            // COMPLETED event goes out. That event lets the completion observer remove the job.
            final List<SubmittedTaskInterface> submittedTasks = _submittedJob.getSubmittedTasks();
            for (SubmittedTaskInterface submittedTask : submittedTasks) {
               TaskStatus taskStatus = submittedTask.getStatus();
               ExecutionState executionState = taskStatus.getExecutionState();
               if (!ExecutionState.COMPLETED.equals(executionState)) {
                  submittedTask.updateExecutionState(ExecutionState.COMPLETED);
               }
            }

            // Update the job status to completed, notify observers.
            jobStatus.setCompletedTime(new Date());
            jobStatus.incrementCompletedExecutions();
            _submittedJob.updateExecutionState(ExecutionState.COMPLETED);
            jobEvent = new JobEvent(_submittedJob.getID(), jobStatus.getExecutionState());
            _submittedJob.notifyObservers(jobEvent);

            _submittedJob.setThread(null);
         }
      }
   }
   
   class JobQueueThreadFactory implements ThreadFactory {
       final ThreadGroup group;
       final AtomicInteger threadNumber = new AtomicInteger(1);
       final String namePrefix;

       JobQueueThreadFactory() {
          group = getThreadGroup();
          namePrefix = "JES-JobQ-pool-thread-";
       }

       /**
        * Worker threads are non-daemon, normal priority and numbered from 1, for example
        * JES-JobQ-pool-thread-1. Non-daemon threads keep the JVM alive until the pool is shut
        * down.
        */
       public Thread newThread(Runnable r) {
           Thread t = new Thread(group, r,
                                 namePrefix + threadNumber.getAndIncrement(),
                                 0);
           if (t.isDaemon())
               t.setDaemon(false);
           if (t.getPriority() != Thread.NORM_PRIORITY)
               t.setPriority(Thread.NORM_PRIORITY);
           return t;
       }
   }
   
   private Thread createFeederThread() {

      final ThreadGroup group = getThreadGroup();

      // The feeder is non-daemon, like the workers, so the JVM keeps running until destroy()
      // interrupts it.
      final Thread result = new Thread(group, new JobFeeder(),
            "JES-JobQFeeder-thread", 0);
      if (result.isDaemon()) {
         result.setDaemon(false);
      }
      if (result.getPriority() != Thread.NORM_PRIORITY) {
         result.setPriority(Thread.NORM_PRIORITY);
      }

      return result;
   }
   
   /**
    * Same thread group choice as the JDK's default thread factory: the security manager's group if
    * one is installed, or else the caller's group.
    */
   private ThreadGroup getThreadGroup() {
      SecurityManager s = System.getSecurityManager();
      return (null == s) ? Thread.currentThread().getThreadGroup() : s.getThreadGroup();
   }

   static class JobQueueRejectedExecutionHandler implements RejectedExecutionHandler {

      public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
         
         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug( "Handle rejected task for due JobQ reaching maximum capacity." );
         }
         
         // Blocking put waits until a worker finishes and polls JOBQ for its next job. This stalls
         // the feeder thread, so when all maximum threads are busy, further jobs stay in the
         // priority-ordered request queue.
         try {
            JOBQ.put(r);
         } catch (InterruptedException e) {
            // If interrupted, complete the tasks with a CANCELED completion code
            if (LOGGER.isInfoEnabled()) {
               LOGGER.info("Interrupted while placing job on the JobQ.");
            }
            
            // Only JobFeeder submits work to this pool, and it only submits JobRunner objects, so
            // this cast holds.
            final JobRunner jobRunner = (JobRunner)r;

            // Clean up the resource.
            SubmittedJobInterface submittedJob = jobRunner._submittedJob;
            
            final List<SubmittedTaskInterface> submittedTasks = submittedJob.getSubmittedTasks();
            for (SubmittedTaskInterface submittedTask : submittedTasks) {
               updateTaskStatusToCompleted(submittedTask, CompletionCode.CANCELED, null);
            }
            
            // Update the job status to completed.
            JobStatus jobStatus = submittedJob.getStatus();
            jobStatus.setCompletedTime(new Date());
            jobStatus.incrementCompletedExecutions();
            submittedJob.updateExecutionState(ExecutionState.COMPLETED);
         }
      }
      
   }

   static class TaskSupplier {
      private final int _serverType;
      private final boolean _isInteractive;
      private String _execQAlg;
      private final List<ExecQueue> _execQs;

      TaskSupplier(int serverType, boolean isInteractive, String execQAlg) {
         super();

         _execQs = new ArrayList<ExecQueue>();

         _serverType = serverType;
         _isInteractive = isInteractive;
         _execQAlg = execQAlg;
      }

      public int getServerType() {
         return _serverType;
      }

      public boolean isIteractive() {
         return _isInteractive;
      }
      
      String getExecQAlg() {
         return _execQAlg;
      }
      
      void setExecQAlg(String execQAlg) {
         _execQAlg = execQAlg;
      }
      
      /**
       * The first ExecQ registered is marked as the next one for round robin, so the rotation has
       * a start point. Later ones are only appended.
       */
      public void registerExecQ(ExecQueue execQ) {
         _execQs.add(execQ);
         if (_execQs.size() == 1) {
            execQ.setIsRoundRobinNext(true);
         }
      }

      /**
       * Chooses an ExecQ for the task and puts the task on its feeder queue.
       * 
       * @param submittedTask
       *           the task to run.
       * @throws TaskExecutionException
       *            if no suitable ExecQ is found.
       * @throws InterruptedException
       */
      public void putTaskOnExecQ(SubmittedTaskInterface submittedTask)
            throws TaskExecutionException, InterruptedException {

         ExecQueue execQ = null;
         // A supplier with no ExecQs fails every task. This happens when no ExecQ of this server
         // type and mode was configured.
         if( _execQs.isEmpty() ) {
            String executionType = "interactive";
            if (!_isInteractive) {
               executionType = JobExecutionType.BATCH.getType();
            }
            if (JobRequestQueue.LOGGER.isInfoEnabled()) {
               final int stringLength = 128;
               final StringBuilder stringBuilder = new StringBuilder(stringLength)
                  .append("Task[ID=").append(submittedTask.getID())
                  .append("][name=").append(submittedTask.getName()).append("] could not be executed on a ")
                  .append(executionType).append(" type ")
                  .append(JobExecQueueConfigEntry.getServerTypeName(_serverType))
                  .append(" server since no ExecQs of this type have been configured.");
               LOGGER.info(stringBuilder.toString());
            }
            throw new TaskExecutionException(
                  MessageFormat.format(
                        RB.getStringResource("JobRequestQueue.no.execQs.ex.fmt.txt"),
                        new Object[] { submittedTask.getName()}));
         }
   
         // Use the ExecQ matching the logical server name or the server
         // context name if one is given; otherwise choose one by shared
         // resources or the configured ExecQ algorithm.
         TaskInterface task = submittedTask.getTask();
         List<String> resources = task.getResources();
         String serverContextName = task.getControlValue("SERVERCONTEXTNAME");
         String logicalServerName = task.getControlValue("LOGICAL_SERVER_NAME");
         // A logical server name takes precedence and must match exactly. A server context name,
         // if given too, must then belong to that same ExecQ, or the task fails. Without a logical
         // name, the context name alone picks the first matching ExecQ.
         if (null != logicalServerName && logicalServerName.length() > 0) {
            execQ = getExecQForLogicalServerName(logicalServerName);
            if (null == execQ) {
               throw newTaskExecutionExceptionLogicalServerName(logicalServerName,
                     submittedTask);
            } else {
               if (null != serverContextName && serverContextName.length() > 0) {
                  if (!serverContextName.equals(execQ.getConfigEntry()
                        .getServerContextName())) {
                     throw newTaskExecutionExceptionServerContextName(
                           serverContextName, submittedTask);
                  }
               }
            }
         } else {
            if (null != serverContextName && serverContextName.length() > 0) {
               execQ = getExecQForServerContextName(serverContextName);
               if (execQ == null) {
                  throw newTaskExecutionExceptionServerContextName(serverContextName,
                        submittedTask);
               }
            }
         }
   
         // With no explicit target, an ExecQ already holding this job's shared connections for
         // these resources wins. Otherwise the configured algorithm chooses: "roundrobin", in any
         // letter case, or else cost.
         if (null == execQ) {
            // Attempt to find an ExecQ used by another task in this job that has the current task's shared resources.
            execQ = submittedTask.getSharedResources().findExecQIfSharingConnections(_execQs, resources);
            if (execQ == null) {
               if("roundrobin".equalsIgnoreCase(_execQAlg)) {
                  execQ = JobPolicies.ChooseExecQUsingRoundRobin.choose(_execQs, resources);
               } else {
                  execQ = JobPolicies.ChooseExecQUsingCost.choose(_execQs, resources);
               }
            }
         } else {
            // An explicitly named ExecQ must provide every resource the task lists. One missing
            // resource rejects it, and the task fails below instead of going to another queue.
            if ((null != resources) && (0 < resources.size())) {
               for (String resource : resources) {
                  if (!execQ.getConfigEntry().getResources().contains(resource)) {
                     execQ = null;
                     break;
                  }
               }
            }
         }

         if (execQ == null) {
            throw new TaskExecutionException(
                  MessageFormat
                        .format(
                              RB.getStringResource("JobRequestQueue.no.execQ.for.resources.ex.fmt.txt"),
                              new Object[] { submittedTask.getName() }));
         }
         
         // This may block until the ExecQ feeder accepts the task; an interrupt reaches the caller
         // as InterruptedException.
         execQ.putTaskOnFeederQ(submittedTask);
      }

      private ExecQueue getExecQForLogicalServerName(String logicalServerName) {
         ExecQueue execQ = null;

         // The first match in registration order wins if several ExecQs share a name.
         for (ExecQueue testExecQ : _execQs) {
            if (testExecQ.getConfigEntry().getLogicalServerName().equals(
                  logicalServerName)) {
               execQ = testExecQ;
               break;
            }
         }

         return execQ;
      }

      private ExecQueue getExecQForServerContextName(String serverContext) {
         ExecQueue execQ = null;

         for (ExecQueue testExecQ : _execQs) {
            if (testExecQ.getConfigEntry().getServerContextName()
                  .equals(serverContext)) {
               execQ = testExecQ;
               break;
            }
         }

         return execQ;
      }

      static TaskExecutionException newTaskExecutionExceptionServerContextName(
            String serverContextName, SubmittedTaskInterface submittedTask) {
         return new TaskExecutionException(
            MessageFormat
                  .format(
                        RB.getStringResource("JobRequestQueue.no.execQ.for.serverContext.ex.fmt.txt"),
                        new Object[] { serverContextName, submittedTask.getName() }));
      }
      
      static TaskExecutionException newTaskExecutionExceptionLogicalServerName(
            String logicalServerName, SubmittedTaskInterface submittedTask) {
         return new TaskExecutionException(
            MessageFormat
                  .format(
                        RB.getStringResource("JobRequestQueue.no.execQ.for.logicalServer.ex.fmt.txt"),
                        new Object[] { logicalServerName, submittedTask.getName() }));
      }
      
      @Override
      public String toString() {
         final int stringLength = 256;
         final StringBuilder stringBuilder = new StringBuilder(stringLength)
            .append(super.toString())
            .append("[batch=").append(_isInteractive)
            .append("][serverType=").append(_serverType)
            .append("][execQAlg=").append(_execQAlg)
            .append(']');
         return stringBuilder.toString();
      }
   }

   private JobExecutionServicePersistenceInterface getPersistentStore() {
      // Null only if there is no job manager. The callers that check for null then skip store
      // access.
      return (null == _jobManager ? null : _jobManager.getPersistentStore());
   }
   
   /**
    * Builds the message for a failure to create a user context for a persisted job.
    * 
    * @param persistedJobID
    * @param clientPrincipal
    * @return the error message.
    */
   private static String getCreateUserErrorMsg(String persistedJobID, String clientPrincipal) {
      return "Unable to process persited job '" + persistedJobID + "' due to a failure to create a user context for client principal '"
            + clientPrincipal + "'.";
   }
   
   /**
    * Builds the message for a failure to create a trusted user context for a persisted job.
    * 
    * @param persistedJobID
    * @param clientPrincipal
    * @return the error message.
    */
   private static String getCreateUserOneTimePasswordErrorMsg(String persistedJobID, String clientPrincipal) {
      return "Unable to process persited job '" + persistedJobID + "' due to a failure to create a user context for client principal '"
            + clientPrincipal + "' using a one time password.";
   }

   /**
    * Destroys the given user context, logging any failure.
    * 
    * @param userContext the user context; may be <code>null</code>.
    */
   private static void destroyUserContext(UserContextInterface userContext) {
      // Null is ignored. A RemoteException on destroy is logged and not rethrown, so cleanup paths
      // carry on.
      if (null != userContext) {
         try {
            userContext.destroy();
         } catch (RemoteException e) {
            LOGGER.error("An exception occurred while attempting to destroy the user context.", e);
         }
      }
   }

   private static void updateTaskStatusToCompleted(SubmittedTaskInterface submittedTask,
         CompletionCode completionCode, Exception exception) {
      // Status fields and the state change are made under the task's lock, so other threads that
      // use the same lock never see a completion code without the matching COMPLETED state.
      final ReentrantLock reentrantLock = submittedTask.getLock();
      try {
         reentrantLock.lock();
         final TaskStatus status = submittedTask.getStatus();
         status.setCompletionCode(completionCode);
         status.setException(exception);
         submittedTask.updateExecutionState(ExecutionState.COMPLETED);
      } finally {
         reentrantLock.unlock();
      }
   }
}
