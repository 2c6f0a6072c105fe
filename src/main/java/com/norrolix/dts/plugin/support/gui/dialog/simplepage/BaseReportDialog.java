/*
 * Builds a two-page report dialog for one plugin run. Page 0 shows source and target summary texts
 * above a summary table, and page 1 holds a detail composite that is filled only when that page is
 * first opened. The plugin type picks the table viewer, the detail composite, the help context and
 * the entries of the export combo. The combo's selection index is dispatched to the export
 * methods, which pass a file chosen through GUIUtil.saveToFile to DtsApiService. The loaded
 * summaries are shared state: initDialog fills them and initDetailPage later derives task types
 * from them, so initDialog must run before the detail page opens.
 */
package com.norrolix.dts.plugin.support.gui.dialog.simplepage;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.dialog.TreePropertyDialog;
import com.norrolix.dts.plugin.support.gui.dialog.convert.ConvertSummaryDetailComposite;
import com.norrolix.dts.plugin.support.gui.wizard.BaseSummaryDetailComposite;
import com.norrolix.dts.plugin.support.gui.wizard.BaseSummaryTableViewer;
import com.norrolix.dts.plugin.support.gui.wizard.compare.CompareSummaryDetailComposite;
import com.norrolix.dts.plugin.support.gui.wizard.compare.CompareSummaryTableViewer;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.EstimateSummaryDetailComposite;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.EstimateSummaryTableViewer;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 迁移报告对话框父类
 * 
 *
 */
public class BaseReportDialog extends TreePropertyDialog {

	/**
	 * Created by addDetailPage; its init call is deferred to initDetailPage.
	 */
	protected BaseSummaryDetailComposite detailComposite;

	protected CommonTableViewer reportTableViewer;

	/**
	 * Loaded in initDialog and read again by initDetailPage to build the task type list.
	 */
	protected BaseSummary[] summarys; // 迁移的汇总信息

	protected String sourceSummary; // 源库的汇总信息

	protected String destSummary; // 目标端库的汇总信息

	protected PluginType pluginType; // 插件类型

	private Text sourceSummaryText;

	protected Label destSummaryLabel;

	protected Text destSummaryText;

	private String name; // 插件名称

	/**
	 * 单独导出复选框，仅在有多个代理时创建
	 */
	protected Button agentButton;

	/**
	 * One service instance per dialog, used both to load the summaries and for every export.
	 */
	protected DtsApiService dtsService;

	protected PluginParam pluginParam;

	/**
	 * 构造BaseReportDialog
	 *
	 * @param parent 父容器
	 * @param param  插件参数
	 * @param name   迁移方案名称
	 */
	public BaseReportDialog(Shell parent, PluginParam param, String name) {
		super(parent);
		// param must be non-null; its plugin type is cached here and drives every type switch
		// below.
		this.pluginType = param.getPluginType();
		this.pluginParam = param;
		this.name = name;
		this.dtsService = new DtsApiService();
	}

	/**
	 * 设置对话框的初始化信息
	 * 
	 * 
	 */
	@Override
	protected void initDialog() {
		// 设置源端迁移方案
		try {
			// Failures are swallowed. The summary texts then stay empty and summarys falls back to
			// an empty array, which is passed to setElements. The returned array must hold at least
			// two entries.
			String[] summaryDescs = dtsService.getSummaryDescs(pluginParam);
			sourceSummary = summaryDescs[0];
			destSummary = summaryDescs[1];
		} catch (Exception e) {
		}
		if (StringUtil.isNotEmpty(sourceSummary)) {
			// Text and tooltip carry the same string, so a description wider than the field can
			// still be read in full.
			this.sourceSummaryText.setText(this.sourceSummary);
			this.sourceSummaryText.setToolTipText(this.sourceSummary);
		}
		// 设置目标端迁移方案
		if (StringUtil.isNotEmpty(destSummary)) {
			this.destSummaryText.setText(this.destSummary);
			this.destSummaryText.setToolTipText(this.destSummary);
		}
		try {
			summarys = dtsService.getSummarys(pluginParam);
		} catch (Exception e) {
			summarys = new BaseSummary[0];
		}
		// Needs the summary texts and the viewer that addReportPage created.
		reportTableViewer.setElements(summarys);
		// Page 0 is filled here, so it is recorded as initialized in the inherited map; only index
		// 1 is left to doInitPage.
		pageInitedMap.put(0, true);
		super.initDialog();
	}

	@Override
	public boolean close() {
		return super.close();
	}

	/**
	 * 初始化页面
	 * 
	 * @param index 页面索引
	 */
	@Override
	protected void doInitPage(int index) {
		// 初始化"模式迁移详细信息"
		if (index == 1) {
			// Runs on first display of the detail page and reads the summarys that initDialog
			// loaded.
			initDetailPage();
		}
	}

	/**
	 * 初始化"模式详细信息"页面
	 * 
	 * 
	 */
	protected void initDetailPage() {
		// Each summary key must parse as an int, or Integer.valueOf throws. A failed load leaves
		// summarys empty, so no types are passed. The types are passed to the composite in
		// ascending order.
		List<Integer> taskTypes = new ArrayList<>();
		for (BaseLogData data : this.summarys) {
			taskTypes.add(Integer.valueOf(((BaseSummary) data).getKey()));
		}
		Collections.sort(taskTypes);
		// KEY_TOTAL goes in as the filter task type, the same argument BaseSummaryDetailDialog
		// passes from its filterTaskType.
		this.detailComposite.init(taskTypes, BaseSummary.KEY_TOTAL);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Title is the localized report title for the plugin type, then " - " and the name given
		// to the constructor.
		newShell.setText(Messages.getMessage("dts.dialog.BaseReportDialog.title", Globals.getPluginTypeName(pluginType)) + " - " + name);
		newShell.setImage(ImageFactory.getImage(Images.REPORT));
		// COMPARE and ESTIMATE have their own help contexts; every other type, including TRANSFORM
		// and CONVERT, shares the third.
		if (pluginType == PluginType.COMPARE) {
			WorkbenchManager.setHelp(newShell, "com.norrolix.dts.CompReportDialog");
		} else if (pluginType == PluginType.ESTIMATE) {
			WorkbenchManager.setHelp(newShell, "com.norrolix.dts.EstimateReportDialog");
		} else {
			WorkbenchManager.setHelp(newShell, "com.norrolix.dts.TransReportDialog");
		}

		newShell.setSize(900, 660);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite control = (Composite) super.createContents(parent);
		GridData gridData = (GridData) control.getLayoutData();
		// The hints repeat the 900x660 shell size, so pack() sizes the shell from them rather than
		// from the natural size of the table and texts.
		gridData.widthHint = 900;
		gridData.heightHint = 660;
		this.getShell().pack();
		return control;
	}

	/**
	 * 返回对话框是否以模态方式打开, true 模态方式 false 非模态方式 ,默认为true
	 * 
	 * @return
	 */
	protected boolean isModalDialog() {
		return true;
	}

	/**
	 * 获取报告页页签名称
	 * 
	 * @return
	 */
	protected String getReportPageTitle() {
		return Messages.getMessage("dts.dialog.BaseReportDialog.page.report", Globals.getPluginTypeName(pluginType));
	}

	/**
	 * 添加"迁移报告"页面
	 * 
	 * 
	 */
	protected void addReportPage() {
		// Added first by addPages, so this page is index 0.
		Composite rootComposite = newPage(getReportPageTitle());
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 5;
		rootComposite.setLayout(gridLayout);

		// The summary row is created before the table, so it sits above it in the one-column grid.
		createSummaryComp(rootComposite);

		this.reportTableViewer = createSummaryTableViewer(rootComposite);
		this.reportTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Any type other than COMPARE and ESTIMATE, TRANSFORM and CONVERT included, gets the base
	 * viewer.
	 */
	protected CommonTableViewer createSummaryTableViewer(Composite parent) {
		if (pluginType == PluginType.COMPARE) {
			return new CompareSummaryTableViewer(parent, pluginParam, false);
		}
		if (pluginType == PluginType.ESTIMATE) {
			return new EstimateSummaryTableViewer(parent, pluginParam, false);
		}
		return new BaseSummaryTableViewer(parent, pluginParam, false);
	}

	protected void createSummaryComp(Composite rootComposite) {
		Composite summaryComp = new Composite(rootComposite, SWT.NONE);
		summaryComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Two columns: each label is followed by a text field that grows horizontally.
		GridLayout gridLayout = new GridLayout(2, false);
		summaryComp.setLayout(gridLayout);
		Label label = new Label(summaryComp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		label.setText(Messages.getMessage("dts.dialog.TransformReportDialog.page.report.label.source"));
		this.sourceSummaryText = new Text(summaryComp, SWT.NONE);
		this.sourceSummaryText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.destSummaryLabel = new Label(summaryComp, SWT.NONE);
		this.destSummaryLabel.setText(Messages.getMessage("dts.dialog.TransformReportDialog.page.report.label.dest"));
		this.destSummaryText = new Text(summaryComp, SWT.NONE);
		this.destSummaryText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	@Override
	protected void addPages() {
		// This order fixes the page indexes, report 0 and detail 1, which initDialog and
		// doInitPage depend on.
		addReportPage();
		addDetailPage();
	}

	protected String getDetailPageTitle() {
		return Messages.getMessage("dts.dialog.BaseReportDialog.page.detail", Globals.getPluginTypeName(pluginType));
	}

	/**
	 * 添加"迁移详细信息"页面
	 * 
	 * 
	 */
	protected void addDetailPage() {
		Composite rootComposite = newPage(getDetailPageTitle());
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 5;
		rootComposite.setLayout(gridLayout);
		// detailComposite
		this.detailComposite = createDetailComposite(rootComposite);
		this.detailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	protected BaseSummaryDetailComposite createDetailComposite(Composite parent) {
		// Each type except CONVERT gets an anonymous subclass that hides the composite's own
		// export button, leaving export to this dialog's combo; the CONVERT composite is used as
		// is.
		if (pluginType == PluginType.COMPARE) {
			return new CompareSummaryDetailComposite(parent, pluginParam) {
				@Override
				protected boolean isExpBtnVisible() {
					return false;
				}
			};
		}
		if (pluginType == PluginType.ESTIMATE) {
			return new EstimateSummaryDetailComposite(parent, pluginParam) {
				@Override
				protected boolean isExpBtnVisible() {
					return false;
				}
			};
		}
		if (pluginType == PluginType.CONVERT) {
			return new ConvertSummaryDetailComposite(parent, pluginParam);
		}
		return new BaseSummaryDetailComposite(parent, pluginParam) {
			@Override
			protected boolean isExpBtnVisible() {
				return false;
			}
		};
	}

	/**
	 * 创建button
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The per-agent checkbox exists only with more than one agent, so every reader of
		// agentButton checks it for null first.
		if (pluginParam.getAgentInfos() != null && pluginParam.getAgentInfos().length > 1) {
			((GridLayout) parent.getLayout()).numColumns++;
			agentButton = new Button(parent, SWT.CHECK);
			agentButton.setText(Messages.getMessage("dts.dialog.export.report.alone"));
		}
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		((GridLayout) parent.getLayout()).numColumns++;
		// 导出按钮
		if (pluginType != PluginType.CONVERT) {
			// JFace's createButton adds its own grid column, while controls created directly, such
			// as the checkbox and combo, add one by hand. CONVERT gets no export combo, only
			// Close.
			createExportCombo(parent);
		}
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("common.button.close"), false);
	}

	/**
	 * 创建导出下拉列表
	 * 
	 * @param parent
	 */
	protected void createExportCombo(Composite parent) {
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		((GridLayout) parent.getLayout()).numColumns++;
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		// count must match the entries filled below. The default is 4: HTML, Excel, all objects
		// and error objects. ESTIMATE has 5 fixed entries plus one per enabled option, so with
		// only SQL enabled it has 6 and SQL sits at index 5. COMPARE has 8.
		int count = 4;
		if (pluginType == PluginType.ESTIMATE) {
			count = 5;
			if (isEstimateObject()) {
				count++;
			}
			if (isEstimateSql()) {
				count++;
			}
			if (isEstimateTableInfo()) {
				count++;
			}
		}
		if (pluginType == PluginType.COMPARE) {
			count = 8;
		}
		String[] items = new String[count];
		items[0] = Messages.getMessage("dte.dialog.exportreport");
		items[1] = Messages.getMessage("dte.dialog.exportreport.excel");
		items[2] = Messages.getMessage("dts.dialog.TransformReportDialog.button.allObj");
		if (pluginType == PluginType.COMPARE) {
			items[3] = Messages.getMessage("dts.dialog.baseReportDialog.exportObj.diff");
			items[4] = Messages.getMessage("dts.dialog.baseReportDialog.exportUpdateSql");
			items[5] = Messages.getMessage("dts.dialog.baseReportDialog.exportCreateSql");
			items[6] = Messages.getMessage("dts.dialog.baseReportDialog.exportDropSql");
			items[7] = Messages.getMessage("dts.dialog.baseReportDialog.exportCompareDataProcessSql");
		} else if (pluginType == PluginType.ESTIMATE) {
			items[3] = Messages.getMessage("dts.dialog.baseReportDialog.exportObj.incompatible");
			items[4] = Messages.getMessage("dts.dialog.baseReportDialog.exportObj.compatible");
			// Enabled options are packed into consecutive slots from 5, so for ESTIMATE an index
			// does not name a fixed option; exportEstimate maps it back.
			int estimateCount = 5;
			if (isEstimateObject()) {
				items[estimateCount++] = Messages.getMessage("dts.export.object.ddl");
			}
			if (isEstimateSql()) {
				items[estimateCount++] = Messages.getMessage("dts.export.sql");
			}
			if (isEstimateTableInfo()) {
				items[estimateCount++] = Messages.getMessage("dte.tableinfo.export.transformObject.dialog.title");
			}

		} else {
			items[3] = Messages.getMessage("dts.dialog.TransformReportDialog.button.errorObj");
		}
		combo.setItems(items);
		combo.select(0);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection index alone picks the export, so these branches must follow the
				// item order built above.
				int select = combo.getSelectionIndex();
				if (0 == select) {
					exportReport(true);
				} else if (1 == select) {
					exportReport(false);
				} else if (2 == select) {
					exportObj(null);
				} else if (3 == select) {
					// Index 3 exports a filtered object list. TRANSFORM keeps ERROR and CANCELED
					// tasks by status ordinal, COMPARE keeps the four listed diff types, ESTIMATE
					// keeps results 0 and 3, and other types send a filter with nothing set.
					TaskFilter filter = new TaskFilter();
					if (pluginType == PluginType.TRANSFORM) {
						filter.setTaskStatusList(Arrays.asList(TaskStatus.ERROR.ordinal(), TaskStatus.CANCELED.ordinal()));
					}
					if (pluginType == PluginType.COMPARE) {
						filter.setResultList(Arrays.asList(CompareDiff.DIFF_TYPE_LEFT, CompareDiff.DIFF_TYPE_RIGHT, CompareDiff.DIFF_TYPE_UNKNOWN, CompareDiff.DIFF_TYPE_DIFF));
					}
					if (pluginType == PluginType.ESTIMATE) {
						filter.setResultList(Arrays.asList(0, 3));
					}
					exportObj(filter);
				} else if (4 == select) {
					// For COMPARE, index 4 goes to exportGenerateSql; for ESTIMATE it exports
					// results 1 and 2. Other types never reach it here, since they have only four
					// entries.
					TaskFilter filter = new TaskFilter();
					PluginType type = PluginType.TRANSFORM;
					if (pluginType == PluginType.COMPARE) {
						exportGenerateSql(select);
						return;
					}
					if (pluginType == PluginType.ESTIMATE) {
						filter.setResultList(Arrays.asList(1, 2));
					}
					exportObj(filter);
				} else if (5 == select) {
					// Indexes 5 to 7 go to the COMPARE hooks or to exportEstimate; only ESTIMATE
					// reaches exportEstimate, because other types have four entries.
					if (pluginType == PluginType.COMPARE) {
						exportGenerateSql(select);
						return;
					}
					exportEstimate(select);
				} else if (6 == select) {
					if (pluginType == PluginType.COMPARE) {
						exportGenerateSql(select);
						return;
					}
					exportEstimate(select);
				} else if (7 == select) {
					if (pluginType == PluginType.COMPARE) {
						openExportDataSqlDialog(null);
						return;
					}
					exportEstimate(select);
				}
			}

		});
	}

	/**
	 * A subclass returning true adds the matching combo entry. The three answers must not change
	 * between createExportCombo and exportEstimate, or indexes map to the wrong export.
	 */
	protected boolean isEstimateObject() {
		return false;
	}

	protected boolean isEstimateSql() {
		return false;
	}

	protected boolean isEstimateTableInfo() {
		return false;
	}

	/**
	 * Does nothing here; exportEstimate reaches it for the table info entry.
	 */
	protected void openExportTableInfoDialog() {

	};

	/**
	 * 导出生成的SQL语句
	 * 
	 * @param select
	 */
	protected void exportGenerateSql(int select) {
		// Does nothing here; receives combo index 4, 5 or 6 for COMPARE.
		return;
	}

	/**
	 * 导出估算报告
	 * 
	 * @param count
	 */
	protected void exportEstimate(int count) {
		// count is the combo index, and indexes below 5 are fixed entries. Each missing option
		// before it shifts it up by one, so it ends up naming the option: 5 object DDL, 6 SQL,
		// anything higher table info. Example: with only SQL and table info enabled, index 6
		// becomes 7 and opens the table info dialog, while index 5 becomes 6 and exports SQL.
		if (count < 5) {
			return;
		}
		if (!isEstimateObject()) {
			count++;
		}
		if (count == 6 && !isEstimateSql()) {
			count++;
		}
		if (count == 5) {
			TaskFilter filter = new TaskFilter();
			// The object export leaves out SQL, slow SQL and code items; the SQL export takes only
			// SQL and slow SQL.
			filter.setExceptItemTypeList(Arrays.asList(ItemType.SQL, ItemType.SLOW_SQL, ItemType.CODE));
			exportEstimateResult(filter);
		} else if (count == 6) {
			TaskFilter filter = new TaskFilter();
			filter.setItemTypeList(Arrays.asList(ItemType.SQL, ItemType.SLOW_SQL));
			exportEstimateResult(filter);
		} else {
			openExportTableInfoDialog();
		}
	}

	/**
	 * @param filter
	 */
	protected void exportEstimateResult(TaskFilter filter) {
		// The result is always a zip. The lambda receives the chosen file name, reads the
		// per-agent checkbox at save time and returns true after the service call.
		GUIUtil.saveToFile(getShell(), GUIUtil.FILE_TYPE_ZIP, (fileName) -> {
			dtsService.exportEstimateResult(this.pluginParam, fileName, filter, this.agentButton != null && this.agentButton.getSelection());
			return true;
		});
	}

	/**
	 * 生成html/excel报告
	 * 
	 * @param exportHtml true/html;false/excel
	 * 
	 */
	private void exportReport(boolean exportHtml) {
		int fileType = GUIUtil.FILE_TYPE_EXCEL;
		if (exportHtml) {
			// HTML becomes a zipped detail report only when EXPORT_DETAIL_REPORT is set and the
			// type is TRANSFORM; otherwise the choice is plain HTML or Excel.
			if (Constant.EXPORT_DETAIL_REPORT && pluginType == PluginType.TRANSFORM) {
				// 生成详细报告
				fileType = GUIUtil.FILE_TYPE_ZIP;
			} else {
				fileType = GUIUtil.FILE_TYPE_HTML;
			}
		}
		// The suffix is taken before the per-agent override, so it names the report format even
		// when the files are bundled into a zip.
		String suffix = GUIUtil.getFilterSuffix(fileType);
		if (agentButton != null && agentButton.getSelection()) {
			// 单独导出
			fileType = GUIUtil.FILE_TYPE_ZIP;
		}
		GUIUtil.saveToFile(getShell(), fileType, (fileName) -> {
			dtsService.exportReport(this.pluginParam, fileName, Constant.EXPORT_DETAIL_REPORT, exportHtml, false,
					-1, true, suffix, agentButton != null && agentButton.getSelection());
			return true;
		});
	}

	/**
	 * 导出对象
	 * @param filter
	 */
	protected void exportObj(TaskFilter filter) {
		// Objects go to a text file, or to a zip when exported per agent. A null filter, from the
		// all-objects entry, selects nothing out.
		int fileType = GUIUtil.FILE_TYPE_TXT;
		if (agentButton != null && agentButton.getSelection()) {
			// 单独导出
			fileType = GUIUtil.FILE_TYPE_ZIP;
		}
		GUIUtil.saveToFile(getShell(), fileType, (fileName) -> {
			this.dtsService.exportObjects(this.pluginParam, fileName, filter, agentButton != null && agentButton.getSelection());
			return true;
		});
	}

	/**
	 * 打开源，目标端可执行数据修复语句生成弹出框
	 * 
	 * @param filter
	 */
	protected void openExportDataSqlDialog(TaskFilter filter) {
		// Does nothing here; COMPARE reaches it from combo index 7 with a null filter.
		return;
	}

}
