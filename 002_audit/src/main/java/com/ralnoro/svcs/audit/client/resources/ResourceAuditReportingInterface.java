/*
 * Declares mail history queries: lists of MailHistoryRecord found by recipient address or subject
 * fragment, and counts of mails sent and recipients. Each query has a from and to date overload,
 * and two of the counts add a YTD form.
 */
package com.ralnoro.svcs.audit.client.resources;

import java.util.Date;
import java.util.List;

/**
 * Mail history: the audited SEND_EMAIL actions.
 */
public interface ResourceAuditReportingInterface {

    List<MailHistoryRecord> getMailSentTo(String emailAddress);

    List<MailHistoryRecord> getMailSentTo(String emailAddress, Date from, Date to);

    List<MailHistoryRecord> getMailContainingSubject(String subjectFragment);

    List<MailHistoryRecord> getMailContainingSubject(String subjectFragment, Date from, Date to);

    int getTotalMailRecipients();

    int getTotalMailRecipients(Date from, Date to);

    int getTotalMailRecipientsYTD();

    int getTotalMailSent();

    int getTotalMailSent(Date from, Date to);

    int getTotalMailSentTo(String emailAddress);

    int getTotalMailSentTo(String emailAddress, Date from, Date to);

    int getTotalMailSentYTD();
}
