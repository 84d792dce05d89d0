/*
 * Holds the settings of a task that runs a stored process named by a metadata path. It has the
 * inherited Task fields, the path, and the same connection, result package and log/listing flags
 * as the code task. getType is fixed at TaskType.STORED_PROCESS.
 */
package com.ralnoro.svcs.jobexecution.client.impl;

import com.ralnoro.svcs.jobexecution.client.StoredProcessTaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskType;

/**
 * A task that runs a stored process, given by its metadata path.
 */
public class StoredProcessTask extends Task implements StoredProcessTaskInterface {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setStoredProcessPath is called; no check is made on its form.
     */
    private String _storedProcessPath;
    private boolean _persistingConnection;
    private boolean _persistingResultPackage;
    /**
     * Starts true, as in the code task; the two persisting flags start false.
     */
    private boolean _readSASLogListingFromServer = true;

    public StoredProcessTask() {
    }

    public StoredProcessTask(String name, String description) {
        super(name, description);
    }

    public TaskType getType() { return TaskType.STORED_PROCESS; }

    public String getStoredProcessPath() { return _storedProcessPath; }
    public void setStoredProcessPath(String storedProcessPath) { _storedProcessPath = storedProcessPath; }
    public boolean isPersistingConnection() { return _persistingConnection; }
    public void setPersistingConnection(boolean persistingConnection) { _persistingConnection = persistingConnection; }
    public boolean isPersistingResultPackage() { return _persistingResultPackage; }
    public void setPersistingResultPackage(boolean persistingResultPackage) { _persistingResultPackage = persistingResultPackage; }
    public boolean getReadSASLogListingFromServer() { return _readSASLogListingFromServer; }
    public void setReadSASLogListingFromServer(boolean readSASLogListingFromServer) {
        _readSASLogListingFromServer = readSASLogListingFromServer;
    }
}
