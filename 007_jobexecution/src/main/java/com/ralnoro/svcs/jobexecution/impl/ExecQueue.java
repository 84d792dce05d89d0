package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryConfiguration;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryInterface;
import com.ralnoro.services.connection.platform.PlatformConnectionFactoryManager;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.svcs.jobexecution.SubmittedTaskInterface;
import com.ralnoro.svcs.jobexecution.TaskEvent;
import com.ralnoro.svcs.jobexecution.client.CompletionCode;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobExecutionType;
import com.ralnoro.svcs.jobexecution.client.LogicalServerEnum;
import com.ralnoro.svcs.jobexecution.client.TaskExecutionException;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.dao.JobExecQueueConfigEntry;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Runs the tasks of jobs on the given logical SAS server. Encapsulates 1) a ThreadPoolExecutor for task thread
 * pool management, 2) a SynchronousQueue used as the executor's work queue, 3) a feeder thread that feeds
 * submitted tasks to the thread pool, 4) a LinkedBlockingQueue holding incoming submitted tasks for the feeder
 * thread, and 5) a rejected execution handler that blocks until the rejected task can be placed on the
 * execution queue.
 * 
 */
public class ExecQueue {

    /**
     * The correlated cofiguration entry.
     */
    private final JobExecQueueConfigEntry _configEntry;

    /**
     * The <java>JobManager</java> service.
     */
    private final JobManager _jobManager;

    /**
     * The logger instance for this class
     */
    private static final Logger LOGGER = Logger.getLogger(ExecQueue.class);

    /**
     * The connection factory configuration for this queue.
     */
    private ConnectionFactoryConfiguration _cxfConfig;

    /**
     * The thread pool for the queue.
     */
    private ThreadPoolExecutor _threadPool;

    /**
     * The execution queue inside the thread pool.
     */
    private final BlockingQueue<Runnable> _theExecQ;

    /**
     * The feeder queue feeding tasks to the thread pool queue.
     */
    private final BlockingQueue<SubmittedTaskInterface> _theFeederQ;

    /**
     * The feeder thread.
     */
    private Thread _theFeederThread;

    /**
     * Flag signalling exec queue shutting down.
     */
    private volatile boolean _shutdown;

    /**
     * Round robin indicator telling whether this execution queue should run next.
     */
    private boolean _isRoundRobinNext;

    /**
     * Runnable class for task feeder.
     * 
     */
    class TaskFeeder implements Runnable {

        /**
         * Handles the task feeding job.
         */
        public void run() {

            // run until the queue is shut down
            while (!_shutdown) {
                // The pool's work queue is a SynchronousQueue, so execute hands each task straight
                // to a pool thread. When all max threads are busy, the rejection handler blocks
                // this feeder thread until one frees up, and new tasks wait on the feeder queue
                // meanwhile. An interrupt only ends the loop when _shutdown is already true;
                // destroy sets the flag before interrupting.
                try {
                    // wait for a new task to be fed
                    final SubmittedTaskInterface submittedTask = _theFeederQ.take();

                    // see if task timed out while on queue
                    if (submittedTask.hasQueuedTimeoutOccurred()) {

                        // set task's completion code
                        final TaskStatus taskStatus = submittedTask.getStatus();
                        // A task that timed out while queued never reaches the pool. It ends the
                        // same way a run would: TIMEOUT code, COMPLETED state, and observers
                        // notified.
                        taskStatus.setCompletionCode(CompletionCode.TIMEOUT);

                        // set task's execution state
                        submittedTask.updateExecutionState(ExecutionState.COMPLETED);

                        // notify task observers of event
                        final TaskEvent taskEvent =
                                new TaskEvent(submittedTask.getID(), taskStatus.getExecutionState());
                        // The event carries the state read after the update, so observers see
                        // COMPLETED.
                        submittedTask.notifyObservers(taskEvent);

                        // return to wait for the next task
                        continue;
                    } // if a task timed out while queued

                    // if new task did not time out while queued, then
                    // put it to run on thread pool queue
                    _threadPool.execute(new TaskRunner(submittedTask));

                } catch (final InterruptedException ie) {

                    // report interruption for tracking
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("FeederQueue interrupted while waiting for a new task to run for '"
                                + _configEntry.getLogicalServerName() + "' logical server.");
                    }
                }
            } // while not shut down
        }
    } // class TaskFeeder

    /**
     * 
     * Runs a single submitted task on a pool thread, applying its execution timeout and security context and
     * notifying its observers of state changes.
     * 
     */
    class TaskRunner implements Runnable {

        /**
         * Reference to the submitted task to execute.
         */
        private final SubmittedTaskInterface _submittedTask;

        /**
         * Constructor.
         * 
         * @param submittedTask the submitted task to run.
         * 
         */
        public TaskRunner(final SubmittedTaskInterface submittedTask) {
            _submittedTask = submittedTask;
        }

        /**
         * Class that implements task execution timeout.
         */
        private class ExecutionTimeoutTask extends TimerTask {

            /**
             * Run the task which sets the <java>isInterruptedDueToExecutionTimeout</java> flag and interrupts
             * the task's main thread.
             */
            public void run() {
                // set thread interrupted due to execution timeout flag
                _submittedTask.setIsInterruptedDueToExecutionTimeout(true);

                // interrupt submitted task's main thread
                if (_submittedTask.getThread() != null) {
                    // The flag is set before the interrupt so the catch blocks in run report
                    // TIMEOUT rather than CANCELED.
                    _submittedTask.getThread().interrupt();
                }
            }
        }

        /**
         * Executes this task.
         * 
         */
        public void run() {

            // set task's thread to currently running thread
            _submittedTask.setThread(Thread.currentThread());

            // Set only when this runner installs the client's context. A context already present
            // on the pool thread is then left for its owner rather than cleared.
            boolean needToClearSecurityContextHolder = false;
            try {

                // retrieve submitted task's status and id
                TaskStatus status = _submittedTask.getStatus();
                String taskID = _submittedTask.getID();
                String taskIDNameMsg =
                        "Task[ID=" + taskID + "][name=" + _submittedTask.getName() + "][executionState=";

                // check if submitted task should run
                ExecutionState executionState = status.getExecutionState();
                // RUNNING and COMPLETED tasks are only logged, with no state change or
                // notification. A task handed over twice therefore does not run twice.
                if (ExecutionState.RUNNING == executionState) {
                    // already running; only log
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info(taskIDNameMsg + executionState + ']');
                    }
                    logTaskStatus(status);

                } else if (ExecutionState.COMPLETED == executionState) {
                    // already completed; only log
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info(taskIDNameMsg + executionState + ']');
                    }
                    logTaskStatus(status);

                } else { // execution type is of appropriate state

                    // set and log task as running
                    executionState = ExecutionState.RUNNING;
                    // The state is updated before observers are notified, so the event and the
                    // task's status agree.
                    _submittedTask.updateExecutionState(executionState);
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info(taskIDNameMsg + executionState + ']');
                    }

                    // notify task observers that new task is running
                    TaskEvent taskEvent = new TaskEvent(_submittedTask.getID(), executionState);
                    _submittedTask.notifyObservers(taskEvent);

                    // get resources for use in completing the task; ensure the correct
                    // connection is held and set in the resources for use by the runnable
                    JobResources sharedResources = _submittedTask.getSharedResources();
                    TaskResources resources = null;

                    // following timer for the thread that will interrupt on execution timeout
                    Timer timer = null;
                    // Every exit from this block, including the early returns on timeout and
                    // cancel, passes through the finally below. That finally marks the task
                    // COMPLETED, notifies observers and releases the connection.
                    try {

                        // check if task is supposed to run as the task creator identity on the server
                        if (_submittedTask.getTask().isRunAsClientIdentityOnServer()
                                && null == SecurityContextHolder.getContext().getAuthentication()) {

                            // indicate that we need to clear SecurityContextHolder on final clean up
                            needToClearSecurityContextHolder = true;

                            // get client's security context and set it in SecurityContextHolder
                            SecurityContext securityContext = _submittedTask.getSecurityContext();
                            // With no context on the task, the holder keeps its empty
                            // authentication and the task runs unauthenticated. The clear flag is
                            // still set.
                            if (null == securityContext) {
                                LOGGER.warn("Asked to run as client identity but no SecurityContext set on task[ID="
                                        + taskID + "]");
                            } else {
                                SecurityContextHolder.setContext(securityContext);
                            }
                        }

                        // get resources to be used for running the task
                        resources = getResources(_submittedTask);

                        // create the runnable for the task
                        final TaskRunnable runnable = _submittedTask.createRunnable(resources);

                        // turn on execution timeout timer for this thread
                        if (_submittedTask.isExecutionTimeoutEnabled()) {
                            // The time to execute is in seconds. Zero or less ends the task as
                            // TIMEOUT without running it, although resources and the runnable have
                            // already been acquired.
                            long requestedTimeoutSeconds = _submittedTask.getTimeToExecute();
                            if (requestedTimeoutSeconds <= 0) {
                                status.setCompletionCode(CompletionCode.TIMEOUT);
                                return;
                            }

                            // start timer as daemon
                            timer = new Timer(true);
                            // One daemon Timer per run, so a pending timeout thread never keeps
                            // the JVM alive. For example, a 30 s limit gives a deadline of now +
                            // 30000 ms.
                            Date timeoutDate = getTimeout(System.currentTimeMillis(),
                                    TimeUnit.SECONDS.toMillis(requestedTimeoutSeconds));
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug(_submittedTask.toString() + " timeout is " + timeoutDate);
                            }
                            timer.schedule(new ExecutionTimeoutTask(), timeoutDate);
                        }

                        // Runs on this pool thread, which is the thread the timeout task
                        // interrupts.
                        runnable.run(); // run the task

                        // cancel the ExecutionTimerTask so we don't run it
                        if (timer != null) {
                            // Cancelled right after run so the timer cannot fire while results are
                            // populated. The finally block cancels it again if run throws.
                            timer.cancel();
                            timer = null;
                        }

                        // populate results with available task and server variables
                        _submittedTask.getResults().setOutputParameter("sas.servercontext.name",
                                _configEntry.getServerContextName());
                        _submittedTask.getResults().setOutputParameter("sas.logicalserver.name",
                                _configEntry.getLogicalServerName());

                        // set task status as completed normally
                        status.setCompletionCode(CompletionCode.NORMAL);

                    } catch (InterruptedException ie) {
                        // timed out if interrupted by the execution timeout task
                        if (_submittedTask.isInterruptedDueToExecutionTimeout()) {
                            // Returns with TIMEOUT; the finally block still completes the task and
                            // notifies observers.
                            status.setCompletionCode(CompletionCode.TIMEOUT);
                            return;
                        }

                        // otherwise the task was canceled
                        status.setCompletionCode(CompletionCode.CANCELED);

                    } catch (Exception rte) {
                        // check if the exception is due to an InterruptedException
                        Throwable t = rte.getCause();
                        // Only the direct cause is checked. An InterruptedException wrapped one
                        // level deep counts as a timeout or cancel; deeper wrapping is treated as
                        // an ordinary failure.
                        if (t instanceof InterruptedException) {

                            // timed out if interrupted by the execution timeout task, otherwise canceled
                            if (_submittedTask.isInterruptedDueToExecutionTimeout()) {
                                status.setCompletionCode(CompletionCode.TIMEOUT);
                                return;
                            }
                            status.setCompletionCode(CompletionCode.CANCELED);
                            return;
                        }

                        // not canceled with InteruptedException

                        // normalize the exception to a TaskExecutionException
                        if (!(rte instanceof TaskExecutionException)) {
                            // For example, a NullPointerException with message "x" becomes a
                            // TaskExecutionException with message "java.lang.NullPointerException:
                            // x".
                            rte = new TaskExecutionException(rte.getClass().getName() + ": " + rte.getMessage());
                        } else if (rte.getCause() != null) {
                            // include the cause in the message
                            rte =
                                    new TaskExecutionException(rte.getMessage() + " cause: "
                                            + rte.getCause().getClass().getName() + ": "
                                            + rte.getCause().getMessage());
                        }

                        // save the exception
                        CompletionCode completionCode = status.getCompletionCode();
                        // Only an UNAVAILABLE code becomes EXCEPTION. A code the task already set
                        // is kept, and the exception is recorded only when the final code is
                        // EXCEPTION.
                        if (CompletionCode.UNAVAILABLE.equals(completionCode)) {
                            status.setCompletionCode(CompletionCode.EXCEPTION);
                        }

                        if (CompletionCode.EXCEPTION.equals(status.getCompletionCode())) {
                            // record the exception in the task status
                            status.setException(rte);
                        }

                    } finally {

                        // cancel the timer and close the connection if not to be reused
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        // The connection is per logical server and shared by the job's tasks. It
                        // is only closed when the job does not reuse it.
                        sharedResources.closeConnectionIfNotReusing(_configEntry.getLogicalServer());

                        // set execution state to completed and notify observers task has completed
                        _submittedTask.updateExecutionState(ExecutionState.COMPLETED);
                        // The state is read after the update, so observers receive COMPLETED
                        // whatever the completion code.
                        taskEvent = new TaskEvent(_submittedTask.getID(), status.getExecutionState());
                        _submittedTask.notifyObservers(taskEvent);
                    }
                } // if execution state of submitted task is appropriate for the run
            } finally {

                // set task's thread to null
                _submittedTask.setThread(null);

                // always clear SecurityContextHolder if it was set
                if (needToClearSecurityContextHolder) {
                    // Leaves the pool thread with no authentication for its next task. The
                    // null-authentication check before installing a client context relies on this.
                    SecurityContextHolder.clearContext();
                }
            }
        } // void run()
    } // class TaskRunner

    /**
     * Creates an execution queue to handle tasks in a job submitted job for the given logical server of the
     * configuration entry.
     * 
     * @param jobManager the <java>JobManager</java> service.
     * @param configEntry the correlated configuration entry.
     */
    public ExecQueue(final JobManager jobManager, final JobExecQueueConfigEntry configEntry) {
        // create the queues
        _theExecQ = new SynchronousQueue<Runnable>();
        // The SynchronousQueue holds no tasks, so pool capacity is bounded by max threads alone.
        // The LinkedBlockingQueue has no given bound, so putTaskOnFeederQ practically never waits.
        _theFeederQ = new LinkedBlockingQueue<SubmittedTaskInterface>();

        // hold important variables for this queue
        _jobManager = jobManager;
        _configEntry = configEntry;

    }

    /**
     * Returns the configuration entry for the execution queue.
     * 
     * @return The configuration entry for the execution queue.
     */
    public JobExecQueueConfigEntry getConfigEntry() {
        return _configEntry;
    }

    /**
     * Creates the thread pool and starts the feeder thread.
     * 
     * @exception QueuingInitializationException thrown if unable to initialize the ExecQueue
     */
    public void init() throws QueuingInitializationException {

        // retrieve the logical server enumerate from the configuration
        final int logicalServerType = _configEntry.getServerType();
        final LogicalServerEnum logicalServerEnum = LogicalServerEnum.fromType(logicalServerType);

        // report creation initiated for tracking
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(getExecQueueInfoMessage(logicalServerEnum));
        }

        try {
            // create the connection factory configuration
            _cxfConfig = new PlatformConnectionFactoryConfiguration(_configEntry.getLogicalServer());

            // create the max thread pool queue
            int keepAliveTimeSeconds = 60; // seconds
            // Core threads stay alive. Threads above the core count end after 60 s idle. With a
            // SynchronousQueue the pool grows to max threads before any task is rejected.
            _threadPool =
                    new ThreadPoolExecutor(_configEntry.getMinThreads(), /* core pool size */
                            _configEntry.getMaxThreads(), /* maximum pool size */
                            keepAliveTimeSeconds, /* keep alive time */
                            TimeUnit.SECONDS, /* keep alive time units */
                            _theExecQ, /* execution work queue */
                            new ExecQueueThreadFactory(), /* thread factory */
                            new ExecQueueRejectedExecutionHandler() /* rejected handler */);

            // prestart core threads
            _threadPool.prestartAllCoreThreads();

            // create and start the feeder thread
            _theFeederThread = createFeederThread();
            _theFeederThread.start();

        } catch (Exception e) {
            // Any failure, including from the connection factory configuration, is wrapped. A pool
            // created before the failure is left running.
            throw new QueuingInitializationException(e);
        }

    } // void init()

    /**
     * Stops the feeder thread and shuts down the thread pool. Running tasks may still finish after
     * destroy() returns.
     */
    public void destroy() {

        // set _shutdown so feeder thread quits running
        _shutdown = true;

        // destroy the feeder thread
        _theFeederThread.interrupt();

        // destroy the thread pool queue
        _threadPool.shutdownNow();

    } // void destroy()

    /**
     * Marks the submitted task as queued and puts it on the feeder queue, from which the feeder thread passes
     * it to the thread pool.
     * 
     * @param submittedTask the submitted task.
     * @throws InterruptedException if interrupted while waiting to put the task on the queue.
     */
    public void putTaskOnFeederQ(SubmittedTaskInterface submittedTask) throws InterruptedException {
        // set execution state to queued
        submittedTask.updateExecutionState(ExecutionState.QUEUED);

        // put the task on the feeder queue, may cause process wait if unable to put on queue
        _theFeederQ.put(submittedTask);

    } // void putTaskOnFeederQ(SubmittedTaskInterface submittedTask)

    /**
     * Returns the number of active tasks in the thread pool queue.
     * 
     * @return the number of active tasks in the scheduler queue.
     */
    public int getActiveCount() {
        // An approximate count of threads currently running tasks.
        return _threadPool.getActiveCount();
    }

    /**
     * Returns the approximate number of tasks the thread pool has completed.
     * 
     * @return the approximate number of completed tasks.
     */
    public long getCompletedTaskCount() {
        return _threadPool.getCompletedTaskCount();
    }

    /**
     * Returns true if this execution queue has been determined to run next or should wait for the other
     * submission queue to select first.
     * 
     * @return true if this execution queue should run next, false is should wait for other queue to run first.
     */
    public boolean isRoundRobinNext() {
        return _isRoundRobinNext;
    }

    /**
     * Set the next round robin indicator for this execution queue.
     * 
     * @param isNext boolean indicator, true when this execution queueu should run next, false to wait for other
     *        queue to run first.
     */
    public void setIsRoundRobinNext(final boolean isNext) {
        _isRoundRobinNext = isNext;
    }

    /**
     * Returns an informational message for the queue startup.
     * 
     * @param logicalServerEnum the enumerate for the logical server.
     */
    private String getExecQueueInfoMessage(final LogicalServerEnum logicalServerEnum) {
        StringBuffer messageBuffer = new StringBuffer();
        String jobExecutionType =
                _configEntry.isInteractive() ? JobExecutionType.IMMEDIATE.getType() : JobExecutionType.BATCH
                        .getType();

        return messageBuffer.append("Initializing ").append(jobExecutionType).append(' ')
                .append(logicalServerEnum.getName()).append(" ExecutionQueue for '")
                .append(_configEntry.getLogicalServerName()).append("' logical server.").toString();
    }

    /**
     * Returns the timeout Date from a current time in milliseconds and a non-negative requested timeout in
     * milliseconds. An overflowing sum yields Long.MAX_VALUE.
     * 
     * @exception IllegalArgumentException if timeout < 0.
     * 
     * @param now the current time
     * @param timeout the timeout value in milliseconds.
     * @return the timeout value date Date(now + timeout).
     */
    private static Date getTimeout(final long now, final long timeout) {
        // check time out value
        if (0L > timeout) {
            throw new IllegalArgumentException("The timeout value must be greater than or equal to zero.");
        }

        // calc timeout value
        long timeoutValue = now + timeout;
        // A sum past Long.MAX_VALUE wraps to a negative number and is replaced by Long.MAX_VALUE.
        // For example, now = 1000 and timeout = Long.MAX_VALUE - 500 wraps negative. A sum of
        // exactly 0 only comes from now = 0 and timeout = 0, and it also yields Long.MAX_VALUE.
        if (0L >= timeoutValue) {
            timeoutValue = Long.MAX_VALUE;
        }

        // return the timeout date
        return new Date(timeoutValue);
    }

    /**
     * Builds the task's resources from the job's shared session and connection. A drop-box
     * connection wins over the job's connection for this logical server; if neither exists, a new
     * connection is opened and stored for the job's other tasks.
     */
    private TaskResources getResources(SubmittedTaskInterface submittedTask) throws TaskExecutionException {

        // allocate the resources to run the task on thread pool
        TaskResources resources = new TaskResources(_jobManager.getLocalInfoService());
        try {
            JobResources sharedResources = submittedTask.getSharedResources();
            SessionContextInterface sessionCtx = sharedResources.getSessionCtx();
            resources.setSessionCtx(sessionCtx);
            ConnectionInterface connection = null;
            // Locked on the job's shared resources so parallel tasks of one job do not each open a
            // connection for the same logical server.
            synchronized (sharedResources) {
                Object dropBoxConnection = sharedResources.getDropBoxConnection();

                // determine if a dropbox connection was provided
                if (null == dropBoxConnection) {

                    // if it was not, use the job's connection for this logical server, if any
                    dropBoxConnection = sharedResources.getConnection(_configEntry.getLogicalServer());
                }

                if (null == dropBoxConnection) { // no dropbox connection or available connection

                    // obtain a connection for this logical server for the task being created
                    // and add to the resources all tasks of this job are using
                    PlatformConnectionFactoryInterface cxf =
                            PlatformConnectionFactoryManager.getPlatformConnectionFactory(_cxfConfig);
                    connection = cxf.getConnection(sessionCtx.getUserContext());
                    sharedResources.setConnection(_configEntry.getLogicalServer(), connection);

                } else { // if a connection is available, then

                    // The drop-box connection is cast unchecked. A non-connection object fails
                    // here with ClassCastException, which run records as an EXCEPTION.
                    connection = (ConnectionInterface) dropBoxConnection;
                }
                resources.setConnection(connection); // set the connection
            }

            return resources;

        } catch (final ConnectionFactoryException cfe) {

            // Connection failures surface as TaskExecutionException, so run records them as an
            // ordinary task failure.
            throw new TaskExecutionException(cfe);

        } catch (RemoteException e) {
            throw new TaskExecutionException(e);
        }
    }

    /**
     * Simple class to create the appropriate type of thread for the task runs in this queue.
     * 
     */
    class ExecQueueThreadFactory implements ThreadFactory {
        final ThreadGroup group;
        /**
         * Thread numbers start at 1 and rise for the life of the pool.
         */
        final AtomicInteger threadNumber = new AtomicInteger(1);
        final String namePrefix;

        ExecQueueThreadFactory() {
            group = getThreadGroup();
            namePrefix = "JES-ExecQ-pool-" + _configEntry.getLogicalServerName() + "-thread-";
        }

        public Thread newThread(Runnable r) {
            // A stack size of 0 means the stack size is left to the JVM.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // New threads inherit daemon status from their creator. Pool threads are forced
            // non-daemon so they keep the JVM alive while they run tasks.
            if (t.isDaemon())
                t.setDaemon(false);
            // Threads for interactive queues run at maximum priority; batch queues use normal
            // priority.
            if (_configEntry.isInteractive())
                t.setPriority(Thread.MAX_PRIORITY);
            else if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    /**
     * Simply create a feeder thread of the appropriate type for execution queue.
     */
    private Thread createFeederThread() {
        // The feeder is non-daemon with normal priority, whatever the thread calling init has.
        ThreadGroup group = getThreadGroup();
        Thread t =
                new Thread(group, new TaskFeeder(), "JES-ExecQFeeder-" + _configEntry.getLogicalServerName()
                        + "-thread", 0);
        if (t.isDaemon())
            t.setDaemon(false);
        if (t.getPriority() != Thread.NORM_PRIORITY)
            t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }

    private ThreadGroup getThreadGroup() {
        SecurityManager s = System.getSecurityManager();
        // Uses the security manager's thread group if one is installed, otherwise the caller's
        // group.
        return (s == null) ? Thread.currentThread().getThreadGroup() : s.getThreadGroup();
    }

    /**
     * Handles tasks rejected by the thread pool when all its threads are busy.
     * 
     */
    class ExecQueueRejectedExecutionHandler implements RejectedExecutionHandler {

        /**
         * Blocks until the rejected task can be placed on the execution queue; if interrupted, the task is
         * marked canceled and completed.
         * 
         * @param rejectedTask the rejected task.
         * @param executor the executor rejectiong the call.
         */
        public void rejectedExecution(Runnable rejectedTask, ThreadPoolExecutor executor) {

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Handle rejected task for '" + _configEntry.getLogicalServerName()
                        + "' logical server due execution queue reaching maximum capacity.");
            }

            // This runs on the thread that called execute, which is the feeder thread. put blocks
            // until an idle pool thread polls the SynchronousQueue, so tasks are delayed rather
            // than dropped.
            try {
                // wait until a pool thread takes the task
                _theExecQ.put(rejectedTask);

            } catch (InterruptedException ie) {

                // report interruption, for tracking
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Interrupted while placing task on the execution queue for '"
                            + _configEntry.getLogicalServerName() + "' logical server.");
                }

                // The only execute call in this class passes a TaskRunner, so the cast holds for
                // tasks rejected here.
                TaskRunner taskRunner = (TaskRunner) rejectedTask;
                SubmittedTaskInterface submittedTask = taskRunner._submittedTask;

                // set task's completion code
                final TaskStatus status = submittedTask.getStatus();
                // An interrupted hand-off ends the task as CANCELED and COMPLETED, and observers
                // are notified as for a normal end.
                status.setCompletionCode(CompletionCode.CANCELED);

                // set task's execution state
                submittedTask.updateExecutionState(ExecutionState.COMPLETED);

                // notify task observers of event
                final TaskEvent taskEvent = new TaskEvent(submittedTask.getID(), status.getExecutionState());
                submittedTask.notifyObservers(taskEvent);
            }

        } // void rejectedExecution(Runnable rejectedTask, ThreadPoolExecutor executor)
    } // class ExecQueueRejectedExecutionHandler

    /**
     * Print to the logger at debug level the task status content.
     * 
     * @param status the status information.
     */
    private static void logTaskStatus(TaskStatus status) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("TaskStatus[ID=" + status.getID() + "][name=" + status.getName() + "][executionState="
                    + status.getExecutionState() + "][submittedTime=" + status.getSubmittedTime()
                    + "][queuedTime=" + status.getQueuedTime() + "][startedTime=" + status.getStartedTime()
                    + "][completedTime=" + status.getCompletedTime() + "][completionCode="
                    + status.getCompletionCode() + "][isRestarted=" + status.isRestarted()
                    + "][completedExecutions=" + status.getCompletedExecutions() + ']');
        }
    }
}
// class ExecQueue
