/*
 * Stand-in for the platform's DAV content repository (the WebDAV content server behind
 * com.ralnoro.svcs.dav.client): a directory on disk, <data.dir>/dav. An object path names a file (item)
 * or a directory (folder) under it. There is no repository context, so destroyContext changes nothing.
 * It lives here, not in stubs/, because the interface it implements is 005's own.
 */
package com.ralnoro.stubs.dav;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import com.ralnoro.stubs.Settings;
import com.ralnoro.svcs.dav.client.DAVContentException;
import com.ralnoro.svcs.dav.client.DAVServiceInterface;

public class DirectoryDAVRepository
  implements DAVServiceInterface
{
  /**
   * Every object path resolves under this directory. The constructor creates it; createDirectories
   * does nothing when it already exists, and a failure is unchecked, so the repository cannot be
   * built without it.
   */
  private final Path root;

  public DirectoryDAVRepository()
  {
    root = Paths.get(Settings.get("data.dir"), "dav");
    try
    {
      Files.createDirectories(root);
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Cannot create the DAV directory " + root, e);
    }
  }

  private Path path(String objectPath)
  {
    // Accepts either separator and strips leading slashes, so "/docs/a.txt" and "docs\a.txt" both
    // become docs/a.txt under the root, instead of an absolute path that resolve would return as
    // is. normalize then collapses "." and ".." segments.
    String relative = objectPath.replace('\\', '/');
    while (relative.startsWith("/"))
      relative = relative.substring(1);
    return root.resolve(relative.replace('/', File.separatorChar)).normalize();
  }

  private Path item(String objectPath) throws DAVContentException
  {
    // Checks the kind of entry as well as its existence, so a folder path given to an item method
    // fails with "Item not found"; folder() does the reverse.
    Path p = path(objectPath);
    if (!Files.isRegularFile(p))
      throw new DAVContentException("Item not found: " + objectPath);
    return p;
  }

  private Path folder(String objectPath) throws DAVContentException
  {
    Path p = path(objectPath);
    if (!Files.isDirectory(p))
      throw new DAVContentException("Folder not found: " + objectPath);
    return p;
  }

  private static DAVContentException failure(String what, String objectPath, IOException e)
  {
    // Keeps the IOException both as the cause and in the message.
    return new DAVContentException("Cannot " + what + " " + objectPath + ": " + e, e);
  }

  public void createItem(String objectPath, byte[] content)
  {
    try
    {
      // With no options, Files.write creates the file or truncates an existing one, so createItem
      // also overwrites; null content writes an empty file. The parent folder must exist, and a
      // failure is unchecked because this method declares no DAVContentException.
      Files.write(path(objectPath), content == null ? new byte[0] : content);
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Cannot create item " + objectPath + ": " + e, e);
    }
  }

  public void createItemWithContext(String objectPath, byte[] content, boolean destroyContext)
  {
    // Every WithContext and ForceRefresh variant ignores its extra argument and delegates; there
    // is no cache, so every read goes to disk.
    createItem(objectPath, content);
  }

  public byte[] getItem(String objectPath) throws DAVContentException
  {
    try
    {
      return Files.readAllBytes(item(objectPath));
    }
    catch (IOException e)
    {
      throw failure("read item", objectPath, e);
    }
  }

  public byte[] getItemWithContext(String objectPath, boolean destroyContext) throws DAVContentException
  {
    return getItem(objectPath);
  }

  public byte[] getItemForceRefresh(String objectPath) throws DAVContentException
  {
    return getItem(objectPath);
  }

  public byte[] getItemForceRefreshWithContext(String objectPath, boolean destroyContext) throws DAVContentException
  {
    return getItem(objectPath);
  }

  public boolean itemExists(String objectPath)
  {
    // Returns false both for a missing path and for a folder.
    return Files.isRegularFile(path(objectPath));
  }

  public boolean itemExistsWithContext(String objectPath, boolean destroyContext)
  {
    return itemExists(objectPath);
  }

  public void updateItem(String objectPath, byte[] content) throws DAVContentException
  {
    try
    {
      // Unlike createItem, the item must already exist as a regular file.
      Files.write(item(objectPath), content == null ? new byte[0] : content);
    }
    catch (IOException e)
    {
      throw failure("update item", objectPath, e);
    }
  }

  public void updateItemWithContext(String objectPath, byte[] content, boolean destroyContext) throws DAVContentException
  {
    updateItem(objectPath, content);
  }

  public void renameItem(String objectPath, String newName) throws DAVContentException
  {
    rename(item(objectPath), objectPath, newName);
  }

  public void renameItemWithContext(String objectPath, String newName, boolean destroyContext) throws DAVContentException
  {
    renameItem(objectPath, newName);
  }

  public void deleteItem(String objectPath) throws DAVContentException
  {
    try
    {
      Files.delete(item(objectPath));
    }
    catch (IOException e)
    {
      throw failure("delete item", objectPath, e);
    }
  }

  public void deleteItemWithContext(String objectPath, boolean destroyContext) throws DAVContentException
  {
    deleteItem(objectPath);
  }

  public void createFolder(String objectPath)
  {
    try
    {
      // Creates any missing parents and succeeds when the folder already exists.
      Files.createDirectories(path(objectPath));
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Cannot create folder " + objectPath + ": " + e, e);
    }
  }

  public void createFolderWithContext(String objectPath, boolean destroyContext)
  {
    createFolder(objectPath);
  }

  public boolean folderExists(String objectPath)
  {
    return Files.isDirectory(path(objectPath));
  }

  public boolean folderExistsWithContext(String objectPath, boolean destroyContext)
  {
    return folderExists(objectPath);
  }

  public boolean folderEmpty(String objectPath) throws DAVContentException
  {
    try (Stream<Path> entries = Files.list(folder(objectPath)))
    {
      // findAny stops at the first entry; try-with-resources closes the stream and releases the
      // directory handle.
      return !entries.findAny().isPresent();
    }
    catch (IOException e)
    {
      throw failure("list folder", objectPath, e);
    }
  }

  public boolean folderEmptyWithContext(String objectPath, boolean destroyContext) throws DAVContentException
  {
    return folderEmpty(objectPath);
  }

  public long getFolderSize(String objectPath) throws DAVContentException
  {
    try (Stream<Path> entries = Files.walk(folder(objectPath)))
    {
      // Sums the sizes of regular files at every depth; folders add nothing, so an empty folder
      // gives 0.
      return entries.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
    }
    catch (IOException e)
    {
      throw failure("list folder", objectPath, e);
    }
  }

  public long getFolderSizeWithContext(String objectPath, boolean destroyContext) throws DAVContentException
  {
    return getFolderSize(objectPath);
  }

  public void renameFolder(String objectPath, String newName) throws DAVContentException
  {
    rename(folder(objectPath), objectPath, newName);
  }

  public void renameFolderWithContext(String objectPath, String newName, boolean destroyContext) throws DAVContentException
  {
    renameFolder(objectPath, newName);
  }

  public void deleteFolder(String objectPath) throws DAVContentException
  {
    try (Stream<Path> entries = Files.walk(folder(objectPath)))
    {
      // Reverse order puts each path before its parent, since a parent path sorts before every
      // path below it, so each folder is already empty when it is deleted. An IOException midway
      // leaves the entries deleted so far gone.
      for (Path p : (Iterable<Path>) entries.sorted(Comparator.reverseOrder())::iterator)
        Files.delete(p);
    }
    catch (IOException e)
    {
      throw failure("delete folder", objectPath, e);
    }
  }

  public void deleteFolderWithContext(String objectPath, boolean destroyContext) throws DAVContentException
  {
    deleteFolder(objectPath);
  }

  private void rename(Path p, String objectPath, String newName) throws DAVContentException
  {
    try
    {
      // resolveSibling keeps the new name in the same parent folder. Without options Files.move
      // fails if the target exists, and that failure surfaces as DAVContentException.
      Files.move(p, p.resolveSibling(newName));
    }
    catch (IOException e)
    {
      throw failure("rename", objectPath, e);
    }
  }
}
