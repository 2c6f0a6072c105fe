/*
 * Represents a single transform as a leaf of the navigator tree, with create, open, copy, paste,
 * delete, rename and property actions. Its property editor reloads the transform by id for the
 * owning project and shows it in a TransformDialog together with its group. On OK it stores the
 * reloaded object on the node, redraws the node and refreshes the schedule engine.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.dialog.TransformDialog;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Transform;
import com.norrolix.dts.rcp.model.TransformGroup;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.rcp.view.navigator.tree.action.CopyFileAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.NewTransformAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.OpenFileAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.PasteFileAction;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.dts.schedule.ScheduleEngine;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;

public class TransformNode extends NavigatorTreeNode {
	protected NewTransformAction newFileAction = new NewTransformAction(this);
	
	protected OpenFileAction openFileAction = new OpenFileAction(this);
	
	protected CopyFileAction copyFileAction = new CopyFileAction(this);
	protected PasteFileAction pasteFileAction = new PasteFileAction(this);
	
	public TransformNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}
	
	/**
	 * Always false, because a transform has no children in the tree.
	 */
	@Override
	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.TRANSFORM;
	}
	
	@Override
	public String getText() {
		return ((Transform )this.nodeObject).getName();
	}

	@Override
	public void property() {
		Transform transform = (Transform )this.nodeObject;
		// The cast requires this node's parent to be a group node, and a ProjectNode must sit
		// somewhere above it.
		TransformGroupNode parentNode = (TransformGroupNode )this.getParent();
		TransformGroup transformGroup = (TransformGroup )parentNode.getNodeObject();
		ITreeNode node = parentNode.getParent();
		while(!(node instanceof ProjectNode)) {
			node = node.getParent();
		}
		Project project = (Project )node.getNodeObject();
		TransformService transformService = TransformService.getInstance();
		// The stored node object is replaced by the copy loaded from the service by id, so the
		// dialog starts from the service's current data rather than what the tree held.
		transform = transformService.getTransforms(project, transform.getId());
		TransformDialog transformDialog = new TransformDialog(project, transformGroup, 
			transform, 2);
		
		if(transformDialog.open() == Dialog.OK) {
			this.setNodeObject(transform);
			this.getOwnerTreeViewer().refresh(this);
			ScheduleEngine.getInstance().refresh();
		}
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {
				newFileAction, separatorAction,
				openFileAction, separatorAction,
				copyFileAction, pasteFileAction, separatorAction,
				deleteAction, renameAction, separatorAction, 
				propertyAction
		};
	}
}
