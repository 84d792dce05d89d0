/*
 * Revokes the authentication held in the current thread's Spring Security context and then reports
 * the step finished. Nothing happens when there is no context or no authentication; otherwise the
 * authentication must be a RevokableAuthentication.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.security.authentication.web.RevokableAuthentication;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class RevokeSecurityContextTasklet implements Tasklet {
	private static final Logger logger = Logger.getLogger(RevokeSecurityContextTasklet.class);

	@Override
	public RepeatStatus execute(StepContribution stepContribution,
			ChunkContext chunkContext) throws Exception {
		logger.log(Level.INFO, "In RevokeSecurityContextTasklet execute().");
		
		SecurityContext securityContext = SecurityContextHolder.getContext();
		
		if (null != securityContext) {
			Authentication authentication = securityContext.getAuthentication();
			
			if (null != authentication) {
				// if an exception is thrown here, let it, the Spring Batch framework will handle it.
				RevokableAuthentication revokableAuthentication = (RevokableAuthentication)authentication;
				
				// revoke is called on the object the context holds; the context itself is not
				// cleared, so it still refers to the revoked authentication afterwards.
				revokableAuthentication.revoke();
			}
		}
		
		return RepeatStatus.FINISHED;
	}
	
}
