package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;

import org.omg.CORBA.StringHolder;

/**
 * Stand-in for the metadata server's server-control interface (see {@link LocalOmr}).
 */
public interface IServer extends org.omg.CORBA.Object
{
    /** Answers a status request given as XML (model version, repository at a path, start path). */
    void Status(String inMetadata, StringHolder outMetadata, String options) throws GenericError;
}
