package com.ralnoro.svcs.jobexecution;

/**
 * This interface is implemented by an observable task.
 *
 */

public interface TaskObservableInterface {
   /**
    * Registers an observer with this observable for receiving notification of task events.
    *
    * @param observer The observer to be registered.
    */
   abstract void addObserver(final TaskObserverInterface observer);

   /**
    * Removes an observer's registration from this observable.
    *
    * @param observer The observer to be removed.
    */
   abstract void removeObserver(final TaskObserverInterface observer);

   /**
    * Sends the specified task event to all registered observers.
    *
    * @param taskEvent The task event.  Can not be null.
    */
   abstract void notifyObservers(final TaskEvent taskEvent);
}
