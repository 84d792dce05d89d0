/*
 * Stand-in for the client interface of the platform's configuration service (implemented over the
 * settings file by SettingsConfigurationService).
 */
package com.ralnoro.svcs.config.client;

import java.util.List;

public interface ConfigurationServiceInterface
{
	/**
	 * @return the configured services of that name (empty when there is none)
	 */
	List<Service> getServices(String serviceName);
}
