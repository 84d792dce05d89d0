/*
 * Gives ListPropertyDialog implementations no-op defaults: getDialog returns m_dialog whatever the
 * owner and button, getValue returns null, and Reset and setInitialValue do nothing.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.iom;

import com.ralnoro.workspace.WAStandardDialog;

import java.awt.Dialog;

public abstract class ListPropertyDialogImpl
	implements ListPropertyDialog {

	protected WAStandardDialog m_dialog = null;
	
	public WAStandardDialog getDialog(Dialog owner, int button) {
	
		return m_dialog;
	}
	
	public Object getValue() {

		return null;
	}
	
	public void Reset() {}
	
	public void setInitialValue(Object value) {}

}
