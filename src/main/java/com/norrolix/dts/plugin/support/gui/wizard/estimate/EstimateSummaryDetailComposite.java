/*
 * Detail view of estimate results: a paged table of storage tasks with a name filter, an
 * object-type combo and a result-status combo. The constructor sets the column names, choosing the
 * remote set when agent infos exist, and init loads the type combo. The table asks doBuildFilter
 * for its filter and getStorageTasks for each page of 100 tasks. Column text, widths and result
 * colors come from the anonymous table subclass.
 */
package com.norrolix.dts.plugin.support.gui.wizard.estimate;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.StorageTaskTableViewer;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseTaskFilter;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.wizard.BaseSummaryDetailComposite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class EstimateSummaryDetailComposite extends BaseSummaryDetailComposite {

	public EstimateSummaryDetailComposite(Composite comp, PluginParam pluginParam) {
		super(comp, pluginParam);

		// The remote column set is chosen when agent infos are present and non-empty; a null or
		// empty array gives the local set.
		table.setElements(getColumnNames(
				pluginParam.getAgentInfos() != null && pluginParam.getAgentInfos().length > 0 ? true : false),
				new Object[] {});
	}

	@Override
	protected String[] getColumnNames(boolean remote) {
		return ReportGenerator.getSummaryDetailColumns(PluginType.ESTIMATE, remote);
	}

	@Override
	public void init(List<Integer> summaryKeys, int summaryKey) {
		// Each type's display name is both the combo text and the key under which its numeric type
		// is stored, so doBuildFilter can map the shown text back to the type.
		for (int objectType : summaryKeys) {
			filterCombo.add(Globals.getItemTypeName(objectType, false));
			filterCombo.setData(Globals.getItemTypeName(objectType, false), objectType);
		}
		filterCombo.setText(Globals.getItemTypeName(summaryKey, false));
	}

	@Override
	protected void openDetailDialog(Object element) {
		GUIUtil.openDetailDialog(getShell(), pluginParam, element);
	}

	@Override
	protected String[] getStatusStrs() {
		// Labels line up by index with getStatus: index 0 is the status heading paired with -1,
		// then results 1, 2, 3 and 0.
		return new String[] { Messages.getMessage("dte.dialog.EstimateReportDialog.object.status"),
				Globals.getEstimateResultName(1),
				Globals.getEstimateResultName(2),
				Globals.getEstimateResultName(3),
				Globals.getEstimateResultName(0) };
	}

	@Override
	protected int[] getStatus() {
		return new int[] { -1, 1, 2, 3, 0 };
	}

	@Override
	protected StorageTaskTableViewer createTable(Composite rootComposite) {
		StorageTaskTableViewer table = new StorageTaskTableViewer(rootComposite, 2826, pluginParam) {
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				StorageTask task = (StorageTask) element;
				BaseItem item = task.getItem();
				if (columnIndex == 0) {
					String name = "";
					// A null item yields null; otherwise the schema is prefixed unless empty or
					// the item is itself a schema, e.g. schema HR and name EMP give HR.EMP, and
					// names longer than 1000 characters are cut to 1000.
					if (item == null) {
						return null;
					}
					if (StringUtil.isNotEmpty(item.getSourceSchema()) && item.getItemType() != ItemType.SCHEMA) {
						name = item.getSourceSchema();
						name += ".";
					}
					name += item.getSourceObjectName();

					if (name.length() > 1000) {
						return name.substring(0, 1000);
					} else {
						return name;
					}
				} else if (columnIndex == 1) {
					if (item == null) {
						return null;
					}
					String type = Globals.getItemTypeName(item.getItemType(), false);
					// Tables with a non-empty table-type list get those types appended in
					// parentheses; SQL and slow SQL items get their SQL type string when any SQL
					// types are recorded.
					if (item.getItemType() == ItemType.TABLE
							&& ((EstimateItem) item).getTableInfo() != null
							&& ((EstimateItem) item).getTableInfo().getTableTypeList() != null
							&& ((EstimateItem) item).getTableInfo().getTableTypeList().size() > 0) {
						type += "(" + Globals.getEstimateTableInfoNameList(
								((EstimateItem) item).getTableInfo().getTableTypeList()) + ")";
					} else if (item.getItemType() == ItemType.SQL
							|| item.getItemType() == ItemType.SLOW_SQL) {
						if (((EstimateItem) item).getEstimateStatistic().getSqlTypes().size() > 0) {
							type += "(" + ((EstimateItem) item).getEstimateStatistic().getSqlTypeStr() + ")";
						}
					}
					return type;
				} else if (columnIndex == 2) {
					return Globals.getEstimateResultName(task.getResult());
				} else if (columnIndex == 3) {
					return BaseExecutor.getTimeStr(task.getTotalTime());
				} else if (columnIndex == 4) {
					// An empty source means local execution, shown with the local-source label.
					return CStringUtil.isNotEmpty(task.getSource()) ?
							task.getSource() : Messages.getMessage("dts.page.executeSimplePage.remote.source.local");
				}
				return null;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				// Columns 0 to 6 have fixed widths; any other index falls back to the inherited
				// width.
				switch (columnIndex) {
				case 0:
					return 320;
				case 1:
					return 150;
				case 2:
					return 80;
				case 3:
					return 100;
				case 4:
					return 70;
				case 5:
					return 70;
				case 6:
					return 150;
				}
				return super.getColumnWidth(columnIndex);
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 0) {
					return SWT.LEFT;
				}
				return super.getColumnStyle(columnIndex);
			}

			@Override
			protected Image getColumnImage(Object element, int columnIndex) {
				return super.getColumnImage(element, columnIndex);
			}

			@Override
			protected int getPageSize() {
				return 100;
			}

			@Override
			protected BaseFilter buildFilter() {
				return EstimateSummaryDetailComposite.this.doBuildFilter();
			}

			@Override
			protected PageDatas<StorageTask> doGetPageDatas(PluginParam pluginpram, long curPageNumber, long pageSize,
					BaseTaskFilter filter) {
				return EstimateSummaryDetailComposite.this.getStorageTasks(pluginpram, curPageNumber, pageSize, filter);
			}

			@Override
			protected Color getColumnForeground(Object element, int columnIndex) {
				if (columnIndex == 2) {
					StorageTask task = (StorageTask) element;
					// Result colors: 0 dark yellow, 1 dark green, 2 blue, 3 red; any other result,
					// and every column except 2, takes the inherited color.
					switch (task.getResult()) {
					case 0:
						return ColorFactory.getSystemColor(SWT.COLOR_DARK_YELLOW);
					case 1:
						return ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN);
					case 2:
						return ColorFactory.getSystemColor(SWT.COLOR_BLUE);
					case 3:
						return ColorFactory.getSystemColor(SWT.COLOR_RED);
					}
				}
				return super.getColumnForeground(element, columnIndex);
			}
		};
		table.createButtons(rootComposite, false, false, false, true, false, null, true);
		return table;
	}

	protected BaseFilter doBuildFilter() {
		TaskFilter filter = new TaskFilter();
		filter.setTaskName(StringUtil.trim(filterText.getText()));
		// The current combo text must have a stored type, because unboxing a missing value throws
		// NullPointerException.
		int itemType = (int) filterCombo.getData(filterCombo.getText());
		// -2 表示全部对象类型
		if (itemType == -2) {
			String[] items = filterCombo.getItems();
			List<Integer> itemTypes = new ArrayList<Integer>();
			for (String item : items) {
				itemTypes.add((Integer) filterCombo.getData(item));
			}
			filter.setItemTypeList(itemTypes);
		} else {
			filter.setItemTypeList(Arrays.asList(itemType));
		}

		int[] statuses = getStatus();
		int selectionIndex = statusCombo.getSelectionIndex();
		// Status index 0 (value -1) sets no result filter; index 2, for example, gives statuses[2]
		// = 2 and filters on result 2.
		if (selectionIndex == 0) {
			filter.setResultList(null);
		} else {
			filter.setResultList(Arrays.asList(statuses[statusCombo.getSelectionIndex()]));
		}

		return filter;
	}
}
