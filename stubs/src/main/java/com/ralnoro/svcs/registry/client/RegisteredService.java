/*
 * Stand-in for a service of the platform's service registry: its name and its properties, the settings
 * service.<Name>.<property> (service.<Name>.url is its URL).
 */
package com.ralnoro.svcs.registry.client;

import com.ralnoro.stubs.Settings;

public class RegisteredService
{
	private final String name;

	public RegisteredService(String name)
	{
		this.name = name;
	}

	/** The value of the service's property, or null when it has none. */
	public String getProperty(String key)
	{
		return Settings.get("service." + name + "." + key);
	}
}
