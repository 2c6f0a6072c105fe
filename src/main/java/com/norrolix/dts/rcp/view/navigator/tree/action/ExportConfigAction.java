/*
 * Exports one configuration file from a project to a location the user picks. Through
 * GUIUtil.saveToFile, it asks for an XML destination and copies a file from the project directory
 * there. A data type mapping node copies datatype.xml; any other node copies the file named after
 * its BaseModel id.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.FileUtil;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.rcp.model.BaseModel;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.node.DataTypeMappingDestNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;

import java.io.File;

/**
 * 导出配置文件
 * 
 */
public class ExportConfigAction extends TreeNodeAction {

	public ExportConfigAction(ITreeNode treeNode) {
		super(Messages.getMessage("dts.action.exportConfig"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		// The project lookup and the copy happen inside the callback, which receives the chosen
		// file name. The callback returns true once the copy completes.
		GUIUtil.saveToFile(getShell(), GUIUtil.FILE_TYPE_XML, fileName -> {
			File destFile = new File(fileName);
			ITreeNode selectedNode = treeNode;
			ITreeNode node = selectedNode.getParent();
			// The walk starts at the selected node's parent and needs a ProjectNode ancestor.
			while (!(node instanceof ProjectNode)) {
				node = node.getParent();
			}

			Project project = (Project) node.getNodeObject();
			if (selectedNode instanceof DataTypeMappingDestNode) {
				FileUtil.copy(new File(project.getPath(), "datatype.xml"), destFile);
			} else {
				BaseModel transform = (BaseModel) selectedNode.getNodeObject();
				// A model with id 12 copies 12.xml from the project directory.
				FileUtil.copy(new File(project.getPath(), transform.getId() + ".xml"), destFile);
			}
			return true;
		});
	}

}
