/*
 * Renames the bound node's model object after asking for a new name in a RenameDialog. Cancelling
 * or keeping the same name does nothing. Otherwise the object's type selects a branch that rejects
 * duplicate names, and for projects and groups also invalid directory names, by throwing an
 * Exception whose message TreeNodeAction.run shows. It then stores the new name through
 * TransformService and refreshes the tree node and any open editors for the object.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.rcp.model.Agent;
import com.norrolix.dts.rcp.model.Group;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.tool.dialog.RenameDialog;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;

/**
 * 重命名
 */
public class RenameAction extends TreeNodeAction {
	
	public RenameAction(ITreeNode treeNode) {
		super(Messages.getMessage("action.rename"), treeNode);
		setId("org.eclipse.ui.edit.rename");
		setActionDefinitionId("org.eclipse.ui.edit.rename");
	}

	@Override
	protected void doRun() throws Exception {
		String oldName = treeNode.getText();
		RenameDialog renameDialog = new RenameDialog(getShell(), oldName);
		if (renameDialog.open() == Dialog.OK) {
			String newName = renameDialog.getNewName();
			// equals is case-sensitive, so changing only the letter case still counts as a rename.
			if (!oldName.equals(newName)) {
				TransformService transformService = TransformService.getInstance();
				Object nodeObject = treeNode.getNodeObject();
				if (nodeObject instanceof Project){
					// The duplicate check runs before the directory-name check, so an existing
					// name is reported first.
					if (transformService.isProjectExist(newName)) {
						throw new Exception(Messages.getMessage("error.project.name.same"));
					}
					// Windows selects the Windows directory-name rules. Any other system uses the
					// Linux rules.
					boolean isWin = SystemUtil.isWindows();
					if (!SystemUtil.isValidDirName(newName, isWin)) {
						if (isWin) {
							throw new Exception(Messages.getMessage("error.projectName.valid.window"));
						} else {
							throw new Exception(Messages.getMessage("error.projectName.valid.linux"));
						}
					}
					Project project = (Project)nodeObject;
					String oldProjectName = project.getName();
					// The name must be set before newDir is built because the new path comes from
					// project.getName(); for example, parent /data with name sales gives
					// /data/sales.
					project.setName(newName);
					File oldDir = new File(project.getPath());
					File newDir =  new File(project.getParentPath(), project.getName());
					// If the directory rename fails, the old name is restored so the model matches
					// the disk, and the path and stored project stay unchanged.
					if (!oldDir.renameTo(newDir)) {
						project.setName(oldProjectName);
						throw new Exception(Messages.getMessage("error.operate.fail"));
					}
					project.setPath(newDir.getAbsolutePath());
					transformService.modifyProject(project);
				} else if (nodeObject instanceof Schedule){
					Schedule schedule = (Schedule)nodeObject;
					// Schedule names only need to be unique within their project.
					if (transformService.isSchedulesExist(schedule.getProjectId(), newName)) {
						throw new Exception(Messages.getMessage("error.schedule.name.same"));
					}
					schedule.setName(newName);
					transformService.modifySchedule(schedule);
				} else if (nodeObject instanceof Group) {
					boolean isWin = SystemUtil.isWindows();
					// Group names must be valid directory names like projects, but they only need
					// to be unique within their project and plugin type.
					if (!SystemUtil.isValidDirName(newName, isWin)) {
						if (isWin) {
							throw new Exception(Messages.getMessage("error.groupName.valid.window"));
						} else {
							throw new Exception(Messages.getMessage("error.groupName.valid.linux"));
						}
					}
					Group group = (Group)nodeObject;
					if(transformService.isGroupExist(group.getProjectId(), group.getPluginType(), newName)) {
						throw new Exception(Messages.getMessage("error.schedule.group.same"));
					}
					group.setName(newName);
					transformService.modifyGroup(group, group.getPluginType());
				} else if (nodeObject instanceof Plugin) {
					Plugin transform = (Plugin)nodeObject;
					// Plugin names must be unique within project, group and type, and the error
					// message names the plugin type.
					if (transformService.isPluginExist(transform.getProjectId(), 
							transform.getGroupId(), transform.getType(), newName)) {
						throw new Exception(Messages.getMessage("error.plugin.same", 
								new Object[]{Globals.getPluginTypeName(transform.getType())}));
					}
					transform.setName(newName);
					transformService.modifyPlugin(transform);
				} else if (nodeObject instanceof Job) {
					Job job = (Job)nodeObject;
					if (transformService.isJobExist(job.getProjectId(), newName)) {
						throw new Exception(Messages.getMessage("error.job.name.same"));
					}
					// The job node's grandparent must hold the Project. The job is refreshed before
					// it takes the new name and is saved.
					Project project = (Project) treeNode.getParent().getParent().getNodeObject();
					transformService.refreshJob(project, job);
					job.setName(newName);
					transformService.modifyJob(job);
				} else if (nodeObject instanceof Agent) {
					// Agents reuse the plugin duplicate message, with the agent label as its
					// argument.
					Agent transform = (Agent)nodeObject;
					if (transformService.isAgentExist(transform.getProjectId(), newName)) {
						throw new Exception(Messages.getMessage("error.plugin.same", 
								new Object[]{Messages.getMessage("dts.node.agent")}));
					}
					transform.setName(newName);
					transformService.modifyAgent(transform);
				}
				
				((AbstractTreeNode)treeNode).getOwnerTreeViewer().refresh(treeNode);
				refreshEditor(nodeObject);
			}
		}
	}
}
