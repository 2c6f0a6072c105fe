/*
 * Creates a project through a ProjectDialog and makes its directory under the root directory held
 * by the ProjectsNode. The project's path and parent path are recorded before a ProjectNode for it
 * is added to the tree.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.dialog.ProjectDialog;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectsNode;
import com.norrolix.dts.resource.image.Images;

import java.io.File;

public class NewProjectAction extends TreeNodeAction {
	public NewProjectAction(ITreeNode treeNode) {
		super(Messages.getMessage("action.newProject"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.PROJECT));
	}

	@Override
	protected void doRun() throws Exception {
		ProjectDialog projectDialog = new ProjectDialog(new Project(), 1);
		if (projectDialog.open() == 0) {
			Project project = projectDialog.getProject();
			ProjectsNode root = null;
			// A selected project is replaced by its parent ProjectsNode.
			if ((this.treeNode instanceof ProjectNode)) {
				root = (ProjectsNode) this.treeNode.getParent();
			} else {
				root = (ProjectsNode) this.treeNode;
			}
			// The ProjectsNode's object is the root directory path as a String.
			String rootDir = (String) root.getNodeObject();
			// For example, root "/ws" and name "demo" give the directory "/ws/demo".
			File projectDir = new File(rootDir, project.getName());
			// An existing directory is reused as it is; mkdirs also creates any missing parent
			// directories.
			if (!(projectDir.exists()))
				projectDir.mkdirs();
			project.setPath(projectDir.getAbsolutePath());
			project.setParentPath(rootDir);
			ProjectNode newProjectNode = new ProjectNode(root, project);
			root.getOwnerTreeViewer().addNode(newProjectNode);
		}
	}
}
