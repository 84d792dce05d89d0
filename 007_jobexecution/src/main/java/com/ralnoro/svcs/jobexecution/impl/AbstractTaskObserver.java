package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.svcs.jobexecution.TaskEvent;
import com.ralnoro.svcs.jobexecution.TaskObserverInterface;

import java.util.Observable;

/**
 * Adapter class that handles casting general observable and event instances to task specific instances and then
 * passes the casted instances to the abstract handleEvent method for processing. A successful cast results in a
 * call to handleEvent with the task observable instance and the task event; anything else results in a no-op.
 * 
 */
public abstract class AbstractTaskObserver implements TaskObserverInterface {
    /*
     * Final so subclasses cannot change the casting behavior.
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public final void update(final Observable o, final Object arg) {
        // A null observable or event casts without error, so handleEvent may receive null for
        // either argument. Only a wrong type is dropped, and a ClassCastException thrown from
        // inside handleEvent is swallowed here as well.
        try {
            handleEvent((TaskObservable) o, (TaskEvent) arg);
        } catch (final ClassCastException cce) {
            // no-op
        }
    }

    /**
     * Handles the specific instance of the observable and event being updated within this type of observer.
     * 
     * @param taskObservable the specific observable for a task.
     * @param taskEvent the specific event for a task.
     */
    @Override
    public abstract void handleEvent(TaskObservable taskObservable, TaskEvent taskEvent);
}
// abstract class AbstractTaskObserver
