package com.ralnoro.svcs.audit.client;

import java.io.Serializable;
import java.util.List;

/**
 * One page of audit search results and the number of audits that match in all.
 */
public class SearchResults implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Audit> audits;
    /**
     * Counts every match, not just this page: limit 2 over five matches gives two audits and 5.
     */
    private final long totalItems;

    public SearchResults(List<Audit> audits, long totalItems) {
        this.audits = audits;
        this.totalItems = totalItems;
    }

    public List<Audit> getAudits() {
        return audits;
    }

    public long getTotalItems() {
        return totalItems;
    }
}
