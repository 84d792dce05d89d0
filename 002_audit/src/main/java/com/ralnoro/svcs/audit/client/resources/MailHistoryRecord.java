/*
 * Wraps one Audit and reads mail details out of its entries on each call, without caching; the
 * wrapped audit is kept as given.
 */
package com.ralnoro.svcs.audit.client.resources;

import com.ralnoro.svcs.audit.client.Audit;
import com.ralnoro.svcs.audit.client.AuditEntry;
import com.ralnoro.svcs.audit.client.AuditableAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mail read from a SEND_EMAIL audit: its entries "Email-Recipient-*" name the recipients and
 * "Email-Subject" the subject.
 */
public class MailHistoryRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A prefix, so entries named Email-Recipient-1 and Email-Recipient-2 each add a recipient.
     */
    private static final String RECIPIENT = "Email-Recipient-";
    private static final String SUBJECT = "Email-Subject";

    private final Audit audit;

    public MailHistoryRecord(Audit audit) {
        this.audit = audit;
    }

    /**
     * @return true when the audit records a sent mail.
     */
    public boolean isAuditedMail() {
        // False for a null action type, since the enum name is the receiver of equals.
        return AuditableAction.SEND_EMAIL.name().equals(audit.getActionType());
    }

    public Audit getAudit() {
        return audit;
    }

    public String getSubject() {
        // The first entry named Email-Subject wins; null when there is none.
        for (AuditEntry entry : audit.getAuditEntries()) {
            if (SUBJECT.equals(entry.getPropertyName())) {
                return entry.getNewValue();
            }
        }
        return null;
    }

    public List<String> getRecipients() {
        List<String> recipients = new ArrayList<String>();
        for (AuditEntry entry : audit.getAuditEntries()) {
            // Calls startsWith on each property name, so every entry needs a non-null name here;
            // recipients keep the entries' order.
            if (entry.getPropertyName().startsWith(RECIPIENT)) {
                recipients.add(entry.getNewValue());
            }
        }
        return recipients;
    }
}
