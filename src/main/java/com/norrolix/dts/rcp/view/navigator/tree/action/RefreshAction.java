/*
 * Refreshes its bound node, which must be a ResourceNode; any other node causes a
 * ClassCastException that TreeNodeAction.run shows in a dialog. The action carries the shared
 * refresh command id.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.tool.action.ActionFactory;
import com.norrolix.tool.resource.image.Images;

public class RefreshAction extends TreeNodeAction {
	
	public RefreshAction(ITreeNode treeNode) {
		super(Messages.getMessage("common.button.refresh"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH));
		setActionDefinitionId(ActionFactory.REFRESH.getActionDefinitionId());
	}

	@Override
	protected void doRun() throws Exception {
		((ResourceNode)treeNode).refresh();
	}
	
}
