/*
 * Stand-in for the compute server client type MakeDirectoryResponse: the full path of the made directory.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class MakeDirectoryResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fullPath;

    public MakeDirectoryResponse() {
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }
}
