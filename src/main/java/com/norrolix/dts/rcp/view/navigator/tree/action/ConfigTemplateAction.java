/*
 * Opens the template editor for a template node. It walks up from the node to its ProjectNode,
 * then points the template model at its XML file inside that project's directory before building
 * the editor input.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.rcp.editor.TemplateEditorInput;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.TemplateModel;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.ui.PartInitException;

public class ConfigTemplateAction extends TreeNodeAction {

	public ConfigTemplateAction(ITreeNode treeNode) {
		super(Messages.getMessage("action.ConfigTemplateAction.title"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		// The walk starts at the parent and relies on a ProjectNode ancestor being present.
		ITreeNode node = treeNode.getParent();
		while (!(node instanceof ProjectNode)) {
			node = node.getParent();
		}
		Project project = (Project) node.getNodeObject();
		TemplateModel templateModel = (TemplateModel) treeNode.getNodeObject();
		ConfigTemplateAction.openEditor(project, templateModel);
	}

	/**
	 * This changes the passed model itself. For project path /p and XML file name t.xml, path
	 * becomes /p + separator + t.xml and parent path becomes /p. Open failures are reported in an
	 * error dialog.
	 */
	public static void openEditor(Project project, TemplateModel templateModel) {
		templateModel.setPath(project.getPath() + SystemUtil.FILE_SEPARATOR + templateModel.getXmlFileName());
		templateModel.setParentPath(project.getPath());
		TemplateEditorInput editorInput = new TemplateEditorInput(templateModel);
		try {
			WorkbenchManager.openEditor(editorInput, "com.norrolix.dts.rcp.editor.TemplateEditor", true);
		} catch (PartInitException e) {
			SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(), Messages.getMessage("error.openfile"), e);
		}
	}

}
