/*
 * Starts an embedded Jetty server on a free local port with the DAV web service's root and service
 * contexts, then drives the repository operations over HTTP through the proxy. The server and
 * proxy are static, built once before any test and shared by all of them. The tests that write
 * work under their own top-level folders (/items, and /f renamed to /g), so they do not depend on
 * running in any order.
 */
package com.ralnoro.svcs.dav.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.ws.transport.http.MessageDispatcherServlet;

import com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder;
import com.ralnoro.svcs.dav.webservice.proxy.DAVServiceInterfaceProxy;

/**
 * The DAV web service as the web application wires it (root context 005-context.xml, /services/* with
 * 005-services.xml), called through the 004 proxy.
 */
public class DAVWebServiceTest
{
  private static Server server;
  private static DAVServiceInterfaceProxy dav;

  @BeforeClass
  public static void start() throws Exception
  {
    // A fresh temporary directory for each run, set before server.start() so the contexts that
    // load during start already see it.
    System.setProperty("data.dir", Files.createTempDirectory("dav-test").toString());
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    server.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler();
    context.setInitParameter("contextConfigLocation", "classpath:META-INF/backend/005-context.xml");
    // The listener builds the root context from the contextConfigLocation init parameter above;
    // the dispatcher servlet reads its own init parameter for its child context.
    context.addEventListener(new ContextLoaderListener());
    ServletHolder services = new ServletHolder(new MessageDispatcherServlet());
    services.setInitParameter("contextConfigLocation", "classpath:META-INF/backend/005-services.xml");
    context.addServlet(services, "/services/*");
    server.setHandler(context);
    server.start();
    // getLocalPort returns the bound port only after start, so the property can be set only here,
    // and it is set before the proxy is created.
    System.setProperty("http.port", String.valueOf(connector.getLocalPort()));
    dav = new DAVServiceInterfaceProxy("settings");
  }

  @AfterClass
  public static void stop() throws Exception
  {
    server.stop();
  }

  @Test
  public void items() throws Exception
  {
    // The folder is made first because createItem writes into an existing folder.
    dav.createFolder("/items");
    dav.createItem("/items/a.txt", "one".getBytes("UTF-8"));
    assertTrue(dav.itemExists("/items/a.txt"));
    assertArrayEquals("one".getBytes("UTF-8"), dav.getItem("/items/a.txt"));
    // After an update with destroyContext true, a forced refresh must return "two", not the cached
    // "one".
    dav.updateItemWithContext("/items/a.txt", "two".getBytes("UTF-8"), true);
    assertArrayEquals("two".getBytes("UTF-8"), dav.getItemForceRefresh("/items/a.txt"));
    // The rename stays in the same folder, so the item is now /items/b.txt and the old path is
    // gone.
    dav.renameItem("/items/a.txt", "b.txt");
    assertFalse(dav.itemExistsWithContext("/items/a.txt", false));
    assertArrayEquals("two".getBytes("UTF-8"), dav.getItemWithContext("/items/b.txt", false));
    dav.deleteItem("/items/b.txt");
    assertFalse(dav.itemExists("/items/b.txt"));
  }

  @Test
  public void folders() throws Exception
  {
    // Missing parents are created, so /f exists as well as /f/sub.
    dav.createFolderWithContext("/f/sub", false);
    assertTrue(dav.folderExists("/f/sub"));
    assertTrue(dav.folderEmpty("/f/sub"));
    dav.createItem("/f/sub/x", new byte[5]);
    dav.createItem("/f/y", new byte[3]);
    assertFalse(dav.folderEmptyWithContext("/f/sub", false));
    // The size counts subfolders: 5 bytes in /f/sub/x plus 3 in /f/y gives 8.
    assertEquals(8, dav.getFolderSize("/f"));
    dav.renameFolder("/f", "g");
    assertFalse(dav.folderExists("/f"));
    // After the rename only x lies under /g/sub, so the size is 5.
    assertEquals(5, dav.getFolderSizeWithContext("/g/sub", false));
    // The folder is deleted with its contents; it need not be emptied first.
    dav.deleteFolder("/g");
    assertFalse(dav.folderExistsWithContext("/g", false));
  }

  @Test
  public void serviceVersion() throws Exception
  {
    assertEquals("1.1.0", dav.getServiceVersion());
  }

  @Test
  public void missingItemComesBackAsDAVException()
  {
    try
    {
      dav.getItem("/no/such/item");
      fail("DAVExceptionHolder expected");
    }
    catch (DAVExceptionHolder e)
    {
      // The server-side failure arrives as a DAVExceptionHolder whose wrapped DAV exception
      // carries the message naming the missing path.
      assertEquals("Item not found: /no/such/item", e.getDAVException().getMessage());
    }
  }
}
