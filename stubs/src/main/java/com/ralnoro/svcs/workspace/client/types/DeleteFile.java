/*
 * Stand-in for the compute server client type DeleteFile: the path of a file to delete.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class DeleteFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;

    public DeleteFile() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
