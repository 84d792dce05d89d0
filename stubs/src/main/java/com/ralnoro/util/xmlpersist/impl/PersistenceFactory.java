/*
 * Stand-in for the XML persistence (util.xmlpersist): makes reading and writing contexts.
 */
package com.ralnoro.util.xmlpersist.impl;

import com.ralnoro.util.log.log4j.Log4JFactory;
import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;

/**
 * Makes the contexts of the XML persistence.
 */
public final class PersistenceFactory {

    private PersistenceFactory() {
    }

    public static PromptsReadingContext newReadingContext(Log4JFactory logFactory) {
        return new PromptsReadingContext();
    }

    public static PromptsWritingContext newWritingContext(Object root, Log4JFactory logFactory) {
        return new PromptsWritingContext();
    }
}
