/*
 * A wizard page where the user decides, for each object type strategy in the transformer
 * configuration, whether it gets a TransformItem and with which settings. The left table lists the
 * strategies. Selecting a row builds a StrategyComposite for that strategy the first time it is
 * picked, caches it in strategyCompMap and stacks it on the right. Clicking column 1 toggles
 * whether objStrategyMap holds an item for the strategy. Each StrategyComposite wraps the strategy
 * area of a MappingDialog borrowed from the "Object" page. On Next, checkFields validates and
 * fills every enabled composite and writes its item, or null for disabled ones, back into
 * objStrategyMap.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformerConfigMode;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.ReconnectManager;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.TableMappingDialog;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;
import com.norrolix.tool.resource.image.Images;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class BaseTransformStrategyPage extends AbstractPluginWizardPage {

	protected Label filterLabel;

	protected Text filterText;

	private DtsTableViewer objectTv;

	private StackLayout strategyStackLayout;

	private Composite strategyComp;

	/**
	 * One composite per strategy, created on first selection. afterCurrentPageShow disposes the
	 * widgets before clearing the map, so no cached entry points at a disposed control.
	 */
	private Map<Strategy, StrategyComposite> strategyCompMap = new HashMap<Strategy, StrategyComposite>();

	public BaseTransformStrategyPage() {
		super("Object_strategy");
		setTitle(Messages.getMessage("dts.page.baseTransformDefaultObjectPage.title"));
		setDescription(Messages.getMessage("dts.page.baseTransformDefaultObjectPage.desc"));
	}

	public void lazyCreateControl(Composite parent) {
		// The scroller lets the page scroll when it is smaller than the minimum size set at the
		// end of this method.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		{
			GridLayout gl = new GridLayout();
			gl.marginTop = 8;
			gl.marginBottom = 0;
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			scrolledComposite.setLayout(gl);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			scrolledComposite.setLayoutData(gd);
		}
		Composite rootComposite = new Composite(scrolledComposite, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 3;
		gridLayout.marginBottom = 7;
		gridLayout.numColumns = 2;
		rootComposite.setLayout(gridLayout);

		filterLabel = new Label(rootComposite, SWT.NONE);
		filterLabel.setText(Messages.getMessage("dts.page.baseTransformDefaultObjectPage.label.filter"));
		filterText = new Text(rootComposite, SWT.BORDER);
		filterText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		SplitComposite splitComposite = new SplitComposite(rootComposite, SWT.HORIZONTAL);
		splitComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		/** Left **/
		Composite objectComposite = new Composite(splitComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 5;
		objectComposite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 300;
		objectComposite.setLayoutData(gridData);
		createObjComposite(objectComposite);

		/** Right **/
		strategyComp = new Composite(splitComposite, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginHeight = 0;
		strategyComp.setLayout(gridLayout);
		strategyComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// This StackLayout replaces the GridLayout set just above, so only the topControl
		// composite is shown. The selection listener assigns it.
		strategyStackLayout = new StackLayout();
		strategyComp.setLayout(strategyStackLayout);

		// The object table gets a quarter of the width and the strategy panel gets the rest.
		splitComposite.setDivideLocation(0.25);
		splitComposite.setFirstControl(objectComposite);
		splitComposite.setSecondControl(strategyComp);

		scrolledComposite.setContent(rootComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		// The minimum scroll size is computed once, from the controls that exist when the page is
		// created.
		scrolledComposite.setMinSize(rootComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}

	private void createObjComposite(Composite objStrategyComp) {

		objectTv = new DtsTableViewer(objStrategyComp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {
			// Only column 0 has text, the display name of the Strategy element. Column 1 carries
			// only an image.
			protected Object getColumnText(Object element, int columnIndex) {

				Strategy strategy = (Strategy) element;
				switch (columnIndex) {
				case 0:
					return Globals.getObjTypeStrategyName(strategy);
				default:
					return "";
				}
			}

			protected int getColumnStyle(int columnIndex) {

				switch (columnIndex) {
				case 0:
					return SWT.LEFT;
				default:
					return SWT.CENTER;
				}
			}

			protected int getColumnWidth(int columnIndex) {

				switch (columnIndex) {
				case 0:
					return 100;
				case 1:
				case 2:
					return 70;
				default:
					return 60;
				}
			}

			// The image is re-read from the live config on every refresh, so toggles show up after
			// objectTv.refresh(strategy).
			protected Image getColumnImage(Object element, int columnIndex) {

				Strategy strategy = (Strategy) element;
				TransformerMetaData meta = (TransformerMetaData) BaseTransformStrategyPage.this.getMetaData();
				TransformerConfigMode config = (TransformerConfigMode) meta.getConfig();
				switch (columnIndex) {
				case 0:
					return null;
				case 1:
					// Column 1 shows CHECKED when objStrategyMap has no item (absent or null) for
					// the strategy, and UNCHECKED when it does.
					if (config.getObjStrategyMap().get(strategy) == null)
						return ImageFactory.getImage(Images.CHECKED);
					else
						return ImageFactory.getImage(Images.UNCHECKED);

				default:
					return null;
				}

			}

		};
		objectTv.setSortable(false);
		objectTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		// The table starts with no rows. init fills it from the config's strategy set.
		objectTv.setElements(
				new String[] { Messages.getMessage("dts.page.baseCompareObjectPage.table.objtype"),
						Messages.getMessage("dts.page.baseTransformStrategyPage.objTv.column.strategy") },
				new Object[] {});

		objectTv.setColumnToolTip(1,
				Messages.getMessage("dts.page.baseTransformStrategyPage.objTv.column.strategy.tip"));

		// Shows the panel for the first selected strategy. The config item may be null: the new
		// composite then builds a default item, and init disables it.
		objectTv.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				Object[] elements = objectTv.getSelectionElements();
				if (elements == null || elements.length == 0) {
					return;
				}
				Strategy strategy = (Strategy) elements[0];
				StrategyComposite comp = strategyCompMap.get(strategy);
				TransformerMetaData meta = (TransformerMetaData) getMetaData();
				TransformerConfigMode config = (TransformerConfigMode) meta.getConfig();
				TransformItem item = config.getObjStrategyMap().get(strategy);
				if (comp == null) {
					comp = new StrategyComposite(strategyComp, strategy, item);
					strategyCompMap.put(strategy, comp);
				}
				comp.init(item);
				strategyStackLayout.topControl = comp;
				strategyComp.layout();

			}
		});
		// A raw table listener that reacts to the clicked cell. Column 0 clicks are ignored.
		objectTv.getTable().addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {

				Point[] selectedCells = objectTv.getSelectedCells();
				if (selectedCells == null || selectedCells.length == 0) {
					return;
				}
				int colIndex = selectedCells[0].x;
				if (colIndex < 1) {
					return;
				}
				int rowIndex = selectedCells[0].y;
				Strategy strategy = (Strategy) objectTv.getElement(rowIndex);
				TransformerMetaData meta = (TransformerMetaData) getMetaData();
				TransformerConfigMode config = (TransformerConfigMode) meta.getConfig();
				Map<Strategy, TransformItem> objStrategyMap = config.getObjStrategyMap();
				// Toggle rule: an existing item is replaced by null while the key stays in the
				// map. Otherwise the cached composite's item is restored, but only if that
				// strategy's panel was ever opened.
				if (objStrategyMap.get(strategy) != null) {
					objStrategyMap.put(strategy, null);
				} else {
					if (strategyCompMap.get(strategy) != null) {
						objStrategyMap.put(strategy, strategyCompMap.get(strategy).getItem());
					}

				}
				if (strategyCompMap.get(strategy) != null) {
					// Keeps the panel's enabled state and its isEnable flag in step with the map,
					// which checkFields relies on.
					strategyCompMap.get(strategy).setEnabled(objStrategyMap.get(strategy) != null);
				}
				objectTv.refresh(strategy);
				objectTv.setSelection(-1);
			}
		});
	}

	public void dispose() {

		super.dispose();

	}

	/**
	 * Does nothing unless the refresh flag is set. Otherwise it rebuilds the right side from
	 * scratch and reloads transform types for the current dialect adapter.
	 */
	public void afterCurrentPageShow() {

		if (!isNeedRefresh()) {
			return;
		}
		TransformerMetaData metaData = getTransformerMetaData();
		// For import selections the filter is hidden. checkFields then leaves the stored like
		// string untouched.
		if (metaData.getSelectObjectType() == SelectObjectType.TYPE_IMPORT) {
			filterLabel.setVisible(false);
			filterText.setVisible(false);
		} else {
			filterLabel.setVisible(true);
			filterText.setVisible(true);
		}
		Control[] children = strategyComp.getChildren();
		if (children != null) {
			for (Control child : children) {
				child.dispose();
			}
		}
		strategyCompMap.clear();
		metaData.initTransformTypeAll(getPluginer().getDialectAdapter());
		init();
		validatePage();

	}

	private void init() {

		TransformerMetaData metaData = getTransformerMetaData();
		// A null like string is shown as an empty field.
		filterText.setText(metaData.getLikeStr() == null ? "" : metaData.getLikeStr());
		TransformerConfigMode config = (TransformerConfigMode) metaData.getConfig();
		Set<Strategy> strategies = config.getAllObjStrategys();
		objectTv.setElements(strategies.toArray());
		// With no strategies, no row is selected and the right panel stays empty.
		if (strategies.size() > 0) {
			objectTv.setSelection(0);
			// Programmatic selection raises no SWT selection event, so the listeners are notified
			// by hand to run the page's selection handling for row 0.
			objectTv.getTable().notifyListeners(SWT.Selection, null);
		}

	}

	public void createPageMetadata() {

		// checkFields runs for its side effects of storing the filter and the strategy items. Its
		// boolean result is ignored here.
		checkFields();

	}

	protected void validatePage() {

		// The page is always complete. The real checks run in beforeNextPageShow.
		setPageComplete(true);

	}

	public boolean beforeNextPageShow() {

		// The connection is tested with the true and then the false session and dialect arguments.
		// Either failure keeps the wizard on this page.
		boolean success = ReconnectManager.testConnection(getShell(), getTransformer(), getSession(true),
				getDialect(true));
		if (!success) {
			return false;
		}
		success = ReconnectManager.testConnection(getShell(), getTransformer(), getSession(false), getDialect(false));
		if (!success) {
			return false;
		}
		if (checkFields()) {
			// The options chosen here reach the saved configuration only through this write.
			savePageMetadata();
			setNeedRefresh(true);// 执行下一页后设为下次需要刷新 为是否需要加载连接
			return true;
		} else {
			return false;
		}
	}

	protected boolean checkFields() {

		TransformerMetaData metaData = getTransformerMetaData();
		TransformerConfigMode config = (TransformerConfigMode) metaData.getConfig();
		// The filter is stored only while it is visible, so import runs keep whatever like string
		// was there before.
		if (filterText.isVisible()) {
			metaData.setLikeStr(filterText.getText());
		}
		// Only panels the user has opened are checked and written. Strategies never selected keep
		// their existing map entry.
		if (strategyCompMap.size() > 0) {
			for (StrategyComposite strategyComposite : strategyCompMap.values()) {
				if (!strategyComposite.isEnable()) {
					continue;
				}
				if (!strategyComposite.check()) {
					// Stops at the first enabled panel that fails its check, before any map
					// writes. Panels visited earlier may already have been filled.
					return false;
				}
				strategyComposite.fill();
			}
			Map<Strategy, TransformItem> map = config.getObjStrategyMap();
			// Enabled panels contribute their working item. Disabled ones store null, which marks
			// the strategy as unchecked.
			strategyCompMap.entrySet().stream().forEach(entry -> {
				map.put(entry.getKey(), entry.getValue().isEnable() ? entry.getValue().getItem() : null);
			});
		}
		return true;
	}

	public boolean beforePreviousPageShow() {
		return super.beforePreviousPageShow();
	}

	/**
	 * Enables or disables a composite tree. Composite children go through the recursion, which
	 * sets their own state as well as their descendants'.
	 */
	protected void setTableStrategiesBtnStatus(Composite composite, boolean enabled) {
		composite.setEnabled(enabled);
		for (Control c : composite.getChildren()) {
			if (c instanceof Composite && ((Composite) c).getChildren() != null) {
				setTableStrategiesBtnStatus((Composite) c, enabled);
			} else {
				c.setEnabled(enabled);
			}
		}
	}

	protected boolean loadConfigWithProgress() {
		return true;
	}

	protected void fillPage() {
		init();
	}

	/**
	 * Uses the page registered as "Object", which must be a BaseTransformObjectPage, to build a
	 * MappingDialog for the item. Only its strategy area is rendered inside the given composite.
	 * The dialog object then acts as the panel's controller.
	 */
	protected AbstractDialog createStrategyComp(Composite strategyComposite, TransformItem item) {
		BaseTransformObjectPage page = (BaseTransformObjectPage) getWizard().getPage("Object");
		MappingDialog dlg = page.createMappingDialog(item);
		dlg.setTransformer((ITransformer) getPluginer());
		dlg.setMappingTransformItem(item);
		dlg.createStrategyArea(strategyComposite);
		return dlg;
	}

	/**
	 * Points the dialog at the item again and reloads its fields from it.
	 */
	public void initStrategyComp(AbstractDialog dlg, TransformItem item) {
		MappingDialog mappingDlg = (MappingDialog) dlg;
		mappingDlg.setMappingTransformItem(item);
		mappingDlg.initDialog();
	}

	public boolean checkStrategyComp(AbstractDialog dlg) {
		MappingDialog mappingDlg = (MappingDialog) dlg;
		return mappingDlg.checkFields();
	}

	public void fillStrategyComp(AbstractDialog dlg) {
		MappingDialog mappingDlg = (MappingDialog) dlg;
		mappingDlg.fill();
	}

	/**
	 * Does nothing when disabling. When enabling, it runs after setChildEnabled has enabled every
	 * child, and lets a TableMappingDialog's strategies composite set its component status again.
	 */
	public void setStrategyCompEnable(AbstractDialog dlg, boolean enable) {
		if (!enable) {
			return;
		}
		if (dlg instanceof TableMappingDialog) {
			TableMappingDialog tableMappingDlg = (TableMappingDialog) dlg;
			tableMappingDlg.getStrategysComposite().setComponentStatus();
		}
	}

	/**
	 * The right-hand panel for one strategy. It keeps a working TransformItem that survives
	 * toggles, plus the enable flag that checkFields and the map write read.
	 */
	class StrategyComposite extends Composite {

		private Strategy strategy;

		private TransformItem item;

		private AbstractDialog mappingDlg;

		private boolean enable;

		public StrategyComposite(Composite parent, Strategy strategy, TransformItem item) {

			super(parent, 0);
			this.item = item;
			if (this.item == null) {
				// With no configured item, it creates a model item of the first item type mapped
				// to the strategy. Tables and views also get a data batch strategy with the
				// default fetch, buffer and batch sizes, each passed twice.
				this.item = (TransformItem) getMetaData().createModelItem(ItemType.getItemType(strategy)[0]);
				if (this.item.getItemType() == ItemType.TABLE || this.item.getItemType() == ItemType.VIEW) {
					this.item.addStrategy(ObjectStrategyConfigs.newDataBatchStrategy(ObjectStrategyConfigs.dataBatch,
							Constant.FETCH_SIZE, Constant.BUFFER_SIZE, Constant.BATCH_SIZE, Constant.FETCH_SIZE,
							Constant.BUFFER_SIZE, Constant.BATCH_SIZE));
				}
			}
			this.strategy = strategy;
			GridLayout gl = new GridLayout(1, false);
			gl.marginHeight = 0;
			this.setLayout(gl);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			this.setLayoutData(gd);
			this.create();

		}

		private void create() {

			Label viewLabel = new Label(this, SWT.NONE);
			viewLabel.setText(Globals.getObjTypeStrategyName(strategy) + ":");
			viewLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			// A label with the strategy name goes above the dialog's strategy area.
			this.mappingDlg = createStrategyComp(this, item);
		}

		public void init(TransformItem item) {
			if (item != null) {
				// Only the strategies are copied, so the panel keeps its own item object, the one
				// getItem hands to the map.
				this.item.setStrategys(item.getStrategys());
			}
			if (this.mappingDlg == null) {
				return;
			}
			initStrategyComp(mappingDlg, this.item);
			// The panel is disabled when the config holds no item for the strategy.
			this.setEnabled(item != null);
		}

		public boolean check() {

			// A panel without a dialog always passes and has nothing to fill.
			if (this.mappingDlg == null) {
				return true;
			} else {
				return checkStrategyComp(this.mappingDlg);
			}

		}

		public void fill() {

			if (this.mappingDlg == null) {
				return;
			} else {

				fillStrategyComp(this.mappingDlg);
			}
		}

		public void setEnabled(boolean enabled) {

			// The flag is recorded before the widgets change, so isEnable is correct even if a
			// later step throws.
			enable = enabled;
			super.setEnabled(enabled);
			setChildEnabled(this, enabled);
			setStrategyCompEnable(mappingDlg,enabled);
			
		}

		/**
		 * Walks every descendant, so controls nested inside the dialog's strategy area follow the
		 * panel's state.
		 */
		private void setChildEnabled(Composite composite, boolean enabled) {

			Control[] children = composite.getChildren();
			if (children == null || children.length == 0) {
				return;
			}
			for (Control child : children) {
				child.setEnabled(enabled);
				if (child instanceof Composite) {
					setChildEnabled((Composite) child, enabled);
				}
			}
		}

		public TransformItem getItem() {
			return item;
		}

		public boolean isEnable() {
			return enable;
		}

	}

	/**
	 * 帮助信息
	 */
	public void performHelp() {
		// Inside a dialog, it shows the page's context help, or general help when there is no
		// context id. Otherwise it binds and shows the workbench help id for this page.
		if (isDialogContainer()) {
			// dialog容器
			String contextId = getHelpContextId();
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			// Eclipse容器
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.TransformDefaultObject");
			WorkbenchManager.displayHelp("com.norrolix.dts.TransformDefaultObject");
		}
	}
}
