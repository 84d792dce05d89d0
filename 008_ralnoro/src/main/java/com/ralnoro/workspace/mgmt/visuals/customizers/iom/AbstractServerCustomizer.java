package com.ralnoro.workspace.mgmt.visuals.customizers.iom;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This class groups IOMProperties by their property role and provides
 * a button that opens a dialog, with one tab per role, for viewing and
 * editing them.
 */
public abstract class AbstractServerCustomizer extends WsDescriptionWizardTab
{

	private static final long serialVersionUID = 1L;

    /** Hashtable of IOM properties organized by their property role*/
    private Hashtable m_hashProps;

    /** Advanced button **/
    private JButton m_advBtn;

    /** List of the property roles **/
    private List m_roles;

    /** The type of view this panel is supporting, possible values are
     <code>PrototypeUtil.NEW</code> or <code>PrototypeUtil.EDIT</code>.*/
    protected int m_viewType;

    /**
     * Construct a new <code>AbstractServerCustomizer</code>.
     * Groups the properties by role and creates the button which opens
     * the dialog containing the editable server options.
     *
     * @param root - session object
     * @param groupPropertiesList - array of properties that are to be part of this panel.
     * @param viewType - type of view editing, either create a new property,
     *                   or edit  existing property.
     *
     */
    public AbstractServerCustomizer(Root root, List groupPropertiesList,int viewType) 
    {
       try {
         m_viewType = viewType;
         m_hashProps = new Hashtable();
         m_roles = new Vector();

         // create display string for General role
         String genRole = IOMProperty.getDisplayString(1,"LogicalServer.PropertyRole.General.xmlKey.txt"); //$NON-NLS-1$

         for(int i=0; i< groupPropertiesList.size(); i++ )
         {
                Property prop = (Property)groupPropertiesList.get(i);
                String role = prop.getPropertyRole();
                // if the role is not set, then it should be with the General role
                if ( role.trim().equals("")) { //$NON-NLS-1$
                  role = genRole;   
                }
                IOMPropertyList propList ;
                // property list for this role already exists
                if ( m_hashProps.containsKey(role)) {
                  propList = (IOMPropertyList)m_hashProps.get(role);
                }
                else {  // create new property list for this role
                  propList = new IOMPropertyList();
                  if ( !m_roles.contains(role) )
                      m_roles.add(role);
               }
               IOMProperty iomProp = new IOMProperty(root, prop, viewType);
               iomProp.setDataColumns(15);
               // Each property reads its current value as soon as it is created, before the dialog
               // can ever show it.
               iomProp.readProperty();

               propList.add(iomProp);
               if ( !m_hashProps.contains(role)) {
                  m_hashProps.put(role, propList);
               }               
           }
           m_advBtn = new JButton(getButtonText());
           setButtonMnemonic(m_advBtn);
 
           m_advBtn.addActionListener(
             new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                   // The value arrays are captured before the dialog opens, so they hold each
                   // property's value from just before this session.
                   WAPropertyTab [] propTabs = new WAPropertyTab[m_roles.size()];
                   Object [][] propValues = new Object[m_roles.size()][];
                   WAPropertyDialog dialog = new WAPropertyDialog((Dialog)m_advBtn.getTopLevelAncestor(),
                                                                  getDialogTitle(), true);
                   for (int i=0; i < m_roles.size() ; i++) {
                      propTabs[i] = new WAPropertyTab();
                      propTabs[i].setName((String)m_roles.get(i));

                      IOMPropertyList actList = (IOMPropertyList)m_hashProps.get(m_roles.get(i));
                      propValues[i] = new Object [actList.size()];
                      for (int j=0; j < actList.size(); j++ ) {
                           propValues[i][j] = actList.get(j).getDataValue();
                      }

                      // The help topic comes from the lower-cased display name of the role, for
                      // example "logservopt_general_tab".
                      if ( actList != null ) {
                         JPanel propPanel = actList.getPropertiesPanel();
                         JPanel eaterPanel = new JPanel();
                         GridBagConstraints gbc = new GridBagConstraints();
                         gbc.gridx = 0;
                         // The spacer goes in the row after the last property row so the
                         // properties stay packed at the top of the tab.
                         gbc.gridy = IOMProperty.getNextComponentHorizontalGridValue(propPanel);
                         gbc.weightx = 1.0;
                         gbc.weighty = 1.0;
                         gbc.fill = GridBagConstraints.BOTH;
          	                 gbc.gridwidth = GridBagConstraints.REMAINDER;
		                     gbc.gridheight = GridBagConstraints.REMAINDER;
                         ((GridBagLayout)propPanel.getLayout()).setConstraints(eaterPanel, gbc);
                         propPanel.add(eaterPanel);
                             
		                 GridBagLayout gbLayout = new GridBagLayout();
		                 gbc = new GridBagConstraints();
                         gbc.anchor = GridBagConstraints.WEST;
		                 gbc.gridx = 0;
		                 gbc.gridy = 0;
                         gbc.gridwidth = GridBagConstraints.REMAINDER;
		                 gbc.gridheight = GridBagConstraints.REMAINDER;
		                 gbc.weightx = 1.0;
		                 gbc.weighty = 1.0;
		                 gbc.fill = GridBagConstraints.BOTH;

                         propTabs[i].setLayout(gbLayout);
		                 gbLayout.setConstraints(propPanel, gbc);        
                         propTabs[i].add(propPanel);
                         propTabs[i].setHelpProduct("templatedata"); //$NON-NLS-1$
                         // get the property role display string, the tab name is property role in lower case
                         String lctabName = IOMProperty.getDisplayString(1,propTabs[i].getName()).toLowerCase().trim();
                         propTabs[i].setHelpTopic("logservopt_"+ lctabName+"_tab"); //$NON-NLS-1$ //$NON-NLS-2$
                        } // end-if actList not null
                   } // end for

                   // A single role is shown as the main panel with no tabs.
                   if ( propTabs.length == 1 )
                        dialog.setMainPanel(propTabs[0]);
                   else {
                     for (int i=0; i < propTabs.length ; i++) 
                        dialog.addTab(IOMProperty.getDisplayString(1,(String)m_roles.get(i)), propTabs[i]);
                   }
                   dialog.pack();
		           dialog.show();
                   
                   // A return value of 2 means Cancel; every property is restored from the
                   // snapshot taken at position [role][index].
                   if ( dialog.getReturnValue() == 2 ) {
                     // restore the property values if cancel was clicked
                     for (int k=0; k < propValues.length; k++) {
                       IOMPropertyList propList = (IOMPropertyList)m_hashProps.get(m_roles.get(k));
                        for ( int l=0; l<propList.size(); l++){
                           propList.get(l).setPropertyValue(propValues[k][l]);   
                        } 
                     }
                   }
                 }
              }
             );             // end addActionListener
            // buttonPanel is built but never added; only the button itself is placed on the east
            // side of this panel.
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridLayout(1, 3, 12, 0));           
            buttonPanel.add(m_advBtn);
            setLayout(new BorderLayout());
            add(m_advBtn, BorderLayout.EAST);     
       }catch(RemoteException ex) {
         // A remote failure here may leave the roles and the button partly set up.
         Workspace.handleRemoteException(ex);
       }

    }

    /**
     * Calls super.moveDataToStore() then calls the writeProperty()
     * method for each subpanel.
     *
     * @throws MdException if this operation fails 'normally'
     * @throws RemoteException if the operation fails due to remote problems
     */
    public void moveDataToStore() throws MdException, RemoteException
    {
      super.moveDataToStore();
      // Properties are written role by role in the order the roles first appeared.
      for (int j=0; j < m_roles.size(); j++ )
      {
         IOMPropertyList propList = (IOMPropertyList)m_hashProps.get(m_roles.get(j));
         for( int i=0; i<propList.size(); i++ ) 
         {
            IOMProperty iomProp = (IOMProperty)propList.get(i); 
            iomProp.writeProperty();
         }
      }
    }

    /**
     * Calls removePPVFormatting() then super.moveDataToView().
     *
     * @throws MdException if this operation fails 'normally'
     * @throws RemoteException if the operation fails due to remote problems
     */
     public void moveDataToView() throws MdException, RemoteException 
     {
        // The insets are cleared before the superclass fills the view, and this needs the panel to
        // already have a parent.
        removePPVFormatting() ;
        super.moveDataToView() ;
     }

   /**
    * Clears the top inset of each component in the parent container
    * when the parent uses a GridBagLayout.
    */
    protected void removePPVFormatting()
    {
      Container parent = this.getParent() ;
      Component[] comps = parent.getComponents() ;
      if(comps.length == 0)
         return ;

      if(parent.getLayout() instanceof GridBagLayout)
      {
        GridBagLayout layout = (GridBagLayout)parent.getLayout() ;
        GridBagConstraints gbc;
        // With GridBagLayout, getConstraints returns a copy, so setConstraints is needed for the
        // zero top inset to take effect.
        comps = parent.getComponents() ;
        for(int i = 0; i < comps.length; i++)
        {
          gbc = layout.getConstraints(comps[i]) ;
          gbc.insets.top = 0;
          layout.setConstraints(comps[i], gbc) ;
        }
      }
    }

    /**
     * Return the translated text for the button
     * @return String
     */
    protected abstract String getButtonText();

    /**
     * Set Button mnemonic
     */
    protected abstract void setButtonMnemonic(JButton btn);

  /**
   * Get the translated title for property group dialog
   * @return String
   */
  protected abstract String getDialogTitle();      
}
