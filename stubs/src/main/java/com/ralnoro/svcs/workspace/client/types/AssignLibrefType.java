/*
 * Stand-in for the compute server client type AssignLibrefType: a library assignment (libref, engine, directory).
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class AssignLibrefType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String librefName;
    private String engine;
    private String path;

    public AssignLibrefType() {
    }

    public String getLibrefName() {
        return librefName;
    }

    public void setLibrefName(String librefName) {
        this.librefName = librefName;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
