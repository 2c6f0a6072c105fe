/*
 * Creates a transform from the navigator tree. It finds the target group node and climbs to the
 * owning project, then shows a TransformDialog for a new entry. On OK it adds a TransformNode
 * under the group and opens the transform in an editor.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.dialog.TransformDialog;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Transform;
import com.norrolix.dts.rcp.model.TransformGroup;
import com.norrolix.dts.rcp.view.navigator.tree.DTSTreeViewer;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.TransformGroupNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.TransformNode;

import org.eclipse.jface.dialogs.Dialog;

public class NewTransformAction extends TreeNodeAction {

	public NewTransformAction(ITreeNode treeNode) {
		super(Messages.getMessage("action.newTransform"), treeNode);
	}
	
	@Override
	protected void doRun() throws Exception {
		// A transform node is not a container, so a new transform goes into its parent group; any
		// other node this action is bound to is cast directly to a group node.
		TransformGroupNode parentNode = null;
		if(this.treeNode instanceof TransformNode) {
			parentNode = (TransformGroupNode )this.treeNode.getParent();
		} else {
			parentNode = (TransformGroupNode )this.treeNode;
		}
		
		ITreeNode node = parentNode.getParent();
		// Groups may nest, so the walk goes up until it reaches a ProjectNode; the node must have
		// one as an ancestor.
		while(!(node instanceof ProjectNode)) {
			node = node.getParent();
		}
		Project project = (Project )node.getNodeObject();
		TransformDialog transformDialog = new TransformDialog(project, (TransformGroup )parentNode.getNodeObject(), 
			null, 1);
		if(transformDialog.open() == Dialog.OK) {
			Transform transform = transformDialog.getTransform();
			TransformNode newTransformNode = new TransformNode(parentNode, transform);
			DTSTreeViewer treeViewer = (DTSTreeViewer )parentNode.getOwnerTreeViewer();
			treeViewer.addNode(newTransformNode);
			
			//自动打开新建的传输文件
			OpenFileAction.openEditor(project, transform);
		}
	}

}
