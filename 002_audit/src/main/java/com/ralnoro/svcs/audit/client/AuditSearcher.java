package com.ralnoro.svcs.audit.client;

/**
 * Paged, sorted audit search.
 */
public interface AuditSearcher {

    /**
     * @param searchCriteria what to match and which page to return.
     * @param sortCriteria the sort order; by timestamp, newest first, when null or empty.
     * @return the page and the total number of matches.
     */
    SearchResults searchAndCount(AuditSearchCriteria searchCriteria, AuditSortCriteria sortCriteria);
}
