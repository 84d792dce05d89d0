package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Stand-in for the metadata client's query and XML helpers.
 */
public interface MdOMIUtil
{
    /** Returns the objects of a type in a repository, filtered by an XMLSELECT in the options;
     *  flags and templates ask the server for attributes, which the stand-in always has. */
    List getMetadataObjectsSubset(MdStore store, String repos, String type, int flags, String options)
        throws MdException, RemoteException;

    Document parseXML(String xml) throws MdException, RemoteException;

    String cleanStringForXML(String text) throws RemoteException;

    /** Makes the objects a metadata XML document describes in the store: an element is an object
     *  of its type with its attributes, a child element an association of it; an element with
     *  Ref="name" (or ObjRef="id") stands for an object made before. */
    void populateStoreFromString(MdStore store, String xml, int state, boolean markChanged)
        throws MdException, RemoteException;
}
