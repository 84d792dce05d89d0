/*
 * Combines TaskInterface with the stored-process path from StoredProcessTaskMethodsInterface. It
 * repeats the three connection, package and log switches of SASTaskInterface without extending it,
 * and lets output names be added one at a time.
 */
package com.ralnoro.svcs.jobexecution.client;

/**
 * A task that runs a stored process.
 */
public interface StoredProcessTaskInterface extends TaskInterface, StoredProcessTaskMethodsInterface {

    boolean isPersistingConnection();

    void setPersistingConnection(boolean persistingConnection);

    boolean isPersistingResultPackage();

    void setPersistingResultPackage(boolean persistingResultPackage);

    boolean getReadSASLogListingFromServer();

    void setReadSASLogListingFromServer(boolean readSASLogListingFromServer);

    void addOutputParameter(String name);
}
