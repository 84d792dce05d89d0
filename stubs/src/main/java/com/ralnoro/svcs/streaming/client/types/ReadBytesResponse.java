/*
 * Stand-in for the streaming type ReadBytesResponse: the bytes read.
 */
package com.ralnoro.svcs.streaming.client.types;

import java.io.Serializable;

public class ReadBytesResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private byte[] binaryData;

    public ReadBytesResponse() {
    }

    public byte[] getBinaryData() {
        return binaryData;
    }

    public void setBinaryData(byte[] binaryData) {
        this.binaryData = binaryData;
    }
}
