package com.ralnoro.examples;

import com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder;
import com.ralnoro.svcs.dav.webservice.proxy.DAVServiceInterfaceProxy;

/**
 * Example of the DAV web-service client (004) against the running web application: creates a folder
 * and an item, reads the item back, renames and deletes both, and shows the fault for a missing item.
 * The proxy finds the service's URL in the service registry (service.DAVService.url in the settings).
 */
public class DAVClientExample
{
  public static void main(String[] args) throws Exception
  {
    DAVServiceInterfaceProxy dav = new DAVServiceInterfaceProxy("backend.properties");
    System.out.println("DAV service version " + dav.getServiceVersion());

    dav.createFolder("/example");
    dav.createItem("/example/hello.txt", "Hello, DAV".getBytes("UTF-8"));
    System.out.println("Created /example/hello.txt: " + dav.itemExists("/example/hello.txt"));
    System.out.println("Read back: " + new String(dav.getItem("/example/hello.txt"), "UTF-8"));

    // The second argument is only the new name: the item stays in /example, so its path becomes
    // /example/greeting.txt.
    dav.renameItem("/example/hello.txt", "greeting.txt");
    System.out.println("Renamed to /example/greeting.txt: " + dav.itemExists("/example/greeting.txt"));
    dav.renameFolder("/example", "example2");
    System.out.println("Renamed folder to /example2: " + dav.folderExists("/example2")
        + ", size " + dav.getFolderSize("/example2") + " bytes");

    // The item goes first, so the folder is empty when it is deleted.
    dav.deleteItem("/example2/greeting.txt");
    System.out.println("Deleted the item; folder empty: " + dav.folderEmpty("/example2"));
    dav.deleteFolder("/example2");
    System.out.println("Deleted the folder: " + !dav.folderExists("/example2"));

    try
    {
      // The folder is gone, so this read fails; the fault comes as a DAVExceptionHolder holding
      // the service's DAVException.
      dav.getItem("/example2/greeting.txt");
    }
    catch (DAVExceptionHolder e)
    {
      System.out.println("DAVException for a missing item: " + e.getDAVException().getMessage());
    }
  }
}
