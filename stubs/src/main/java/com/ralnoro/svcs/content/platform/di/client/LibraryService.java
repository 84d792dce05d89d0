/*
 * Stand-in for the content client interface LibraryService: libraries in metadata (implemented by
 * com.ralnoro.stubs.content.LocalContentServices).
 */
package com.ralnoro.svcs.content.platform.di.client;

import java.util.List;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.folder.client.Folder;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;

public interface LibraryService {
    Library getLibraryById(ObjectIdentity id);

    List<Library> getLibraries();

    Library createLibrary(Folder folder, Library library);

    void deleteLibrary(Library library) throws ObjectNotFoundException;

    /** The libname statement that assigns the library. */
    String generateLibname(Library library, String libref, String options, boolean quote, boolean preassigned,
        boolean semicolon);
}
