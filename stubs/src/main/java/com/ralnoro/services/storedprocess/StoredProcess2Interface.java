/*
 * Stand-in for the stored process service (services.storedprocess): a stored process ready to run.
 */
package com.ralnoro.services.storedprocess;

import com.ralnoro.prompts.InvalidPromptValueException;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.ConnectionInterface;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A stored process: its parameters, prompts and outputs, and how to run it.
 */
public interface StoredProcess2Interface {

    /** Server type of a stored process that runs on a stored process server. */
    int SERVER_TYPE_STORED_PROCESS = 1;
    /** Server type of a stored process that runs on a workspace server. */
    int SERVER_TYPE_WORKSPACE = 2;

    void setParameterValue(String name, Object value) throws ServiceException, RemoteException, InvalidPromptValueException;

    void setParameterValues(PromptValuesInterface promptValues) throws ServiceException, RemoteException;

    PromptValuesInterface getPromptValues() throws ServiceException, RemoteException;

    List<OutputParameterInterface> getOutputParameters() throws ServiceException, RemoteException;

    int getServerType() throws RemoteException;

    boolean isPackageCapable() throws RemoteException;

    /** Starts a run on the connection. */
    Execution2Interface execute(boolean async, Object streams, boolean resultPackage, ConnectionInterface connection)
        throws ServiceException, RemoteException, ExecutionException;

    void destroy() throws RemoteException;
}
