package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type AssociationProperty (see {@link CMetadata}).
 */
public interface AssociationProperty extends AbstractProperty
{
}
