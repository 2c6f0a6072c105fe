/*
 * Lists projects under a root node, reading them in one of two ways. A String node object is taken
 * as a root directory. Any other node object is passed to getProjects and stored on each project
 * through setDocument. Each project becomes a ProjectNode.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.action.NewProjectAction;

import java.io.File;
import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 项目根节点
 */
public class ProjectsNode extends NavigatorTreeNode {
    /**
     * 新建项目Action
     */
    private NewProjectAction newProjectAction;

    public ProjectsNode(ITreeNode parent, Object nodeObject) {
        super(parent, nodeObject);
        newProjectAction = new NewProjectAction(this);
    }

    @Override
    protected void loadChildren() {
        if (nodeObject instanceof String) {
            // 如果是字符串类型的nodeObject, 说明是最根节点
            List<Project> projects = transformService.getProjects(null);
            if (projects != null) {
                String rootDir = (String) this.getNodeObject();
                for (Project project : projects) {
                    project.setParentPath(rootDir);
                    // For root /work and project demo the path becomes /work/demo; ProjectNode
                    // later creates that folder if it is missing.
                    project.setPath(new File(rootDir, project.getName()).getAbsolutePath());
                    this.addChild(new ProjectNode(this, project));
                }
            }
        } else {
            // This branch sets no path, so ProjectNode skips folder creation unless the project
            // already carries one.
            List<Project> projects = transformService.getProjects(nodeObject);
            if (projects != null) {
                for (Project project : projects) {
                    project.setDocument(nodeObject);
                    this.addChild(new ProjectNode(this, project));
                }
            }
        }
    }

    @Override
    public IAction[] getSingleActions() {
        return new IAction[] {newProjectAction};
    }

    @Override
    public IAction[] getMultiActions() {
        return new IAction[] {};
    }

}
