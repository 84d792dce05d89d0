/*
 * Static argument guards that log an ERROR through the caller's logger, then throw
 * IllegalArgumentException with the same message, for null values, empty strings or bad paging
 * values.
 */
package com.ralnoro.ta.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ParamUtils {

    //made private in order to prevent instantiation
    private ParamUtils() {
    }
	
    public static void checkForNull(String name, Object value, Logger logger) {
        if (null == value) {
            logger.log(Level.ERROR, "Error, '" + name + "' cannot be null.");
            throw new IllegalArgumentException("Error, '" + name + "' cannot be null.");
        }
    }
    
    /**
     * A null value fails at length() with NullPointerException and is never logged, so call
     * checkForNull first.
     */
    public static void checkEmptyString(String name, String value, Logger logger) {
        if (value.length() == 0) {
            logger.log(Level.ERROR, "Error, '" + name + "' cannot be an empty string.");
            throw new IllegalArgumentException("Error, '" + name + "' cannot be an empty string.");
        }
    }

    public static void verifyOffsetAndLimit(int offset, int limit, Logger logger) {
        // Offset 0 passes, but limit must be at least 1, so offset 0 with limit 0 throws.
        if (offset < 0 || limit <= 0) {
            logger.log(Level.ERROR, "Error, 'offset' and/or 'limit' parameter(s) are invalid.");
            throw new IllegalArgumentException("Error, 'offset' and/or 'limit' parameter(s) are invalid.");
        }
    }

}
