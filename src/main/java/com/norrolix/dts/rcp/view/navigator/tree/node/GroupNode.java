/*
 * Folder node for a Group of plugins of one PluginType. The constructor walks up to the nearest
 * ProjectNode and copies the project's id and document onto the group. loadChildren adds children
 * in a fixed order: template nodes first, and only when the group's id is 0, then subgroups, then
 * plugins. Both subgroups and plugins come from TransformService. The plugin type is passed down
 * to every child GroupNode and to the new-plugin action.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.TemplateType;
import com.norrolix.dts.rcp.model.Group;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.TemplateModel;
import com.norrolix.dts.rcp.view.navigator.tree.action.NewGroupAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.NewPluginAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.PasteFileAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class GroupNode extends NavigatorTreeNode {

	protected NewGroupAction newGroupAction = new NewGroupAction(this);

	protected PasteFileAction pasteFileAction = new PasteFileAction(this);

	/**
	 * This is built in the constructor, not in a field initializer, because field initializers run
	 * before the constructor assigns pluginType.
	 */
	protected NewPluginAction newFileAction;

	protected PluginType pluginType;

	public GroupNode(ITreeNode parent, Object nodeObject, PluginType pluginType) {
		super(parent, nodeObject);
		this.pluginType = pluginType;
		this.newFileAction = new NewPluginAction(this, pluginType);

		// The node object must be a Group, or this cast throws ClassCastException.
		Group transformGroup = (Group) getNodeObject();

		ITreeNode parentNode = getParent();
		// This assumes a ProjectNode ancestor. Without one the walk reaches a null parent and
		// throws NullPointerException.
		while (true) {
			if (parentNode instanceof ProjectNode) {
				break;
			}
			parentNode = parentNode.getParent();
		}
		transformGroup.setProjectId(((Project) parentNode.getNodeObject()).getId());
		transformGroup.setDocument(((Project) parentNode.getNodeObject()).getDocument());
	}

	public PluginType getPluginType() {
		return pluginType;
	}

	@Override
	protected void loadChildren() {
		Group transformGroup = (Group) getNodeObject();
		// A group whose id is 0 is treated as the root for its type. For example, a TRANSFORM root
		// gets both a strategy and a data-convert template node, a COMPARE or ESTIMATE root gets
		// only the strategy node, and a CONVERT root gets neither.
		if (transformGroup.getId() == 0l) {
			if (pluginType == PluginType.TRANSFORM || pluginType == PluginType.COMPARE
					|| pluginType == PluginType.ESTIMATE) {
				// The label is a localized message built from the localized name under "dts.type."
				// plus the type name.
				TemplateModel templateModel = new TemplateModel(TemplateType.STRATEGY_CONFIG,
						Messages.getMessage("dts.node.strategyTemplate",
								new Object[] { Messages.getMessage("dts.type." + pluginType.getName()) }));
				templateModel.setPluginType(pluginType);
				addChild(new StrategyTemplateNode(this, templateModel));
			}
			if (pluginType == PluginType.TRANSFORM) {
				TemplateModel templateModel = new TemplateModel(TemplateType.DATA_CONVERT,
						Messages.getMessage("dts.node.dataConvertTemplate",
								new Object[] { Messages.getMessage("dts.type." + pluginType.getName()) }));
				templateModel.setPluginType(pluginType);
				addChild(new DataConvertTemplateNode(this, templateModel));
			}

			ITreeNode parentNode = getParent();
			while (true) {
				if (parentNode instanceof ProjectNode) {
					break;
				}
				parentNode = parentNode.getParent();
			}
			Project project = (Project) parentNode.getNodeObject();
			transformGroup.setProjectId(project.getId());
			transformGroup.setDocument(project.getDocument());
		}

		// Subgroups are added before plugins, so folders are listed above plugin leaves; a null
		// list is skipped and plugins still load.
		List<Group> transformGroups = transformService.getGroups(transformGroup, pluginType);
		if (transformGroups != null) {
			for (Group transformGrp : transformGroups) {
				addChild(new GroupNode(this, transformGrp, pluginType));
			}
		}

		List<Plugin> transforms = transformService.getPlugins(transformGroup, pluginType, false);
		// A null plugin list ends loading and keeps whatever templates and subgroups were already
		// added.
		if (transforms == null) {
			return;
		}
		for (Plugin transform : transforms) {
			addChild(new PluginNode(this, transform));
		}
	}

	@Override
	public String getText() {
		return ((Group) nodeObject).getName();
	}

	@Override
	public IAction[] getSingleActions() {
		// This includes deleteAction, so the inherited getMultiActions offers delete when several
		// groups are selected.
		return new IAction[] { newGroupAction, newFileAction, separatorAction, pasteFileAction, deleteAction,
				renameAction, separatorAction, refreshAction };
	}

}
