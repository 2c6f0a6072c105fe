/*
 * Lists per-statement estimate results of a task in a paged table, under a summary line and a
 * filter combo plus text box. createDialogArea builds the label, filters and table, and
 * afterCreate fills the first page. Each later change to the combo, the text or the pager calls
 * refresh, which either pages the full statistics list or rebuilds sqlStatistics from the entries
 * isFilter accepts. Title, summary message key, column titles, cell text and double-click handling
 * come from protected methods that here return null or do nothing. Result codes 1, 2, 3 and 0 map
 * to combo indices 1 to 4 and to the colour of column 1.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.PageComposite;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.model.estimate.EstimateStatistics;
import com.norrolix.dts.plugin.support.task.estimate.BaseEstimateTask;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BaseEstimateTaskDetailDialog extends BaseDtsDialog {
	protected EstimateStatistics estimateStatistics;

	protected Text filterText;
	protected CommonTableViewer table;
	protected Combo filterCombo;

	/**
	 * This list is a reusable buffer for the filtered rows; refresh clears and refills it on each
	 * filtered pass.
	 */
	protected List<EstimateStatistic> sqlStatistics = new ArrayList<EstimateStatistic>();
	protected PageComposite pageComposite;
	protected BaseEstimateTask task;

	@Override
	protected void afterCreate() {

		// refresh reads filterText, filterCombo, table and pageComposite, so it can only run once
		// createDialogArea has built them.
		refresh();
	}

	public BaseEstimateTaskDetailDialog(Shell parent, EstimateStatistics estimateStatistics, BaseEstimateTask task) {
		super(parent);
		this.estimateStatistics = estimateStatistics;
		this.task = task;
	}

	/**
	 * getTitle, getCompatibleLabel, getTableColumnText and getColumnTitle return null in this
	 * class, and doublickClickAction does nothing; overriding them supplies the dialog's text,
	 * columns and double-click behaviour.
	 */
	protected String getTitle() {
		return null;
	}

	protected String getCompatibleLabel() {
		return null;
	}

	protected Object getTableColumnText(EstimateStatistic sqlStatistic, int columnIndex) {
		return null;
	}

	protected String[] getColumnTitle() {
		return null;
	}

	protected void doublickClickAction() {

	}

	@Override
	protected void configureShell(Shell shell) {
		// Title and size are set before the base configuration runs, and the icon is borrowed from
		// the parent shell.
		shell.setText(getTitle());
		shell.setImage(this.getParentShell().getImage());
		shell.setSize(800, 600);
		super.configureShell(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);

		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rootComposite.setLayout(new GridLayout(1, false));

		Label label = new Label(rootComposite, SWT.NONE);
		// The message arguments are the total, then the counts for results 1, 2, 3 and 0, then the
		// compatibility ratio. This matches the combo order of fully compatible, convertible,
		// incompatible and unknown.
		label.setText(Messages.getMessage(getCompatibleLabel(),
				new Object[] {
				estimateStatistics.getTotal(),
				estimateStatistics.getStatusSum(1),
				estimateStatistics.getStatusSum(2),
				estimateStatistics.getStatusSum(3),
				estimateStatistics.getStatusSum(0),
				estimateStatistics.getCompatiableRatio()
							}));
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));

		createButtons(rootComposite);
		Composite tableComposite = new Composite(rootComposite, SWT.NONE);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableComposite.setLayout(new GridLayout(1, false));

		createTable(tableComposite);
		return rootComposite;
	}

	protected void createButtons(Composite rootComposite) {
		Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		btnComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		filterCombo = new Combo(btnComposite, SWT.BORDER| SWT.READ_ONLY);
		filterCombo.setItems(new String[] { Messages.getMessage("dts.estimate.result.all"),
				Messages.getMessage("estimate.task.result.totalcompatible"),
				Messages.getMessage("estimate.task.result.transformcompatible"),
				Messages.getMessage("estimate.task.result.incompatible"),
				Messages.getMessage("estimate.task.result.unknow")});
		// Index 0 means no status filter, and refresh treats it as the unfiltered case.
		filterCombo.select(0);
		// Both filters reset the pager to page 1 before refreshing, so a narrower result set is
		// not asked for a page beyond its end.
		filterCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// 首先切换到第一页
				pageComposite.setCurPageNumber(1L);
				refresh();
			}
		});

		filterText = new Text(btnComposite, SWT.BORDER);
		GridData gridData=new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.widthHint=100;
		filterText.setLayoutData(gridData);
		filterText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// 首先切换到第一页
				pageComposite.setCurPageNumber(1L);
				refresh();
			}
		});

	}

	protected void createTable(Composite rootComposite) {
		table = new CommonTableViewer(rootComposite) {
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				EstimateStatistic sqlStatistic = (EstimateStatistic) element;
				return getTableColumnText(sqlStatistic, columnIndex);
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				// The first column is 500 wide and left-aligned. All other columns are 160 wide
				// with the base style.
				switch (columnIndex) {
				case 0:
					return 500;
				default:
					return 160;
				}
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 0) {
					return SWT.LEFT;
				} else {
					return super.getColumnStyle(columnIndex);
				}
			}

			@Override
			protected Color getColumnForeground(Object element, int columnIndex) {
				// Only column 1 is coloured, by the row's estimate result via doGetColor.
				if (columnIndex == 1) {
					return doGetColor((EstimateStatistic) element);
				} else {
					return super.getColumnForeground(element, columnIndex);
				}
			}
		};
		table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Headers come from getColumnTitle, and the table starts empty until afterCreate calls
		// refresh.
		table.setElements(getColumnTitle(), new Object[] {});
		
		// The double-click hook runs after table exists, so an override can attach listeners to
		// it.
		doublickClickAction();

		ScrolledComposite scrolledComposite = new ScrolledComposite(rootComposite, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		scrolledComposite.setLayout(gridLayout);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Composite btnComposite = new Composite(scrolledComposite, SWT.NONE);
		gridLayout = new GridLayout(12, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, false, false);
		btnComposite.setLayoutData(gridData);

		// The pager shows 50 rows per page. Each page change calls refresh, which re-applies the
		// current filters before paging.
		pageComposite = new PageComposite(btnComposite, 50) {
			@Override
			protected void refreshData() {
				refresh();
			}
		};
		scrolledComposite.setContent(btnComposite);
		// The minimum size is computed from the pager's preferred size, so the scrolled area
		// scrolls rather than clipping it.
		scrolledComposite.setMinSize(btnComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}

	private void refresh() {
		// With empty text and "all" selected, the whole statistics list is paged directly without
		// copying into sqlStatistics.
		if (StringUtil.isEmpty(filterText.getText()) && filterCombo.getSelectionIndex() == 0) {
			table.setElements(pageComposite.page(estimateStatistics.getEstimateStatistics().toArray()));
		} else {
			sqlStatistics.clear();
			for (EstimateStatistic sqlStatistic : estimateStatistics.getEstimateStatistics()) {
				if (isFilter(sqlStatistic)) {
					sqlStatistics.add(sqlStatistic);
				}
			}
			// 将符合条件的语句加入列表
			table.setElements(pageComposite.page(sqlStatistics.toArray()));
		}
	}

	private boolean isFilter(EstimateStatistic sqlStatistic) {
		// A statistic passes the status filter when its result matches the selected index: 1→1,
		// 2→2, 3→3, 4→0. Index 0 accepts any result.
		switch (filterCombo.getSelectionIndex()) {
		case 1:
			// 全兼容
			if (1 != sqlStatistic.getEstimateResult()) {
				return false;
			}
			break;
		case 2:
			// 转换兼容
			if (2 != sqlStatistic.getEstimateResult()) {
				return false;
			}
			break;
		case 3:
			// 不兼容
			if (3 != sqlStatistic.getEstimateResult()) {
				return false;
			}
			break;
		case 4:
			// 未知
			if (sqlStatistic.getEstimateResult() != 0) {
				return false;
			}
			break;
		default:
			break;
		}
		// With filter text present, a row whose source SQL contains the text passes. If the source
		// SQL is non-empty but lacks the text, the row fails. If the source SQL is empty, the row
		// passes unless its non-empty file name lacks the text.
		if (StringUtil.isNotEmpty(filterText.getText())) {
			if (!sqlStatistic.getSourceSql().contains(filterText.getText())) {
				if (StringUtil.isNotEmpty(sqlStatistic.getSourceSql())&& !sqlStatistic.getSourceSql().contains(filterText.getText())) {
					return false;
				} else if (StringUtil.isNotEmpty(sqlStatistic.getFileName())&& !sqlStatistic.getFileName().contains(filterText.getText())) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The only button in the bar is the OK button, relabelled as a close button.
		getOkButton().setText(Messages.getMessage("common.button.close"));
	}

	/**
	 * Returning false leaves the dialog with just the close button.
	 */
	protected boolean hasCancelButton() {
		return false;
	}

	/**
	 * Result 1 is blue, 2 dark green, 3 red, and 0 or any other value black.
	 */
	protected Color doGetColor(EstimateStatistic sqlStatistic) {
		switch (sqlStatistic.getEstimateResult()) {
		case 0:
			return ColorFactory.getSystemColor(SWT.COLOR_BLACK);
		case 1:
			return ColorFactory.getSystemColor(SWT.COLOR_BLUE);
		case 2:
			return ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN);
		case 3:
			return ColorFactory.getSystemColor(SWT.COLOR_RED);
		default:
			return ColorFactory.getSystemColor(SWT.COLOR_BLACK);
		}
	}
}
