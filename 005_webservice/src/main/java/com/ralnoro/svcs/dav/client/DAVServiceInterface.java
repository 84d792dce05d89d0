package com.ralnoro.svcs.dav.client;

/**
 * The DAV content repository: items (content under a path) and folders. Each operation has a
 * WithContext twin whose flag tells whether the repository context of the call is destroyed after it.
 */
public interface DAVServiceInterface
{
  /** Creates the item (or replaces its content) in an existing folder. */
  void createItem(String objectPath, byte[] content);

  /** Creates the item (or replaces its content) in an existing folder. */
  void createItemWithContext(String objectPath, byte[] content, boolean destroyContext);

  /** Returns the content of the item. */
  byte[] getItem(String objectPath) throws DAVContentException;

  /** Returns the content of the item. */
  byte[] getItemWithContext(String objectPath, boolean destroyContext) throws DAVContentException;

  /** Returns the content of the item, read again from the repository. */
  byte[] getItemForceRefresh(String objectPath) throws DAVContentException;

  /** Returns the content of the item, read again from the repository. */
  byte[] getItemForceRefreshWithContext(String objectPath, boolean destroyContext) throws DAVContentException;

  /** Tells whether the item exists. */
  boolean itemExists(String objectPath);

  /** Tells whether the item exists. */
  boolean itemExistsWithContext(String objectPath, boolean destroyContext);

  /** Replaces the content of an existing item. */
  void updateItem(String objectPath, byte[] content) throws DAVContentException;

  /** Replaces the content of an existing item. */
  void updateItemWithContext(String objectPath, byte[] content, boolean destroyContext) throws DAVContentException;

  /** Gives the item a new name in the same folder. */
  void renameItem(String objectPath, String newName) throws DAVContentException;

  /** Gives the item a new name in the same folder. */
  void renameItemWithContext(String objectPath, String newName, boolean destroyContext) throws DAVContentException;

  /** Deletes the item. */
  void deleteItem(String objectPath) throws DAVContentException;

  /** Deletes the item. */
  void deleteItemWithContext(String objectPath, boolean destroyContext) throws DAVContentException;

  /** Creates the folder and any missing parent folders. */
  void createFolder(String objectPath);

  /** Creates the folder and any missing parent folders. */
  void createFolderWithContext(String objectPath, boolean destroyContext);

  /** Tells whether the folder exists. */
  boolean folderExists(String objectPath);

  /** Tells whether the folder exists. */
  boolean folderExistsWithContext(String objectPath, boolean destroyContext);

  /** Tells whether the folder holds nothing. */
  boolean folderEmpty(String objectPath) throws DAVContentException;

  /** Tells whether the folder holds nothing. */
  boolean folderEmptyWithContext(String objectPath, boolean destroyContext) throws DAVContentException;

  /** Returns the number of bytes of all items in the folder and its subfolders. */
  long getFolderSize(String objectPath) throws DAVContentException;

  /** Returns the number of bytes of all items in the folder and its subfolders. */
  long getFolderSizeWithContext(String objectPath, boolean destroyContext) throws DAVContentException;

  /** Gives the folder a new name in the same parent folder. */
  void renameFolder(String objectPath, String newName) throws DAVContentException;

  /** Gives the folder a new name in the same parent folder. */
  void renameFolderWithContext(String objectPath, String newName, boolean destroyContext) throws DAVContentException;

  /** Deletes the folder with all it holds. */
  void deleteFolder(String objectPath) throws DAVContentException;

  /** Deletes the folder with all it holds. */
  void deleteFolderWithContext(String objectPath, boolean destroyContext) throws DAVContentException;
}
