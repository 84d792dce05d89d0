/*
 * Customizes the IOM property panel for an HTTP server: after base initialization it enables every
 * property and links SubType to SoapCapable. When SubType's selection becomes DatafluxDMS or
 * POServer, the SoapCapable check box is checked and disabled, and any deselection re-enables it.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.http;

import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMCustomizer;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMProperty;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JCheckBox;

public class HTTPServerCustomizer extends IOMCustomizer
{
	private static final long serialVersionUID = 1L;
	private IOMProperty m_subType ;
	private IOMProperty m_soapCapable ;
        
	public HTTPServerCustomizer(final Root root, final List groupPropertiesList,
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
			iomProp.setEnabled(true);
			// The listener reads m_soapCapable when an event fires, not when it is registered, so
			// it works whichever order the two properties have in m_iomProps.
			if ( iomProp.getPropertyName().equals("SubType") ) {
				m_subType = iomProp ;
				iomProp.addItemListener(new ItemListener()
		{			
			public void itemStateChanged(final ItemEvent event)
			{
				if(event.getStateChange() == ItemEvent.SELECTED){
					if ( ("DatafluxDMS".equals(m_subType.getDataValue())) 
                            || ("POServer".equals(m_subType.getDataValue())) ){
					// Relies on the SoapCapable data component being a JCheckBox.
					JCheckBox box = (JCheckBox)m_soapCapable.getData() ;
					box.setSelected(true);
					m_soapCapable.setEnabled(false);
	                   
					}
				} else if ( event.getStateChange() == ItemEvent.DESELECTED ) {
					// Switching to another value also deselects the old one, so the box is
					// re-enabled but stays checked.
					m_soapCapable.setEnabled(true);
			}
		}
	});
			}else if ( iomProp.getPropertyName().equals("SoapCapable") ) 
                m_soapCapable = iomProp ;
        }
	}
}
