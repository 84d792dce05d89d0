/*
 * Stand-in for a service of the platform's configuration service: the name of its parent (the
 * application it belongs to) and its settings.
 */
package com.ralnoro.svcs.config.client;

import java.util.Properties;

public class Service
{
	private final String parent;
	private final Properties settings;

	public Service(String parent, Properties settings)
	{
		this.parent = parent;
		this.settings = settings;
	}

	public String getParent()
	{
		return parent;
	}

	public Properties getSettings()
	{
		return settings;
	}
}
