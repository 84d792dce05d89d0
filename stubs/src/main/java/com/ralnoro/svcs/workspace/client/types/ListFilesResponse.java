/*
 * Stand-in for the compute server client type ListFilesResponse: the files of a directory.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListFilesResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String listedPath;
    private List<SASFile> files = new ArrayList<SASFile>();

    public ListFilesResponse() {
    }

    public String getListedPath() {
        return listedPath;
    }

    public void setListedPath(String listedPath) {
        this.listedPath = listedPath;
    }

    public List<SASFile> getFiles() {
        return files;
    }
}
