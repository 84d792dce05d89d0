/*
 * Stand-in for the platform's URL generator: the base URL of an application is the URL of that service
 * in the service registry (SettingsServiceRegistry; setting service.<application>.url, spaces in the name
 * are written "\ " in the settings file).
 */
package com.ralnoro.svcs.config.client;

import com.ralnoro.svcs.registry.client.SettingsServiceRegistry;

public class SettingsUrlGenerator
		implements UrlGeneratorInterface
{
	private final SettingsServiceRegistry registry = new SettingsServiceRegistry();

	public String generateInternalUrl(String application, String path, String query)
	{
		String url = registry.getServiceURLs().get(application);
		if (url == null)
			throw new IllegalStateException("No URL set for " + application + " (service." + application + ".url)");
		if (path != null && path.length() > 0)
			url = url.endsWith("/") && path.startsWith("/") ? url + path.substring(1) : url + path;
		if (query != null && query.length() > 0)
			url = url + "?" + query;
		return url;
	}
}
