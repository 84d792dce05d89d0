package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.session.SessionContextInterface;

/**
 * Facilitates the sharing of task-execution and state-tracking objects between
 * a submitted task and either an executing task or task listing.
 */
public class TaskResources {

	/**
	 * Set at construction; the session context and connection start null until their setters are
	 * called.
	 */
	private InformationServiceInterface _infoService;
	private SessionContextInterface _sessionCtx;
	private ConnectionInterface _connection;
	
	/**
	 * Creates an instance containing task-execution and state-tracking objects.
	 * @param infoService an object to access data stored in a metadata repository.
	 */
	public TaskResources(InformationServiceInterface infoService) {
		// The setter is final so calling it from the constructor cannot run an overridden version
		// on a partly built object.
		setInfoService(infoService);
	}
	
	/**
	 * Sets the object that accesses metadata.
	 * @param infoService an object to access metadata.
	 */
	public final void setInfoService(InformationServiceInterface infoService) {
		_infoService = infoService;
	}
	
	/**
	 * Returns the object used to access metadata.
	 * @return the object used to access metadata.
	 */
	public InformationServiceInterface getInfoService() {
		return _infoService;
	}
	
	/**
	 * Sets the SAS session context to use.
	 * @param sessionCtx the SAS session context to use.
	 */
	public void setSessionCtx(SessionContextInterface sessionCtx) {
		_sessionCtx = sessionCtx;
	}
	
	/**
	 * Returns the SAS session context to use.
	 * @return the SAS session context to use.
	 */
	public SessionContextInterface getSessionCtx() {
		return _sessionCtx;
	}
	
	/**
	 * Sets the object used to access the workspace server.
	 * Can be <code>null</code> or it can be a connection to a workspace server.
	 * @param connection the object used to access the workspace server.
	 */
	public void setConnection(ConnectionInterface connection) {
		// Null is an accepted value meaning no workspace server connection is held.
		_connection = connection;
	}

	/**
	 * Returns the object used to access the workspace server. Can be <code>null</code>.
	 * @return the object used to access the workspace server.
	 */
	public ConnectionInterface getConnection() {
		// Callers must handle null, since the connection is optional.
		return _connection;
	}
	
}
