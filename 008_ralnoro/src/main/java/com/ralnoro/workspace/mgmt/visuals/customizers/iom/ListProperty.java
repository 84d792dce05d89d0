/*
 * Edits a list-valued property through a Swing list and up to four buttons (New, Edit, Remove,
 * Clear), each of which can open a ListPropertyDialog. initialize builds the model, list, scroll
 * pane and buttons, so it must run before the other methods. addPropertyToPanel then lays out a
 * separator or label, the list and a button grid. Button commands go through actionPerformed,
 * which shows the matching dialog and, when it returns 1, changes the model. Values come in as
 * comma-separated text through setPropertyValue and leave joined with ", " by getDataValue.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.iom;

import com.ralnoro.metadata.remote.AbstractProperty;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.Workspace;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListProperty
	extends IOMProperty
		implements ListSelectionListener,
			 ActionListener {

	/**
	 * m_buttons, m_dialogs and m_useButton are parallel arrays indexed by the *_BUTTON constants
	 * and sized to m_numButtons in initialize.
	 */
	protected JButton[] m_buttons;
	protected ListPropertyDialog[] m_dialogs;
	protected JList m_list;
	protected DefaultListModel m_listMdl;
	protected JScrollPane m_scrPane;
	protected boolean[] m_useButton;

	/**
	 * DEFAULT_BUTTON_CT equals the count of four that initialize falls back to.
	 */
	public static final int NEW_BUTTON = 0;
	public static final int EDIT_BUTTON = 1;
	public static final int REMOVE_BUTTON = 2;
	public static final int CLEAR_BUTTON = 3;
	public static final int DEFAULT_BUTTON_CT = 4;

	/**
	 * Must be zero or at least four, because initialize writes slots 0 to 3 whatever its value is.
	 */
	protected int m_numButtons;

	/**
	 * actionPerformed matches these strings, and the double-click handler reuses EDIT_COMMAND.
	 */
	protected static final String NEW_COMMAND = "New";
	protected static final String EDIT_COMMAND = "Edit";
	protected static final String REMOVE_COMMAND = "Remove";
	protected static final String CLEAR_COMMAND = "Clear";

	public ListProperty(CMetadata object, AbstractProperty metaProp, int viewType) {

		super(object, metaProp, viewType);
	}

	/**
	 * Any exception from a branch is caught and dropped, so the model keeps whatever changes were
	 * made before it.
	 */
	public void actionPerformed(ActionEvent e) {
	  
		try {
			// New and Edit do nothing without a dialog; with one, the model changes only when
			// ShowDialog returns 1.
			if (e.getActionCommand().equals(NEW_COMMAND)) {
				if (m_dialogs[NEW_BUTTON] != null) {
					if (ShowDialog(NEW_BUTTON) == 1) {
						ListPropertyDialog propDialog =
							m_dialogs[NEW_BUTTON];
						m_listMdl.addElement(propDialog.getValue());
						// Selecting the appended row fires valueChanged, which enables Edit and
						// Remove.
						m_list.setSelectedIndex(m_listMdl.getSize() - 1);
					}
				}
			} else if (e.getActionCommand().equals(EDIT_COMMAND)) {
				if (m_dialogs[EDIT_BUTTON] != null) {
					if (ShowDialog(EDIT_BUTTON) == 1) {
						ListPropertyDialog propDialog =
							m_dialogs[EDIT_BUTTON];
						// With several rows selected, getSelectedIndex gives the lowest one, so
						// only that row is replaced.
						m_listMdl.setElementAt(
							propDialog.getValue(),
							m_list.getSelectedIndex());
					}
				}
			} else if (e.getActionCommand().equals(REMOVE_COMMAND)) {
				// When a confirm dialog is set, the removal runs only if the user accepts it.
				if (m_dialogs[REMOVE_BUTTON] != null) {
					// if a remove dialog exists, then show the dialog
					// to confirm the remove;
					if (ShowDialog(REMOVE_BUTTON) != 1)
						return;
				}
				// get the selected objects;
				int[] sel = m_list.getSelectedIndices();
				// each removal shifts the later items down by one,
				// so the remaining selected indices have to follow
				for (int i = 0; i < sel.length; i++) {
					// remove the object;
					m_listMdl.remove(sel[i]);
					// adjust all the rest;
					for (int j = i+1; j < sel.length; j++) {
						// For selection {1, 3}, removing 1 turns 3 into 2, so the second pass
						// removes the item that was at 3.
						if (sel[j] > sel[i])
							sel[j]--;
					}
				}

			} else if (e.getActionCommand().equals(CLEAR_COMMAND)) {
				// As with Remove, a declined confirm dialog stops the clear.
				if (m_dialogs[CLEAR_BUTTON] != null) {
					// if a clear dialog exists, then show the dialog
					// to confirm the clear;
					if (ShowDialog(CLEAR_BUTTON) != 1)
						return;
				}
				// remove everything from the model;
				m_listMdl.removeAllElements();
			}
		} catch (Exception ex) {
			// errors while handling a button are ignored
		}
	}

	/**
	 * The separator, or else the optional label, goes first on the row; the list follows, and the
	 * button panel sits three columns to the right of the list.
	 */
	public void addPropertyToPanel(JPanel panel) {

		if (!m_visible) {
			return;
		}

		// View type 1 gets a wider minimum list width.
		if (m_viewType == 1)
			m_scrPane.setMinimumSize(new Dimension(240, 100));
		else
			m_scrPane.setMinimumSize(new Dimension(160, 100));

		int gridx = 0;
		int gridy = this.getNextComponentHorizontalGridValue(panel);

		// The cast requires the panel to use a GridBagLayout.
		GridBagLayout gbLayout = (GridBagLayout) panel.getLayout();
		GridBagConstraints gbc;

		JPanel pnlButton = new JPanel();
		int i = 0;
		int btnsUsed = 0;
		for (i = 0; i < m_numButtons; i++) {
			if (m_useButton[i])
				btnsUsed++;
		}
		GridLayout gLayout = new GridLayout(1, 1, 10, 10);
		// Four buttons in use give a 2x2 grid; otherwise there is one column with a row per
		// button, so three buttons give 3x1.
		gLayout.setRows((btnsUsed == 4 ? 2 : btnsUsed));
		gLayout.setColumns((btnsUsed == 4 ? 2 : 1));
		pnlButton.setLayout(gLayout);

		for (i = 0; i < m_numButtons; i++) {
			if (m_useButton[i]) {
				pnlButton.add(m_buttons[i]);
			}
		}

		// The separator spans the whole row and the label is never added; the list then drops to
		// the next row at column 1.
		if (m_sep != null) {
			GridBagConstraints sepConstraints = new GridBagConstraints();
			sepConstraints.anchor = GridBagConstraints.WEST;
			sepConstraints.fill = GridBagConstraints.HORIZONTAL;
			sepConstraints.gridy = gridy;
			sepConstraints.gridx = gridx;
			sepConstraints.gridwidth = GridBagConstraints.REMAINDER;
			sepConstraints.insets = new Insets(12, 12, 12, 0);
			gbLayout.setConstraints(m_sep, sepConstraints);
			panel.add(m_sep);

			gridx++;
			gridy++;
		} else {
			if (m_useLabel) {

				try {
					((JLabel) m_label).setLabelFor(m_list);
					IOMProperty.setMnemonic(
						m_label,
						1,
						m_metaProp.getName());
					gbc = new GridBagConstraints();
					gbc.anchor = GridBagConstraints.WEST;
					gbc.fill = GridBagConstraints.BOTH;
					gbc.gridx = gridx;
					gbc.gridy = gridy;
					gbc.insets = new Insets(0, 12, 0, 12);
					gbLayout.setConstraints(m_label, gbc);
					panel.add(m_label);

					gridx++;
				} catch (RemoteException e) {
					Workspace.handleRemoteException(e);
				}
			}
		}

		
			gbc = new GridBagConstraints();
			gbc.gridy = gridy;
			gbc.gridx = gridx;
			gbc.weightx = 1;
			gbLayout.setConstraints(m_scrPane, gbc);
			panel.add(m_scrPane);

		
			// The button panel is placed at the list's column plus three, not directly next to the
			// list.
			gridx += 3;

			gbc = new GridBagConstraints();
			gbc.gridy = gridy;
			gbc.gridx = gridx;
			
			gbLayout.setConstraints(pnlButton, gbc);
			panel.add(pnlButton);
		

	}

	/**
	 * Returns null for an empty list; otherwise ["a", "b"] becomes "a, b", which setPropertyValue
	 * splits back into two items.
	 */
	public Object getDataValue() {

		if (m_listMdl.size() == 0)
			return null;

		StringBuffer strValue = new StringBuffer(m_listMdl.get(0).toString());

		for (int i = 1; i < m_listMdl.size(); i++) {
			strValue.append(", " + m_listMdl.get(i).toString());
		}

		return strValue.toString();
	}

	/**
	 * A RemoteException from a metadata call goes to Workspace.handleRemoteException and leaves
	 * the fields after that point unset.
	 */
	protected void initialize() {

		try {

			m_listMdl = new DefaultListModel();

			m_listMdl.addListDataListener(new ListDataListener() {

				public void contentsChanged(ListDataEvent e) {
				}

				// Any addition enables Clear; Clear and Remove are disabled only once the list is
				// empty.
				public void intervalAdded(ListDataEvent e) {

					m_buttons[CLEAR_BUTTON].setEnabled(true);
				}

				public void intervalRemoved(ListDataEvent e) {

					if (m_listMdl.size() == 0) {
						m_buttons[CLEAR_BUTTON].setEnabled(false);
						m_buttons[REMOVE_BUTTON].setEnabled(false);
					}
				}
			});

			m_list = new JList(m_listMdl);
			// A tooltip is set only when the description is not blank.
			if (m_metaProp.getDesc().trim().length() > 0)
				m_list.setToolTipText(
					IOMProperty.getDisplayString(
						1,
						m_metaProp.getDesc()));

			m_list.setLayoutOrientation(JList.VERTICAL);
			m_list.addListSelectionListener(this);

			m_list.addMouseListener(new MouseAdapter() {

				public void mouseClicked(MouseEvent e) {
					// A double-click runs the same path as the Edit button, so the same dialog and
					// return-value rules apply.
					if (m_useButton[EDIT_BUTTON]) {
						if (e.getClickCount() == 2) {
							actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, EDIT_COMMAND));
						}
					}

				}
			});

			m_list.addFocusListener(new FocusAdapter() {

				public void focusLost(FocusEvent arg0) {

					try {
						super.focusLost(arg0);
						if (m_prop != null) {
							// On focus loss the joined value becomes m_prop's default; an empty
							// list passes null.
							m_prop.setDefaultValue((String) getDataValue());
						}
					} catch (RemoteException ex) {
						Workspace.handleRemoteException(ex);
					}
				}
			});

			m_scrPane =
				new JScrollPane(
					m_list,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			if (m_numButtons == 0) {
				m_numButtons = 4;
			}

			m_buttons = new JButton[m_numButtons];
			m_useButton = new boolean[m_numButtons];
			m_dialogs = new ListPropertyDialog[m_numButtons];

			JButton button =
				new JButton(
					IOMProperty.getDisplayString(
						0,
						"ListProperty.Button.New.Name.xmlKey.txt"));
			IOMProperty.setMnemonic(
				button,
				0,
				"ListProperty.Button.New.Name.xmlKey.txt");
			button.setActionCommand(NEW_COMMAND);
			// All four buttons share the New button's natural minimum height, with a minimum width
			// of 100.
			int height = button.getMinimumSize().height;
			button.setMinimumSize(new Dimension(100, height));
			button.addActionListener(this);
			m_buttons[NEW_BUTTON] = button;
			m_useButton[NEW_BUTTON] = true;

			button =
				new JButton(
					IOMProperty.getDisplayString(
						0,
						"ListProperty.Button.Edit.Name.xmlKey.txt"));
			IOMProperty.setMnemonic(
				button,
				0,
				"ListProperty.Button.Edit.Name.xmlKey.txt");
			button.setActionCommand(EDIT_COMMAND);
			button.setMinimumSize(new Dimension(100, height));
			button.addActionListener(this);
			// Edit, Remove and Clear start disabled until a selection or list contents enable
			// them.
			button.setEnabled(false);
			m_buttons[EDIT_BUTTON] = button;
			m_useButton[EDIT_BUTTON] = true;

			button =
				new JButton(
					IOMProperty.getDisplayString(
						0,
						"ListProperty.Button.Remove.Name.xmlKey.txt"));
			IOMProperty.setMnemonic(
				button,
				0,
				"ListProperty.Button.Remove.Name.xmlKey.txt");
			button.setActionCommand(REMOVE_COMMAND);
			button.setMinimumSize(new Dimension(100, height));
			button.addActionListener(this);
			button.setEnabled(false);
			m_buttons[REMOVE_BUTTON] = button;
			m_useButton[REMOVE_BUTTON] = true;

			button =
				new JButton(
					IOMProperty.getDisplayString(
						0,
						"ListProperty.Button.Clear.Name.xmlKey.txt"));
			IOMProperty.setMnemonic(
				button,
				0,
				"ListProperty.Button.Clear.Name.xmlKey.txt");
			button.setActionCommand(CLEAR_COMMAND);
			
			button.setMinimumSize(new Dimension(100, height));
			button.addActionListener(this);
			button.setEnabled(false);
			m_buttons[CLEAR_BUTTON] = button;
			m_useButton[CLEAR_BUTTON] = true;

		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		}

	}

	public void readProperty() {
		fireReadPropertyEvent(new IOMProperty.PersistedPropertyEvent(this));
	}

	/**
	 * A null dialog makes New and Edit do nothing, while Remove and Clear act without asking for
	 * confirmation.
	 */
	public void setButtonDialog(
		int button,
		ListPropertyDialog dialog) {

		m_dialogs[button] = dialog;
	}

	public void setButtonMnemonic(int button, String key) {
		setMnemonic(m_buttons[button], 0, key);
	}

	public void setButtonText(int button, String text) {
		m_buttons[button].setText(text);
	}

	public void setOwningObject(CMetadata object) {
		m_object = object;
	}

	public void setPreferredDataSize(Dimension size) {
		m_scrPane.setPreferredSize(size);
	}

	public void setPreferredSize(int button, Dimension size) {
		m_buttons[button].setPreferredSize(size);
	}

	/**
	 * Splits on commas and trims each item, so "a, b" becomes "a" and "b"; items are appended
	 * to what is already in the list.
	 */
	public void setPropertyValue(String value) {
		if (value.trim().length() == 0) {
			return;
		}

		String rest = value;
		int pos = rest.indexOf(",");
		while (pos != -1) {
			// Empty pieces are kept: "a,,b" yields "a", "" and "b".
			m_listMdl.addElement(rest.substring(0, pos).trim());
			rest = rest.substring(pos + 1, rest.length());
			pos = rest.indexOf(",");
		}
		m_listMdl.addElement(rest.trim());
	}
    
	/**
	 * Only strings are split here; any other value goes to the superclass.
	 */
	public void setPropertyValue(Object value) {    
		if (value instanceof String) {
			setPropertyValue((String)value);
		} else {
			super.setPropertyValue(value);
		}
	}

	/**
	 * Read only by addPropertyToPanel and the double-click check, so a change must come before
	 * layout to show there.
	 */
	public void setUseButton(int button, boolean useButton) {
		m_useButton[button] = useButton;
	}

	private int ShowDialog(int button) {
		// The cast requires the button's top-level ancestor to be a Dialog.
		Dialog owner = (Dialog) m_buttons[button].getTopLevelAncestor();
		ListPropertyDialog propDialog = m_dialogs[button];
		// Reset runs before seeding, and the New dialog gets no initial value.
		propDialog.Reset();
		// Edit dialogs start from the selected row; Remove and Clear dialogs start from the whole
		// list's comma-joined value.
		if (button == EDIT_BUTTON)
			propDialog.setInitialValue(m_list.getSelectedValue());
		else if (button != NEW_BUTTON)
			propDialog.setInitialValue(this.getDataValue());
		WAStandardDialog dialog = propDialog.getDialog(owner, button);
		WAStandardDialog waDialog = dialog;
		waDialog.show();
		// actionPerformed treats a return value of 1 as acceptance.
		return waDialog.getReturnValue();
	}

	/**
	 * Produces the label text followed by each item on its own tab-indented line; m_label must be
	 * a JLabel.
	 */
	public String toString() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(((JLabel) m_label).getText());
		strBuffer.append("\n\t");

		for (int i = 0; i < m_listMdl.size(); i++) {
			strBuffer.append(m_listMdl.get(i).toString());
			strBuffer.append("\n\t");
		}
		strBuffer.append("\n");

		return strBuffer.toString();
	}

	/**
	 * Edit and Remove are enabled exactly when at least one row is selected.
	 */
	public void valueChanged(ListSelectionEvent arg0) {

		if (m_list.getSelectedIndices().length > 0) {
			m_buttons[EDIT_BUTTON].setEnabled(true);
			m_buttons[REMOVE_BUTTON].setEnabled(true);
		} else {
			m_buttons[EDIT_BUTTON].setEnabled(false);
			m_buttons[REMOVE_BUTTON].setEnabled(false);
		}

	}

	/**
	 * Both this method and readProperty fire persisted-property events that carry this property.
	 */
	public void writeProperty() {
		fireWritePropertyEvent(new IOMProperty.PersistedPropertyEvent(this));
	}

}
