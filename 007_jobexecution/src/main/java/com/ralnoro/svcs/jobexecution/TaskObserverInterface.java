package com.ralnoro.svcs.jobexecution;

import com.ralnoro.svcs.jobexecution.impl.TaskObservable;

import java.util.Observer;

/**
 * This interface is implemented by a task observer.
 *
 */

public interface TaskObserverInterface extends Observer {
   /**
    * Handles the specified task event.
    *
    * @param o The TaskObservable that generated the event.
    * @param taskEvent The task event.
    */
   abstract void handleEvent(final TaskObservable o, final TaskEvent taskEvent);
}
