/*
 * Stand-in for the platform's service registry: a service is registered when the settings file has keys
 * service.<Name>.<property>.
 */
package com.ralnoro.svcs.registry.client;

import com.ralnoro.stubs.Settings;

public class SettingsServiceRegistry
		implements ServiceRegistryInterface
{
	public RegisteredService getService(String serviceName)
	{
		String prefix = "service." + serviceName + ".";
		return Settings.keys(prefix).isEmpty() ? null : new RegisteredService(serviceName);
	}
}
