/*
 * Stand-in for the compute server client type RenameFile: old and new path of a file.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class RenameFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String oldPath;
    private String newPath;

    public RenameFile() {
    }

    public String getOldPath() {
        return oldPath;
    }

    public void setOldPath(String oldPath) {
        this.oldPath = oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }
}
