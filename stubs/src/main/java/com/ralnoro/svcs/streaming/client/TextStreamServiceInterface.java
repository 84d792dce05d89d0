/*
 * Stand-in for the compute server client interface TextStreamServiceInterface: reads the lines of a file (implemented by
 * com.ralnoro.stubs.compute.LocalWorkspaceFactory over the local compute engine).
 */
package com.ralnoro.svcs.streaming.client;

import com.ralnoro.svcs.streaming.client.types.ReadLines;
import com.ralnoro.svcs.streaming.client.types.ReadLinesResponse;

public interface TextStreamServiceInterface {
    ReadLinesResponse readLines(ReadLines readLines) throws StreamingServiceExceptionHolder;

    void destroy() throws StreamingServiceExceptionHolder;
}
