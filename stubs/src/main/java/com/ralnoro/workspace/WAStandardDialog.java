package com.ralnoro.workspace;

import java.awt.BorderLayout;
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
 * {@code doDataExchange(false)}; OK runs {@link #validateData}, {@code doDataExchange(true)}
 * and closes with return value 1; Cancel closes with 2.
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

    /** Validates and saves; closes the dialog with OK when both succeed. */
    protected boolean onOK()
    {
        if (!validateData() || !doDataExchange(true))
            return false;
        m_returnValue = OK;
        dispose();
        return true;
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

    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if ("OK".equals(command) || "Apply".equals(command))
            onOK();
        else if ("Cancel".equals(command) || "Close".equals(command))
            onCancel();
    }

    protected Action createOKAction()
    {
        return new AbstractAction("OK")
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                onOK();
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
