package com.ralnoro.ta.batch;

import com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.Assert;

/**
 * Initializes the Spring Security framework's SecurityContext and schedules an SSO keep-alive
 * for long-running batch jobs.
 */
public class InitializeSecurityContextTasklet implements Tasklet,InitializingBean {

    /**
     * Sets up the security context for a batch job and schedules an SSO keep-alive that repeats
     * every 30 minutes.
     */
    private SpringSecurityContextFactory springSecurityContextFactory;

    private String sessionId;
    
    private String serviceUrl;

    private TaskScheduler ssoKeepAliveScheduler;
    
    /** The delay in milliseconds (ms) between SSO Keep Alives */
    private static final long SSO_KEEP_ALIVE_DELAY = 1800000L;  // 30 minutes in ms

	private static final Logger logger = Logger.getLogger(InitializeSecurityContextTasklet.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
    	logger.log(Level.DEBUG, "In InitializeSecurityContextTasklet execute().");
		// The ticket value is a random UUID with a "TGT-" prefix, unique per execution.
		String uuId = UUID.randomUUID().toString(); // just use a UUID as the Ticket Granting ticket in our SecurityContext.
        SecurityContext securityContext = springSecurityContextFactory.newSecurityContext("TGT-" + uuId, sessionId, false);
        // The holder's context is normally bound to the current thread, so later steps depend on
        // running where this context is visible.
        SecurityContextHolder.setContext(securityContext);
        // The first keep-alive runs one delay after now. After that, each run starts 30 minutes
        // after the previous one finishes, so runs never overlap.
        ScheduledFuture<?> scheduledFuture =  
            ssoKeepAliveScheduler.scheduleWithFixedDelay(new SSOKeepAliveTask(securityContext, serviceUrl), 
            		                                     new Date(Calendar.getInstance().getTimeInMillis() + SSO_KEEP_ALIVE_DELAY), // first run one delay from now
                                                         SSO_KEEP_ALIVE_DELAY); // delay between runs in ms

        // Keep the scheduled future so the SSO keep-alive can be cancelled later.
        SSOKeepAliveScheduledFuture.set(scheduledFuture);
        // The keep-alive keeps running after this step ends. It stops only if the stored future is
        // cancelled.
        return RepeatStatus.FINISHED;
    }

    /**
     * @param springSecurityContextFactory the springSecurityContextFactory to set
     */
    public void setSpringSecurityContextFactory(
            SpringSecurityContextFactory springSecurityContextFactory) {
        this.springSecurityContextFactory = springSecurityContextFactory;
    }

    /**
     * @param sessionId the sessionId to set
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    /**
     * @param serviceUrl the serviceUrl to set
     */
    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * @param ssoKeepAliveScheduler the ssoKeepAliveScheduler to set
     */
    public void setSsoKeepAliveScheduler(TaskScheduler ssoKeepAliveScheduler) {
        this.ssoKeepAliveScheduler = ssoKeepAliveScheduler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(springSecurityContextFactory);
        Assert.notNull(sessionId);
        Assert.notNull(serviceUrl);
        Assert.notNull(ssoKeepAliveScheduler);
    }
}
