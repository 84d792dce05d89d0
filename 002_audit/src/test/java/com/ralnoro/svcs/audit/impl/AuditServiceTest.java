/*
 * Drives the audit service through its Spring context: audits are written through the recorder and
 * read back through the reporter, user-history, mail and search interfaces, and archiving is
 * checked against the tables. Before each test, clear empties the audit and archive tables and
 * resets the archive settings, because the assertions compare exact id lists and counts and the
 * context is shared across tests. Timestamps are offsets from a whole-second now, so what is read
 * back can equal what was written. Archiving runs on an async executor, so the archive tests poll
 * the archive table before they assert.
 */
package com.ralnoro.svcs.audit.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.svcs.audit.client.ActionExecutor;
import com.ralnoro.svcs.audit.client.Audit;
import com.ralnoro.svcs.audit.client.AuditDataConversionException;
import com.ralnoro.svcs.audit.client.AuditEntry;
import com.ralnoro.svcs.audit.client.AuditField;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;
import com.ralnoro.svcs.audit.client.AuditReporterInterface;
import com.ralnoro.svcs.audit.client.AuditSearchCriteria;
import com.ralnoro.svcs.audit.client.AuditSearcher;
import com.ralnoro.svcs.audit.client.AuditSortCriteria;
import com.ralnoro.svcs.audit.client.SearchResults;
import com.ralnoro.svcs.audit.client.SortedAuditField;
import com.ralnoro.svcs.audit.client.resources.MailHistoryRecord;
import com.ralnoro.svcs.audit.client.resources.ResourceAuditReportingInterface;
import com.ralnoro.svcs.audit.client.userhistory.UserHistoryReportingInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The audit service's jobs through the part's context on MariaDB.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:audit-test-context.xml")
public class AuditServiceTest {

    /**
     * 86,400,000 ms; every timestamp in the tests is now minus a whole number of these.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Autowired
    private AuditRecorderInterface recorder;
    @Autowired
    private AuditReporterInterface reporter;
    @Autowired
    private UserHistoryReportingInterface userHistory;
    @Autowired
    private ResourceAuditReportingInterface mail;
    @Autowired
    private AuditSearcher searcher;
    @Autowired
    private ArchiveConfiguration archiveConfiguration;
    @Autowired
    private DataSource dataSource;
    @Autowired
    private PlatformTransactionManager transactionManager;

    private JdbcTemplate jdbc;
    /**
     * Cut to whole seconds, for example 1234567 ms becomes 1234000, so a stored timestamp without
     * milliseconds reads back equal to new Date(now) in recordsAudits.
     */
    private final long now = System.currentTimeMillis() / 1000 * 1000;

    @Before
    public void clear() {
        // Entry tables are emptied before their parent audit tables, child rows first.
        jdbc = new JdbcTemplate(dataSource);
        for (String table : new String[] {"SAS_AUDIT_ENTRY", "SAS_AUDIT", "SAS_AUDIT_ENTRY_ARCHIVE", "SAS_AUDIT_ARCHIVE", "SAS_AUDIT_ARCHIVE_RULE"}) {
            jdbc.update("DELETE FROM " + table);
        }
        // Reset every time because archivesByRuleInWindows lowers the limit to 2 on the same
        // configuration bean, which the cached context shares with later tests.
        archiveConfiguration.setLimit("1000");
        archiveConfiguration.setBatchDuration("1d");
    }

    /**
     * Session ids follow the user, so getSessionHistory groups one user's audits; entries come as
     * name and new-value pairs, and an odd count would fail at entries[i + 1].
     */
    private static Audit audit(String user, String action, String objectType, String objectId, long time, boolean succeeded,
            String... entries) {
        Audit audit = new Audit();
        audit.setUserId(user);
        audit.setSessionId("session-" + user);
        audit.setActionType(action);
        audit.setObjectType(objectType);
        audit.setObjectId(objectId);
        audit.setTimestamp(new Date(time));
        audit.setActionSucceeded(succeeded);
        for (int i = 0; i < entries.length; i += 2) {
            audit.getAuditEntries().add(new AuditEntry(entries[i], entries[i + 1]));
        }
        return audit;
    }

    /** archive() runs on the async executor: waits (30 s at most) until its transaction has committed this many archived audits. */
    private void awaitArchived(int count) throws InterruptedException {
        // Polls every 100 ms; on timeout it simply returns and leaves the shortfall to the
        // assertions that follow.
        long deadline = System.currentTimeMillis() + 30000;
        while (jdbc.queryForObject("SELECT COUNT(*) FROM SAS_AUDIT_ARCHIVE", Integer.class) < count
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
    }

    /**
     * Keeps the list order, so comparing id lists also checks the order the service returned.
     */
    private static List<Long> ids(List<Audit> audits) {
        List<Long> ids = new ArrayList<Long>();
        for (Audit audit : audits) {
            ids.add(audit.getId());
        }
        return ids;
    }

    @Test
    public void recordsAudits() {
        Audit one = audit("alice", "LOGIN", "Document", "doc-1", now, true, "title", "Report");
        ActionExecutor executor = new ActionExecutor();
        executor.setExecutorName("console");
        executor.setExecutorVersion("9.4");
        one.setActionExecutor(executor);
        long id = recorder.log(one);

        // 61 characters: a fresh char array is all '\0', and replace turns each one into 'u'.
        String tooLong = new String(new char[61]).replace('\0', 'u');
        // A set of two audits logs both and returns 2; the count of 1 for "Unknown" further down
        // shows the over-long user id is stored under that name.
        assertEquals(2, recorder.log(new HashSet<Audit>(Arrays.asList(audit(tooLong, "LOGOUT", null, null, now, true),
                audit("bob", "LOGOUT", null, null, now, true)))));

        Audit read = reporter.getAuditRecord(id);
        assertEquals("alice", read.getUserId());
        assertEquals("LOGIN", read.getActionType());
        assertEquals("Document", read.getObjectType());
        assertEquals(new Date(now), read.getTimestamp());
        assertEquals("console", read.getActionExecutor().getExecutorName());
        assertEquals(1, read.getAuditEntries().size());
        assertEquals("Report", read.getAuditEntries().get(0).getNewValue());
        assertEquals(1, reporter.getUserHistory("Unknown").size());
        try {
            // fail throws AssertionError, which the catch does not take, so an accepted audit
            // fails the test.
            recorder.log(audit("alice", "NO_SUCH_ACTION", null, null, now, true));
            fail();
        } catch (AuditDataConversionException e) {
            // an action type without identifier is refused
        }
    }

    @Test
    public void reportsHistory() {
        // Four audits one day apart, oldest first; each expected history lists ids oldest first.
        long a = recorder.log(audit("alice", "LOGIN", "Document", "doc-1", now - 3 * DAY, true));
        long b = recorder.log(audit("alice", "LOGOUT", "Document", "doc-1", now - 2 * DAY, true));
        long c = recorder.log(audit("bob", "LOGIN", "User", "bob", now - DAY, true));
        long d = recorder.log(audit("bob", "LOGIN", "Document", "doc-2", now, true));

        assertEquals(Arrays.asList(a, c, d), ids(reporter.getActionHistory("LOGIN")));
        // c lies exactly on the range start and d on its end, so both ends count: [now - DAY, now]
        // gives c and d.
        assertEquals(Arrays.asList(c, d), ids(reporter.getActionHistoryForTimeRange("LOGIN", new Date(now - DAY), new Date(now))));
        assertEquals(Arrays.asList(a, b), ids(reporter.getObjectHistory("doc-1", "Document")));
        assertEquals(Arrays.asList(b), ids(reporter.getObjectHistoryByAction("doc-1", "Document", "LOGOUT")));
        // a is at now - 3 days, the end of this range, and is the only doc-1 audit inside it.
        assertEquals(Arrays.asList(a), ids(reporter.getObjectHistoryForTimeRange("doc-1", "Document", new Date(now - 4 * DAY),
                new Date(now - 3 * DAY))));
        assertEquals(Arrays.asList(c), ids(reporter.getObjectTypesHistory(Arrays.asList("User"))));
        // b sits exactly on the start now - 2 days, so the result is b, c, d but not a.
        assertEquals(Arrays.asList(b, c, d), ids(reporter.getObjectTypesHistoryForTimeRange(Arrays.asList("User", "Document"),
                new Date(now - 2 * DAY), new Date(now))));
        assertEquals(Arrays.asList(a, b), ids(reporter.getUserHistory("alice")));
        assertEquals(Arrays.asList(c, d), ids(reporter.getUserHistoryForAction("bob", "LOGIN")));
        assertEquals(Arrays.asList(d), ids(reporter.getUserHistoryForObject("bob", "doc-2", "Document")));
        assertEquals(Arrays.asList(d), ids(reporter.getUserHistoryForObjectForTimeRange("bob", "doc-2", "Document", new Date(now - DAY),
                new Date(now))));
        assertEquals(Arrays.asList(b), ids(reporter.getUserHistoryForTimeRange("alice", new Date(now - 2 * DAY), new Date(now))));
        assertEquals(Arrays.asList(c, d), ids(reporter.getSessionHistory("session-bob")));
        // Nothing has id d + 1, so the record is null rather than an exception; this assumes ids
        // grow, making d the newest.
        assertNull(reporter.getAuditRecord(d + 1));
    }

    @Test
    public void reportsLoginStatistics() {
        // Three logins for the first user, one of them failed; the failed one is logged after last
        // but is a day older.
        recorder.log(audit("alice", "LOGIN", null, null, now - 3 * DAY, true));
        long last = recorder.log(audit("alice", "LOGIN", null, null, now - DAY, true));
        recorder.log(audit("alice", "LOGIN", null, null, now - 2 * DAY, false));
        long bob = recorder.log(audit("bob", "LOGIN", null, null, now - 2 * DAY, true));
        recorder.log(audit("bob", "LOGOUT", null, null, now - DAY, true));

        assertEquals(last, userHistory.getLastLoginForUser("alice").getId());
        assertEquals(Arrays.asList(last, bob), ids(userHistory.getLastLoggedInDates()));
        assertEquals(3, userHistory.getLoginsForUser("alice").size());
        // Two: the failed login at now - 2 days and last at now - DAY, so getLoginsForUser counts
        // failed logins.
        assertEquals(2, userHistory.getLoginsForUser("alice", new Date(now - 2 * DAY), new Date(now)).size());
        // Three counts the successful logins only: two by the first user and one by the second,
        // with the failed one left out.
        assertEquals(3, userHistory.getTotalNumberOfLogins());
        assertEquals(2, userHistory.getTotalNumberOfLogins(new Date(now - 2 * DAY), new Date(now)));
        assertEquals(1, userHistory.getTotalNumberOfFailedLogins());
        assertEquals(0, userHistory.getTotalNumberOfFailedLogins(new Date(now - DAY), new Date(now)));
        assertEquals(1, userHistory.getTotalNumberOfLogoffs());
        assertEquals(2, userHistory.getTotalNumberOfUsers());
        // Only the first user's login lies in the range; the second user's logout there does not
        // add a user.
        assertEquals(1, userHistory.getTotalNumberOfUsers(new Date(now - DAY), new Date(now)));
    }

    @Test
    public void reportsMailHistory() {
        // Subject and recipients travel as entries named Email-Subject and Email-Recipient-n;
        // three recipients in all across the two mails.
        long first = recorder.log(audit("alice", "SEND_EMAIL", null, null, now - 2 * DAY, true, "Email-Subject", "Quarterly report",
                "Email-Recipient-1", "bob@example.com", "Email-Recipient-2", "carol@example.com"));
        recorder.log(audit("alice", "SEND_EMAIL", null, null, now - DAY, true, "Email-Subject", "Lunch",
                "Email-Recipient-1", "bob@example.com"));
        // A LOGIN with a subject entry is not a mail: total sent stays 2.
        recorder.log(audit("alice", "LOGIN", null, null, now - DAY, true, "Email-Subject", "not a mail"));

        List<MailHistoryRecord> toCarol = mail.getMailSentTo("carol@");
        assertEquals(1, toCarol.size());
        assertEquals(first, toCarol.get(0).getAudit().getId());
        // Recipients come back in their numbered order, and "carol@" matches a full address by its
        // start.
        assertEquals(Arrays.asList("bob@example.com", "carol@example.com"), toCarol.get(0).getRecipients());
        assertEquals("Quarterly report", mail.getMailContainingSubject("report").get(0).getSubject());
        // [now - DAY, now] holds only the second mail.
        assertEquals(1, mail.getMailSentTo("bob@", new Date(now - DAY), new Date(now)).size());
        assertEquals(3, mail.getTotalMailRecipients());
        assertEquals(2, mail.getTotalMailSent());
        assertEquals(1, mail.getTotalMailSent(new Date(now - DAY), new Date(now)));
        assertEquals(2, mail.getTotalMailSentTo("bob@"));
        assertEquals(1, mail.getTotalMailSentTo("carol@", new Date(now - 3 * DAY), new Date(now)));
    }

    @Test
    public void searchesPagedAndSorted() {
        List<Long> logins = new ArrayList<Long>();
        // i = 0..4 at now - i days, so the list holds the logins newest first; even i go to the
        // first user; every login gets two entries, "n" and "m".
        for (int i = 0; i < 5; i++) {
            logins.add(recorder.log(audit(i % 2 == 0 ? "alice" : "bob", "LOGIN", "Document", "doc-" + i, now - i * DAY, true,
                    "n", Integer.toString(i), "m", "x")));
        }
        recorder.log(audit("alice", "LOGOUT", null, null, now, true));

        AuditSearchCriteria criteria = new AuditSearchCriteria();
        criteria.setActionType("LOGIN");
        criteria.setLimit(2);
        criteria.setStartPosition(1);
        // With no sort the result is newest first; start 1 and limit 2 skip logins 0 and take 1
        // and 2, while the total counts all five LOGINs and leaves out the LOGOUT.
        SearchResults newestFirst = searcher.searchAndCount(criteria, null);
        assertEquals(5, newestFirst.getTotalItems());
        assertEquals(logins.subList(1, 3), ids(newestFirst.getAudits()));
        assertEquals(2, newestFirst.getAudits().get(0).getAuditEntries().size());

        // Ascending by timestamp the order is 4, 3, 2, 1, 0; skipping one and taking two gives 3
        // and 2.
        SearchResults oldestFirst = searcher.searchAndCount(criteria, AuditSortCriteria.withAsc(AuditField.Timestamp));
        assertEquals(Arrays.asList(logins.get(3), logins.get(2)), ids(oldestFirst.getAudits()));

        criteria.setUser("alice");
        criteria.setStartPosition(0);
        // Limit 0 from position 0 returns all three of the first user's logins; ObjectId
        // descending orders doc-4, doc-2, doc-0.
        criteria.setLimit(0);
        SearchResults byUser = searcher.searchAndCount(criteria,
                AuditSortCriteria.withAsc(AuditField.User).thenBy(AuditField.ObjectId, SortedAuditField.Direction.DESC));
        assertEquals(3, byUser.getTotalItems());
        assertEquals(Arrays.asList(logins.get(4), logins.get(2), logins.get(0)), ids(byUser.getAudits()));
    }

    @Test(timeout = 60000)
    public void archivesByRuleInWindows() throws InterruptedException {
        long frequency = 10 * DAY;
        // Frequency ten days, so the cutoff is now - 10 days; which audits end archived shows
        // which ones the rule's ids select.
        jdbc.update("INSERT INTO SAS_AUDIT_ARCHIVE_RULE (ACTION_TYPE_ID, OBJECT_TYPE_ID, FREQUENCY) VALUES (0, 2, ?)", frequency);
        long oldest = now - 40 * DAY;
        List<Long> archived = new ArrayList<Long>();
        // on the window boundaries (oldest + n days), in one window, and just before the rule's cutoff
        for (long time : new long[] {oldest, oldest + DAY, oldest + DAY + 1000, oldest + DAY + 2000, oldest + 2 * DAY,
                now - frequency - 60000}) {
            // Each archived audit gets an entry, so the entry archive can be compared with the
            // same id list.
            archived.add(recorder.log(audit("alice", "LOGIN", "Document", "doc", time, true, "k", Long.toString(time))));
        }
        // Sixty seconds inside the cutoff, so it must stay; otherType and otherAction are as old
        // as the oldest but fall outside the rule.
        long newer = recorder.log(audit("alice", "LOGIN", "Document", "doc", now - frequency + 60000, true));
        long otherType = recorder.log(audit("alice", "LOGIN", "User", "alice", oldest, true));
        long otherAction = recorder.log(audit("alice", "LOGOUT", "Document", "doc", oldest, true));
        // A limit of 2 is below the six audits to archive, so one batch cannot take them all.
        archiveConfiguration.setLimit("2");

        recorder.archive();
        awaitArchived(archived.size());

        // The timestamps rise in insertion order, so ordering by AUDIT_TIMESTAMP gives the same
        // list as the ids logged.
        assertEquals(archived, jdbc.queryForList("SELECT AUDIT_ID FROM SAS_AUDIT_ARCHIVE ORDER BY AUDIT_TIMESTAMP", Long.class));
        assertEquals(archived, jdbc.queryForList("SELECT AUDIT_ID FROM SAS_AUDIT_ENTRY_ARCHIVE ORDER BY AUDIT_ID", Long.class));
        assertEquals(Arrays.asList(newer, otherType, otherAction), jdbc.queryForList("SELECT AUDIT_ID FROM SAS_AUDIT ORDER BY AUDIT_ID",
                Long.class));
        // None of the kept audits has entries, so an empty entry table shows every entry moved
        // with its audit.
        assertTrue(jdbc.queryForList("SELECT AUDIT_ID FROM SAS_AUDIT_ENTRY", Long.class).isEmpty());
    }

    @Test(timeout = 60000)
    public void archiveCommitsApartFromCallersTransaction() throws InterruptedException {
        // A one-day rule with an audit three days old, so exactly one row qualifies.
        jdbc.update("INSERT INTO SAS_AUDIT_ARCHIVE_RULE (ACTION_TYPE_ID, OBJECT_TYPE_ID, FREQUENCY) VALUES (0, 2, ?)", DAY);
        long old = recorder.log(audit("alice", "LOGIN", "Document", "doc", now - 3 * DAY, true));

        // the caller's transaction is rolled back; the archive it started runs and commits on its own
        new TransactionTemplate(transactionManager).execute(status -> {
            recorder.archive();
            // If the archive joined this transaction the rollback would undo it, SAS_AUDIT would
            // still hold the row, and awaitArchived would wait the full 30 s.
            status.setRollbackOnly();
            return null;
        });
        awaitArchived(1);

        assertEquals(Arrays.asList(old), jdbc.queryForList("SELECT AUDIT_ID FROM SAS_AUDIT_ARCHIVE", Long.class));
        assertTrue(jdbc.queryForList("SELECT AUDIT_ID FROM SAS_AUDIT", Long.class).isEmpty());
    }
}
