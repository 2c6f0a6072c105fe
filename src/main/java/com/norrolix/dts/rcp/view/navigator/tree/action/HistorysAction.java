/*
 * Opens the version history of a tree node's model. It walks up to the enclosing project and
 * passes the dialog the plugin type fixed at construction, the model's id, the project name and
 * the model name. Anything thrown on the way is shown in an exception dialog.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.rcp.dialog.HistoryDialog;
import com.norrolix.dts.rcp.model.BaseModel;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;
import com.norrolix.tool.dialog.ExceptionDialog;

/**
 * 查看节点历史版本
 */
public class HistorysAction extends TreeNodeAction {

	/**
	 * Set once in the constructor; its type name also fills the action title.
	 */
	private PluginType type;

	public HistorysAction(ITreeNode treeNode, PluginType type) {
		super(Messages.getMessage("dts.action.HistorysAction.title", new Object[] { Globals.getPluginTypeName(type) }),
				treeNode);
		this.type = type;
	}

	@Override
	protected void doRun() throws Exception {
		try {
			ITreeNode node = treeNode;
			// Unlike the other actions, this walk starts at the node itself, so a ProjectNode also
			// resolves to its own project.
			while (!(node instanceof ProjectNode)) {
				node = node.getParent();
			}
			Project project = (Project) node.getNodeObject();
			String projectName = project.getName();
			long id = ((BaseModel) treeNode.getNodeObject()).getId();
			HistoryDialog dlg = new HistoryDialog(getShell(), type, id, projectName, ((BaseModel) treeNode.getNodeObject()).getName(),
					null);
			dlg.open();
		} catch (Throwable e) {
			ExceptionDialog.showCommonException(getShell(),
					Messages.getMessage("dts.action.HistorysAction.error.openHistory"), e);
		}

	}

}
