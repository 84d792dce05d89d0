package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.visuals.WizardFinishTab;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Stand-in for the console's wizard dialog. Pages are added with {@link #addTab}; Next
 * validates the page, calls its onNext and follows the transition of the page's condition
 * state; Finish saves every visited page ({@code doDataExchange(true)}) and calls
 * {@link #onFinish}. Pages share the wizard data, which holds the object store under
 * "OBJECTSTORE".
 */
public class WAWizardDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    public static final int FINISH = 1;
    public static final int CANCEL = 2;

    private final Map<String, Object> m_data = new LinkedHashMap<String, Object>();
    private final List<WizardTabInfo> m_tabs = new ArrayList<WizardTabInfo>();
    private final List<WizardTabInfo> m_visited = new ArrayList<WizardTabInfo>();
    private final CardLayout m_cards = new CardLayout();
    private final JPanel m_mainPanel = new JPanel(m_cards);
    private final JLabel m_pageTitle = new JLabel();
    private final JButton m_btnBack = new JButton("< Back");
    private final JButton m_btnNext = new JButton("Next >");
    private final JButton m_btnFinish = new JButton("Finish");
    private final JButton m_btnCancel = new JButton("Cancel");
    private WATransitionWizardModel m_model = new WATransitionWizardModel();
    private int m_returnValue = CANCEL;
    private boolean m_started;
    private boolean m_packed;
    private String m_helpProduct;

    public WAWizardDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
        init(null);
    }

    public WAWizardDialog(JFrame owner, boolean modal)
    {
        super(owner, modal);
        init(null);
    }

    public WAWizardDialog(JFrame owner, boolean modal, Object store)
    {
        super(owner, modal);
        init(store);
    }

    public WAWizardDialog(Dialog owner, boolean modal, Object store)
    {
        super(owner, modal);
        init(store);
    }

    private void init(Object store)
    {
        if (store == null)
        {
            try
            {
                store = Workspace.getMdFactory().createObjectStore();
            }
            catch (RemoteException e)
            {
                Workspace.handleRemoteException(e);
            }
            m_data.put("DisposeStore", Boolean.TRUE);
        }
        else
            m_data.put("DisposeStore", Boolean.FALSE);
        m_data.put("OBJECTSTORE", store);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(m_btnBack);
        buttons.add(m_btnNext);
        buttons.add(m_btnFinish);
        buttons.add(m_btnCancel);
        m_btnBack.addActionListener(e -> back());
        m_btnNext.addActionListener(e -> next());
        m_btnFinish.addActionListener(e -> finish());
        m_btnCancel.addActionListener(e -> cancel());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(m_pageTitle, BorderLayout.NORTH);
        getContentPane().add(m_mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                cancel();
            }
        });
    }

    public void setWizardModel(WATransitionWizardModel model)
    {
        m_model = model;
    }

    public WizardTabInfo addTab(String title, String key, JComponent panel, String tip, Icon icon)
    {
        return addTab(title, key, panel, tip, icon, false);
    }

    public WizardTabInfo addTab(String title, String key, JComponent panel, String tip, Icon icon, boolean last)
    {
        WizardTabInfo info = new WizardTabInfo(title, key, panel, last);
        m_tabs.add(info);
        m_mainPanel.add(panel, key);
        return info;
    }

    public void addWizardData(String key, Object value)
    {
        m_data.put(key, value);
    }

    public void replaceWizardData(String key, Object value)
    {
        m_data.put(key, value);
    }

    public Object getWizardData(String key)
    {
        return m_data.get(key);
    }

    public JPanel getMainPanel()
    {
        return m_mainPanel;
    }

    public int getReturnValue()
    {
        return m_returnValue;
    }

    public void setHelpProduct(String product)
    {
        m_helpProduct = product;
    }

    public String getHelpProduct()
    {
        return m_helpProduct;
    }

    /** Returns the page shown now (entering the first page when none is), or null without pages. */
    public WizardTabInfo getCurrentTab()
    {
        start();
        return m_visited.isEmpty() ? null : m_visited.get(m_visited.size() - 1);
    }

    @SuppressWarnings("deprecation")
    public void show()
    {
        start();
        if (!m_packed)
        {
            m_packed = true;
            pack();
            setLocationRelativeTo(getOwner());
        }
        super.show();
    }

    /** Enters the first page, once; true when it did. */
    private boolean start()
    {
        if (m_started || m_tabs.isEmpty())
            return false;
        m_started = true;
        enter(m_tabs.get(0));
        return true;
    }

    private void enter(WizardTabInfo info)
    {
        m_visited.add(info);
        m_cards.show(m_mainPanel, info.getKey());
        m_pageTitle.setText(info.getTitle());
        JComponent panel = info.getPanel();
        if (panel instanceof WizardFinishTab)
        {
            StringBuilder summary = new StringBuilder();
            for (WizardTabInfo visited : m_visited)
                if (visited.getPanel() instanceof WsDescriptionWizardTab && visited != info)
                    summary.append(((WsDescriptionWizardTab) visited.getPanel()).createFinishString());
            ((WizardFinishTab) panel).setSummary(summary.toString());
        }
        else if (panel instanceof WAPropertyTab)
            ((WAPropertyTab) panel).doDataExchange(false);
        updateButtons();
    }

    private String nextKey(WizardTabInfo info)
    {
        String state = info.getPanel() instanceof WsDescriptionWizardTab
            ? ((WsDescriptionWizardTab) info.getPanel()).getConditionState() : "NEXT";
        return info.isLast() ? null : m_model.getNext(info.getKey(), state);
    }

    private WizardTabInfo tab(String key)
    {
        for (WizardTabInfo info : m_tabs)
            if (info.getKey().equals(key))
                return info;
        return null;
    }

    private void updateButtons()
    {
        WizardTabInfo current = getCurrentTab();
        boolean hasNext = current != null && tab(nextKey(current)) != null;
        m_btnBack.setEnabled(m_visited.size() > 1);
        m_btnNext.setEnabled(hasNext);
        m_btnFinish.setEnabled(current != null);
    }

    /** Moves to the next page: validates the page, calls its onNext and follows the transition. */
    public void next()
    {
        start();
        WizardTabInfo current = getCurrentTab();
        if (current == null)
            return;
        if (current.getPanel() instanceof WsDescriptionWizardTab)
        {
            WsDescriptionWizardTab page = (WsDescriptionWizardTab) current.getPanel();
            if (!page.validateData())
                return;
            page.onNext();
        }
        WizardTabInfo next = tab(nextKey(current));
        if (next != null)
            enter(next);
        else
            updateButtons();
    }

    public void back()
    {
        if (m_visited.size() < 2)
            return;
        WizardTabInfo current = m_visited.remove(m_visited.size() - 1);
        if (current.getPanel() instanceof WsDescriptionWizardTab)
            ((WsDescriptionWizardTab) current.getPanel()).onBack();
        onBack();
        WizardTabInfo previous = m_visited.remove(m_visited.size() - 1);
        m_visited.add(previous);
        m_cards.show(m_mainPanel, previous.getKey());
        m_pageTitle.setText(previous.getTitle());
        updateButtons();
    }

    /** Finishes: validates the page, saves every visited page, then calls onFinish. */
    public void finish()
    {
        start();
        WizardTabInfo current = getCurrentTab();
        if (current != null && current.getPanel() instanceof WsDescriptionWizardTab)
        {
            WsDescriptionWizardTab page = (WsDescriptionWizardTab) current.getPanel();
            if (!page.validateData())
                return;
            page.onNext();
        }
        // a page answers false when it wrote nothing; that does not stop the finish
        for (WizardTabInfo visited : m_visited)
            if (visited.getPanel() instanceof WAPropertyTab)
                ((WAPropertyTab) visited.getPanel()).doDataExchange(true);
        if (onFinish())
        {
            m_returnValue = FINISH;
            doCleanup();
            dispose();
        }
    }

    public void cancel()
    {
        if (onCancel())
        {
            m_returnValue = CANCEL;
            doCleanup();
            dispose();
        }
    }

    protected void onBack()
    {
    }

    /** Called by Finish after the pages are saved; true closes the wizard. */
    protected boolean onFinish()
    {
        return true;
    }

    /** Called by Cancel; true closes the wizard. */
    protected boolean onCancel()
    {
        return true;
    }

    /** Disposes the object store when the wizard made it. */
    protected boolean doCleanup()
    {
        Object store = m_data.get("OBJECTSTORE");
        if (Boolean.TRUE.equals(m_data.get("DisposeStore")) && store instanceof MdObjectStore)
        {
            try
            {
                ((MdObjectStore) store).dispose();
            }
            catch (RemoteException e)
            {
                Workspace.handleRemoteException(e);
                return false;
            }
        }
        return true;
    }
}
