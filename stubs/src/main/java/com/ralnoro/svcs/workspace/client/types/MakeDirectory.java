/*
 * Stand-in for the compute server client type MakeDirectory: a directory to make in a parent directory.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class MakeDirectory implements Serializable {
    private static final long serialVersionUID = 1L;

    private String parentDirectory;
    private String directoryName;

    public MakeDirectory() {
    }

    public String getParentDirectory() {
        return parentDirectory;
    }

    public void setParentDirectory(String parentDirectory) {
        this.parentDirectory = parentDirectory;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }
}
