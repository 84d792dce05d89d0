/*
 * A serializable set of filters and paging values passed to AuditSearcher.searchAndCount, holding
 * only what the setters store; matching is done by the searcher.
 */
package com.ralnoro.svcs.audit.client;

import java.io.Serializable;
import java.util.Calendar;

/**
 * What an audit search matches (each criterion that is not null) and which page of the matches it
 * returns: at most limit records (all when limit is 0) from startPosition (0 is the first).
 */
public class AuditSearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both dates are kept as the Calendar objects given, not copied, so changing one after setting
     * it alters the criteria.
     */
    private Calendar startDate;
    private Calendar endDate;
    private String actionType;
    private String objectId;
    private String objectType;
    private String user;
    /**
     * With no setter called, limit and startPosition are both 0, which asks for every match from
     * the first. With limit 20 and startPosition 40 the search returns matches 41 to 60, the third
     * page of 20.
     */
    private int limit;
    private int startPosition;

    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }
}
