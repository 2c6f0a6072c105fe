/*
 * Top-level GroupNode for one plugin type, built over a new Group so that GroupNode's loading
 * logic applies. Its label is the type name from Globals. The menu leaves out delete and rename,
 * and multi-selection offers no actions.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.rcp.model.Group;

import org.eclipse.jface.action.IAction;

public class PluginsNode extends GroupNode {

	public PluginsNode(ITreeNode parent, PluginType pluginType) {
		super(parent, new Group(pluginType), pluginType);
	}

	@Override
	public String getText() {
		return Globals.getPluginTypeName(pluginType);
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { newGroupAction, newFileAction, separatorAction, pasteFileAction, separatorAction,
				refreshAction };
	}

	@Override
	public IAction[] getMultiActions() {
		return new IAction[0];
	}

}
