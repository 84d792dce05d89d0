package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.svcs.jobexecution.SubmittedTaskInterface;
import com.ralnoro.svcs.jobexecution.TaskEvent;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * This observer waits for a task to reach a given execution state.
 */
public class TaskStatusObserver extends AbstractTaskObserver {

	private final SubmittedTaskInterface _submittedTask;
	private final ExecutionState _stateToWaitFor;
	private final Condition _waitCondition;
	
	/**
	 * Constructs this observer and sets the future state to wait for.
	 * @param submittedTask the task whose state is observed. Cannot be null.
	 * @param stateToWaitFor the execution state to wait for. Cannot be null.
	 */
	public TaskStatusObserver(SubmittedTaskInterface submittedTask, ExecutionState stateToWaitFor) {
		if (submittedTask == null) {
			throw new IllegalArgumentException("A task must be specified.");
		}
		if (stateToWaitFor == null) {
			throw new IllegalArgumentException("An execution state must be specified.");
		}
		_submittedTask = submittedTask;
		_stateToWaitFor = stateToWaitFor;
		// The condition belongs to the task's own lock, so waiting and signalling both have to
		// hold that lock.
		_waitCondition = _submittedTask.getLock().newCondition();
	}
			
	@Override
	public void handleEvent(TaskObservable observable, TaskEvent event) {
		// Signalling a Condition requires holding its lock; it wakes one waiter, which then checks
		// the state again.
		Lock lock = _submittedTask.getLock();
		lock.lock();
		try {
			_waitCondition.signal();
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Blocks until the task's execution state equals the requested state; returns at once if it
	 * already does.
	 */
	public void waitForEvent() throws InterruptedException {
		Lock lock = _submittedTask.getLock();
		lock.lock();
		try {
			TaskStatus ts = _submittedTask.getStatus();
			// wait until the task's state matches the state we're waiting for
			while (!ts.getExecutionState().equals(_stateToWaitFor)) {
				// The state is checked again after each wake-up because signals can come for other
				// states or wake spuriously.
				_waitCondition.await();
				ts = _submittedTask.getStatus();
			}
		} finally {
		    lock.unlock();
		}
	}

}
