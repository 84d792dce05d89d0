/*
 * Customizes the IOM property panel for an HTTP server port. It remembers the Port property during
 * initialization, and when creating (view type 0) it fills in a default port chosen by the server
 * subtype that is read from the enclosing wizard's data.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.http;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMCustomizer;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMProperty;

import java.rmi.RemoteException;
import java.util.List;

public class HTTPServerPortCustomizer extends IOMCustomizer
{
	private static final long serialVersionUID = 1L;
	
	private IOMProperty m_port ;
	public HTTPServerPortCustomizer(final Root root, final List groupPropertiesList,
			final int viewType)
	{
		super(root, groupPropertiesList, viewType);
	}
	
	protected void initialize()
	{
		super.initialize() ;
		IOMProperty iomProp = null;
		for (int j = 0; j < m_iomProps.size(); j++)
        {
       iomProp = (IOMProperty) m_iomProps.get(j);
			// If several properties are named Port, the last one wins.
			if ( iomProp.getPropertyName().equals("Port") ) 
                m_port = iomProp;
        }
	}
	public void moveDataToView() throws MdException, RemoteException
	{
		// Base loading runs first, so the port defaults below are applied after it for view type
		// 0.
		super.moveDataToView();
		if(m_viewType == 0)
            {
                // 80 is set first and kept unless a known subtype overrides it.
                m_port.setPropertyValue("80");
                // Returns null when the panel is not yet inside a window; then only 80 is applied.
                WAWizardDialog parent = (WAWizardDialog)getTopLevelAncestor();
                if (parent != null)
                {
                    // The SubType default value picks the port, compared ignoring case:
                    // DatafluxDMS gives 21036, POServer gives 21050, and any other subtype keeps
                    // 80.
                    ServerComponent sc = (ServerComponent)parent.getWizardData(
                            "DeployedComponent");
                    AssociationList al = sc.getProperties();
                    for ( int i=0; i<al.size(); i++ )
                    {
                        Property p = (Property)al.get(i);
                        if ( p != null && p.getPropertyName().equals("SubType"))
                        {
                            String defaultValue = p.getDefaultValue();
                            if ( defaultValue.equalsIgnoreCase("DatafluxDMS") )
                                m_port.setPropertyValue("21036");
                            else if ( defaultValue.equalsIgnoreCase("POServer")) 
                                m_port.setPropertyValue("21050");
                        }
                    }
                }
            }
    }

	
}
