/*
 * Shows one project in the navigator tree, wrapping a Project model object. When its children
 * load, it makes sure the project folder exists and adds a fixed set of category nodes. It then
 * copies user preferences into the static fields of Constant and into the global plugin configs,
 * so loading any project resets settings the whole application reads. The label is the project
 * name, and property edits the project in a dialog.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.rcp.dialog.ProjectDialog;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.preference.DTSPreference;
import com.norrolix.dts.rcp.view.navigator.tree.action.NewProjectAction;
import com.norrolix.dts.resource.image.Images;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;

/**
 * 项目树节点
 */
public class ProjectNode extends NavigatorTreeNode {
    /**
     * 新建项目 Action
     */
    private NewProjectAction newProjectAction;

    public ProjectNode(ITreeNode parent, Object nodeObject) {
        super(parent, nodeObject);
        // The action is built once per node and returned by getSingleActions every time the menu
        // is requested.
        newProjectAction = new NewProjectAction(this);
    }

    @Override
    protected void loadChildren() {
        Project project = (Project) this.getNodeObject();
        // If StringUtil treats the path as empty, no folder is created; otherwise mkdirs also
        // builds any missing parent folders.
        if (!StringUtil.isEmpty(project.getPath())) {
            File projectDir = new File(project.getPath());
            if (!projectDir.exists()) {
                projectDir.mkdirs();
            }
        }
        addChild(new PluginsNode(this, PluginType.TRANSFORM));
        addChild(new PluginsNode(this, PluginType.ESTIMATE));
        addChild(new PluginsNode(this, PluginType.COMPARE));
        addChild(new PluginsNode(this, PluginType.CONVERT));
        addChild(new JobsNode(this));
        addChild(new DataTypeMappingsNode(this));

        addChild(new AgentsNode(this));

        // This runs after the children are added, each time any project node loads its children,
        // and rewrites the shared settings from the current preferences.
        this.setConfig();
    }

    /**
     * 设置配置项
     */
    private void setConfig() {
        // Only transform, estimate and compare get their global configs filled here, although
        // convert also has a category node.
        DTSPreference.fillConfigValues(GlobalStrategyConfigs.getPluginerGlobalConfigs(PluginType.TRANSFORM),
                PluginType.TRANSFORM);
        DTSPreference.fillConfigValues(GlobalStrategyConfigs.getPluginerGlobalConfigs(PluginType.ESTIMATE),
                PluginType.ESTIMATE);
        DTSPreference.fillConfigValues(GlobalStrategyConfigs.getPluginerGlobalConfigs(PluginType.COMPARE),
                PluginType.COMPARE);
        Constant.SAVE_DATABASE_PWD = DTSPreference.isSaveDatabasePassword();
        Constant.PAGE_SIZE = DTSPreference.getPageSize();
        Constant.MAX_SAVE_CONFIG_OBJ_COUNT = DTSPreference.getMaxSaveConfigObjCount();
        Constant.SHOW_RUNNING_TASK = DTSPreference.getShowRunningTask();
        Constant.SHOW_FAIL_TASK = DTSPreference.getShowFailTask();
        Constant.SHOW_LOG = DTSPreference.getShowLog();
        Constant.SHOW_LOG_COUNT = DTSPreference.getShowLogCount();
        Constant.EXPORT_DETAIL_REPORT = DTSPreference.getExportDetailReport();
        Constant.EXECUTE_PAGE_REFRESH_TIME = DTSPreference.getExecutePageRefreshTime();
        Constant.ERROR_DATA_COUNT = DTSPreference.editErrorData();
        Constant.CONVERT_SINGLE_FILE_SIZE = DTSPreference.getConvertSingleFileSize();
        Constant.CONVERT_SQL_LINES_LIMIT = DTSPreference.getConvertSqlLinesLimit();
    }

    public String getCollapseImage() {
        return Images.PROJECT;
    }

    @Override
    public String getText() {
        return ((Project) this.nodeObject).getName();
    }

    @Override
    public void property() {
        Project project = (Project) this.nodeObject;
        ProjectDialog projectDialog = new ProjectDialog(project, 2);
        // Only a confirmed dialog refreshes the node; the refresh re-reads getText, so a new
        // project name is shown.
        if (projectDialog.open() == Window.OK) {
            this.getOwnerTreeViewer().refresh(this);
        }
    }

    @Override
    public IAction[] getSingleActions() {
        // separatorAction appears twice, splitting the menu into three groups.
        return new IAction[] {newProjectAction, separatorAction, deleteAction, renameAction, separatorAction,
                refreshAction, propertyAction};
    }

}
