/*
 * Lets a TCP/IP connection's proxy be edited as a single URI-style string. When the value is read,
 * the persisted-property listener builds a ProxyListItem from the connection's protocol, host and
 * port plus the default value of its "ProxyPath" property. When the value is written, it parses
 * the string as a URI and writes those parts back to the connection, creating, updating or
 * deleting the "ProxyPath" property as needed. The validation listener checks the URI, shows an
 * error dialog on failure and sets the property's valid flag.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.proxy;

import com.ralnoro.metadata.remote.AbstractProperty;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.DefaultPropertyListener;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMProperty;

import java.net.URI;
import java.rmi.RemoteException;
import java.sql.Types;

import javax.swing.JOptionPane;

public class ProxyProperty extends IOMProperty {

	public class ProxyPersistedPropertyEventListener extends DefaultPropertyListener {
		
		@Override
		public void readProperty(PersistedPropertyEvent evt) {
			
			TCPIPConnection conn = (TCPIPConnection) m_object;
			
			try {
				AssociationList props = conn.getProperties();
				String path = null;
				for (int i = 0; i < props.size(); ++i) {
					Property prop = (Property) props.get(i);
					// The first property named "ProxyPath" supplies the path; if there is none,
					// path stays null when the ProxyListItem is built.
					if ((prop.getPropertyName()).equals("ProxyPath")) {
						path = prop.getDefaultValue();
						break;
					}
				}
				ProxyListItem proxy = new ProxyListItem(conn.getCommunicationProtocol(),conn.getHostName(),conn.getPort(),path);
								
				IOMProperty iomProp = evt.getProperty();
				iomProp.setPropertyValue(proxy.toString());
		    	return;
		    }
		    catch (RemoteException re) {
		    	Workspace.handleRemoteException(re);
		    }
		    catch (MdException e) {
		    	MessageUtil.displayMetadataExceptionMessage(e, "Accessing") ;
		    }
			
		}
		
		@Override
		public void writeProperty(PersistedPropertyEvent evt) {
			
			IOMProperty prop = evt.getProperty();
			TCPIPConnection conn = (TCPIPConnection) m_object;
			URI uri = URI.create(prop.getDataValue().toString());
			ProxyListItem proxy = ProxyListItem.fromURI(uri);
			try {
				conn.setCommunicationProtocol(proxy.getScheme());
				conn.setHostName(proxy.getHost());
				// When the URI gives no explicit port, the scheme's default port is stored
				// instead.
				if (proxy.isUsingDefaultPort()) {
					conn.setPort(ProxyListItem.getDefaultPortForScheme(proxy.getScheme()));
				}
				else conn.setPort(proxy.getPort());
				
				boolean found = false;
				AssociationList propList = conn.getProperties();
				Property pathProp = null;
				// The loop stops at the first match, but pathProp always holds the last property
				// examined, so only `found` tells whether it really is the path property.
				for (int j=0; j<propList.size() && !found; j++) {
					pathProp = (Property) propList.get(j);
					found =  (pathProp.getPropertyName().equals("ProxyPath"));
				}
				
				// A null or empty path removes any stored "ProxyPath" property rather than keeping
				// an empty one.
				if ((proxy.getPath() == null) || (proxy.getPath().length() == 0)) {
					if (found) {
						conn.getObjectStore().deleteObject(pathProp);
						pathProp = null;
					}
				}
				else {
					// A missing path property is created with a localized display name, the name
					// "ProxyPath" and VARCHAR type, then attached to the connection.
					if (!found) {
						pathProp = (Property) Workspace.getMdFactory().createComplexMetadataObject((MdObjectStore)conn.getObjectStore(), null,
								getDisplayString(0, "Proxy.URI.PathProperty.Name.xmlKey.txt"), "Property",conn.getRepositoryID());
						pathProp.setPropertyName("ProxyPath");
						pathProp.setSQLType(Types.VARCHAR);
						conn.getProperties().add(pathProp);
					}
					if (pathProp != null) {
						pathProp.setDefaultValue(proxy.getPath());
					}
				}
			}
			catch (RemoteException re) {
		    	Workspace.handleRemoteException(re);
		    }
		    catch (MdException e) {
		    	MessageUtil.displayMetadataExceptionMessage(e, "Accessing") ;
		    }
		}
	}
	
	public class ProxyPropertyValidationEventListener implements PropertyValidationEventListener {
		
		public void validateProperty(PersistedPropertyEvent evt) {
			ProxyProperty prop = (ProxyProperty) evt.getProperty();
 			try {
			    // URI.create throws IllegalArgumentException for malformed syntax. That case and a
			    // failed proxy check both show the same error dialog and mark the property
			    // invalid.
			    ProxyListItem.validate(java.net.URI.create(prop.getDataValue().toString()));
			    prop.setValid(true);
			}
			catch (InvalidProxyURIException e) {
				JOptionPane.showMessageDialog(m_data.getTopLevelAncestor(), 
												e.getMessage(), 
												IOMProperty.getDisplayString(0, "Proxy.URI.Error.Title.xmlKey.txt"), 
												JOptionPane.ERROR_MESSAGE);
				prop.setValid(false);
			}
			catch (IllegalArgumentException e) {
				JOptionPane.showMessageDialog(m_data.getTopLevelAncestor(), 
												e.getMessage(), 
												IOMProperty.getDisplayString(0, "Proxy.URI.Error.Title.xmlKey.txt"), 
												JOptionPane.ERROR_MESSAGE);
				prop.setValid(false);
			}
		}
	}


	public ProxyProperty(CMetadata object, AbstractProperty metaProp, int viewType) {
		super(object, metaProp, viewType);
	}

	
	@Override
	protected void initialize() {
		super.initialize();
		// Clears any persisted-property listeners present after super.initialize(), so that only
		// the proxy listener reads and writes this value.
		removeAllPersistedPropertyEventListeners();
		addPersistedPropertyEventListener(new ProxyPersistedPropertyEventListener());
		addPropertyValidationEventListener(new ProxyPropertyValidationEventListener());
	}


}
