/*
 * Stand-in for a service of the platform's service registry: its properties, the settings
 * service.<Name>.<property> (service.<Name>.url is its URL).
 */
package com.ralnoro.svcs.registry.client;

import java.util.Properties;

public class RegisteredService
{
	private final Properties properties;

	public RegisteredService(Properties properties)
	{
		this.properties = properties;
	}

	/** The value of the service's property, or null when it has none. */
	public String getProperty(String key)
	{
		return properties.getProperty(key);
	}

	public Properties getProperties()
	{
		return properties;
	}
}
