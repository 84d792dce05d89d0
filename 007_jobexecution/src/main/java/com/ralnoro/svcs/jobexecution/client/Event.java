package com.ralnoro.svcs.jobexecution.client;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * An event of the job execution service (a job was queued, started, completed or triggered), as it is
 * sent to the event senders (which write it out through toString).
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _name;
    private String _action;
    private Date _time;
    private String _jobId;
    private String _jobName;
    private Set<String> _jobKeywords = new HashSet<String>();

    public void setName(String name) { _name = name; }
    public void setAction(String action) { _action = action; }
    public void setTime(Date time) { _time = time; }
    public void setJobId(String jobId) { _jobId = jobId; }
    public void setJobName(String jobName) { _jobName = jobName; }
    public void setJobKeywords(Set<String> jobKeywords) {
        // The given set is copied, so later changes by the caller do not show in the event. A null
        // set becomes an empty one.
        _jobKeywords = (null == jobKeywords) ? new HashSet<String>() : new HashSet<String>(jobKeywords);
    }

    public String toString() {
        // Unset fields print as "null". Keywords print in HashSet iteration order, which is not
        // fixed.
        return _name + '[' + _action + "][jobId=" + _jobId + "][jobName=" + _jobName + "][keywords=" + _jobKeywords
               + "][time=" + _time + ']';
    }
}
