/*
 * Holds grid server options in memory: option templates added through New, a map from templates to
 * their mappings shown in the table, and the workload and module strings. The table model gets
 * m_dataMap and a reference to this panel, and the Delete action gets the panel, the model and the
 * selected rows. Callers read the results back through the getters.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.grid;

import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Grid server options: the grid application objects (option sets), their mappings to
 * applications and identities, and the workload and module options. The values are kept in
 * this panel; New edits an option set in a {@link GridApplicationEditor}, Delete removes the
 * selected mappings and Advanced opens the {@link AdvancedPropertiesPanel}.
 */
public class GridServerPropertyPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    private static final WAdminResource bundle = WAdminResource.getBundle(GridServerPropertyPanel.class);

    /**
     * Templates confirmed in the editor, in the order they were added; getTotalGaoTemplate returns
     * this list itself, not a copy.
     */
    private final List<GAOTemplate> m_gaoTemplates = new ArrayList<GAOTemplate>();
    /**
     * Shared with the table model; the panel itself never changes it.
     */
    private final HashMap<GAOTemplate, List<HashMap<String, List<BasicMetadataUser>>>> m_dataMap =
        new HashMap<GAOTemplate, List<HashMap<String, List<BasicMetadataUser>>>>();
    private final GaoMappingTableModel m_model;
    private final WsTable m_table;
    /**
     * Both options start empty and are kept only in this panel until a caller reads them.
     */
    private String m_workload = "";
    private String m_module = "";

    public GridServerPropertyPanel(ServerInterface server)
    {
        super(new BorderLayout());
        m_model = new GaoMappingTableModel(m_dataMap, server, this);
        m_table = new WsTable(m_model);
        JButton btnNew = new JButton(bundle.getString("GridServerPropertyPanel.new.button.txt"));
        btnNew.addActionListener(e -> onNew());
        JButton btnDelete = new JButton(bundle.getString("GridServerPropertyPanel.delete.button.txt"));
        // The selected rows are read when the button is pressed, so each press acts on the current
        // selection.
        btnDelete.addActionListener(e -> new DeleteAction(m_table.getSelectedRows(), this, m_model).actionPerformed(e));
        JButton btnAdvanced = new JButton(bundle.getString("GridServerPropertyPanel.advanced.button.txt"));
        // A new advanced dialog is built on every press.
        btnAdvanced.addActionListener(e -> new AdvancedPropertiesPanel(this).setVisible(true));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(btnNew);
        buttons.add(btnDelete);
        buttons.add(btnAdvanced);
        add(new JScrollPane(m_table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    private void onNew()
    {
        // The editor gets the window as its owner only when the panel sits in a JDialog; otherwise
        // it gets null.
        Window owner = SwingUtilities.getWindowAncestor(this);
        GAOTemplate gao = new GAOTemplate(true);
        GridApplicationEditor editor = new GridApplicationEditor(owner instanceof JDialog ? (JDialog) owner : null, gao,
            bundle.getString("GridServerPropertyPanel.new.title.txt"), m_gaoTemplates);
        // Modal, so setVisible blocks until the editor closes and its return value can be read
        // right after.
        editor.setModal(true);
        editor.setVisible(true);
        // Only a template confirmed with OK is kept; any other result drops it.
        if (editor.getReturnValue() == GridApplicationEditor.OK)
            m_gaoTemplates.add(gao);
    }

    public List<GAOTemplate> getTotalGaoTemplate()
    {
        return m_gaoTemplates;
    }

    public boolean confirmDelete()
    {
        // True only for Yes; any other answer counts as no.
        return MessageUtil.displayMessage(bundle.getString("GridServerPropertyPanel.delete.confirm.txt"),
            JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public String getWorkloadOption()
    {
        return m_workload;
    }

    public void setWorkload(String workload)
    {
        m_workload = workload;
    }

    public String getModuleOption()
    {
        return m_module;
    }

    public void setModule(String module)
    {
        m_module = module;
    }
}
