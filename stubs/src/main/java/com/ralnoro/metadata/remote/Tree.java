package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Tree, a folder (see {@link CMetadata}).
 */
public interface Tree extends Root
{
    Tree getParentTree() throws MdException, RemoteException;
}
