package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.svcs.jobexecution.JobEvent;
import com.ralnoro.svcs.jobexecution.JobObserverInterface;

import java.util.Observable;

/**
 * Adapter class that handles casting general observable instances and events to job specific instances
 * and then passes the casted instances to the abstract handleEvent method for processing. A successful cast
 * results in a call to handleEvent with the job observable instance and the job event; anything else results
 * in a no-op.
 * 
 */
public abstract class AbstractJobObserver implements JobObserverInterface {
    /*
     * Final so subclasses cannot change the casting behavior.
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public final void update(Observable o, Object arg) {
        // A null observable or event casts without error, so handleEvent may receive null for
        // either argument. Only a wrong type is dropped, and a ClassCastException thrown from
        // inside handleEvent is swallowed here as well.
        try {
            handleEvent((JobObservable) o, (JobEvent) arg);
        } catch (ClassCastException cce) {
            // no-op
        }
    }

    /**
     * Handles the specific instance of the observable and event being updated within this type of observer.
     * 
     * @param jobObservable the specific observable for a job.
     * @param jobEvent the specific event for a job.
     */
    @Override
    public abstract void handleEvent(JobObservable jobObservable, JobEvent jobEvent);
}
// abstract class AbstractJobObserver
