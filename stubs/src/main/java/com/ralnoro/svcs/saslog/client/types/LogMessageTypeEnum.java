/*
 * Stand-in for the log service client types (svcs.saslog): log and listing lines as the job
 * execution service stores and returns them.
 */
package com.ralnoro.svcs.saslog.client.types;

/**
 * The kind of a log line: an error or warning of the code language, an application error or
 * message, a note or plain text.
 */
public enum LogMessageTypeEnum {
    SAS_ERROR,
    SAS_WARN,
    APP_ERROR,
    APP_MSG,
    SAS_NOTE,
    NORMAL
}
