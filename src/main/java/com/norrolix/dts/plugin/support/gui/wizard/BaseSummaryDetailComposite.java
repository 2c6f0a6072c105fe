/*
 * Shows the storage tasks of one plugin execution in a paged table and lets the user narrow them
 * by name text, task type, status and agent, or export them to a file. Every filter widget calls
 * refresh when it changes, and the table reloads its rows. The table's buildFilter reads the
 * current widget values, and its doGetPageDatas calls back into getStorageTasks, which can limit
 * the request to one agent. The constructor builds the filter row before the table, so the widget
 * fields exist before the table reads them, and init fills the type combo afterwards.
 * Double-clicking a row opens a detail dialog, and clicking the status cell of an errored,
 * canceled or warned task opens a task view.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.gui.StorageTaskTableViewer;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseTaskFilter;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PageDatas;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 通用的查看执行任务详情可视化组件
 */
public class BaseSummaryDetailComposite extends Composite {
	/** 输入的文本过滤器 */
	protected Text filterText;
	/** 与任务有关的表格 */
	protected StorageTaskTableViewer table;
	/** 对象类型下拉列表 */
	protected Combo filterCombo;
	/** 执行状态下拉列表 */
	protected Combo statusCombo;
	/** 代表当前对应的工程 */
	protected String projectName;
	/** 工程ID */
	protected long projectId;
	/** 代表等待执行的图标 */
	private static final Image waitingImage = ImageFactory.getImage(Images.WAITING);
	/** 代表正在执行的图标 */
	private static final Image executingImage = ImageFactory.getImage(Images.EXECUTING);
	/** 代表执行完成的图标 */
	private static final Image finishImage = ImageFactory.getImage(Images.FINISH);
	/** 代表取消执行的图标 */
	private static final Image cancelImage = ImageFactory.getImage(Images.CANCEL);
	/** 代表执行失败的图标 */
	private static final Image errorImage = ImageFactory.getImage(Images.ERROR);
	/** 代表当前的语言环境 */
	protected Locale locale;
	/** 代表指定的光标 */
	private Cursor handCursor;
	/** 导出对象按钮 */
	protected Button exportObjBtn;
	/** 代表转换的服务接口 */
	protected DtsApiService dtsService;
	/** 表格数据使用 */
	protected PluginParam pluginParam;
	/**
	 * Agent filter combo. It is visible only when the execution has more than one agent, and
	 * getStorageTasks ignores it while it is hidden.
	 */
	private Combo filterAgentCombo;
	/**
	 * Maps each agent combo label to its agent. The "all" label maps to null, which
	 * getStorageTasks reads as "no agent narrowing"; if two agents share a label, the later one
	 * wins here while the combo lists both.
	 */
	private Map<String, DtsAgentInfo> filterAgentMap = new HashMap<>();

	public BaseSummaryDetailComposite(Composite parent, PluginParam pluginParam) {
		super(parent, SWT.NONE);
		// getLocale returns null only when parsing throws, and getColumnImage checks for that null
		// before comparing languages.
		locale = getLocale();
		this.dtsService = new DtsApiService();
		// This must be assigned before createButtons runs, because createButtons reads the agent
		// list and plugin type from it.
		this.pluginParam = pluginParam;

		this.setLayout(new GridLayout(1, false));
		// 搜索 导出对象按钮
		this.createButtons(this);

		Composite tableComposite = new Composite(this, SWT.NONE);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableComposite.setLayout(new GridLayout(1, false));

		// 创建表格
		this.table = createTable(tableComposite);
		this.table.setExecuteInfo(pluginParam.getExecuteId(), pluginParam.getAgentInfos());
		this.table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		// 设置表格的参数
		boolean remote = pluginParam.getAgentInfos() != null && pluginParam.getAgentInfos().length > 0;
		// The table starts with no elements, and rows arrive later through the paging data source.
		this.table.setElements(getColumnNames(remote), new Object[0]);

		this.table.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// A double-click with no selected row does nothing.
				Object[] elements = table.getSelectionElements();
				if (elements == null || elements.length == 0) {
					return;
				}

				int[] selectedIndices = table.getSelectionIndices();
				// For compare plugins, the task id at the first selected index is turned into a
				// data position and stored on the task before the dialog opens. If no position can
				// be built from that key, no dialog opens at all.
				if (pluginParam.getPluginType() == PluginType.COMPARE && selectedIndices.length > 0) {
					StorageTask task = (StorageTask) elements[0];
					MbbDataPosition position = MbbDataPosition.keyToObject(table.getTaskId(selectedIndices[0]));
					if (position == null) {
						return;
					}
					task.setPosition(position.getId());
				}
				// 打开转换结果所对应的详细界面
				openDetailDialog(elements[0]);
			}
		});
	}

	@Override
	public void dispose() {
		// 回收资源
		if (this.handCursor != null) {
			this.handCursor.dispose();
		}

		super.dispose();
	}

	/**
	 * @return 返回当前的语言环境
	 */
	protected Locale getLocale() {
		// Reads the "nl" system property as language_country, split at the first underscore. For
		// example, "zh_CN" gives ("zh","CN"), "en" gives ("en",""), and "en_" gives ("en","").
		// Without the property it falls back to the JVM default locale.
		try {
			String nl = System.getProperty("nl");
			if (nl != null) {
				String language = null;
				String country = null;
				if (nl.indexOf('_') != -1) {
					language = nl.substring(0, nl.indexOf('_'));
					country = nl.substring(nl.indexOf('_') + 1);
				} else {
					language = nl;
					country = "";
				}

				return new Locale(language, country);
			} else {
				return Locale.getDefault();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 打开转换结果所对应的详情对话框
	 * 
	 * @param element 转换结果对应的对象
	 */
	protected void openDetailDialog(Object element) {
		GUIUtil.openDetailDialog(getShell(), this.pluginParam, element);
	}

	/**
	 * 初始化对象类型
	 */
	public void init(List<Integer> summaryKeys, int summaryKey) {
		// Each display name is both added as an item and used as the data key for its numeric
		// type, so the filters can map the combo text back to the key with getData. A duplicate
		// name adds a second item but keeps only the last key.
		for (int taskKey : summaryKeys) {
			filterCombo.add(Globals.getTaskTypeName(taskKey));
			filterCombo.setData(Globals.getTaskTypeName(taskKey), taskKey);
		}
		// Selects the entry for summaryKey by its display name, and that entry becomes the type
		// filter used by buildFilter and buildExportFilter.
		filterCombo.setText(Globals.getTaskTypeName(summaryKey));
	}

	/**
	 * 返回状态的显示名称列表
	 * 
	 * @return 显示的状态名称
	 */
	protected String[] getStatusStrs() {
		// Labels run in parallel with getStatus by index, so a subclass that overrides one must
		// keep the other aligned. Index 0 is always "all".
		return new String[] { Messages.getMessage("dts.page.executePage.filter.type.all"),
				Messages.getMessage("dts.page.executePage.filter.type.success"),
				Messages.getMessage("dts.page.executePage.filter.type.failed"),
				Messages.getMessage("dts.page.executePage.filter.type.canceled") };
	}

	/**
	 * @return 返回状态的枚举值
	 */
	protected int[] getStatus() {
		// -1 pairs with the "all" label and is never sent. Both filter builders pass null instead
		// when index 0 is selected. For example, index 2 sends [ERROR.ordinal()].
		return new int[] { -1, TaskStatus.FINISHED.ordinal(), TaskStatus.ERROR.ordinal(),
				TaskStatus.CANCELED.ordinal() };
	}

	/**
	 * 创建过滤条件和导出按钮
	 * 
	 * @param rootComposite 根组件
	 * @return 按钮所在的组件
	 */
	protected Composite createButtons(Composite rootComposite) {
		Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		// Six columns, one per widget in order: the label, name text, type combo, status combo,
		// agent combo and export button.
		GridLayout gridLayout = new GridLayout(6, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		btnComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label filterLabel = new Label(btnComposite, SWT.NONE);
		filterLabel.setText(Messages.getMessage("page.label.filter"));
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		filterLabel.setLayoutData(gridData);

		// 根据输入的部分文本进行过滤
		this.filterText = new Text(btnComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.widthHint = 100;
		this.filterText.setLayoutData(gridData);

		this.filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every keystroke in the name filter reloads the table.
				refresh();
			}
		});

		filterCombo = new Combo(btnComposite, SWT.READ_ONLY | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.widthHint = SWTUtility.scaleByDPI(100);
		filterCombo.setLayoutData(gridData);
		filterCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				refresh();
			}
		});

		// 状态过滤
		statusCombo = new Combo(btnComposite, SWT.READ_ONLY | SWT.BORDER);
		statusCombo.setItems(getStatusStrs());
		// The first status is selected before the listener is attached, so no refresh runs while
		// the table does not exist yet.
		statusCombo.select(0);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = SWTUtility.scaleByDPI(130);
		statusCombo.setLayoutData(gridData);
		statusCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Status changes made while the combo is hidden do not reload the table.
				if (!statusCombo.isVisible()) {
					return;
				}
				refresh();
			}
		});
		// agent filter
		List<String> agents = new ArrayList<>();
		// "All" is always the first agent entry and maps to null.
		this.filterAgentMap.put(Messages.getMessage("dts.dialog.filter.text.all"), null);
		agents.add(Messages.getMessage("dts.dialog.filter.text.all"));
		if (pluginParam != null && pluginParam.getAgentInfos() != null) {
			for (DtsAgentInfo dtsAgentInfo : pluginParam.getAgentInfos()) {
				// The local agent is shown under a fixed localized label, and other agents are
				// shown by their toString text.
				String agentName = dtsAgentInfo.isLocal() ? Messages.getMessage("dts.dialog.filter.text.local")
						: dtsAgentInfo.toString();
				this.filterAgentMap.put(agentName, dtsAgentInfo);
				agents.add(agentName);
			}
		}
		this.filterAgentCombo = new Combo(btnComposite, SWT.READ_ONLY);
		this.filterAgentCombo.setItems(agents.toArray(new String[0]));
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = SWTUtility.scaleByDPI(100);
		this.filterAgentCombo.setLayoutData(gridData);
		this.filterAgentCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!filterAgentCombo.isVisible()) {
					return;
				}
				refresh();
			}
		});
		// This programmatic select does not fire the selection listener above, so no refresh
		// happens here.
		this.filterAgentCombo.select(0);
		// Shown only for more than one agent. With zero or one agent there is nothing to choose
		// between.
		this.filterAgentCombo.setVisible(
				pluginParam != null && this.pluginParam.getAgentInfos() != null && this.pluginParam.getAgentInfos().length > 1);
		exportObjBtn = new Button(btnComposite, SWT.PUSH);
		gridData = new GridData(SWT.END, SWT.FILL, true, false);
		gridData.widthHint = SWTUtility.scaleByDPI(120);
		exportObjBtn.setLayoutData(gridData);
		exportObjBtn.setText(Messages.getMessage(
				"dts.dialog.BaseSummaryDetailDialog.BaseSummaryDetailComposite.exportObjBtn.title",
				new Object[] { Globals.getPluginTypeName(this.pluginParam.getPluginType()) }));
		exportObjBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The filter is captured from the widgets at click time, before the save dialog
				// opens. The callback exports with that filter and reports success by returning
				// true.
				final TaskFilter filter = buildExportFilter();
				GUIUtil.saveToFile(getShell(), 3, fileName -> {
					dtsService.exportObjects(pluginParam, fileName, filter, false);
					return true;
				});
			}
		});
		exportObjBtn.setVisible(isExpBtnVisible());
		return btnComposite;
	}

	/**
	 * @return 返回是否显示导出按钮
	 */
	protected boolean isExpBtnVisible() {
		return true;
	}

	/**
	 * 构建导出的过滤条件
	 * 
	 * @return 返回构建好的过滤条件
	 */
	protected TaskFilter buildExportFilter() {
		// Builds a different shape than the table's buildFilter. Transform plugins filter by task
		// type and task status, while the other plugin types filter by item type list and result
		// list instead.
		TaskFilter filter = new TaskFilter();
		filter.setTaskName(StringUtil.trim(filterText.getText()));

		int[] statuses = getStatus();
		int selectionIndex = this.statusCombo.getSelectionIndex();
		PluginType type = this.pluginParam.getPluginType();
		if (type == PluginType.TRANSFORM) {
			filter.setTaskType((Integer) this.filterCombo.getData(this.filterCombo.getText()));
			// 状态
			if (selectionIndex == 0) {
				filter.setTaskStatusList(null);
			} else {
				filter.setTaskStatusList(Arrays.asList(statuses[statusCombo.getSelectionIndex()]));
			}
		} else {
			int itemType = ((Integer) this.filterCombo.getData(this.filterCombo.getText())).intValue();
			// -2 selects every item type. The list then holds the data of every combo item, -2
			// included; for example, items with keys [-2, 5, 7] give [-2, 5, 7].
			if (itemType == -2) {
				String[] items = this.filterCombo.getItems();
				List<Integer> itemTypes = new ArrayList<Integer>();
				for (String item : items) {
					itemTypes.add((Integer) filterCombo.getData(item));
				}

				filter.setItemTypeList(itemTypes);
			} else {
				filter.setItemTypeList(Arrays.asList(itemType));
			}

			if (selectionIndex == 0) {
				filter.setResultList(null);
			} else {
				filter.setResultList(Arrays.asList(statuses[statusCombo.getSelectionIndex()]));
			}
		}
		return filter;
	}

	/**
	 * 创建表格
	 * 
	 * @param rootComposite 根组件
	 * @return 创建完成后的表格
	 */
	protected StorageTaskTableViewer createTable(Composite rootComposite) {
		// Column layout is: 0 status icon, 1 task name, 2 status text with a detail image, 3
		// copied rows, 4 elapsed time, and 5 source, which exists only when remote.
		final StorageTaskTableViewer table = new StorageTaskTableViewer(rootComposite, 2826, this.pluginParam) {
			/**
			 * {@inheritDoc}
			 */
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				StorageTask task = (StorageTask) element;
				// Returns null for any column or status not handled below.
				if (columnIndex == 1) {
					return task.getTaskName();
				} else if (columnIndex == 2) {
					TaskStatus taskStatus = TaskStatus.newByIndex(task.getTaskStatus());
					switch (taskStatus) {
					case WAITING:
						return Messages.getMessage("resulttable.tableitem.waittoexecute");
					case RUNNING:
						return Messages.getMessage("resulttable.tableitem.executing");
					case ERROR:
						return Messages.getMessage("resulttable.tableitem.failed");
					case CANCELED:
						return Messages.getMessage("resulttable.tableitem.canceled");
					case FINISHED:
						return Messages.getMessage("resulttable.tableitem.finished");
					}
				} else if (columnIndex == 3) {
					// A row count is shown only for copy-data tasks, and other task types leave
					// the cell blank.
					if (task.getTaskType() == TaskType.COPY_DATA) {
						return task.getCopyRows();
					} else {
						return "";
					}
				} else if (columnIndex == 4) {
					return BaseExecutor.getTimeStr(task.getTotalTime());
				} else if (columnIndex == 5) {
					// An empty source means the task ran locally, so it is shown under the
					// localized local label.
					if (CStringUtil.isNotEmpty(task.getSource())) {
						return task.getSource();
					} else {
						return Messages.getMessage("dts.page.executeSimplePage.remote.source.local");
					}
				}

				return null;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected int getColumnStyle(int columnIndex) {
				switch (columnIndex) {
				case 1:
					// 表示左右居左
					return SWT.LEFT;
				case 2:
					return SWT.CENTER;
				}

				return super.getColumnStyle(columnIndex);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 20;
				case 1:
					return 300;
				case 2:
					return 70;
				case 3:
					return 75;
				case 4:
					return 100;
				case 5:
					return 150;
				}
				return super.getColumnWidth(columnIndex);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected Image getColumnImage(Object element, int columnIndex) {
				if (columnIndex == 0) {
					StorageTask task = (StorageTask) element;
					TaskStatus taskStatus = TaskStatus.newByIndex(task.getTaskStatus());
					switch (taskStatus) {
					case WAITING:
						return waitingImage;
					case RUNNING:
						return executingImage;
					case ERROR:
						return errorImage;
					case CANCELED:
						return cancelImage;
					case FINISHED:
						return finishImage;
					}
				} else if (columnIndex == 2) {
					StorageTask task = (StorageTask) element;
					// The English detail image is used only when the locale language is English,
					// and a null locale falls back to the default image.
					boolean en = BaseSummaryDetailComposite.this.locale != null && Locale.ENGLISH.getLanguage()
							.equals(BaseSummaryDetailComposite.this.locale.getLanguage());
					// The detail image marks exactly the cells that the hover cursor and the click
					// handler below treat as clickable.
					if (canViewDetail(task)) {
						if (en) {
							return ImageFactory.getImage(Images.VIEW_DETAIL_INFO_EN);
						} else {
							return ImageFactory.getImage(Images.VIEW_DETAIL_INFO);
						}
					} else {
						return null;
					}
				}

				return super.getColumnImage(element, columnIndex);
			}

			@Override
			protected int getPageSize() {
				// Each page holds 100 tasks.
				return 100;
			}

			@Override
			protected BaseFilter buildFilter() {
				// Unlike buildExportFilter, this always filters by task type and task status,
				// whatever the plugin type.
				TaskFilter filter = new TaskFilter();
				filter.setTaskName(StringUtil.trim(filterText.getText()));
				filter.setTaskType((Integer) filterCombo.getData(filterCombo.getText()));

				int[] statuses = BaseSummaryDetailComposite.this.getStatus();
				int selectionIndex = statusCombo.getSelectionIndex();
				if (selectionIndex == 0) {
					filter.setTaskStatusList(null);
				} else {
					filter.setTaskStatusList(Arrays.asList(statuses[statusCombo.getSelectionIndex()]));
				}
				return filter;
			}

			@Override
			protected PageDatas<StorageTask> doGetPageDatas(PluginParam pluginParam, long curPageNumber,
					long pageSize, BaseTaskFilter filter) {
				// Delegates to the outer class so that subclasses can change how pages are
				// fetched.
				return BaseSummaryDetailComposite.this.getStorageTasks(pluginParam, curPageNumber, pageSize, filter);
			}

			@Override
			public Composite createButtons(Composite parent, boolean supportSelectButton, boolean supportRefresh,
					boolean supportUpDown, boolean supportPage, boolean supportSelected,
					Function<Composite, Boolean> createOtherButtonsFun, boolean showTotalLabel) {
				// Passes every argument straight to the superclass unchanged.
				return super.createButtons(parent, supportSelectButton, supportRefresh, supportUpDown,
						supportPage, supportSelected, createOtherButtonsFun, showTotalLabel);
			}
		};

		// 创建分页按钮
		table.createButtons(rootComposite, false, false, false, true, false, null, true);

		// 注册相应的鼠标光标移动监听器
		handCursor = new Cursor(table.getTable().getDisplay(), SWT.CURSOR_HAND);
		table.getTable().addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseHover(MouseEvent e) {
				// The hand cursor appears only over a status cell whose task has detail to show.
				// Anywhere else, the default cursor is restored.
				ViewerCell cell = table.getProxy().getCell(new Point(e.x, e.y));
				if (cell != null && cell.getColumnIndex() == 2) {
					StorageTask task = (StorageTask) cell.getElement();
					if (!canViewDetail(task)) {
						table.getTable().setCursor(null);
						return;
					}

					// 只有第3列需要改为手形
					table.getTable().setCursor(handCursor);
				} else {
					table.getTable().setCursor(null);
				}
			}

			@Override
			public void mouseExit(MouseEvent e) {
				table.getTable().setCursor(null);
			}

			@Override
			public void mouseEnter(MouseEvent e) {

			}
		});

		table.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only a click whose first selected cell is in column 2 and whose task has detail
				// opens the task view.
				Point[] selectedCells = table.getSelectedCells();
				if (selectedCells == null || selectedCells.length == 0) {
					return;
				}

				int colIndex = selectedCells[0].x;
				if (colIndex != 2) {
					return;
				}

				int rowIndex = selectedCells[0].y;
				// selectedCells gives x as the column and y as the row, so y indexes the element.
				StorageTask task = (StorageTask) table.getElement(rowIndex);
				if (!canViewDetail(task)) {
					return;
				}

				// 打开任务详情视图
				GUIUtil.viewStorageTaskView(getShell(), pluginParam, task);

				// 清除选中状态
				table.setSelection(-1);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection, such as a double-click or Enter, follows the same path.
				widgetSelected(e);
			}
		});
		return table;
	}

	protected PageDatas<StorageTask> getStorageTasks(PluginParam pluginParam, long curPageNumber, long pageSize,
			BaseTaskFilter filter) {
		// When the agent combo is hidden, or "all" is chosen, the request keeps every agent.
		// Otherwise it is limited to the chosen agent. For example, with agents A and B and B
		// chosen, the request carries only [B].
		DtsAgentInfo curAgentInfo = null;
		if (this.filterAgentCombo.isVisible()) {
			curAgentInfo = this.filterAgentMap.get(this.filterAgentCombo.getText());
		}
		return this.dtsService.getStorageTasks(curAgentInfo == null ? pluginParam
				: PluginParam.getAgentsParam(pluginParam, new DtsAgentInfo[] { curAgentInfo }), curPageNumber, pageSize,
				filter);
	}

	/**
	 * 返回指定的转换结果是否可以查看其对应的信息。如是错误、中断或信息为非空则是可以查看的 转换结果
	 * 
	 * @param task 转换结果
	 * @return 返回是否可以查看转换结果
	 */
	private boolean canViewDetail(StorageTask task) {
		// A task has detail when it errored or was canceled, or when its warning is non-blank
		// after trimming. For example, a finished task whose warning is only spaces has none.
		TaskStatus taskStatus = TaskStatus.newByIndex(task.getTaskStatus());
		if (taskStatus == TaskStatus.ERROR || taskStatus == TaskStatus.CANCELED) {
			// 代表是错误，可以查看
			return true;
		}

		// 有提示信息时也可以查看
		if (StringUtil.isNotEmpty(StringUtil.trim(task.getWarn()))) {
			return true;
		}

		return false;
	}

	/**
	 * @return 返回表格的列名定义
	 */
	protected String[] getColumnNames(boolean remote) {
		// The remote variant adds the source column that getColumnText fills at index 5.
		if (remote) {
			return new String[] { "", // 图片
					Messages.getMessage("resulttable.column.task"), // 任务名称
					Messages.getMessage("resulttable.column.status"), // 状态
					Messages.getMessage("dts.dialog.TransformReportDialog.tableCountTv.column3"), // 总记录数量
					Messages.getMessage("resulttable.column.time"), // 耗时
					Messages.getMessage("dts.page.executeSimplePage.remote.column.source"), // 数据来源
			};
		}
		return new String[] { "", // 图片
				Messages.getMessage("resulttable.column.task"), // 任务名称
				Messages.getMessage("resulttable.column.status"), // 状态
				Messages.getMessage("dts.dialog.TransformReportDialog.tableCountTv.column3"), // 总记录数量
				Messages.getMessage("resulttable.column.time"), // 耗时
		};
	}

	/**
	 * 刷新表格
	 */
	protected void refresh() {
		// Every filter listener ends here, so each change in name, type, status or agent reloads
		// the table.
		table.refreshDatas();
	}
}
