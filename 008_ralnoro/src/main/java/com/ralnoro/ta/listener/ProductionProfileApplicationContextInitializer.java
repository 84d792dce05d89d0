/*
 * Ensures the "prod" profile is active whenever no active profile equals "dev" (ignoring case),
 * before the Spring context is refreshed.
 */
package com.ralnoro.ta.listener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Adds the production profile unless a development profile is active.
 */
public class ProductionProfileApplicationContextInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {
	private static final String DEV_PROFILE = "dev";
	private static final String PROD_PROFILE = "prod";

	private static final Logger logger = Logger.getLogger(ProductionProfileApplicationContextInitializer.class);

	@Override
	public void initialize(ConfigurableApplicationContext configurableApplicationContext) {
		ConfigurableEnvironment environment = configurableApplicationContext.getEnvironment();

		String[] activeProfiles = environment.getActiveProfiles();
		boolean isDev = false;
		// Matching ignores case, so "DEV" also counts; one match is enough, so the loop stops
		// there, and an empty profile array leaves isDev false.
		for (String activeProfile : activeProfiles) {
			if (activeProfile.equalsIgnoreCase(DEV_PROFILE)) {
				logger.log(Level.INFO, "Found an active profile specifying \"development\" mode.");
				isDev = true;
				break;
			}
		}
		if (!isDev) {
			logger.log(Level.INFO, "Adding an active profile specifying \"production\" mode.");
			// Adds to the existing active profiles rather than replacing them, so active {"test"}
			// becomes {"test", "prod"}.
			environment.addActiveProfile(PROD_PROFILE);
		}
	}

}
