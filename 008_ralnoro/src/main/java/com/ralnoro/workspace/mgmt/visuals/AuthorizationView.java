/*
 * Lets the user choose which users and groups get an "Administer" grant on a server or library
 * object, as one tab of a wizard dialog. populateStore fetches identities from the server's
 * deployed component or the library's deployed data package and sorts them into users, groups and
 * preselected default groups. moveDataToView then fills a dual list selector with available and
 * selected entries. The selection is stored in the dialog's wizard data under "Identities" by
 * onBack and onNext. That stored list is read again when the tab is refilled and when
 * setAdministerPermission builds the authorization rows it sends through a security connection.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.meta.SASOMI.ISecurityAdminHelper;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.swing.visuals.dualselector.DualListSelector;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.UIManager;

public class AuthorizationView extends WsDescriptionWizardTab
{
   /**
    * Each constructor sets only one of m_server and m_library, leaving the other null; most
    * methods branch on which one is non-null.
    */
   private Server                       m_server;

   private Library                      m_library;

   /**
    * Rebuilt on each populateStore call; m_lstDefaults holds the groups preselected on a first
    * visit, when no wizard data exists yet.
    */
   private List<SortableIdentity>       m_lstUsers;

   private List<SortableIdentity>       m_lstGroups;

   /**
    * Written only by moveDataToView as the sorted union of the checked categories;
    * onEnableIdentities builds its own list instead.
    */
   private List<SortableIdentity>       m_lstIdentities;

   private List<SortableIdentity>       m_lstDefaults;

   private WATextArea                   m_txtHeader;

   private JCheckBox                    m_chkUsers;

   private JCheckBox                    m_chkGroups;

   private DualListSelector             m_selIdentities;

   private static final WAdminResource  bundle       = WAdminResource.getBundle(AuthorizationView.class);

   private static final long            serialVersionUID = 5580862725692365381L;

   /**
    * Wraps a remote Identity so lists can be sorted, compared and shown by display name; each
    * getDisplayName call reaches the remote object again.
    */
   protected class SortableIdentity implements Comparable
   {
      private Identity  m_identity;

      public SortableIdentity(Identity identity)
      {
         m_identity = identity;
      }

      public Identity getIdentity()
      {
         return m_identity;
      }

      /**
       * Falls back to the identity's name when the display name is blank or only whitespace. On a
       * RemoteException it logs and returns Object's default toString of the wrapper.
       */
      public String getDisplayName()
      {
         try
         {
            if (m_identity.getDisplayName().trim().length() == 0)
               return m_identity.getName();
            return m_identity.getDisplayName();
         }
         catch (RemoteException exc)
         {
            Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
         }
         return super.toString();
      }

      /**
       * Case-insensitive ordering by display name, so "admins" sorts before "Backup".
       */
      public int compareTo(Object o)
      {
         return getDisplayName().compareToIgnoreCase(((SortableIdentity) o).getDisplayName());
      }

      public String toString()
      {
         return getDisplayName();
      }
   }

    /**
     * Shows a user or group icon chosen by the identity's public type, and the display name as
     * text; other values are left as the default renderer drew them.
     */
    private class IdentityCellRenderer extends DefaultListCellRenderer
    {
      private static final long  serialVersionUID = 1L;

      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
       {
         Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

         try
         {
            if (value instanceof SortableIdentity)
            {
               SortableIdentity id = (SortableIdentity)value;
               // Public type "User" and "UserGroup" are the same two categories that populateStore
               // keeps; other types get no icon from this branch.
               if (id.getIdentity().getPublicType().equalsIgnoreCase("User"))
                  ((JLabel)comp).setIcon(Resources.getImageIcon(bundle.getString("AuthirizationView.Icon.User.image"), 16));
               else if (id.getIdentity().getPublicType().equalsIgnoreCase("UserGroup"))
                  ((JLabel)comp).setIcon(Resources.getImageIcon(bundle.getString("AuthirizationView.Icon.Group.image"), 16));
               ((JLabel)comp).setText(((SortableIdentity)value).getDisplayName());
            }
         }
         catch (RemoteException exc)
         {
            // A remote failure is only logged, and the component is returned with whatever the
            // default renderer set.
            Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
         }

         return comp;
       }
    }

   /**
    * The field must be assigned before initialize runs, because initialize picks the help topic
    * and header text by checking which field is set.
    */
   public AuthorizationView(Server server)
   {
      super(bundle.getString("AuthorizationView.TabName.txt"));
      
      m_server = server;
      
      initialize();
      layoutWidgets();
   }

   public AuthorizationView(Library library)
   {
      super(bundle.getString("AuthorizationView.TabName.txt"));
      
      m_library = library;
      
      initialize();
      layoutWidgets();
   }

   /**
    * Grants Administer to every identity saved in the wizard data, on the object named by fqid. It
    * relies on saveWizardData having stored the "Identities" list, and it reads the dialog as its
    * top-level ancestor, so the tab must be inside a WAWizardDialog.
    */
   public void setAdministerPermission(String fqid)
   {
      ISecurityAdmin admin = null;

      try
      {
         WAWizardDialog dialog = (WAWizardDialog)getTopLevelAncestor();
         List<SortableIdentity> lstWizardData = (List<SortableIdentity>)dialog.getWizardData("Identities");
         
         // One five-element row per identity: metadata type, name, "G", "Administer", and an empty
         // string; two saved identities give a 2 by 5 array.
         String[][] ary2dAuths = new String[lstWizardData.size()][];
         for (int tIndex=0; tIndex<lstWizardData.size(); tIndex++)
         {
            SortableIdentity identity = lstWizardData.get(tIndex);
            String[] aryAuth = { identity.getIdentity().getCMetadataType(), identity.getIdentity().getName(), "G", "Administer", "" };
            ary2dAuths[tIndex] = aryAuth;
         }

         // Only one branch applies, since only one of the two fields is set; the resource reads
         // "OMSOBJ:" followed by the deployed object's metadata type, a slash and fqid.
         String resource = new String();
         if (m_server != null)
            resource = "OMSOBJ:" + m_server.getDeployedComponent().getCMetadataType() + "/" + fqid;
         if (m_library != null)
            resource = "OMSOBJ:" + m_library.getDeployedDataPackage().getCMetadataType() + "/" + fqid;

         IOMI iOMI = Workspace.getWorkspace().getCMRHandle();
         admin = ISecurityAdminHelper.narrow(Workspace.getMdFactory().getConnection().MakeISecurityConnection(iOMI));
         admin.SetAuthorizationsOnObj("", resource, 0, ary2dAuths);
      }
      catch (java.rmi.RemoteException exc)
      {
         Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
      }
      catch (com.ralnoro.metadata.remote.MdException exc)
      {
         Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
      }
      catch (org.omg.CORBA.UserException exc)
      {
         Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
      }
      finally
      {
         // Released whether the call succeeded or failed; admin stays null when the failure came
         // before the connection was narrowed.
         if (null != admin)
            admin._release();
      }
   }

   /**
    * Fetches all identities for the store and repository context of the server or library, and
    * splits them into users and groups. Any other public type is dropped.
    */
   public void populateStore()
   {
      try
      {
         MdStore store = null;
         String  strReposID = null;
         // The lists are created before any remote call, so a failure leaves them empty or partly
         // filled rather than null, and moveDataToView can still run.
         m_lstUsers  = new ArrayList<SortableIdentity>();
         m_lstGroups = new ArrayList<SortableIdentity>();
         m_lstDefaults = new ArrayList<SortableIdentity>();

         if (m_server != null)
         {
            store = m_server.getDeployedComponent().getObjectStore();
            strReposID = m_server.getContext();
         }
         if (m_library != null)
         {
            store = m_library.getDeployedDataPackage().getObjectStore();
            strReposID = m_library.getContext();
         }
         
         int flags = 8472;

         List lstIdentities = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
                                 store, 
                                 strReposID, 
                                 "Identity", 
                                 flags, 
                                 "");

         for (int idIndex=0; idIndex<lstIdentities.size(); idIndex++)
         {
            Identity identity = (Identity)lstIdentities.get(idIndex);
            
            SortableIdentity idSortable = new SortableIdentity(identity);

            // Users and user groups are told apart by public type, ignoring case.
            if (identity.getPublicType().equalsIgnoreCase("User"))
               m_lstUsers.add(idSortable);
            else if (identity.getPublicType().equalsIgnoreCase("UserGroup"))
            {
               m_lstGroups.add(idSortable);
               // One named group becomes a default for both servers and libraries; the second name
               // below is a default only for libraries.
               if (identity.getName().equalsIgnoreCase("Visual Analytics Data Administrators"))
                  m_lstDefaults.add(idSortable);
               if (m_library != null)
               {
                  if (identity.getName().equalsIgnoreCase("Visual Data Builder Administrators"))
                     m_lstDefaults.add(idSortable);
               }
            }
         }
      }
      catch (java.rmi.RemoteException exc)
      {
         Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
      }
      catch (com.ralnoro.metadata.remote.MdException exc)
      {
         Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
      }
   }

   /**
    * Fills both sides of the selector. Available entries are the checked categories, sorted by
    * display name. If wizard data exists (the tab was left and entered again), those saved entries
    * become the selection. Otherwise, with groups shown, the default groups are preselected; with
    * groups hidden, the selection starts empty.
    */
   public void moveDataToView()
   {
      m_lstIdentities = new ArrayList<SortableIdentity>();

      if (m_chkUsers.isSelected())
         m_lstIdentities.addAll(m_lstUsers);
      if (m_chkGroups.isSelected())
         m_lstIdentities.addAll(m_lstGroups);

      Collections.sort(m_lstIdentities);

      List<SortableIdentity> lstSourceData = new ArrayList<SortableIdentity>();
      List<SortableIdentity> lstTargetData = new ArrayList<SortableIdentity>();
      lstSourceData.addAll(m_lstIdentities);

      WAWizardDialog dialog = (WAWizardDialog)getTopLevelAncestor();
      // Null until saveWizardData has run once, which is how a first visit is told apart from a
      // return visit.
      List<SortableIdentity> lstWizardData = (List<SortableIdentity>)dialog.getWizardData("Identities");
      if (lstWizardData != null)
      {
         for (int wdIndex=0; wdIndex<lstWizardData.size(); wdIndex++)
         {
            SortableIdentity wdid = lstWizardData.get(wdIndex);
            for (int sdIndex=0; sdIndex<lstSourceData.size(); sdIndex++)
            {
               SortableIdentity sdid = lstSourceData.get(sdIndex);
               // Matching is by display name ignoring case, because saved entries may be different
               // instances from the ones just fetched.
               if (sdid.getDisplayName().equalsIgnoreCase(wdid.getDisplayName()))
               {
                  // Only the first matching available entry is removed; the break also stops the
                  // loop from walking a list it has just shortened.
                  lstSourceData.remove(sdid);
                  break;
               }
            }
            boolean bFound = false;
            for (int tdIndex=0; tdIndex<lstTargetData.size(); tdIndex++)
            {
               SortableIdentity tdid = lstTargetData.get(tdIndex);
               if (tdid.getDisplayName().equalsIgnoreCase(wdid.getDisplayName()))
               {
                  bFound = true;
                  break;
               }
            }
            // Keeps the selection free of display-name duplicates; saved entries "Ops" and "ops"
            // yield one selected "Ops" entry.
            if (!bFound)
               lstTargetData.add(wdid);
         }
      }
      else if (m_chkGroups.isSelected())
      {
         for (int dIndex=0; dIndex<m_lstDefaults.size(); dIndex++)
         {
            SortableIdentity did = m_lstDefaults.get(dIndex);
            for (int sdIndex=0; sdIndex<lstSourceData.size(); sdIndex++)
            {
               SortableIdentity sdid = lstSourceData.get(sdIndex);
               if (sdid.getDisplayName().equalsIgnoreCase(did.getDisplayName()))
               {
                  lstSourceData.remove(sdid);
                  break;
               }
            }
            boolean bFound = false;
            for (int tdIndex=0; tdIndex<lstTargetData.size(); tdIndex++)
            {
               SortableIdentity tdid = lstTargetData.get(tdIndex);
               if (tdid.getDisplayName().equalsIgnoreCase(did.getDisplayName()))
               {
                  bFound = true;
                  break;
               }
            }
            if (!bFound)
               lstTargetData.add(did);
         }
      }

      // Fresh models replace both lists outright, so nothing from an earlier fill remains.
      DefaultListModel mdlSource = new DefaultListModel();
      for (int index=0; index<lstSourceData.size(); index++)
         mdlSource.add(index, lstSourceData.get(index));
      m_selIdentities.setModel(mdlSource);

      DefaultListModel mdlTarget = new DefaultListModel();
      for (int index=0; index<lstTargetData.size(); index++)
         mdlTarget.add(index, lstTargetData.get(index));
      m_selIdentities.setTargetModel(mdlTarget);
   }

   /**
    * Rebuilds only the available list when a checkbox changes, leaving the selected list
    * untouched. Selected users therefore stay selected even after the users box is cleared.
    */
   protected void onEnableIdentities()
   {
      List<SortableIdentity> lstSourceData = new ArrayList<SortableIdentity>();
      ListModel mdlTarget = m_selIdentities.getTargetModel();
      List<SortableIdentity> lstTargetData = new ArrayList<SortableIdentity>();
      for (int tIndex=0; tIndex<mdlTarget.getSize(); tIndex++)
         lstTargetData.add((SortableIdentity)mdlTarget.getElementAt(tIndex));
         

      if (m_chkUsers.isSelected())
         lstSourceData.addAll(m_lstUsers);
      if (m_chkGroups.isSelected())
         lstSourceData.addAll(m_lstGroups);
      
      Collections.sort(lstSourceData);
      
      // Entries in the selected list are dropped from the available list by display name, ignoring
      // case, because the selected objects may be different instances from those just fetched.
      for (int tdIndex=0; tdIndex<lstTargetData.size(); tdIndex++)
      {
         for (int sdIndex=0; sdIndex<lstSourceData.size(); sdIndex++)
         {
            if (lstSourceData.get(sdIndex).getDisplayName().equalsIgnoreCase(lstTargetData.get(tdIndex).getDisplayName()))
            {
               // Removing by index and breaking drops only the first match for each selected
               // entry.
               lstSourceData.remove(sdIndex);
               break;
            }
         }
      }
      
      DefaultListModel mdlSource = new DefaultListModel();
      for (int index=0; index<lstSourceData.size(); index++)
         mdlSource.add(index, lstSourceData.get(index));
      m_selIdentities.setModel(mdlSource);
   }

   /**
    * Builds the summary text from the current selection. Names are separated by ",\n\t"; selecting
    * A and B gives the label, "\n\tA,\n\tB" and a final "\n". An empty selection gives the label
    * followed by "\n\t\n".
    */
   public String createFinishString()
   {
      String strFinish = bundle.getString("AuthorizationView.Label.Finish.txt") + "\n\t";
      ListModel mdlTarget = m_selIdentities.getTargetModel();
      List<SortableIdentity> lstTargetData = new ArrayList<SortableIdentity>();
      for (int tIndex=0; tIndex<mdlTarget.getSize(); tIndex++)
         lstTargetData.add((SortableIdentity)mdlTarget.getElementAt(tIndex));

      for (int index=0; index<lstTargetData.size(); index++)
      {
         SortableIdentity id = lstTargetData.get(index);
         strFinish += id.getDisplayName();
         if (index>=0 && index<lstTargetData.size()-1)
            strFinish += ",\n\t";
      }
      strFinish += "\n";
      
      return strFinish;
   }

   public void onBack() 
   { 
      saveWizardData();
   }

   public void onNext()
   { 
      saveWizardData();
   }

   /**
    * Copies the selector's target model into a new list under "Identities". moveDataToView reads
    * it on a return visit and setAdministerPermission reads it when applying grants. Saving on
    * both Back and Next keeps the selection whichever way the user leaves.
    */
   private void saveWizardData()
   {
      WAWizardDialog dialog = (WAWizardDialog)getTopLevelAncestor();
      ListModel mdlTarget = m_selIdentities.getTargetModel();
      List<SortableIdentity> lstTargetData = new ArrayList<SortableIdentity>();
      for (int tIndex=0; tIndex<mdlTarget.getSize(); tIndex++)
         lstTargetData.add((SortableIdentity)mdlTarget.getElementAt(tIndex));

      dialog.replaceWizardData("Identities", lstTargetData);
   }

   /**
    * Creates the widgets; help topic and header text depend on whether this tab serves a server or
    * a library.
    */
   protected void initialize()
   {
      if (m_server != null)
      {
         setHelpProduct("newserver");
         setHelpTopic("servwiz_auth");
      }
      else if (m_library != null)
      {
         setHelpProduct("newlibrary");
         setHelpTopic("libwiz_auth");
      }

      Font labelFont = UIManager.getFont("Label.font");

      m_txtHeader = new WATextArea();
      m_txtHeader.setLineWrap(true);
      m_txtHeader.setWrapStyleWord(true);
      if (m_server != null)
         m_txtHeader.setText(bundle.getString("AuthorizationView.Header.Server.txt"));
      else if (m_library != null)
         m_txtHeader.setText(bundle.getString("AuthorizationView.Header.Library.txt"));
      m_txtHeader.setFont(labelFont);
      m_txtHeader.setBackground(getBackground());
      m_txtHeader.setBehavior(1);

      m_chkUsers = new JCheckBox(bundle.getString("AuthorizationView.Label.ShowUsers.txt"));
      // Users start hidden and groups shown, which moveDataToView needs for the default groups to
      // be preselected on a first visit.
      m_chkUsers.setSelected(false);
      m_chkUsers.addActionListener (new ActionListener()
        {
           public void actionPerformed(ActionEvent event)
           {
              onEnableIdentities();
           }
        }
      );

      m_chkGroups = new JCheckBox(bundle.getString("AuthorizationView.Label.ShowGroups.txt"));
      m_chkGroups.setSelected(true);
      m_chkGroups.addActionListener (new ActionListener()
        {
           public void actionPerformed(ActionEvent event)
           {
              onEnableIdentities();
           }
        }
      );

      m_selIdentities = new DualListSelector();
      m_selIdentities.setPreferredSize(new Dimension(650,300));
      m_selIdentities.setSourceCellRenderer(new IdentityCellRenderer());
      m_selIdentities.setTargetCellRenderer(new IdentityCellRenderer());
      ((JList)m_selIdentities.getSourceComponent()).setFixedCellHeight(getFontMetrics(getFont()).getHeight());
      ((JList)m_selIdentities.getTargetComponent()).setFixedCellHeight(getFontMetrics(getFont()).getHeight());
      m_selIdentities.setSourceLabel(bundle.getString("AuthorizationView.Label.Available.txt"));
      m_selIdentities.setTargetLabel(bundle.getString("AuthorizationView.Label.Selected.txt"));
   }

   /**
    * Stacks four rows in one column: header text, the checkbox panel, the selector, and a filler
    * panel.
    */
   protected void layoutWidgets()
   {
      GridBagLayout gridBagLayout = new GridBagLayout();
      setLayout(gridBagLayout);
      int gridy = 0;

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx          = 0;
      gbc.gridy          = gridy;
      gbc.weightx        = 1.0;
      gbc.fill           = GridBagConstraints.HORIZONTAL;
      gbc.anchor         = GridBagConstraints.WEST;
      gbc.insets         = new Insets(12,12,0,12);
      gridBagLayout.setConstraints(m_txtHeader, gbc);
      add(m_txtHeader);
      ++gridy;

      FlowLayout lytFlow = new FlowLayout(FlowLayout.LEFT, 0, 0); 
      JPanel pnlShow = new JPanel(lytFlow);
      pnlShow.add(m_chkUsers);
      pnlShow.add(m_chkGroups);
      gbc = new GridBagConstraints();
      gbc.gridx          = 0;
      gbc.gridy          = gridy;
      gbc.weightx        = 1.0;
      gbc.fill           = GridBagConstraints.HORIZONTAL;
      gbc.anchor         = GridBagConstraints.WEST;
      gbc.insets         = new Insets(12,12,0,12);
      gridBagLayout.setConstraints(pnlShow, gbc);
      add(pnlShow);
      ++gridy;

      gbc = new GridBagConstraints();
      gbc.gridx          = 0;
      gbc.gridy          = gridy;
      gbc.weightx        = 1.0;
      gbc.fill           = GridBagConstraints.HORIZONTAL;
      gbc.anchor         = GridBagConstraints.WEST;
      gbc.gridwidth      = GridBagConstraints.REMAINDER;
      gbc.insets         = new Insets(12,12,12,12);
      gridBagLayout.setConstraints(m_selIdentities, gbc);
      add(m_selIdentities);
      ++gridy;

      // Takes all leftover vertical space (weighty 1.0) so the rows above stay packed at the top.
      JPanel eaterPanel = new JPanel();
      gbc                = new GridBagConstraints();
      gbc.gridx          = 0;
      gbc.gridy          = gridy;
      gbc.weightx        = 1.0;
      gbc.weighty        = 1.0;
      gbc.fill           = GridBagConstraints.BOTH;
      gbc.gridwidth      = GridBagConstraints.REMAINDER;
      gbc.gridheight     = GridBagConstraints.REMAINDER;
      gridBagLayout.setConstraints(eaterPanel, gbc);
      add(eaterPanel);
   }

   /**
    * Only loading does work: it fetches the identities and then fills the view, in that order,
    * because moveDataToView reads the lists populateStore builds. Saving needs nothing here, since
    * onBack and onNext store the selection.
    */
   public boolean doDataExchange(boolean bSaveToModel)
   {      
      if (bSaveToModel == false)
      {
         populateStore();
         moveDataToView();
      }

      return false;
   }

}
