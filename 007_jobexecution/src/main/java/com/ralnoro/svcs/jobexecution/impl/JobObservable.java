/*
 * Passes job events to registered observers. A non-JobEvent argument raises
 * IllegalArgumentException, a null one is silently dropped, and the changed flag is set first
 * because Observable notifies only when changed.
 */
package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.svcs.jobexecution.JobEvent;

import java.util.Observable;

public class JobObservable extends Observable {
    
	public void notifyObservers(Object event) {
	    JobEvent jobEvent = null;
		try {
		    jobEvent = (JobEvent) event;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("An event of type \"" + JobEvent.class.getName() + "\" must be specified.");
		}
		
		if (null != jobEvent) {
		        setChanged();
		        super.notifyObservers(jobEvent);
		        clearChanged();
		}
	}
}
