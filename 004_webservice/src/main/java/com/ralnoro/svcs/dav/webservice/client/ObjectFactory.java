/*
 * Builds the objects a JAXB client uses to exchange messages with a folder and item service. One
 * group of methods returns new, unfilled request, response and fault objects. A second group wraps
 * such an object, or a plain Boolean, Long, String or byte array, in a JAXBElement that carries
 * its qualified element name. Those names sit in private static final QName constants that are
 * built once when the class loads and only read afterwards, so the factory keeps no per-instance
 * state. JAXB finds this class through its XmlRegistry annotation when a JAXBContext is built for
 * the package, and takes each XmlElementDecl as a global element of the service namespace.
 */
package com.ralnoro.svcs.dav.webservice.client;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in this package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Read only by the create-folder-with-context request wrapper. Its local part must stay equal
	 * to the name in that method's XmlElementDecl, or marshalled output would carry a different
	 * element name from the one JAXB expects on unmarshal.
	 */
	private final static QName _CreateFolderWithContextDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"createFolderWithContextDAVServiceInterfaceRequest");
	/**
	 * QName equality compares the namespace URI and local part and ignores the prefix, so a caller
	 * can test an unmarshalled JAXBElement's getName() against this value whatever prefix the
	 * incoming document used.
	 */
	private final static QName _FolderExistsDAVServiceInterfaceResponse_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"folderExistsDAVServiceInterfaceResponse");
	/**
	 * QName is immutable, and this field is static and final, so it is created once at class load
	 * and can be read from several threads at once without locking.
	 */
	private final static QName _GetServiceVersionDAVServiceInterfaceResponse_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"getServiceVersionDAVServiceInterfaceResponse");
	/**
	 * Like the other constants, this one uses the service namespace. The with-context form of an
	 * operation gets its own local part, so its response is a separate element from the plain
	 * itemExists response.
	 */
	private final static QName _ItemExistsWithContextDAVServiceInterfaceResponse_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"itemExistsWithContextDAVServiceInterfaceResponse");
	/**
	 * The response name differs from the request constant for the same operation only in its
	 * Response suffix. Marshalling a response bean under the request name would produce an element
	 * the other side does not map to that type.
	 */
	private final static QName _GetFolderSizeDAVServiceInterfaceResponse_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"getFolderSizeDAVServiceInterfaceResponse");
	/**
	 * Paired with the folder-exists response name: the request and response elements share a stem
	 * and differ in their final word.
	 */
	private final static QName _FolderExistsDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"folderExistsDAVServiceInterfaceRequest");
	/**
	 * Used by the create-folder request wrapper. Renaming the local part here without changing the
	 * XmlElementDecl beside that wrapper splits the names JAXB writes from the names it reads.
	 */
	private final static QName _CreateFolderDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"createFolderDAVServiceInterfaceRequest");
	/**
	 * Names the element that carries a get-item response bean. It is the only piece of element
	 * identity the wrapper supplies; the bean itself carries none from this factory.
	 */
	private final static QName _GetItemDAVServiceInterfaceResponse_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"getItemDAVServiceInterfaceResponse");
	/**
	 * Used for rename-item requests. The new name that goes inside such a request has its own
	 * element constant, newName, declared further down.
	 */
	private final static QName _RenameItemDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"renameItemDAVServiceInterfaceRequest");
	private final static QName _ItemExistsDAVServiceInterfaceResponse_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"itemExistsDAVServiceInterfaceResponse");
	/**
	 * Request name for the folder-empty check. Its Boolean answer element, folderEmpty, is
	 * declared separately below.
	 */
	private final static QName _FolderEmptyDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"folderEmptyDAVServiceInterfaceRequest");
	private final static QName _DeleteItemDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"deleteItemDAVServiceInterfaceRequest");
	/**
	 * With-context request name for the folder-size query. Its matching response constant appears
	 * later in this list.
	 */
	private final static QName _GetFolderSizeWithContextDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"getFolderSizeWithContextDAVServiceInterfaceRequest");
	private final static QName _UpdateItemDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"updateItemDAVServiceInterfaceRequest");
	/**
	 * Kept apart from the plain rename-folder request constant, so the two request forms can be
	 * told apart by element name alone.
	 */
	private final static QName _RenameFolderWithContextDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"renameFolderWithContextDAVServiceInterfaceRequest");
	private final static QName _UpdateItemWithContextDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"updateItemWithContextDAVServiceInterfaceRequest");
	private final static QName _CreateItemDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"createItemDAVServiceInterfaceRequest");
	/**
	 * Delete-item request name in its with-context form; the plain delete-item request uses the
	 * constant declared earlier.
	 */
	private final static QName _DeleteItemWithContextDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"deleteItemWithContextDAVServiceInterfaceRequest");
	private final static QName _DeleteFolderDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"deleteFolderDAVServiceInterfaceRequest");
	private final static QName _GetFolderSizeDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"getFolderSizeDAVServiceInterfaceRequest");
	/**
	 * Request name for the folder-exists check in its with-context form. Its response counterpart
	 * is declared further down.
	 */
	private final static QName _FolderExistsWithContextDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"folderExistsWithContextDAVServiceInterfaceRequest");
	/**
	 * Names a bare element whose content is a Boolean rather than a bean. createFolderEmpty wraps
	 * values under it.
	 */
	private final static QName _FolderEmpty_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"folderEmpty");
	/**
	 * Response name for the with-context folder-size query. It wraps a response bean, while the
	 * size itself travels under the separate folderSize element.
	 */
	private final static QName _GetFolderSizeWithContextDAVServiceInterfaceResponse_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"getFolderSizeWithContextDAVServiceInterfaceResponse");
	/**
	 * Holds one of the longest local parts in the list. Any change must be mirrored exactly in the
	 * XmlElementDecl of its wrapper, because QName comparison is case-sensitive and takes the
	 * string as it stands.
	 */
	private final static QName _GetItemForceRefreshWithContextDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"getItemForceRefreshWithContextDAVServiceInterfaceRequest");
	private final static QName _CreateItemWithContextDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"createItemWithContextDAVServiceInterfaceRequest");
	private final static QName _ItemExistsDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"itemExistsDAVServiceInterfaceRequest");
	/**
	 * Names an element whose content is a Long. createFolderSize wraps values under this name.
	 */
	private final static QName _FolderSize_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"folderSize");
	private final static QName _ItemExistsWithContextDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"itemExistsWithContextDAVServiceInterfaceRequest");
	private final static QName _FolderEmptyWithContextDAVServiceInterfaceResponse_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"folderEmptyWithContextDAVServiceInterfaceResponse");
	/**
	 * Names a Boolean element, wrapped by createDestroyContext. Nothing in this factory sets or
	 * interprets its value.
	 */
	private final static QName _DestroyContext_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"destroyContext");
	private final static QName _FolderEmptyWithContextDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"folderEmptyWithContextDAVServiceInterfaceRequest");
	/**
	 * Boolean element name used by createFolderExists. It is distinct from the folder-exists
	 * request and response elements, which carry whole beans.
	 */
	private final static QName _FolderExists_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"folderExists");
	private final static QName _GetItemForceRefreshDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"getItemForceRefreshDAVServiceInterfaceRequest");
	private final static QName _RenameItemWithContextDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"renameItemWithContextDAVServiceInterfaceRequest");
	/**
	 * Boolean element name used by createItemExists. As with the folder form, it is separate from
	 * the item-exists request and response bean elements.
	 */
	private final static QName _ItemExists_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"itemExists");
	/**
	 * Names a String element, wrapped by createObjectPath. No format is checked here; whatever
	 * string is passed in is what gets marshalled.
	 */
	private final static QName _ObjectPath_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"objectPath");
	private final static QName _GetServiceVersionDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"getServiceVersionDAVServiceInterfaceRequest");
	private final static QName _FolderExistsWithContextDAVServiceInterfaceResponse_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"folderExistsWithContextDAVServiceInterfaceResponse");
	private final static QName _GetItemWithContextDAVServiceInterfaceResponse_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"getItemWithContextDAVServiceInterfaceResponse");
	private final static QName _GetItemDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"getItemDAVServiceInterfaceRequest");
	private final static QName _DeleteFolderWithContextDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"deleteFolderWithContextDAVServiceInterfaceRequest");
	/**
	 * Short local part for a String element, wrapped by createNewName.
	 */
	private final static QName _NewName_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", "newName");
	/**
	 * String element name used by createServiceVersion. It is separate from the
	 * get-service-version request and response elements that carry beans.
	 */
	private final static QName _ServiceVersion_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"serviceVersion");
	private final static QName _RenameFolderDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"renameFolderDAVServiceInterfaceRequest");
	private final static QName _GetItemWithContextDAVServiceInterfaceRequest_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"getItemWithContextDAVServiceInterfaceRequest");
	private final static QName _GetItemForceRefreshWithContextDAVServiceInterfaceResponse_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"getItemForceRefreshWithContextDAVServiceInterfaceResponse");
	/**
	 * Names the element whose content is a byte array, wrapped by createContent.
	 */
	private final static QName _Content_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", "content");
	private final static QName _GetItemForceRefreshDAVServiceInterfaceResponse_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"getItemForceRefreshDAVServiceInterfaceResponse");
	/**
	 * Last constant in the list. The wrapper methods below use these constants in the same order
	 * as their declarations, which makes a missing or mismatched pair easier to spot.
	 */
	private final static QName _FolderEmptyDAVServiceInterfaceResponse_QNAME = new QName(
			"http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2",
			"folderEmptyDAVServiceInterfaceResponse");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for this package
	 * 
	 */
	public ObjectFactory() {

	}

	/**
	 * Create an instance of {@link GetFolderSizeDAVServiceInterfaceResponseType}
	 * 
	 */
	public GetFolderSizeDAVServiceInterfaceResponseType createGetFolderSizeDAVServiceInterfaceResponseType() {
		// Returns a new object on each call, so values set on one result never appear in another.
		// Nothing is filled in here; wrap the object with
		// createGetFolderSizeDAVServiceInterfaceResponse to give it an element name.
		return new GetFolderSizeDAVServiceInterfaceResponseType();
	}

	/**
	 * Create an instance of {@link UpdateItemDAVServiceInterfaceRequestType}
	 * 
	 */
	public UpdateItemDAVServiceInterfaceRequestType createUpdateItemDAVServiceInterfaceRequestType() {
		// Each call yields an unfilled instance. To send it as a root element, pass it to
		// createUpdateItemDAVServiceInterfaceRequest, which supplies the name and namespace.
		return new UpdateItemDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of {@link FolderEmptyDAVServiceInterfaceRequestType}
	 * 
	 */
	public FolderEmptyDAVServiceInterfaceRequestType createFolderEmptyDAVServiceInterfaceRequestType() {
		// A fresh, unfilled request object. Its element name comes only from
		// createFolderEmptyDAVServiceInterfaceRequest, not from this method.
		return new FolderEmptyDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link DeleteItemWithContextDAVServiceInterfaceRequestType }
	 * 
	 */
	public DeleteItemWithContextDAVServiceInterfaceRequestType createDeleteItemWithContextDAVServiceInterfaceRequestType() {
		// New instance per call, with no values set by this factory. Pair it with
		// createDeleteItemWithContextDAVServiceInterfaceRequest before marshalling it on its own.
		return new DeleteItemWithContextDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link GetFolderSizeWithContextDAVServiceInterfaceResponseType }
	 * 
	 */
	public GetFolderSizeWithContextDAVServiceInterfaceResponseType createGetFolderSizeWithContextDAVServiceInterfaceResponseType() {
		// Unfilled response instance. The with-context folder-size response element is attached by
		// createGetFolderSizeWithContextDAVServiceInterfaceResponse.
		return new GetFolderSizeWithContextDAVServiceInterfaceResponseType();
	}

	/**
	 * Create an instance of
	 * {@link GetItemWithContextDAVServiceInterfaceRequestType }
	 * 
	 */
	public GetItemWithContextDAVServiceInterfaceRequestType createGetItemWithContextDAVServiceInterfaceRequestType() {
		// Separate from the plain get-item request type. Choosing the with-context class also
		// decides which wrapper, and so which element name, the request goes out under.
		return new GetItemWithContextDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link GetFolderSizeWithContextDAVServiceInterfaceRequestType }
	 * 
	 */
	public GetFolderSizeWithContextDAVServiceInterfaceRequestType createGetFolderSizeWithContextDAVServiceInterfaceRequestType() {
		// Returns an empty request holder. Keeping construction here lets the registry, rather
		// than scattered callers, decide how each schema type is instantiated.
		return new GetFolderSizeWithContextDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of {@link FolderExistsDAVServiceInterfaceRequestType}
	 * 
	 */
	public FolderExistsDAVServiceInterfaceRequestType createFolderExistsDAVServiceInterfaceRequestType() {
		// A new request object for the folder-exists check. Wrap it with
		// createFolderExistsDAVServiceInterfaceRequest to marshal it as a top-level element.
		return new FolderExistsDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link ItemExistsWithContextDAVServiceInterfaceRequestType }
	 * 
	 */
	public ItemExistsWithContextDAVServiceInterfaceRequestType createItemExistsWithContextDAVServiceInterfaceRequestType() {
		// Fresh with-context item-exists request. Its wrapper is
		// createItemExistsWithContextDAVServiceInterfaceRequest.
		return new ItemExistsWithContextDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link RenameFolderWithContextDAVServiceInterfaceRequestType }
	 * 
	 */
	public RenameFolderWithContextDAVServiceInterfaceRequestType createRenameFolderWithContextDAVServiceInterfaceRequestType() {
		// Unfilled with-context rename-folder request. The plain rename-folder type has its own
		// factory method, and the two cannot be swapped because each wrapper is typed to its own
		// class.
		return new RenameFolderWithContextDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link GetItemWithContextDAVServiceInterfaceResponseType }
	 * 
	 */
	public GetItemWithContextDAVServiceInterfaceResponseType createGetItemWithContextDAVServiceInterfaceResponseType() {
		// Response object for the with-context get-item call, new on each call. Its wrapper is
		// createGetItemWithContextDAVServiceInterfaceResponse.
		return new GetItemWithContextDAVServiceInterfaceResponseType();
	}

	/**
	 * Create an instance of {@link CreateItemDAVServiceInterfaceRequestType}
	 * 
	 */
	public CreateItemDAVServiceInterfaceRequestType createCreateItemDAVServiceInterfaceRequestType() {
		// New create-item request with nothing filled in. The content element wrapped by
		// createContent is a separate global element with its own factory method.
		return new CreateItemDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of {@link GetItemDAVServiceInterfaceResponseType}
	 * 
	 */
	public GetItemDAVServiceInterfaceResponseType createGetItemDAVServiceInterfaceResponseType() {
		// Unfilled get-item response instance, wrapped for marshalling by
		// createGetItemDAVServiceInterfaceResponse.
		return new GetItemDAVServiceInterfaceResponseType();
	}

	/**
	 * Create an instance of {@link ItemExistsDAVServiceInterfaceRequestType}
	 * 
	 */
	public ItemExistsDAVServiceInterfaceRequestType createItemExistsDAVServiceInterfaceRequestType() {
		// Request object for the plain item-exists check. Its Boolean answer element has its own
		// wrapper, createItemExists.
		return new ItemExistsDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link GetItemForceRefreshWithContextDAVServiceInterfaceRequestType }
	 * 
	 */
	public GetItemForceRefreshWithContextDAVServiceInterfaceRequestType createGetItemForceRefreshWithContextDAVServiceInterfaceRequestType() {
		// Fresh force-refresh get-item request in its with-context form. Its wrapper is
		// createGetItemForceRefreshWithContextDAVServiceInterfaceRequest.
		return new GetItemForceRefreshWithContextDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link FolderExistsWithContextDAVServiceInterfaceRequestType }
	 * 
	 */
	public FolderExistsWithContextDAVServiceInterfaceRequestType createFolderExistsWithContextDAVServiceInterfaceRequestType() {
		// New with-context folder-exists request. Because the wrapper's parameter type is this
		// exact class, a plain folder-exists request cannot be passed to it by mistake.
		return new FolderExistsWithContextDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link FolderExistsWithContextDAVServiceInterfaceResponseType }
	 * 
	 */
	public FolderExistsWithContextDAVServiceInterfaceResponseType createFolderExistsWithContextDAVServiceInterfaceResponseType() {
		// Unfilled response for the with-context folder-exists call, named by
		// createFolderExistsWithContextDAVServiceInterfaceResponse.
		return new FolderExistsWithContextDAVServiceInterfaceResponseType();
	}

	/**
	 * Create an instance of
	 * {@link GetItemForceRefreshWithContextDAVServiceInterfaceResponseType }
	 * 
	 */
	public GetItemForceRefreshWithContextDAVServiceInterfaceResponseType createGetItemForceRefreshWithContextDAVServiceInterfaceResponseType() {
		// Response object for the with-context force-refresh get-item call. No fields are set
		// here.
		return new GetItemForceRefreshWithContextDAVServiceInterfaceResponseType();
	}

	/**
	 * Create an instance of {@link DeleteFolderDAVServiceInterfaceRequestType}
	 * 
	 */
	public DeleteFolderDAVServiceInterfaceRequestType createDeleteFolderDAVServiceInterfaceRequestType() {
		// New delete-folder request. Its wrapper is createDeleteFolderDAVServiceInterfaceRequest.
		return new DeleteFolderDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link RenameItemWithContextDAVServiceInterfaceRequestType }
	 * 
	 */
	public RenameItemWithContextDAVServiceInterfaceRequestType createRenameItemWithContextDAVServiceInterfaceRequestType() {
		// With-context rename-item request, unfilled. The replacement name can also be wrapped on
		// its own through createNewName.
		return new RenameItemWithContextDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link GetServiceVersionDAVServiceInterfaceRequestType }
	 * 
	 */
	public GetServiceVersionDAVServiceInterfaceRequestType createGetServiceVersionDAVServiceInterfaceRequestType() {
		// Request object for the service-version query. The answer string has its own element
		// wrapper, createServiceVersion.
		return new GetServiceVersionDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of {@link CreateFolderDAVServiceInterfaceRequestType}
	 * 
	 */
	public CreateFolderDAVServiceInterfaceRequestType createCreateFolderDAVServiceInterfaceRequestType() {
		// Fresh create-folder request, named for marshalling by
		// createCreateFolderDAVServiceInterfaceRequest.
		return new CreateFolderDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link UpdateItemWithContextDAVServiceInterfaceRequestType }
	 * 
	 */
	public UpdateItemWithContextDAVServiceInterfaceRequestType createUpdateItemWithContextDAVServiceInterfaceRequestType() {
		// New with-context update-item request. Nothing is filled in, so every value sent comes
		// from the caller.
		return new UpdateItemWithContextDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of {@link RenameFolderDAVServiceInterfaceRequestType}
	 * 
	 */
	public RenameFolderDAVServiceInterfaceRequestType createRenameFolderDAVServiceInterfaceRequestType() {
		// Plain rename-folder request, new on each call. Its wrapper is
		// createRenameFolderDAVServiceInterfaceRequest.
		return new RenameFolderDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link GetServiceVersionDAVServiceInterfaceResponseType }
	 * 
	 */
	public GetServiceVersionDAVServiceInterfaceResponseType createGetServiceVersionDAVServiceInterfaceResponseType() {
		// Response holder for the service-version query, wrapped by
		// createGetServiceVersionDAVServiceInterfaceResponse.
		return new GetServiceVersionDAVServiceInterfaceResponseType();
	}

	/**
	 * Create an instance of
	 * {@link GetItemForceRefreshDAVServiceInterfaceResponseType }
	 * 
	 */
	public GetItemForceRefreshDAVServiceInterfaceResponseType createGetItemForceRefreshDAVServiceInterfaceResponseType() {
		// Unfilled force-refresh get-item response in its plain form.
		return new GetItemForceRefreshDAVServiceInterfaceResponseType();
	}

	/**
	 * Create an instance of
	 * {@link ItemExistsWithContextDAVServiceInterfaceResponseType }
	 * 
	 */
	public ItemExistsWithContextDAVServiceInterfaceResponseType createItemExistsWithContextDAVServiceInterfaceResponseType() {
		// Response for the with-context item-exists check, new on each call. Its wrapper is
		// createItemExistsWithContextDAVServiceInterfaceResponse.
		return new ItemExistsWithContextDAVServiceInterfaceResponseType();
	}

	/**
	 * Create an instance of {@link GetItemDAVServiceInterfaceRequestType}
	 * 
	 */
	public GetItemDAVServiceInterfaceRequestType createGetItemDAVServiceInterfaceRequestType() {
		// Plain get-item request with nothing set. Its wrapper is
		// createGetItemDAVServiceInterfaceRequest.
		return new GetItemDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of {@link DAVException }
	 * 
	 */
	public DAVException createDAVException() {
		// Creates a DAVException through its no-argument constructor. No message or cause is
		// passed here, and this factory declares no element wrapper for it.
		return new DAVException();
	}

	/**
	 * Create an instance of {@link GetFolderSizeDAVServiceInterfaceRequestType}
	 * 
	 */
	public GetFolderSizeDAVServiceInterfaceRequestType createGetFolderSizeDAVServiceInterfaceRequestType() {
		// Request object for the plain folder-size query. The size itself comes back under the
		// separate folderSize element.
		return new GetFolderSizeDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of {@link RenameItemDAVServiceInterfaceRequestType}
	 * 
	 */
	public RenameItemDAVServiceInterfaceRequestType createRenameItemDAVServiceInterfaceRequestType() {
		// Plain rename-item request, new on each call, wrapped by
		// createRenameItemDAVServiceInterfaceRequest.
		return new RenameItemDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link DeleteFolderWithContextDAVServiceInterfaceRequestType }
	 * 
	 */
	public DeleteFolderWithContextDAVServiceInterfaceRequestType createDeleteFolderWithContextDAVServiceInterfaceRequestType() {
		// With-context delete-folder request with nothing filled in. Its wrapper is
		// createDeleteFolderWithContextDAVServiceInterfaceRequest.
		return new DeleteFolderWithContextDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of {@link DeleteItemDAVServiceInterfaceRequestType}
	 * 
	 */
	public DeleteItemDAVServiceInterfaceRequestType createDeleteItemDAVServiceInterfaceRequestType() {
		// Plain delete-item request. Pair it with createDeleteItemDAVServiceInterfaceRequest to
		// marshal it as a top-level element.
		return new DeleteItemDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of {@link ItemExistsDAVServiceInterfaceResponseType}
	 * 
	 */
	public ItemExistsDAVServiceInterfaceResponseType createItemExistsDAVServiceInterfaceResponseType() {
		// Response object for the plain item-exists check, new on each call.
		return new ItemExistsDAVServiceInterfaceResponseType();
	}

	/**
	 * Create an instance of
	 * {@link FolderEmptyWithContextDAVServiceInterfaceResponseType }
	 * 
	 */
	public FolderEmptyWithContextDAVServiceInterfaceResponseType createFolderEmptyWithContextDAVServiceInterfaceResponseType() {
		// Response for the with-context folder-empty check, wrapped by
		// createFolderEmptyWithContextDAVServiceInterfaceResponse.
		return new FolderEmptyWithContextDAVServiceInterfaceResponseType();
	}

	/**
	 * Create an instance of {@link FolderEmptyDAVServiceInterfaceResponseType}
	 * 
	 */
	public FolderEmptyDAVServiceInterfaceResponseType createFolderEmptyDAVServiceInterfaceResponseType() {
		// Plain folder-empty response holder with nothing set here.
		return new FolderEmptyDAVServiceInterfaceResponseType();
	}

	/**
	 * Create an instance of {@link FolderExistsDAVServiceInterfaceResponseType}
	 * 
	 */
	public FolderExistsDAVServiceInterfaceResponseType createFolderExistsDAVServiceInterfaceResponseType() {
		// Plain folder-exists response, wrapped by createFolderExistsDAVServiceInterfaceResponse.
		return new FolderExistsDAVServiceInterfaceResponseType();
	}

	/**
	 * Create an instance of
	 * {@link CreateItemWithContextDAVServiceInterfaceRequestType }
	 * 
	 */
	public CreateItemWithContextDAVServiceInterfaceRequestType createCreateItemWithContextDAVServiceInterfaceRequestType() {
		// With-context create-item request, unfilled. Its wrapper is
		// createCreateItemWithContextDAVServiceInterfaceRequest.
		return new CreateItemWithContextDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link FolderEmptyWithContextDAVServiceInterfaceRequestType }
	 * 
	 */
	public FolderEmptyWithContextDAVServiceInterfaceRequestType createFolderEmptyWithContextDAVServiceInterfaceRequestType() {
		// With-context folder-empty request, new on each call.
		return new FolderEmptyWithContextDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link CreateFolderWithContextDAVServiceInterfaceRequestType }
	 * 
	 */
	public CreateFolderWithContextDAVServiceInterfaceRequestType createCreateFolderWithContextDAVServiceInterfaceRequestType() {
		// With-context create-folder request. Its element name comes from
		// createCreateFolderWithContextDAVServiceInterfaceRequest.
		return new CreateFolderWithContextDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of
	 * {@link GetItemForceRefreshDAVServiceInterfaceRequestType }
	 * 
	 */
	public GetItemForceRefreshDAVServiceInterfaceRequestType createGetItemForceRefreshDAVServiceInterfaceRequestType() {
		// Plain force-refresh get-item request and the last bean factory; the JAXBElement wrappers
		// follow.
		return new GetItemForceRefreshDAVServiceInterfaceRequestType();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link CreateFolderWithContextDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "createFolderWithContextDAVServiceInterfaceRequest")
	public JAXBElement<CreateFolderWithContextDAVServiceInterfaceRequestType> createCreateFolderWithContextDAVServiceInterfaceRequest(
			CreateFolderWithContextDAVServiceInterfaceRequestType value) {
		// The third constructor argument is the scope. Null puts the element in JAXB's global
		// scope, matching the top-level XmlElementDecl above. The declared type tells the
		// marshaller which class mapping to use for the value.
		return new JAXBElement<CreateFolderWithContextDAVServiceInterfaceRequestType>(
				_CreateFolderWithContextDAVServiceInterfaceRequest_QNAME,
				CreateFolderWithContextDAVServiceInterfaceRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FolderExistsDAVServiceInterfaceResponseType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "folderExistsDAVServiceInterfaceResponse")
	public JAXBElement<FolderExistsDAVServiceInterfaceResponseType> createFolderExistsDAVServiceInterfaceResponse(
			FolderExistsDAVServiceInterfaceResponseType value) {
		// A null value is accepted: the wrapper then reports isNil() as true, and marshalling
		// writes a nil element instead of omitting it.
		return new JAXBElement<FolderExistsDAVServiceInterfaceResponseType>(
				_FolderExistsDAVServiceInterfaceResponse_QNAME,
				FolderExistsDAVServiceInterfaceResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetServiceVersionDAVServiceInterfaceResponseType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "getServiceVersionDAVServiceInterfaceResponse")
	public JAXBElement<GetServiceVersionDAVServiceInterfaceResponseType> createGetServiceVersionDAVServiceInterfaceResponse(
			GetServiceVersionDAVServiceInterfaceResponseType value) {
		// A new JAXBElement is made on each call, so changing the name or value on one result
		// through its setters does not affect results from other calls.
		return new JAXBElement<GetServiceVersionDAVServiceInterfaceResponseType>(
				_GetServiceVersionDAVServiceInterfaceResponse_QNAME,
				GetServiceVersionDAVServiceInterfaceResponseType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ItemExistsWithContextDAVServiceInterfaceResponseType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "itemExistsWithContextDAVServiceInterfaceResponse")
	public JAXBElement<ItemExistsWithContextDAVServiceInterfaceResponseType> createItemExistsWithContextDAVServiceInterfaceResponse(
			ItemExistsWithContextDAVServiceInterfaceResponseType value) {
		// The name comes from the static constant, not from the annotation. The two strings match
		// now, and keeping them matched is what lets a marshalled element unmarshal back to this
		// type.
		return new JAXBElement<ItemExistsWithContextDAVServiceInterfaceResponseType>(
				_ItemExistsWithContextDAVServiceInterfaceResponse_QNAME,
				ItemExistsWithContextDAVServiceInterfaceResponseType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetFolderSizeDAVServiceInterfaceResponseType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "getFolderSizeDAVServiceInterfaceResponse")
	public JAXBElement<GetFolderSizeDAVServiceInterfaceResponseType> createGetFolderSizeDAVServiceInterfaceResponse(
			GetFolderSizeDAVServiceInterfaceResponseType value) {
		// When unmarshalling returns a JAXBElement, getValue() yields the response bean and
		// getName() equals the constant used here, so callers can pick the element by name.
		return new JAXBElement<GetFolderSizeDAVServiceInterfaceResponseType>(
				_GetFolderSizeDAVServiceInterfaceResponse_QNAME,
				GetFolderSizeDAVServiceInterfaceResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FolderExistsDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "folderExistsDAVServiceInterfaceRequest")
	public JAXBElement<FolderExistsDAVServiceInterfaceRequestType> createFolderExistsDAVServiceInterfaceRequest(
			FolderExistsDAVServiceInterfaceRequestType value) {
		// Scope null marks this as a global element, so it can be the root of a marshalled
		// document.
		return new JAXBElement<FolderExistsDAVServiceInterfaceRequestType>(
				_FolderExistsDAVServiceInterfaceRequest_QNAME,
				FolderExistsDAVServiceInterfaceRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link CreateFolderDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "createFolderDAVServiceInterfaceRequest")
	public JAXBElement<CreateFolderDAVServiceInterfaceRequestType> createCreateFolderDAVServiceInterfaceRequest(
			CreateFolderDAVServiceInterfaceRequestType value) {
		// Passing CreateFolderDAVServiceInterfaceRequestType.class as the declared type makes it
		// the type JAXB maps against; a null value still gives a nil element of this name.
		return new JAXBElement<CreateFolderDAVServiceInterfaceRequestType>(
				_CreateFolderDAVServiceInterfaceRequest_QNAME,
				CreateFolderDAVServiceInterfaceRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetItemDAVServiceInterfaceResponseType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "getItemDAVServiceInterfaceResponse")
	public JAXBElement<GetItemDAVServiceInterfaceResponseType> createGetItemDAVServiceInterfaceResponse(
			GetItemDAVServiceInterfaceResponseType value) {
		// The generic type and the class argument must agree. A mismatch would compile only with
		// an unchecked cast and would break the declared-type lookup at run time.
		return new JAXBElement<GetItemDAVServiceInterfaceResponseType>(
				_GetItemDAVServiceInterfaceResponse_QNAME,
				GetItemDAVServiceInterfaceResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link RenameItemDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "renameItemDAVServiceInterfaceRequest")
	public JAXBElement<RenameItemDAVServiceInterfaceRequestType> createRenameItemDAVServiceInterfaceRequest(
			RenameItemDAVServiceInterfaceRequestType value) {
		// Wraps the rename-item request under its request element name. The new name inside it is
		// a separate concern of the bean, not of this wrapper.
		return new JAXBElement<RenameItemDAVServiceInterfaceRequestType>(
				_RenameItemDAVServiceInterfaceRequest_QNAME,
				RenameItemDAVServiceInterfaceRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ItemExistsDAVServiceInterfaceResponseType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "itemExistsDAVServiceInterfaceResponse")
	public JAXBElement<ItemExistsDAVServiceInterfaceResponseType> createItemExistsDAVServiceInterfaceResponse(
			ItemExistsDAVServiceInterfaceResponseType value) {
		// Wraps an item-exists response bean. The bare Boolean answer element has its own wrapper,
		// createItemExists.
		return new JAXBElement<ItemExistsDAVServiceInterfaceResponseType>(
				_ItemExistsDAVServiceInterfaceResponse_QNAME,
				ItemExistsDAVServiceInterfaceResponseType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FolderEmptyDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "folderEmptyDAVServiceInterfaceRequest")
	public JAXBElement<FolderEmptyDAVServiceInterfaceRequestType> createFolderEmptyDAVServiceInterfaceRequest(
			FolderEmptyDAVServiceInterfaceRequestType value) {
		// Global-scope element for the folder-empty request; the null scope is what marks it as
		// global.
		return new JAXBElement<FolderEmptyDAVServiceInterfaceRequestType>(
				_FolderEmptyDAVServiceInterfaceRequest_QNAME,
				FolderEmptyDAVServiceInterfaceRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link DeleteItemDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "deleteItemDAVServiceInterfaceRequest")
	public JAXBElement<DeleteItemDAVServiceInterfaceRequestType> createDeleteItemDAVServiceInterfaceRequest(
			DeleteItemDAVServiceInterfaceRequestType value) {
		// Delete-item request wrapper. The value is passed through unchanged; no check is made
		// that it has been filled in.
		return new JAXBElement<DeleteItemDAVServiceInterfaceRequestType>(
				_DeleteItemDAVServiceInterfaceRequest_QNAME,
				DeleteItemDAVServiceInterfaceRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetFolderSizeWithContextDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "getFolderSizeWithContextDAVServiceInterfaceRequest")
	public JAXBElement<GetFolderSizeWithContextDAVServiceInterfaceRequestType> createGetFolderSizeWithContextDAVServiceInterfaceRequest(
			GetFolderSizeWithContextDAVServiceInterfaceRequestType value) {
		// With-context folder-size request wrapper, using the matching with-context constant
		// rather than the plain folder-size request name.
		return new JAXBElement<GetFolderSizeWithContextDAVServiceInterfaceRequestType>(
				_GetFolderSizeWithContextDAVServiceInterfaceRequest_QNAME,
				GetFolderSizeWithContextDAVServiceInterfaceRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UpdateItemDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "updateItemDAVServiceInterfaceRequest")
	public JAXBElement<UpdateItemDAVServiceInterfaceRequestType> createUpdateItemDAVServiceInterfaceRequest(
			UpdateItemDAVServiceInterfaceRequestType value) {
		// Update-item request wrapper. Marshalling this JAXBElement writes the request under the
		// updateItemDAVServiceInterfaceRequest local part in the service namespace.
		return new JAXBElement<UpdateItemDAVServiceInterfaceRequestType>(
				_UpdateItemDAVServiceInterfaceRequest_QNAME,
				UpdateItemDAVServiceInterfaceRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link RenameFolderWithContextDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "renameFolderWithContextDAVServiceInterfaceRequest")
	public JAXBElement<RenameFolderWithContextDAVServiceInterfaceRequestType> createRenameFolderWithContextDAVServiceInterfaceRequest(
			RenameFolderWithContextDAVServiceInterfaceRequestType value) {
		// With-context rename-folder request wrapper. Its parameter type keeps a plain
		// rename-folder request from being sent under the with-context name.
		return new JAXBElement<RenameFolderWithContextDAVServiceInterfaceRequestType>(
				_RenameFolderWithContextDAVServiceInterfaceRequest_QNAME,
				RenameFolderWithContextDAVServiceInterfaceRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UpdateItemWithContextDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "updateItemWithContextDAVServiceInterfaceRequest")
	public JAXBElement<UpdateItemWithContextDAVServiceInterfaceRequestType> createUpdateItemWithContextDAVServiceInterfaceRequest(
			UpdateItemWithContextDAVServiceInterfaceRequestType value) {
		// With-context update-item request wrapper, built from the constant of the same name.
		return new JAXBElement<UpdateItemWithContextDAVServiceInterfaceRequestType>(
				_UpdateItemWithContextDAVServiceInterfaceRequest_QNAME,
				UpdateItemWithContextDAVServiceInterfaceRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link CreateItemDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "createItemDAVServiceInterfaceRequest")
	public JAXBElement<CreateItemDAVServiceInterfaceRequestType> createCreateItemDAVServiceInterfaceRequest(
			CreateItemDAVServiceInterfaceRequestType value) {
		// Create-item request wrapper, global scope, declared type
		// CreateItemDAVServiceInterfaceRequestType.
		return new JAXBElement<CreateItemDAVServiceInterfaceRequestType>(
				_CreateItemDAVServiceInterfaceRequest_QNAME,
				CreateItemDAVServiceInterfaceRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link DeleteItemWithContextDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "deleteItemWithContextDAVServiceInterfaceRequest")
	public JAXBElement<DeleteItemWithContextDAVServiceInterfaceRequestType> createDeleteItemWithContextDAVServiceInterfaceRequest(
			DeleteItemWithContextDAVServiceInterfaceRequestType value) {
		// With-context delete-item request wrapper. A null value yields a nil element named
		// deleteItemWithContextDAVServiceInterfaceRequest.
		return new JAXBElement<DeleteItemWithContextDAVServiceInterfaceRequestType>(
				_DeleteItemWithContextDAVServiceInterfaceRequest_QNAME,
				DeleteItemWithContextDAVServiceInterfaceRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link DeleteFolderDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "deleteFolderDAVServiceInterfaceRequest")
	public JAXBElement<DeleteFolderDAVServiceInterfaceRequestType> createDeleteFolderDAVServiceInterfaceRequest(
			DeleteFolderDAVServiceInterfaceRequestType value) {
		// Delete-folder request wrapper using the plain delete-folder constant.
		return new JAXBElement<DeleteFolderDAVServiceInterfaceRequestType>(
				_DeleteFolderDAVServiceInterfaceRequest_QNAME,
				DeleteFolderDAVServiceInterfaceRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetFolderSizeDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "getFolderSizeDAVServiceInterfaceRequest")
	public JAXBElement<GetFolderSizeDAVServiceInterfaceRequestType> createGetFolderSizeDAVServiceInterfaceRequest(
			GetFolderSizeDAVServiceInterfaceRequestType value) {
		// Plain folder-size request wrapper.
		return new JAXBElement<GetFolderSizeDAVServiceInterfaceRequestType>(
				_GetFolderSizeDAVServiceInterfaceRequest_QNAME,
				GetFolderSizeDAVServiceInterfaceRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FolderExistsWithContextDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "folderExistsWithContextDAVServiceInterfaceRequest")
	public JAXBElement<FolderExistsWithContextDAVServiceInterfaceRequestType> createFolderExistsWithContextDAVServiceInterfaceRequest(
			FolderExistsWithContextDAVServiceInterfaceRequestType value) {
		// With-context folder-exists request wrapper.
		return new JAXBElement<FolderExistsWithContextDAVServiceInterfaceRequestType>(
				_FolderExistsWithContextDAVServiceInterfaceRequest_QNAME,
				FolderExistsWithContextDAVServiceInterfaceRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "folderEmpty")
	public JAXBElement<Boolean> createFolderEmpty(Boolean value) {
		// Wraps a Boolean directly. Boolean.TRUE marshals as text true and Boolean.FALSE as false,
		// while null gives a nil element, so the three cases stay distinct.
		return new JAXBElement<Boolean>(_FolderEmpty_QNAME, Boolean.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetFolderSizeWithContextDAVServiceInterfaceResponseType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "getFolderSizeWithContextDAVServiceInterfaceResponse")
	public JAXBElement<GetFolderSizeWithContextDAVServiceInterfaceResponseType> createGetFolderSizeWithContextDAVServiceInterfaceResponse(
			GetFolderSizeWithContextDAVServiceInterfaceResponseType value) {
		// With-context folder-size response wrapper. The size element inside the response is
		// declared separately as folderSize.
		return new JAXBElement<GetFolderSizeWithContextDAVServiceInterfaceResponseType>(
				_GetFolderSizeWithContextDAVServiceInterfaceResponse_QNAME,
				GetFolderSizeWithContextDAVServiceInterfaceResponseType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetItemForceRefreshWithContextDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "getItemForceRefreshWithContextDAVServiceInterfaceRequest")
	public JAXBElement<GetItemForceRefreshWithContextDAVServiceInterfaceRequestType> createGetItemForceRefreshWithContextDAVServiceInterfaceRequest(
			GetItemForceRefreshWithContextDAVServiceInterfaceRequestType value) {
		// Wraps the with-context force-refresh get-item request under its own element name.
		return new JAXBElement<GetItemForceRefreshWithContextDAVServiceInterfaceRequestType>(
				_GetItemForceRefreshWithContextDAVServiceInterfaceRequest_QNAME,
				GetItemForceRefreshWithContextDAVServiceInterfaceRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link CreateItemWithContextDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "createItemWithContextDAVServiceInterfaceRequest")
	public JAXBElement<CreateItemWithContextDAVServiceInterfaceRequestType> createCreateItemWithContextDAVServiceInterfaceRequest(
			CreateItemWithContextDAVServiceInterfaceRequestType value) {
		// With-context create-item request wrapper.
		return new JAXBElement<CreateItemWithContextDAVServiceInterfaceRequestType>(
				_CreateItemWithContextDAVServiceInterfaceRequest_QNAME,
				CreateItemWithContextDAVServiceInterfaceRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ItemExistsDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "itemExistsDAVServiceInterfaceRequest")
	public JAXBElement<ItemExistsDAVServiceInterfaceRequestType> createItemExistsDAVServiceInterfaceRequest(
			ItemExistsDAVServiceInterfaceRequestType value) {
		// Plain item-exists request wrapper.
		return new JAXBElement<ItemExistsDAVServiceInterfaceRequestType>(
				_ItemExistsDAVServiceInterfaceRequest_QNAME,
				ItemExistsDAVServiceInterfaceRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Long }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "folderSize")
	public JAXBElement<Long> createFolderSize(Long value) {
		// Wraps a Long; for example, 1024L marshals as the text 1024. Because the value is a boxed
		// Long, null is possible and becomes a nil element.
		return new JAXBElement<Long>(_FolderSize_QNAME, Long.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ItemExistsWithContextDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "itemExistsWithContextDAVServiceInterfaceRequest")
	public JAXBElement<ItemExistsWithContextDAVServiceInterfaceRequestType> createItemExistsWithContextDAVServiceInterfaceRequest(
			ItemExistsWithContextDAVServiceInterfaceRequestType value) {
		// With-context item-exists request wrapper.
		return new JAXBElement<ItemExistsWithContextDAVServiceInterfaceRequestType>(
				_ItemExistsWithContextDAVServiceInterfaceRequest_QNAME,
				ItemExistsWithContextDAVServiceInterfaceRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FolderEmptyWithContextDAVServiceInterfaceResponseType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "folderEmptyWithContextDAVServiceInterfaceResponse")
	public JAXBElement<FolderEmptyWithContextDAVServiceInterfaceResponseType> createFolderEmptyWithContextDAVServiceInterfaceResponse(
			FolderEmptyWithContextDAVServiceInterfaceResponseType value) {
		// With-context folder-empty response wrapper.
		return new JAXBElement<FolderEmptyWithContextDAVServiceInterfaceResponseType>(
				_FolderEmptyWithContextDAVServiceInterfaceResponse_QNAME,
				FolderEmptyWithContextDAVServiceInterfaceResponseType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "destroyContext")
	public JAXBElement<Boolean> createDestroyContext(Boolean value) {
		// Boolean wrapper for the destroyContext element; it writes true, false or nil exactly as
		// the folderEmpty wrapper does.
		return new JAXBElement<Boolean>(_DestroyContext_QNAME, Boolean.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FolderEmptyWithContextDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "folderEmptyWithContextDAVServiceInterfaceRequest")
	public JAXBElement<FolderEmptyWithContextDAVServiceInterfaceRequestType> createFolderEmptyWithContextDAVServiceInterfaceRequest(
			FolderEmptyWithContextDAVServiceInterfaceRequestType value) {
		// With-context folder-empty request wrapper.
		return new JAXBElement<FolderEmptyWithContextDAVServiceInterfaceRequestType>(
				_FolderEmptyWithContextDAVServiceInterfaceRequest_QNAME,
				FolderEmptyWithContextDAVServiceInterfaceRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "folderExists")
	public JAXBElement<Boolean> createFolderExists(Boolean value) {
		// Boolean wrapper for folderExists, the bare answer element, as opposed to the
		// folder-exists response bean wrapper.
		return new JAXBElement<Boolean>(_FolderExists_QNAME, Boolean.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetItemForceRefreshDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "getItemForceRefreshDAVServiceInterfaceRequest")
	public JAXBElement<GetItemForceRefreshDAVServiceInterfaceRequestType> createGetItemForceRefreshDAVServiceInterfaceRequest(
			GetItemForceRefreshDAVServiceInterfaceRequestType value) {
		// Plain force-refresh get-item request wrapper.
		return new JAXBElement<GetItemForceRefreshDAVServiceInterfaceRequestType>(
				_GetItemForceRefreshDAVServiceInterfaceRequest_QNAME,
				GetItemForceRefreshDAVServiceInterfaceRequestType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link RenameItemWithContextDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "renameItemWithContextDAVServiceInterfaceRequest")
	public JAXBElement<RenameItemWithContextDAVServiceInterfaceRequestType> createRenameItemWithContextDAVServiceInterfaceRequest(
			RenameItemWithContextDAVServiceInterfaceRequestType value) {
		// With-context rename-item request wrapper.
		return new JAXBElement<RenameItemWithContextDAVServiceInterfaceRequestType>(
				_RenameItemWithContextDAVServiceInterfaceRequest_QNAME,
				RenameItemWithContextDAVServiceInterfaceRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "itemExists")
	public JAXBElement<Boolean> createItemExists(Boolean value) {
		// Boolean wrapper for itemExists. A null argument is accepted and marshals as nil rather
		// than false.
		return new JAXBElement<Boolean>(_ItemExists_QNAME, Boolean.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "objectPath")
	public JAXBElement<String> createObjectPath(String value) {
		// Wraps a String under objectPath. The text is written as given, with XML escaping of
		// characters such as an ampersand left to the marshaller.
		return new JAXBElement<String>(_ObjectPath_QNAME, String.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetServiceVersionDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "getServiceVersionDAVServiceInterfaceRequest")
	public JAXBElement<GetServiceVersionDAVServiceInterfaceRequestType> createGetServiceVersionDAVServiceInterfaceRequest(
			GetServiceVersionDAVServiceInterfaceRequestType value) {
		// Service-version request wrapper.
		return new JAXBElement<GetServiceVersionDAVServiceInterfaceRequestType>(
				_GetServiceVersionDAVServiceInterfaceRequest_QNAME,
				GetServiceVersionDAVServiceInterfaceRequestType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FolderExistsWithContextDAVServiceInterfaceResponseType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "folderExistsWithContextDAVServiceInterfaceResponse")
	public JAXBElement<FolderExistsWithContextDAVServiceInterfaceResponseType> createFolderExistsWithContextDAVServiceInterfaceResponse(
			FolderExistsWithContextDAVServiceInterfaceResponseType value) {
		// With-context folder-exists response wrapper.
		return new JAXBElement<FolderExistsWithContextDAVServiceInterfaceResponseType>(
				_FolderExistsWithContextDAVServiceInterfaceResponse_QNAME,
				FolderExistsWithContextDAVServiceInterfaceResponseType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetItemWithContextDAVServiceInterfaceResponseType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "getItemWithContextDAVServiceInterfaceResponse")
	public JAXBElement<GetItemWithContextDAVServiceInterfaceResponseType> createGetItemWithContextDAVServiceInterfaceResponse(
			GetItemWithContextDAVServiceInterfaceResponseType value) {
		// With-context get-item response wrapper.
		return new JAXBElement<GetItemWithContextDAVServiceInterfaceResponseType>(
				_GetItemWithContextDAVServiceInterfaceResponse_QNAME,
				GetItemWithContextDAVServiceInterfaceResponseType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetItemDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "getItemDAVServiceInterfaceRequest")
	public JAXBElement<GetItemDAVServiceInterfaceRequestType> createGetItemDAVServiceInterfaceRequest(
			GetItemDAVServiceInterfaceRequestType value) {
		// Plain get-item request wrapper.
		return new JAXBElement<GetItemDAVServiceInterfaceRequestType>(
				_GetItemDAVServiceInterfaceRequest_QNAME,
				GetItemDAVServiceInterfaceRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link DeleteFolderWithContextDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "deleteFolderWithContextDAVServiceInterfaceRequest")
	public JAXBElement<DeleteFolderWithContextDAVServiceInterfaceRequestType> createDeleteFolderWithContextDAVServiceInterfaceRequest(
			DeleteFolderWithContextDAVServiceInterfaceRequestType value) {
		// With-context delete-folder request wrapper.
		return new JAXBElement<DeleteFolderWithContextDAVServiceInterfaceRequestType>(
				_DeleteFolderWithContextDAVServiceInterfaceRequest_QNAME,
				DeleteFolderWithContextDAVServiceInterfaceRequestType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "newName")
	public JAXBElement<String> createNewName(String value) {
		// String wrapper for newName. The string is passed as given, with no trimming or
		// validation.
		return new JAXBElement<String>(_NewName_QNAME, String.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "serviceVersion")
	public JAXBElement<String> createServiceVersion(String value) {
		// String wrapper for serviceVersion, the bare version text, separate from the response
		// bean that is wrapped by createGetServiceVersionDAVServiceInterfaceResponse.
		return new JAXBElement<String>(_ServiceVersion_QNAME, String.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link RenameFolderDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "renameFolderDAVServiceInterfaceRequest")
	public JAXBElement<RenameFolderDAVServiceInterfaceRequestType> createRenameFolderDAVServiceInterfaceRequest(
			RenameFolderDAVServiceInterfaceRequestType value) {
		// Plain rename-folder request wrapper.
		return new JAXBElement<RenameFolderDAVServiceInterfaceRequestType>(
				_RenameFolderDAVServiceInterfaceRequest_QNAME,
				RenameFolderDAVServiceInterfaceRequestType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetItemWithContextDAVServiceInterfaceRequestType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "getItemWithContextDAVServiceInterfaceRequest")
	public JAXBElement<GetItemWithContextDAVServiceInterfaceRequestType> createGetItemWithContextDAVServiceInterfaceRequest(
			GetItemWithContextDAVServiceInterfaceRequestType value) {
		// With-context get-item request wrapper.
		return new JAXBElement<GetItemWithContextDAVServiceInterfaceRequestType>(
				_GetItemWithContextDAVServiceInterfaceRequest_QNAME,
				GetItemWithContextDAVServiceInterfaceRequestType.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetItemForceRefreshWithContextDAVServiceInterfaceResponseType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "getItemForceRefreshWithContextDAVServiceInterfaceResponse")
	public JAXBElement<GetItemForceRefreshWithContextDAVServiceInterfaceResponseType> createGetItemForceRefreshWithContextDAVServiceInterfaceResponse(
			GetItemForceRefreshWithContextDAVServiceInterfaceResponseType value) {
		// With-context force-refresh get-item response wrapper.
		return new JAXBElement<GetItemForceRefreshWithContextDAVServiceInterfaceResponseType>(
				_GetItemForceRefreshWithContextDAVServiceInterfaceResponse_QNAME,
				GetItemForceRefreshWithContextDAVServiceInterfaceResponseType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link byte[] }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "content")
	public JAXBElement<byte[]> createContent(byte[] value) {
		// JAXB's default mapping writes a byte array as base64 text; for example, the bytes 1, 2,
		// 3 marshal as AQID. The cast on the value leaves its type unchanged.
		return new JAXBElement<byte[]>(_Content_QNAME, byte[].class, null,
				((byte[]) value));
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetItemForceRefreshDAVServiceInterfaceResponseType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "getItemForceRefreshDAVServiceInterfaceResponse")
	public JAXBElement<GetItemForceRefreshDAVServiceInterfaceResponseType> createGetItemForceRefreshDAVServiceInterfaceResponse(
			GetItemForceRefreshDAVServiceInterfaceResponseType value) {
		// Plain force-refresh get-item response wrapper.
		return new JAXBElement<GetItemForceRefreshDAVServiceInterfaceResponseType>(
				_GetItemForceRefreshDAVServiceInterfaceResponse_QNAME,
				GetItemForceRefreshDAVServiceInterfaceResponseType.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FolderEmptyDAVServiceInterfaceResponseType} {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.ralnoro.com/xml/schema/sas-svcs/davservice-9.2", name = "folderEmptyDAVServiceInterfaceResponse")
	public JAXBElement<FolderEmptyDAVServiceInterfaceResponseType> createFolderEmptyDAVServiceInterfaceResponse(
			FolderEmptyDAVServiceInterfaceResponseType value) {
		// Plain folder-empty response wrapper, using the last QName constant declared.
		return new JAXBElement<FolderEmptyDAVServiceInterfaceResponseType>(
				_FolderEmptyDAVServiceInterfaceResponse_QNAME,
				FolderEmptyDAVServiceInterfaceResponseType.class, null, value);
	}

}
