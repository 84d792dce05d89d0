/*
 * Keeps the connections one submitted job holds, one per logical server, plus a connection fetched
 * lazily from the job's drop box. The job's reuse and keep-alive flags decide whether connections
 * are closed or kept. setSubmittedJob, called by the one-argument constructor, must run before any
 * other method, since they all read the job or its security helper.
 */
package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.DropBox;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.DropBoxItem;
import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JobResources {
	
    SubmittedJobInterface _submittedJob;
    SecurityContextHelper _securityContextHelper;
        
	ConnectionInterface _dropBoxConnection;
	/**
	 * A ConcurrentHashMap rejects null keys and values, so setConnection throws
	 * NullPointerException for either.
	 */
	Map<LogicalServerInterface, ConnectionInterface> _connections = 
		new ConcurrentHashMap<LogicalServerInterface, ConnectionInterface>();

	public JobResources() {
	}
	
	public JobResources(SubmittedJobInterface submittedJob) {
		setSubmittedJob(submittedJob);
	}
	
	public final void setSubmittedJob(SubmittedJobInterface submittedJob) {
		
		_submittedJob = submittedJob;
        _securityContextHelper = submittedJob.getSecurityContextHelper();
	    
	}
	
	public SessionContextInterface getSessionCtx() {
		return _securityContextHelper.getLocalSessionContext();
	}
	
	public void setConnection(LogicalServerInterface logicalServer, ConnectionInterface connection) {
		_connections.put(logicalServer, connection);
	}
	
	public Object getConnection(LogicalServerInterface logicalServer) {
		return _connections.get(logicalServer);
	}

    /**
     * The connection is removed and closed only when the job neither reuses connections nor is
     * kept alive; otherwise it stays mapped so a later queue can reuse it.
     */
    public void closeConnectionIfNotReusing(LogicalServerInterface logicalServer) {
		if(!_submittedJob.isReusingConnections() && !_submittedJob.isKeepAlive()) {
			ConnectionInterface connection = _connections.remove(logicalServer);
			if(null != connection)
				connection.close();                        	
		}                    
    }
    
	public void releaseResources() {
	    // With keep-alive, connections stay open, but the map is still cleared below, so this
	    // object no longer tracks them.
	    if(!_submittedJob.isKeepAlive()) {
			for(ConnectionInterface connection : _connections.values()) {
				connection.close();
			}
            if(_dropBoxConnection != null) {
                _dropBoxConnection.close();
            }
	    }
		_connections.clear();
	}

	
    /* Find a queue that can be used to share connections whenever possible */
	public ExecQueue findExecQIfSharingConnections(List<ExecQueue> execQs, List<String> requiredResources ) {
		// Returns the first queue, in list order, whose configured logical server is the same
		// instance as a key of a held connection and which offers every required resource. For
		// example, with queues A (server S, resources [x]) and B (S, [x, y]) and required [y], A
		// is rejected and B is returned. A null resource list accepts the first server match, and
		// a job that does not reuse connections always gets null.
		ExecQueue execQ = null;
		
		if(_submittedJob.isReusingConnections()) {
			  for(ExecQueue aExecQ : execQs) {
				  
				  for(LogicalServerInterface logicalServer : _connections.keySet() ) {
					  if(aExecQ.getConfigEntry().getLogicalServer() != logicalServer)
						  continue;
					  
					  execQ = aExecQ;
                        if(null == requiredResources) {
                    break;
                        }
                    
                        //if required resource does not exist, look for another queue
                        for(String requiredResource : requiredResources) {
                      if(!execQ.getConfigEntry().getResources().contains(requiredResource)) {
                          //reset field and look to next queue
                          execQ = null;
                          break;
				  }
			  }
					  // Map keys are distinct, so at most one key can be this queue's server; no
					  // further keys need checking.
					  break;
				  }
				  if(execQ != null)
					  break;
			  }
		}
		return execQ;
	}
	
    public Object getDropBoxConnection() {
        // Fetched once and cached; a job without a connection key gets null.
        if(null == _dropBoxConnection) {
	            String dropBoxKey = _submittedJob.getConnectionKey();
            if( null != dropBoxKey ) {
            	DropBox dropBox = _submittedJob.getDropBox();
	                Object dropBoxItem = dropBox.retrieve(dropBoxKey);
                // A missing item or one that is not a wrapped connection fails this test and
                // raises IllegalArgumentException.
                if(dropBoxItem instanceof DropBoxItem && (((DropBoxItem)dropBoxItem).getItem() instanceof ConnectionInterface)) {
                    _dropBoxConnection = (ConnectionInterface)((DropBoxItem)dropBoxItem).getItem();
	            } else {
                    throw new IllegalArgumentException("Drop box item was not of the expected type.");
	            }
	        }
	    }
        return _dropBoxConnection;
	    }
	}
