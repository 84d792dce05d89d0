package com.ralnoro.svcs.jobexecution.client.impl;

import com.ralnoro.svcs.jobexecution.client.SASTaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A task that runs code lines on a workspace server.
 */
public class SASTask extends Task implements SASTaskInterface {

    private static final long serialVersionUID = 1L;

    private List<String> _sasCode = new ArrayList<String>();
    private boolean _persistingConnection;
    private boolean _persistingResultPackage;
    private boolean _readSASLogListingFromServer = true;

    public SASTask() {
    }

    public SASTask(String name, String description) {
        super(name, description);
    }

    public TaskType getType() { return TaskType.SAS_CODE; }

    public List<String> getSASCode() { return _sasCode; }

    public void setSASCode(List<String> sasCode) {
        _sasCode = (null == sasCode) ? new ArrayList<String>() : new ArrayList<String>(sasCode);
    }

    /**
     * Sets the code from one text, split into lines where the line pattern matches.
     */
    public void setSASCode(String source, String lineRegex) {
        setSASCode((null == source) ? null : Arrays.asList(source.split(lineRegex, -1)));
    }

    public boolean isPersistingConnection() { return _persistingConnection; }
    public void setPersistingConnection(boolean persistingConnection) { _persistingConnection = persistingConnection; }
    public boolean isPersistingResultPackage() { return _persistingResultPackage; }
    public void setPersistingResultPackage(boolean persistingResultPackage) { _persistingResultPackage = persistingResultPackage; }
    public boolean getReadSASLogListingFromServer() { return _readSASLogListingFromServer; }
    public void setReadSASLogListingFromServer(boolean readSASLogListingFromServer) {
        _readSASLogListingFromServer = readSASLogListingFromServer;
    }
}
