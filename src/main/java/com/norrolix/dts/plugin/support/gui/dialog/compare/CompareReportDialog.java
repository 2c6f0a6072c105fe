/*
 * Shows a comparison report as a tree of pages: a report page, a detail page, and a child page for
 * each compare result type (same, diff, left, right, unknown). addPages adds pages and tree nodes
 * in step, so a node's position in nodes is also its page index. initDialog appends per-type
 * counts from the total summary to the node titles. doInitPage fills the detail composite for a
 * result type when its page is shown. For the diff, left and right types, a button opens a task
 * list dialog limited to that result type, where the user can preview SQL for the selected row or
 * export SQL for the chosen rows. openExportDataSqlDialog does the same for table data
 * differences.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.StorageTaskTableViewer;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareSummary;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.dialog.StorageTaskListDialog;
import com.norrolix.dts.plugin.support.gui.dialog.TreePropertyDialog;
import com.norrolix.dts.plugin.support.gui.dialog.simplepage.BaseReportDialog;
import com.norrolix.dts.plugin.support.gui.wizard.compare.CompareSummaryDetailComposite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CompareReportDialog extends BaseReportDialog {

	/**
	 * Detail composites keyed by compare result type; filled by addDetailPage, read by doInitPage
	 * and emptied in close.
	 */
	private Map<Integer, CompareSummaryDetailComposite> detailCompMap = new HashMap<Integer, CompareSummaryDetailComposite>();
	/**
	 * Has an entry only for result types that supportGenerateSql accepts; doInitPage enables each
	 * button according to the row count of its table.
	 */
	private Map<Integer, Button> generateButtonMap = new HashMap<Integer, Button>();
	/**
	 * Extra button id used in both task list dialogs; their buttonPressed overrides handle it
	 * before the superclass sees the standard ids.
	 */
	private static final int PREVIEW_DEFINE_BUTTON_ID = 111;

	public CompareReportDialog(Shell parentShell, PluginParam pluginParam, String reportTitle) {
		super(parentShell, pluginParam, reportTitle);
	}

	@Override
	protected Control createContents(Composite parent) {

		Composite composite = (Composite) super.createContents(parent);
		// The cast assumes the superclass gave the contents composite GridData; the size hints
		// then drive pack, which sizes the shell to fit.
		GridData layoutData = (GridData) composite.getLayoutData();
		layoutData.widthHint = 1060;
		layoutData.heightHint = 660;

		getShell().pack();

		return composite;
	}

	/**
	 * The root node has an empty title and result type -1 and is never put in nodes, so nodes
	 * starts with the report node. num gives each node the index of its page: report 0, detail 1,
	 * then same, diff, left, right and unknown take 2 to 6.
	 */
	protected void addPages() {
		/*
		 * 节点 0:配置信息
		 */
		root = new TreePropertyDialog.SelectNode(null, "", true, null, -1, -1);
		addReportPage();
		int num = 0;
		// pages.get(0) relies on addReportPage having added the first page; result type -1 keeps
		// this node out of the count labels in initDialog.
		TreePropertyDialog.SelectNode reportNode = new TreePropertyDialog.SelectNode(root, getReportPageTitle(), false, pages.get(0), num++, -1);
		root.addChild(reportNode);
		nodes.add(reportNode);

		/*
		 * 节点1，明细
		 */
		addDetailPage();
		// pages.get(1) is the page addDetailPage just added; this node also has result type -1, so
		// its children get counts but it does not.
		TreePropertyDialog.SelectNode detailNode = new TreePropertyDialog.SelectNode(root, Messages.getMessage("dts.dialog.BaseReportDialog.page.detail", new Object[]{Globals.getPluginTypeName(pluginType)}), true, pages.get(1), num++, -1);
		root.addChild(detailNode);
		nodes.add(detailNode);
		/*
		 * 节点2，相同
		 */
		addDetailPage(detailNode, Messages.getMessage("dts.compare.result.same"), num++, CompareDiff.DIFF_TYPE_SAME);

		/*
		 * 节点3，不同
		 */

		addDetailPage(detailNode, Messages.getMessage("dts.compare.result.diff"), num++, CompareDiff.DIFF_TYPE_DIFF);

		/*
		 * 节点4，左不同
		 */

		addDetailPage(detailNode, Messages.getMessage("dts.compare.diff.type.left"), num++, CompareDiff.DIFF_TYPE_LEFT);

		/*
		 * 节点5，右不同
		 */

		addDetailPage(detailNode, Messages.getMessage("dts.compare.diff.type.right"), num++, CompareDiff.DIFF_TYPE_RIGHT);

		/*
		 * 节点6，未知
		 */

		addDetailPage(detailNode, Messages.getMessage("dts.compare.diff.type.unknown"), num++, CompareDiff.DIFF_TYPE_UNKNOWN);

	}

	protected void initDialog() {
		super.initDialog();
		// With no summaries the titles keep their plain text and getTotalSummary is never called.
		if (summarys == null || summarys.length == 0)
			return;
		// The cast assumes the summaries of a compare report produce a CompareSummary total.
		CompareSummary totalSummary = (CompareSummary) BaseSummary.getTotalSummary(summarys);
		for (TreePropertyDialog.SelectNode node : nodes) {
			// Only the five result-type pages carry a type other than -1.
			if (node.getResultType() != -1) {
				String count = String.valueOf(totalSummary.getCount(node.getResultType()));
				if (node.getResultType() == CompareDiff.DIFF_TYPE_UNKNOWN) {
					// Unknown results show source and dest counts side by side instead of one
					// total, e.g. the source label then 2, a comma, the dest label then 3.
					count = Messages.getMessage("common.label.source") + totalSummary.getSourceUnknown() + "," + Messages.getMessage("common.label.dest") + totalSummary.getDestUnknown();
				}
				// For example a node with text Diff and count 7 gets the title Diff(7).
				node.setTitle(node.getText() + "(" + count + ")");

			}
		}
		// Redraws the tree so the new titles appear.
		selectTree.refresh();

	}

	protected String getGenerateSqlTitle(final int resultType) {
		// Returns the button and dialog title for the three result types that can generate SQL;
		// any other type gets an empty string.
		if (resultType == CompareDiff.DIFF_TYPE_DIFF)
			return Messages.getMessage("dts.dialog.compareReport.button.generateUpdateSql");
		else if (resultType == CompareDiff.DIFF_TYPE_LEFT)
			return Messages.getMessage("dts.dialog.compareReport.button.generateCreateSql");
		else if (resultType == CompareDiff.DIFF_TYPE_RIGHT)
			return Messages.getMessage("dts.dialog.compareReport.button.generateDropSql");
		return "";
	}

	protected boolean supportGenerateSql(final int resultType) {
		// Exactly the types that get a generate button in addDetailPage.
		if (resultType == CompareDiff.DIFF_TYPE_DIFF || resultType == CompareDiff.DIFF_TYPE_LEFT || resultType == CompareDiff.DIFF_TYPE_RIGHT)
			return true;
		else
			return false;
	}

	protected void openGenerateSqlDialog(final int resultType) {
		// Anonymous subclass; every nested override below reads the captured resultType.
		StorageTaskListDialog dialog = new StorageTaskListDialog(getShell(), pluginParam) {

			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setSize(650, 500);

			}

			public void initFilter(TaskFilter filter) {
				// Limits the list to the one result type and to the task types of the summaries,
				// sorted ascending, before the superclass applies the filter.
				filter.setResultList(Arrays.asList(resultType));
				List<Integer> taskTypes = new ArrayList<Integer>();
				for (BaseLogData data : CompareReportDialog.this.summarys) {
					taskTypes.add(((BaseSummary) data).getKey());
				}
				// 对任务类型排序
				Collections.sort(taskTypes);
				filter.setItemTypeList(taskTypes);
				super.initFilter(filter);
			}

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				// Created before the superclass buttons, so the preview button comes first in the
				// bar.
				createButton(parent, PREVIEW_DEFINE_BUTTON_ID, Messages.getMessage("dts.dialog.CompareResultDialog.viewDefineSqlButton.text"), true);
				super.createButtonsForButtonBar(parent);
			}

			@Override
			protected void buttonPressed(int buttonId) {

				// The preview opens a modal dialog and leaves the task list open, since the
				// superclass is not called for this id.
				if (buttonId == PREVIEW_DEFINE_BUTTON_ID) {
					// 显示生成的SQL语句
					BaseDtsDialog dlg = new BaseDtsDialog(getShell()) {

						@Override
						protected void configureShell(Shell shell) {
							super.configureShell(shell);
							shell.setText(getGenerateSqlTitle(resultType));
							shell.setSize(new Point(810, 660));
						}

						@Override
						protected Control createDialogArea(Composite parent) {
							final Composite rootComposite = (Composite) super.createDialogArea(parent);
							rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
							GridLayout gridLayout = new GridLayout();
							gridLayout.marginWidth = 0;
							gridLayout.marginHeight = 0;
							gridLayout.marginTop = 5;
							gridLayout.marginBottom = 5;
							rootComposite.setLayout(gridLayout);
							final CompareViewSqlComposite sqlComp = new CompareViewSqlComposite(rootComposite, CompareReportDialog.this.pluginParam) {

								@Override
								protected String getProcessSql() {
									try {
										// taskTv is cast to StorageTaskTableViewer; the SQL covers
										// only the row currently selected in the task table.
										return CompareReportDialog.this.dtsService.getCompareObjDiffSqls(CompareReportDialog.this.pluginParam, resultType, ((StorageTaskTableViewer) taskTv).getSelectedPosition());
									} catch (Exception e) {
										// On failure the error is shown and an empty string
										// returned, so the view shows no SQL instead of the
										// exception propagating.
										SimpleMessageDialog.openError(getShell(), e.getMessage() != null ? e.getMessage() : e.toString());
										return "";
									}
								}
							};
							sqlComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
							return rootComposite;

						}
					};
					if (dlg.open() == Dialog.OK) {
						return;
					}
				} else
					super.buttonPressed(buttonId);
			}

			@Override
			protected void afterok(List<MbbDataPosition> selectedList) {
				// With no rows chosen, an error is shown and no file dialog opens.
				if (selectedList.size() == 0) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.no.selectedObject"));
					return;
				}

				int fileType = GUIUtil.FILE_TYPE_SQL;
				// agentButton may be absent; only when it exists and is checked is the output a
				// zip instead of an SQL file.
				boolean remote = agentButton != null && agentButton.getSelection();
				if (remote) {
					fileType = GUIUtil.FILE_TYPE_ZIP;
				}

				// The lambda exports the chosen rows to the file name the user picked, under a
				// progress dialog titled with the button label.
				GUIUtil.saveToFileWithProgress(CompareReportDialog.this.getShell(), fileType, fileName -> {
					CompareReportDialog.this.dtsService.exportCompareObjDiffSqls(CompareReportDialog.this.pluginParam, fileName, resultType, selectedList);
					return true;
				}, getGenerateSqlTitle(resultType));
			}

		};
		dialog.open();

	}

	protected void exportGenerateSql(int select) {
		// Maps select 4, 5 and 6 to diff, left and right; any other value passes -1 as the result
		// type.
		int result = -1;
		if (select == 4) {
			result = CompareDiff.DIFF_TYPE_DIFF;
		} else if (select == 5) {
			result = CompareDiff.DIFF_TYPE_LEFT;
		} else if (select == 6) {
			result = CompareDiff.DIFF_TYPE_RIGHT;
		}
		openGenerateSqlDialog(result);
	}

	/**
	 * 比对结果page;
	 * 
	 * @param parent
	 */
	protected void addDetailPage(TreePropertyDialog.SelectNode parent, String title, int num, final int resultType) {
		// newPage adds the page, and the node is built with the same num, so nodes and pages keep
		// matching indexes.
		final Composite rootComposite = newPage(title);
		TreePropertyDialog.SelectNode node = new TreePropertyDialog.SelectNode(parent, title, false, rootComposite, num, resultType);
		parent.addChild(node);
		nodes.add(node);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 5;
		// Zero side margins with a 5-pixel top margin.
		rootComposite.setLayout(gridLayout);
		final CompareSummaryDetailComposite detailComposite = new CompareSummaryDetailComposite(rootComposite, pluginParam) {
			protected Composite createButtons(Composite rootComposite) {
				Composite btnComp = super.createButtons(rootComposite);
				// Types without SQL generation keep the superclass buttons unchanged.
				if (!supportGenerateSql(resultType))
					return btnComp;
				GridLayout layout = (GridLayout) btnComp.getLayout();
				// One more column so the new button sits in the same row as the existing ones.
				layout.numColumns++;
				GridData gd = new GridData(SWT.END, SWT.FILL, false, false);
				Button button = new Button(btnComp, SWT.PUSH);
				// The & before Y makes Alt+Y the mnemonic of the button.
				button.setText(getGenerateSqlTitle(resultType) + "(&Y)");
				button.setLayoutData(gd);
				button.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						openGenerateSqlDialog(resultType);
					}
				});
				// Stored so doInitPage can enable the button once the table is loaded.
				generateButtonMap.put(resultType, button);
				return btnComp;
			}

			// Hides the export button on every detail page.
			protected boolean isExpBtnVisible() {
				return false;
			}

		};
		detailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		detailComposite.hideStatusCombo(resultType);
		// Each result type is added once in addPages, so no composite is overwritten.
		detailCompMap.put(resultType, detailComposite);

	}

	@Override
	public boolean close() {
		// Drops the composite references before the superclass closes the dialog; the superclass
		// result is returned.
		detailCompMap.clear();
		return super.close();
	}

	protected void doInitPage(int index) {
		// Page 0 needs no setup, page 1 is set up by the superclass, and pages 2 to 6 are looked
		// up through nodes at the same index.
		if (index == 0)
			return;
		else if (index == 1) {
			super.doInitPage(index);
			return;
		}
		TreePropertyDialog.SelectNode node = nodes.get(index);

		// Summary keys sorted ascending, e.g. keys 5, 2, 3 become [2, 3, 5], passed with KEY_TOTAL
		// to the composite.
		List<Integer> taskTypes = new ArrayList<Integer>();
		for (BaseSummary data : summarys) {
			taskTypes.add(data.getKey());
		}
		// 对任务类型排序
		Collections.sort(taskTypes);
		detailCompMap.get(node.getResultType()).init(taskTypes, BaseSummary.KEY_TOTAL);
		// Only types that have a generate button; the total is read after init, so the button is
		// enabled only when the loaded table has rows.
		if (generateButtonMap.get(node.getResultType()) != null) {

			long taskCount = detailCompMap.get(node.getResultType()).getTableViewer().getTotal();
			generateButtonMap.get(node.getResultType()).setEnabled(taskCount > 0);
		}

	}

	protected void openExportDataSqlDialog(TaskFilter filter) {
		StorageTaskListDialog dialog = new StorageTaskListDialog(getShell(), pluginParam) {

			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setSize(650, 500);

			}

			public void initFilter(TaskFilter filter) {
				// Fixed to diff results on tables, whatever task types the summaries hold.
				filter.setResultList(Arrays.asList(CompareDiff.DIFF_TYPE_DIFF));
				filter.setItemTypeList(Arrays.asList(ItemType.TABLE));
				super.initFilter(filter);
			}

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				createButton(parent, PREVIEW_DEFINE_BUTTON_ID, Messages.getMessage("dts.dialog.CompareResultDialog.viewDefineSqlButton.text"), true);
				super.createButtonsForButtonBar(parent);
			}

			@Override
			protected void buttonPressed(int buttonId) {

				if (buttonId == PREVIEW_DEFINE_BUTTON_ID) {
					// 显示生成的SQL语句
					BaseDtsDialog dlg = new BaseDtsDialog(getShell()) {

						@Override
						protected void configureShell(Shell shell) {
							super.configureShell(shell);
							shell.setText(Messages.getMessage("dts.dialog.CompareEditSqlDialog.item.processSqlTabItem"));
							shell.setSize(new Point(810, 660));
						}

						@Override
						protected Control createDialogArea(Composite parent) {
							final Composite rootComposite = (Composite) super.createDialogArea(parent);
							rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
							GridLayout gridLayout = new GridLayout();
							gridLayout.marginWidth = 0;
							gridLayout.marginHeight = 0;
							gridLayout.marginTop = 5;
							gridLayout.marginBottom = 5;
							rootComposite.setLayout(gridLayout);
							final CompareViewSqlComposite sqlComp = new CompareViewSqlComposite(rootComposite, CompareReportDialog.this.pluginParam) {

								@Override
								protected String getProcessSql() {
									try {
										// Builds the data difference SQL for the row selected in
										// the task table.
										return CompareReportDialog.this.dtsService.getCompareDatasSql(CompareReportDialog.this.pluginParam, ((StorageTaskTableViewer) taskTv).getSelectedPosition());
									} catch (Exception e) {
										SimpleMessageDialog.openError(getShell(), e.getMessage() != null ? e.getMessage() : e.toString());
										return "";
									}
								}
							};
							sqlComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
							return rootComposite;

						}
					};
					if (dlg.open() == Dialog.OK) {
						return;
					}
				} else
					super.buttonPressed(buttonId);
			}

			@Override
			protected void afterok(List<MbbDataPosition> selectedList) {
				// With no rows chosen, an error is shown and nothing is exported.
				if (selectedList.size() == 0) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.no.selectedObject"));
					return;
				}

				// Here the agent choice is passed to the export call; the output is a zip file
				// either way.
				final boolean byAgent = agentButton != null && agentButton.getSelection();

				GUIUtil.saveToFileWithProgress(CompareReportDialog.this.getShell(), GUIUtil.FILE_TYPE_ZIP, fileName -> {
					CompareReportDialog.this.dtsService.exportCompareDatasSql(CompareReportDialog.this.pluginParam, fileName, selectedList, null, -1, byAgent);
					return true;
				}, Messages.getMessage("dts.dialog.CompareResultDialog.progress.export.title"));

			}

		};
		dialog.open();
	}

}
