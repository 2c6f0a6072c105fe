/*
 * Represents a transform group in the navigator tree and fills it lazily with nested group nodes
 * and transform nodes fetched from transformService. Each group node copies the owning project's
 * id and document into its group object before the service is queried with it. The group,
 * new-transform and paste actions are bound to this node.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Transform;
import com.norrolix.dts.rcp.model.TransformGroup;
import com.norrolix.dts.rcp.view.navigator.tree.action.NewGroupAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.NewTransformAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.PasteFileAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class TransformGroupNode extends NavigatorTreeNode {
	
	/**
	 * The actions are created with this node, so running them acts on this group.
	 */
	protected NewGroupAction newGroupAction = new NewGroupAction(this);
	protected NewTransformAction newFileAction = new NewTransformAction(this);
	protected PasteFileAction pasteFileAction = new PasteFileAction(this);
	
	public TransformGroupNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
		TransformGroup transformGroup = (TransformGroup )this.getNodeObject();
		ITreeNode parentNode = this.getParent();
		// The constructor requires a ProjectNode ancestor; the loop climbs through any number of
		// nested groups to find it.
		while(!(parentNode instanceof ProjectNode)) {
			parentNode = parentNode.getParent();
		}
		transformGroup.setProjectId(((Project )parentNode.getNodeObject()).getId());
		transformGroup.setDocument(((Project )parentNode.getNodeObject()).getDocument());
	}
	

	@Override
	protected void loadChildren() {
		TransformGroup transformGroup = (TransformGroup )this.getNodeObject();
		// Only a group whose id is 0 gets its project id and document stamped again before the
		// queries.
		if(transformGroup.getId() == 0) {
			ITreeNode parent = this.getParent();
			while(!(parent instanceof ProjectNode)) {
				parent = parent.getParent();
			}
			Project project = (Project )parent.getNodeObject();
			transformGroup.setProjectId(project.getId());
			transformGroup.setDocument(project.getDocument());
		}
		
		// Child groups are added before transforms, giving that order in the tree; a null list
		// from the service adds nothing.
		List<TransformGroup> childGroups = transformService.getTransformGroups(transformGroup);
		if(childGroups != null) {
			for(TransformGroup childGroup : childGroups) {
				this.addChild(new TransformGroupNode(this, childGroup));
			}
		}
		
		List<Transform> transforms = transformService.getTransforms(transformGroup, false);
		if(transforms != null) {
			for(Transform transform : transforms) {
				this.addChild(new TransformNode(this, transform));
			}
		}
	}
	

	@Override
	public String getText() {
		return ((TransformGroup )this.nodeObject).getName();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {
			newGroupAction, newFileAction, separatorAction,  
			pasteFileAction,
			deleteAction, renameAction, separatorAction,refreshAction
		};
	}
}
