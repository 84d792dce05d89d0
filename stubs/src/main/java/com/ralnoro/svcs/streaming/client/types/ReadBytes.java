/*
 * Stand-in for the streaming type ReadBytes: how many bytes to read.
 */
package com.ralnoro.svcs.streaming.client.types;

import java.io.Serializable;

public class ReadBytes implements Serializable {
    private static final long serialVersionUID = 1L;

    private int requestedLength;

    public ReadBytes() {
    }

    public int getRequestedLength() {
        return requestedLength;
    }

    public void setRequestedLength(int requestedLength) {
        this.requestedLength = requestedLength;
    }
}
