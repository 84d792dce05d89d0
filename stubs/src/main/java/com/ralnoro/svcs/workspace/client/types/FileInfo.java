/*
 * Stand-in for the compute server client type FileInfo: size and kind of a file.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long filesize;
    private String path;

    public FileInfo() {
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
