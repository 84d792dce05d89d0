package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Transformation (see {@link CMetadata}).
 */
public interface Transformation extends AbstractTransformation
{
}
