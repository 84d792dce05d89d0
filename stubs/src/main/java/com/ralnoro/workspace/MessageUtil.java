package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JLabel;
import java.awt.BorderLayout;

/**
 * Stand-in for the console's message boxes over {@link JOptionPane}. A message type is a
 * JOptionPane message type; an option type of -1 shows an OK button only. The answer is the
 * index of the option chosen (JOptionPane's return value).
 */
public final class MessageUtil
{
    private MessageUtil()
    {
    }

    private static Component parent()
    {
        // over the window in use: a message owned by the console window is blocked by a modal
        // dialog that is excluded from modality (the grid option set editor)
        Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (active != null)
            return active;
        return Workspace.getWorkspace() != null && Workspace.getWorkspace().isVisible() ? Workspace.getWorkspace() : null;
    }

    public static int displayMessage(String message)
    {
        return displayMessage(message, null, JOptionPane.INFORMATION_MESSAGE, -1);
    }

    public static int displayMessage(String message, int messageType)
    {
        return displayMessage(message, null, messageType, -1);
    }

    public static int displayMessage(String message, int messageType, int optionType)
    {
        return displayMessage(message, null, messageType, optionType);
    }

    public static int displayMessage(String message, String title, int messageType)
    {
        return displayMessage(message, title, messageType, -1);
    }

    public static int displayMessage(String message, String title, int messageType, int optionType)
    {
        Workspace.getDefaultLogger().info(message);
        if (optionType == -1)
        {
            JOptionPane.showMessageDialog(parent(), message, title, messageType);
            return JOptionPane.OK_OPTION;
        }
        return JOptionPane.showConfirmDialog(parent(), message, title, optionType, messageType);
    }

    /** Shows a message with a details component below it. */
    public static int displayDetailsMessage(String message, String title, int messageType, int optionType,
        JComponent details)
    {
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(new JLabel(message), BorderLayout.NORTH);
        if (details != null)
            panel.add(details, BorderLayout.CENTER);
        Workspace.getDefaultLogger().info(message);
        if (optionType == -1)
        {
            JOptionPane.showMessageDialog(parent(), panel, title, messageType);
            return JOptionPane.OK_OPTION;
        }
        return JOptionPane.showConfirmDialog(parent(), panel, title, optionType, messageType);
    }

    public static int displayDetailsMessage(String message, int messageType, int optionType, JComponent details)
    {
        return displayDetailsMessage(message, null, messageType, optionType, details);
    }

    /** Reports a failed metadata request; the action names what was being done. */
    public static void displayMetadataExceptionMessage(MdException e, String action)
    {
        Workspace.getDefaultLogger().error(action + " metadata: " + e.getMessage(), e);
        displayMessage(action + " metadata: " + e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
    }
}
