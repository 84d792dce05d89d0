/*
 * Stand-in for the compute server client type DeassignLibrefType: the libref to clear.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class DeassignLibrefType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String librefName;

    public DeassignLibrefType() {
    }

    public String getLibrefName() {
        return librefName;
    }

    public void setLibrefName(String librefName) {
        this.librefName = librefName;
    }
}
