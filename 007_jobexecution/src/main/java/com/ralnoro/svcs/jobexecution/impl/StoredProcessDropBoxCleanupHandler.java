package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.services.TransportException;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.publish.ResultPackageInterface;
import com.ralnoro.services.storedprocess.Execution2Interface;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.DropBox;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.StatefulServiceLifecycleEvent;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.StatefulServiceLifecycleEventListenerInterface;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * This handler cleans up the results of running a job. When the tracked result
 * package is removed from the drop box, the package is closed and the session
 * resources are released; on a stateful service lifecycle event the session
 * resources are released.
 * 
 */


public class StoredProcessDropBoxCleanupHandler implements
	DropBox.RemovalNotificationInterface,
	StatefulServiceLifecycleEventListenerInterface {
	
	private static final Logger LOGGER = Logger.getLogger(StoredProcessDropBoxCleanupHandler.class);

	private final ResultPackageInterface _resultPackage;
    private final Execution2Interface _executionCtx;
    private final StoredProcess2Interface _storedProcess;
    private final SecurityContextHelper _securityContext;
    private final ConnectionInterface _connection;
    
	/**
	 * Creates an instance of the StoredProcessDropBoxCleanupHandler.
	 * 
	 * @param pkg ResultPackgeInterface for the executed job.
	 * @param ctx Execution context for the executed job.
	 * @param sp StoredProcess2Interface object for the stored process.
	 * @param sechelper SecurityContextHelper for the SecurityContextHelper
	 * @param con To provide access to the ConnectionInterface
	 */	
	public StoredProcessDropBoxCleanupHandler(final ResultPackageInterface pkg,
	                                          final Execution2Interface ctx,
	                                          final StoredProcess2Interface sp,
	                                          final SecurityContextHelper sechelper,
	                                          final ConnectionInterface con) {
		super();
		
		this._resultPackage = pkg;
		this._executionCtx = ctx;
		this._storedProcess = sp;
		this._securityContext = sechelper;
		this._connection = con;
	}	
	
	
	/* (non-Javadoc)
	 * @see com.ralnoro.svcs.cluster.httpinvoker.stateful.DropBox.RemovalNotificationInterface#handleRemoval(com.ralnoro.svcs.cluster.httpinvoker.stateful.DropBox.RemovalEvent)
	 */
	public void handleRemoval(DropBox.RemovalEvent event) {
		// Only removal events of type 1 trigger cleanup; all other removal types are ignored.
		if (event.getType() == 1) {
			// Is the object we're tracking the same result package?
			if (event.getItem() instanceof ResultPackageInterface && event.getItem() == this._resultPackage) {
				cleanupPackageAndSession();				
			} else if (event.getItem() instanceof Object[]) {
				// Check for a two-element entry holding the result package first
				Object[] objs = ((Object[]) event.getItem());

				// Entries can also be two-element arrays with the result package in slot 0; only
				// that shape is recognised.
				if (objs.length == 2 && objs[0] instanceof ResultPackageInterface) {
					if (objs[0] == this._resultPackage) {
						cleanupPackageAndSession();
					}
				}
			}			
        }
	}
	
	private void cleanupSession() {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Destroying stored process execution context"); //$NON-NLS-1$
		}
		// Each step catches and logs its own failure so later steps still run and every resource
		// gets a chance to be released.
		Exception e = null;
        try {
        	_executionCtx.destroy();
        } catch (TransportException ex) {
        	e = ex;
        } catch (RemoteException ex) {
        	e = ex;
        } catch (IllegalStateException ex) {
        	e = ex;
        } catch (ConnectionFactoryException ex) {
        	e = ex;
		}
        if (e != null) {
        	LOGGER.error("Could not destroy stored process execution context after callback cleanup", e); //$NON-NLS-1$
        }

        if (LOGGER.isDebugEnabled()) {
        	LOGGER.debug("Destroying stored process object"); //$NON-NLS-1$
        }
		try {
			_storedProcess.destroy();
		} catch (RemoteException e2) {
			LOGGER.error("Could not destroy stored process object after callback cleanup", e2); //$NON-NLS-1$
		}
		
		// The connection may be null, but the other collaborators are used without a null check.
		if (_connection != null) {
			if (LOGGER.isDebugEnabled()) {
        	LOGGER.debug("Closing connection object"); //$NON-NLS-1$
			}
			this._connection.close();
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Destroying security context helper"); //$NON-NLS-1$
		}
		// Runs last so the user session outlives the execution, stored process and connection that
		// may still need it.
		_securityContext.destroy();		
	}	
	
	private void cleanupPackageAndSession() {
		Exception e = null;
        try {
        	if (LOGGER.isDebugEnabled()) {
        		LOGGER.debug("Closing result package"); //$NON-NLS-1$
        	}
        	// The package is closed before the session is torn down so the close can still use it.
        	_resultPackage.close();
        } catch (TransportException e2) {
        	e = e2;
        } catch (IllegalStateException e2) {
        	e = e2;
        } catch (RemoteException e2) {
        	e = e2;
		}
        
		if (e != null) {
			LOGGER.error("Could not close result package during callback cleanup", e); //$NON-NLS-1$
		}
		cleanupSession();
	}	


	/* (non-Javadoc)
	 * @see com.ralnoro.svcs.cluster.httpinvoker.stateful.StatefulServiceLifecycleEventListenerInterface#handleEvent(com.ralnoro.svcs.cluster.httpinvoker.stateful.StatefulServiceLifecycleEvent)
	 */
	public void handleEvent(StatefulServiceLifecycleEvent evt) {
		// Only event type 1 releases session resources; the result package is left open on this
		// path.
		switch (evt.getType()) {
        case 1:
        	//Cleanup resources
        	cleanupSession();
            break;
		}
	}

}
