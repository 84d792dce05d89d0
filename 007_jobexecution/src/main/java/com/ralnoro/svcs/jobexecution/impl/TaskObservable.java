package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.svcs.jobexecution.TaskEvent;

import java.util.Observable;

/**
 * Provides an observable interface for task state change events.
 *
 */
public class TaskObservable extends Observable {
	/**
	 * Notifies all observers that an event has occurred.
	 * @param arg must be an object of {@link TaskEvent}.
	 * @throws IllegalArgumentException an object not of type {@link TaskEvent}.
	 */
	@Override
	public void notifyObservers(Object arg) {
		// A null argument passes the cast and is then silently ignored, so observers are never
		// notified for null.
		TaskEvent event = null;
		try {
			event = (TaskEvent) arg;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException(
				"An event of type \"" + TaskEvent.class.getName() + "\" must be specified.");
		}
		if (null != event) {
			// Observable only notifies when the changed flag is set, so it is raised just before
			// notifying.
			setChanged();
			super.notifyObservers(event);
			// Reset after notifying so a later call without a new event does not reuse the flag.
			clearChanged();
		}
	}
}
