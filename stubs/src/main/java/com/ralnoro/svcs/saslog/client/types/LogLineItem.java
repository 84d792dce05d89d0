/*
 * Stand-in for the log service client types (svcs.saslog): log and listing lines as the job
 * execution service stores and returns them.
 */
package com.ralnoro.svcs.saslog.client.types;

/**
 * A line of a log, with its kind (line type, message type) and for application messages the application name.
 */
public class LogLineItem extends LineItem {

    private static final long serialVersionUID = 1L;

    private int _lineType;
    private LogMessageTypeEnum _messageType;
    private int _carriageControl;
    private String _applicationName;

    public int getLineType() { return _lineType; }
    public void setLineType(int lineType) { _lineType = lineType; }
    public LogMessageTypeEnum getMessageType() { return _messageType; }
    public void setMessageType(LogMessageTypeEnum messageType) { _messageType = messageType; }
    public int getCarriageControl() { return _carriageControl; }
    public void setCarriageControl(int carriageControl) { _carriageControl = carriageControl; }
    public String getApplicationName() { return _applicationName; }
    public void setApplicationName(String applicationName) { _applicationName = applicationName; }
}
