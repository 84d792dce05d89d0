/*
 * Stand-in for the compute server client interface FilerefServiceInterface: one assigned file (implemented by
 * com.ralnoro.stubs.compute.LocalWorkspaceFactory over the local compute engine).
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.TextStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.types.StreamOpenModeType;
import com.ralnoro.svcs.streaming.client.types.TextStreamOpenMode;
import com.ralnoro.svcs.workspace.client.types.FileInfo;

public interface FilerefServiceInterface {
    FileInfo getFileInfo() throws GeneralServiceExceptionHolder;

    BinaryStreamServiceInterface openBinaryStream(StreamOpenModeType mode) throws GeneralServiceExceptionHolder;

    TextStreamServiceInterface openTextStream(TextStreamOpenMode mode) throws GeneralServiceExceptionHolder;

    void destroy() throws GeneralServiceExceptionHolder;
}
