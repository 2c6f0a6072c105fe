/*
 * Opens the project export dialog for the node holding all projects. The bound node must be a
 * ProjectsNode, or the cast in doRun throws.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.dialog.ExportProjectDialog;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectsNode;
import com.norrolix.dts.resource.image.Images;

/**
 * 导出项目菜单
 * 
 * @see ImpProjectAction
 * 
 */
public class ExpProjectAction extends TreeNodeAction {

	public ExpProjectAction(ITreeNode treeNode) {
		super(Messages.getMessage("action.expProject"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPORT));
	}

	@Override
	protected void doRun() throws Exception {
		// The dialog receives the projects node itself and performs the export.
		ExportProjectDialog dlg = new ExportProjectDialog((ProjectsNode) treeNode);
		dlg.open();
	}

}
