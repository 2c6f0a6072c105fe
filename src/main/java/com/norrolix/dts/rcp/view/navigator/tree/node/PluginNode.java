/*
 * Leaf node for one Plugin. The plugin's type is read once in the constructor and then drives the
 * icon, the new-plugin and history actions, and the reload in property. The properties command
 * finds the enclosing Group and Project, fetches the plugin again by id, and opens a PluginDialog.
 * On OK it stores the fetched plugin as the node object and refreshes the node. The menu creates
 * fresh new-plugin and history actions on each call.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.rcp.dialog.PluginDialog;
import com.norrolix.dts.rcp.model.Group;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.rcp.view.navigator.tree.action.CopyFileAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.ExportConfigAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.HistorysAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.ImportConfigAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.ModifyAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.NewPluginAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.OpenFileAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.PasteFileAction;
import com.norrolix.dts.resource.image.Images;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;

public class PluginNode extends NavigatorTreeNode {

	protected OpenFileAction openFileAction = new OpenFileAction(this);

	protected ModifyAction modifyAction = new ModifyAction(this);

	protected CopyFileAction copyFileAction = new CopyFileAction(this);

	protected PasteFileAction pasteFileAction = new PasteFileAction(this);

	protected ExportConfigAction exportConfigAction = new ExportConfigAction(this);

	protected ImportConfigAction importConfigAction = new ImportConfigAction(this);

	private PluginType pluginType;

	public PluginNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
		Plugin transform = (Plugin) nodeObject;
		// The type is captured at construction, so a later change on the model does not update the
		// icon or the actions.
		pluginType = transform.getType();
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		// COMPARE, ESTIMATE and CONVERT get their own images; TRANSFORM and any other value fall
		// through to the TRANSFORM image. A null type throws NullPointerException in the switch.
		switch (pluginType) {
			case COMPARE:
				return Images.COMPARE;
			case ESTIMATE:
				return Images.ESTIMATE;
			case CONVERT:
				return Images.CONVERT;
			default:
				return Images.TRANSFORM;
		}
	}

	@Override
	public String getText() {
		return ((Plugin) nodeObject).getName();
	}

	@Override
	public void property() {
		Plugin plugin = (Plugin) nodeObject;
		// The parent must be a GroupNode, including the PluginsNode subclass, which is how
		// GroupNode.loadChildren creates plugin nodes.
		GroupNode parentNode = (GroupNode) getParent();
		Group group = (Group) parentNode.getNodeObject();
		ITreeNode parentNode1 = parentNode.getParent();
		// As in GroupNode, this requires a ProjectNode ancestor; otherwise the walk hits a null
		// parent and throws.
		while (true) {
			if (parentNode1 instanceof ProjectNode) {
				break;
			}
			parentNode1 = parentNode1.getParent();
		}

		Project project = (Project) parentNode1.getNodeObject();
		TransformService transformService = TransformService.getInstance();
		// The plugin is re-fetched by id so the dialog works on the copy returned by the service,
		// not on the object the tree was built with.
		plugin = transformService.getPlugin(project, pluginType, plugin.getId());
		PluginDialog transformDialog = new PluginDialog(project, group, plugin, 3, pluginType);
		if (transformDialog.open() == IDialogConstants.OK_ID) {
			// Only on OK does the fetched plugin replace the node object, so getText then reads
			// its name; on cancel the old object stays.
			setNodeObject(plugin);
			getOwnerTreeViewer().refresh(this);
		}
	}

	@Override
	public IAction[] getSingleActions() {
		// These two actions are rebuilt each time the menu is requested, while the other actions
		// are shared fields.
		NewPluginAction newFileAction = new NewPluginAction(this, pluginType);
		return new IAction[] { newFileAction, modifyAction, separatorAction, openFileAction, separatorAction,
				new HistorysAction(this, pluginType), separatorAction, exportConfigAction, importConfigAction,
				separatorAction, copyFileAction, pasteFileAction, separatorAction, deleteAction, renameAction,
				separatorAction, refreshAction, propertyAction };
	}

}
