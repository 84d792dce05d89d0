package com.ralnoro.workspace.mgmt.visuals.customizers.iom;

import com.ralnoro.workspace.WAStandardDialog;

import java.awt.Dialog;

/**
 * The dialog a button of a {@link ListProperty} opens to enter or edit one item.
 */
public interface ListPropertyDialog
{
    /** Returns the dialog for the button (NEW_BUTTON, EDIT_BUTTON ...), owned by the dialog. */
    WAStandardDialog getDialog(Dialog owner, int button);

    /** Returns the item entered. */
    Object getValue();

    /** Clears the dialog before it is shown. */
    void Reset();

    /** Gives the dialog the item to edit. */
    void setInitialValue(Object value);
}
