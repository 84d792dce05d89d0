/*
 * Stand-in for the platform's DAO of registered service URLs: the URL of every service of the service
 * registry (SettingsServiceRegistry: every setting service.<Name>.url).
 */
package com.ralnoro.framework.services.config.dao;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.svcs.registry.client.SettingsServiceRegistry;

public class SettingsServiceURLDAO
		implements ServiceURLDAO
{
	private final SettingsServiceRegistry registry = new SettingsServiceRegistry();

	public List<ServiceURL> getAllServiceURLs()
	{
		List<ServiceURL> urls = new ArrayList<ServiceURL>();
		for (String url : registry.getServiceURLs().values())
			urls.add(new ServiceURL(url));
		return urls;
	}
}
