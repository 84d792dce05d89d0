/*
 * Stand-in for the streaming client InputStream: a java.io.InputStream over a binary stream of the
 * compute server.
 */
package com.ralnoro.svcs.streaming.client;

import java.io.IOException;

import com.ralnoro.svcs.streaming.client.types.ReadBytes;

public class InputStream extends java.io.InputStream {
    private final BinaryStreamServiceInterface binaryStream;
    private byte[] buffer = new byte[0];
    private int position;

    public InputStream(BinaryStreamServiceInterface binaryStream) {
        this.binaryStream = binaryStream;
    }

    @Override
    public int read() throws IOException {
        if (position >= buffer.length) {
            ReadBytes readBytes = new ReadBytes();
            readBytes.setRequestedLength(8192);
            byte[] data = binaryStream.readBytes(readBytes).getBinaryData();
            if (null == data || data.length == 0) {
                return -1;
            }
            buffer = data;
            position = 0;
        }
        return buffer[position++] & 0xff;
    }

    @Override
    public void close() throws IOException {
        binaryStream.destroy();
    }
}
