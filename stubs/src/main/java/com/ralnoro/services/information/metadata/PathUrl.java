/*
 * Stand-in for the metadata server client API: the path of an object in the folder tree, written
 * "/folder/.../name(PublicType)" (the type part is optional).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.information.ServerInterface;

import java.io.Serializable;

public class PathUrl implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String path;

    public PathUrl(String path)
    {
        this.path = path.startsWith("/") ? path : "/" + path;
    }

    public static PathUrl newPathUrlFromAbsolutePath(ServerInterface server, String path)
    {
        return new PathUrl(path);
    }

    /** The path without the type part. */
    public String getDisplayPath()
    {
        int open = path.lastIndexOf('(');
        return open > path.lastIndexOf('/') && path.endsWith(")") ? path.substring(0, open) : path;
    }

    /** The public type named in the path, or null. */
    public String getType()
    {
        String display = getDisplayPath();
        return display.length() < path.length() ? path.substring(display.length() + 1, path.length() - 1) : null;
    }

    public String toString()
    {
        return path;
    }
}
