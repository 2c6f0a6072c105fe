/*
 * Shows a dialog that puts the inherited object list above a strategy table in a vertical sash, so
 * the user can pick which strategies apply to the chosen objects. The constructor takes the
 * strategies and item type from the mapping item. createDialogArea builds both tables and fills
 * totalElements, which the inner viewer then reads for its rows and names. The strategy pane
 * starts collapsed, and a toggle button opens and closes it. okPressed turns the checked rows into
 * selectStrategies and reads the parameter-conversion checkbox, and callers read both results
 * through the getters once the dialog closes.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;

/**
 * 选择策略的窗口
 * 
 */
public class StrategyListDialog extends ObjectListDialog {

	/**
	 * Checkable, sortable single-selection table whose rows are either StrategyConfig or, for
	 * compare plugins, Strategy objects; it reads the outer dialog's totalElements and itemType,
	 * so it must be built only after those are set.
	 */
	public class StrategyTableViewer extends DtsTableViewer {
		public StrategyTableViewer(Composite parent) {
			super(parent, SWT.SINGLE | SWT.CHECK | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		}

		@Override
		protected void init() {
			super.init();
			this.setSortable(true);
		}

		@Override
		protected boolean isElementChecked(Object element) {
			return this.getChecked(element);
		}

		@Override
		protected List getTotalElements() {
			return Arrays.asList(totalElements);
		}

		@Override
		protected void rowChecked(boolean checked, Object item, int rowIndex, boolean onlyUI) {
			super.rowChecked(checked, item, rowIndex, onlyUI);
		}

		protected boolean canSort(int columnIndex) {
			// Column 1 shows strategy names; it is kept out of sorting even though the viewer as a
			// whole is sortable.
			if (columnIndex == 1) {
				return false;
			}
			return true;
		}

		@Override
		protected int getColumnWidth(int columnIndex) {
			switch (columnIndex) {
			case 0:
				// Column 0 is the narrow checkbox column; every other column gets 300.
				return 24;
			case 1:
				return 300;
			}
			return 300;
		}

		@Override
		protected Image getColumnImage(Object e, int columnIndex) {
			return null;
		}

		@Override
		protected int getColumnStyle(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return 24;
			case 1:
				return SWT.LEFT;
			}
			return SWT.LEFT;
		}

		@Override
		protected String getColumnText(Object e, int columnIndex) {
			switch (columnIndex) {
			// The checkbox column has no text and falls through to the empty string, as does any
			// unexpected column index.
			case 0:
				break;
			case 1:
				return this.getStrategyName(e);
			}
			return "";
		}

		protected boolean isLabelProperty(Object element, int columnIndex) {
			switch (columnIndex) {
			case 0:
				return false;
			}
			return true;
		}

		/**
		 * 获取策略的展示名
		 */
		private String getStrategyName(Object obj) {
			String title = "";
			if (obj instanceof StrategyConfig) {
				 Map<String, String> map = Globals.getStrategyShowNameMap(itemType, new StrategyConfig[] { (StrategyConfig) obj });
				 title = map.get(((StrategyConfig) obj).getName());
			}
			if (obj instanceof Strategy) {
				title = Globals.getStrategyName((Strategy)obj);
			}
			return title;
		}
	}

	public static final String[] STRATEGY_COLUMN_NAMES = { "",
			Messages.getMessage("dts.dialog.strategylistdialog.table.columnname.option") };
	/**
	 * Typed as the base viewer, but createDialogArea always assigns a StrategyTableViewer.
	 */
	protected DtsTableViewer strategyTableViewer;
	private SashForm sash;
	private Button configStrategyBtn;
	private List<StrategyConfig> inputStrategies;
	private List<StrategyConfig> selectStrategies;
	private Button appTransformParaBtn;
	/**
	 * Stays null unless OK was pressed and the checkbox exists, which happens only for table or
	 * query items.
	 */
	private Boolean appTransformPara;
	private boolean isTables; // 是否是表级别的数据类型决定是否显示“迁移后是否应用参数转换”配置
	private IPluginer transformer;
	/**
	 * Rows of the strategy table, filled in createDialogArea before the viewer reads them.
	 */
	private Object[] totalElements;
	private int itemType;

	/**
	 * mappingTransformItem is dereferenced right away, so it must not be null; its strategies,
	 * item type and table-or-query flag are captured once here.
	 */
	public StrategyListDialog(Shell parent, IPluginer transformer, BaseItem[] inputTransformItems,
			BaseItem mappingTransformItem) {
		super(parent, inputTransformItems, null);
		this.transformer = transformer;
		this.inputStrategies = mappingTransformItem.getStrategys();
		this.isTables = mappingTransformItem.getItemType() == ItemType.TABLE
				|| mappingTransformItem.getItemType() == ItemType.QUERY;
		this.itemType = mappingTransformItem.getItemType();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setSize(950, 700);
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.StrategyListDialog");
	}

	/**
	 * Semantic recognition is offered only when the plugin is not file-to-DM and the first input
	 * item is a table; only the first item is checked, and an empty input disables it.
	 */
	private boolean supportAnaly() {
		// 文件迁移不支持语义识别
		if (transformer.getCategory().getId() == ITransformer.FILE_TO_DM.getId() || this.inputTransformItems.length <= 0
				|| this.inputTransformItems[0].getItemType() != ItemType.TABLE) {
			return false;
		}
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = this.convertVerticalDLUsToPixels(7);
		layout.marginWidth = this.convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = this.convertHorizontalDLUsToPixels(4);
		rootComposite.setLayout(layout);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(rootComposite);

		this.sash = new SashForm(rootComposite, SWT.SINGLE | SWT.VERTICAL);
		this.sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// 选择对象composite
		Composite upComposite = new Composite(sash, SWT.NONE);
		layout = new GridLayout();
		layout.verticalSpacing = 0;
		upComposite.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		upComposite.setLayoutData(gridData);
		this.createContentComposite(upComposite);

		Composite downComposite = new Composite(sash, SWT.NONE);
		layout = new GridLayout();
		layout.verticalSpacing = 0;
		downComposite.setLayout(layout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		downComposite.setLayoutData(gridData);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

		// The table gets the second GridData built above, because an SWT control needs its own
		// layout data instance rather than sharing the composite's.
		this.strategyTableViewer = new StrategyTableViewer(downComposite);
		this.strategyTableViewer.getTable().setLayoutData(gridData);
		// 设置策略表数据元素
		if (this.inputStrategies == null) {
			this.totalElements = new Object[0];
		} else {
			this.totalElements = this.inputStrategies.toArray();
			if (this.transformer.getPluginType() == PluginType.COMPARE) {
				Set<Strategy> strategys = ObjectStrategyConfigs.getStrategyConfig(inputStrategies,
						ObjectStrategyConfigs.objCompareStrategys);
				this.totalElements = (strategys == null ? new Strategy[0] : strategys.toArray());
			}
		}

		this.strategyTableViewer.setElements(STRATEGY_COLUMN_NAMES, this.totalElements);
		this.createStrategyButtons(downComposite);
		this.strategyTableViewer.refreshDatas();
		// The range string covers every row from 1 up to the count; three elements give "1-3". It
		// is skipped for an empty table.
		if (this.totalElements.length > 0) {
			this.strategyTableViewer.select("1-" + this.totalElements.length);
		}
		
		// Weight 0 collapses the strategy pane at start; the configure button widens it later.
		sash.setWeights(new int[] { 10, 0 });

		// 选择对象表中隐藏部分列
		this.objectTableViewer.setColumnVisible(3, false);
		this.objectTableViewer.setColumnVisible(4, false);
		// Only double-click does anything here. It acts on the first selected row, needs a cell
		// under the pointer, and opens table details only for TABLE items that have a source
		// table.
		this.objectTableViewer.getTable().addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent paramMouseEvent) {
			}

			@Override
			public void mouseDown(MouseEvent paramMouseEvent) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent paramMouseEvent) {

				Object[] selectObjects = objectTableViewer.getSelectionElements();
				if (selectObjects.length == 0) {
					return;
				}
				ViewerCell viewerCell = objectTableViewer.getProxy()
						.getCell(new Point(paramMouseEvent.x, paramMouseEvent.y));
				if (viewerCell == null) {
					return;
				}
				BaseItem transformItem = (BaseItem) selectObjects[0];
				if (transformItem.getItemType() == ItemType.TABLE) {
					if (transformItem.getSourceTable() == null) {
						return;
					}
					TableDetailDialog dlg = new TableDetailDialog(getShell(), transformItem.getSourceTable());
					dlg.open();
				}
			}
		});

		return rootComposite;
	}

	@Override
	protected Composite createOptionComposite(Composite rootComposite) {
		Composite optionsComposite = super.createOptionComposite(rootComposite);
		// The analysis button is added only when supportAnaly allows it, and its layout data is
		// set twice, the second call taking effect.
		if (this.supportAnaly()) {
			GridData gridData = new GridData(SWT.END, SWT.CENTER, true,
					false);
			Button transformAnalyButton = new Button(optionsComposite, SWT.PUSH);
			transformAnalyButton
					.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			transformAnalyButton.setText(
					Messages.getMessage("dts.dialog.StrategyListDialog.button.transformAnaly"));
			transformAnalyButton.setLayoutData(gridData);
			transformAnalyButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					// 语义识别进度框
					TransformAnalyProgressTask.openProgressDialog(StrategyListDialog.this.getShell(),
							StrategyListDialog.this.transformer, true, selectedMap.keySet().toArray(),
							objectTableViewer, (obj) -> {
								objectTableViewer.refreshDatas();
								return null;
							});

				}
			});
		}
		return optionsComposite;
	}

	@Override
	protected Composite createButtons(Composite parent) {
		// The button bar comes from the object viewer, and the callback adds the strategy toggle
		// into its composite.
		this.objectTableViewer.createButtons(parent, true, false, false, true, true, (btnComposite) -> {
			// 策略详情
			this.configStrategyBtn = new Button(btnComposite, SWT.NONE);
			this.configStrategyBtn.setText(Messages.getMessage("dts.dialog.strategylistdialog.button.configStrategy") + ">>");
			this.configStrategyBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// The pane state lives only in the label suffix: ">>" means collapsed, so a
					// click splits the sash 6:6 into equal halves and flips the suffix to "<<",
					// and the next click restores 10:0.
					if (configStrategyBtn.getText().endsWith(">>")) {
						sash.setWeights(new int[] { 6, 6 });
						configStrategyBtn.setText(
								Messages.getMessage("dts.dialog.strategylistdialog.button.configStrategy") + "<<");
					} else {
						sash.setWeights(new int[] { 10, 0 });
						configStrategyBtn.setText(
								Messages.getMessage("dts.dialog.strategylistdialog.button.configStrategy") + ">>");
					}

				}
			});
			return true;
		});
		return null;
	}

	/**
	 * The parameter-conversion checkbox is created, already checked, only for table and query
	 * items, so appTransformParaBtn stays null otherwise.
	 */
	protected void createStrategyButtons(Composite parent) {
		this.strategyTableViewer.createButtons(parent, true, false, false, false, true, btnComposite -> {
			if (this.isTables) {
				this.appTransformParaBtn = new Button(btnComposite, SWT.CHECK);
				this.appTransformParaBtn
						.setText(Messages.getMessage("dts.dialog.strategylistdialog.button.appTransformPara"));
				this.appTransformParaBtn.setSelection(true);
			}
			return true;
		});
	}

	public List<StrategyConfig> getSelectStrategies() {
		return selectStrategies;
	}

	public Boolean isAppTransformPara(){
		return this.appTransformPara;
	}
	
	@Override
	protected void okPressed() {
		// The result list is rebuilt on each OK. Checked StrategyConfig rows are kept as they are,
		// while checked Strategy rows are gathered into a set, which drops duplicates.
		selectStrategies = new ArrayList<StrategyConfig>();
		Set<Strategy> strategys = new HashSet<Strategy>();
		for (Item tableItem : this.strategyTableViewer.getItems()) {
			if (this.strategyTableViewer.isChecked(tableItem)) {
				if (tableItem.getData() instanceof StrategyConfig) {
					StrategyConfig strategy = (StrategyConfig) tableItem.getData();
					selectStrategies.add(strategy);
				}
				if (tableItem.getData() instanceof Strategy) {
					strategys.add((Strategy) tableItem.getData());
				}
			}
		}
		// 加入比较策略
		if (strategys.size() > 0) {
			selectStrategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.objCompareStrategys, strategys));
		}
		// When the checkbox was never created, appTransformPara keeps its previous value, null by
		// default.
		if (this.appTransformParaBtn != null) {
			this.appTransformPara = this.appTransformParaBtn.getSelection();
		}
		// The superclass call comes last so that the results are in place before the dialog
		// closes.
		super.okPressed();
	}

}
