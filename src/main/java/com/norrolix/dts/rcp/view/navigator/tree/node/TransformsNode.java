/*
 * Serves as the root transform group beneath a project, backed by a fresh TransformGroup. It shows
 * a localized label and, unlike ordinary groups, offers no delete or rename and no multi-selection
 * actions.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.model.TransformGroup;

import org.eclipse.jface.action.IAction;

public class TransformsNode extends TransformGroupNode {
	
	public TransformsNode(ITreeNode parent) {
		super(parent, new TransformGroup());
	}
	

	@Override
	public String getText() {
		return Messages.getMessage("node.transform");
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {
				newGroupAction, newFileAction, separatorAction,
				pasteFileAction, separatorAction,refreshAction
			};
	}
	

	@Override
	public IAction[] getMultiActions() {
		return new IAction[] {};
	}
}
