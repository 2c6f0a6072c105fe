/*
 * Shows the execution history of one plugin in a paged table with a date filter, and opens report,
 * log and error-data dialogs for a selected entry. The constructor builds a base PluginParam from
 * the project name, type and id. refresh loads the histories for that param, narrowed to one agent
 * when dtsAgentInfo is given, and hands them through pageComp to the table. refresh runs once
 * after create and again from the date combos' modify listeners and from pageComp's refreshData
 * callback. getHistoryPluginParam turns a selected History into the param that each child dialog
 * and the delete call use.
 */
package com.norrolix.dts.rcp.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.PageComposite;
import com.norrolix.dts.core.model.History;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.plugin.support.gui.dialog.ErrorDataDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ViewLogDialog;
import com.norrolix.dts.plugin.support.gui.dialog.compare.CompareReportDialog;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.EstimateReportDialog;
import com.norrolix.dts.plugin.support.gui.dialog.simplepage.BaseReportDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class HistoryDialog extends BaseDtsDialog {
    private CommonTableViewer table;

    private PageComposite pageComp;

    private PluginType type;

    // ****************filter ui*********************

    private DateChooserCombo startDateCombo;

    private DateChooserCombo endDateCombo;

    private String name;

    /**
     * Service used both for loading and for deleting histories.
     */
    private DtsApiService dtsService = new DtsApiService();
    /**
     * Base parameter for the plugin whose history is shown; the per-entry parameters are derived
     * from it.
     */
    private PluginParam pluginParam;
    /**
     * When null, histories from all agents are listed and each entry's own agents are used;
     * otherwise both the listing and the per-entry params are limited to this one agent.
     */
    private DtsAgentInfo dtsAgentInfo;
    public HistoryDialog(Shell parent, PluginType type, long id, String projectName, String name,
            DtsAgentInfo dtsAgentInfo) {
        super(parent);
        this.type = type;
        this.name = name;
        pluginParam = new PluginParam(projectName, type, id);
        this.dtsAgentInfo = dtsAgentInfo;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The title combines the plugin type name with the item name, separated by a hyphen.
        newShell.setSize(950, 660);
        newShell.setText(Messages.getMessage("dts.dialog.HistoryDialog.title",
            new Object[] { Globals.getPluginTypeName(type) }) + "-" + name);
        newShell.setImage(ImageFactory.getImage(Images.VIEW_HISTORY));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootContainer = (Composite) super.createDialogArea(parent);
        GridLayout rootLayout = (GridLayout) rootContainer.getLayout();
        rootLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        rootLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
        rootLayout.horizontalSpacing = 0;
        Composite optionsComposite = new Composite(rootContainer, SWT.NONE);
        // Nine columns: a label, the start date, the "to" label, the end date, a spacer, then up
        // to four buttons; the error-data button exists only for TRANSFORM, so other types leave
        // the last cell empty.
        GridLayout gridLayout = new GridLayout(9, false);
        gridLayout.horizontalSpacing = 6;
        gridLayout.verticalSpacing = 4;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        optionsComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        optionsComposite.setLayoutData(gridData);

        Label label = new Label(optionsComposite, SWT.NONE);
        label.setText(Messages.getMessage("dts.dialog.HistoryDialog.label.filterTime"));

        startDateCombo = new DateChooserCombo(optionsComposite, SWT.BORDER);
        startDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
        startDateCombo.setEnabled(true);
        // Every edit of the start date reloads the table immediately.
        startDateCombo.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                refresh();

            }
        });
        label = new Label(optionsComposite, SWT.NONE);
        label.setText(Messages.getMessage("dts.dialog.HistoryDialog.label.to"));
        GridData to = new GridData(SWT.FILL, SWT.CENTER, false, false);
        // Fixed narrow width for the "to" label that sits between the two date combos.
        to.widthHint = 20;
        label.setLayoutData(to);
        endDateCombo = new DateChooserCombo(optionsComposite, SWT.BORDER);
        endDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
        endDateCombo.setEnabled(true);
        endDateCombo.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                refresh();

            }
        });
        label = new Label(optionsComposite, SWT.NONE);
        // Spacer that grabs the spare width, pushing the buttons to the right.
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        createButtons(optionsComposite);

        table = new CommonTableViewer(rootContainer,
            SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION) {
            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                // Column 0 shows the history name under the time header; column 1 shows a summary
                // text built from the history's type and summary.
                History hs = (History) element;
                switch (columnIndex) {
                    case 0:
                        return hs.getName();
                    case 1:
                        return ReportGenerator.getSummaryDesc(hs.getType(), hs.getSummary());
                }
                return super.getColumnText(element, columnIndex);
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return 200;
                    case 1:
                        return 550;
                }
                // Widths are 200 for the first column, 550 for the second and 100 for any other.
                return 100;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                return SWT.LEFT;
            }
        };
        table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The table is created empty; its rows arrive from refresh after create.
        table.setElements(
            new String[] { Messages.getMessage("dts.dialog.HistoryDialog.table.col.time"),
                    Messages.getMessage("dts.dialog.HistoryDialog.table.col.desc") },
            new Object[0]);
        table.addDoubleClickListener(new IDoubleClickListener() {

            public void doubleClick(DoubleClickEvent event) {
                openReportDialog();
            }
        });
        // Twenty is passed to PageComposite, and its refreshData callback reloads through refresh.
        pageComp = new PageComposite(rootContainer, 20) {
            @Override
            protected void refreshData() {
                refresh();
            }
        };
        return rootContainer;
    }

    private void createButtons(Composite btnComposite) {
        Button delReportButton = new Button(btnComposite, SWT.PUSH);
        delReportButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        delReportButton.setText(Messages.getMessage("dts.dialog.HistoryDialog.button.del"));
        delReportButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // All selected rows are deleted, unlike the view actions, which use only the
                // first.
                Object[] elements = table.getSelectionElements();
                if (elements == null || elements.length == 0) {
                    SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("dts.dialog.HistoryDialog.error.noSelectToDel"));
                    return;
                }
                boolean flag = SimpleMessageDialog.openConfirm(getShell(),
                    Messages.getMessage("dts.dialog.HistoryDialog.confirm.del"));
                if (!flag) {
                    return;
                }
                // Each row is removed from the table only after its delete succeeds; the first
                // failure shows an error and stops the loop, so rows deleted before it stay gone
                // while it and any later rows remain.
                for (Object element : elements) {
                    try {
                        dtsService.deleteHistory(getHistoryPluginParam(((History) element)), (History) element);
                    } catch (Exception e1) {
                        ExceptionDialog.showCommonException(getShell(),
                            Messages.getMessage("dts.dialog.historyDialog.error.fail_to_deleteHistory",
                                new Object[] { ((History) element).getName() }),
                            e1);
                        return;
                    }
                    table.remove(element);
                }

            }
        });

        Button viewReportButton = new Button(btnComposite, SWT.PUSH);
        viewReportButton.setText(Messages.getMessage("dts.page.ExecutePage.button.viewReport2",
            new Object[] { Globals.getPluginTypeName(type) }));
        viewReportButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                openReportDialog();

            }
        });

        Button viewLogButton = new Button(btnComposite, SWT.PUSH);
        viewLogButton.setText(Messages.getMessage("page.button.viewLog"));
        viewLogButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                openLogDialog();

            }
        });

        // Only TRANSFORM histories get the error-data button.
        if (this.type != PluginType.TRANSFORM) {
            return;
        }
        // button to open error data dialog
        Button viewErrorDataButton = new Button(btnComposite, SWT.PUSH);
        viewErrorDataButton.setText(Messages.getMessage("dts.page.ExecutePage.button.viewErrorData"));
        viewErrorDataButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                History his = getHistory();
                if (his == null) {
                    return;
                }
                ErrorDataDialog.openErrorDataDialog(getShell(), getHistoryPluginParam(his), null);
            }
        });
    }

    protected void openReportDialog() {
        History his = getHistory();
        if (his == null) {
            return;
        }
        PluginParam newPLuginParam = getHistoryPluginParam(his);
        // ESTIMATE and COMPARE get their own report dialogs; every other type falls back to
        // BaseReportDialog.
        if (type == PluginType.ESTIMATE) {
            EstimateReportDialog viewReportDialog = new EstimateReportDialog(getShell(), newPLuginParam, name);
            viewReportDialog.open();
            return;
        }
        if (type == PluginType.COMPARE) {
            CompareReportDialog viewReportDialog = new CompareReportDialog(getShell(), newPLuginParam, name);
            viewReportDialog.open();
            return;
        }
        BaseReportDialog dlg = new BaseReportDialog(getShell(), newPLuginParam, name);
        dlg.open();
    }

    protected void openLogDialog() {
        History his = getHistory();
        if (his == null) {
            return;
        }
        // The third argument is true only for TRANSFORM plugins.
        ViewLogDialog viewLogDialog = new ViewLogDialog(getShell(), getHistoryPluginParam(his),
            pluginParam.getPluginType() == PluginType.TRANSFORM);
        viewLogDialog.open();
    }

    private PluginParam getHistoryPluginParam(History his) {
        PluginParam historyParam = null;
        // Without a fixed agent, the entry's own agent list, passed through DtsAgentInfo.addLocal,
        // is used; with one, only that agent is used. The result carries the history's execute id
        // and plugin id and is marked as history.
        if (dtsAgentInfo == null) {
            historyParam = PluginParam.getPluginParam(pluginParam, his.getExecuteId(),
                DtsAgentInfo.addLocal(his.getDtsAgentInfos()));
        } else {
            historyParam = PluginParam.getPluginParam(pluginParam, his.getExecuteId(),
                new DtsAgentInfo[] { dtsAgentInfo });
        }
        historyParam.setPluginId(his.getPluginId());
        historyParam.setHistory(true);
        return historyParam;
    }

    private History getHistory() {
        // Only the first selected row is returned; with no selection an error is shown and null is
        // returned, which every caller answers by returning.
        Object[] elements = table.getSelectionElements();
        if (elements == null || elements.length == 0) {
            SimpleMessageDialog.openError(getShell(),
                Messages.getMessage("dts.dialog.HistoryDialog.error.noSelectToView"));
            return null;
        }
        return (History) elements[0];

    }

    private void refresh() {
        // Each bound stays at -1 when its combo is empty or its text fails to parse as yyyy-MM-dd,
        // so a half-typed date raises no error.
        long startTime = -1, endTime = -1;
        if (StringUtil.isNotEmpty(startDateCombo.getText())) {
            try {
                startTime = DateUtil.parse(startDateCombo.getText(), "yyyy-MM-dd").getTime();
            } catch (Exception e) {
                startTime = -1;
            }
        }
        if (StringUtil.isNotEmpty(endDateCombo.getText())) {
            try {
                endTime = DateUtil.parse(endDateCombo.getText(), "yyyy-MM-dd").getTime();
            } catch (Exception e) {
                endTime = -1;
            }
        }
        try {
            // The whole result is fetched, converted to an array and handed to pageComp.page,
            // whose return value becomes the table rows.
            List<History> historys = dtsService.getHistorys(dtsAgentInfo == null ? pluginParam
                    : PluginParam.getAgentsParam(pluginParam, new DtsAgentInfo[] { dtsAgentInfo }), -1, -1, startTime,
                    endTime);
            table.setElements(pageComp.page(historys.toArray(new History[0])));
        } catch (Exception e) {
            ExceptionDialog.showCommonException(getShell(),
                Messages.getMessage("dts.action.HistorysAction.error.openHistory"), e);
            // On failure the table is cleared, so rows from an earlier filter are not left
            // showing.
            table.setElements(new Object[0]);
        }
    }

    @Override
    public void create() {
        // super.create builds the shell and the dialog area first, so the table, pageComp and the
        // combos exist before the first load.
        super.create();
        refresh();
    }

    /**
     * Reports that no help is available for this dialog.
     */
    public boolean isHelpAvailable() {
        return false;
    }
}
