/*
 * Extends TaskInterface with a body of code held as a list of lines and three switches: keeping
 * the connection, keeping the result package, and reading the log and listing from the server.
 */
package com.ralnoro.svcs.jobexecution.client;

import java.util.List;

/**
 * A task that runs code lines on a workspace server.
 */
public interface SASTaskInterface extends TaskInterface {

    List<String> getSASCode();

    void setSASCode(List<String> sasCode);

    boolean isPersistingConnection();

    void setPersistingConnection(boolean persistingConnection);

    boolean isPersistingResultPackage();

    void setPersistingResultPackage(boolean persistingResultPackage);

    /**
     * Uses a get prefix although it returns boolean, unlike the two is-prefixed flags above.
     */
    boolean getReadSASLogListingFromServer();

    void setReadSASLogListingFromServer(boolean readSASLogListingFromServer);
}
