/*
 * Coordinates job submission, triggering, release, cancellation and status, result and log queries
 * for a job execution service. init builds the exec queues from the queue configuration and a
 * JobRequestQueue over them, then starts a background thread that requeues persisted jobs and,
 * when enabled, starts a distributed scheduler job runner over JMS. The submit, trigger, query,
 * release and cancel calls first pass verifyOpenForBusiness, so they fail before a configured init
 * and after destroy. Most of them load the job from the persistent store, build a
 * SecurityContextHelper for the caller, allow either the job's submitter or a holder of a named
 * capability, and destroy the helper in a finally block. Jobs registered through addJob are also
 * kept in an in-memory map, which cancelJob checks before the store.
 */
package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.framework.services.config.dao.ServiceURL;
import com.ralnoro.framework.services.config.dao.ServiceURLDAO;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.IPUtilities;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.client.DefaultLoadBalancer;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.client.JMSClientSupport;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PropertyInterface;
import com.ralnoro.services.information.metadata.ServerComponentInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory;
import com.ralnoro.svcs.authentication.helper.TrustedUserFactory;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.DropBox;
import com.ralnoro.svcs.events.client.senders.EventSenderInterface;
import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.SubmittedTaskInterface;
import com.ralnoro.svcs.jobexecution.client.CompletionCode;
import com.ralnoro.svcs.jobexecution.client.Event;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobExecutionException;
import com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface;
import com.ralnoro.svcs.jobexecution.client.JobInterface;
import com.ralnoro.svcs.jobexecution.client.JobQueryOptions;
import com.ralnoro.svcs.jobexecution.client.JobResults;
import com.ralnoro.svcs.jobexecution.client.JobStatus;
import com.ralnoro.svcs.jobexecution.client.JobSubmissionException;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskResults;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.dao.JobExecQueueConfigEntry;
import com.ralnoro.svcs.jobexecution.dao.JobQueueConfigInterface;
import com.ralnoro.svcs.jobexecution.impl.i18n.RB;
import com.ralnoro.svcs.jobexecution.persistence.Job;
import com.ralnoro.svcs.jobexecution.persistence.JobExecutionServicePersistenceInterface;
import com.ralnoro.svcs.jobexecution.persistence.Task;
import com.ralnoro.svcs.jobexecution.persistence.TaskHistoryResult;
import com.ralnoro.svcs.jobexecution.scheduling.DistributedIPJobRunner;
import com.ralnoro.svcs.saslog.SASLogException;
import com.ralnoro.svcs.saslog.client.ApplicationMessage;
import com.ralnoro.svcs.saslog.client.types.LineItemList;
import com.ralnoro.svcs.saslog.client.types.LogLineItem;
import com.ralnoro.svcs.saslog.client.types.LogLineItemList;
import com.ralnoro.svcs.saslog.client.types.LogListSegment;
import com.ralnoro.svcs.saslog.client.types.LogMessageTypeEnum;
import com.ralnoro.svcs.saslog.client.types.SASLogSummary;
import com.ralnoro.text.Message;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

import org.apache.log4j.Logger;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.remoting.httpinvoker.AuthenticationSimpleHttpInvokerRequestExecutor;

/**
 * Manages the job request queue and the exec queues through which jobs are submitted.
 */
public class JobManager
{
   private static final Logger LOGGER = Logger.getLogger(JobManager.class);
   /**
    * A separate logger category, named after this class plus a fixed suffix, that receives only
    * the messages routed through the scheduler ClientLogger built in init, so their level can be
    * set apart from the manager's own LOGGER.
    */
   private static final Logger LOGGER_DIPSCHEDULER =  Logger.getLogger(JobManager.class.getName() + "_D-IPJobRunner");

   private InformationServiceInterface _localInfoService;
   private UserContextInterface _metadataUser;
   private UserSessionFactory _userSessionFactory;
   /**
    * Installed on the current thread by triggerScheduledJob when the thread has no authentication
    * and at least one task of the job does not run as the client identity.
    */
   private SecurityContext _metadataUserSecurityContext;
   private JobQueueConfigInterface _jobQueueConfig;
   private JobExecutionServicePersistenceInterface _persistentStore;
   private DropBox _dropBox;
   private EventSenderInterface _jmsEventSender;
   /**
    * The JMS username and password are not used anywhere else in this class; init copies them into
    * the scheduler properties as JMSSecurityUserid and JMSSecurityPasswd just before it starts the
    * JMS client support.
    */
   private String _jmsSecurityUsername;
   private String _jmsSecurityPassword;
   /**
    * Created only in init, and only when the queue configuration reports itself configured; while
    * it is null, reloadQueues does nothing, and destroy reaches it only under the same configured
    * check.
    */
   private JobRequestQueue _jobQ;
   /**
    * Built once by createExecQueues; reloadQueues appends to it and destroy clears it, and both
    * lock on the list object itself, so they do not interleave.
    */
   private List<ExecQueue> _execQs;
   /**
    * Written by destroy and read by verifyOpenForBusiness on request threads; volatile makes the
    * write visible to those threads without a lock.
    */
   private volatile boolean _shutdown;
   /**
    * Set to true only at the end of init's configured branch and never reset, so after destroy it
    * is _shutdown, not this flag, that stops new requests.
    */
   private boolean _isConfigured;
   /**
    * A final reference to this manager, set in the constructor. Inside the anonymous Runnable in
    * init, this would refer to the Runnable, so the job runner is given this field instead.
    */
   private final JobManager _instance;
   private int _logBufferSize;
   /**
    * Boxed so that null can mean never set: init calls setMaxLineCount on the runner only when a
    * value was given, while getJobRunnerMaxLineCount unboxes it and so needs the setter to have
    * run first.
    */
   private Integer _jobRunnerMaxLineCount;
   /**
    * Source of the peer service URLs used by reload; when it is null, reload collects no URLs and
    * returns without contacting any service.
    */
   private ServiceURLDAO _serviceURLDAO;
   private SpringSecurityContextFactory _springSecurityContextFactory;
   private UserServiceInterface _localUserService;
   private TrustedUserFactory _trustedUserFactory;

   // Submitted jobs keyed by job ID.
   private final Map<String,SubmittedJobInterface> _jobMap = new ConcurrentHashMap<String,SubmittedJobInterface>(50);

   public JobManager()
   {
      _instance = this;
   }

   public void setMetadataUserSecurityContext(SecurityContext securityContext)
   {
      _metadataUserSecurityContext = securityContext;
   }

   public SecurityContext getMetadataUserSecurityContext()
   {
      return _metadataUserSecurityContext;
   }

   public void setMetadataUser(UserContextInterface metadataUser)
   {
      _metadataUser = metadataUser;
   }

   public void setUserSessionFactory(UserSessionFactory userSessionFactory)
   {
      _userSessionFactory = userSessionFactory;
   }

   public UserContextInterface getMetadataUser()
   {
      return _metadataUser;
   }

   public void setLocalInfoService(InformationServiceInterface localInfoService)
   {
      _localInfoService = localInfoService;
   }

   public InformationServiceInterface getLocalInfoService()
   {
      return _localInfoService;
   }

   public void setJobQueueConfig(JobQueueConfigInterface jobQueueConfig)
   {
      _jobQueueConfig = jobQueueConfig;
   }

   public JobQueueConfigInterface getJobQueueConfig()
   {
      return _jobQueueConfig;
   }

   public void setPersistentStore(JobExecutionServicePersistenceInterface persistentStore)
   {
      _persistentStore = persistentStore;
   }

   /**
    * Links the store back to this manager the first time it is read while the store has no
    * manager, then returns it. getSubmittedJob, releaseJob and newSubmittedJob use this getter,
    * but init, submitPersistedJob, getJobIDs and getSASLogSummary read _persistentStore directly
    * and skip the linking step.
    */
   public JobExecutionServicePersistenceInterface getPersistentStore()
   {
      // If the JobManager was not set into the persistent store, set it 
      // So we can reference the JobManager
      if (null != _persistentStore && null == _persistentStore.getJobManager())
      {
         _persistentStore.setJobManager(this);
      }
      return _persistentStore;
   }
   
   public void setLocalUserService(UserServiceInterface localUserService)
   {
      _localUserService = localUserService;
   }

   public void setTrustedUserFactory(TrustedUserFactory trustedUserFactory)
   {
      _trustedUserFactory = trustedUserFactory;
   }

   public void setDropBox(DropBox dropBox)
   {
      _dropBox = dropBox;
   }
   
   public DropBox getDropBox()
   {
      return _dropBox;
   }

   public void setJmsEventSender(EventSenderInterface jmsEventSender)
   {
      _jmsEventSender = jmsEventSender;
   }

   public EventSenderInterface getJmsEventSender()
   {
      return _jmsEventSender;
   }

   public void setJmsSecurityUsername(String jmsSecurityUsername)
   {
      _jmsSecurityUsername = jmsSecurityUsername;
   }

   public void setJmsSecurityPassword(String jmsSecurityPassword)
   {
      _jmsSecurityPassword = jmsSecurityPassword;
   }

   public void setLogBufferSize(int logBufferSize)
   {
      _logBufferSize = logBufferSize;
   }

   public int getLogBufferSize()
   {
      return _logBufferSize;
   }

   public void setJobRunnerMaxLineCount(int jobRunnerMaxLineCount)
   {
      // Only negative values are rejected; zero is accepted and stored like any other count.
      if (0 > jobRunnerMaxLineCount)
      {
         throw new IllegalArgumentException("Specify an integer value that is greater than or equal to zero.");
      }

      _jobRunnerMaxLineCount = Integer.valueOf(jobRunnerMaxLineCount);
   }

   public int getJobRunnerMaxLineCount()
   {
      return _jobRunnerMaxLineCount.intValue();
   }

   public void setServiceURLDAO(ServiceURLDAO serviceURLDAO)
   {
      _serviceURLDAO = serviceURLDAO;
   }

   /**
    * Was the maximum neglect time for a batch job exceeded?
    *
    * @param queuedTime The time that the job was added to the queue.
    * @return true if the maximum neglect time for a batch job has been exceeded; otherwise false
    */
   public boolean isBatchNeglectTimeExceeded(long queuedTime)
   {
      boolean isBatchNeglectTimeExceeded = false;
      long maxNeglectTimeForBatchJobs = _jobQueueConfig.getMaxNeglectTimeForBatchJobs();
      // A configured maximum of zero or less turns the check off. Example: with a maximum of 60000
      // ms and a job queued 90000 ms ago, 90000 > 60000 gives true; with a maximum of 0 the result
      // is always false, however old the job is.
      if (maxNeglectTimeForBatchJobs > 0 
            && (System.currentTimeMillis() - queuedTime) > maxNeglectTimeForBatchJobs)
      {
         isBatchNeglectTimeExceeded = true;
      }

      return isBatchNeglectTimeExceeded;
   }

   public void init() throws QueuingInitializationException
   {
      _shutdown = false;
      // When the configuration is not set up, nothing is built and _isConfigured stays false, so
      // every guarded call afterwards throws IllegalStateException with the not-configured
      // message.
      if (_jobQueueConfig.isConfigured())
      {
         // Create one or more logical job queues
         _execQs = createExecQueues();
         // The exec queues are created and initialised before the request queue. The request queue
         // receives the user service and the trusted user factory before its init, and that init
         // is given the ready exec queues.
         _jobQ = new JobRequestQueue(this);
         _jobQ.setLocalUserService(_localUserService);
         _jobQ.setTrustedUserFactory(_trustedUserFactory);
         _jobQ.init(_execQs);

         // Recovery of persisted jobs and the setup of the scheduler runner run on a separate
         // named thread, so init returns without waiting for storage or metadata. The thread's
         // work is logged only; a failure in it never reaches the caller of init.
         Thread t = new Thread(new Runnable()
         {
            @Override
            public void run()
            {
               // Each persisted job is handed to the request queue in the order the store returns
               // it. If the store fails to list them, the error is logged and the scheduler setup
               // below still runs.
               if (_jobQueueConfig.isJobPersistenceEnabled())
               {
                  try
                  {
                     // Process persisted jobs
                     List<Job> persistedJobs = _persistentStore.getJobs(true);
                     for (Job persistedJob : persistedJobs)
                     {
                        _jobQ.processPersistedJob(persistedJob);
                     }
                  }
                  catch (JobException e)
                  {
                     // Only the listing step is covered by this catch; it also stops any jobs not
                     // yet handed over, since the loop is inside the same try.
                     LOGGER.error("Failed to retrieve persisted jobs from storage.", e);
                  }
               }

               // The ClientLogger built here translates java.util.logging levels into calls on
               // LOGGER_DIPSCHEDULER; it is passed to IPUtilities and JMSClientSupport, and both
               // overloads use the same level bands.
               if (_jobQueueConfig.isDIPTriggerHandlerEnabled())
               {
                  ClientLogger logger = new ClientLogger()
                  {
                     private static final String MESSAGE = "SAS Distributed In-Process Scheduler job runner exception occurred.";

                     @Override
                     public void logMessage(Level level, Throwable exception)
                     {
                        // SEVERE and above go to error, WARNING up to SEVERE to warn, CONFIG
                        // through INFO to info, and everything else to debug. Example: INFO (800)
                        // falls in the info band; FINE (500) is below CONFIG (700) and goes to
                        // debug; a custom level of 850 is neither at least WARNING (900) nor at
                        // most INFO (800), so it also goes to debug.
                        if (level.intValue() >= Level.SEVERE.intValue())
                        {
                           LOGGER_DIPSCHEDULER.error(MESSAGE, exception);
                        }
                        else if (level.intValue() >= Level.WARNING.intValue())
                        {
                           LOGGER_DIPSCHEDULER.warn(MESSAGE, exception);
                        }
                        else if (level.intValue() <= Level.INFO.intValue() && level.intValue() >= Level.CONFIG.intValue())
                        {
                           if (LOGGER_DIPSCHEDULER.isInfoEnabled())
                           {
                              LOGGER_DIPSCHEDULER.info(MESSAGE, exception);
                           }
                        }
                        else
                        {
                           if (LOGGER_DIPSCHEDULER.isDebugEnabled())
                           {
                              LOGGER_DIPSCHEDULER.debug(MESSAGE, exception);
                           }
                        }
                     }

                     @Override
                     public void logMessage(Level level, String message)
                     {
                        // The same level bands as the Throwable overload, but the caller's message
                        // text is logged instead of the fixed MESSAGE text.
                        if (level.intValue() >= Level.SEVERE.intValue())
                        {
                           LOGGER_DIPSCHEDULER.error(message);
                        }
                        else if (level.intValue() >= Level.WARNING.intValue())
                        {
                           LOGGER_DIPSCHEDULER.warn(message);
                        }
                        else if (level.intValue() <= Level.INFO.intValue() && level.intValue() >= Level.CONFIG.intValue())
                        {
                           if (LOGGER_DIPSCHEDULER.isInfoEnabled())
                           {
                              LOGGER_DIPSCHEDULER.info(message);
                           }
                        }
                        else
                        {
                           if (LOGGER_DIPSCHEDULER.isDebugEnabled())
                           {
                              LOGGER_DIPSCHEDULER.debug(message);
                           }
                        }
                     }
                  };

                  try
                  {
                     // Get the SAS Distributed In-Process Services Scheduling Server from metadata
                     ServerInterface repos = _metadataUser.getAuthServer();
                     // The search asks the metadata user's auth server for ServerComponent objects
                     // matching both a fixed name and a fixed class identifier; an empty result
                     // means no runner is started and the thread simply ends after the two
                     // warnings.
                     Filter serverFilter = new Filter();
                     serverFilter.setType("ServerComponent");

                     FilterComponent nameFilter = new FilterComponent("Name", 0, "SAS Distributed In-Process Services Scheduling Server");
                     FilterComponent classIdFilter = new FilterComponent("ClassIdentifier", 0, "c8b4baf0-5f9f-488e-ba76-1201e1e81aef");
                     // The class identifier component is nested under the name component, and that
                     // single component tree becomes the filter for the search.
                     nameFilter.addComponent(classIdFilter);
                     nameFilter.setAggregation(0);
                     serverFilter.setFilterComponent(nameFilter);

                     List<MetadataInterface> servers = repos.search(serverFilter);
                     if (servers.isEmpty())
                     {
                        LOGGER.warn(MessageFormat.format("Metadata search failed to find serverComponent: {0}", "SAS Distributed In-Process Services Scheduling Server"));
                        LOGGER.warn("Failed to setup a job runner for SAS Distributed-IP Scheduler.");
                     }
                     else
                     {
                        // Setup a JMS job runner
                        ServerComponentInterface server = (ServerComponentInterface)servers.get(0);

                        // Only the first search result is used, cast to ServerComponentInterface.
                        // Each of its metadata properties is copied into a Properties object by
                        // key, so if two properties share a key the later one wins.
                        Properties schedulerProps = new Properties();
                        List<PropertyInterface> properties = server.getProperties();
                        for (PropertyInterface property : properties)
                        {
                           schedulerProps.setProperty(property.getKey(), property.getValue());
                        }

                        // The runner is given _instance rather than this, which here would be the
                        // anonymous Runnable; the configured line limit is applied only when one
                        // was set.
                        DistributedIPJobRunner renderer = new DistributedIPJobRunner(_instance);
                        if (null != _jobRunnerMaxLineCount)
                        {
                           renderer.setMaxLineCount(_jobRunnerMaxLineCount.intValue());
                        }

                        // The four load-balancer settings are read from the scheduler properties,
                        // with the fallbacks given here passed to IPUtilities: MaxJobs 10,
                        // JobCountBeforeWait 2, BaseWaitTimeMS 2000 and MaxWaitTimeMS 20000. The
                        // same logger receives any messages IPUtilities produces while reading
                        // them.
                        int maxJobs = IPUtilities.getIntegerValue(schedulerProps, "MaxJobs", 10, logger);
                        int maxJobsBeforeDelay = IPUtilities.getIntegerValue(schedulerProps, "JobCountBeforeWait", 2, logger);
                        long baseWait = IPUtilities.getLongValue(schedulerProps, "BaseWaitTimeMS", 2000L, logger);
                        long maxWait = IPUtilities.getLongValue(schedulerProps, "MaxWaitTimeMS", 20000L, logger);
                        // The credentials are written after the numeric settings are read and
                        // before the properties are handed to JMSClientSupport.
                        // Properties.setProperty does not accept a null value, so if either
                        // credential was never set the exception lands in the catch below and no
                        // runner is started.
                        schedulerProps.setProperty("JMSSecurityUserid", _jmsSecurityUsername);
                        schedulerProps.setProperty("JMSSecurityPasswd", _jmsSecurityPassword);

                        // Start the JMS client support with a default load balancer
                        new JMSClientSupport(schedulerProps, logger, 
                           renderer, new DefaultLoadBalancer(maxJobs, baseWait, maxWait, maxJobsBeforeDelay));
                     }
                  }
                  catch (Exception e)
                  {
                     // Any failure while searching metadata or starting JMS client support is
                     // logged here and ends the thread; the manager itself stays open for
                     // requests.
                     LOGGER.error("Failed to initialize a job runner for SAS Distributed-IP Scheduler.", e);
                  }
               }
            }
         }, "JES-initJobManager-thread");
         t.start();
         // This is set right after the thread starts, not when it finishes, so requests can be
         // accepted while persisted jobs are still being requeued or the scheduler runner is still
         // being set up.
         _isConfigured = true;
      }
   }

   public void destroy()
   {
      if (_jobQueueConfig.isConfigured())
      {
         // The flag is raised before any queue is torn down, so verifyOpenForBusiness already
         // rejects new requests while the exec queues and the request queue are being destroyed.
         _shutdown = true;

         // Stop and destroy each of the logical job queues
         if (null != _execQs && !_execQs.isEmpty())
         {
            // Each exec queue is destroyed in turn; an exception from one is logged with that
            // queue's description and the loop moves on, so one failing queue does not leave the
            // others running. The list is emptied afterwards under the same lock that reloadQueues
            // uses.
            synchronized (_execQs)
            {
               for (ExecQueue execQueue : _execQs)
               {
                  try
                  {
                     execQueue.destroy();
                  }
                  catch (Exception e)
                  {
                     LOGGER.warn("Failed to destroy ExecQueue: " + execQueue.toString(), e);
                  }
               }
               _execQs.clear();
            }
         }

         // The request queue is destroyed last, after every exec queue has been destroyed and the
         // list cleared.
         _jobQ.destroy();
      }
   }

   /**
    * Creates one exec queue per configuration entry, in configuration order, and initialises each
    * before adding it. If one init fails, the QueuingInitializationException leaves this method
    * and init, so neither _execQs nor _jobQ is assigned and _isConfigured stays false.
    */
   private List<ExecQueue> createExecQueues() throws QueuingInitializationException
   {
      List<JobExecQueueConfigEntry> jobExecQueueConfig = _jobQueueConfig.getJobExecQueueConfig();

      List<ExecQueue> execQs = new ArrayList<ExecQueue>(jobExecQueueConfig.size());
      for (JobExecQueueConfigEntry configEntry : jobExecQueueConfig)
      {
         ExecQueue execQ = new ExecQueue(this, configEntry);
         execQ.init();
         execQs.add(execQ);
      }
      return execQs;
   }

   /**
    * Returns only the queues for configuration entries whose logical server name matches no old
    * queue, compared with equals. Example: old queues A and B with a reloaded configuration of A,
    * B and C returns a list holding only a new queue for C. An entry that keeps its name but
    * changes other settings gets no new queue, and old queues whose entries are gone stay in the
    * caller's list.
    */
   private List<ExecQueue> updateExecQueues(List<ExecQueue> oldQueueList) throws QueuingInitializationException
   {
      List<JobExecQueueConfigEntry> jobExecQueueConfig = _jobQueueConfig.getJobExecQueueConfig();

      List<ExecQueue> execQs = new ArrayList<ExecQueue>(jobExecQueueConfig.size());
      for (JobExecQueueConfigEntry configEntry : jobExecQueueConfig)
      {
         boolean foundExecQueue = false;
         for (ExecQueue oldQueue : oldQueueList)
         {
            if (oldQueue.getConfigEntry().getLogicalServerName().equals(configEntry.getLogicalServerName()))
            {
               foundExecQueue = true;
               break;
            }
         }
         if (!foundExecQueue)
         {
            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug("Adding new ExecQueue: " + configEntry.getLogicalServerName());
            }
            ExecQueue execQ = new ExecQueue(this, configEntry);
            execQ.init();
            execQs.add(execQ);
         }
      }
      return execQs;
   }

   /**
    * Submits the specified job.
    *
    * @param persistedJob  The job to be submitted.
    * @return The job id associated with the job request.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobSubmissionException
    */
   public String submitPersistedJob(Job persistedJob)
      throws JobSubmissionException
   {
      // The task check runs before the open-for-business guard, so a persisted job without tasks
      // is rejected with JobSubmissionException even while the manager is shut down or not yet
      // configured.
      verifyPersistedJobHasTask(persistedJob);
      verifyOpenForBusiness();

      SecurityContextHelper securityContextHelper = null;
      SubmittedJobInterface submittedJob = null;
      String jobID = persistedJob.getId();
      if (LOGGER.isDebugEnabled())
      {
         LOGGER.debug("Processing persisted job " + jobID);
      }

      JobSubmissionException exception = null;
      try
      {
         if (LOGGER.isDebugEnabled())
         {
            LOGGER.debug("Creating SecurityContextHelper for persisted job " + jobID);
         }

         boolean isRoleBasedSecurityEnabled = _jobQueueConfig.isRoleBasedSecurityEnabled();
         // The helper is created for this submission and attached to the submitted job. If any
         // later step fails, the catch blocks destroy it; on success it is left attached to the
         // job and not destroyed here.
         securityContextHelper = new SecurityContextHelper(_userSessionFactory, isRoleBasedSecurityEnabled);

         if (LOGGER.isDebugEnabled())
         {
            LOGGER.debug("Created SecurityContextHelper for persisted job " + jobID);
         }

         // Convert the persisted job to a submitted job
         submittedJob = _persistentStore.convertPersistedJobToSubmittedJob(persistedJob, false);

         // Attach the security context to the submitted job
         submittedJob.setSecurityContextHelper(securityContextHelper);

         // Add the job
         _jobQ.addSubmittedJobToRequestQ(submittedJob, securityContextHelper, true);
      }
      catch (JobSubmissionException e)
      {
         // A JobSubmissionException is kept as it is, while any other exception is wrapped below,
         // so callers always see JobSubmissionException.
         if (securityContextHelper != null)
         {
            securityContextHelper.destroy();
         }
         exception = e;
      }
      catch (Exception e)
      {
         if (securityContextHelper != null)
         {
            securityContextHelper.destroy();
         }
         exception = new JobSubmissionException(e);
      }
      finally
      {
         // Handles/logs all throw 
         if (null != exception)
         {
            // Both catch blocks only record the failure; logging and rethrowing happen here, once,
            // so every failed submission is logged with its job ID before it propagates.
            LOGGER.error("Unable to submit job " + jobID, exception);
            throw exception;
         }
      }

      // Reached only when no exception was recorded, which means the conversion produced a
      // submitted job and it was added to the request queue.
      return submittedJob.getID();
   }

   /**
    * Submits the specified job.
    *
    * @param job  The job to be submitted.
    * @return The job id associated with the job request.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobSubmissionException
    */
   public String submitJob(JobInterface job)
      throws JobSubmissionException
   {
      // validateJob runs before the open-for-business check, so a null job or a job with an empty
      // task list is rejected with JobSubmissionException even before init or after destroy.
      validateJob(job);
      verifyOpenForBusiness();

      SecurityContextHelper securityContextHelper = null;
      SubmittedJobInterface submittedJob = null;
      try
      {
         // When adding the job succeeds, the helper is left with the queued job and not destroyed
         // here; it is destroyed only on the failure paths below.
         securityContextHelper = new SecurityContextHelper(_userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
         submittedJob = _jobQ.addJobToRequestQ(job, securityContextHelper, false);
      }
      catch (JobSubmissionException e)
      {
         // The helper may be null here if its constructor was what threw; otherwise it is
         // destroyed before the exception is rethrown unchanged.
         if (securityContextHelper != null)
         {
            securityContextHelper.destroy();
         }
         throw e;
      }
      // Wrap any other exception
      catch (Exception e)
      {
         if (securityContextHelper != null)
         {
            securityContextHelper.destroy();
         }
         // Any other exception, including unchecked ones from the request queue, is wrapped so the
         // method only ever throws JobSubmissionException.
         throw new JobSubmissionException(e);
      }

      return submittedJob.getID();
   }

   /**
    * Submits the specified job and waits for the job to be completed.
    *
    * @param job  The job to be submitted.
    * @return The job id associated with the job request.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobSubmissionException
    */
   public String submitJobAndWait(JobInterface job)
      throws JobSubmissionException
   {
      validateJob(job);
      verifyOpenForBusiness();

      SecurityContextHelper securityContextHelper = null;
      SubmittedJobInterface submittedJob = null;
      try
      {
         securityContextHelper = new SecurityContextHelper(_userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
         submittedJob = _jobQ.addJobToRequestQ(job, securityContextHelper, false);

         // A scheduled job returns its ID at once without waiting. Any other job blocks the
         // calling thread on a JobStatusObserver until the job's execution state reaches
         // COMPLETED.
         if (!submittedJob.isScheduled())
         {
            JobStatusObserver observer = new JobStatusObserver(submittedJob, ExecutionState.COMPLETED);
            submittedJob.addObserver(observer);
            try
            {
               observer.waitForEvent();
            }
            catch (InterruptedException e)
            {
               if (LOGGER.isInfoEnabled())
               {
                  LOGGER.info("Interrupted while waiting for job to complete.");
               }
               // An interrupt while waiting ends the wait with a JobSubmissionException; the
               // observer is still removed by the finally below.
               throw new JobSubmissionException(RB.getStringResource("JobManager.job.interrupted.ex.txt"));
            }
            finally
            {
               // The observer is removed whether the wait completed or was interrupted, so it does
               // not stay registered on the job.
               submittedJob.removeObserver(observer);
            }
         }
      }
      catch (JobException e)
      {
         throw new JobSubmissionException(e);
      }
      finally
      {
         // A job that is kept alive keeps its security context
         if (securityContextHelper != null && (submittedJob == null || !submittedJob.isKeepAlive()))
         {
            securityContextHelper.destroy();
         }
      }

      return submittedJob.getID();
   }

   /**
    * Triggers the scheduled job for the specified job id.
    *
    * @param jobID The id associated with the job request.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobException
    */
   public void triggerScheduledJob(String jobID)
      throws JobException
   {
      verifyOpenForBusiness();

      SecurityContextHelper securityContextHelper = null;
      try
      {
         if (LOGGER.isDebugEnabled())
         {
            LOGGER.debug("Triggered scheduled job with id " + jobID);
         }

         // Get the submitted job
         SubmittedJobInterface submittedJob = getSubmittedJob(jobID, true);
         // The job is always read from the persistent store here, with task results converted, not
         // from the in-memory job map; an unknown ID fails with a JobException that names the ID.
         if (null == submittedJob)
         {
            throw new JobException("A scheduled job is not defined for ID " + jobID);
         }

         SecurityContext securityContext = SecurityContextHolder.getContext();
         // A context is chosen only when the current thread carries no authentication; a caller
         // that is already authenticated keeps its own context for the checks below.
         if (null == securityContext.getAuthentication())
         {
            // Use the security context of the Metadata User, unless all Tasks
            // are configured to run as the client identity on the server.
            boolean isRunAsClientIdentity = false;
            // The flag ends true only if every task runs as the client identity; the first task
            // that does not breaks the loop. Example: tasks marked true, false, true stop at the
            // second with false, so the metadata user's context is used. A job with no tasks
            // leaves the flag false.
            for (SubmittedTaskInterface submittedTask : submittedJob.getSubmittedTasks())
            {
               TaskInterface task = submittedTask.getTask();
               isRunAsClientIdentity = task.isRunAsClientIdentityOnServer();
               if (!isRunAsClientIdentity)
               {
                  break;
               }
            }

            // Running as the client identity requires a SpringSecurityContextFactory.
            if (isRunAsClientIdentity)
            {
               // Running as the client identity needs the security context factory; without one
               // the trigger fails here, before any context is installed on the thread.
               if (null == _springSecurityContextFactory)
               {
                  throw new JobException("A SpringSecurityContextFactory"
                                         + " must be configured in order to run the job as the client identity.");
               }
               String submitterPrincipal = submittedJob.getSubmitterPrincipal();

               if (LOGGER.isDebugEnabled())
               {
                  LOGGER.debug("Obtaining run as security context to execute job " + jobID);
               }

               SecurityContext securityContextRunAs =
                  _springSecurityContextFactory.newSecurityContextWithLoginId(submitterPrincipal, false);
               // The chosen context is placed on the current thread before SecurityContextHelper
               // is created below, so the helper sees the submitter's context or the metadata
               // user's context.
               SecurityContextHolder.setContext(securityContextRunAs);
            }
            else
            {
               SecurityContextHolder.setContext(getMetadataUserSecurityContext());
            }
         }
         // Only the job's submitter, or a caller holding the TriggerScheduledJob capability, may
         // go on; everyone else fails here with a JobException.
         securityContextHelper = new SecurityContextHelper(_userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());

         if (!securityContextHelper.getPersonIdentity().equals(submittedJob.getSubmitterIdentity())
             && !securityContextHelper.hasCapability("TriggerScheduledJob"))
         {
            throw new JobException(RB.getStringResource("JobManager.user.permission.triggerScheduledJob.failed.ex.txt"));
         }

         // A job that is not scheduled cannot be triggered. These checks, and validateSubmittedJob
         // below, all run before the trigger event is sent, so a rejected trigger never produces
         // an event.
         if (!submittedJob.isScheduled())
         {
            throw new JobException(RB.getStringResource("JobManager.job.not.scheduled.ex.txt"));
         }

         // Execute all validation before notifying event senders of the job trigger
         validateSubmittedJob(submittedJob);

         // Send the job trigger event
         Event event = new Event();
         event.setName("jes.scheduling");
         event.setAction("triggered.by.scheduler");
         event.setTime(new Date());
         event.setJobId(submittedJob.getID());
         event.setJobName(submittedJob.getName());
         event.setJobKeywords(submittedJob.getKeywords());
         // The event is sent only when a JMS event sender was configured; without one the trigger
         // goes ahead with no event.
         if (null != _jmsEventSender)
         {
            _jmsEventSender.send(event);
         }

         // Submit a new job for each Scheduled Job trigger
         SubmittedJobInterface scheduledJob = null;
         // The lock is taken before the helper is attached, and the queued and running checks and
         // the trigger itself run while it is held. The finally releases it even when one of the
         // checks throws.
         submittedJob.getLock().lock();
         submittedJob.setSecurityContextHelper(securityContextHelper);
         try
         {
            JobStatus jobStatus = submittedJob.getStatus();
            if (jobStatus.isQueued())
            {
               throw new JobException(RB.getStringResource("JobManager.job.already.queued.ex.txt"));
            }
            if (jobStatus.isRunning())
            {
               throw new JobException(RB.getStringResource("JobManager.job.already.running.ex.txt"));
            }

            // Trigger the scheduled job
            scheduledJob = _jobQ.triggerScheduledJob(submittedJob);
         }
         finally
         {
            submittedJob.getLock().unlock();
         }

         // Wait for the scheduled job to finish
         JobStatusObserver observer = new JobStatusObserver(scheduledJob, ExecutionState.COMPLETED);
         // The call then blocks until the triggered job's execution state reaches COMPLETED; an
         // interrupt ends the wait with a JobException, and the observer is removed either way.
         scheduledJob.addObserver(observer);
         try
         {
            observer.waitForEvent();
         }
         catch (InterruptedException e)
         {
            if (LOGGER.isInfoEnabled())
            {
               LOGGER.info("Interrupted while waiting for scheduled job to complete.");
            }
            throw new JobException(RB.getStringResource("JobManager.scheduledJob.interrupted.ex.txt"));
         }
         finally
         {
            scheduledJob.removeObserver(observer);
         }

         if (LOGGER.isDebugEnabled())
         {
            LOGGER.debug("Successfully rescheduled job[name=" + submittedJob.getName() + "][ID=" + submittedJob.getID() + ']');
         }
      }
      catch (JobException e)
      {
         // A JobException is logged at debug level and rethrown unchanged; any other exception is
         // logged the same way and then wrapped in a JobException.
         logFailedToRescheduleJob(jobID, e);
         throw e;
      }
      catch (Exception e)
      {
         logFailedToRescheduleJob(jobID, e);
         throw new JobException(e);
      }
      finally
      {
         // The helper is destroyed after the triggered run has completed or the trigger has
         // failed, even though it was attached to the job while the lock was held.
         if (securityContextHelper != null)
         {
            securityContextHelper.destroy();
         }
      }
   }
   
   /**
    * Gets the submitted job for the specified job id.
    *
    * @return the submitted job if found; otherwise null
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobException
    */
   private SubmittedJobInterface getSubmittedJob(String jobID, boolean isConvertTaskResults) throws JobException
   {         
      // Returns null when the store has no job with this ID; isConvertTaskResults is passed
      // through to the store's conversion unchanged.
      SubmittedJobInterface submittedJob = null;
      JobExecutionServicePersistenceInterface persistence = getPersistentStore();
      Job persistedJob = persistence.getJob(jobID);
      if (null != persistedJob)
      {
         submittedJob = persistence.convertPersistedJobToSubmittedJob(persistedJob, isConvertTaskResults);
      }
      return submittedJob;
   }

   /**
    * Gets the Job Results for the specified job id.
    *
    * @param jobID  The job id associated with the job request.
    *
    * @return The JobResults instance representing the results.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobExecutionException
    */
   public JobResults getJobResults(String jobID)
      throws JobExecutionException
   {
      verifyOpenForBusiness();

      SecurityContextHelper securityContextHelper = null;
      JobResults jobResults = null;
      try
      {
         SubmittedJobInterface submittedJob = getSubmittedJob(jobID, true);
         // An unknown job ID gives null, without any permission check and without creating a
         // security helper.
         if (null != submittedJob)
         {
            securityContextHelper = new SecurityContextHelper(_userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
            // The submitter may always read results; anyone else needs the GetJobResults
            // capability.
            if (!securityContextHelper.getPersonIdentity().equals(submittedJob.getSubmitterIdentity())
                && !securityContextHelper.hasCapability("GetJobResults"))
            {
               throw new JobExecutionException(getErrorMessageUserPermissionJobResults());
            }
            jobResults = submittedJob.getResults();
         }
      }
      catch (JobException e)
      {
         throw new JobExecutionException(e);
      }
      finally
      {
         if (securityContextHelper != null)
         {
            securityContextHelper.destroy();
         }
      }
      return jobResults;
   }

   /**
    * Gets the job status for the specified job id.
    *
    * @param jobID  The job id associated with the job request.
    *
    * @return The JobStatus instance representing the status.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobExecutionException
    */
   public JobStatus getJobStatus(String jobID)
      throws JobExecutionException
   {


      verifyOpenForBusiness();

      SecurityContextHelper securityContextHelper = null;
      JobStatus jobStatus = null;
      try
      {
         // A single-ID list is sent through the private getStatusForJobs, so the not-found and
         // permission checks here are the same ones used for a list of IDs.
         securityContextHelper = new SecurityContextHelper(_userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());

         // Use this API to perform validation common to both
         List<JobStatus> jobStatuses = getStatusForJobs(Arrays.asList(new String[] {jobID}), securityContextHelper);
         // The private getStatusForJobs either throws or returns one status per ID, so with one ID
         // the list holds one element and get(0) returns it.
         jobStatus = ((jobStatuses != null) && (1 != jobStatuses.size())) ? null : jobStatuses.get(0);
      }
      catch (JobExecutionException e)
      {
         throw e;
      }
      catch (JobException e)
      {
         throw new JobExecutionException(e);
      }
      finally
      {
         if (securityContextHelper != null)
         {
            securityContextHelper.destroy();
         }
      }

      return jobStatus;
   }

   /**
    * Gets the job status for the specified job ids.
    *
    * @param jobIDs  The collection of job ids for the jobs.
    *
    * @return The collection of JobStatus instances.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobExecutionException
    */
   public List<JobStatus> getStatusForJobs(List<String> jobIDs)
      throws JobExecutionException
   {
      verifyOpenForBusiness();
      // A null or empty list returns an empty list without creating a security helper; the guard
      // check above still runs first.
      int numJobs = jobIDs == null ? 0 : jobIDs.size();
      List<JobStatus> jobStatuses = new ArrayList<JobStatus>();
      if (numJobs > 0)
      {
         SecurityContextHelper securityContextHelper = null;
         try
         {
            securityContextHelper = new SecurityContextHelper(_userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());

            jobStatuses = getStatusForJobs(jobIDs, securityContextHelper);
         }
         catch (JobException e)
         {
            throw new JobExecutionException(e);
         }
         finally
         {
            if (securityContextHelper != null)
            {
               securityContextHelper.destroy();
            }
         }
      }

      return jobStatuses;
   }

   /**
    * Releases a job for the specified job id.
    *
    * @param jobID The id associated with the job request.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobException
    */
   public void releaseJob(String jobID)
      throws JobException
   {
      if (LOGGER.isDebugEnabled())
      {
         LOGGER.debug("The Job Execution Service's job manager has received a request to release job " + jobID);
      }

      verifyOpenForBusiness();

      SecurityContextHelper securityContextHelper = null;
      try
      {
         securityContextHelper = new SecurityContextHelper(_userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());

         // Get the job if persisted
         Job persistedJob = getPersistentStore().getJob(jobID);
         // A job that is not in the store is only logged at debug level, and the call returns
         // without error.
         if (null == persistedJob)
         {
            if (LOGGER.isDebugEnabled())
            {
               LOGGER.debug("Job " + jobID + " is not persisted.");
            }
         }
         else
         {
            // Get the submitted job
            JobExecutionServicePersistenceInterface persistence = getPersistentStore();
            SubmittedJobInterface submittedJob = persistence.convertPersistedJobToSubmittedJob(persistedJob, false);
            if (null != submittedJob)
            {
               if (!securityContextHelper.getPersonIdentity().equals(submittedJob.getSubmitterIdentity())
                   && !securityContextHelper.hasCapability("ReleaseJob"))
               {
                  throw new JobExecutionException(RB.getStringResource("JobManager.user.permission.releaseJob.failed.ex.txt"));
               }

               Lock lock = submittedJob.getLock();
               lock.lock();
               try
               {
                  // A job that is not scheduled can only be released after it has completed; a
                  // scheduled job is released whatever its status. The check and the release both
                  // run under the job's lock.
                  if (!submittedJob.isScheduled())
                  {
                     JobStatus jobStatus = submittedJob.getStatus();
                     if (!jobStatus.isCompleted())
                     {
                        throw new JobException(RB.getStringResource("JobManager.cannot.release.incomplete.job.ex.txt"));
                     }
                  }

                  // Ensures that updates from the compute exec are ignored
                  submittedJob.setIgnoreUpdates(true);

                  // There is no catch in this method, so a JobException from the request queue
                  // reaches the caller as it is, after the lock is released and the helper
                  // destroyed.
                  _jobQ.releaseJob(submittedJob);
				  
				  if (LOGGER.isDebugEnabled())
                  {
                     LOGGER.debug("The Job Execution Service's job manager has released job " + jobID);
                  }
               }
               finally
               {
                  lock.unlock();
               }
            }
         }
      }
      finally
      {
         if (securityContextHelper != null)
         {
            securityContextHelper.destroy();
         }
      }
   }

   /**
    * Cancels a job for the specified job id.
    *
    * @param jobID The id associated with the job request.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobException
    */
   public void cancelJob(String jobID)
      throws JobException
   {
      if (LOGGER.isDebugEnabled())
      {
         LOGGER.debug("The Job Execution Service's job manager has received a request to cancel job " + jobID);
      }

      verifyOpenForBusiness();

      SecurityContextHelper securityContextHelper = null;
      try
      {
         // Get the submitted job
         SubmittedJobInterface submittedJob = _jobMap.get(jobID);
         // The in-memory map is checked first, and the store is used only when the ID is not
         // there; if neither has the job, the call returns quietly.
         if (null == submittedJob)
         {
            submittedJob = getSubmittedJob(jobID, false);
         }

         // Cancel the job
         if (null != submittedJob)
         {
            securityContextHelper = new SecurityContextHelper(_userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
            if (!securityContextHelper.getPersonIdentity().equals(submittedJob.getSubmitterIdentity())
                && !securityContextHelper.hasCapability("CancelJob"))
            {
               throw new JobExecutionException(RB.getStringResource("JobManager.user.permission.cancelJob.failed.ex.txt"));
            }
            Lock lock = submittedJob.getLock();
            lock.lock();
            try
            {
               JobStatus jobStatus = submittedJob.getStatus();
               // A completed job cannot be cancelled. After cancel, the status gets a completed
               // time and the execution state becomes COMPLETED, so on the same job object a
               // second cancel fails this check.
               if (jobStatus.isCompleted())
               {
                  throw new JobException(RB.getStringResource("JobManager.job.already.completed.ex.txt"));
               }
               // The cancel, the time stamp and the state change all happen while the job's lock
               // is held, and the lock is released in finally even if one of them throws.
               submittedJob.cancel();

               jobStatus.setCompletedTime(new Date());
               submittedJob.updateExecutionState(ExecutionState.COMPLETED);
				
			   if (LOGGER.isDebugEnabled())
               {
                  LOGGER.debug("The Job Execution Service's job manager has canceled job " + jobID);
               }
            }
            finally
            {
               lock.unlock();
            }
         }
      }
      finally
      {
         if (securityContextHelper != null)
         {
            securityContextHelper.destroy();
         }
      }
   }

   /**
    * Gets the job ids for this job queue.
    *
    * @return The collection of job IDs in this job queue.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobException
    */
   public List<String> getJobIDs()
      throws JobException
   {
      verifyOpenForBusiness();

      List<String> jobIds = null;
      SecurityContextHelper securityContextHelper = null;
      try
      {
         securityContextHelper = new SecurityContextHelper(_userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
         // Listing IDs has no submitter exemption; only the GetJobIds capability grants it.
         if (!securityContextHelper.hasCapability("GetJobIds"))
         {
            throw new JobException(RB.getStringResource("JobManager.user.permission.getJobIDs.failed.ex.txt"));
         }

         // Get all jobs from storage
         if (null != _persistentStore)
         {
            jobIds = _persistentStore.getJobIDs();
         }

         if (LOGGER.isDebugEnabled())
         {
            logJobIDs(jobIds);
         }
      }
      finally
      {
         if (securityContextHelper != null)
         {
            securityContextHelper.destroy();
         }
      }

      // A missing persistent store leaves jobIds null, and it is turned into an empty list here,
      // after the helper has been destroyed.
      if (null == jobIds)
      {
         // Convert null to empty list
         jobIds = new ArrayList<String>(0);
      }

      return jobIds;
   }

   /**
    * Gets the job ids for this job queue that satisfy the specified query criteria.
    *
    * @return The collection of job IDs in this job queue.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobException
    */
   public List<String> getJobIDs(JobQueryOptions queryOptions)
      throws JobException
   {
      verifyOpenForBusiness();

      List<String> jobIds = null;
      SecurityContextHelper securityContextHelper = null;
      try
      {
         securityContextHelper = new SecurityContextHelper(_userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
         if (!securityContextHelper.hasCapability("GetJobIds"))
         {
            throw new JobException(RB.getStringResource("JobManager.user.permission.getJobIDs.failed.ex.txt"));
         }

         // Filtered IDs come from the request queue, not from the store, and are returned as they
         // are, with no null-to-empty conversion.
         jobIds = _jobQ.getJobIDs(queryOptions);
      }
      finally
      {
         if (securityContextHelper != null)
         {
            securityContextHelper.destroy();
         }
      }
      return jobIds;
   }

   /**
    * Returns the LineItemList of SAS listing entries for the specified job id and task name.
    *
    * @param jobID      The id associated with the job request.
    * @param taskName   The task name.
    * @param startLine The initial line number. A value of 1 refers to the first line.
    * @param lineCount  The number of lines to return.
    *
    * @return A LineItemList instance containing the process listing lines.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobExecutionException
    */
   public LineItemList getSASListingLines(String jobID, String taskName, int startLine, int lineCount)
      throws JobExecutionException
   {
      LineItemList lineItemList = new LineItemList();

      verifyOpenForBusiness();

      // Get the submitted job
      SecurityContextHelper securityContextHelper = null;
      try
      {
         SubmittedJobInterface submittedJob = getSubmittedJob(jobID, false);
         if (null != submittedJob)
         {
            // An unknown job yields the empty LineItemList created at the top. Otherwise, after
            // the permission check, the named task is found, or a JobExecutionException is thrown,
            // and lines are read through the job's own persistent store with a segment capped by
            // newLogListSegment.
            securityContextHelper = new SecurityContextHelper(_userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
            if (!securityContextHelper.getPersonIdentity().equals(submittedJob.getSubmitterIdentity())
                && !securityContextHelper.hasCapability("GetJobResults"))
            {
               throw new JobExecutionException(getErrorMessageUserPermissionJobResults());
            }

            // Get the submitted task
            SubmittedTaskInterface submittedTask = getSubmittedTask(submittedJob, taskName);

            // Get the listing entries from storage
            lineItemList = submittedJob.getPersistentStore().getTaskListEntries(newLogListSegment(submittedTask.getID(), startLine, lineCount));
         }
      }
      catch (SASLogException e)
      {
         throw new JobExecutionException(e);
      }
      catch (JobException e)
      {
         throw new JobExecutionException(e);
      }
      finally
      {
         if (null != securityContextHelper)
         {
            securityContextHelper.destroy();
         }
      }
      return lineItemList;
   }

   /**
    * Returns the LogLineItemList of SAS log entries for the specified job id and task name.
    *
    * @param jobID      The id associated with the job request.
    * @param taskName   The task name.
    * @param startLine The initial line number. A value of 1 refers to the first line.
    * @param lineCount  The number of lines to return.
    *
    * @return A LogLineItemList instance containing the SAS log lines.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobExecutionException
    */
   public LogLineItemList getSASLogLines(String jobID, String taskName, int startLine, int lineCount)
      throws JobExecutionException
   {
      LogLineItemList logLineItemList = new LogLineItemList();

      verifyOpenForBusiness();

      // Get the submitted job
      SecurityContextHelper securityContextHelper = null;
      try
      {
         SubmittedJobInterface submittedJob = getSubmittedJob(jobID, false);

         // Follows the same path as the listing call: an empty list for an unknown job, then the
         // GetJobResults permission check, the task lookup by name and a capped segment read from
         // storage.
         if (null != submittedJob)
         {
            securityContextHelper = new SecurityContextHelper(_userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
            if (!securityContextHelper.getPersonIdentity().equals(submittedJob.getSubmitterIdentity())
                && !securityContextHelper.hasCapability("GetJobResults"))
            {
               throw new JobExecutionException(getErrorMessageUserPermissionJobResults());
            }

            // Get the submitted task
            SubmittedTaskInterface submittedTask = getSubmittedTask(submittedJob, taskName);

            // Get the log entries from storage
            logLineItemList = submittedJob.getPersistentStore().getTaskLogEntries(newLogListSegment(submittedTask.getID(), startLine, lineCount));
         }
      }
      catch (JobException e)
      {
         throw new JobExecutionException(e);
      }
      catch (SASLogException e)
      {
         throw new JobExecutionException(e);
      }
      finally
      {
         if (null != securityContextHelper)
         {
            securityContextHelper.destroy();
         }
      }
      return logLineItemList;
   }

   /**
    * Gets the task status history for the specified job id.
    *
    * @param jobID  The job id associated with the job request.
    * @param taskName the task name.
    * @param start The index of the first task history status record to return.
    * @param count The number of task status records to return.
    *
    * @return The List of TaskStatus instances representing the task status history, where the first
    * element of the list is the first element as specified by 'start' index.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobExecutionException
    */
   public List<TaskStatus> getTaskStatusHistory(String jobID, String taskName, int start, int count)
      throws JobExecutionException
   {
      List<TaskStatus> statuses = new ArrayList<TaskStatus>();

      // Get the submitted job
      verifyOpenForBusiness();
      SecurityContextHelper securityContextHelper = null;
      try
      {
         SubmittedJobInterface submittedJob = getSubmittedJob(jobID, true);
         if (null != submittedJob)
         {
            securityContextHelper = new SecurityContextHelper(_userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());
                        
            // Get the submitted task
            SubmittedTaskInterface submittedTask = getSubmittedTask(submittedJob, taskName);

            if (!securityContextHelper.getPersonIdentity().equals(submittedJob.getSubmitterIdentity())
                && !securityContextHelper.hasCapability("GetJobStatus"))
            {
               throw new JobExecutionException(RB.getStringResource("JobManager.user.permission.getJobStatus.failed.ex.txt"));
            }
                        
            List<TaskHistory> taskHistory = submittedTask.getTaskHistory();
            // A negative start becomes 0 and a count below 1 becomes 1. Example: with 5 history
            // records, start 3 and count 10 copy records 3 and 4; start -2 with count 0 copies
            // only record 0; start 5 or more copies nothing.
            int index = (start >= 0) ? start : 0;
            int num = (count >= 1) ? count : 1;

            // Copy each status record in list order.
            if (taskHistory != null && taskHistory.size() > index)
            {
               // i walks the history from the start index while j counts down the records still
               // wanted; the loop stops at whichever runs out first.
               for (int i = index, j = num; (i < taskHistory.size()) && (j > 0); i++, j--)
               {
                  statuses.add(taskHistory.get(i).getStatus());
               }
            }
         }
      }
      catch (JobException e)
      {
         throw new JobExecutionException(e);
      }
      finally
      {
         if (null != securityContextHelper)
         {
            securityContextHelper.destroy();
         }
      }
      return statuses;
   }   

   /**
    * Gets the task results history for the specified job id.
    *
    * @param jobID  The job id associated with the job request.
    * @param taskName the task name.
    * @param start The index of the first task history results record to return.
    * @param count The number of task results records to return.
    *
    * @return The List of TaskResults instances representing the task results history, where the first
    * element of the list is the first element as specified by 'start' index.
    *
    * @throws com.ralnoro.svcs.jobexecution.client.JobExecutionException
    */
   public List<TaskResults> getTaskResultsHistory(String jobID, String taskName, int start, int count)
      throws JobExecutionException
   {
      List<TaskResults> results = new ArrayList<TaskResults>();

      // Get the submitted job
      verifyOpenForBusiness();
      SecurityContextHelper securityContextHelper = null;
      try
      {
         SubmittedJobInterface submittedJob = getSubmittedJob(jobID, true);
         if (null != submittedJob)
         {
            securityContextHelper = new SecurityContextHelper(_userSessionFactory, _jobQueueConfig.isRoleBasedSecurityEnabled());

            // Get the submitted task
            SubmittedTaskInterface submittedTask = getSubmittedTask(submittedJob, taskName);

            if (!securityContextHelper.getPersonIdentity().equals(submittedJob.getSubmitterIdentity())
                && !securityContextHelper.hasCapability("GetJobResults"))
            {
               throw new JobExecutionException(getErrorMessageUserPermissionJobResults());
            }

            List<TaskHistory> taskHistory = submittedTask.getTaskHistory();            
            // The same bounds as the status history: start is clamped to 0 or more and count to at
            // least 1, and the copy stops at the end of the history.
            int index = (start >= 0) ? start : 0;
            int num = (count >= 1) ? count : 1;
            
            // Copy each results record in list order.
            if (taskHistory != null && taskHistory.size() > index)
            {
               for (int i = index, j = num; (i < taskHistory.size()) && (j > 0); i++, j--)
               {
                  results.add(taskHistory.get(i).getResults());
               }
            }
         }
      }
      catch (JobException e)
      {
         throw new JobExecutionException(e);
      }
      finally
      {
         if (null != securityContextHelper)
         {
            securityContextHelper.destroy();
         }
      }
      return results;
   }   

   /**
    * Returns a new instance of the LogListSegment for the specified task id, start line, and line count.
    *
    * @param taskID     The id associated with the task.
    * @param startLine The initial line number. A value of 1 refers to the first line.
    * @param lineCount  The number of lines to return.
    *
    * @return A LogListSegment instance containing the task information.
    */
   private LogListSegment newLogListSegment(String taskID, int startLine, int lineCount)
   {
      // The number of SAS log entries retrieved from storage is either
      // specified by the lineCount parameter or the configured MaxLogLines property value;
      // whichever is less.
      long maxLines = _jobQueueConfig.getMaxLogLines();
      // A MaxLogLines value of 0 means no cap. Example: MaxLogLines 500 with a request for 2000
      // lines gives 500; a request for 100 stays 100; with MaxLogLines 0, 2000 stays 2000. Because
      // the cap applies only when it is below lineCount, the int conversion cannot overflow.
      int theLineCount = lineCount;
      if (0 != maxLines && maxLines < lineCount)
      {
         theLineCount = Long.valueOf(maxLines).intValue();
      }

      LogListSegment logListSegment = new LogListSegment();
      logListSegment.setTaskID(taskID);
      logListSegment.setStartLine(startLine);
      logListSegment.setLineCount(theLineCount);

      return logListSegment;
   }

   private SubmittedTaskInterface getSubmittedTask(SubmittedJobInterface submittedJob, String taskName)
      throws JobExecutionException
   {
      SubmittedTaskInterface submittedTask = null;
      // The first task whose name equals taskName is returned. A null taskName matches nothing,
      // since equals(null) is false, so it ends in the not-found exception.
      List<SubmittedTaskInterface> tasks = submittedJob.getSubmittedTasks();
      for (SubmittedTaskInterface taskIter : tasks)
      {
         if (taskIter.getName().equals(taskName))
         {
            // Found the associated submitted task
            submittedTask = taskIter;
            break;
         }
      }
      // The message is formatted with the task name followed by the job name.
      if (null == submittedTask)
      {
         throw new JobExecutionException(MessageFormat.format(RB.getStringResource("JobManager.task.not.found.ex.fmt.txt"),
                                                              taskName, submittedJob.getName()));
      }

      return submittedTask;
   }

   private List<JobStatus> getStatusForJobs(List<String> jobIDs, SecurityContextHelper securityContextHelper)
      throws JobExecutionException
   {
      verifyOpenForBusiness();
      int numJobs = null == jobIDs ? 0 : jobIDs.size();
      List<JobStatus> jobStatuses = new ArrayList<JobStatus>(numJobs);
      if (numJobs > 0)
      {
         try
         {
            // IDs are processed in order, and the first unknown or forbidden job throws, so no
            // partial list is ever returned. Example: for IDs a, x and c where x is unknown, the
            // call fails at x and c is never looked up.
            for (int i = 0; i < numJobs; i++)
            {
               String jobID = jobIDs.get(i);
               SubmittedJobInterface submittedJob = getSubmittedJob(jobID, true);

               if (null == submittedJob)
               {
                  throw new JobExecutionException(Message.format(RB.getResources(),
                                                                 "JobRequestQueue.job.not.found.ex.fmt.txt",
                                                                 jobID));
               }

               if (!securityContextHelper.getPersonIdentity().equals(submittedJob.getSubmitterIdentity())
                   && !securityContextHelper.hasCapability("GetJobStatus"))
               {
                  throw new JobExecutionException(RB.getStringResource("JobManager.user.permission.getJobStatus.failed.ex.txt"));
               }

               jobStatuses.add(submittedJob.getStatus());
            }
         }
         catch (JobExecutionException e)
         {
            throw e;
         }
         catch (JobException e)
         {
            throw new JobExecutionException(e);
         }
      }

      return jobStatuses;
   }

   private void verifyOpenForBusiness()
   {
      // The configured check comes first, so before a successful init the not-configured message
      // wins; after destroy the shutdown message is used.
      if (!_isConfigured)
      {
         throw new IllegalStateException(RB.getStringResource("JobManager.not.configured.ex.txt"));
      }
      if (_shutdown)
      {
         throw new IllegalStateException(RB.getStringResource("JobManager.shutdown.ex.txt"));
      }
   }
   
   private void logFailedToRescheduleJob(String jobID, Exception exception)
   {
      if (LOGGER.isDebugEnabled())
      {
         LOGGER.debug("Failed to reschedule job [ID=" + jobID + ']', exception);
      }
   }

   private static void logJobIDs(List<String> jobIDs)
   {
      if (null != jobIDs && LOGGER.isDebugEnabled())
      {
         final int numJobs = jobIDs.size();
         // The buffer size is only a starting capacity: 100 plus 30 characters per ID, so 4 IDs
         // give 220. StringBuilder grows if longer IDs exceed it.
         final int numCharsPerID = 30;
         final int numCharsExtra = 100;
         final int stringLength = numCharsExtra + numCharsPerID * jobIDs.size();
         StringBuilder msg = new StringBuilder(stringLength);
         if (0 < numJobs)
         {
            String lineSeparator = System.getProperty("line.separator");
            msg.append("The Job Execution Service's job queue contains the following jobs:");
            for (String jobID : jobIDs)
            {
               msg.append(lineSeparator).append(jobID);
            }
         }
         else
         {
            msg.append("The Job Execution Service's job queue contains no jobs.");
         }

         LOGGER.debug(msg.toString());
      }
   }

   /**
    * Gets the SAS log summary for the specified task.
    *
    * @param persistedTask Persisted Task.
    * @return The SASLogSummary that represents the saslog messages summary.
    * @throws JobException 
    *
    */
   public SASLogSummary getSASLogSummary(Task persistedTask)
   	  throws JobException
   {
      // The summary created here carries only the task ID. It is returned as it is when the store
      // throws SASLogException, which is logged at debug level only; on success the store's
      // summary replaces it.
      SASLogSummary sasLogSummary = new SASLogSummary();

      String taskID = persistedTask.getId();
      sasLogSummary.setTaskID(taskID);

      // Get the SAS log summary for the task from persistent storage
      try
      {
         // Only SASLogException is caught here; other failures from the store reach the caller.
         sasLogSummary = _persistentStore.getSASLogSummary(taskID);
      }
      catch (SASLogException e)
      {
         if (LOGGER.isDebugEnabled())
         {
            LOGGER.debug("Unable to get the SAS log summary for task " + taskID, e);
         }
      }
      return sasLogSummary;
   }

   public SubmittedJobInterface newSubmittedJob(JobInterface job, Job persistedJob, boolean isCreatedFromStorage)
      throws JobSubmissionException
   {
      // The store is taken through getPersistentStore, so the store is linked to this manager
      // before the job is built. The drop box and the JMS event sender are attached after
      // construction, and each may be null if never set.
      SubmittedJobInterface submittedJob = new SubmittedJob(job, getPersistentStore(), 
               persistedJob, getJobQueueConfig(), isCreatedFromStorage);
      submittedJob.setDropBox(getDropBox());
      submittedJob.setJmsEventSender(getJmsEventSender());
      
      return submittedJob;
   }
   
   /**
    * Process task history into job task history.
    * 
    * @param submittedTask SubmittedTaskInterface
    * @param persistedTask Task
    */
   public void processTaskHistory(SubmittedTaskInterface submittedTask, Task persistedTask)
   {
      List<TaskHistory> taskHistories = new ArrayList<TaskHistory>();
      // Every persisted history record becomes one TaskHistory linked to the submitted task, with
      // a status that is always COMPLETED and results keyed by the record's ID and the task name.
      for(com.ralnoro.svcs.jobexecution.persistence.TaskHistory persistedTaskHistory: persistedTask.getTaskHistory())
      {
         // construct task history.
         TaskHistory taskHistory = new TaskHistory(persistedTaskHistory.getId());
         taskHistory.setTask(submittedTask);

         // construct the task status
         TaskStatus taskHistoryStatus = new TaskStatus(persistedTaskHistory.getId(), submittedTask.getName());
         taskHistoryStatus.setExecutionState(ExecutionState.COMPLETED); 
         // The stored completion code value is turned back into a CompletionCode through
         // fromValue.
         taskHistoryStatus.setCompletionCode(CompletionCode.fromValue(persistedTaskHistory.getCompletionCode()));
         taskHistoryStatus.setSubmittedTime(persistedTaskHistory.getSubmittedTime());
         taskHistoryStatus.setQueuedTime(persistedTaskHistory.getQueuedTime());
         taskHistoryStatus.setStartedTime(persistedTaskHistory.getStartedTime());
         taskHistoryStatus.setCompletedTime(persistedTaskHistory.getCompletedTime());
         // Only the stored exception message survives; it is wrapped in a new JobException so the
         // status carries an exception object again.
         if (persistedTaskHistory.getExceptionMsg() != null)
         {
        	 taskHistoryStatus.setException(new JobException(persistedTaskHistory.getExceptionMsg()));
         }
         taskHistoryStatus.setSubmittedTime(persistedTaskHistory.getSubmittedTime());
         taskHistoryStatus.setQueuedTime(persistedTaskHistory.getQueuedTime());
         taskHistoryStatus.setStartedTime(persistedTaskHistory.getStartedTime());
         taskHistoryStatus.setCompletedTime(persistedTaskHistory.getCompletedTime());         
         taskHistory.setStatus(taskHistoryStatus);
         
         // construct the task results
         TaskResults taskHistoryResults = new TaskResults(persistedTaskHistory.getId(), submittedTask.getName());
         // copy task results        
         if (persistedTaskHistory.getTaskHistoryResults() != null)
         {
            for(TaskHistoryResult persistedTaskHistoryResult :persistedTaskHistory.getTaskHistoryResults())
            {
               taskHistoryResults.setOutputParameter(persistedTaskHistoryResult.getOutputName(), persistedTaskHistoryResult.getOutputValue());
            }
         }
        
         // construct the SAS log summary
         SASLogSummary sasLogSummary = new SASLogSummary();
         // All four summary lists are created up front, so a record without summary entries still
         // has empty lists rather than null ones.
         sasLogSummary.setApplicationErrors(new LogLineItemList());
         sasLogSummary.setApplicationMessages(new LogLineItemList());
         sasLogSummary.setSASErrors(new LogLineItemList());
         sasLogSummary.setSASWarnings(new LogLineItemList());
         if (persistedTaskHistory.getSummaryLogEntries() != null)
         {
        	LogMessageTypeEnum logMessageType = null;
            // Each entry is routed by its message type into SAS errors, SAS warnings, application
            // errors or application messages; an entry of any other type, or with a null type, is
            // not added anywhere.
            for(LogLineItem summaryLogEntry : persistedTaskHistory.getSummaryLogEntries())
            {
            	logMessageType = summaryLogEntry.getMessageType();
            	if(LogMessageTypeEnum.SAS_ERROR == logMessageType)
            	{
                    sasLogSummary.getSASErrors().getItems().add(summaryLogEntry);
            	}
            	else if(LogMessageTypeEnum.SAS_WARN == logMessageType)
            	{
                    sasLogSummary.getSASWarnings().getItems().add(summaryLogEntry);
            	}
            	else if(LogMessageTypeEnum.APP_ERROR == logMessageType)
            	{
            		// When both the application name and the message text can be extracted from
            		// the line, a new item holds the message text, the application name and the
            		// original line number; otherwise the original entry is added unchanged.
            		String applicationName   = ApplicationMessage.getApplicationName(summaryLogEntry.getLine());
            		String applicationMessage = ApplicationMessage.getApplicationMessage(summaryLogEntry.getLine());
            		if(null != applicationName && null != applicationMessage)
            		{
            			LogLineItem logLineItem = new LogLineItem();
            			logLineItem.setLine(applicationMessage);
            			logLineItem.setApplicationName(applicationName);
            			logLineItem.setLineNumber(summaryLogEntry.getLineNumber());
            			sasLogSummary.getApplicationErrors().getItems().add(logLineItem);
            		}
            		else
				    {
                        sasLogSummary.getApplicationErrors().getItems().add(summaryLogEntry);
            		}
            	}
            	else if(LogMessageTypeEnum.APP_MSG == logMessageType)
            	{
            		// Application messages follow the same rule as application errors: split into
            		// name and text when both are found, otherwise kept as they were.
            		String applicationName   = ApplicationMessage.getApplicationName(summaryLogEntry.getLine());
            		String applicationMessage = ApplicationMessage.getApplicationMessage(summaryLogEntry.getLine());
            		if(null != applicationName && null != applicationMessage)
            		{
            			LogLineItem logLineItem = new LogLineItem();
            			logLineItem.setLine(applicationMessage);
            			logLineItem.setApplicationName(applicationName);
            			logLineItem.setLineNumber(summaryLogEntry.getLineNumber());
            			sasLogSummary.getApplicationMessages().getItems().add(logLineItem);
            		}
            		else
				    {
                        sasLogSummary.getApplicationMessages().getItems().add(summaryLogEntry);
            		}
            	}
            }
         }
         taskHistoryResults.setSASLogSummary(sasLogSummary);
         
         // add task results 
         taskHistory.setResults(taskHistoryResults);
         
         // add the history record
         taskHistories.add(taskHistory);
      }
      
      // The rebuilt list replaces the task's history as a whole; a task with no persisted history
      // ends up with an empty list.
      submittedTask.setTaskHistory(taskHistories);
   }
   
   /**
    * Reload the queue configuration.
    */
   public void reconfigure()
   {
      // This only asks the queue configuration to reconfigure; the exec queues already built are
      // left as they are until reloadQueues runs.
      _jobQueueConfig.reconfigure();
   }

 
   /**
    * Reload the exec queues of every registered job execution service.
    */
   public void reload()
   {
      List<String> urls = new ArrayList<String>(5);
      // Only URLs that end with JobExecutionServiceInterface are kept, and each once, so a service
      // registered under several entries is reloaded once; null URLs are skipped.
      if (null != _serviceURLDAO)
      {
         List<ServiceURL> serviceURLs = _serviceURLDAO.getAllServiceURLs();
         for(ServiceURL serviceURL:serviceURLs)
         {
            String url = serviceURL.getURL();
            if (null != url && url.endsWith("JobExecutionServiceInterface") && !urls.contains(url))
            {
               urls.add(url);
            }
         }
      }
      
      // reload queue configuration
      for (String url : urls)
      {
         if (LOGGER.isDebugEnabled())
         {
            LOGGER.debug("JobManager: reloading Queue Config at " + url);
         }

         //get the instance on the remote service
         HttpInvokerProxyFactoryBean jobExecutionProxyFactory = new HttpInvokerProxyFactoryBean();
         // A fresh proxy is built for each URL. afterPropertiesSet must run before getObject,
         // since that is where the factory bean creates its proxy.
         jobExecutionProxyFactory.setServiceInterface(JobExecutionServiceInterface.class);
         jobExecutionProxyFactory.setServiceUrl(url);
         // the peer's /remoting/ is signed in: pass on the caller's name and credentials
         jobExecutionProxyFactory.setHttpInvokerRequestExecutor(new AuthenticationSimpleHttpInvokerRequestExecutor());
         // The request executor passes the current caller's authentication on to the remote
         // service.
         jobExecutionProxyFactory.afterPropertiesSet();
         JobExecutionServiceInterface jobExecutionService = (JobExecutionServiceInterface)jobExecutionProxyFactory.getObject();
         try
         {
             // Each peer runs its own reloadQueues; a JobException from one is logged with its URL
             // and the loop moves on to the next.
             jobExecutionService.reloadQueues();
         }
         catch (JobException e)
         {
            LOGGER.error("JobManager: unable to load Exec Queues using " + url, e);
         }               
      }
   }
   
   /**
    * Reload the exec queues.
    * 
    * @throws com.ralnoro.svcs.jobexecution.client.JobException
    */
   public void reloadQueues()
      throws JobException 
   {
      try
      {
         // Create new ExecQueues
         if (null != _jobQ)
         {
            // The configuration is reloaded first, so updateExecQueues compares the fresh entries
            // against the current queue list.
            _jobQueueConfig.reload();
            // Only queues for newly named entries come back; the request queue is updated with
            // this new list, and the same queues are then appended to _execQs so that destroy
            // reaches them.
            List<ExecQueue> newExecQList = updateExecQueues(_execQs);

            // Update the job request queue so that it accesses the new queues
            _jobQ.update(newExecQList);

            // Update the list of queues
            synchronized (_execQs)
            {
               // The append locks on the same list object as destroy, so a reload and a shutdown
               // do not modify the list at the same time.
               _execQs.addAll(newExecQList);
            }
         }
      }
      catch (QueuingInitializationException e)
      {
         // The initialisation failure is logged with its cause, and the caller receives a
         // JobException with a fixed message.
         LOGGER.error("JobManager failed to reload exec queue configuration", e);
         throw new JobException("JobManager failed to reload exec queue configuration.");
      }
   }
   
   /**
    * Add the submitted job to the job manager.
    * 
    * @param submittedJob SubmittedJobInterface
    * @return if the job was successfully added to the job manager
    */
   public boolean addJob(SubmittedJobInterface submittedJob)
   {
      boolean wasAdded = false;
      // A null job or a job without an ID is not stored and gives false; a job whose ID is already
      // present replaces the earlier entry and gives true.
      if (null != submittedJob)
      {
         String jobID = submittedJob.getID();
         if (null != jobID)
         {
            _jobMap.put(jobID, submittedJob);
            wasAdded = true;
         }
      }
      return wasAdded;
   }
   
   /**
    * Remove the submitted job from the job manager.
    * 
    * @param jobID job identifier
    * @return if the job was successfully removed from the job manager
    */
   public boolean removeJob(String jobID)
   {
      // Returns true only when an entry existed for the ID; removing an unknown ID gives false.
      SubmittedJobInterface removedJob = _jobMap.remove(jobID);
      return (null != removedJob);
   }

   private static String getErrorMessageUserPermissionJobResults() 
   {
      return RB.getStringResource("JobManager.user.permission.getJobResults.failed.ex.txt");
   }

   /**
    * Sets the SpringSecurityContextFactory.
    *
    * @param springSecurityContextFactory The new SpringSecurityContextFactory.
    */
   public void setSpringSecurityContextFactory(
      SpringSecurityContextFactory springSecurityContextFactory)
   {
      // triggerScheduledJob requires this factory whenever every task of an unauthenticated
      // trigger runs as the client identity.
      _springSecurityContextFactory = springSecurityContextFactory;
   }

   /**
    * Gets SpringSecurityContextFactory instance.
    *
    * @return SpringSecurityContextFactory instance.
    */
   SpringSecurityContextFactory getSpringSecurityContextFactory() {
      return _springSecurityContextFactory;
   }

   /**
    * Verifies the persisted job has one or more tasks.
    *
    * @param persistedJob The persisted job.
    */
   private void verifyPersistedJobHasTask(Job persistedJob)
      throws JobSubmissionException
   {
      // Used only by submitPersistedJob, before its open-for-business check; the warning and the
      // exception carry the same message, naming the job's ID and name.
      if (persistedJob.getTasks().isEmpty())
      {
         String message = "The submitted persisted job[ID=" + persistedJob.getId() + "][name=" + persistedJob.getName() + "] does not have any tasks. A job must contain one or more tasks.";
         LOGGER.warn(message);
         throw new JobSubmissionException(message);
      }
   }

   private void validateJob(JobInterface job) throws JobSubmissionException
   {
      // A null job and a job with an empty task list are both logged as warnings and rejected with
      // JobSubmissionException before any queue is touched.
      if (null == job)
      {
         String message = "A job must be specified.";
         LOGGER.warn(message);
         throw new JobSubmissionException(message);
      }
      List<TaskInterface> tasks = job.getTasks();
      if (tasks.isEmpty())
      {
         String message = "Job[name=" + job.getName() + "] does not have any tasks. A job must contain one or more tasks.";
         LOGGER.warn(message);
         throw new JobSubmissionException(message);
      }
   }

   private void validateSubmittedJob(SubmittedJobInterface job) throws JobSubmissionException
   {
      // triggerScheduledJob calls this after its permission and scheduled checks and before
      // sending the trigger event, so a job with no submitted tasks produces no event.
      if (null == job)
      {
         String message = "A submitted job must be specified.";
         LOGGER.warn(message);
         throw new JobSubmissionException(message);
      }
      List<SubmittedTaskInterface> tasks = job.getSubmittedTasks();
      if (tasks.isEmpty())
      {
         String message = "Job[name=" + job.getName() + "] does not have any submitted "
                  + "tasks. A submitted job must contain one or more tasks.";
         LOGGER.warn(message);
         throw new JobSubmissionException(message);
      }
   }
}
