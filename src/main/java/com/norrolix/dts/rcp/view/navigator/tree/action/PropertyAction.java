/*
 * Opens the property view of its bound node by calling property(); a node that is not a
 * NavigatorTreeNode is ignored without error.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.resource.image.Images;

/**
 *	属性操作
 */
public class PropertyAction extends TreeNodeAction {
	
	public PropertyAction(ITreeNode treeNode) {
		super(Messages.getMessage("action.property"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.PROPERTY));
	}

	@Override
	protected void doRun() throws Exception {
		if(treeNode instanceof NavigatorTreeNode) {
			((NavigatorTreeNode)treeNode).property();
		}
	}
	
}
