package com.ralnoro.workspace;

import com.ralnoro.workspace.mgmt.MnemonicModel;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Stand-in for the console's small widget helpers.
 */
public final class WsUIUtilities
{
    private WsUIUtilities()
    {
    }

    /** Makes a label for a component; an '&amp;' in the text marks the mnemonic. */
    public static JLabel createLabelForComponent(JComponent component, String text)
    {
        JLabel label = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(label, text);
        label.setLabelFor(component);
        return label;
    }

    public static JButton createTextButton(Action action)
    {
        JButton button = new JButton(action);
        button.setIcon(null);
        return button;
    }

    /** Keeps a scroll pane from growing with its content. */
    public static void adjustScrollPanePreferredSize(JScrollPane pane)
    {
        Dimension d = pane.getViewport().getView() == null ? new Dimension(300, 100)
            : pane.getViewport().getView().getPreferredSize();
        pane.setPreferredSize(new Dimension(Math.min(d.width, 400) + 20, Math.min(d.height, 150) + 20));
    }
}
