/*
 * Copies a plugin node to the system clipboard in two forms at once. As a file, it is the plugin's
 * XML in the project directory. As text, it is lines holding the type name joined to the maximum
 * saved-history count, the plugin name, and the description if one is present.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;

import java.io.File;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * 拷贝插件文件菜单
 */
public class CopyFileAction extends TreeNodeAction {

	public CopyFileAction(ITreeNode treeNode) {
		super(Messages.getMessage("menu.copy"), treeNode);
		// Using the workbench's standard copy id and command id lets the usual copy command and
		// its key binding trigger this action.
		setId("org.eclipse.ui.edit.copy");
		setActionDefinitionId("org.eclipse.ui.edit.copy");
	}

	@Override
	protected void doRun() throws Exception {
		ITreeNode node = treeNode.getParent();
		while (!(node instanceof ProjectNode)) {
			node = node.getParent();
		}
		Project project = (Project) node.getNodeObject();
		Plugin model = (Plugin) treeNode.getNodeObject();
		// The file is named after the plugin id; id 42 gives 42.xml in the project directory.
		File file = new File(project.getPath(), model.getId() + ".xml");
		String type = model.getType().getName();
		// For type name X and a history count of 5, the first text line is X__5.
		type += "__" + model.getMaxSaveHistoryCount();
		Object[] data = null;
		// The description line is added only when the description is not empty; otherwise the text
		// has just two lines.
		if (StringUtil.isNotEmpty(model.getDescription())) {
			data = new Object[] { new String[] { file.getAbsolutePath() },
					type + SystemUtil.LINE_SEPARATOR + model.getName() + SystemUtil.LINE_SEPARATOR
							+ model.getDescription() };
		} else {
			data = new Object[] { new String[] { file.getAbsolutePath() },
					type + SystemUtil.LINE_SEPARATOR + model.getName() };
		}
		doCopy(data);
	}

	/**
	 * The data order must match the transfer order: element 0, a String array of paths, goes with
	 * FileTransfer, and element 1, a String, goes with TextTransfer. The clipboard holds native
	 * resources, so it is disposed in finally even if setContents throws.
	 */
	protected void doCopy(Object[] data) {
		Clipboard clipboard = new Clipboard(getShell().getDisplay());
		try {
			Transfer[] transferTypes = new Transfer[] { FileTransfer.getInstance(), TextTransfer.getInstance() };
			clipboard.setContents(data, transferTypes);
		} finally {
			clipboard.dispose();
		}
	}

}
