/*
 * Stand-in for the compute (workspace) server host: one local engine that the workspace and IOM client
 * stand-ins hand their calls on to. Its file system is a local directory (setting compute.dir, by default
 * data.dir/compute; the server path "/" is that directory), its libraries are databases of the MariaDB
 * server named by db.url (one database per library directory), and its language service runs the small
 * subset of the code language that ComputeSession knows.
 */
package com.ralnoro.stubs.compute;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import com.ralnoro.stubs.Settings;

public final class ComputeServer
{
    /** Value of the automatic macro variable SYSSCP: the host the engine says it runs on. */
    public static final String HOST = "LIN X64";

    private ComputeServer()
    {
    }

    /** Opens a new session for the user (the user's name only feeds SYSUSERID). */
    public static ComputeSession newSession(String user)
    {
        return new ComputeSession(user);
    }

    /** The local directory that stands for the server's file system root. */
    public static File root()
    {
        File root = new File(Settings.get("compute.dir"));
        root.mkdirs();
        return root;
    }

    /** The server path of a local file below the root, with "/" separators. */
    public static String serverPath(File local)
    {
        try
        {
            String rootPath = root().getCanonicalPath();
            String path = local.getCanonicalPath();
            if (!path.startsWith(rootPath))
                throw new IllegalArgumentException("Outside of the server file system: " + local);
            String rest = path.substring(rootPath.length()).replace(File.separatorChar, '/');
            return rest.length() == 0 ? "/" : rest;
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * The local file of a server path. Absolute server paths start at the root; relative ones are taken
     * from the root as well. A path that climbs out of the root is refused.
     */
    public static File localFile(String serverPath)
    {
        String path = serverPath.replace('\\', '/');
        File file = new File(root(), path.startsWith("/") ? path.substring(1) : path);
        serverPath(file);
        return file;
    }

    /** Name of the database that holds the tables of a library directory. */
    public static String databaseOf(String serverDirectory)
    {
        String path = serverPath(localFile(serverDirectory));
        if (path.length() > 1 && path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(path.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder("compute_");
            for (int i = 0; i < 8; i++)
                name.append(String.format("%02x", digest[i]));
            return name.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** A new connection to the database server that holds the libraries. */
    public static Connection connect() throws SQLException
    {
        String driver = Settings.get("db.driver");
        if (driver != null)
        {
            try
            {
                Class.forName(driver);
            }
            catch (ClassNotFoundException e)
            {
                throw new SQLException("JDBC driver not found: " + driver, e);
            }
        }
        return DriverManager.getConnection(Settings.get("db.url"), Settings.get("db.user"),
            Settings.get("db.password", ""));
    }
}
