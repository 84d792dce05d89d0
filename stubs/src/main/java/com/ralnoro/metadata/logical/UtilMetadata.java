package com.ralnoro.metadata.logical;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Tree;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata library's folder helper.
 */
public final class UtilMetadata
{
    private UtilMetadata()
    {
    }

    /** Returns the folder path of a tree ("/A/B"), following its parent trees; with the
     *  flag set the path ends with the tree itself. */
    public static String getPath(Tree tree, boolean includeSelf) throws MdException, RemoteException
    {
        StringBuilder path = new StringBuilder();
        Tree t = includeSelf ? tree : tree.getParentTree();
        while (t != null)
        {
            path.insert(0, "/" + t.getName());
            t = t.getParentTree();
        }
        return path.toString();
    }
}
