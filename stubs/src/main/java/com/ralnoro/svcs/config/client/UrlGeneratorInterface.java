/*
 * Stand-in for the client interface of the platform's URL generator (implemented over the settings file
 * by SettingsUrlGenerator).
 */
package com.ralnoro.svcs.config.client;

public interface UrlGeneratorInterface
{
	/**
	 * @return the internal URL of the application, with the path and the query (each may be empty)
	 */
	String generateInternalUrl(String application, String path, String query);
}
