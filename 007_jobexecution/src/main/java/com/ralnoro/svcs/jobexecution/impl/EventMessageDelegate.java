package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface;
import com.ralnoro.svcs.scheduling.client.ServiceEvent;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The delegate that handles ServiceEvent messages.
 */
public class EventMessageDelegate {

    private static final Logger LOGGER = Logger.getLogger(EventMessageDelegate.class);
    private SpringSecurityContextFactory _springSecurityContextFactory;
    private JobExecutionServiceInterface _jobExecutionService;

    public EventMessageDelegate() {
        super();
    }

    public void setSpringSecurityContextFactory(SpringSecurityContextFactory springSecurityContextFactory) {
        _springSecurityContextFactory = springSecurityContextFactory;
    }

    public SpringSecurityContextFactory getSpringSecurityContextFactory() {
        return _springSecurityContextFactory;
    }

    public void setJobExecutionService(JobExecutionServiceInterface s) {
        _jobExecutionService = s;
    }

    public JobExecutionServiceInterface getJobExecutionService() {
        return _jobExecutionService;
    }

    /**
     * Triggers the scheduled job named in the event, optionally as the given user.
     */
    public void handleMessage(ServiceEvent serviceEvent) {
        /* Get the attributes passed in from the event listener */
        Map<String, String> inMap = serviceEvent.getAttributesMap();
        /* get the userId of the scheduled job */
        String runAs = inMap.get("runAs");
        /* get the job id of the scheduled job */
        String jobId = inMap.get("jobid");

        // Stays null unless runAs is given, so the finally block only restores a context this call
        // replaced. Without runAs the caller's context is never touched.
        SecurityContext oldSecurityContext = null;
        try {
            // The old context is captured before the new one is built. If building it throws, the
            // holder still has the old context and the finally block sets it back harmlessly.
            if (null != runAs) {
                // attempt to change to SecurityContextHolder to the user who owns the scheduled job
                oldSecurityContext = SecurityContextHolder.getContext();
                SecurityContext dynamicSecurityContext = _springSecurityContextFactory
                        .newSecurityContextWithLoginId(runAs, false);
                SecurityContextHolder.setContext(dynamicSecurityContext);
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("JES EventMessageDelegate, handleMessage() entered; calling triggerScheduledJob(" + jobId
                        + ") runAs = " + runAs);
            }
            // start the scheduled job
            _jobExecutionService.triggerScheduledJob(jobId);
        } catch (JobException e) {
            // Only failures of triggerScheduledJob land here. A failure to build the runAs
            // context, or any other exception, is logged by the next handler. Neither is rethrown
            // to the caller.
            LOGGER.error("Unable to trigger scheduled job[ID=" + jobId + "][runAs=" + runAs + ']', e);
        } catch (Exception e) {
            if (null == runAs) {
                LOGGER.error("Unable to process Job Execution Service event for job[ID=" + jobId + ']', e);
            } else {
                LOGGER.error("Unable to process Job Execution Service event for job[ID=" + jobId + "][runAs="
                        + runAs + ']', e);
            }
        } finally {
            if (null != oldSecurityContext) {
                SecurityContextHolder.setContext(oldSecurityContext);
            }
        }
    }

} // end of class EventMessageDelegate
