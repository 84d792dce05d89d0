/*
 * Stand-in for the content client interface FolderService: metadata folders (implemented by
 * com.ralnoro.stubs.content.LocalContentServices).
 */
package com.ralnoro.svcs.content.folder.client;

import com.ralnoro.svcs.content.framework.client.UserFolderType;

public interface FolderService {
    Folder getFolderByPath(String path, long objectType);

    Folder getUserFolder(UserFolderType type, boolean create);
}
