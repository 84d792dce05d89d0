/*
 * Stand-in for the log service client types (svcs.saslog): log and listing lines as the job
 * execution service stores and returns them.
 */
package com.ralnoro.svcs.saslog.client.types;

import java.io.Serializable;

/**
 * A line of a listing (or of a log), with its 1-based line number.
 */
public class LineItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _line;
    private int _lineNumber;

    public String getLine() { return _line; }
    public void setLine(String line) { _line = line; }
    public int getLineNumber() { return _lineNumber; }
    public void setLineNumber(int lineNumber) { _lineNumber = lineNumber; }
}
