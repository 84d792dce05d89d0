package com.ralnoro.workspace.mgmt.visuals.customizers.grid;

import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is the class used to create the GUI for the Dialog to edit a GridApplicationObject,
 * providing an interface for the user to change its name, SAS options, required resources
 * and grid options.
 * 
 */

public class GridApplicationEditor extends WAStandardDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private JTextField m_gaoName = null;
	private JTextField m_gaoGridOption = null;
	private JTextField m_gaoReqdResources = null;
	private JTextField m_gaoSASOption = null;
	private JLabel m_nameLabel = null;
	private JLabel m_gridOptionLabel = null;
	private JLabel m_gridReqdResourcesLabel = null;
	private JLabel m_gaoSASOptionLabel = null;
	private WAPanel mainPanel;
	private WAPanel mainContainerPanel;
	private String m_gaoNameResult;
	private String m_gaoGridOptionResult;
	private String m_gaoReqdResourcesResult;
	private String m_gaoSASOptionResult;
	private static final WAdminResource bundle = WAdminResource.getBundle(GridApplicationWizard.class);
	private GAOTemplate m_gao = null;
	private boolean nameChanged = false;
	private boolean gridOptionsChanged = false;
	private boolean reqdResourcesChanged = false;
	private boolean SASOptionsChanged = false;
	private List<GAOTemplate>allGAOs = null;
	
	/**
	 * Constructor
	 * @param owner the parent DialogBox
	 * @param toEdit the GridAppObject that needs to be edited
	 * @param windowTitle
	 * @param allgridapps list containing all the GridApplicationObject
	 */
	
	public GridApplicationEditor(JDialog owner, GAOTemplate toEdit, String windowTitle, List<GAOTemplate> allgridapps) {
	
		super(owner, windowTitle, false);
		m_gao = toEdit;
		allGAOs = allgridapps;
		setHelpProduct("templatedata");
		setHelpTopic("grid_app_edit");
	}
	
	/**
	 * This method initializes all the widgets required for the Dialog Box.
	 */
	@Override
	public void initialize() {

		// Excluded from toolkit modality, so this dialog stays usable while another modal dialog
		// in the application is open.
		setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);

		// Enable OK, Cancel, and Help buttons.
		setOKButtonVisible(true);
		setCancelButtonVisible(true);
		setHelpButtonVisible(true);

		// Set up the main panel.
		mainContainerPanel = new WAPanel();
		mainContainerPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 11));
		mainPanel = new WAPanel();
		
		//m_btnApply has been used to display the OK button in the dialog

		m_btnApply = new JButton(bundle.getString("GridApplicationEditor.apply.button.txt"));
		// The dialog itself also listens to this button. The action set next supplies the OK
		// behaviour.
		m_btnApply.addActionListener(this);
		// setAction takes the button's text and enabled state from the action, so the action's
		// properties apply after this point.
		m_btnApply.setAction(createOKAction());

		//code block for the Cancel Button
		
		m_btnClose = new JButton(bundle.getString("GridApplicationEditor.cancel.button.txt"));
		m_btnClose.setAction(createCancelAction());

		//help button code block
		m_btnHelp = new JButton(bundle.getString("GridApplicationWizard.help.button.txt"));
		m_btnHelp.setAction(createHelpAction());

		//code block for label display of all the text boxes
		
			m_nameLabel = new JLabel(bundle.getString("GridApplicationEditor.gaoname.label.txt"));
			m_gridOptionLabel = new JLabel(bundle.getString("GridApplicationEditor.gridoption.label.txt"));
		    m_gridReqdResourcesLabel = new JLabel(bundle.getString("GridApplicationEditor.reqdresources.label.txt"));
		    m_gaoSASOptionLabel = new JLabel(bundle.getString("GridApplicationEditor.sasoption.label.txt"));
		
		//code block for the TextBoxes
		
			m_gaoName = new JTextField(20);
			m_gaoGridOption = new JTextField(20);
			m_gaoReqdResources = new JTextField(20);
			m_gaoSASOption = new JTextField(20);
			
			
			// Initialize the properties.
			m_gaoName.setText(m_gao.getName());
		    m_gaoGridOption.setText(m_gao.getGridOptions());
		    
		    m_gaoGridOption.setToolTipText(bundle.getString("Grid.Application.Grid.Options.desc.xmlKey.txt"));
		    
		    m_gaoReqdResources.setText(m_gao.getRequiredResources());
		    m_gaoSASOption.setText(m_gao.getSASOptions());
		    m_gaoSASOption.setToolTipText(bundle.getString("Grid.Application.SAS.Options.desc.xmlKey.txt"));

		//DocumentListener to track any change in GAOName textBox
		    
		    m_gaoName.getDocument().addDocumentListener(new DocumentListener() {
               
            	/*we can track changes in the text box by using three different types of actions.
            	 * insertUpdate is what triggers the methods for the Paste Button and CTRL-V keyboard Key
            	*/

            	public void changedUpdate(DocumentEvent e) {
                
                }
                public void insertUpdate(DocumentEvent e) {
                	try{
                		// Reads the whole document from offset 0 to its current length. The result
                		// always holds the full field text, not just the inserted piece.
                		m_gaoNameResult = e.getDocument().getText(0, e.getDocument().getLength());
                		nameChanged = true;
                	}
                	catch(Exception ex) {
                		ex.printStackTrace();
                	}
                }
                    public void removeUpdate(DocumentEvent e) {
                    	try {
                     	m_gaoNameResult = e.getDocument().getText(0, e.getDocument().getLength());
                    	nameChanged = true;	
                    	}
                    	catch(Exception ex) {
                    		ex.printStackTrace();
                    	}
                   }
            });
		    
		    //DocumentListener for Grid Options
		    
		    m_gaoGridOption.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void changedUpdate(DocumentEvent e) {
					
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					try {
						m_gaoGridOptionResult = e.getDocument().getText(0,e.getDocument().getLength());
						gridOptionsChanged = true;
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					try {
						m_gaoGridOptionResult = e.getDocument().getText(0,e.getDocument().getLength());
						gridOptionsChanged = true;
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
		    	
		    });
		    
		    // Document Listener for Required Resources
		    
		    m_gaoReqdResources.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void changedUpdate(DocumentEvent e) {
					
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					try {
						m_gaoReqdResourcesResult = e.getDocument().getText(0,e.getDocument().getLength());
						reqdResourcesChanged = true;
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					try {
						m_gaoReqdResourcesResult = e.getDocument().getText(0,e.getDocument().getLength());
						reqdResourcesChanged = true;
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
		    	
		    });
		    
		    //code block for SAS Options Listeners
		    
		    m_gaoSASOption.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void changedUpdate(DocumentEvent e) {
					
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					try {
						m_gaoSASOptionResult = e.getDocument().getText(0,e.getDocument().getLength());
						SASOptionsChanged = true;
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					try {
						m_gaoSASOptionResult = e.getDocument().getText(0,e.getDocument().getLength());
						SASOptionsChanged = true;
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
		    	
		    });
	}
	
		/**
		 * This method creates and sets the Layout for all the UI components 
		 * required for the GUI display. This sets the widgets on the dialog system.
		 */
	@Override
	public void layoutWidgets() {

		// Utilize a gridbag layout manager
		GridBagLayout gridBagLayout = new GridBagLayout();
		mainPanel.setLayout(gridBagLayout);
		GridBagLayout contGridBagLayout = new GridBagLayout();
		mainContainerPanel.setLayout(contGridBagLayout);
		// The label and text box of one row share this row index. It is bumped after each text
		// box, giving rows in the order name, SAS options, required resources, grid options.
		int gridy = 0;
		
		// Label: Name
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(1, 0, 0, 10);
			gbc.gridx = 1;
			gbc.gridy = gridy;
			gbc.anchor = GridBagConstraints.LINE_START;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gridBagLayout.setConstraints(m_nameLabel, gbc);
			mainPanel.add(m_nameLabel);
		
		// Text Box: Name
			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = gridy;
			gbc.anchor = GridBagConstraints.LINE_END;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			// Widens the field 100 pixels beyond its 20-column preferred width. The same padding
			// is used on every text box so the fields line up.
			gbc.ipadx = 100;
			gridBagLayout.setConstraints(m_gaoName, gbc);
			mainPanel.add(m_gaoName);
			gridy++;
			
		// Label: SAS Option
			gbc = new GridBagConstraints();
			gbc.insets = new Insets(6, 0, 0, 0);
			gbc.gridx = 1;
			gbc.gridy = gridy;
			gbc.anchor = GridBagConstraints.LINE_START;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gridBagLayout.setConstraints(m_gaoSASOptionLabel, gbc);
			mainPanel.add(m_gaoSASOptionLabel);
			
		//TextBox: SAS Option
			gbc = new GridBagConstraints();
			gbc.insets = new Insets(5, 0, 0, 0);
			gbc.gridx = 2;
			gbc.gridy = gridy;
			gbc.anchor = GridBagConstraints.LINE_END;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.ipadx = 100;
			gridBagLayout.setConstraints(m_gaoSASOption, gbc);
			mainPanel.add(m_gaoSASOption);
			gridy++;
		
		//Label: Grid Required Resources Name
			gbc = new GridBagConstraints();
			gbc.insets = new Insets(6, 0, 0, 0);
			gbc.gridx = 1;
			gbc.gridy = gridy;
			gbc.anchor = GridBagConstraints.LINE_START;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gridBagLayout.setConstraints(m_gridReqdResourcesLabel, gbc);
			mainPanel.add(m_gridReqdResourcesLabel);
		
		//TextBox: Grid Required Resources Name
			gbc = new GridBagConstraints();
			gbc.insets = new Insets(5, 0, 0, 0);
			gbc.gridx = 2;
			gbc.gridy = gridy;
			gbc.anchor = GridBagConstraints.LINE_END;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.ipadx = 100;
			gridBagLayout.setConstraints(m_gaoReqdResources, gbc);
			mainPanel.add(m_gaoReqdResources);
			gridy++;
			
			
		//Label: Grid Option Name
			gbc = new GridBagConstraints();
			gbc.insets = new Insets(6, 0, 0, 10);
			gbc.gridx = 1;
			gbc.gridy = gridy;
			gbc.anchor = GridBagConstraints.LINE_START;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gridBagLayout.setConstraints(m_gridOptionLabel, gbc);
			mainPanel.add(m_gridOptionLabel);
		
		// TextBox: GridOption Name
			gbc = new GridBagConstraints();
			gbc.insets = new Insets(5, 0, 0, 0);
			gbc.gridx = 2;
			gbc.gridy = gridy;
			gbc.anchor = GridBagConstraints.LINE_END;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.ipadx = 100;
			gridBagLayout.setConstraints(m_gaoGridOption, gbc);
			mainPanel.add(m_gaoGridOption);
			
		/*
		 * Main panel
		 */
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			// Spans columns 0 to 2 of the container's grid. The OK, Cancel and Help buttons sit in
			// row 1, at columns 1, 2 and 3.
			gbc.gridwidth = 3;
			gbc.anchor = GridBagConstraints.PAGE_END;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weighty = 1.0;
			gbc.weightx = 1.0;
			contGridBagLayout.setConstraints(mainPanel, gbc);
			mainContainerPanel.add(mainPanel);
		
		// Empty panel in column 0 whose horizontal weight takes the spare width. This pushes the
		// three buttons to the right edge.
		JPanel spacerPanel = new JPanel();	
		gbc = new GridBagConstraints();
			gbc.insets = new Insets(17, 0, 0, 0);
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.LAST_LINE_START;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weighty = 0.0;
			gbc.weightx = 1.0;
			gbc.ipadx = 100;
			contGridBagLayout.setConstraints(spacerPanel, gbc);
			mainContainerPanel.add(spacerPanel);
		
		gbc = new GridBagConstraints();
			gbc.insets = new Insets(17, 0, 0, 0);
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.LAST_LINE_END;
			// Zero weights keep the buttons at their preferred size, so all extra space goes to
			// the spacer.
			gbc.weighty = 0.0;
			gbc.weightx = 0.0;
			contGridBagLayout.setConstraints(m_btnApply, gbc);
			mainContainerPanel.add(m_btnApply);
		gbc = new GridBagConstraints();
			gbc.insets = new Insets(17, 0, 0, 0);
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.LAST_LINE_END;
			gbc.weighty = 0.0;
			gbc.weightx = 0.0;
			contGridBagLayout.setConstraints(m_btnClose, gbc);
			mainContainerPanel.add(m_btnClose);
		gbc = new GridBagConstraints();
			gbc.insets = new Insets(17, 0, 0, 0);
			gbc.gridx = 3;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.LAST_LINE_END;
			gbc.weighty = 0.0;
			gbc.weightx = 0.0;
			contGridBagLayout.setConstraints(m_btnHelp, gbc);
			mainContainerPanel.add(m_btnHelp);
		
			add(mainContainerPanel);

		// Pack must follow adding every component so the dialog is sized to the finished layout.
		pack();
		// Puts the cursor in the name field once the dialog is shown.
		m_gaoName.requestFocusInWindow();
	}
	/**
	 * This method tracks the changes made to the GAO Template, provided the name is not null and is unique
	 * This method is called when the user presses the OK button on the GUI.
	 */
	@Override
	public boolean onOK() {
		
		// This applies when the name field was never edited (result is still null) or was cleared,
		// and the template's own name is empty. Both cases leave the template without a name.
		if(("".equals(m_gaoNameResult) || m_gaoNameResult == null) && "".equals(m_gao.getName())) {
			MessageUtil.displayMessage(bundle.getString("GridApplicationEditor.namenotgivenerror.label.txt"));
			return false;
		}
		
		// The name was edited down to an empty field. The flag is needed because an untouched
		// field also leaves the result empty-like (null), and that case is allowed when the
		// template already has a name.
		if(nameChanged && "".equals(m_gaoNameResult)) {
			MessageUtil.displayMessage(bundle.getString("GridApplicationEditor.namenotgivenerror.label.txt"));
			return false;
		}
		
		// Compares the edited name against every template in the list. When the name was never
		// edited, the result is null, so equals never matches and no duplicate is reported.
		for(GAOTemplate t : allGAOs) {
			   if(t.getName().equals(m_gaoNameResult)){
				   MessageUtil.displayMessage(bundle.getString("GridApplicationEditor.duplicatenameerror.label.txt"));
				   return false;
			   }
		   }
		
		// Each property is written back only when its field fired an insert or remove. A field
		// retyped to its original text still counts as changed and marks the template edited.
		if(nameChanged) {
			m_gao.setName(m_gaoNameResult);
			m_gao.setIsEdited(true);
	    }
		
		   if(gridOptionsChanged) {
				m_gao.setGridOptions(m_gaoGridOptionResult);
				m_gao.setIsEdited(true);
				}
              
			if (reqdResourcesChanged) {
				m_gao.setRequiredResources(m_gaoReqdResourcesResult);
				m_gao.setIsEdited(true);
			}
			
			if(SASOptionsChanged) {
				m_gao.setSASOptions(m_gaoSASOptionResult);
				m_gao.setIsEdited(true);
			}
			
		return true;
	}
}
