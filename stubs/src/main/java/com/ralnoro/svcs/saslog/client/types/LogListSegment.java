/*
 * Stand-in for the log service client types (svcs.saslog): log and listing lines as the job
 * execution service stores and returns them.
 */
package com.ralnoro.svcs.saslog.client.types;

import java.io.Serializable;

/**
 * A segment of the log or listing lines of a task: lineCount lines from the 1-based startLine.
 */
public class LogListSegment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _taskID;
    private int _startLine;
    private int _lineCount;

    public String getTaskID() { return _taskID; }
    public void setTaskID(String taskID) { _taskID = taskID; }
    public int getStartLine() { return _startLine; }
    public void setStartLine(int startLine) { _startLine = startLine; }
    public int getLineCount() { return _lineCount; }
    public void setLineCount(int lineCount) { _lineCount = lineCount; }

    /**
     * Returns a copy of this segment.
     */
    public LogListSegment newLogListSegment() {
        LogListSegment segment = new LogListSegment();
        segment.setTaskID(_taskID);
        segment.setStartLine(_startLine);
        segment.setLineCount(_lineCount);
        return segment;
    }
}
