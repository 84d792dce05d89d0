/*
 * Stand-in for the web-service client of the platform's service registry. The registry is the one
 * settings file, read by SettingsServiceRegistry, so the registry URL given is not contacted.
 */
package com.ralnoro.svcs.commons.webservice.client;

import java.util.HashMap;
import java.util.Map;

import com.ralnoro.svcs.registry.client.SettingsServiceRegistry;

public class ServiceRegistryClient
{
	private final Map<String, String> services = new HashMap<String, String>();

	public ServiceRegistryClient(String serviceRegistryUrl)
	{
	}

	/** Loads the name and URL of every registered service. */
	public void obtainServices()
	{
		services.clear();
		services.putAll(new SettingsServiceRegistry().getServiceURLs());
	}

	/** The URL of the service, or null when obtainServices found no such service. */
	public String getServiceURL(String serviceName)
	{
		return services.get(serviceName);
	}
}
