/*
 * Leaf node for a data-convert TemplateModel, labelled with the template's name. Properties, the
 * context menu and double-click all lead to the same ConfigTemplateAction.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.model.TemplateModel;
import com.norrolix.dts.rcp.view.navigator.tree.action.ConfigTemplateAction;
import com.norrolix.dts.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class DataConvertTemplateNode extends NavigatorTreeNode {

	private ConfigTemplateAction openConfigAction = new ConfigTemplateAction(this);

	public DataConvertTemplateNode(ITreeNode parent, TemplateModel templateModel) {
		super(parent, templateModel);
	}

	public String getCollapseImage() {
		return Images.DATA_CONVERT_TEMPLATE;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getText() {
		return ((TemplateModel) nodeObject).getName();
	}

	@Override
	public void property() {
		// Properties delegates to the configure action, so it behaves the same as a double-click.
		openConfigAction.run();
	}

	@Override
	public IAction[] getSingleActions() {
		// There is no delete entry, so the inherited getMultiActions finds no DeleteAction and
		// returns an empty array.
		return new IAction[] { openConfigAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openConfigAction;
	}

}
