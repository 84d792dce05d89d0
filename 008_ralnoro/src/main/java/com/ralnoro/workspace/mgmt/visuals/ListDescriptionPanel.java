/*
 * Wizard tab that shows a single-selection list and, when descriptions are supplied, a read-only
 * text area below it. The constructor copies the data, the descriptions and a wizard-data tag from
 * a ListDescriptionInterface, then builds and lays out the widgets. Each selection change shows
 * the description at the same index. onNext stores the selected item in the owning wizard under
 * the tag.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.workspace.ListDescriptionInterface;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class lists a list of selections and some text explaining the selection.
 */

public class ListDescriptionPanel extends WsDescriptionWizardTab {
	
	private static final long serialVersionUID = 1L;
	
	protected JLabel m_panelTitle;
	protected JSeparator m_separator;

	protected JList m_list;
	protected JScrollPane m_listPane;
	protected WATextArea m_descText;
	
	protected String m_panelTitleText;
	protected Vector m_dataList;
	/**
	 * Parallel to m_dataList by index; it must hold at least as many entries as the list.
	 */
	protected Vector m_descriptionList;
	protected String m_wizardDataTag;
	
	public ListDescriptionPanel(ListDescriptionInterface info) {
		super(info.getListTitle());
		
		m_dataList = info.getDataList();
		m_descriptionList = info.getDescriptionList();
		m_wizardDataTag = info.getWizardDataTag();
		
		// Must precede layout, because _layoutWidgets decides the list's vertical weight and
		// whether to add the text area by checking m_descText for null.
		_initialize();
		_layoutWidgets();
	}
	
	public Object getSelectedItem() {
		return m_list.getSelectedValue();
	}
	
	protected void _setDescription(String description) {
		if (m_descText != null)
			m_descText.setText(description);
	}
	
	public boolean doDataExchange(boolean bSaveToModel) {
		return true;
	}
	
	/**
	 * Always valid; it only raises the NEXT condition so the wizard follows its NEXT transition.
	 */
	public boolean validateData() {
		setConditionState("NEXT");
		return true;
	}	
	
	public void onListSelectionChanged(int selectedIndex) {
		// selectedIndex is -1 when the selection has been cleared
		if (m_descriptionList != null && selectedIndex >= 0)
			_setDescription((String)m_descriptionList.get(selectedIndex));
	}
	
	public void onNext() {
        //Handler for a next button on the wizard .
		WAWizardDialog wizard = (WAWizardDialog)getTopLevelAncestor();
		Object selItem = getSelectedItem();
		// With no selection, any value already stored under the tag is left unchanged.
		if (selItem != null)
			wizard.replaceWizardData(m_wizardDataTag, selItem);
	}
	
	protected void _initialize() {
		
		// Create the list.
		m_list = new JList();
		if (m_dataList != null)
			m_list.setListData(m_dataList);
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				onListSelectionChanged(m_list.getSelectedIndex());
			}
		} );
		m_listPane = new JScrollPane(m_list, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		m_listPane.setBorder(BorderFactory.createLoweredBevelBorder());
		m_listPane.setMinimumSize(new Dimension(50, 50));
		
		if (m_descriptionList != null) {
			// Create the text description for the list.
			m_descText = new WATextArea();
			m_descText.setEditable(false);
			m_descText.setLineWrap(true);
			m_descText.setWrapStyleWord(true);
			m_descText.setBorder(null);
			// Matching the panel background makes the text read like a label rather than an input
			// field.
			m_descText.setBackground(getBackground());
		}
		
		// Default to first item.
		if (m_dataList != null)
			m_list.setSelectedIndex(0);
	}
	
	protected void _layoutWidgets() {
		
		// Create a grid bag layout so more complex layout issues can be handled (like stretching text area horizontally).
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);

		int gridy = 0; // This is incremented for each control added.
		GridBagConstraints gbc;

		// Add the list.
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.weightx = 1;
		// The list takes all the extra vertical space only when there is no description below it.
		if (m_descText == null)
			gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(12, 12, 0, 12);
		gridBagLayout.setConstraints(m_listPane, gbc);
		add(m_listPane);
		gridy++;
		
		if (m_descText != null) {
			// Add the text
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = gridy;
			gbc.weightx = 0.1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(12, 12, 0, 12);
			gridBagLayout.setConstraints(m_descText, gbc);
			add(m_descText);
		}
	}


}
