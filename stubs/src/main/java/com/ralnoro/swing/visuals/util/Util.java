package com.ralnoro.swing.visuals.util;

import com.ralnoro.workspace.mgmt.MnemonicModel;

/**
 * Stand-in for the Swing library's text helper.
 */
public final class Util
{
    private Util()
    {
    }

    /** Returns a label text as shown: without its mnemonic marker. */
    public static String getDisplayLabel(String text)
    {
        return MnemonicModel.getDisplayLabel(text);
    }
}
