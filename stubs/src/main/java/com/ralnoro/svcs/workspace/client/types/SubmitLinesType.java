/*
 * Stand-in for the compute server client type SubmitLinesType: code lines to run.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubmitLinesType implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> sourceLine = new ArrayList<String>();

    public SubmitLinesType() {
    }

    public List<String> getSourceLine() {
        return sourceLine;
    }
}
