package com.ralnoro.workspace.mgmt.visuals.customizers.grid;

import com.ralnoro.workspace.WAdminResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action taken when delete GAO menu action is invoked
 * 
 * Handles both single and multiple selections of rows to be deleted
 */
public class DeleteAction extends AbstractAction {

	private static final long serialVersionUID = -8480134363063603366L;
	private int[] rowCounts;
	private GridServerPropertyPanel rootPanel;
	private static WAdminResource bundle = WAdminResource.getBundle(DeleteAction.class);
	private GaoMappingTableModel model = null;
	
	/**
	 * Constructor for deleting a single row
	 * 
	 * @param rowIndex
	 * @param root
	 * @param model
	 */
	public DeleteAction(int rowIndex, GridServerPropertyPanel root, GaoMappingTableModel model) {
		super(bundle.getString("GridServerPropertyPanel.contextMenu.deleteGAO.txt"));
		rootPanel = root;
		rowCounts = new int[1];
		rowCounts[0] = rowIndex;
		this.model = model;
	}
	
	/**
	 * Constructor for deleting an array of rows
	 * 
	 * @param rowIndexList
	 * @param root
	 * @param model
	 */
	public DeleteAction(int[] rowIndexList, GridServerPropertyPanel root, GaoMappingTableModel model) {
		super(bundle.getString("GridServerPropertyPanel.contextMenu.deleteGAO.txt"));
		rootPanel = root;
		// The caller's array is kept by reference, so later changes to it alter which rows are
		// deleted.
		rowCounts = rowIndexList;
		this.model = model;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (rootPanel.confirmDelete()) {
			model.deleteSelectedRows(rowCounts);	
		}
	}

}
