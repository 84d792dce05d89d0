package com.ralnoro.svcs.jobexecution.client;

/**
 * The stored process a task runs, by its metadata path.
 */
public interface StoredProcessTaskMethodsInterface {

    /**
     * StoredProcessTaskInterface takes these accessors from this interface.
     */
    String getStoredProcessPath();

    void setStoredProcessPath(String storedProcessPath);
}
