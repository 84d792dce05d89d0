/*
 * Stand-in for the streaming type ReadLines: how many lines to read.
 */
package com.ralnoro.svcs.streaming.client.types;

import java.io.Serializable;

public class ReadLines implements Serializable {
    private static final long serialVersionUID = 1L;

    private int numLinesRequested;

    public ReadLines() {
    }

    public int getNumLinesRequested() {
        return numLinesRequested;
    }

    public void setNumLinesRequested(int numLinesRequested) {
        this.numLinesRequested = numLinesRequested;
    }
}
