/*
 * Stand-in for the client interface of the platform's service registry (implemented over the settings
 * file by SettingsServiceRegistry).
 */
package com.ralnoro.svcs.registry.client;

public interface ServiceRegistryInterface
{
	/**
	 * @return the registered service of that name, or null when none is registered
	 */
	RegisteredService getService(String serviceName);
}
