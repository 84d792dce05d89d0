/*
 * Stand-in for the platform's DAO of registered service URLs (implemented over the settings file by
 * SettingsServiceURLDAO).
 */
package com.ralnoro.framework.services.config.dao;

import java.util.List;

public interface ServiceURLDAO
{
	List<ServiceURL> getAllServiceURLs();
}
