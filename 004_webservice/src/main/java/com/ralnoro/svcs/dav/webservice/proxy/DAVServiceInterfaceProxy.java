/*
 * Client-side proxy that turns each DAV operation into a web-service call. A request object is
 * built through the client ObjectFactory, wrapped as a JAXBElement, and sent by a new ProxyHelper
 * to the endpoint URL that the constructor looked up in the service registry, under an action URI
 * specific to that operation. After the call, each method reads the helper's fault. If there is
 * none, the response element is unwrapped and its single value is returned. In the methods
 * declared to throw DAVExceptionHolder, a DAVException fault is wrapped in that holder, and any
 * other fault is rethrown as a RuntimeException. The endpoint URL and the optional token-service
 * client are the only shared state, and setStsClient must run before the calls that should carry
 * that client.
 */
package com.ralnoro.svcs.dav.webservice.proxy;

import com.ralnoro.svcs.commons.webservice.client.ProxyHelper;
import com.ralnoro.svcs.commons.webservice.client.SecurityTokenServiceClient;
import com.ralnoro.svcs.commons.webservice.client.ServiceRegistryClient;

import javax.xml.bind.JAXBElement;

/**
 * Implements the generated DAVServiceInterface by delegating every operation to a remote endpoint.
 * No result is cached, so each method call produces exactly one remote call. The only per-instance
 * state is the resolved URL and the token-service client.
 */
public class DAVServiceInterfaceProxy implements java.io.Serializable, com.ralnoro.svcs.dav.webservice.client.DAVServiceInterface {
	private static final long serialVersionUID = 1L;
	/**
	 * Endpoint address that every operation posts to. Only the constructor assigns it, so it stays
	 * fixed for the life of the proxy even if the registry changes later.
	 */
	private String url;
	/**
	 * Token-service client handed to every ProxyHelper. It stays null until setStsClient is
	 * called, and that null is what the helpers then receive.
	 */
	private SecurityTokenServiceClient stsClient;

	
	/**
	 * Resolves the endpoint once, at construction time, through a registry client built from the
	 * given registry URL. A registry that cannot be reached surfaces here, not on the first
	 * operation, and the registry is not consulted again afterwards.
	 */
	public DAVServiceInterfaceProxy(String serviceRegistryUrl) {
		ServiceRegistryClient srClient = new ServiceRegistryClient(serviceRegistryUrl);
		// Fetches the registry's service list first, so the lookup on the next line reads entries
		// obtained by this same client.
		srClient.obtainServices();
		// "DAVService" is the registry key for this endpoint. Whatever the registry returns for it
		// is stored as is, with no check on the value.
		url = srClient.getServiceURL("DAVService");
	}

	/**
	 * Replaces the token-service client used by later calls. Each operation builds its own helper
	 * and reads this field at call time, so the change applies from the next call onward, and
	 * calls already built keep the client they read.
	 */
	public void setStsClient(SecurityTokenServiceClient stsClient){
		this.stsClient = stsClient;
	}

	
	/**
	 * Stores content at objectPath. The interface gives this method no checked exception, so it
	 * has no DAVException branch: every fault, whatever its type, leaves as a RuntimeException.
	 */
	public void createItem(String objectPath, byte[] content) {
    	// Action URI naming the remote operation. Each method uses a distinct URI that must match
    	// the operation the request element describes.
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/createItem";
        // A new ObjectFactory is created for each use. The factory returns an empty request type,
        // and the setters below fill it in.
        com.ralnoro.svcs.dav.webservice.client.CreateItemDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createCreateItemDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setContent(content);
        
        // Wraps the request in its element declaration so the marshaller has an element name for
        // the payload root. The bare type object carries no element name of its own.
        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createCreateItemDAVServiceInterfaceRequest(arg);
        // The helper is local to this call, so no marshalling or fault state carries over between
        // operations or threads. The second argument names the client package that holds the
        // generated request and response classes.
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	// Both the token client and the security policy must be set before the call, so that this
	 	// request is sent with them.
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	// Classpath-style resource path of the security policy. Every operation in this class
	 	// passes the same path.
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // The return value is ignored because the operation yields nothing. Success or failure is
        // read only from getFault afterwards.
        helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	 		return;
	 	} else {
	 		// Runtime faults are rethrown as a new RuntimeException that carries only the original
	 		// message. The original class and stack trace are not attached, so callers cannot
	 		// catch the specific subtype.
	 		if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		// Reached for a non-runtime fault. Its toString is appended to a fixed prefix, so
	    		// a fault printing as "X" yields the message "Unknown Exception thrown: X".
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}
    }

    /**
     * Same store as createItem, with destroyContext added to the request, but the interface lets
     * this variant report a DAVException as the checked DAVExceptionHolder. The flag is only
     * forwarded; nothing here acts on it.
     */
    public void createItemWithContext(String objectPath, byte[] content, boolean destroyContext) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/createItemWithContext";
        com.ralnoro.svcs.dav.webservice.client.CreateItemWithContextDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createCreateItemWithContextDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setContent(content);
        // The boolean is copied into the request unchanged; its effect is decided by the remote
        // side.
        arg.setDestroyContext(destroyContext);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createCreateItemWithContextDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	 		return;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Fetches the bytes stored at objectPath. With no fault, the response document is unwrapped in
     * two steps: the JAXBElement is cast first, and then its value is read.
     */
    public byte[] getItem(String objectPath) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/getItem";
        com.ralnoro.svcs.dav.webservice.client.GetItemDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createGetItemDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        
        
        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createGetItemDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // Unlike the void operations, this method keeps the helper's return value, because the
        // content travels back in it.
        Object retDoc = helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
        	// The cast is unchecked. It relies on the response element for this action being of
        	// the matching GetItem response type, and a mismatch would appear only as a
        	// ClassCastException when the value is read.
        	JAXBElement<com.ralnoro.svcs.dav.webservice.client.GetItemDAVServiceInterfaceResponseType> retDocType  = (JAXBElement<com.ralnoro.svcs.dav.webservice.client.GetItemDAVServiceInterfaceResponseType>)retDoc;
        	com.ralnoro.svcs.dav.webservice.client.GetItemDAVServiceInterfaceResponseType retType = (com.ralnoro.svcs.dav.webservice.client.GetItemDAVServiceInterfaceResponseType) retDocType.getValue();
        	// The byte array is returned exactly as the response object holds it, with no copy and
        	// no check for null or empty content.
        	byte[] retArg = retType.getContent();
        	  
        	return retArg;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Reads an item like getItem, but also sends destroyContext. The fault handling is the same:
     * success returns the content bytes, a DAVException becomes a DAVExceptionHolder, and anything
     * else becomes a RuntimeException.
     */
    public byte[] getItemWithContext(String objectPath, boolean destroyContext) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/getItemWithContext";
        com.ralnoro.svcs.dav.webservice.client.GetItemWithContextDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createGetItemWithContextDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setDestroyContext(destroyContext);
        
        
        
        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createGetItemWithContextDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // The response arrives as an Object, so the type of the wrapped value is fixed by the
        // casts below, not by the call.
        Object retDoc = helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
        	// The cast must name the WithContext response type. Reusing the plain GetItem type
        	// here would not match the element this action returns.
        	JAXBElement<com.ralnoro.svcs.dav.webservice.client.GetItemWithContextDAVServiceInterfaceResponseType> retDocType  = (JAXBElement<com.ralnoro.svcs.dav.webservice.client.GetItemWithContextDAVServiceInterfaceResponseType>)retDoc;
        	com.ralnoro.svcs.dav.webservice.client.GetItemWithContextDAVServiceInterfaceResponseType retType = (com.ralnoro.svcs.dav.webservice.client.GetItemWithContextDAVServiceInterfaceResponseType) retDocType.getValue();
        	byte[] retArg = retType.getContent();
        	  
        	return retArg;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	 	// Fallback for faults that are neither a DAVException nor a RuntimeException. The message
	 	// comes from the fault's toString.
	 	throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
    }


    /**
     * Fetches an item through the getItemForceRefresh action. Apart from that action URI and the
     * request and response types, it follows getItem step for step and returns the response
     * content bytes.
     */
    public byte[] getItemForceRefresh(String objectPath) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/getItemForceRefresh";
        com.ralnoro.svcs.dav.webservice.client.GetItemForceRefreshDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createGetItemForceRefreshDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        
        
        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createGetItemForceRefreshDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // The helper result is kept for unwrapping. Its meaning is valid only when getFault
        // returns null right after.
        Object retDoc = helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
        		JAXBElement<com.ralnoro.svcs.dav.webservice.client.GetItemForceRefreshDAVServiceInterfaceResponseType> retDocType  = (JAXBElement<com.ralnoro.svcs.dav.webservice.client.GetItemForceRefreshDAVServiceInterfaceResponseType>)retDoc;
        		com.ralnoro.svcs.dav.webservice.client.GetItemForceRefreshDAVServiceInterfaceResponseType retType = (com.ralnoro.svcs.dav.webservice.client.GetItemForceRefreshDAVServiceInterfaceResponseType) retDocType.getValue();
        		// The content is read from the ForceRefresh response type, whose accessor has the
        		// same name as in getItem.
        		byte[] retArg = retType.getContent();
        		  
        		return retArg;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 	}
	 	throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
    }


    /**
     * Combines the force-refresh fetch with the destroyContext flag. Request construction,
     * unwrapping of the response content and fault mapping mirror the other item reads.
     */
    public byte[] getItemForceRefreshWithContext(String objectPath, boolean destroyContext) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/getItemForceRefreshWithContext";
        com.ralnoro.svcs.dav.webservice.client.GetItemForceRefreshWithContextDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createGetItemForceRefreshWithContextDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setDestroyContext(destroyContext);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createGetItemForceRefreshWithContextDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // Return path: with no fault, the value wrapped in this document is the
        // ForceRefreshWithContext response whose content is returned below.
        Object retDoc = helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
        		JAXBElement<com.ralnoro.svcs.dav.webservice.client.GetItemForceRefreshWithContextDAVServiceInterfaceResponseType> retDocType  = (JAXBElement<com.ralnoro.svcs.dav.webservice.client.GetItemForceRefreshWithContextDAVServiceInterfaceResponseType>)retDoc;
        		com.ralnoro.svcs.dav.webservice.client.GetItemForceRefreshWithContextDAVServiceInterfaceResponseType retType = (com.ralnoro.svcs.dav.webservice.client.GetItemForceRefreshWithContextDAVServiceInterfaceResponseType) retDocType.getValue();
        		byte[] retArg = retType.getContent();
        		  
        		return retArg;
		 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		// The holder is thrown as a checked exception, which this method declares. The
	     		// wrapped DAVException is set on the holder before the throw.
	     		throw e;
		 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 	}
	 	throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
    }

    /**
     * Asks whether an item exists at objectPath and returns the response's boolean. This method
     * has no DAVException branch, so every fault becomes a RuntimeException.
     */
    public boolean itemExists(String objectPath) {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/itemExists";
        com.ralnoro.svcs.dav.webservice.client.ItemExistsDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createItemExistsDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        
        
        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createItemExistsDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // A fault means there is no usable answer, so the method throws instead of returning
        // false. Callers cannot read a failed call as "absent".
        Object retDoc = helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
        	JAXBElement<com.ralnoro.svcs.dav.webservice.client.ItemExistsDAVServiceInterfaceResponseType> retDocType  = (JAXBElement<com.ralnoro.svcs.dav.webservice.client.ItemExistsDAVServiceInterfaceResponseType>)retDoc;
        	com.ralnoro.svcs.dav.webservice.client.ItemExistsDAVServiceInterfaceResponseType retType = (com.ralnoro.svcs.dav.webservice.client.ItemExistsDAVServiceInterfaceResponseType) retDocType.getValue();
        	// The primitive boolean comes from isItemExists on the response object.
        	boolean retArg = retType.isItemExists();
            
        	return retArg;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 	}
	 	throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
    }

    /**
     * Existence check that also forwards destroyContext. Unlike itemExists, it declares
     * DAVExceptionHolder and maps DAVException faults into it.
     */
    public boolean itemExistsWithContext(String objectPath, boolean destroyContext) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/itemExistsWithContext";
        com.ralnoro.svcs.dav.webservice.client.ItemExistsWithContextDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createItemExistsWithContextDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setDestroyContext(destroyContext);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createItemExistsWithContextDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // The call result is used only when the fault is null. The boolean answer then lies inside
        // the wrapped ItemExistsWithContext response.
        Object retDoc = helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
       		JAXBElement<com.ralnoro.svcs.dav.webservice.client.ItemExistsWithContextDAVServiceInterfaceResponseType> retDocType  = (JAXBElement<com.ralnoro.svcs.dav.webservice.client.ItemExistsWithContextDAVServiceInterfaceResponseType>)retDoc;
       		com.ralnoro.svcs.dav.webservice.client.ItemExistsWithContextDAVServiceInterfaceResponseType retType = (com.ralnoro.svcs.dav.webservice.client.ItemExistsWithContextDAVServiceInterfaceResponseType) retDocType.getValue();
       		boolean retArg = retType.isItemExists();
           
        	return retArg;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 	}
	 	throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
    }

    /**
     * Overwrites the content stored at objectPath. Like createItem, it returns nothing, but here a
     * DAVException fault is surfaced as the checked holder.
     */
    public void updateItem(String objectPath, byte[] content) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/updateItem";
        com.ralnoro.svcs.dav.webservice.client.UpdateItemDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createUpdateItemDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        // The content array is set on the request object itself, so changes the caller makes to
        // the array before marshalling would be sent.
        arg.setContent(content);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createUpdateItemDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // Only side effects are expected from the call, so the result is discarded and the fault
        // alone decides the outcome.
        helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	 		return;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Update variant that also sends destroyContext. All three arguments go into the request
     * object before it is wrapped.
     */
    public void updateItemWithContext(String objectPath, byte[] content, boolean destroyContext) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/updateItemWithContext";
        com.ralnoro.svcs.dav.webservice.client.UpdateItemWithContextDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createUpdateItemWithContextDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setContent(content);
        arg.setDestroyContext(destroyContext);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createUpdateItemWithContextDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);	
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // The result is not needed. getFault must be read after this call, because the helper only
        // records the outcome during it.
        helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	 		return;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Renames the item at objectPath to newName through the renameItem action. Both strings are
     * passed through without checks, so empty or null names reach the request as given.
     */
    public void renameItem(String objectPath, String newName) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/renameItem";
        com.ralnoro.svcs.dav.webservice.client.RenameItemDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createRenameItemDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setNewName(newName);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createRenameItemDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // There is no return value to read. Completing without an exception is the only success
        // signal the caller gets.
        helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	 		return;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Rename variant that also carries destroyContext. Fault mapping matches renameItem, including
     * the holder for DAVException.
     */
    public void renameItemWithContext(String objectPath, String newName, boolean destroyContext) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/renameItemWithContext";
        com.ralnoro.svcs.dav.webservice.client.RenameItemWithContextDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createRenameItemWithContextDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setNewName(newName);
        arg.setDestroyContext(destroyContext);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createRenameItemWithContextDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);	
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // The call goes to the same URL as every other operation, and only the action URI and the
        // request element select the rename-with-context behaviour.
        helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	 		return;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Deletes the item at objectPath. Only the path is sent, and completion without an exception
     * is the success result.
     */
    public void deleteItem(String objectPath) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/deleteItem";
        com.ralnoro.svcs.dav.webservice.client.DeleteItemDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createDeleteItemDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createDeleteItemDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);	
		helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // Failures are reported through getFault, which the branches below dispatch on.
        helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	 		return;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Delete variant that also forwards destroyContext. Its request type adds that flag to the
     * path.
     */
    public void deleteItemWithContext(String objectPath, boolean destroyContext) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/deleteItemWithContext";
        com.ralnoro.svcs.dav.webservice.client.DeleteItemWithContextDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createDeleteItemWithContextDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setDestroyContext(destroyContext);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createDeleteItemWithContextDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);	
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // As with the other void operations, the return value of call is not used here.
        helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	 		return;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Creates a folder at objectPath. Like createItem, it declares no checked exception, so it has
     * no DAVException branch and every fault leaves as a RuntimeException.
     */
    public void createFolder(String objectPath) {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/createFolder";
        com.ralnoro.svcs.dav.webservice.client.CreateFolderDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createCreateFolderDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createCreateFolderDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // Outcome is read from getFault alone. The helper's return value is discarded because
        // nothing is returned.
        helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	 		return;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Folder creation with destroyContext. Unlike createFolder, it declares DAVExceptionHolder and
     * maps DAVException faults into it.
     */
    public void createFolderWithContext(String objectPath, boolean destroyContext) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/createFolderWithContext";
        com.ralnoro.svcs.dav.webservice.client.CreateFolderWithContextDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createCreateFolderWithContextDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setDestroyContext(destroyContext);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createCreateFolderWithContextDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // Dispatch after this call follows the three-way order used throughout: no fault, then
        // DAVException, then RuntimeException, then anything else.
        helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	 		return;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Returns the folder size as reported in the response. The long is passed back as is, and a
     * fault of any kind throws instead of returning a size.
     */
    public long getFolderSize(String objectPath) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/getFolderSize";
        com.ralnoro.svcs.dav.webservice.client.GetFolderSizeDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createGetFolderSizeDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
         
         
        
        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createGetFolderSizeDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // The size arrives inside the response document, so the result is kept for the unwrapping
        // below.
        Object retDoc = helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	        JAXBElement<com.ralnoro.svcs.dav.webservice.client.GetFolderSizeDAVServiceInterfaceResponseType> retDocType  = (JAXBElement<com.ralnoro.svcs.dav.webservice.client.GetFolderSizeDAVServiceInterfaceResponseType>)retDoc;
	        com.ralnoro.svcs.dav.webservice.client.GetFolderSizeDAVServiceInterfaceResponseType retType = (com.ralnoro.svcs.dav.webservice.client.GetFolderSizeDAVServiceInterfaceResponseType) retDocType.getValue();
	        // The primitive long comes from getFolderSize on the response type, with no unit
	        // conversion or range check in this class.
	        long retArg = retType.getFolderSize();
	          
	        return retArg;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Folder-size query that also sends destroyContext. The unwrapping and the fault mapping are
     * the same as in getFolderSize.
     */
    public long getFolderSizeWithContext(String objectPath, boolean destroyContext) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/getFolderSizeWithContext";
        com.ralnoro.svcs.dav.webservice.client.GetFolderSizeWithContextDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createGetFolderSizeWithContextDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setDestroyContext(destroyContext);
         
         
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createGetFolderSizeWithContextDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // The response for this action is expected to wrap the WithContext size type that is cast
        // to below.
        Object retDoc = helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
        		JAXBElement<com.ralnoro.svcs.dav.webservice.client.GetFolderSizeWithContextDAVServiceInterfaceResponseType> retDocType  = (JAXBElement<com.ralnoro.svcs.dav.webservice.client.GetFolderSizeWithContextDAVServiceInterfaceResponseType>)retDoc;
        		com.ralnoro.svcs.dav.webservice.client.GetFolderSizeWithContextDAVServiceInterfaceResponseType retType = (com.ralnoro.svcs.dav.webservice.client.GetFolderSizeWithContextDAVServiceInterfaceResponseType) retDocType.getValue();
        		long retArg = retType.getFolderSize();
        		  
        		return retArg;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Reports whether a folder exists at objectPath. Like itemExists, it has no DAVException
     * branch, so all faults become RuntimeExceptions instead of a false result.
     */
    public boolean folderExists(String objectPath) {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/folderExists";
        com.ralnoro.svcs.dav.webservice.client.FolderExistsDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createFolderExistsDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createFolderExistsDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // A reply with no fault yields the boolean read from the FolderExists response below.
        Object retDoc = helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
       		JAXBElement<com.ralnoro.svcs.dav.webservice.client.FolderExistsDAVServiceInterfaceResponseType> retDocType  = (JAXBElement<com.ralnoro.svcs.dav.webservice.client.FolderExistsDAVServiceInterfaceResponseType>)retDoc;
       		com.ralnoro.svcs.dav.webservice.client.FolderExistsDAVServiceInterfaceResponseType retType = (com.ralnoro.svcs.dav.webservice.client.FolderExistsDAVServiceInterfaceResponseType) retDocType.getValue();
       		boolean retArg = retType.isFolderExists();
           
       		return retArg;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 	}
	 	throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
    }

    /**
     * Folder existence check with destroyContext. It declares DAVExceptionHolder and wraps
     * DAVException faults, which folderExists does not.
     */
    public boolean folderExistsWithContext(String objectPath, boolean destroyContext) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/folderExistsWithContext";
        com.ralnoro.svcs.dav.webservice.client.FolderExistsWithContextDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createFolderExistsWithContextDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setDestroyContext(destroyContext);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createFolderExistsWithContextDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // The result is cast to the WithContext response element before its value is read.
        Object retDoc = helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
       		JAXBElement<com.ralnoro.svcs.dav.webservice.client.FolderExistsWithContextDAVServiceInterfaceResponseType> retDocType  = (JAXBElement<com.ralnoro.svcs.dav.webservice.client.FolderExistsWithContextDAVServiceInterfaceResponseType>)retDoc;
       		com.ralnoro.svcs.dav.webservice.client.FolderExistsWithContextDAVServiceInterfaceResponseType retType = (com.ralnoro.svcs.dav.webservice.client.FolderExistsWithContextDAVServiceInterfaceResponseType) retDocType.getValue();
       		boolean retArg = retType.isFolderExists();
           
        	return retArg;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 	}
	 	throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
    }

    /**
     * Asks whether the folder at objectPath is empty and returns the boolean from isFolderEmpty. A
     * fault throws, so an error never reads as "empty" or "not empty".
     */
    public boolean folderEmpty(String objectPath) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/folderEmpty";
        com.ralnoro.svcs.dav.webservice.client.FolderEmptyDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createFolderEmptyDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createFolderEmptyDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // The answer travels in the wrapped FolderEmpty response, which is read only when getFault
        // is null.
        Object retDoc = helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
        		JAXBElement<com.ralnoro.svcs.dav.webservice.client.FolderEmptyDAVServiceInterfaceResponseType> retDocType  = (JAXBElement<com.ralnoro.svcs.dav.webservice.client.FolderEmptyDAVServiceInterfaceResponseType>)retDoc;
        		com.ralnoro.svcs.dav.webservice.client.FolderEmptyDAVServiceInterfaceResponseType retType = (com.ralnoro.svcs.dav.webservice.client.FolderEmptyDAVServiceInterfaceResponseType) retDocType.getValue();
        		boolean retArg = retType.isFolderEmpty();
        		  
        		return retArg;
		 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
		 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 	}
	 	throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
    }

    /**
     * Emptiness check with destroyContext. The request carries both fields, and the result comes
     * from the WithContext response type.
     */
    public boolean folderEmptyWithContext(String objectPath, boolean destroyContext) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/folderEmptyWithContext";
        com.ralnoro.svcs.dav.webservice.client.FolderEmptyWithContextDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createFolderEmptyWithContextDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setDestroyContext(destroyContext);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createFolderEmptyWithContextDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // The unwrapping below assumes the element returned for this action, with no type check
        // before the cast.
        Object retDoc = helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
        	JAXBElement<com.ralnoro.svcs.dav.webservice.client.FolderEmptyWithContextDAVServiceInterfaceResponseType> retDocType  = (JAXBElement<com.ralnoro.svcs.dav.webservice.client.FolderEmptyWithContextDAVServiceInterfaceResponseType>)retDoc;
        	com.ralnoro.svcs.dav.webservice.client.FolderEmptyWithContextDAVServiceInterfaceResponseType retType = (com.ralnoro.svcs.dav.webservice.client.FolderEmptyWithContextDAVServiceInterfaceResponseType) retDocType.getValue();
        	boolean retArg = retType.isFolderEmpty();
        	  
        	return retArg;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
		
	 	// Final fallback: a fault of any other type is reported through its toString after the
	 	// fixed prefix.
	 	throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	}


    /**
     * Renames the folder at objectPath to newName. This is the folder counterpart of renameItem,
     * with its own action URI and request type.
     */
    public void renameFolder(String objectPath, String newName) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/renameFolder";
        com.ralnoro.svcs.dav.webservice.client.RenameFolderDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createRenameFolderDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setNewName(newName);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createRenameFolderDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // The rename's success is signalled only by the absence of a fault. No confirmation value
        // is returned.
        helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	 		return;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Folder rename with destroyContext. It sends all three values and maps faults like the other
     * operations that declare the holder.
     */
    public void renameFolderWithContext(String objectPath, String newName, boolean destroyContext) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/renameFolderWithContext";
        com.ralnoro.svcs.dav.webservice.client.RenameFolderWithContextDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createRenameFolderWithContextDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setNewName(newName);
        arg.setDestroyContext(destroyContext);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createRenameFolderWithContextDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // The result of the call is discarded, as in every void operation.
        helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	 		return;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Deletes the folder at objectPath. Whether a non-empty folder can be deleted is decided
     * remotely; this method only forwards the path.
     */
    public void deleteFolder(String objectPath) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/deleteFolder";
        com.ralnoro.svcs.dav.webservice.client.DeleteFolderDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createDeleteFolderDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createDeleteFolderDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // Outcome handling starts here: a null fault returns, and any fault is mapped to one of
        // the exceptions below.
        helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	 		return;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

    /**
     * Folder delete with destroyContext. Fault mapping and return behaviour match deleteFolder.
     */
    public void deleteFolderWithContext(String objectPath, boolean destroyContext) throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/deleteFolderWithContext";
        com.ralnoro.svcs.dav.webservice.client.DeleteFolderWithContextDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createDeleteFolderWithContextDAVServiceInterfaceRequestType();
        arg.setObjectPath(objectPath);
        arg.setDestroyContext(destroyContext);
        
        

        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createDeleteFolderWithContextDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
	 	helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // As in the other deletes, only getFault is examined after this call.
        helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
	 		return;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}


    /**
     * Returns the service's version string. It is the only operation whose request carries no
     * fields, yet it still sends an element and uses the same fault mapping.
     */
    public String getServiceVersion() throws com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder {
    	String action = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2/DAVServiceInterface/getServiceVersion";
        // The empty request type is still created and wrapped, because the call needs a request
        // element even when there is nothing to set.
        com.ralnoro.svcs.dav.webservice.client.GetServiceVersionDAVServiceInterfaceRequestType arg = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createGetServiceVersionDAVServiceInterfaceRequestType();
        
        JAXBElement  argDoc = new com.ralnoro.svcs.dav.webservice.client.ObjectFactory().createGetServiceVersionDAVServiceInterfaceRequest(arg);
        ProxyHelper helper = new ProxyHelper("jaxbMarshaller", "com.ralnoro.svcs.dav.webservice.client" );
        helper.setSecurityTokenServiceClient(stsClient);
	 	helper.setSecurityPolicy("com/ralnoro/svcs/commons/webservice/client/security/securityPolicyDigestClient.xml");
        // The version is carried back in the response, so the helper result is kept.
        Object retDoc = helper.call(url, action, argDoc );
	 	if ( helper.getFault() == null){
        	JAXBElement<com.ralnoro.svcs.dav.webservice.client.GetServiceVersionDAVServiceInterfaceResponseType> retDocType  = (JAXBElement<com.ralnoro.svcs.dav.webservice.client.GetServiceVersionDAVServiceInterfaceResponseType>)retDoc;
        	com.ralnoro.svcs.dav.webservice.client.GetServiceVersionDAVServiceInterfaceResponseType retType = (com.ralnoro.svcs.dav.webservice.client.GetServiceVersionDAVServiceInterfaceResponseType) retDocType.getValue();
        	// The string is returned as the response holds it, with no parsing or check for null.
        	String retArg = retType.getServiceVersion();
            
        	return retArg;
	 	} else if ( helper.getFault() instanceof com.ralnoro.svcs.dav.webservice.client.DAVException){
	    		com.ralnoro.svcs.dav.webservice.client.DAVException ex = (com.ralnoro.svcs.dav.webservice.client.DAVException)helper.getFault();
	    		com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder e = new com.ralnoro.svcs.dav.webservice.client.DAVExceptionHolder();
	    		e.setDAVException(ex);
	     		throw e;
	 	} else if ( helper.getFault() instanceof RuntimeException){
	    			throw new RuntimeException(((RuntimeException)helper.getFault()).getMessage());
	 		}
	    		// Ends the last operation with the generic fallback, so a non-runtime fault of
	    		// unknown type still produces an unchecked exception instead of a null version.
	    		throw new RuntimeException("Unknown Exception thrown: " + helper.getFault().toString());
	    	}

}
