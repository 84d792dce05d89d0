/*
 * Stand-in for the XML persistence of the prompt framework (util.xmlpersist): reading context.
 */
package com.ralnoro.util.xmlpersist;

import com.ralnoro.util.log.log4j.Log4JFactory;

/**
 * What a reader of prompt XML is given.
 */
public class PromptsReadingContext {

    private final Log4JFactory _logFactory;

    public PromptsReadingContext(Log4JFactory logFactory) {
        _logFactory = logFactory;
    }

    public Log4JFactory getLogFactory() {
        return _logFactory;
    }
}
