/*
 * Stand-in for the compute server client type FileOutputControlType: listing options (none are read).
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class FileOutputControlType implements Serializable {
    private static final long serialVersionUID = 1L;


    public FileOutputControlType() {
    }
}
