package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

import java.awt.Component;
import java.rmi.RemoteException;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Stand-in for the console's wizard page, also used as a property tab: data moves to the
 * widgets with {@link #moveDataToView} and back with {@link #moveDataToStore}; the condition
 * state picks the next page of a {@link WAWizardDialog}.
 */
public class WsDescriptionWizardTab extends WAPropertyTab
{
    private static final long serialVersionUID = 1L;

    private String m_title;
    private String m_conditionState = "NEXT";

    public WsDescriptionWizardTab()
    {
        super();
    }

    public WsDescriptionWizardTab(String title)
    {
        super();
        m_title = title;
    }

    public String getTitle()
    {
        return m_title;
    }

    public void moveDataToView() throws MdException, RemoteException
    {
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
    }

    public boolean doDataExchange(boolean bSaveToModel)
    {
        try
        {
            if (bSaveToModel)
                moveDataToStore();
            else
                moveDataToView();
            return true;
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, bSaveToModel ? "Writing" : "Reading");
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
        return false;
    }

    /** Returns the lines this page adds to the wizard's summary. */
    public String createFinishString()
    {
        return "";
    }

    public void onNext()
    {
    }

    public void onBack()
    {
    }

    public void setConditionState(String state)
    {
        m_conditionState = state;
    }

    public String getConditionState()
    {
        return m_conditionState;
    }

    /** Marks the page changed when the component's value changes. */
    public void listenForDataChangesTo(JComponent component)
    {
        if (component instanceof JTextComponent)
            ((JTextComponent) component).getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    setDataChanged(true);
                }

                public void removeUpdate(DocumentEvent e)
                {
                    setDataChanged(true);
                }

                public void changedUpdate(DocumentEvent e)
                {
                    setDataChanged(true);
                }
            });
        else if (component instanceof AbstractButton)
            ((AbstractButton) component).addItemListener(e -> setDataChanged(true));
        else if (component instanceof JComboBox)
            ((JComboBox<?>) component).addItemListener(e -> setDataChanged(true));
    }

    public void saveSettingsAndCleanUp()
    {
    }

    public Component getDefaultFocusComponent()
    {
        return null;
    }
}
