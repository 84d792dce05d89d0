/*
 * A dialog for editing two advanced grid options, the workload and the module, of the
 * GridServerPropertyPanel it is opened from. The constructor places the dialog over that panel.
 * initialize builds the buttons and text fields, filling the fields from the panel's current
 * values. layoutWidgets arranges the widgets and packs the window, and it uses what initialize
 * creates, so initialize must run first. Apply writes both field texts back to the panel through
 * its setters and closes the dialog, while Cancel closes it without writing anything.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.grid;

import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class AdvancedPropertiesPanel extends WAStandardDialog {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Strings come from the resource bundle of GridServerPropertyPanel, not of this class, so
	 * every key used below must exist there.
	 */
	private static final WAdminResource bundle = WAdminResource.getBundle(GridServerPropertyPanel.class);
	
	/**
	 * The panel whose workload and module values are read in initialize and written back when
	 * Apply is pressed.
	 */
	private GridServerPropertyPanel m_propPanel;
	
	private WAPanel mainPanel;
	private WAPanel mainContainerPanel;
	private JButton m_btnApply;
	private JButton m_btnClose;
	private JButton m_btnHelp;
	
	private JLabel m_workloadText;
	private JTextField m_workload;
	
	private JLabel m_moduleText;
	private JTextField m_module;
	
	public AdvancedPropertiesPanel(GridServerPropertyPanel propPanel) {
		
		// The owner frame is the parent of the panel's root component, and the cast throws a
		// ClassCastException if that parent is not a JFrame.
		super((JFrame)SwingUtilities.getRoot(propPanel).getParent(), bundle.getString("GridServerPropertypnael.advanced.title.label.txt"));
		
		m_propPanel = propPanel;
		
		
		// getLocationOnScreen needs the panel to be showing, so the dialog must be built while the
		// panel is on screen; the dialog's top-left corner is put on the panel's.
		setLocation(m_propPanel.getLocationOnScreen());
		
		setHelpProduct("templatedata");
		setHelpTopic("advopt_grid_map");
	}

	public void initialize() {
		
		// Toolkit exclusion keeps this dialog usable while other application-modal or
		// toolkit-modal dialogs are open.
		super.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
	
		mainContainerPanel = new WAPanel();
		mainContainerPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));

		mainPanel = new WAPanel();
		
		m_btnApply = new JButton(bundle.getString("GridApplicationWizard.apply.button.txt"));
		m_btnApply.setActionCommand("Apply");
		m_btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				try {
					
					// set all values from the dialog fields back to the panel object
					m_propPanel.setWorkload(m_workload.getText());
					m_propPanel.setModule(m_module.getText());
					
					// Disposal comes only after both setters return, so if either setter throws,
					// the dialog stays open and the exception is printed.
					AdvancedPropertiesPanel.this.dispose();
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		m_btnClose = new JButton(bundle.getString("GridApplicationWizard.cancel.button.txt"));
		m_btnClose.setActionCommand("Cancel");
		m_btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AdvancedPropertiesPanel.this.dispose();
			}
		});
		
		m_btnHelp = new JButton(bundle.getString("GridApplicationWizard.help.button.txt"));
		m_btnHelp.setAction(createHelpAction());
	
		m_workloadText = new JLabel(bundle.getString("GridServerPropertyPanel.advanced.workload.label.txt"));
		try {
			// The field starts with the panel's current workload option, so pressing Apply without
			// editing writes the same value back.
			m_workload = new JTextField(m_propPanel.getWorkloadOption());
			m_workload.setToolTipText(bundle.getString("GridServerPropertyPanel.advanced.workload.desc.txt"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		m_moduleText = new JLabel(bundle.getString("GridServerPropertyPanel.module.name.label.txt"));
		try {
			m_module = new JTextField(m_propPanel.getModuleOption());
			m_module.setToolTipText(bundle.getString("GridServerPropertyPanel.module.name.label.desc.txt"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void layoutWidgets() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		mainPanel.setLayout(gridBagLayout);
		
		GridBagLayout contGridBagLayout = new GridBagLayout();
		mainContainerPanel.setLayout(contGridBagLayout);
		
		int gridy = 0;
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = gridy;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		// The 3-pixel top inset shifts the label down against the text field beside it in column
		// 2.
		gbc.insets = new Insets(3, 0, 0, 0);
		gbc.weightx = 1.0f;
		gbc.weighty = 1.0f;
		gridBagLayout.setConstraints(m_workloadText, gbc);
		mainPanel.add(m_workloadText);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = gridy;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(0, 12, 0, 0);
		gbc.weightx = 1.0f;
		gbc.weighty = 1.0f;
		// ipadx adds 215 pixels to the field's preferred width, so the field stays wide even when
		// its starting text is short or empty.
		gbc.ipadx = 215;
		gridBagLayout.setConstraints(m_workload, gbc);
		mainPanel.add(m_workload);
		
		gridy++;
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = gridy;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(3, 0, 0, 0);
		gbc.weightx = 1.0f;
		gbc.weighty = 1.0f;
		gridBagLayout.setConstraints(m_moduleText, gbc);
		mainPanel.add(m_moduleText);
	
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = gridy;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(0, 12, 0, 0);
		gbc.weightx = 1.0f;
		gbc.weighty = 1.0f;
		gbc.ipadx = 215;
		gridBagLayout.setConstraints(m_module, gbc);
		mainPanel.add(m_module);
		
		// lay out all the other UI stuff
		
		gbc = new GridBagConstraints();
		// In the outer grid, mainPanel fills row 0 across columns 0 to 2. Row 1 holds the spacer
		// in column 0 and the Apply, Cancel and Help buttons in columns 1 to 3.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 3;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		gbc.weightx = 1;
		contGridBagLayout.setConstraints(mainPanel, gbc);
		mainContainerPanel.add(mainPanel);
	
		// spacer that takes up the free width to the left of the buttons
		JPanel spacerPanel = new JPanel();
		
		gbc = new GridBagConstraints();
		// Every row-1 cell gets the same 17-pixel top inset, which separates the button row from
		// the fields above it.
		gbc.insets = new Insets(17, 0, 0, 0);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.LAST_LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0;
		gbc.weightx = 1.0f;
		gbc.ipadx = 250;
		contGridBagLayout.setConstraints(spacerPanel, gbc);
		mainContainerPanel.add(spacerPanel);
		
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(17, 0, 0, 0);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.LAST_LINE_END;
		gbc.weighty = 0;
		gbc.weightx = 0;
		contGridBagLayout.setConstraints(m_btnApply, gbc);
		mainContainerPanel.add(m_btnApply);
		
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(17, 0, 0, 0);
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.LAST_LINE_END;
		gbc.weighty = 0;
		gbc.weightx = 0;
		contGridBagLayout.setConstraints(m_btnClose, gbc);
		mainContainerPanel.add(m_btnClose);
			
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(17, 0, 0, 0);
		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.LAST_LINE_END;
		gbc.weighty = 0;
		gbc.weightx = 0;
		contGridBagLayout.setConstraints(m_btnHelp, gbc);
		mainContainerPanel.add(m_btnHelp);
		
		add(mainContainerPanel);
		
		pack();
		// Focus is requested only after the widgets are added and packed, so the workload field
		// takes the caret when the dialog opens.
		m_workload.requestFocusInWindow();
	}

}
