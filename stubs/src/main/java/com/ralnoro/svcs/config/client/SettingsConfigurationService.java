/*
 * Stand-in for the platform's configuration service: a service <Name> is configured when the service
 * registry (SettingsServiceRegistry) has it; its settings are its properties, and its parent is the
 * property parent (setting service.<Name>.parent).
 */
package com.ralnoro.svcs.config.client;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.svcs.registry.client.RegisteredService;
import com.ralnoro.svcs.registry.client.SettingsServiceRegistry;

public class SettingsConfigurationService
		implements ConfigurationServiceInterface
{
	private final SettingsServiceRegistry registry = new SettingsServiceRegistry();

	public List<Service> getServices(String serviceName)
	{
		List<Service> services = new ArrayList<Service>();
		RegisteredService service = registry.getService(serviceName);
		if (service != null)
			services.add(new Service(service.getProperty("parent"), service.getProperties()));
		return services;
	}
}
