/*
 * Stand-in for the client library of the distributed in-process scheduling server (scheduler.*):
 * reading numbers from the scheduler's properties.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Properties;
import java.util.logging.Level;

/**
 * Reads settings of the scheduler.
 */
public final class IPUtilities {

    private IPUtilities() {
    }

    /** Returns the integer value of a property, or the default when it is missing or no number. */
    public static int getIntegerValue(Properties properties, String key, int defaultValue, ClientLogger logger) {
        return (int) getLongValue(properties, key, defaultValue, logger);
    }

    /** Returns the long value of a property, or the default when it is missing or no number. */
    public static long getLongValue(Properties properties, String key, long defaultValue, ClientLogger logger) {
        String value = properties.getProperty(key);
        if (null == value) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            if (null != logger) {
                logger.logMessage(Level.WARNING, "Property " + key + " is no number: " + value);
            }
            return defaultValue;
        }
    }
}
