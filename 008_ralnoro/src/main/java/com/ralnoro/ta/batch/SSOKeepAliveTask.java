/*
 * Runnable that, each time it runs, asks the CAS principal in a captured security context for a
 * proxy ticket for one service URL.
 */
package com.ralnoro.ta.batch;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;

public class SSOKeepAliveTask implements Runnable, Serializable {
	private SecurityContext securityContext;
	private String serviceUrl;
	private static final Logger logger = Logger.getLogger(SSOKeepAliveTask.class);
	
	public SSOKeepAliveTask(SecurityContext securityContext, String serviceUrl) {
		this.securityContext = securityContext;
		this.serviceUrl = serviceUrl;
	}

	@Override
	public void run() {
		// The returned ticket is discarded, and the cast throws ClassCastException unless the
		// stored authentication is a CasAuthenticationToken.
		logger.log(Level.INFO, "SSOKeepAliveTask running for serviceUrl: " + serviceUrl);
		((CasAuthenticationToken)securityContext.getAuthentication()).getAssertion().
			getPrincipal().getProxyTicketFor(serviceUrl);
	}

}
