/*
 * Stand-in for the compute server client type AssignFileref: the file a fileref points to.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class AssignFileref implements Serializable {
    private static final long serialVersionUID = 1L;

    private String externalFile;

    public AssignFileref() {
    }

    public String getExternalFile() {
        return externalFile;
    }

    public void setExternalFile(String externalFile) {
        this.externalFile = externalFile;
    }
}
