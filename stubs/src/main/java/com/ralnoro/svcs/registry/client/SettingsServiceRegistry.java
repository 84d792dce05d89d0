/*
 * Stand-in for the platform's service registry, and the one reader of the services in the settings file
 * (the configuration service, URL generator, service-URL DAO and registry web-service client ask it):
 * a service is registered when the settings file has keys service.<Name>.<property>; service.<Name>.url
 * is its URL.
 */
package com.ralnoro.svcs.registry.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.ralnoro.stubs.Settings;

public class SettingsServiceRegistry
		implements ServiceRegistryInterface
{
	private static final String PREFIX = "service.";
	private static final String URL = ".url";

	public RegisteredService getService(String serviceName)
	{
		String prefix = PREFIX + serviceName + ".";
		Properties properties = new Properties();
		for (String key : Settings.keys(prefix))
			properties.setProperty(key.substring(prefix.length()), Settings.get(key));
		return properties.isEmpty() ? null : new RegisteredService(properties);
	}

	/** The URL of every registered service that has one, by service name. */
	public Map<String, String> getServiceURLs()
	{
		Map<String, String> urls = new LinkedHashMap<String, String>();
		for (String key : Settings.keys(PREFIX))
			if (key.endsWith(URL))
				urls.put(key.substring(PREFIX.length(), key.length() - URL.length()), Settings.get(key));
		return urls;
	}
}
