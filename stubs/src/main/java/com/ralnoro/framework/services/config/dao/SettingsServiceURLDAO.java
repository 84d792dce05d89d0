/*
 * Stand-in for the platform's DAO of registered service URLs: every setting service.<Name>.url.
 */
package com.ralnoro.framework.services.config.dao;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.stubs.Settings;

public class SettingsServiceURLDAO
		implements ServiceURLDAO
{
	public List<ServiceURL> getAllServiceURLs()
	{
		List<ServiceURL> urls = new ArrayList<ServiceURL>();
		for (String key : Settings.keys("service."))
			if (key.endsWith(".url"))
				urls.add(new ServiceURL(Settings.get(key)));
		return urls;
	}
}
