package com.ralnoro.ta.batch;

import java.util.concurrent.ScheduledFuture;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;

/**
 * Cancels the scheduled SSO keep alive task when the job completes.
 * 
 */
public class SSOKeepAliveCancelListener extends JobExecutionListenerSupport {
	private static final Logger logger = Logger.getLogger(SSOKeepAliveCancelListener.class);
	
	@Override
	public void afterJob(JobExecution jobExecution) {
		super.afterJob(jobExecution);
		
		// grab the future from the ThreadLocal
		ScheduledFuture<?> scheduledFuture = SSOKeepAliveScheduledFuture.get();
		
		// if it's not null, then cancel it and reset the ThreadLocal
		if (null != scheduledFuture) {
			// cancel(true) interrupts the task if it is running. It returns false if the task
			// already completed or was cancelled. The future is found only when afterJob runs on
			// the thread that stored it.
			if (scheduledFuture.cancel(true)) {
				logger.log(Level.INFO, "SSO keep alive task was successfully canceled.");
			}
			else {
				logger.log(Level.INFO, "SSO keep alive task could not be canceled... maybe it already ran?");
			}
			
			// remove it from the ThreadLocal
			SSOKeepAliveScheduledFuture.remove();
		}
	}

}
