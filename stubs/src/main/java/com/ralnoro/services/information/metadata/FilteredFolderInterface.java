/*
 * Stand-in for the metadata server client API: the result of a folder-tree search: the matches, in their folders. Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

public interface FilteredFolderInterface extends FolderInterface
{
}
