/*
 * Opens the project import dialog for the node holding all projects. The bound node must be a
 * ProjectsNode, or the cast in doRun throws.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.dialog.ImportProjectDialog;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectsNode;
import com.norrolix.dts.resource.image.Images;

/**
 * 导入项目菜单
 * 
 * @see ExpProjectAction
 * 
 */
public class ImpProjectAction extends TreeNodeAction {

	public ImpProjectAction(ITreeNode treeNode) {
		super(Messages.getMessage("action.impProject"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.IMPORT));
	}

	@Override
	protected void doRun() throws Exception {
		// The dialog receives the projects node itself and performs the import.
		ImportProjectDialog dlg = new ImportProjectDialog((ProjectsNode) treeNode);
		dlg.open();
	}

}
