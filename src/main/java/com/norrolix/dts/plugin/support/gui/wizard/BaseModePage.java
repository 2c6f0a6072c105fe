/*
 * Builds a wizard page where the user picks which database-level object kinds to transform and, in
 * a table of source schemas, which schemas to move, each one's target schema and which
 * schema-object strategies apply to it. Check boxes above the table hold the database-level
 * strategies, and the schema box also enables or disables the table. The rows are BaseItem objects
 * in totalItems, filled by fetchSchemas and shown through the inner SchemaTableViewer. Cell
 * clicks, the context menu, the config dialog and the apply-to-others dialog all edit the items'
 * strategy sets, and each change calls validatePage to decide whether the page is complete.
 * createPageMetadata copies the choices into the shared BaseMetaData, and fillPage reads them back
 * to restore the page.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.util.ReconnectManager;
import com.norrolix.dts.plugin.support.gui.dialog.ObjectListDialog;
import com.norrolix.dts.plugin.support.gui.dialog.SchemaObjectSelectedDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * Most behaviour is split into protected hooks (createItem, getObjectTransformStrategys,
 * destSchemaCanNull, destShcemaDefaultIsSource, column widths and images) that the table and
 * metadata code call, so a subclass can change one step without copying the flow.
 */
public class BaseModePage extends AbstractPluginWizardPage {

	/** 模式页面 所有下的图片 */
	protected static final Image SCHEMA_IMAGE = ImageFactory.getImage(Images.SCHEMA);
	/**
	 * A strategy cell shows one of these four images: checked or unchecked by whether the item's
	 * strategy set holds that column's strategy, and the disabled variant when the row itself is
	 * not checked.
	 */
	protected static final Image CHECKED_IMAGE = ImageFactory.getImage(Images.CHECKED);
	protected static final Image CHECKED_DISABLED_IMAGE = ImageFactory.getImage(Images.CHECKED_DISABLED);
	protected static final Image UNCHECKED_IMAGE = ImageFactory.getImage(Images.UNCHECKED);
	protected static final Image UNCHECKED_DISABLED_IMAGE = ImageFactory.getImage(Images.UNCHECKED_DISABLED);

	/** 表视图 */
	protected SchemaTableViewer tableViewer;
	/** 所有模式对象 */
	protected List<BaseItem> totalItems;
	/** 初始建设列中数据 */
	protected String currentDestSchema;
	// 抓取的默认源用户和全部用户列表
	private String[] sourceSchemas;
	/**
	 * Set in fetchSchemas from getCurrentSchema over the fetched list; doRefreshDatas copies it
	 * and sourceSchemas into the metadata on every refresh.
	 */
	private String sourceSchema;
	/** 应用到其他 */
	protected Button applyToOthersCheckBtn;
	/** 同类型的对象 */
	protected List<BaseItem> sameTypeItems;
	/** 同种模式显示在应用到其他的对象 */
	protected BaseItem[] applyOtherItems;
	protected Label schemaLabel;// 架构转换显示的标签
	/** 目标用户列 */
	protected static final int DEST_SCHEMA_INDEX = 2;
	/** 创建用户列 */
	protected static final int CREATE_SCHEMA_INDEX = 3;
	/** 第一个按钮列 */
	protected final int START_BUTTON_INDEX = 3;
	protected Button schemaButton; //架构转换项
	/** 存放数据对象转换方式按钮(单/重) */
	protected List<Button> dbTypeButtons = new ArrayList<Button>();
	/**
	 * Key under which each database-level check box stores its Strategy name; createPageMetadata,
	 * validatePage and fillPage turn it back with Strategy.valueOf.
	 */
	protected static final String STRATEGY = "s";// 普通策略

	/**
	 * Created in doCreateButtons; enabled only while the first selected row is checked.
	 */
	protected Button configButton;//配置按钮

	public BaseModePage() {
		super("Mode");
		setTitle(Messages.getMessage("dts.page.baseModePage.title"));
	}

	/**
	 * Order matters: the top button and the table must exist before createFilterComposite and
	 * createTableBottomButton, which both call into tableViewer.
	 */
	@Override
	public void lazyCreateControl(Composite parent) {
		// canvas根面板
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		scrolledComposite.setLayout(gridLayout);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		// canvas内容面板
		Composite rootComposite = new Composite(scrolledComposite, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;

		rootComposite.setLayout(gridLayout);

		// 对象连接按钮面板
		createDbBtnComposite(rootComposite);

		// 转换对象面板
		Composite tableComposite = new Composite(rootComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 6;
		gridLayout.verticalSpacing = 4;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		tableComposite.setLayout(gridLayout);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// 左边的架构转换显示的标签
		schemaLabel = new Label(tableComposite, SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		schemaLabel.setText(Messages.getMessage("dts.page.customTransformMode.label.schema2"));
		schemaLabel.setLayoutData(gridData);
		// 中间筛选对象
		Composite filterComposite = new Composite(tableComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 6;
		gridLayout.verticalSpacing = 4;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		filterComposite.setLayout(gridLayout);
		filterComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		// 右边 应用到其他面板
		Composite rightComposite = new Composite(tableComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 6;
		gridLayout.verticalSpacing = 4;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		rightComposite.setLayout(gridLayout);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.grabExcessHorizontalSpace = true;
		rightComposite.setLayoutData(gridData);
		createTableTopButton(rightComposite);
		// 转换对象表
		createSchemaTableViewer(tableComposite);
		// 筛选组件
		createFilterComposite(filterComposite);
		// Adds the viewer's standard buttons plus configButton; configButton must exist before
		// schemaCompEnable or the selection listener run, since both call it without a null check.
		createTableBottomButton(tableComposite);
		// 设置滚动条
		scrolledComposite.setContent(rootComposite);
		// The minimum size is the content's natural size, so the scrolled composite shows scroll
		// bars instead of squeezing the page when the window is smaller.
		scrolledComposite.setMinSize(rootComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	/**
	 * 创建筛选组件
	 * @param filterComposite 筛选控件父容器
	 */
	protected void createFilterComposite(Composite filterComposite) {
		tableViewer.createFilterComposite(filterComposite, false, false, false);
	}
	/**
	 * 创建数据库对象连接按钮
	 * @param rootComposite 根容器
	 */
	protected void createDbBtnComposite(Composite rootComposite) {
		// Emptied first so that building the control again does not leave buttons from an earlier
		// build in the list that validation and metadata read.
		dbTypeButtons.clear();
		List<Strategy> strategys = Arrays.asList(getDBTransformStrategys());
		// With zero or one database-level strategy no buttons are made and schemaButton stays
		// null; createPageMetadata then adds TRANSFORM_SCHEMAS itself and hasCheckedSchemaObject
		// reports true.
		if (strategys.size() > 1) {
			Composite dbComposite = null;
			dbComposite = new Composite(rootComposite, SWT.NONE);
			// One grid column per strategy plus one for the leading label; four strategies give
			// five columns.
			GridLayout gridLayout = new GridLayout(strategys.size() + 1, false);
			gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			dbComposite.setLayout(gridLayout);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			gridData.verticalIndent = 0;
			dbComposite.setLayoutData(gridData);

			Label label = new Label(dbComposite, SWT.NONE);
			label.setText(Messages.getMessage("dts.mode.page.dbobject") + ":");
			// Schema
			schemaButton = createDbTypeButton(dbComposite,
					Messages.getMessage("dts.page.customTransformMode.button.schema"), Strategy.TRANSFORM_SCHEMAS);
			schemaButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean transformSchema = schemaButton.getSelection();
					schemaCompEnable(transformSchema);
				}
			});
			// Starts selected, so the schema table is usable until the user or fillPage clears it.
			schemaButton.setSelection(true);
			dbTypeButtons.add(schemaButton);
			// The other boxes follow in this fixed order, each only if the dialect adapter lists
			// its strategy.
			if (strategys.contains(Strategy.TRANSFORM_DIRECTORIES)) { // DIRECTORIES
				dbTypeButtons.add(createDbTypeButton(dbComposite,
						Messages.getMessage("dts.page.customTransformMode.button.directory"), Strategy.TRANSFORM_DIRECTORIES));
			}
			if (strategys.contains(Strategy.TRANSFORM_SYNONYM_PUBLICS)) { // SYNONYM
				dbTypeButtons.add(createDbTypeButton(dbComposite,
						Messages.getMessage("dts.page.customTransformMode.button.synonympublic"), Strategy.TRANSFORM_SYNONYM_PUBLICS));
			}
			if (strategys.contains(Strategy.TRANSFORM_CONTEXTES)) { // CONTEXT
				dbTypeButtons.add(createDbTypeButton(dbComposite, 
						Messages.getMessage("dts.page.customTransformMode.button.context"), Strategy.TRANSFORM_CONTEXTES));
			}
			if (strategys.contains(Strategy.TRANSFORM_JOBS)) { // JOB
				dbTypeButtons.add(createDbTypeButton(dbComposite,
						Messages.getMessage("dts.page.customTransformMode.button.job"), Strategy.TRANSFORM_JOBS));
			}
			if (strategys.contains(Strategy.TRANSFORM_PROGRAMS)) { // PROGRAM
				dbTypeButtons.add(createDbTypeButton(dbComposite,
						Messages.getMessage("dts.page.customTransformMode.button.program"), Strategy.TRANSFORM_PROGRAMS));
			}
			if (strategys.contains(Strategy.TRANSFORM_SCHEDULES)) { // SCHEDULE
				dbTypeButtons.add(createDbTypeButton(dbComposite,
						Messages.getMessage("dts.page.customTransformMode.button.schedule"), Strategy.TRANSFORM_SCHEDULES));
			}
			if (strategys.contains(Strategy.TRANSFORM_TABLESPACES)) { // Tablespace
				dbTypeButtons.add(createDbTypeButton(dbComposite,
						Messages.getMessage("dts.page.customTransformMode.button.tablespace"), Strategy.TRANSFORM_TABLESPACES));
			}
			if (strategys.contains(Strategy.TRANSFORM_USERS)) { // User
				dbTypeButtons.add(createDbTypeButton(dbComposite,
						Messages.getMessage("dts.page.customTransformMode.button.user"), Strategy.TRANSFORM_USERS));
			}
			if (strategys.contains(Strategy.TRANSFORM_ROLES)) { // Role
				dbTypeButtons.add(createDbTypeButton(dbComposite,
						Messages.getMessage("dts.page.customTransformMode.button.role"), Strategy.TRANSFORM_ROLES));
			}
			if (strategys.contains(Strategy.TRANSFORM_PROFILES)) { // Profile
				dbTypeButtons.add(createDbTypeButton(dbComposite, 
						Messages.getMessage("dts.page.customTransformMode.button.profile"), Strategy.TRANSFORM_PROFILES));
			}
		}
	}
	/**
	 * 创建单/重等按钮
	 * @param dbComposite 数据库对象连接按钮组件
	 * @param text 按钮显示文本
	 * @param strategy 对象策略
	 * @return 按钮
	 */
	protected Button createDbTypeButton(Composite dbComposite, String text, Strategy strategy) {
		Button button;
		button = new Button(dbComposite, SWT.CHECK);
		button.setText(text);
		button.setSelection(false);
		// The name string, not the enum, is stored, and readers convert it back with
		// Strategy.valueOf.
		button.setData(STRATEGY, strategy.name());
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validatePage();
			}
		});
		return button;
	}
	/**
	 * 架构转换项出发此方法设置表格等是否启用
	 * @param enable true为启用
	 */
	protected void schemaCompEnable(boolean enable) {
		tableViewer.getTable().setEnabled(enable);
		tableViewer.setButtonsEabled(enable);
		schemaLabel.setEnabled(enable);
		// Redraw so the cell images repaint in the new enabled state.
		tableViewer.getTable().redraw();// 重绘
		if (!enable) {
			if (applyToOthersCheckBtn != null) {
				applyToOthersCheckBtn.setEnabled(false);
			}
			configButton.setEnabled(false);
		} else {
			Object[] elements = tableViewer.getSelectionElements();
			boolean selectElement = false;
			if (elements != null && elements.length > 0) {
				BaseItem item = (BaseItem) elements[0];
				int rowIndex = tableViewer.indexOf(item);
				selectElement = tableViewer.isChecked(rowIndex);
			}
			applyToOthersCheckBtn.setEnabled(selectElement);
			configButton.setEnabled(selectElement);
		}
	}
	/**
	 * 创建表格上方 其他 对象按钮
	 * @param rightComposite 右边面板
	 */
	protected void createTableTopButton(Composite rightComposite) {
		// The apply-to-others check box copies the selected row's strategy configuration to other
		// rows the user picks in a dialog.
		applyToOthersCheckBtn = new Button(rightComposite, SWT.CHECK);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.grabExcessHorizontalSpace = true;
		applyToOthersCheckBtn.setLayoutData(gridData);
		applyToOthersCheckBtn.setText(Messages.getMessage("dts.page.customermode.checkbutton.applytoothers"));
		applyToOthersCheckBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the box does nothing; strategies already copied to other rows stay as
				// they are.
				if (!applyToOthersCheckBtn.getSelection()) {
					return;
				}
				Object[] selectElements = tableViewer.getSelectionElements();
				if (selectElements.length == 0) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.selectobject"));
					return;
				}
				BaseItem selectItem = (BaseItem) selectElements[0];
				// Candidates are the other checked rows of the same item type as the selected one,
				// compared with equals.
				sameTypeItems = new ArrayList<BaseItem>();
				for (BaseItem item : totalItems) {
					if (!item.equals(selectItem) && item.isChecked() && (item.getItemType() == selectItem.getItemType())) {
						sameTypeItems.add(item);
					}
				}
				// The dialog is given the candidates and the selected row's target schema;
				// isEstimate reports true only for an estimate plugin.
				ObjectListDialog objListDialog = new ObjectListDialog(getShell(), sameTypeItems.toArray(new BaseItem[0]), selectItem
						.getDestSchema()) {
					@Override
					protected boolean isEstimate() {
						if (getPluginer().getPluginType() == PluginType.ESTIMATE) {
							return true;
						}
						return false;
					}
				};
				if (objListDialog.open() == Window.OK) {
					applyOtherItems = objListDialog.getItems().toArray(new BaseItem[0]);
					// Choosing no rows counts like cancelling and clears the check box.
					if (applyOtherItems.length == 0) {
						applyToOthersCheckBtn.setSelection(false);
						return;
					}
					for (BaseItem item : applyOtherItems) {
						// Each chosen row gets its own result of copyStrategyConfigs on the
						// selected row's strategies rather than the same object.
						item.setStrategys(ObjectStrategyConfigs.copyStrategyConfigs(selectItem.getStrategys()));
					}
					tableViewer.refresh();
				} else {
					// On cancel the earlier choice is forgotten and the box is cleared.
					applyOtherItems = null;
					applyToOthersCheckBtn.setSelection(false);
				}
			}
		});
	}
	@Override
	public void dispose() {
		// Only the references are dropped; super.dispose releases the widgets.
		if (tableViewer != null) {
			tableViewer = null;
		}
		if (totalItems != null) {
			totalItems = null;
		}
		super.dispose();
	}

	/** Schema架构创建表格 */
	protected void createSchemaTableViewer(Composite parent) {
		tableViewer = new SchemaTableViewer(parent);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1);
		tableViewer.getTable().setLayoutData(gridData);
		// A double-click opens the config dialog for the first selected row, but only on a cell
		// that is not editable, when the dialect supports schemas and the row is checked.
		tableViewer.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				Object[] elements = tableViewer.getSelectionElements();
				if (elements.length == 0) {
					return;
				}
				ViewerCell viewerCell = tableViewer.getProxy().getCell(new Point(e.x, e.y));
				if (viewerCell == null) {
					return;
				}
				BaseItem item = (BaseItem) elements[0];
				// An editable cell (the target schema of a checked schema row) belongs to the
				// combo editor, so the dialog is not opened there.
				if (tableViewer.canModify(item, viewerCell.getColumnIndex())) {
					return;
				}
				if (!getDialect(false).supportsSchema()) {
					return;
				}
				if (!item.isChecked()) {
					return;
				}
				try {
					openConfigDialog(item);
				} catch (Exception e1) {
					// If handleException does not deal with the error itself, it is shown in a
					// dialog; either way the normal cursor is put back.
					if (!ReconnectManager.handleException(getShell(), getPluginer(), e1)) {
						ExceptionDialog.showException(getShell(), Messages.getMessage("error.openConfigdialog.fails",
								new Object[] { Messages.getMessage("dts.modepage.config.button") }), e1, false);
					}
					SWTUtility.showNormalCursor();
				}
			}
		});// end 双击
		tableViewer.getTable().addListener(SWT.Selection, new TableSelectionListener());
		tableViewer.addSelectionChangedListener(new TableSelectionChangedListener());

		String[] objectColumnNames = getObjectColumnNames();
		// Three fixed columns (check box, source, target) plus one per strategy; two strategies
		// give five names, the strategy ones at indexes 3 and 4 in getObjectTransformStrategys
		// order.
		String[] columnNames = new String[3 + objectColumnNames.length];
		columnNames[0] = "";
		// The source header uses the database label when isDbToSchema reports true.
		columnNames[1] = isDbToSchema() ? Messages.getMessage("schematable.column.sourceDb") : Messages.getMessage("schematable.column.source");
		columnNames[2] = Messages.getMessage("schematable.column.dest");
		System.arraycopy(objectColumnNames, 0, columnNames, 3, objectColumnNames.length);
		// The table starts empty; rows come later from fetchSchemas through refreshDatas.
		tableViewer.setElements(columnNames, new BaseItem[0]);
		// 选中Item后 右键菜单
		MenuManager menuManager = new MenuManager();
		// The menu is rebuilt each time it opens and is left empty when nothing is selected or the
		// first selected row is unchecked.
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				Object[] elements = tableViewer.getSelectionElements();
				if (elements == null || elements.length == 0) {
					menuManager.removeAll();
					return;
				}
				BaseItem item = (BaseItem) elements[0];
				if (!item.isChecked()) {
					menuManager.removeAll();
					return;
				}
				menuManager.removeAll();
				// The first submenu keeps only the chosen strategy on the row, the second keeps
				// every strategy except it; see SelectAction.
				MenuManager subMenuManager1 = new MenuManager(Messages.getMessage("dts.page.baseModePage.menu.onlySelect"));
				Strategy[] strategys = getObjectTransformStrategys();
				for (Strategy strategy : strategys) {
					subMenuManager1.add(new SelectAction(false, strategy));
				}
				menuManager.add(subMenuManager1);
				MenuManager subMenuManager2 = new MenuManager(Messages.getMessage("dts.page.baseModePage.menu.unSelect"));
				for (Strategy strategy : strategys) {
					subMenuManager2.add(new SelectAction(true, strategy));
				}
				menuManager.add(subMenuManager2);
			}
		});
		Menu menu = menuManager.createContextMenu(tableViewer.getTable());
		tableViewer.getTable().setMenu(menu);
	}
	/**
	 * 创建Table底下按钮面板
	 * @param parent 父容器
	 */
	protected void createTableBottomButton(Composite parent){
		// The five flags ask the viewer for its standard buttons, and the callback appends the
		// config button into the same button panel.
		tableViewer.createButtons(parent,true,true,true,true,true,btnComposite->{
			doCreateButtons(btnComposite);
			return true;
		});
	}
	protected Composite doCreateButtons(Composite btnComposite){
		configButton = new Button(btnComposite, SWT.PUSH);
		configButton.setText(Messages.getMessage("dts.modepage.config.button"));
		// Stays disabled until a checked row is selected.
		configButton.setEnabled(false);
		configButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = tableViewer.getSelectionElements();
				if (elements.length == 0) {
					return;
				}
				BaseItem transformItem = (BaseItem) elements[0];
				try {
					openConfigDialog(transformItem);
				} catch (Exception e1) {
					// Unlike the double-click path, failures here go straight to an exception
					// dialog without passing through ReconnectManager.
					ExceptionDialog.showCommonException(getShell(), Messages.getMessage("error.openConfigdialog.fails",
							new Object[] { Messages.getMessage("dts.modepage.config.button") }), e1);
					SWTUtility.showNormalCursor();
				}
			}
		});
		return btnComposite;
	}
	/**
	 * 打开编辑高级配置对话框
	 * @param transformItem TransformItem
	 */
	protected void openConfigDialog(BaseItem transformItem) {
		// The dialog gets the supported strategies, the target schema list from the metadata and a
		// flag that is false only for an estimate plugin.
		SchemaObjectSelectedDialog dlg = new SchemaObjectSelectedDialog(getShell(), transformItem,
				getObjectTransformStrategys(),getMetaData().getDestSchemas(),getPluginer().getPluginType() != PluginType.ESTIMATE) {
			@Override
			protected List<BaseItem> getCheckedItems() {
				// Gives the dialog every checked row, or null when there are no rows at all.
				if (totalItems == null || totalItems.size() == 0) {
					return null;
				}
				List<BaseItem> items = new ArrayList<BaseItem>();
				for (BaseItem item : totalItems) {
					if (item.isChecked()) {
						items.add(item);
					}
				}
				return items;
			}

			@Override
			protected void refreshTable(boolean selection) {
				// A change that can reach several rows refreshes the whole table, otherwise only
				// the edited row is redrawn; both revalidate the page.
				if (selection) {
					tableViewer.refresh();
					validatePage();
				} else {
					tableViewer.refresh(transformItem);
					validatePage();
				}
			}
		};
		dlg.open();
	}
	/**
	 * 策略改变时调用
	 * @param item item对象
	 * @param colIndex 列索引
	 */
	protected void onTransformStrategyChanged(BaseItem item, int colIndex) {
		// Toggles the strategy of the clicked column: with colIndex 4 it adds or removes
		// getObjectTransformStrategys()[1].
		if (item.getSchObjectStrategys().contains(getObjectTransformStrategys()[colIndex - START_BUTTON_INDEX])) {
			item.getSchObjectStrategys().remove(getObjectTransformStrategys()[colIndex - START_BUTTON_INDEX]);
		} else {
			item.getSchObjectStrategys().add(getObjectTransformStrategys()[colIndex - START_BUTTON_INDEX]);
		}
	}
	/** 选中表事件监听器 */
	class TableSelectionListener implements Listener {
		@Override
		public void handleEvent(Event e) {
			// A click on the row's check box toggles it; any other click on a checked row's
			// strategy cell toggles that strategy.
			Item tableItem = (Item) e.item;
			if (tableItem == null) {
				return;
			}
			boolean checked = tableViewer.isChecked(tableItem);
			if (e.detail == SWT.CHECK) {
				// A newly checked row makes the page complete at once, while unchecking needs a
				// full validatePage since other rows or boxes may still qualify.
				if (checked) {
					setPageComplete(true);
				} else {
					validatePage();
				}
			} else {
				Point[] selectedCells = tableViewer.getSelectedCells();
				if (selectedCells == null || selectedCells.length == 0) {// 没有选中的
					return;
				}
				int colIndex = selectedCells[0].x;
				int rowIndex = selectedCells[0].y;
				// The cell's y is a row index in the viewer, turned back into its BaseItem.
				BaseItem item = (BaseItem) tableViewer.getElement(rowIndex);
				if (!item.isChecked()) {
					return;
				}
				// Columns 0 to 2 are the check box, source and target, so only later columns
				// toggle a strategy.
				if (colIndex >= START_BUTTON_INDEX) {// 选择在按钮列上
					onTransformStrategyChanged(item, colIndex);

					validatePage();
					tableViewer.refresh(item);
					tableViewer.setSelection(-1);
				}
			}
		}
	}
	/**
	 * Keeps apply-to-others and config enabled only while the first selected row is checked.
	 */
	class TableSelectionChangedListener implements ISelectionChangedListener {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			if (selection.isEmpty()) {
				applyToOthersCheckBtn.setEnabled(false);
				configButton.setEnabled(false);
			} else {
				BaseItem item = (BaseItem) selection.getFirstElement();
				int rowIndex = tableViewer.indexOf(item);
				applyToOthersCheckBtn.setEnabled(tableViewer.isChecked(rowIndex));
				configButton.setEnabled(tableViewer.isChecked(rowIndex));
			}
		}
	}
	/**
	 * Headers follow getObjectTransformStrategys order, which the column-to-strategy arithmetic
	 * relies on.
	 */
	protected String[] getObjectColumnNames() {
		Strategy[] strategies = getObjectTransformStrategys();
		List<String> names = new ArrayList<String>();
		for (Strategy strategy : strategies) {
			names.add(Globals.getObjTypeStrategyName(strategy));
		}
		return names.toArray(new String[0]);
	}

	protected Strategy[] getObjectTransformStrategys() {
		return getPluginer().getDialectAdapter().supportSchemaObjectStrategys();
	}

	protected Strategy[] getDBTransformStrategys() {
		return getPluginer().getDialectAdapter().supportDbObjectStrategys();
	}

	@Override
	public boolean beforeNextPageShow() {
		super.beforeNextPageShow();
		BaseMetaData metaData = getMetaData();
		Session sourceSession = metaData.getSourceSession();
		boolean success = ReconnectManager.testConnection(getShell(), getPluginer(), sourceSession, getDialect(true));
		if (!success) {// 测试连接失败
			return false;
		}
		// Passing true lets the upper-case rule for new target schemas run, which only happens on
		// leaving the page.
		createPageMetadata(true);
		// The target schemas and their create choice reach the saved task only here.
		savePageMetadata();
		if (tableViewer != null) {
			// The rows are cleared after being copied into the metadata.
			tableViewer.clear();
		}
		return true;
	}

	@Override
	public void createPageMetadata() {
		createPageMetadata(false);
	}

	/**
	 * Rebuilds the metadata from the widgets: the strategy set from the check boxes, then the list
	 * of checked rows.
	 */
	protected void createPageMetadata(boolean nextPage) {
		BaseMetaData metaData = getMetaData();
		metaData.getTransformDBStrategies().clear();
		// 添加数据库对象转换类型(单/重)
		for (Button button : dbTypeButtons) {
			Object strategy = button.getData(STRATEGY);
			if (strategy == null) {
				continue;
			}
			if (button.getSelection()) {
				metaData.getTransformDBStrategies().add(Strategy.valueOf((String) strategy));
			} else {
				metaData.getTransformDBStrategies().remove(Strategy.valueOf((String) strategy));
			}
		}
		// With no check boxes the page can only transform schemas, so that strategy is always
		// added.
		if (dbTypeButtons.size() == 0) {
			metaData.getTransformDBStrategies().add(Strategy.TRANSFORM_SCHEMAS);
		}
		// 设置源用户和目的用户
		IDbService destService = getTransformService(false);
		Session destSession = metaData.getDestSession();
		List<BaseItem> selectedItems = new ArrayList<BaseItem>(3);

		// If schemas are not being transformed, the item list is set empty, so rows checked
		// earlier are not carried over.
		if (!metaData.getTransformDBStrategies().contains(Strategy.TRANSFORM_SCHEMAS)) {
			metaData.setItems(selectedItems);
			return;
		}
		if(totalItems != null) {
			for (int i = 0; i < totalItems.size(); i++) {
				BaseItem item = totalItems.get(i);
				// A checked row with no strategy is left out, matching the rule in
				// hasSchemaObjChecked.
				if (!item.isChecked() || item.getSchObjectStrategys().isEmpty()) {
					continue;
				}
				// When the target must be created and the option to upper-case names is on, a name
				// the destination does not report as existing is upper-cased; "app" becomes "APP",
				// and with no service every such name is upper-cased.
				if (nextPage && StringUtil.isNotEmpty(item.getDestSchema()) && item.needCreate()
						&& metaData.isDestObjectNameToUpperCase()) {
					boolean schemaExist = false;
					if (destService != null) {
						schemaExist = destService.isSchemaExist(destSession, item.getDestSchema());
					}
					if (!schemaExist) {
						item.setDestSchema(item.getDestSchema().toUpperCase());
					}
				}
				selectedItems.add(item);
			}
		}
		metaData.setItems(selectedItems);
	}

	@Override
	public void afterCurrentPageShow() {
		// The table's enabled state is set on every visit, even when the data is kept.
		schemaCompEnable(hasCheckedSchemaObject());
		if (!isNeedRefresh()) {
			return;
		}
		// Reloads only when isNeedRefresh asks: the checked count is reset, schemas are fetched
		// again and validation runs on the new rows.
		tableViewer.selectedChange(0);
		fetchSchemas();
		validatePage();
	}
	/**
	 * 创建对象模式item
	 * @return 模式item对象
	 */
	protected BaseItem createItem() {
		return new BaseItem();
	}

	/**
	 * Each run replaces totalItems with fresh unchecked rows, so earlier checks and strategies are
	 * lost; a failed connection test or fetch returns first and keeps the old rows.
	 */
	protected void fetchSchemas() {
		Session sourceSession = getSession(true);
		IDbService transformService = getTransformService(true);
		try {
			boolean success = ReconnectManager.testConnection(getShell(), getPluginer(), sourceSession, getDialect(true));
			if (!success) {// 测试连接失败
				return;
			}
			sourceSchemas = transformService.getSchemas(sourceSession);
		} catch (Exception se) {
			// On a fetch error sourceSchemas is set to null, but totalItems and sourceSchema keep
			// their previous values.
			log.error(se.getMessage(), se);
			sourceSchemas = null;
			ExceptionDialog.showCommonException(getShell(), Messages.getMessage("error.fetchschema.fails"), se);
			return;
		}
		totalItems = new ArrayList<BaseItem>();
		sourceSchema = transformService.getCurrentSchema(sourceSession, sourceSchemas);
		for (int i = 0, len = sourceSchemas.length; i < len; i++) {
			// 源用户
			BaseItem item = createItem();
			item.setSourceSchema(sourceSchemas[i]);
			// The target starts empty so setDestSchema fills in defaults the first time the row is
			// checked.
			item.setDestSchema("");
			totalItems.add(item);
		}
		tableViewer.refreshDatas();
	}

	@Override
	public IWizardPage getNextPage() {
		return super.getNextPage();
	}

	@Override
	protected void doSetPageComplete(boolean complete) {
		super.doSetPageComplete(complete);
	}

	/**
	 * True once some checked row has at least one strategy.
	 */
	protected boolean hasSchemaObjChecked() {
		if (totalItems == null) {
			return false;
		}
		for (int i = 0; i < totalItems.size(); i++) {
			BaseItem item = totalItems.get(i);
			if (!item.isChecked()) {
				continue;
			}
			if (!item.getSchObjectStrategys().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void validatePage() {
		for (Button button : dbTypeButtons) {
			Object strategy = button.getData(STRATEGY);
			if (strategy == null) {
				continue;
			}
			if (button.getSelection()) {
				Strategy dbStrategy = Strategy.valueOf((String) strategy);
				if (dbStrategy == null) {
					continue;
				}
				if (dbStrategy == Strategy.TRANSFORM_SCHEMAS) {// 架构另作处理
					if (hasSchemaObjChecked()) {
						doSetPageComplete(true);
						return;
					}
					continue;
				}
				doSetPageComplete(true);
				return; // 只要选中一个就有效
			}
		}
		// Without any check boxes only the schema rows can complete the page.
		if (dbTypeButtons.size() == 0 && hasSchemaObjChecked()) { // 没有其他数据库对象转换
			doSetPageComplete(true);
			return;
		}
		doSetPageComplete(false);
	}
	/**
	 * 填充本页
	 * fill()作用：填充各个页面组件的值
	 */
	@Override
	protected void fillPage() {
		super.fillPage();
		BaseMetaData metaData = getMetaData();
		Set<Strategy> DBStrategies = metaData.getTransformDBStrategies();
		// The boxes are restored only if the saved strategy set is not empty; otherwise they keep
		// their current state.
		if (dbTypeButtons.size() > 0 && DBStrategies.size() > 0) {
			for (Button button : dbTypeButtons) {
				Object strategy = button.getData(STRATEGY);
				if (strategy == null) {
					continue;
				}
				Strategy dbStrategy = Strategy.valueOf((String) strategy);
				button.setSelection(dbStrategy == null ? false : DBStrategies.contains(dbStrategy));
				// Firing the selection listeners reapplies side effects such as enabling or
				// disabling the table and revalidating the page.
				button.notifyListeners(SWT.Selection, null);
			}
		}
		if (totalItems == null) {
			return;
		}
		List<? extends BaseItem> items = metaData.getItems();
		if (items != null) {
			int selected = 0;
			int firstCheckedIndex = -1;
			// Each saved item matches the first row with the same item type and source schema;
			// that row is checked and gets the saved target and strategies. Rows without a match
			// keep their state.
			for (BaseItem selectedItem : items) {
				int itemIndex = -1;
				for (int i = 0; i < totalItems.size(); i++) {
					itemIndex++;
					BaseItem existItem = totalItems.get(i);
					if (existItem.getItemType() != selectedItem.getItemType()
							|| !existItem.getSourceSchema().equals(selectedItem.getSourceSchema())) {
						continue;
					}
					existItem.setChecked(true);
					selected++;
					if (firstCheckedIndex == -1) {
						firstCheckedIndex = itemIndex;
					}
					existItem.setDestSchema(selectedItem.getDestSchema());
					Set<Strategy> transformStrategies = existItem.getSchObjectStrategys();
					transformStrategies.clear();
					// Only strategies the dialect still supports are kept, in the order
					// getObjectTransformStrategys gives.
					for (Strategy transformStrategy : getObjectTransformStrategys()) {
						if (!selectedItem.getSchObjectStrategys().contains(transformStrategy)) {
							continue;
						}
						transformStrategies.add(transformStrategy);
					}
					break;
				}
			}

			// The number of matched rows is passed on as the checked count.
			tableViewer.selectedChange(selected);
			if (firstCheckedIndex != -1) {
				tableViewer.refreshDatas();
				setPageComplete(true);
			}
		}
	}

	/**
	 * 设置Dest schema,将和 source schema同名的 dest schema 设置为create
	 * 
	 * @param transformItem 转换项
	 * @param rowIndex 行索引,为-1时不刷新表格
	 */
	protected void setDestSchema(BaseItem transformItem,int rowIndex) {
		// Runs only while the target is empty, so a target the user chose is kept when the row is
		// checked again.
		if (StringUtil.isEmpty(transformItem.getDestSchema())) {
			transformItem.getSchObjectStrategys().clear();
			for (Strategy transformStrategy : getObjectTransformStrategys()) {
				// All supported strategies start on; the steps below then set or clear CREATE.
				transformItem.getSchObjectStrategys().add(transformStrategy); // 默认选中所有支持的架构对象策略
			}

			String[] items = ((ComboBoxCellEditor) tableViewer.getCellEditor(DEST_SCHEMA_INDEX)).getItems();
			// A target name equal to the source ignoring case is taken as existing: source "hr"
			// with "HR" in the combo gives target "HR" without CREATE.
			for (String schema : items) {
				if (schema.equalsIgnoreCase(transformItem.getSourceSchema())) {
					transformItem.setDestSchema(schema);
					// 去掉create
					transformItem.getSchObjectStrategys().remove(Strategy.CREATE);
					break;
				}
			}
			// 如果dest schema还是空串，则默认跟源用户同名
			if (StringUtil.isEmpty(transformItem.getDestSchema()) && destShcemaDefaultIsSource()) {
				transformItem.setDestSchema(transformItem.getSourceSchema());
				transformItem.getSchObjectStrategys().add(Strategy.CREATE);
			}
			// 如果dest schema还是空串，则设置成当前dest schema
			if (StringUtil.isEmpty(transformItem.getDestSchema())) {
				// Otherwise the page's current target schema is used, also without CREATE.
				transformItem.setDestSchema(currentDestSchema);
				// 去掉create
				transformItem.getSchObjectStrategys().remove(Strategy.CREATE);
			}
			if (rowIndex != -1) {
				tableViewer.refresh(transformItem);
			}
		}
	}

	/**
	 * When false, modify rejects an empty target with a warning.
	 */
	protected boolean destSchemaCanNull() {
		return false;
	}

	/**
	 * 如果源对象和目标对象下拉列表中没有同名schema, destshcema默认为源schema
	 */
	protected boolean destShcemaDefaultIsSource() {
		return false;
	}

	/**
	 * Widths are fixed by column position, so the strategy columns take their width from where
	 * they fall: column 3 is 100 and any index not listed is 40.
	 */
	protected int getSchemaTableColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return 24;
		case 1:
		case 2:
			return 125;
		case 3:
			return 100;
		case 6:
			return 60;
		case 8:
			return 100;
		case 9:
		case 10:
			return 60;
		case 12:
			return 60;
		case 13:
			return 80;
		default:
			return 40;
		}
	}

	/**
	 * Column 1 always shows the schema icon, column 2 only once a target is set, strategy columns
	 * a check image, and any other column none.
	 */
	protected Image getSchemaTableColumnImage(Object element, int columnIndex) {
		BaseItem transformItem = (BaseItem) element;
		Strategy[] supportStrategies = getObjectTransformStrategys();
		if (columnIndex == 1) {
			return SCHEMA_IMAGE;
		} else if (columnIndex == 2) {
			if (StringUtil.isNotEmpty(transformItem.getDestSchema())) {
				return SCHEMA_IMAGE;
			}
		} else if (columnIndex >= 3 && columnIndex < 3 + supportStrategies.length) {
			if (transformItem.getSchObjectStrategys().contains(supportStrategies[columnIndex - 3])) {
				if (transformItem.isChecked()) {
					return CHECKED_IMAGE;
				} else {
					return CHECKED_DISABLED_IMAGE;
				}
			} else {
				if (transformItem.isChecked()) {
					return UNCHECKED_IMAGE;
				} else {
					return UNCHECKED_DISABLED_IMAGE;
				}
			}
		}
		return null;
	}
	/**
	 * Style passed to the target schema combo editor when the viewer is built.
	 */
	protected int getDestSchemaStyle(){
		return SWT.NONE;
	}
	public class SchemaTableViewer extends DtsTableViewer {

		public SchemaTableViewer(Composite parent) {
			// SWT.CHECK gives each row the check box that rowChecked and TableSelectionListener
			// react to.
			super(parent, SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER); // 选择模式
		}

		@Override
		protected void init() {
			super.init();
			// The combo starts with no entries; doRefreshDatas loads the target schemas into it.
			TableComboBoxCellEditor destSchemaEditor = new TableComboBoxCellEditor(getTable(), new String[0],getDestSchemaStyle());
			setCellEditor(DEST_SCHEMA_INDEX, destSchemaEditor);// 目标用户
		}

		@Override
		protected int getPageSize() {
			// The viewer shows rows in pages of 100.
			return 100;
		}

		@Override
		protected boolean canModify(Object element, int columnIndex) {
			BaseItem item = (BaseItem) element;
			// Only the target cell of a checked schema row is editable, and only when the dialect
			// supports schemas.
			if (columnIndex == DEST_SCHEMA_INDEX && item.getItemType() == ItemType.SCHEMA && isChecked(getItem(element))
					&& getDialect(false).supportsSchema()) {
				return true;
			}
			return false;
		}

		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			BaseItem item = (BaseItem) element;
			String text;
			switch (columnIndex) {
			case 1:
				// Rows of any other item type show empty text in both name columns.
				switch (item.getItemType()) {
				case ItemType.SCHEMA:
					text = item.getSourceSchema();
					break;
				default:
					text = "";
					break;
				}
				break;
			case DEST_SCHEMA_INDEX:
				switch (item.getItemType()) {
				case ItemType.SCHEMA:
					text = item.getDestSchema();
					break;
				default:
					text = "";
					break;
				}
				break;
			default:
				text = "";
			}
			return text;
		}

		@Override
		protected int getColumnWidth(int columnIndex) {
			return getSchemaTableColumnWidth(columnIndex);
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return getSchemaTableColumnImage(element, columnIndex);
		}

		@Override
		protected int getColumnStyle(int columnIndex) {
			// The two name columns are left-aligned, the check box and strategy columns centred.
			if (columnIndex != 1 && columnIndex != 2) {
				return SWT.CENTER;
			}
			return SWT.LEFT;
		}

		@Override
		protected void modify(Object element, int columnIndex, Object newValue) {
			if (columnIndex == DEST_SCHEMA_INDEX) {
				CellEditor destSchemaEditor = getCellEditor(columnIndex);
				BaseItem item = (BaseItem) element;
				// The text is read from the combo control, so a typed name not in the list is
				// accepted as well.
				String text = ((CCombo) destSchemaEditor.getControl()).getText();
				if (!destSchemaCanNull() && StringUtil.isEmpty(text)) {
					SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.objectnotnull"));
					return;
				}
				if (item.getItemType() == ItemType.SCHEMA) {
					item.setDestSchema(text);
					// As in setDestSchema: a schema the combo lists exists, another name is created
					// where the page offers Create.
					item.getSchObjectStrategys().remove(Strategy.CREATE);
					// With the combo listing "HR", picking "HR" clears CREATE, while typing
					// "NEWUSER" adds it, provided CREATE is a supported strategy.
					if (StringUtil.isNotEmpty(text) && !Arrays.asList(((ComboBoxCellEditor) destSchemaEditor).getItems()).contains(text)
							&& Arrays.asList(getObjectTransformStrategys()).contains(Strategy.CREATE)) {
						item.getSchObjectStrategys().add(Strategy.CREATE);
					}
				}
				// The text is passed on instead of newValue, which for a JFace combo cell editor
				// is the index of the chosen entry.
				super.modify(element, columnIndex, text);
			} else {
				super.modify(element, columnIndex, newValue);
			}
		}

		@Override
		protected List getTotalElements() {
			// The viewer reads the page's own list, so edits to totalItems show after a refresh.
			return totalItems;
		}

		@Override
		protected boolean isElementChecked(Object element) {
			BaseItem item = (BaseItem) element;
			return item.isChecked();
		}

		@Override
		protected int getInTableRowIndex(int rowIndex) {
			// Row index mapping is left to the viewer's paging composite.
			return pageComposite.getInTableRowIndex(rowIndex);
		}

		@Override
		protected void select(int start, int end) throws Exception {
			super.select(start, end);
			setPageComplete(true);
		}

		@Override
		protected void deselect(int start, int end) throws Exception {
			super.deselect(start, end);
			validatePage();
		}

		@Override
		public void deselectAll() {
			super.deselectAll();
			validatePage();
		}

		@Override
		protected void rowChecked(boolean checked, Object item, int rowIndex, boolean onlyUI) {
			// Defaults for the target and strategies are filled in before the row is marked
			// checked, so the refresh below already shows them.
			super.rowChecked(checked, item, rowIndex, checked);
			BaseItem transformItem = (BaseItem) item;
			if (transformItem.getItemType() == ItemType.SCHEMA && checked) {
				setDestSchema(transformItem,rowIndex);
			}
			transformItem.setChecked(checked);
			tableViewer.refresh(transformItem);
			validatePage();
		}

		@Override
		protected void refreshButtonPressed() {
			// Unchecks everything before fetching, then fetchSchemas replaces the rows.
			tableViewer.deselectAll();
			fetchSchemas();
		}

		@Override
		public long doRefreshDatas(boolean onlyUI) {
			BaseMetaData metaData = getMetaData();
			String[] destSchemas = metaData.getDestSchemas();
			currentDestSchema = metaData.getDestSchema();
			// 目标用户下拉列表
			TableComboBoxCellEditor destSchemaEditor = (TableComboBoxCellEditor) tableViewer.getCellEditor(DEST_SCHEMA_INDEX);
			if (destSchemas != null) {
				destSchemaEditor.setItems(destSchemas);
			}
			// 设置源用户
			metaData.setSourceSchema(sourceSchema);
			metaData.setSourceSchemas(sourceSchemas);
			// The rows are made anew: the table would keep the row, and its check, of an equal element fetched again.
			setElements(new Object[0]);
			return super.doRefreshDatas(onlyUI);
		}

		@Override
		protected boolean isElementFiltered(Object element, BaseFilter filter, boolean onlyUI) {
			// An empty or missing name filter shows every row; otherwise the source schema must
			// contain the filter text ignoring case, so "hr" keeps "HR_APP" and "SHR".
			if (filter == null || StringUtil.isEmpty(((TransformObjectFilter) filter).getNameFilter())) {
				return false;
			}
			BaseItem item = (BaseItem) element;
			String objectName = item.getSourceSchema();
			if (objectName.toUpperCase().indexOf(((TransformObjectFilter) filter).getNameFilter().toUpperCase()) == -1) {
				return true;
			}
			return false;
		}
	}
	@Override
	protected String getHelpContextId() {
		return "com.norrolix.dts.CustomTransformMode";
	}

	/**
	 * Context menu entry that replaces the strategy set of the first selected cell's row.
	 */
	class SelectAction extends Action {
		boolean unSelect;
		Strategy strategy;

		public SelectAction(boolean unSelect, Strategy strategy) {
			super(Globals.getObjTypeStrategyName(strategy), Action.AS_CHECK_BOX);
			this.unSelect = unSelect;
			this.strategy = strategy;
		}

		@Override
		public void run() {
			Point[] selectedCells = tableViewer.getSelectedCells();
			if (selectedCells.length == 0) {
				return;
			}
			BaseItem item = (BaseItem) tableViewer.getElement(selectedCells[0].y);
			item.getSchObjectStrategys().clear();
			// With strategies A, B and C and B chosen, unSelect leaves A and C and the other mode
			// leaves only B.
			if (unSelect) {
				Strategy[] strategys = getObjectTransformStrategys();
				for (Strategy tempStrategy : strategys) {
					if (tempStrategy != strategy) {
						item.getSchObjectStrategys().add(tempStrategy);
					}
				}
			} else {
				item.getSchObjectStrategys().add(strategy);
			}
			tableViewer.refresh(item);
		}
	}

	// 架构转换项未被取消选中时返回true
	protected boolean hasCheckedSchemaObject() {
		if (schemaButton != null && !schemaButton.getSelection()) {
			return false;
		}
		return true;
	}

}
