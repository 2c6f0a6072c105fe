package com.norrolix.common.gui.navigator.node;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.navigator.ResourceViewer;
import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.gui.tree.IActionFactory;
import com.norrolix.common.tree.ITreeNode;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Node of a resource navigator, shown by a ResourceViewer, offering its context menu actions.
 */
public class ResourceNode extends AbstractTreeNode implements IActionFactory {

	/**
	 * Stands for a separator line in the action lists.
	 */
	protected SeparatorAction separatorAction = new SeparatorAction();

	public ResourceNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	/**
	 * No actions by default.
	 */
	public IAction[] getSingleActions() {
		return new IAction[0];
	}

	/**
	 * No actions by default.
	 */
	public IAction[] getMultiActions() {
		return new IAction[0];
	}

	/**
	 * The navigator viewer showing the node, or null.
	 */
	@Override
	public ResourceViewer getOwnerTreeViewer() {
		TreeViewer viewer = super.getOwnerTreeViewer();
		return viewer instanceof ResourceViewer ? (ResourceViewer) viewer : null;
	}

	/**
	 * Loads the children again and shows them.
	 */
	public void refresh() {
		reload();
		ResourceViewer viewer = getOwnerTreeViewer();
		if (viewer != null && viewer.getControl() != null && !viewer.getControl().isDisposed()) {
			viewer.refresh(this);
		}
	}
}
