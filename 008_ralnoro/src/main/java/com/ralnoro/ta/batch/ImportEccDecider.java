/*
 * Sends the job flow to the IMPORT_ECC status when the importEccProject job parameter reads as
 * true, and otherwise to COMPLETED.
 */
package com.ralnoro.ta.batch;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;

public class ImportEccDecider implements JobExecutionDecider {
    private final static Logger logger = Logger.getLogger(ImportEccDecider.class);

    @Override
    public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
        // Boolean.valueOf accepts "true" in any case. A missing parameter gives null, which is
        // false.
        if (Boolean.valueOf(jobExecution.getJobParameters().getString("importEccProject"))) {
            logger.log(Level.DEBUG, "Importing");
            return new FlowExecutionStatus("IMPORT_ECC");
        }

        return FlowExecutionStatus.COMPLETED;
    }
}
