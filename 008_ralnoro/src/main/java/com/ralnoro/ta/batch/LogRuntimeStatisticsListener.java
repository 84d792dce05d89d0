/*
 * Logs each finished job's wall-clock duration at INFO, formatted as hours:minutes:seconds from
 * the end time minus the start time in milliseconds.
 */
package com.ralnoro.ta.batch;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;

public class LogRuntimeStatisticsListener extends JobExecutionListenerSupport {

	private static final Logger logger = Logger.getLogger(LogRuntimeStatisticsListener.class);

	@Override
	public void afterJob(JobExecution jobExecution) {
		super.afterJob(jobExecution);
		logger.log(Level.INFO, "Job ran in: " + DurationFormatUtils.formatDurationHMS(jobExecution.getEndTime().getTime() - jobExecution.getStartTime().getTime()));
	}
}
