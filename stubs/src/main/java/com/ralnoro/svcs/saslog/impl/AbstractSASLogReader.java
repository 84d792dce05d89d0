/*
 * Stand-in for the log service's log readers (svcs.saslog): reads the log and listing a run wrote,
 * stores the lines and builds the log summary.
 */
package com.ralnoro.svcs.saslog.impl;

import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.svcs.saslog.SASLogException;
import com.ralnoro.svcs.saslog.SASLogPersistenceInterface;
import com.ralnoro.svcs.saslog.client.ApplicationMessage;
import com.ralnoro.svcs.saslog.client.types.LogMessageTypeEnum;
import com.ralnoro.svcs.saslog.client.types.SASLogSummary;
import com.ralnoro.svcs.saslog.client.types.TaskLineItem;
import com.ralnoro.svcs.saslog.client.types.TaskLineItemList;
import com.ralnoro.svcs.saslog.client.types.TaskLogLineItem;
import com.ralnoro.svcs.saslog.client.types.TaskLogLineItemList;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Reads the log and listing of a run in buffers of lines, stores them through the persistence (when
 * one is set) and fills the log summary with the errors, warnings and application messages.
 */
public abstract class AbstractSASLogReader {

    private static final Logger LOGGER = Logger.getLogger(AbstractSASLogReader.class);

    /* Number of lines read at a time unless set otherwise. */
    public static final int DEFAULT_BUFFER_SIZE = 1000;

    private final SASLogSummary _summary;
    private final String _name;
    private int _bufferSize = DEFAULT_BUFFER_SIZE;
    private SASLogPersistenceInterface _persistence;
    private boolean _readSASLogListing = true;

    protected AbstractSASLogReader(SASLogSummary summary, String name) {
        _summary = summary;
        _name = name;
    }

    public void setBufferSize(int bufferSize) {
        _bufferSize = (0 < bufferSize) ? bufferSize : DEFAULT_BUFFER_SIZE;
    }

    public void setPersistence(SASLogPersistenceInterface persistence) {
        _persistence = persistence;
    }

    public void setReadSASLogListing(boolean readSASLogListing) {
        _readSASLogListing = readSASLogListing;
    }

    /** Returns at most numLines log lines not read yet, their types in lineTypes. */
    protected abstract String[] nextLogLines(int numLines, int[] lineTypes) throws Exception;

    /** Returns at most numLines listing lines not read yet. */
    protected abstract String[] nextListingLines(int numLines) throws Exception;

    /**
     * Reads the whole log (and listing) of the run for the task.
     */
    public void read(String taskID) throws SASLogException {
        _summary.setTaskID(taskID);
        if (null != _persistence) {
            _persistence.readStarted(taskID, new Date());
        }
        try {
            int lineNumber = 0;
            int[] lineTypes = new int[_bufferSize];
            String[] lines;
            while (0 < (lines = nextLogLines(_bufferSize, lineTypes)).length) {
                TaskLogLineItemList items = new TaskLogLineItemList();
                for (int i = 0; i < lines.length; i++) {
                    TaskLogLineItem item = new TaskLogLineItem();
                    item.setTaskID(taskID);
                    item.setLine(lines[i]);
                    item.setLineNumber(++lineNumber);
                    item.setLineType(lineTypes[i]);
                    item.setMessageType(messageType(lines[i], lineTypes[i]));
                    items.getItems().add(item);
                    summarize(item);
                }
                if (null != _persistence) {
                    _persistence.insertTaskLogEntries(items);
                }
            }
            _summary.setNumLogLines(lineNumber);
            if (_readSASLogListing) {
                lineNumber = 0;
                while (0 < (lines = nextListingLines(_bufferSize)).length) {
                    TaskLineItemList items = new TaskLineItemList();
                    for (String line : lines) {
                        TaskLineItem item = new TaskLineItem();
                        item.setTaskID(taskID);
                        item.setLine(line);
                        item.setLineNumber(++lineNumber);
                        items.getItems().add(item);
                    }
                    if (null != _persistence) {
                        _persistence.insertTaskListEntries(items);
                    }
                }
                _summary.setNumListingLines(lineNumber);
            }
        } catch (SASLogException e) {
            throw e;
        } catch (Exception e) {
            throw new SASLogException("Unable to read the log of " + _name, e);
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Read log of " + _name + ": " + _summary);
        }
        if (null != _persistence) {
            _persistence.readCompleted(_summary, new Date());
        }
    }

    private static LogMessageTypeEnum messageType(String line, int lineType) {
        if (ApplicationMessage.isApplicationError(line)) {
            return LogMessageTypeEnum.APP_ERROR;
        }
        if (ApplicationMessage.isApplicationMessage(line)) {
            return LogMessageTypeEnum.APP_MSG;
        }
        switch (lineType) {
            case ILanguageService.LINE_TYPE_ERROR:
                return LogMessageTypeEnum.SAS_ERROR;
            case ILanguageService.LINE_TYPE_WARNING:
                return LogMessageTypeEnum.SAS_WARN;
            case ILanguageService.LINE_TYPE_NOTE:
                return LogMessageTypeEnum.SAS_NOTE;
            default:
                return LogMessageTypeEnum.NORMAL;
        }
    }

    private void summarize(TaskLogLineItem item) {
        switch (item.getMessageType()) {
            case SAS_ERROR:
                _summary.getSASErrors().getItems().add(item);
                break;
            case SAS_WARN:
                _summary.getSASWarnings().getItems().add(item);
                break;
            case APP_ERROR:
                item.setApplicationName(ApplicationMessage.getApplicationName(item.getLine()));
                _summary.getApplicationErrors().getItems().add(item);
                break;
            case APP_MSG:
                item.setApplicationName(ApplicationMessage.getApplicationName(item.getLine()));
                _summary.getApplicationMessages().getItems().add(item);
                break;
            default:
                break;
        }
    }
}
