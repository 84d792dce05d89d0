package com.ralnoro.ta.batch;

import java.util.concurrent.ScheduledFuture;

/**
 * Small class to allow the SSOKeepAliveCancelListener (job execution listener) to
 * cancel the future for the SSOKeepAliveTask.
 *  
 *
 */
public class SSOKeepAliveScheduledFuture {
	/**
	 * Holds one future per thread. set and get must run on the same thread, and remove clears the
	 * entry so a reused thread never sees a stale future.
	 */
	private final static ThreadLocal<ScheduledFuture<?>> threadLocal = new ThreadLocal<ScheduledFuture<?>>();
	
	public static void set(final ScheduledFuture<?> scheduledFuture) {
		threadLocal.set(scheduledFuture);
	}
	
	public static void remove() {
		threadLocal.remove();
	}
	
	public static ScheduledFuture<?> get() {
		return threadLocal.get();
	}

}
