package com.ralnoro.svcs.jobexecution;

import com.ralnoro.svcs.jobexecution.impl.JobObservable;

import java.util.Observer;

/**
 * This interface is implemented by a job observer.
 *
 */

public interface JobObserverInterface extends Observer {
   /**
    * Handles the specified job event.
    *
    * @param o The JobObservable that generated the event.
    * @param jobEvent The job event.
    */
   abstract void handleEvent(final JobObservable o, final JobEvent jobEvent);
}
