/*
 * Exercises the migration utility end to end against three databases that createDatabases builds
 * once from the same schema scripts. SOURCE is seeded with linked authorization rows and one audit
 * row, TARGET gets a BIGINT amount column, and OLD_TARGET is marked as schema version 9. Each test
 * exports to a zip in its own temporary folder through DbExporterFactory.main and reads it back
 * through DbImporterFactory.importDatabase or ZipFileReader. Results are checked by querying the
 * databases directly, by catching DbException messages, or by capturing printed or logged output.
 * The dependency and permission tests create their own database or user, so their failures leave
 * the shared databases as seeded.
 */
package com.ralnoro.smu.webinfpltfm.wip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbFileVersions;
import com.ralnoro.smu.webinfpltfm.ZipFileReader;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.schema.version_10_0.WIPDbImporter;
import com.ralnoro.stubs.Settings;
import com.ralnoro.util.UsageVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * The migration utility's jobs as its command lines run them: export a platform database of schema
 * 10.0, import the file into another one, dump the file; and the refusals of bad input.
 */
public class MigrationTest
{
    /**
     * Database every export reads; the only one createDatabases fills with rows.
     */
    private static final String SOURCE = "backend_test_001";
    /**
     * Import target whose AMOUNT column is changed to BIGINT, so the import has to carry the large
     * decimal over into another column type.
     */
    private static final String TARGET = "backend_test_001_target";
    /**
     * Same tables as the other two, but its schema info row says version 9, which the import is
     * expected to refuse.
     */
    private static final String OLD_TARGET = "backend_test_001_v9";
    /**
     * Holds multi-byte UTF-8 characters; the databases are created with utf8mb4 so they can store
     * them, and the text is checked after the import and in the dump.
     */
    private static final String CLOB_TEXT = "Grüße – 日本語 ✓";
    /** Above 2^31: must not be cut to an int on its way from DECIMAL to BIGINT. */
    private static final BigDecimal BIG_ID = new BigDecimal("3000000000");

    /** Joins the authorization tables on their ids, so rows compare by what they mean. */
    private static final String ACL_QUERY = "SELECT c.CLASS_NM, o.OBJECT_ID_IDENTITY, p.OBJECT_ID_IDENTITY, os.sid, os.principal,"
        + " e.ACE_ORDER, es.sid, es.principal, e.MASK, e.GRANTING FROM acl_entry e"
        + " JOIN acl_object_identity o ON o.ID = e.ACL_OBJECT_IDENTITY JOIN acl_class c ON c.ID = o.OBJECT_ID_CLASS"
        + " LEFT JOIN acl_object_identity p ON p.ID = o.PARENT_OBJECT JOIN acl_sid os ON os.id = o.OWNER_SID"
        + " JOIN acl_sid es ON es.id = e.SID ORDER BY 1, 2, 6";

    /**
     * A fresh root per test method, removed afterwards, so each test's platform.zip starts from
     * nothing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs once before any test; every test relies on these databases and on the rows seeded here.
     */
    @BeforeClass
    public static void createDatabases() throws Exception
    {
        for (String db : new String[] {SOURCE, TARGET, OLD_TARGET})
        {
            // connect("") opens the server URL with no database part, because the database being
            // dropped or created cannot be the connection's own; dropping first means rows left by
            // an earlier run cannot change the compared results.
            try (Connection connection = connect(""); Statement statement = connection.createStatement())
            {
                statement.execute("DROP DATABASE IF EXISTS " + db);
                statement.execute("CREATE DATABASE " + db + " CHARACTER SET utf8mb4");
            }
            try (Connection connection = connect(db))
            {
                ScriptUtils.executeSqlScript(connection, new ClassPathResource("META-INF/backend/schema/001-schema-info.sql"));
                ScriptUtils.executeSqlScript(connection, new ClassPathResource("001-test-tables.sql"));
            }
        }
        // The literal ids 1 and 2 in the later inserts rely on the freshly created tables
        // numbering rows from 1 in insert order; r1's PARENT_OBJECT 1 is f1, so the LEFT JOIN in
        // ACL_QUERY yields null for f1 and 'f1' for r1.
        try (Connection connection = connect(SOURCE); Statement statement = connection.createStatement())
        {
            statement.executeUpdate("INSERT INTO acl_class (CLASS_NM) VALUES ('com.example.Folder'), ('com.example.Report')");
            statement.executeUpdate("INSERT INTO acl_sid (principal, sid) VALUES (1, 'sasadm'), (0, 'PUBLIC')");
            statement.executeUpdate("INSERT INTO acl_object_identity (OBJECT_ID_CLASS, OBJECT_ID_IDENTITY, PARENT_OBJECT, OWNER_SID, ENTRIES_INHERITING)"
                + " VALUES (1, 'f1', NULL, 1, 1), (2, 'r1', 1, 1, 1)");
            // Three entries, which is why the dump check looks for the line of record 3 of
            // acl_entry.
            statement.executeUpdate("INSERT INTO acl_entry (ACL_OBJECT_IDENTITY, ACE_ORDER, SID, MASK, GRANTING, AUDIT_SUCCESS, AUDIT_FAILURE)"
                + " VALUES (1, 0, 2, 1, 1, 0, 0), (2, 0, 1, 16, 1, 0, 0), (2, 1, 2, 1, 0, 0, 0)");
            // The value is bound with setBigDecimal, so it reaches the column as an exact decimal
            // and never passes through an int or double on the way in.
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO SAS_AUDIT (USER_ID, AUDIT_INFO, AMOUNT) VALUES (?, ?, ?)"))
            {
                insert.setString(1, "sasadm");
                insert.setString(2, CLOB_TEXT);
                insert.setBigDecimal(3, BIG_ID);
                insert.executeUpdate();
            }
        }
        try (Connection connection = connect(TARGET); Statement statement = connection.createStatement())
        {
            // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so the import must keep it as a
            // long to land it here unchanged.
            statement.execute("ALTER TABLE SAS_AUDIT MODIFY AMOUNT BIGINT");
        }
        try (Connection connection = connect(OLD_TARGET); Statement statement = connection.createStatement())
        {
            // Only the version number differs from TARGET, so a refused import can only come from
            // the version check.
            statement.executeUpdate("UPDATE SAS_SCHEMA_INFO SET SCHEMA_VERSION_NO = 9");
        }
    }

    @Test
    public void exportImportAndDumpGiveBackTheRows() throws Exception
    {
        final File exportFile = new File(folder.getRoot(), "platform.zip");
        DbExporterFactory.main(args(SOURCE, exportFile, "-dbpw", Settings.get("db.password")));

        DbImporterFactory.importDatabase(args(TARGET, exportFile, "-dbpw", Settings.get("db.password")));

        // List equality compares the joined rows one by one in the query's ORDER BY order (class
        // name, object identity, entry order), which is the same in both databases.
        assertEquals(rows(SOURCE, ACL_QUERY), rows(TARGET, ACL_QUERY));
        // Source and target are compared above; the audit row is checked against the seeded
        // constants here.
        final List<List<Object>> audits = rows(TARGET, "SELECT USER_ID, AUDIT_INFO, AMOUNT FROM SAS_AUDIT");
        assertEquals(1, audits.size());
        assertEquals("sasadm", audits.get(0).get(0));
        assertEquals(CLOB_TEXT, audits.get(0).get(1));
        // Compared through Number because the driver picks the Java type for BIGINT; cut to an
        // int, 3000000000 would read back as -1294967296.
        assertEquals(BIG_ID.longValue(), ((Number) audits.get(0).get(2)).longValue());

        // The dump writes the properties, tables and rows to the debug log.
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Layout %m%n writes only the message and a newline, so the checks match plain text; the
        // stream writes UTF-8 and the buffer is decoded with the same charset further down.
        final WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), new PrintStream(log, true, "UTF-8"));
        final Logger logger = Logger.getLogger(ZipFileReader.class);
        // The dump writes at debug level, so the logger has to let DEBUG through for the appender
        // to see it.
        logger.setLevel(Level.DEBUG);
        logger.addAppender(appender);
        try (ZipFile zipFile = new ZipFile(exportFile))
        {
            new ZipFileReader().readZip(zipFile);
        }
        finally
        {
            // Removed in finally so later log output never reaches this buffer, even when readZip
            // throws.
            logger.removeAppender(appender);
        }
        final String dump = log.toString("UTF-8");
        // Expected fragments: the schema usage property, the table header, the third-record line
        // with its three-space indent, and the text value decoded intact.
        assertTrue(dump, dump.contains("database.schemaUsageVersion=10.0.0"));
        assertTrue(dump, dump.contains("Table: acl_entry"));
        assertTrue(dump, dump.contains("   Record: 3"));
        assertTrue(dump, dump.contains("AUDIT_INFO=" + CLOB_TEXT));
    }

    /** A table whose profiled dependency (SAS_AUTHORITIES) is not in the database is exported all the same. */
    @Test(timeout = 60000)
    public void exportEndsWhenADependencyIsMissing() throws Exception
    {
        // The 60 s timeout turns a hang while the exporter resolves the missing dependency into a
        // test failure; the database holds only the schema info table and the one dependent table
        // with one row.
        final String db = "backend_test_001_dep";
        try (Connection connection = connect(""); Statement statement = connection.createStatement())
        {
            statement.execute("DROP DATABASE IF EXISTS " + db);
            statement.execute("CREATE DATABASE " + db);
        }
        try (Connection connection = connect(db); Statement statement = connection.createStatement())
        {
            ScriptUtils.executeSqlScript(connection, new ClassPathResource("META-INF/backend/schema/001-schema-info.sql"));
            statement.execute("CREATE TABLE SAS_AUTHORITY_ASSIGN (PARENT_ID BIGINT NOT NULL, CHILD_ID BIGINT NOT NULL)");
            statement.executeUpdate("INSERT INTO SAS_AUTHORITY_ASSIGN VALUES (1, 2)");
        }
        final File exportFile = new File(folder.getRoot(), "platform.zip");
        DbExporterFactory.main(args(db, exportFile, "-dbpw", Settings.get("db.password")));
        // Only the file's existence is checked; an export that ends with a file counts as a pass.
        assertTrue(exportFile.isFile());
    }

    /** An export user who may not read one of the tables gets a failed export, not one without that table. */
    @Test
    public void exportFailsWhenATableCannotBeCounted() throws Exception
    {
        // The user may read SAS_SCHEMA_INFO and acl_class but may only insert into acl_sid, so
        // counting acl_sid is where the export is expected to fail.
        final String user = "export_test_001";
        try (Connection connection = connect(""); Statement statement = connection.createStatement())
        {
            statement.execute("DROP USER IF EXISTS " + user);
            statement.execute("CREATE USER " + user);
            statement.execute("GRANT SELECT ON " + SOURCE + ".SAS_SCHEMA_INFO TO " + user);
            statement.execute("GRANT SELECT ON " + SOURCE + ".acl_class TO " + user);
            statement.execute("GRANT INSERT ON " + SOURCE + ".acl_sid TO " + user);
        }
        final String[] args = args(SOURCE, new File(folder.getRoot(), "platform.zip"), "-dbpw", "");
        // args places the configured user right after -dbuser; indexOf finds that option and +1 is
        // its value, which is replaced in place.
        args[Arrays.asList(args).indexOf("-dbuser") + 1] = user;
        try
        {
            DbExporterFactory.main(args);
            // fail throws AssertionError, which is not a DbException, so a normal return from main
            // is reported and not swallowed by the catch below.
            fail("The export left out the table it could not count.");
        }
        catch (DbException expected)
        {
            assertTrue(expected.getMessage(), expected.getMessage().contains("record count for table acl_sid"));
        }
        finally
        {
            // The user is dropped whether the test passes or fails, so no account with these
            // grants stays on the server.
            try (Connection connection = connect(""); Statement statement = connection.createStatement())
            {
                statement.execute("DROP USER " + user);
            }
        }
    }

    /** An import from an older schema version leaves the table dependencies of a later import whole. */
    @Test
    public void olderSourceVersionKeepsTheTableLinksOfALaterImport() throws Exception
    {
        // The 9.0.0 call runs first on a separate importer, so any state it leaves behind that
        // outlives the importer would show up in the 10.0.0 profile checked below.
        new WIPDbImporter().setImportProfile(importProfile(WIPDbSchemaVersions.VERSION_9_0_0));

        final ImportProfile importProfile = importProfile(WIPDbSchemaVersions.VERSION_10_0_0);
        new WIPDbImporter().setImportProfile(importProfile);
        assertTrue(importProfile.getTableProfile("acl_entry").getUses().contains("ACL_OBJECT_IDENTITY"));
    }

    @Test
    public void missingOptionPrintsUsage() throws Exception
    {
        // Usage text goes to System.out, so it is swapped for a buffer here and restored in
        // finally, leaving later tests printing normally.
        final PrintStream out = System.out;
        final ByteArrayOutputStream usage = new ByteArrayOutputStream();
        System.setOut(new PrintStream(usage, true, "UTF-8"));
        try
        {
            // no export file
            DbImporterFactory.importDatabase(new String[] {"-dbdriver", Settings.get("db.driver"), "-dburl", url(TARGET), "-dbname", TARGET,
                "-dbuser", Settings.get("db.user"), "-dbpw", Settings.get("db.password"), "-systemexit", "false"});
            // Without -dbfile the test expects the usage text to be printed and then a
            // NullPointerException; any other exception type passes through and fails the test.
            fail("A missing export file was accepted.");
        }
        catch (NullPointerException expected)
        {
            assertTrue(usage.toString("UTF-8").contains("usage: " + DbImporterFactory.class.getName()));
        }
        finally
        {
            System.setOut(out);
        }
    }

    @Test
    public void targetOfAnotherSchemaVersionIsRefused() throws Exception
    {
        // A real 10.0 export is made first, so the refusal below can only come from the target's
        // version.
        final File exportFile = new File(folder.getRoot(), "platform.zip");
        DbExporterFactory.main(args(SOURCE, exportFile, "-dbpw", Settings.get("db.password")));
        try
        {
            DbImporterFactory.importDatabase(args(OLD_TARGET, exportFile, "-dbpw", Settings.get("db.password")));
            fail("A target of schema version 9 was accepted.");
        }
        catch (DbException expected)
        {
            assertTrue(expected.getMessage(), expected.getMessage().contains("schema version is 9.0.0"));
        }
        // acl_class is still empty, so the refusal comes before any row is written.
        assertEquals(0, rows(OLD_TARGET, "SELECT * FROM acl_class").size());
    }

    @Test
    public void missingExportFileIsAFailure() throws Exception
    {
        try
        {
            // The folder is empty, so this file never exists; the test expects a DbException whose
            // cause reports that.
            DbImporterFactory.importDatabase(args(TARGET, new File(folder.getRoot(), "missing.zip"), "-dbpw", Settings.get("db.password")));
            fail("A missing export file was imported.");
        }
        catch (DbException expected)
        {
            // The assertion message prints the cause, so a failure shows what was thrown instead.
            assertTrue(String.valueOf(expected.getCause()), expected.getCause().getMessage().contains("does not exist"));
        }
    }

    /** The profile the import factory hands to the importer of a file of the given schema version. */
    private static ImportProfile importProfile(UsageVersion sourceSchemaVersion)
    {
        // Target version is always 10.0.0 and the file table version 3.0.0; only the source
        // version varies between calls.
        final ImportProfile importProfile = new ImportProfile();
        importProfile.setDbConfig(new DbConfig());
        importProfile.setDatabaseTableVersion(DbFileVersions.VERSION_3_0_0);
        importProfile.setSourceSchemaVersion(sourceSchemaVersion);
        importProfile.setTargetSchemaVersion(WIPDbSchemaVersions.VERSION_10_0_0);
        return importProfile;
    }

    private static String[] args(String db, File file, String... more)
    {
        // Fixed options go first and extras after; -dbuser appears exactly once, which the
        // permission test relies on when it swaps the user.
        final List<String> args = new ArrayList<String>();
        for (String arg : new String[] {"-dbdriver", Settings.get("db.driver"), "-dburl", url(db), "-dbname", db, "-catalog", db,
            "-dbfile", file.getPath(), "-dbuser", Settings.get("db.user"), "-systemexit", "false"})
        {
            args.add(arg);
        }
        for (String arg : more)
        {
            args.add(arg);
        }
        return args.toArray(new String[args.size()]);
    }

    private static String url(String db)
    {
        // The test.db.url system property overrides the local default; the base ends in a slash,
        // so appending the name gives a full URL, and an empty name gives the server alone.
        return System.getProperty("test.db.url", "jdbc:mysql://127.0.0.1:3306/") + db;
    }

    private static Connection connect(String db) throws Exception
    {
        // Uses the same Settings user and password that args passes on the command line.
        return DriverManager.getConnection(url(db), Settings.get("db.user"), Settings.get("db.password"));
    }

    private static List<List<Object>> rows(String db, String query) throws Exception
    {
        final List<List<Object>> rows = new ArrayList<List<Object>>();
        try (Connection connection = connect(db); Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(query))
        {
            while (resultSet.next())
            {
                final List<Object> row = new ArrayList<Object>();
                // Every column is read with getObject in select order, so the type of each value
                // depends on the driver's mapping; all rows are held in memory.
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++)
                {
                    row.add(resultSet.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
