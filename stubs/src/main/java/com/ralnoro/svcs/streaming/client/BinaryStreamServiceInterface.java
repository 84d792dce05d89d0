/*
 * Stand-in for the compute server client interface BinaryStreamServiceInterface: reads or writes the bytes of a file (implemented by
 * com.ralnoro.stubs.compute.LocalWorkspaceFactory over the local compute engine).
 */
package com.ralnoro.svcs.streaming.client;

import com.ralnoro.svcs.streaming.client.types.ReadBytes;
import com.ralnoro.svcs.streaming.client.types.ReadBytesResponse;

public interface BinaryStreamServiceInterface {
    ReadBytesResponse readBytes(ReadBytes readBytes) throws StreamingServiceExceptionHolder;

    void writeBytes(byte[] bytes) throws StreamingServiceExceptionHolder;

    void destroy() throws StreamingServiceExceptionHolder;
}
