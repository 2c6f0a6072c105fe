/*
 * Builds a read-only SWT dialog that shows one transfer task: its name and status, then, when the
 * task has an item, the object mapping, the chosen strategies, the column mapping, reflected
 * source-object properties and copy parameters, and finally any SQL or DDL text. The root
 * composite is a two-column grid, and each row helper fills both cells: a caption in the first and
 * a value control in the second, or one caption spanning both. createDialogArea adds the name and
 * status rows and then calls createTaskDetail, so rows appear in the order they are created. The
 * task and pluginParam fields are set once in the constructor and read by every row builder.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.highlight.HighlightTextViewer;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.tool.WorkbenchManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TaskDetailDialog extends BaseDtsDialog {
	protected DtsShowableTask task;
	protected PluginParam pluginParam;
	protected DtsApiService dtsService = new DtsApiService();

	public TaskDetailDialog(Shell parent, PluginParam pluginParam, DtsShowableTask task) {
		super(parent);
		this.task = task;
		this.pluginParam = pluginParam;
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(getTitle());
		shell.setImage(getParentShell().getImage());
		// The shell is given a size and then maximized, so it opens maximized; this runs before
		// super.configureShell, so the base class still gets the final shell.
		shell.setSize(910, 770);
		shell.setMaximized(true);
		super.configureShell(shell);
		// getContextId can be overridden, so a subclass can attach a different help context to the
		// same shell.
		String contextId = getContextId();
		WorkbenchManager.setHelp(shell, contextId);
	}

	protected String getTitle() {

		return Messages.getMessage("dts.dialog.TaskDetailDialog.title") + " - " + task.getTaskName();
	}

	protected String getContextId() {
		return "com.norrolix.dts.TransTaskDetailDialog";
	}

	@Override
	protected Control createContents(Composite parent) {
		// The cast expects the base class to have given the composite GridData; any other layout
		// data would throw ClassCastException. The width and height hints are applied before
		// pack() so that the shell is packed to 910 by 770.
		Composite composite = (Composite) super.createContents(parent);
		GridData layoutData = (GridData) composite.getLayoutData();
		layoutData.widthHint = 910;
		layoutData.heightHint = 770;
		getShell().pack();
		return composite;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NONE);
		// Two columns, one for captions and one for values; every row helper must fill both cells
		// to keep later rows aligned.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createRow(rootComposite, new String[] { Messages.getMessage("dts.dialog.TaskDetailDialog.row.name"),
				task.getTaskName() }, null);
		// Statuses the switch does not list keep the empty text and a null color. RUNNING also
		// keeps a null color, so createRow falls back to the gray value color for it.
		String status = "";
		Color color = null;
		switch (task.getTaskStatus()) {
		case WAITING:
			status = Messages.getMessage("resulttable.tableitem.waittoexecute");
			color = ColorFactory.getSystemColor(SWT.COLOR_DARK_YELLOW);
			break;
		case RUNNING:
			status = Messages.getMessage("resulttable.tableitem.executing");
			break;
		case ERROR:
			status = Messages.getMessage("resulttable.tableitem.failed");
			color = ColorFactory.getSystemColor(SWT.COLOR_RED);
			break;
		case CANCELED:
			status = Messages.getMessage("resulttable.tableitem.canceled");
			color = ColorFactory.getSystemColor(SWT.COLOR_DARK_YELLOW);
			break;
		case FINISHED:
			status = Messages.getMessage("resulttable.tableitem.finished");
			color = ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN);
			break;
		default:
			break;
		}

		createRow(rootComposite, new String[] { Messages.getMessage("dts.dialog.TaskDetailDialog.row.status"), status },
				color);
		createTaskDetail(rootComposite);
		return rootComposite;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void createTaskDetail(Composite rootComposite) {
		// With no item, only the DDL rows at the end can appear, and only for tasks that are not
		// COPY_DATA.
		BaseItem item = task.getItem();
		if (item != null) {
			// The object row is skipped when the plugin's source type is SQL. Schema items show
			// quoted schema names, for example "A"->"B"; other items show the full source and
			// destination object names.
			if (PluginId.getSource(pluginParam.getPluginId()) != DataSourceType.SQL) {
				createRow(rootComposite,
						new String[] { Messages.getMessage("dts.dialog.TaskDetailDialog.row.object"),
								item.getItemType() == ItemType.SCHEMA
										? "\"" + item.getSourceSchema() + "\"" + "->" + "\"" + item.getDestSchema()
												+ "\""
										: (item.getSourceObject().getFullObjectName() + "->"
												+ item.getDestObject().getFullObjectName()) },
						null);
			}
			createStrategyComp(rootComposite, item, Messages.getMessage("dts.dialog.TaskDetailDialog.row.strategies"),
					item.getStrategys());

			// The cast assumes that TABLE and QUERY items are TransformItem instances. The table
			// is built only when the column map is not empty.
			if ((item.getItemType() == ItemType.TABLE || item.getItemType() == ItemType.QUERY)) {
				TransformItem transformItem = (TransformItem) item;
				if (transformItem.getColumnsMap().size() > 0) {
					Label label = new Label(rootComposite, SWT.NONE);
					label.setText(Messages.getMessage("dts.dialog.TaskDetailDialog.row.columnMapping"));
					CommonTableViewer tableViewer = new CommonTableViewer(rootComposite,
							SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {

						@Override
						protected Object getColumnText(Object element, int columnIndex) {
							// Each map key is the destination column and each value is the source
							// column, so indexes 0 to 3 describe the source and 4 to 7 the
							// destination.
							Map.Entry<Column, Column> mapping = (Map.Entry<Column, Column>) element;
							Column destColumn = mapping.getKey();
							Column sourceColumn = mapping.getValue();
							switch (columnIndex) {

							case 0: {
								return sourceColumn.getColumnName();
							}
							case 1: {
								return sourceColumn.getColumnTypeName();
							}
							case 2: {
								// A precision or scale of -1 is shown as blank; any other value is
								// returned boxed, so a precision of 10 displays as 10.
								int i = sourceColumn.getPrecision();
								return i == -1 ? "" : i;
							}
							case 3: {
								int i = sourceColumn.getScale();
								return i == -1 ? "" : i;
							}
							case 4:
								return destColumn.getColumnName();
							case 5:
								return destColumn.getColumnTypeName();
							case 6: {
								int i = destColumn.getPrecision();
								return i == -1 ? "" : i;
							}
							case 7: {
								int i = destColumn.getScale();
								return i == -1 ? "" : i;
							}
							}
							return "";
						}

						@Override
						protected int getColumnStyle(int columnIndex) {
							if (columnIndex == 9) {
								return SWT.CENTER;
							}
							return SWT.LEFT;
						}

						@Override
						protected int getColumnWidth(int columnIndex) {

							return super.getColumnWidth(columnIndex);
						}

					};
					// The header order must match the column indexes handled in getColumnText.
					// Each row element is one Map.Entry from the column map.
					tableViewer.setElements(
							new String[] { Messages.getMessage("mappingtable.column.sourcename"),
									Messages.getMessage("datatypemapping.column.sourcedatatype"),
									Messages.getMessage("datatypemapping.column.sourceprecision"),
									Messages.getMessage("datatypemapping.column.sourcescale"),
									Messages.getMessage("mappingtable.column.destname"),
									Messages.getMessage("datatypemapping.column.destdatatype"),
									Messages.getMessage("datatypemapping.column.destprecision"),
									Messages.getMessage("datatypemapping.column.destscale"), },
							transformItem.getColumnsMap().entrySet().toArray());
					GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
					// The table fills the remaining space and never shrinks below 150 pixels.
					gridData.minimumHeight = 150;
					tableViewer.getTable().setLayoutData(gridData);
					tableViewer.getTable().setForeground(getValueColor());
				}
			}

			List<String> strs = new ArrayList<String>();
			if (item.getItemType() == ItemType.SEQUENCE
					|| item.getItemType() == ItemType.SYNONYM_PUBLIC
					|| item.getItemType() == ItemType.SYNONYM_PRIVATE
					|| item.getItemType() == ItemType.TRIGGER) {
				// list the source object's non-array getter values, skipping body text
				Method[] methods = item.getSourceObject().getClass().getDeclaredMethods();
				// getDeclaredMethods returns only methods declared on the concrete class, not
				// inherited ones, and in no fixed order, so the listed properties can appear in
				// any order.
				for (Method method : methods) {
					String name = method.getName();
					if (!(name.startsWith("get") || name.startsWith("is")) || name.toLowerCase().contains("body")) {
						continue;
					}
					// The get or is prefix is stripped from the method name, so a getter named
					// getMinValue that returns 1 becomes the text MinValue:1.
					String property = "";
					if (name.startsWith("get")) {
						property = name.substring(3);
					}
					if (name.startsWith("is")) {
						property = name.substring(2);
					}
					Object value = null;
					// Any Throwable from the reflective call is swallowed and leaves value null,
					// so that method is skipped; array results are skipped by continuing.
					try {
						value = ReflectUtil.executeMethod(item.getSourceObject(), method.getName());
						if (value != null && value.getClass().isArray()) {
							continue;
						}
					} catch (Throwable e) {
					}
					if (value != null) {
						property += ":" + value;
						strs.add(property);
					}
				}
				// Synonym properties are laid out two per line; sequence and trigger properties
				// five per line.
				if (strs.size() > 0) {
					createMultiValueRow(rootComposite, Messages.getMessage("dts.dialog.TaskDetailDialog.row.sourceObj"),
							strs, item.getItemType() != ItemType.SYNONYM_PUBLIC
									&& item.getItemType() != ItemType.SYNONYM_PRIVATE ? 5 : 2,
							null);
				}
			}
			// Copy parameters are shown only for COPY_DATA tasks. A SQL-source plugin gets just
			// the batch and parallel rows, one value per line.
			if (task.getTaskType() == TaskType.COPY_DATA) {
				if (PluginId.getSource(pluginParam.getPluginId()) == DataSourceType.SQL) {
					createMultiValueRow(rootComposite, Messages.getMessage("dts.dialog.TaskDetailDialog.row.batchPara"),
							Arrays.asList(task.getBatchParamStr()), 1, null);
					createMultiValueRow(rootComposite,
							Messages.getMessage("dts.dialog.TaskDetailDialog.row.parallelPara"),
							Arrays.asList(task.getParallelStr()), 1, null);
				} else {
					// For copy tasks, getSourceSql holds the select query. The same getter holds
					// DDL for the other task types at the end of the method.
					String selectSql = task.getSourceSql();
					if (selectSql != null) {
						createSqlRow(rootComposite,
								Messages.getMessage("dts.dialog.TaskDetailDialog.row.sourceQuery"), selectSql,
								getValueColor());
					}
					boolean useFldr = false;
					boolean multiFldr = false;

					// The fldr flags are read from the task only when the destination id equals 1;
					// otherwise both stay false and the row shows the false text.
					if (PluginId.getDest(pluginParam.getPluginId()) == 1) {
						useFldr = task.isUseFldr();
						multiFldr = task.isMultiFldr();
					}
					// When both flags are set, the value is the true text followed by a comma and
					// the multi_fldr strategy name.
					createRow(rootComposite,
							new String[] { Messages.getMessage("dts.dialog.TaskDetailDialog.row.fldr"),
									useFldr ? (Messages.getMessage("bool.true")
											+ (multiFldr ? "," + Messages.getMessage(
													"dts.transformstrategy.name.multi_fldr") : "")) : Messages.getMessage("bool.false") },
							getValueColor());
					createMultiValueRow(rootComposite, Messages.getMessage("dts.dialog.TaskDetailDialog.row.batchPara"),
							Arrays.asList(task.getBatchParamStr()), 3, null);
					createMultiValueRow(rootComposite,
							Messages.getMessage("dts.dialog.TaskDetailDialog.row.parallelPara"),
							Arrays.asList(task.getParallelStr()), 2, null);
					// The destination insert statement is shown only when fldr is not used.
					if (!useFldr) {
						String insertSql = task.getDestSql();
						if (insertSql != null) {
							createSqlRow(rootComposite,
									Messages.getMessage("dts.dialog.TaskDetailDialog.row.destInsert"), insertSql,
									getValueColor());
						}
					}
				}
			}
		}
		// These DDL rows sit outside the item check, so a non-copy task with no item can still
		// show its SQL.
		if ((task.getTaskType() != TaskType.COPY_DATA) && StringUtil.isNotEmpty(task.getSourceSql())) {
			createSqlRow(rootComposite, Messages.getMessage("dts.dialog.TaskDetailDialog.row.sourceDdl"),
					task.getSourceSql(), getValueColor());
		}
		if ((task.getTaskType() != TaskType.COPY_DATA) && StringUtil.isNotEmpty(task.getDestSql())) {
			createSqlRow(rootComposite, Messages.getMessage("dts.dialog.TaskDetailDialog.row.destDdl"),
					task.getDestSql(), getValueColor());
		}
	}

	/**
	 * Builds the strategies row from the item's strategy configs, six names per line, and
	 * highlights in dark blue whichever matches the strategy tied to the task's type.
	 */
	protected void createStrategyComp(Composite rootComposite, BaseItem item, String tipName,
			List<StrategyConfig> strategies) {
		// A null or empty list adds no row at all, so the grid gets neither the caption nor the
		// value cell.
		if (strategies == null || strategies.size() == 0) {
			return;
		}
		List<String> strategiesNames = new ArrayList<String>();
		List<Color> colors = new ArrayList<Color>();
		StrategyConfig taskStrategy = ObjectStrategyConfigs.getStrategy(task.getTaskType());
		Map<String,String> strategyShowNameMap = Globals.getStrategyShowNameMap(item.getItemType(),strategies.toArray(new StrategyConfig[0]));
		for (StrategyConfig strategy : strategies) {
			// Because && binds tighter than ||, a config is skipped when its value is null and it
			// is not destIfExist, when it is one of the batch, fldr or parallel configs, or when
			// it is a boolean set to false.
			if (strategy.getValue() == null
					&& !StrategyConfigs.equal(strategy, ObjectStrategyConfigs.destIfExist)
					|| StrategyConfigs.equal(ObjectStrategyConfigs.dataBatch, strategy)
					|| StrategyConfigs.equal(ObjectStrategyConfigs.fldrOption, strategy)
					|| StrategyConfigs.equal(ObjectStrategyConfigs.parallelExp, strategy)
					|| StrategyConfigs.equal(ObjectStrategyConfigs.parallelImp, strategy)
					|| (strategy.getType() == StrategyConfig.TYPE_BOOL && !(Boolean) strategy.getValue())) {
				continue;
			}
			// The schema object strategies config holds a set of Strategy values, and each gets
			// its own label, looked up in the show-name map by enum name. Only CREATE is
			// highlighted, and only when the task's strategy is the create config.
			if (StrategyConfigs.equal(strategy, ObjectStrategyConfigs.schObjectStrategys)) {
				@SuppressWarnings("unchecked")
				Set<Strategy> stras = (Set<Strategy>) strategy.getValue();
				for (Strategy stra : stras) {
					String str = strategyShowNameMap.get(stra.name());
					strategiesNames.add(str);

					if (taskStrategy != null
							&& ObjectStrategyConfigs.equal(ObjectStrategyConfigs.create, taskStrategy)
							&& stra == Strategy.CREATE) {
						colors.add(ColorFactory.getSystemColor(SWT.COLOR_DARK_BLUE));
					} else
						colors.add(getValueColor());
				}
			} else {
				// Other configs are looked up by config name and highlighted when they equal the
				// task's strategy.
				String str = strategyShowNameMap.get(strategy.getName());
				strategiesNames.add(str);
				if (taskStrategy != null && ObjectStrategyConfigs.equal(strategy, taskStrategy)) {
					colors.add(ColorFactory.getSystemColor(SWT.COLOR_DARK_BLUE));
				} else
					colors.add(getValueColor());
			}
		}
		// Names and colors are added in pairs, so the two lists stay index-aligned, as
		// createMultiValueRow expects.
		createMultiValueRow(rootComposite, tipName, strategiesNames, 6, colors);
	}

	/**
	 * Delegates to Globals for the display name of a config for the given item type.
	 */
	protected String getStrategyName(StrategyConfig strategy,int itemType) {
		return Globals.getObjectStrategyConfigShowName(itemType,strategy);
	}

	/**
	 * Default foreground for value text whenever a caller passes no color.
	 */
	protected Color getValueColor() {
		return ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY);
	}

	/**
	 * Same as the full overload with a margin height of 0.
	 */
	protected void createMultiValueRow(Composite rootComposite, String name, List<String> values, int rowNum,
			List<Color> colors) {
		createMultiValueRow(rootComposite, name, values, rowNum, colors, 0);
	}

	/**
	 * Adds a caption cell, then a nested composite whose grid has rowNum columns, so the values
	 * wrap after every rowNum labels.
	 */
	protected void createMultiValueRow(Composite rootComposite, String name, List<String> values, int rowNum,
			List<Color> colors, int marginHeight) {
		Label label = new Label(rootComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		label.setText(name);
		Composite strategyComp = new Composite(rootComposite, SWT.NONE);
		strategyComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gridLayout = new GridLayout(rowNum, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = marginHeight;
		strategyComp.setLayout(gridLayout);
		for (int i = 0; i < values.size(); i++) {
			label = new Label(strategyComp, SWT.NONE);
			label.setText(values.get(i));
			// Colors are matched by index; values with no matching color, or every value when
			// colors is null, use the value color.
			if (colors != null && i < colors.size()) {
				label.setForeground(colors.get(i));
			}else {
				label.setForeground(getValueColor());
			}
		}
	}

	/**
	 * Adds a caption and a read-only highlighted text viewer that fills and grows with the dialog,
	 * at least 100 pixels tall.
	 */
	private void createSqlRow(Composite rootComposite, String name, String sql, Color foreColor) {
		Label label = new Label(rootComposite, SWT.NONE);
		label.setText(name);
		HighlightTextViewer textViewer = new HighlightTextViewer(rootComposite,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		textViewer.setEditable(false);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.minimumHeight = 100;
		textViewer.getControl().setLayoutData(gridData);
		textViewer.setText(sql);
		textViewer.setTextColor(foreColor);
	}

	/**
	 * row[0] is the caption. If there is no second entry, the caption spans both columns and no
	 * value cell is made.
	 */
	protected void createRow(Composite rootComposite, String[] row, Color foreColor) {
		Label nameLabel = new Label(rootComposite, SWT.NONE);
		nameLabel.setText(row[0]);
		if (row.length < 2) {
			nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
			return;
		}

		// The value is a non-editable Text instead of a Label, so it stays selectable. It gets no
		// layout data, so it keeps the grid's default size.
		Text valueLabel = new Text(rootComposite, SWT.NONE);
		valueLabel.setText(row[1]);
		valueLabel.setEditable(false);
		if (foreColor != null) {
			valueLabel.setForeground(foreColor);
		} else {
			valueLabel.setForeground(getValueColor());
		}

	}

	/**
	 * Only calls the base implementation.
	 */
	@Override
	protected void okPressed() {
		super.okPressed();
	}

}
