/*
 * Stand-in for the logging factory handed to the XML persistence (util.log), which asks it for nothing.
 */
package com.ralnoro.util.log.log4j;

public class Log4JFactory {
}
