package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Stand-in for the console's standard dialog: OK, Cancel and Help buttons below the content.
 * On the first show it runs {@link #initialize}, {@link #layoutWidgets} and
 * {@code doDataExchange(false)}; OK runs {@link #onOK} ({@link #validateData},
 * {@code doDataExchange(true)}) and closes with return value 1 when it answers true; Cancel
 * closes with 2. A dialog that lays out its own buttons (in m_btnApply, or an "Apply" button of
 * its own) gets no second row.
 */
public class WAStandardDialog extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;

    public static final int OK = 1;
    public static final int CANCEL = 2;

    protected JButton m_btnOK;
    protected JButton m_btnCancel;
    protected JButton m_btnApply;
    protected JButton m_btnClose;
    protected JButton m_btnHelp;

    private int m_returnValue = CANCEL;
    private boolean m_shown;
    private boolean m_okVisible = true;
    private boolean m_cancelVisible = true;
    private boolean m_helpVisible;
    private String m_helpProduct;
    private String m_helpTopic;

    public WAStandardDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
        init();
    }

    public WAStandardDialog(Dialog owner, String title, boolean modal)
    {
        super(owner, title, modal);
        init();
    }

    public WAStandardDialog(JFrame owner, String title)
    {
        this((Frame) owner, title, true);
    }

    private void init()
    {
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                onCancel();
            }
        });
    }

    /** Makes the widgets; run on the first show. */
    public void initialize()
    {
    }

    /** Lays the widgets out; run on the first show. */
    public void layoutWidgets()
    {
    }

    @SuppressWarnings("deprecation")
    public void show()
    {
        if (!m_shown)
        {
            m_shown = true;
            initialize();
            layoutWidgets();
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            m_btnOK = new JButton(createOKAction());
            m_btnCancel = new JButton(createCancelAction());
            JButton help = new JButton(createHelpAction());
            m_btnOK.setVisible(m_okVisible);
            m_btnCancel.setVisible(m_cancelVisible);
            help.setVisible(m_helpVisible);
            buttons.add(m_btnOK);
            buttons.add(m_btnCancel);
            buttons.add(help);
            if (m_btnApply == null && !holdsButton(getContentPane(), "Apply"))
                getContentPane().add(buttons, BorderLayout.SOUTH);
            getRootPane().setDefaultButton(m_btnOK);
            doDataExchange(false);
            pack();
            setLocationRelativeTo(getOwner());
        }
        super.show();
    }

    protected boolean doDataExchange(boolean bSaveToModel)
    {
        return true;
    }

    protected boolean validateData()
    {
        return true;
    }

    /** Validates and saves; true when both succeed. */
    protected boolean onOK()
    {
        return validateData() && doDataExchange(true);
    }

    /** OK: closes the dialog with OK when {@link #onOK} answers true. */
    private void ok()
    {
        if (!onOK())
            return;
        m_returnValue = OK;
        dispose();
    }

    protected void onCancel()
    {
        m_returnValue = CANCEL;
        dispose();
    }

    protected void onHelp()
    {
        Workspace.getDefaultLogger().info("Help: " + m_helpProduct + "/" + m_helpTopic);
    }

    /** Runs the command of a button the dialog listens to; a button with an action is left to it. */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if (e.getSource() instanceof JButton && ((JButton) e.getSource()).getAction() != null)
            return;
        if ("OK".equals(command) || "Apply".equals(command))
            ok();
        else if ("Cancel".equals(command) || "Close".equals(command))
            onCancel();
    }

    /** True when the container holds a button with the given action command. */
    private static boolean holdsButton(Container container, String command)
    {
        for (Component child : container.getComponents())
            if (child instanceof JButton && command.equals(((JButton) child).getActionCommand())
                || child instanceof Container && holdsButton((Container) child, command))
                return true;
        return false;
    }

    protected Action createOKAction()
    {
        return new AbstractAction("OK")
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                ok();
            }
        };
    }

    protected Action createCancelAction()
    {
        return new AbstractAction("Cancel")
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                onCancel();
            }
        };
    }

    protected Action createHelpAction()
    {
        return new AbstractAction("Help")
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                onHelp();
            }
        };
    }

    public void setOKButtonVisible(boolean visible)
    {
        m_okVisible = visible;
    }

    public void setCancelButtonVisible(boolean visible)
    {
        m_cancelVisible = visible;
    }

    public void setHelpButtonVisible(boolean visible)
    {
        m_helpVisible = visible;
    }

    public void setHelpProduct(String product)
    {
        m_helpProduct = product;
    }

    public void setHelpTopic(String topic)
    {
        m_helpTopic = topic;
    }

    public int getReturnValue()
    {
        return m_returnValue;
    }
}
