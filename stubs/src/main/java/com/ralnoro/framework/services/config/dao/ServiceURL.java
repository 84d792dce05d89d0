/*
 * Stand-in for the platform's record of a registered service URL.
 */
package com.ralnoro.framework.services.config.dao;

public class ServiceURL
{
	private final String url;

	public ServiceURL(String url)
	{
		this.url = url;
	}

	public String getURL()
	{
		return url;
	}
}
