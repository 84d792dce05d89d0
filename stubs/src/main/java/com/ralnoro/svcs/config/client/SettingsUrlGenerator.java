/*
 * Stand-in for the platform's URL generator: the base URL of an application is the setting
 * service.<application>.url (spaces in the name are written "\ " in the settings file).
 */
package com.ralnoro.svcs.config.client;

import com.ralnoro.stubs.Settings;

public class SettingsUrlGenerator
		implements UrlGeneratorInterface
{
	public String generateInternalUrl(String application, String path, String query)
	{
		String url = Settings.get("service." + application + ".url");
		if (url == null)
			throw new IllegalStateException("No URL set for " + application + " (service." + application + ".url)");
		if (path != null && path.length() > 0)
			url = url.endsWith("/") && path.startsWith("/") ? url + path.substring(1) : url + path;
		if (query != null && query.length() > 0)
			url = url + "?" + query;
		return url;
	}
}
