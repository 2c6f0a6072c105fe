/*
 * Builds the wizard page where the user turns remote execution on or off and keeps a list of agent
 * servers, then shows each agent's reachability and system info in a table. The list in
 * dtsAgentInfoList is the single shared model. The buttons change it, the table is repopulated
 * from a snapshot after each change, and doRefresh updates every entry on a worker thread or under
 * a progress dialog. The volatile refreshing flag tells the table's label provider to show every
 * row as in progress until a refresh ends. lazyCreateControl must run before refreshPage, and
 * afterCurrentPageShow must create the list before fillPage appends to it; leaving the page checks
 * the agents and writes the check box and list back into the config.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.agent.DtsAgentClient;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.util.ReconnectManager;
import com.norrolix.dts.plugin.support.gui.dialog.BaseAgentDialog;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 代理服务器界面
 *
 * @see AbstractPluginWizardPage
 **/
public class BaseAgentPage extends AbstractPluginWizardPage {
    /**
     * Check box that enables or disables the table and all five buttons together; its state is
     * also saved as config.remoteExecute.
     */
    private Button remoteButton;
    private Button addButton;
    private Button deleteButton;
    private Button deleteAllButton;
    private Button modifyButton;
    private Button refreshButton;
    private CommonTableViewer agentTableViewer;
    /**
     * Copy-on-write, so the refresh thread iterates a stable snapshot while the UI thread adds or
     * removes agents; the table never binds to it and is reset from toArray() after each change.
     */
    private CopyOnWriteArrayList<DtsAgentInfo> dtsAgentInfoList;
    /**
     * Set on the UI thread before a background refresh and cleared by doRefresh on the worker or
     * progress thread; volatile so the label provider on the UI thread sees the cleared value.
     */
    private volatile boolean refreshing;

    public BaseAgentPage() {
        super("Agents");
        this.setTitle(Messages.getMessage("dts.page.agentpage.title"));
        this.setDescription(Messages.getMessage("dts.page.agentpage.desc"));
    }

    /**
     * Refresh is skipped only when all three hold: a config load is pending, metadata exists and
     * that metadata uses a config file.
     */
    public void afterCurrentPageShow() {
        if (dtsAgentInfoList == null) {
            dtsAgentInfoList = new CopyOnWriteArrayList<>();
        }
        BaseMetaData metaData = getMetaData();
        if (!isNeedLoadConfig() || (metaData == null) || !metaData.isUseConfigFile()) {
            // 从配置文件加载时不在此处刷新
            refreshPage();
        }
    }

    protected void fillPage() {
        super.fillPage();

        // Agents from the config are appended, so entries already in the list stay; a null config
        // value replaces the list with a new empty one, dropping any entries it held.
        BaseConfigMode config = getConfig();
        if (config.dtsAgentInfos.getValue() != null) {
            for (DtsAgentInfo dtsAgentInfo : config.dtsAgentInfos.getValue()) {
                dtsAgentInfoList.add(dtsAgentInfo);
            }
        } else {
            dtsAgentInfoList = new CopyOnWriteArrayList<DtsAgentInfo>();
        }

        refreshPage();
    }

    /**
     * Needs the controls from lazyCreateControl; calling it before they exist fails on the null
     * button.
     */
    private void refreshPage() {
        BaseConfigMode config = getConfig();
        remoteButton.setSelection(config.remoteExecute.getValue());
        // SWT's setSelection does not raise a Selection event, so the listener is fired by hand to
        // apply the enable/disable logic.
        remoteButton.notifyListeners(SWT.Selection, null);// 同步表格和按钮的可用状态

        // The flag is set before the first repaint so every row shows the refreshing status at
        // once; backRefresh repaints again after doRefresh clears it.
        refreshing = true;
        agentTableViewer.setElements(dtsAgentInfoList.toArray());
        backRefresh();// 后台刷新状态
    }

    /**
     * 后台线程对代理服务器状态进行刷新
     */
    private void backRefresh() {
        // Agent queries are network calls, so they run off the UI thread; syncExec then blocks
        // this worker until the table has been repainted on the UI thread.
        new Thread() {
            public void run() {
                doRefresh();
                try {
                    getShell().getDisplay().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                agentTableViewer.setElements(dtsAgentInfoList.toArray());
                            } catch (Exception e) {
                                // 刷新时控件已Disposed,不报错或显示异常框
                            }
                        }
                    });
                } catch (Exception e) {
                    // 刷新时控件已Disposed,不报错或显示异常框
                }
            }
        }.start();
    }

    /**
     * 请求代理服务器信息并更新其状态
     */
    private void doRefresh() {
        // An empty list clears the flag at once; otherwise the flag stays set until the last agent
        // has been queried.
        if (dtsAgentInfoList.size() == 0) {
            refreshing = false;// 刷新置状态
            return;
        }
        for (DtsAgentInfo dtsAgentInfo : dtsAgentInfoList) {
            // A failing agent is only marked unsuccessful and the loop goes on; its previous
            // system info is kept, because setSystemInfo runs only on success.
            try {
                dtsAgentInfo.setSystemInfo(DtsAgentClient.getSystemInfo(dtsAgentInfo));
                dtsAgentInfo.setSuccess(true);
            } catch (Exception e) {
                dtsAgentInfo.setSuccess(false);
            }
        }
        refreshing = false;// 刷新置状态
    }

    /**
     * 请求代理服务器信息
     * <p>
     * 通过进度条进行显示
     *
     * @param refresh 类型-真:刷新代理服务器; 假:获取代理服务器信息
     */
    protected void refresh(final boolean refresh) {
        // Same query as the background refresh, but modal and not cancelable; the refresh argument
        // only chooses the dialog title, and the content text is the same in both cases.
        final ProgressDialog.Task task = new ProgressDialog.Task() {
            public void run() throws Exception {
                doRefresh();
            }

            public boolean isCancelable() {
                return false;
            }

            public String getTitle() {
                if (refresh) {
                    return Messages
                            .getMessage("dts.page.baseAgentPage.refreshAgent.progressDialog.title");
                } else {
                    return Messages
                            .getMessage("dts.page.baseAgentPage.getAgent.progressDialog.title");
                }
            }

            // Repaints after the task so the status and system info columns show the new values.
            public void afterFinish() {
                agentTableViewer.setElements(dtsAgentInfoList.toArray());
            }

            public String getName() {
                return Messages
                        .getMessage("dts.page.baseAgentPage.refreshAgent.progressDialog.content");
            }

            public void handleException(Throwable t) {
                // ReconnectManager gets the first chance at the error; the exception dialog
                // appears only when it reports the error as unhandled.
                if (!ReconnectManager
                        .handleException(BaseAgentPage.this.getShell(), BaseAgentPage.this.getTransformer(), t)) {
                    ExceptionDialog.showException(BaseAgentPage.this.getShell(),
                            Messages.getMessage("error.queryobjinfo"), t, false);
                }
            }
        };
        ProgressDialog.runWithProgress(getShell(), task);
    }

    /**
     * Wraps the page in a scrolled composite with margins removed, so the inner root decides all
     * spacing and scroll bars appear when the page is smaller than root's preferred size.
     */
    public void lazyCreateControl(Composite parent) {
        ScrolledComposite wrapperComposite = new ScrolledComposite(parent,
                SWT.H_SCROLL | SWT.V_SCROLL);
        wrapperComposite
                .setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
                        true));
        GridLayout wrapperLayout = new GridLayout();
        wrapperLayout.horizontalSpacing = 0;
        wrapperLayout.verticalSpacing = 0;
        wrapperLayout.marginWidth = 0;
        wrapperLayout.marginHeight = 0;
        wrapperComposite.setLayout(wrapperLayout);
        wrapperComposite.setExpandHorizontal(true);
        wrapperComposite.setExpandVertical(true);
        // --root
        Composite root = new Composite(wrapperComposite, SWT.NONE);
        root.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = new GridLayout(1, false);
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        layout.marginWidth = 20;
        layout.marginHeight = 10;
        root.setLayout(layout);
        // --remote
        remoteButton = new Button(root, SWT.CHECK);
        GridData gridData = new GridData(SWT.LEFT,
                SWT.TOP, true, false);
        remoteButton.setText(Messages.getMessage("dts.page.agentpage.remote.button"));
        remoteButton.setLayoutData(gridData);
        remoteButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Both branches set the same six controls, so the table and buttons always share
                // the check box's state.
                if (remoteButton.getSelection()) {
                    agentTableViewer.getTable().setEnabled(true);
                    refreshButton.setEnabled(true);
                    addButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                    deleteAllButton.setEnabled(true);
                    modifyButton.setEnabled(true);
                } else {
                    agentTableViewer.getTable().setEnabled(false);
                    refreshButton.setEnabled(false);
                    addButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                    deleteAllButton.setEnabled(false);
                    modifyButton.setEnabled(false);
                }
            }
        });
        // -- Agent Table Viewer
        agentTableViewer = new CommonTableViewer(root) {
            // Column 0 is the agent's own text, column 1 its status and column 2 its system info,
            // or empty before any successful query.
            protected Object getColumnText(Object element, int columnIndex) {
                DtsAgentInfo dtsAgentInfo = (DtsAgentInfo) element;
                switch (columnIndex) {
                    case 0: {
                        return dtsAgentInfo.toString();
                    }
                    case 1: {
                        // While a refresh runs, every row shows the refreshing text, whatever the
                        // agent's last result was.
                        if (refreshing) {
                            return Messages
                                    .getMessage("dts.page.agentpage.table.status.refreshing");
                        } else {
                            return dtsAgentInfo.isSuccess() ? Messages
                                    .getMessage("dts.page.agentpage.table.status.success")
                                    : Messages
                                    .getMessage("dts.page.agentpage.table.status.fail");
                        }
                    }
                    case 2: {
                        return dtsAgentInfo.getSystemInfo() == null ? "" : dtsAgentInfo
                                .getSystemInfo().toString();
                    }
                }
                return super.getColumnText(element, columnIndex);
            }

            // Widths in pixels of 150, 100 and 700 for the three columns; any other index falls
            // back to the base viewer.
            protected int getColumnWidth(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return 150;
                    case 1:
                        return 100;
                    case 2:
                        return 700;
                }
                return super.getColumnWidth(columnIndex);
            }

            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }

            // Only the status column is coloured: dark yellow while refreshing, dark green on
            // success and red on failure.
            protected Color getColumnForeground(Object element, int columnIndex) {
                if (columnIndex == 1) {
                    if (refreshing) {
                        return ColorFactory.getSystemColor(SWT.COLOR_DARK_YELLOW);
                    }
                    DtsAgentInfo dtsAgentInfo = (DtsAgentInfo) element;
                    if (dtsAgentInfo.isSuccess()) {
                        return ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN);
                    } else {
                        return ColorFactory.getSystemColor(SWT.COLOR_RED);
                    }
                }
                return super.getColumnForeground(element, columnIndex);
            }
        };
        agentTableViewer.getTable().setLayoutData(
                new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
        // Passing the headers with an empty row array creates the three columns before any agent
        // is loaded.
        agentTableViewer.setElements(new String[]{
                Messages.getMessage("dts.page.agentpage.table.column1"),
                Messages.getMessage("dts.page.agentpage.table.column2"),
                Messages.getMessage("dts.page.agentpage.table.column3")},
                new Object[]{});
        // The table starts disabled; refreshPage later enables it when the saved config has remote
        // execution on.
        agentTableViewer.getTable().setEnabled(false);
        setModifyListener(agentTableViewer.getTable());
        setModifyListener(remoteButton);
        // --button
        createTableBottonButton(root);

        // The minimum size is computed after the button row is added, so the scroll area covers
        // every child; doing it earlier would clip the buttons.
        wrapperComposite.setContent(root);
        wrapperComposite
                .setMinSize(root.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * Writes the page state into the config. A null or empty list leaves the stored agents as they
     * were; only a non-empty list replaces them.
     */
    public void createPageMetadata() {
        BaseConfigMode config = getConfig();
        config.remoteExecute.setValue(remoteButton.getSelection());
        if ((dtsAgentInfoList != null) && (dtsAgentInfoList.size() != 0)) {
            config.dtsAgentInfos.setValue(dtsAgentInfoList
                    .toArray(new DtsAgentInfo[0]));
        }
    }

    @Override
    public boolean beforeNextPageShow() {
        // Agents are checked only in remote mode; when the check fails, the page keeps focus and
        // nothing is written to the config.
        if (remoteButton.getSelection()) {
            if (!check()) {
                return false;
            }
        }
        createPageMetadata();
        return super.beforeNextPageShow();
    }

    /**
     * A single-file Excel target or a Word target allows one agent only. The Excel cast is reached
     * only after the type test matches, because && short-circuits.
     */
    private boolean check() {
        // 目标类型 15 为单个 Excel 文件时、18 时只允许一个代理服务器
        if ((dtsAgentInfoList.size() > 1) && (((
                (getPluginer().getDestType() == DataSourceType.EXCEL)
                        && ((ExcelTransformFile) getTransformerMetaData()
                        .getDestFile()).isOne()) || (getPluginer().getDestType() == DataSourceType.WORD)))) {
            SimpleMessageDialog.openError(getShell(), Messages
                    .getMessage("dts.page.agent.page.agent.file.error"));
            return false;
        }
        boolean result;
        // Only started agents count. When a main agent is among them and some agents are not
        // started, the list shrinks to the started ones; for example, three agents with two
        // started leaves two.
        List<DtsAgentInfo> startedAgents = DtsAgentClient.getStartAgents(dtsAgentInfoList);
        result = DtsAgentClient.checkMainAgent(startedAgents);
        if (!result) {
            SimpleMessageDialog.openError(getShell(), Messages
                    .getMessage("dts.page.baseAgentPage.error.noMainAgent"));
        } else {
            if (dtsAgentInfoList.size() != startedAgents.size()) {
                dtsAgentInfoList.clear();
                dtsAgentInfoList.addAll(startedAgents);
            }
        }
        if (result) {
            // Each remaining agent's process port is checked, and the first failure reports that
            // agent and its port and stops the loop.
            for (DtsAgentInfo dtsAgentInfo : dtsAgentInfoList) {
                if (!DtsAgentClient.checkProcessPort(dtsAgentInfo)) {
                    result = false;
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage(
                            "dts.page.agent.process.port",
                            new Object[]{dtsAgentInfo.toString(), dtsAgentInfo.getProcessPort()}));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The six-column row holds an empty label that grabs spare width, pushing the five 90-pixel
     * buttons to the right edge.
     */
    private void createTableBottonButton(Composite root) {
        Composite buttonComposite = new Composite(root, SWT.NONE);

        GridLayout layout = new GridLayout(6, false);
        layout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        layout.verticalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonComposite.setLayout(layout);

        Label center = new Label(buttonComposite, SWT.NONE);
        center.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        GridData gridData = new GridData(SWT.CENTER,
                SWT.CENTER, false, true);
        gridData.widthHint = 90;

        // Refresh
        refreshButton = new Button(buttonComposite, SWT.PUSH);
        refreshButton.setText(Messages.getMessage("common.button.refresh"));
        refreshButton.setLayoutData(gridData);
        // Runs the refresh under a modal progress dialog instead of the background thread used
        // when the page is shown.
        refreshButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                refresh(true);
            }
        });

        addButton = new Button(buttonComposite, SWT.PUSH);
        addButton.setText(Messages.getMessage("dts.page.agentpage.button.add"));
        addButton.setLayoutData(gridData);
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                BaseAgentDialog dlg = new BaseAgentDialog(
                        BaseAgentPage.this.getShell(), getPluginer(), false, null) {
                    // An agent with the same IP, compared case-insensitively, and the same port is
                    // rejected before the dialog's own checks; for example, Host1:8080 clashes
                    // with host1:8080.
                    protected boolean checkAgent(DtsAgentInfo dtsAgentInfo) {
                        for (DtsAgentInfo existAgent : dtsAgentInfoList) {
                            if (CStringUtil.equalsIgnoreCase(existAgent.getIp(), dtsAgentInfo.getIp()) && existAgent.getPort() == dtsAgentInfo.getPort()) {
                                return false;
                            }
                        }
                        return super.checkAgent(dtsAgentInfo);
                    }

                    // A new agent is appended at the end and the table is reset from the list.
                    protected void afterOkPressed(DtsAgentInfo dtsAgentInfo) {
                        dtsAgentInfoList.add(dtsAgentInfo);
                        agentTableViewer.setElements(dtsAgentInfoList.toArray());
                    }
                };
                dlg.open();

                // Runs after the dialog closes, whether it was confirmed or cancelled, so page
                // completion follows the current list size.
                validatePage();
            }
        });

        deleteButton = new Button(buttonComposite, SWT.PUSH);
        deleteButton.setText(Messages
                .getMessage("dts.page.agentpage.button.delete"));
        deleteButton.setLayoutData(gridData);
        deleteButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Only the first selected row is removed, even when several are selected.
                Object[] objects = agentTableViewer.getSelectionElements();
                if (objects == null || objects.length == 0) {
                    return;
                }
                dtsAgentInfoList.remove((DtsAgentInfo) objects[0]);
                agentTableViewer.setElements(dtsAgentInfoList.toArray());
                validatePage();
            }
        });

        deleteAllButton = new Button(buttonComposite, SWT.PUSH);
        deleteAllButton.setText(Messages
                .getMessage("dts.page.agentpage.button.deleteAll"));
        deleteAllButton.setLayoutData(gridData);
        deleteAllButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Removes every row shown in the table from the list by equality and then
                // repaints; an empty table returns early.
                Object[] objects = agentTableViewer.getElements();
                if (objects == null || objects.length == 0) {
                    return;
                }
                for (Object object : objects) {
                    dtsAgentInfoList.remove((DtsAgentInfo) object);
                }
                agentTableViewer.setElements(dtsAgentInfoList.toArray());
                validatePage();
            }
        });

        modifyButton = new Button(buttonComposite, SWT.PUSH);
        modifyButton.setText(Messages
                .getMessage("dts.page.agentpage.button.modify"));
        modifyButton.setLayoutData(gridData);
        modifyButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Object[] objects = agentTableViewer.getSelectionElements();
                if (objects == null || objects.length == 0) {
                    return;
                }
                // The selected instance is handed to the dialog; afterOkPressed leaves the list
                // alone and only repaints, so the table shows just the changes made to that
                // instance.
                BaseAgentDialog dlg = new BaseAgentDialog(
                        BaseAgentPage.this.getShell(), getPluginer(), true,
                        (DtsAgentInfo) objects[0]) {
                    protected void afterOkPressed(DtsAgentInfo dtsAgentInfo) {
                        agentTableViewer.setElements(dtsAgentInfoList.toArray());
                    }
                };
                dlg.open();
                validatePage();
            }
        });
        // Every button starts disabled; the remote check box listener sets their final state.
        addButton.setEnabled(false);
        deleteButton.setEnabled(false);
        deleteAllButton.setEnabled(false);
        modifyButton.setEnabled(false);
        refreshButton.setEnabled(false);
    }

    /**
     * The page is incomplete only when remote execution is on and the agent list is null or empty;
     * turning remote off always completes it.
     */
    protected void validatePage() {
        if (!remoteButton.getSelection()) {
            this.doSetPageComplete(true);
            return;
        }
        if ((dtsAgentInfoList != null)
                && (dtsAgentInfoList.size() > 0)) {
            this.doSetPageComplete(true);
            return;
        }
        this.doSetPageComplete(false);
    }
}
