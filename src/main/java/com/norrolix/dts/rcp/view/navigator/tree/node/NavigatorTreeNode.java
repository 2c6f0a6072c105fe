/*
 * Base class for the navigator tree's nodes. Each instance creates its own rename, delete, refresh
 * and property actions and holds the TransformService singleton. It supplies defaults that
 * subclasses override: the node reports children, loading children and properties do nothing, and
 * there is no double-click action. Multi-selection actions are derived from getSingleActions.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.rcp.view.navigator.tree.action.DeleteAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.PropertyAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.RefreshAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.RenameAction;

import org.eclipse.jface.action.IAction;

public class NavigatorTreeNode extends ResourceNode {

	protected RenameAction renameAction = new RenameAction(this);

	protected DeleteAction deleteAction = new DeleteAction();

	protected RefreshAction refreshAction = new RefreshAction(this);

	protected PropertyAction propertyAction = new PropertyAction(this);

	protected TransformService transformService = TransformService.getInstance();

	public NavigatorTreeNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	/**
	 * Leaf subclasses such as AgentNode and PluginNode override this to return false.
	 */
	@Override
	public boolean hasChildren() {
		return true;
	}

	protected void loadChildren() {

	}

	public void property() {

	}

	/**
	 * The result is either the first DeleteAction in the single-selection list or nothing. For
	 * example, GroupNode's list yields just its deleteAction, while DataConvertTemplateNode's list
	 * yields an empty array.
	 */
	public IAction[] getMultiActions() {
		IAction[] actions = getSingleActions();
		if (actions == null) {
			return new IAction[0];
		}
		for (IAction action : actions) {
			if (action instanceof DeleteAction) {
				return new IAction[] { action };
			}
		}
		return new IAction[0];
	}

	/**
	 * This is a plain per-node flag with no default behaviour beyond being stored and read.
	 */
	private boolean checked = false;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Defaults to null; subclasses such as AgentNode and JobNode return one of their own actions.
	 */
	public IAction getDoubleClickAction() {
		return null;
	}

}
