package com.ralnoro.meta.SASOMI;

/**
 * Stand-in for the metadata server's main CORBA interface. The one implementation is
 * {@link LocalOmr}, an in-process object over the metadata stand-in.
 */
public interface IOMI extends org.omg.CORBA.Object
{
}
