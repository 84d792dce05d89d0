package com.ralnoro.swing.visuals.dualselector;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 * Stand-in for the Swing library's dual list: items move between an available list and a
 * selected list with the buttons between them.
 */
public class DualListSelector extends JPanel
{
    private static final long serialVersionUID = 1L;

    private final JList m_source = new JList();
    private final JList m_target = new JList();
    private final JLabel m_sourceLabel = new JLabel();
    private final JLabel m_targetLabel = new JLabel();

    public DualListSelector()
    {
        super(new BorderLayout());
        m_source.setModel(new DefaultListModel());
        m_target.setModel(new DefaultListModel());
        JButton add = new JButton(">");
        JButton remove = new JButton("<");
        add.addActionListener(e -> move(m_source, m_target));
        remove.addActionListener(e -> move(m_target, m_source));
        JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
        buttons.add(Box.createVerticalGlue());
        buttons.add(add);
        buttons.add(remove);
        buttons.add(Box.createVerticalGlue());
        JPanel middle = new JPanel(new BorderLayout());
        middle.add(column(m_sourceLabel, m_source), BorderLayout.WEST);
        middle.add(buttons, BorderLayout.CENTER);
        middle.add(column(m_targetLabel, m_target), BorderLayout.EAST);
        add(middle, BorderLayout.CENTER);
    }

    private static JPanel column(JLabel label, JList list)
    {
        JPanel p = new JPanel(new BorderLayout());
        p.add(label, BorderLayout.NORTH);
        p.add(new JScrollPane(list), BorderLayout.CENTER);
        return p;
    }

    private static void move(JList from, JList to)
    {
        if (!(from.getModel() instanceof DefaultListModel) || !(to.getModel() instanceof DefaultListModel))
            return;
        DefaultListModel f = (DefaultListModel) from.getModel();
        DefaultListModel t = (DefaultListModel) to.getModel();
        for (Object o : from.getSelectedValuesList())
        {
            f.removeElement(o);
            t.addElement(o);
        }
    }

    /** Sets the model of the available list. */
    public void setModel(ListModel model)
    {
        m_source.setModel(model);
    }

    public ListModel getModel()
    {
        return m_source.getModel();
    }

    public void setTargetModel(ListModel model)
    {
        m_target.setModel(model);
    }

    public ListModel getTargetModel()
    {
        return m_target.getModel();
    }

    public JComponent getSourceComponent()
    {
        return m_source;
    }

    public JComponent getTargetComponent()
    {
        return m_target;
    }

    public void setSourceCellRenderer(ListCellRenderer renderer)
    {
        m_source.setCellRenderer(renderer);
    }

    public void setTargetCellRenderer(ListCellRenderer renderer)
    {
        m_target.setCellRenderer(renderer);
    }

    public void setSourceLabel(String text)
    {
        m_sourceLabel.setText(text);
    }

    public void setTargetLabel(String text)
    {
        m_targetLabel.setText(text);
    }

    /** Sets the tool tip of one of the two lists; a list without a label shows it as its label. */
    public void setToolTipText(JComponent list, String text)
    {
        list.setToolTipText(text);
        JLabel label = list == m_source ? m_sourceLabel : list == m_target ? m_targetLabel : null;
        if (label != null && label.getText().length() == 0)
            label.setText(text);
    }
}
