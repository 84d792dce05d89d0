/*
 * Stand-in for the platform's configuration service: a service <Name> is configured when the settings
 * file has keys service.<Name>.<key>; its settings are those keys without the prefix, and its parent is
 * the setting service.<Name>.parent.
 */
package com.ralnoro.svcs.config.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.ralnoro.stubs.Settings;

public class SettingsConfigurationService
		implements ConfigurationServiceInterface
{
	public List<Service> getServices(String serviceName)
	{
		String prefix = "service." + serviceName + ".";
		List<Service> services = new ArrayList<Service>();
		Properties settings = new Properties();
		for (String key : Settings.keys(prefix))
			settings.setProperty(key.substring(prefix.length()), Settings.get(key));
		if (!settings.isEmpty())
			services.add(new Service(settings.getProperty("parent"), settings));
		return services;
	}
}
