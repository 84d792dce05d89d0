/*
 * Stand-in for the XML persistence of the prompt framework (util.xmlpersist): writing context.
 */
package com.ralnoro.util.xmlpersist;

import com.ralnoro.util.log.log4j.Log4JFactory;

/**
 * What a writer of prompt XML is given: the object written and a log factory.
 */
public class PromptsWritingContext {

    private final Object _root;
    private final Log4JFactory _logFactory;

    public PromptsWritingContext(Object root, Log4JFactory logFactory) {
        _root = root;
        _logFactory = logFactory;
    }

    public Object getRoot() {
        return _root;
    }

    public Log4JFactory getLogFactory() {
        return _logFactory;
    }
}
