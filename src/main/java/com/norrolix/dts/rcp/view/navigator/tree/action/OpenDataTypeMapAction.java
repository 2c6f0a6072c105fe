/*
 * Opens the data type map editor for the pair of database types held by the selected node,
 * together with the project three levels above it.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.editor.DataTypeMapEditorInput;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.node.DataTypeMappingDestNode;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.PartInitException;

public class OpenDataTypeMapAction extends TreeNodeAction {

	public OpenDataTypeMapAction(ITreeNode treeNode) {
		super(Messages.getMessage("action.opendatatypemap"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		ITreeNode selectedNode = this.treeNode;
		// Assumes a fixed depth: the project node is always exactly three parents above the
		// selected node.
		ITreeNode projectnode = selectedNode.getParent().getParent().getParent();
		// The cast requires the selection to be a DataTypeMappingDestNode, which supplies both the
		// source and destination database types.
		int sourceDb=((DataTypeMappingDestNode)selectedNode).getSourceDbType();
		int destDb= ((DataTypeMappingDestNode)selectedNode).getDestDbType();
		Project project = (Project) projectnode.getNodeObject();
	
		// The editor input is built from the project and the two database type codes.
		DataTypeMapEditorInput dataTypeMapEditorInput = new DataTypeMapEditorInput(project,sourceDb ,destDb);
		try {
			WorkbenchManager.openEditor(dataTypeMapEditorInput, "com.norrolix.dts.rcp.editor.DataTypeMapEditor", true);
		} catch (PartInitException e) {
			// A PartInitException is reported in an error dialog, and the action returns without
			// rethrowing it.
			SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(), Messages.getMessage("error.openfile"), e);
		}
	}

}
