/*
 * Stand-in for the compute server client type FilesInPathType: the directory to list.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class FilesInPathType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;

    public FilesInPathType() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
