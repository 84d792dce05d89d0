package com.ralnoro.svcs.jobexecution;

/**
 * This interface is implemented by an observable job.
 *
 */

public interface JobObservableInterface {
   /**
    * Registers an observer with this observable for receiving notification of job events.
    *
    * @param observer The observer to be registered.
    */
   abstract void addObserver(final JobObserverInterface observer);

   /**
    * Removes an observer's registration from this observable.
    *
    * @param observer The observer to be removed.
    */
   abstract void removeObserver(final JobObserverInterface observer);

   /**
    * Sends the specified job event to all registered observers.
    *
    * @param jobEvent The job event.  Can not be null.
    */
   abstract void notifyObservers(final JobEvent jobEvent);
}
