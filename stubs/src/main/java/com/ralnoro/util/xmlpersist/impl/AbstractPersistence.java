/*
 * Stand-in for the XML persistence (util.xmlpersist): an object that writes itself as XML.
 */
package com.ralnoro.util.xmlpersist.impl;

import com.ralnoro.util.xmlpersist.PromptsWritingContext;

import java.util.prefs.BackingStoreException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An object that writes itself into an XML document.
 */
public abstract class AbstractPersistence {

    /** Writes this object as an element of the document and returns the element. */
    public abstract Element write(Document document, PromptsWritingContext context) throws BackingStoreException;
}
