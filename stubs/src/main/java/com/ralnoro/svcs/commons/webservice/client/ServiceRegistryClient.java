/*
 * Stand-in for the web-service client of the platform's service registry. The registry is the one
 * settings file (service.<Name>.url, as for SettingsServiceRegistry), so the registry URL given is not
 * contacted.
 */
package com.ralnoro.svcs.commons.webservice.client;

import java.util.HashMap;
import java.util.Map;

import com.ralnoro.stubs.Settings;

public class ServiceRegistryClient
{
	private static final String PREFIX = "service.";
	private static final String SUFFIX = ".url";

	private final Map<String, String> services = new HashMap<String, String>();

	public ServiceRegistryClient(String serviceRegistryUrl)
	{
	}

	/** Loads the name and URL of every registered service. */
	public void obtainServices()
	{
		services.clear();
		for (String key : Settings.keys(PREFIX))
			if (key.endsWith(SUFFIX))
				services.put(key.substring(PREFIX.length(), key.length() - SUFFIX.length()), Settings.get(key));
	}

	/** The URL of the service, or null when obtainServices found no such service. */
	public String getServiceURL(String serviceName)
	{
		return services.get(serviceName);
	}
}
