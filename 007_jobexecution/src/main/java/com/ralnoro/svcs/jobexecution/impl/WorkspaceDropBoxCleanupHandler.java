package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.services.TransportException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.publish.ResultPackageInterface;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.DropBox;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.StatefulServiceLifecycleEvent;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.StatefulServiceLifecycleEventListenerInterface;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * Handles cleanup of workspace resources (the result package and connection).
 * <p>This class uses behavior spread over two callback points:
 * <ol><li>{@link DropBox.RemovalNotificationInterface}: when the drop box removes
 * the result package, the result package and the connection are closed, and</li>
 * <li>{@link StatefulServiceLifecycleEventListenerInterface}: when a stateful
 * service lifecycle event asks to release resources, the connection is closed.</li></ol>
 */
public class WorkspaceDropBoxCleanupHandler implements DropBox.RemovalNotificationInterface,
	StatefulServiceLifecycleEventListenerInterface {

	/**
	 * Debug messages are built only when debug logging is enabled.
	 */
	private final static Logger LOGGER = Logger.getLogger(WorkspaceDropBoxCleanupHandler.class);
	
	private final ResultPackageInterface _resultPackage;
	private final ConnectionInterface _connection;
	
	/**
	 * Creates this object.
	 */
	public WorkspaceDropBoxCleanupHandler(ResultPackageInterface rp, ConnectionInterface con) {
		_resultPackage = rp;
		_connection = con;
	}
	
	/** Closes the SAS connection, if there is one. */
	private void cleanupConnection() {
		// A null connection is allowed, and then there is nothing to close.
		if (_connection != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Closing connection object");
			}
			_connection.close();
		}
	}
	
	/**
	 * Closes the result package and then closes the connection. Logs an
	 * {@code ERROR} if the result package cannot be closed.
	 */
	private void cleanupPackageAndConnection() {
		Exception exception = null;
		try {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Closing result package");
			}
			_resultPackage.close();
		} catch (TransportException e) {
			// Each close failure is only recorded so that the connection is still closed
			// afterwards.
			exception = e;
		} catch (IllegalStateException e) {
			exception = e;
		} catch (RemoteException e) {
			exception = e;
		}
		
		if (exception != null) {
			LOGGER.error("Could not close result package during callback cleanup", exception);
		}
		// Runs whether or not the result package closed, so the connection is always released.
		cleanupConnection();
	}
	
	/**
	 * Implementation of <code>DropBox.RemovalNotificationInterface</code>; 
     * closes the result package and the connection when the removed item is
     * this handler's result package, or a two-element array whose first
     * element is this handler's result package.
	 * <p>Only events of type 1 are handled; other events have no impact.
	 * 
	 * @param event a DropBox removal event.
	 */
	@Override
	public void handleRemoval(DropBox.RemovalEvent event) {
		Object data = null;
		switch (event.getType()) {
			case 1:
				data = event.getItem();
				// Matched by identity, so only this handler's own package instance triggers
				// cleanup.
				if ((data instanceof ResultPackageInterface) && (data == _resultPackage)) {
					cleanupPackageAndConnection();
				} else if (data instanceof Object[]) {
					Object[] dataArray = (Object[]) data;
					// A paired item is accepted only when it has exactly two elements and the
					// first is this handler's package instance.
					if (dataArray.length == 2 && dataArray[0] instanceof ResultPackageInterface && dataArray[0] == _resultPackage) {
						cleanupPackageAndConnection();
	    	    	}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Closes the connection object when a stateful service lifecycle event
	 * of type 1 is received. Other event types are ignored.
	 * 
	 * @param event an event that indicates when to free resources.
	 * Cannot be <code>null</code>.
	 */
	@Override
	public void handleEvent(StatefulServiceLifecycleEvent event) {
		// Only the connection is closed here; the result package is left for the drop box removal
		// callback.
		switch (event.getType()) {
			case 1:
				cleanupConnection();
				break;
			default:
				break;
		}		
	}

}
