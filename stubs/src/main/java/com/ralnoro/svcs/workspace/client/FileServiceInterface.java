/*
 * Stand-in for the compute server client interface FileServiceInterface: the files of the server (implemented by
 * com.ralnoro.stubs.compute.LocalWorkspaceFactory over the local compute engine).
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.AssignFileref;
import com.ralnoro.svcs.workspace.client.types.DeleteFile;
import com.ralnoro.svcs.workspace.client.types.FileOutputControlType;
import com.ralnoro.svcs.workspace.client.types.FilesInPathType;
import com.ralnoro.svcs.workspace.client.types.ListFilesResponse;
import com.ralnoro.svcs.workspace.client.types.MakeDirectory;
import com.ralnoro.svcs.workspace.client.types.MakeDirectoryResponse;
import com.ralnoro.svcs.workspace.client.types.RenameFile;

public interface FileServiceInterface {
    FilerefServiceInterface assignFileref(AssignFileref assignFileref) throws GeneralServiceExceptionHolder;

    void deleteFile(DeleteFile deleteFile) throws GeneralServiceExceptionHolder, IllegalArgumentExceptionHolder;

    boolean doesFileExist(String path) throws GeneralServiceExceptionHolder;

    ListFilesResponse listFilesInPath(FilesInPathType filesInPath) throws GeneralServiceExceptionHolder;

    ListFilesResponse listFilesInUserRoot(FileOutputControlType control) throws GeneralServiceExceptionHolder;

    MakeDirectoryResponse makeDirectory(MakeDirectory makeDirectory) throws GeneralServiceExceptionHolder;

    void renameFile(RenameFile renameFile) throws GeneralServiceExceptionHolder, IllegalArgumentExceptionHolder;

    void destroy() throws GeneralServiceExceptionHolder;
}
