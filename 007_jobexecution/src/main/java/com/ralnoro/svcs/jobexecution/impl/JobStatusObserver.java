package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.svcs.jobexecution.JobEvent;
import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobStatus;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * A <code>JobStatusObserver</code> is a special purpose <code>JobObserver</code> and is used to
 * wait for a specific job execution state.
 */
public class JobStatusObserver extends AbstractJobObserver {

    private final SubmittedJobInterface _submittedJob;
    private final ExecutionState _stateToWaitFor;
    private final Condition _waitCondition;

    /**
     * Constructs a new <code>JobStatusObserver</code> instance.
     * <p>
     * Neither the submitted job or execution state can be <code>null</code>.
     * </p>
     * 
     * @param submittedJob
     *            The submitted job.
     * @param stateToWaitFor
     *            The state to wait for.
     */
    public JobStatusObserver(SubmittedJobInterface submittedJob, ExecutionState stateToWaitFor) {
        if(null == submittedJob) {
            throw new IllegalArgumentException("A submitted job must be specified.");
        }
        if(null == stateToWaitFor) {
            throw new IllegalArgumentException("An execution state must be specified.");
        }
        this._submittedJob = submittedJob;
        this._stateToWaitFor = stateToWaitFor;
        // The condition is made from the job's own lock, so waiting and signalling must both hold
        // that same lock.
        this._waitCondition = this._submittedJob.getLock().newCondition();
    }

    /*
     * Wakes the waiting thread so it can re-check the job's execution state.
     */
    public void handleEvent(JobObservable jobObservable, JobEvent jobEvent) {
        Lock lock = this._submittedJob.getLock();
        lock.lock();
        try {
            // Only one waiter is woken; the waiter re-reads the status itself, so signalling on
            // every event is harmless.
            this._waitCondition.signal();
        } finally {
            lock.unlock();
        }

    }

    /**
     * Waits for the specified execution state. The thread executing this method will be blocked until the
     * target execution state is achieved.
     * <p>
     * Note: this call should only be invoked once to avoid a wait condition. This observer only handles job
     * events to be handed of to other object. Once this method has been invoked, the event queue is no
     * longer monitored.
     * </p>
     * 
     * @throws InterruptedException
     *             If the waiting thread is interrupted.
     */
    public void waitForEvent() throws InterruptedException {
        Lock lock = this._submittedJob.getLock();
        lock.lock();
        try {
            JobStatus jobStatus = this._submittedJob.getStatus();
            // The state is re-checked in a loop, which guards against spurious wakeups and events
            // for other states; if the state is never reached, the thread blocks until it is
            // interrupted.
            while(!jobStatus.getExecutionState().equals(this._stateToWaitFor)) {
                this._waitCondition.await();
                jobStatus = this._submittedJob.getStatus();
            }
        } finally {
            lock.unlock();
        }

    }

}
