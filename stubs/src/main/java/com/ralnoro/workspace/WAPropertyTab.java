package com.ralnoro.workspace;

import javax.swing.JPanel;

/**
 * Stand-in for the console's property tab: a panel that moves its data between the widgets
 * and the model ({@link #doDataExchange}) and checks it ({@link #validateData}).
 */
public class WAPropertyTab extends JPanel
{
    private static final long serialVersionUID = 1L;

    private boolean m_editable = true;
    private boolean m_dataChanged;
    private String m_helpProduct;
    private String m_helpTopic;

    public WAPropertyTab()
    {
        super();
    }

    /** Moves data to the model (true) or to the widgets (false). */
    public boolean doDataExchange(boolean bSaveToModel)
    {
        return true;
    }

    public boolean validateData()
    {
        return true;
    }

    public boolean isEditable()
    {
        return m_editable;
    }

    public void setEditable(boolean editable)
    {
        m_editable = editable;
    }

    public boolean isDataChanged()
    {
        return m_dataChanged;
    }

    public void setDataChanged(boolean changed)
    {
        m_dataChanged = changed;
    }

    public void setHelpProduct(String product)
    {
        m_helpProduct = product;
    }

    public String getHelpProduct()
    {
        return m_helpProduct;
    }

    public void setHelpTopic(String topic)
    {
        m_helpTopic = topic;
    }

    public String getHelpTopic()
    {
        return m_helpTopic;
    }
}
