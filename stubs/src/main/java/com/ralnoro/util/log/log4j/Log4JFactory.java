/*
 * Stand-in for the logging factory handed to the XML persistence (util.log): loggers of log4j.
 */
package com.ralnoro.util.log.log4j;

import org.apache.log4j.Logger;

/**
 * Gives log4j loggers.
 */
public class Log4JFactory {

    public Logger getLogger(Class<?> type) {
        return Logger.getLogger(type);
    }
}
