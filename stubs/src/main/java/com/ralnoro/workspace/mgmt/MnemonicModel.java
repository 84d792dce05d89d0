package com.ralnoro.workspace.mgmt;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Stand-in for the console's mnemonic helper: in a label text an '&amp;' marks the mnemonic
 * character ("&amp;&amp;" is a plain '&amp;').
 */
public final class MnemonicModel
{
    private MnemonicModel()
    {
    }

    /** Returns the text without the mnemonic marker. */
    public static String getLabelWithoutMnemonic(String text)
    {
        if (text == null)
            return null;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '&' && i + 1 < text.length())
                c = text.charAt(++i);
            b.append(c);
        }
        return b.toString();
    }

    /** Returns the text as shown, without the marker. */
    public static String getDisplayLabel(String text)
    {
        return getLabelWithoutMnemonic(text);
    }

    private static int mnemonicIndex(String text)
    {
        int shift = 0;
        for (int i = 0; text != null && i < text.length() - 1; i++)
        {
            if (text.charAt(i) == '&')
            {
                if (text.charAt(i + 1) != '&')
                    return i - shift;
                i++;
                shift++;
            }
        }
        return -1;
    }

    public static void setLabelTextAndMnemonic(JLabel label, String text)
    {
        String shown = getLabelWithoutMnemonic(text);
        label.setText(shown);
        int at = mnemonicIndex(text);
        if (at >= 0)
        {
            label.setDisplayedMnemonic(shown.charAt(at));
            label.setDisplayedMnemonicIndex(at);
        }
    }

    public static void setButtonTextAndMnemonic(AbstractButton button, String text)
    {
        String shown = getLabelWithoutMnemonic(text);
        button.setText(shown);
        int at = mnemonicIndex(text);
        if (at >= 0)
        {
            button.setMnemonic(shown.charAt(at));
            button.setDisplayedMnemonicIndex(at);
        }
    }

    public static void setActionTextAndMnemonic(Action action, String text, String tip, Icon icon)
    {
        String shown = getLabelWithoutMnemonic(text);
        action.putValue(Action.NAME, shown);
        int at = mnemonicIndex(text);
        if (at >= 0)
            action.putValue(Action.MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(shown.charAt(at))));
        if (tip != null)
            action.putValue(Action.SHORT_DESCRIPTION, tip);
        if (icon != null)
            action.putValue(Action.SMALL_ICON, icon);
    }
}
