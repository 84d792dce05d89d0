package com.ralnoro.svcs.jobexecution.client;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Options to select jobs: execution state, execution type, keywords (all of them, or any of them when
 * ORed) and the latest submission date. A null option does not restrict the selection.
 */
public class JobQueryOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    private ExecutionState _executionState;
    private JobExecutionType _executionType;
    private Set<String> _keywords = new HashSet<String>();
    /**
     * False by default, so every keyword given must match.
     */
    private boolean _keywordsORed;
    private Date _submittedDate;

    public ExecutionState getExecutionState() { return _executionState; }
    public void setExecutionState(ExecutionState executionState) { _executionState = executionState; }
    public JobExecutionType getExecutionType() { return _executionType; }
    public void setExecutionType(JobExecutionType executionType) { _executionType = executionType; }
    /**
     * Returns the set the query holds, not a copy, so adding to it changes the query.
     */
    public Set<String> getKeywords() { return _keywords; }
    public void setKeywords(Set<String> keywords) {
        // Null becomes an empty set, so the keyword option is never null. A given set is kept as
        // is, so the caller's later changes affect the query.
        _keywords = (null == keywords) ? new HashSet<String>() : keywords;
    }
    public boolean isKeywordsORed() { return _keywordsORed; }
    public void setKeywordsORed(boolean keywordsORed) { _keywordsORed = keywordsORed; }
    public Date getSubmittedDate() { return _submittedDate; }
    public void setSubmittedDate(Date submittedDate) { _submittedDate = submittedDate; }
}
