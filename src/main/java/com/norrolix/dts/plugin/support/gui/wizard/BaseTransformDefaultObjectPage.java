/*
 * Lets the user set default options for moving tables and other database objects, then expands the
 * schema-level choices into one transform item per object. lazyCreateControl builds a scrollable
 * form with two gated option groups, and setTableStrategiesComponentStatus enables each control
 * according to the controls it depends on. afterCurrentPageShow splits the shared
 * TransformerMetaData items into schema items and schema-less items. On Next, beforeNextPageShow
 * tests both connections and validates the numbers in checkFields. It then lists objects from the
 * source service in createTransformItems, and createMetadataItems builds a destination object and
 * a strategy set for each checked item and writes the combined array back to the metadata.
 * fillPage restores the controls from the first configured items, which are stored on the
 * transformer under the keys "default_table_transformitem" and "default_other_transformitem".
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.common.gui.tab.CommonTabItem;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.gui.wizard.AbstractTransformWizardPage;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.Dm7FastLoaderProperty;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.model.TransformStrategy;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.service.ITransformService;
import com.norrolix.dts.core.service.ITransformService2;
import com.norrolix.dts.core.service.ITransformService3;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.ReconnectManager;
import com.norrolix.dts.plugin.support.gui.dialog.Dm7FastLoaderPropertyDialog;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 默认的生成对象页面
 *
 */
public class BaseTransformDefaultObjectPage extends AbstractTransformWizardPage {

	protected Label filterLabel;

	/**
	 * Name filter text: checkFields copies it into the metadata's like string, and every source
	 * listing call in createTransformItems passes that string on.
	 */
	protected Text filterText;

	/** 遇到错误是否继续选择框 */
	protected Button continueWhenError;

	/** 是否多线程 */
	protected Button multiThread;

	/**
	 * Gate for the table options: when it is selected, setTransformStrategies builds table and
	 * query strategies from the controls below; otherwise it falls back to
	 * setTableDefaultTransformStrategies.
	 */
	protected Button configTableStrategiesBtn;

	/**
	 * Holds every table option control; it is enabled and disabled together with
	 * configTableStrategiesBtn through setTableStrategiesBtnStatus.
	 */
	protected Group tableGroup;

	/**
	 * Gate for non-table objects: when it is selected, objectExistCheckButton decides whether
	 * DROP_AND_CREATE is set; otherwise those items only get an empty strategy set if they have
	 * none.
	 */
	protected Button configOtherStrategiesBtn;

	protected Group otherGroup;

	/**
	 * Its selection becomes DROP_AND_CREATE for views, sequences, private and public synonyms,
	 * directories and contexts in setOtherTransformStrategies; other object types ignore it.
	 */
	protected Button objectExistCheckButton;

	/**
	 * Items of type SCHEMA taken from the metadata in afterCurrentPageShow; createMetadataItems
	 * puts them first in the rebuilt item array. Null when the metadata had no items at all.
	 */
	protected TransformItem[] schemaItems;

	/**
	 * Metadata items of types 10, 16 and 18, kept so createMetadataItems can place them between
	 * the schema items and the generated per-object items. Stays null when there are none, never
	 * an empty list.
	 */
	protected List<TransformItem> otherDbObjectItems;

	protected Button createCheckButton;

	/**
	 * With create table selected, it adds TRANSFORM_TABLE_STORE_OPTION and sets the storage flag
	 * on each destination table.
	 */
	protected Button includeTableStorageButton;// 是否迁移表存储选择框

	/**
	 * With create table selected, it adds DROP_AND_CREATE to each configured table item.
	 */
	protected Button existCheckButton;

	/** 迁移主键选择框 */
	protected Button primarykeyCheckButton;

	/**
	 * Radio for keeping the source key as it is; it maps to TRANSFORM_PRIMARY_KEY and is the
	 * fallback when neither forced radio is selected.
	 */
	protected Button savePKButton;

	/**
	 * Radio mapped to FORCE_CLUSTERD_PRIMARYKEY; it takes precedence over the other two key radios
	 * in setTransformStrategies.
	 */
	protected Button forceClusteredPKButton;

	/**
	 * Radio mapped to FORCE_NOCLUSTERD_PRIMARYKEY; it is checked only after the clustered radio.
	 */
	protected Button forceNoClusteredPKButton;

	/**
	 * Adds TRANSFORM_COMPRESS only when it is both enabled and selected, so query mode, where it
	 * is disabled, never compresses.
	 */
	protected Button transformerCompressButton;
	private Label compressColumnLabel;
	/**
	 * Read-only combo with four entries, index 0 being the default; selecting index 0 or 1 clears
	 * compressColumnValueText.
	 */
	private Combo compressColumnCombo;
	private Label compressColumnValueLabel;
	/**
	 * Read-only, so the user cannot type into it; this page only ever clears it.
	 */
	private Text compressColumnValueText;

	/** 迁移数据选择框 */
	protected Button dataCheckButton;

	/**
	 * Adds IDENTITY_INSERT when selected; it is enabled only while data transfer is selected and
	 * the destination dialect reports identity support.
	 */
	protected Button identityInsertButton;

	/** 迁移数据时是否显示迁移进度 选择框 */
	protected Button showRowNumButton;

	/** 追加迁移 选择框 */
	protected Button appendRadioButton;

	/** 替换表迁移 选择框 */
	protected Button replaceRadioButton;

	/** 迁移约束选择框 */
	protected Button transformConstraintButton;

	/** 迁移外键选择框 */
	protected Button foreignKeyButton;

	/** 迁移唯一约束选择框 */
	protected Button uniqueConstrainButton;

	/** 迁移CHECK选择框 */
	protected Button checkConstrainButton;

	/**
	 * Adds TRANSFORM_INDEXES when it is selected and enabled; query mode disables it.
	 */
	protected Button transformIndexButton;

	/**
	 * Adds TRANSFORM_INDEX_STORE_OPTION and sets the index storage flag on the destination table,
	 * but only inside the index branch.
	 */
	protected Button includeIndexStorageButton;// 是否迁移索引存储选择框

	/**
	 * Two tabs, one for ordinary tables and one for large-object tables, each holding its own
	 * fetch, batch and buffer fields.
	 */
	protected CommonTabFolder paraTabFolder;
	protected CommonTabItem commonTabItem;
	protected CommonTabItem lobTabItem;

	 protected Label parameterLabel;
	protected Label fetchSizeLabel;
	/**
	 * Numeric field reset to Constant.FETCH_SIZE by afterCurrentPageShow and parsed into fetchSize
	 * by checkFields, which accepts 1 to 10000.
	 */
	protected Text fetchSizeText;
	protected Label batchSizeLabel;
	/**
	 * Numeric field parsed into batchSize by checkFields; it must hold 1 to 10000.
	 */
	protected Text batchSizeText;
	protected Label bufferSizeLabel;
	/**
	 * Numeric field parsed into bufSize by checkFields; it must hold 1 to 10000.
	 */
	protected Text bufferSizeText;
	protected Label fetchSize_lobLabel;
	/**
	 * Large-object counterpart of fetchSizeText, checked against the same range of 1 to 10000.
	 */
	protected Text fetchSize_lobText;
	protected Label batchSize_lobLabel;
	/**
	 * Large-object counterpart of batchSizeText, with the same range.
	 */
	protected Text batchSize_lobText;
	protected Label bufferSize_lobLabel;
	/**
	 * Large-object counterpart of bufferSizeText, with the same range.
	 */
	protected Text bufferSize_lobText;

	/** 是否使用fldr */
	protected Button floaderButton;
	/**
	 * Opens Dm7FastLoaderPropertyDialog on the current floader object; it is enabled only while
	 * the fldr option is enabled and selected.
	 */
	protected Button floaderPropertyButton;
	/** 使用fldr的参数设置 */
	protected Label importThreadCountLabel;
	/**
	 * Thread count for the fast loader; checkFields accepts 1 to 16 and stores it through
	 * floader.setTaskThreadNum.
	 */
	protected Text importThreadCountText;
	protected Label maxSizeLabel;
	/**
	 * Maximum size for the fast loader; checkFields requires a positive int and stores it through
	 * floader.setMaxSize.
	 */
	protected Text maxSizeText;
	/**
	 * Replaced by a new instance on each refresh in afterCurrentPageShow when supportFldr is true,
	 * and stays null before that. checkFields writes into it, so that refresh must have run first.
	 * The same reference is given to every configured table item.
	 */
	Dm7FastLoaderProperty floader = null;

	/** 查询源库批量 */
	int fetchSize = Constant.FETCH_SIZE;

	/** 批量提交行数 */
	int batchSize = Constant.BATCH_SIZE;

	/** 缓存区大小 */
	int bufSize = Constant.BUFFER_SIZE;

	/**
	 * Large-object fetch size, kept the same way as fetchSize but from fetchSize_lobText.
	 */
	int fetchSize_lob = Constant.FETCH_SIZE;

	/**
	 * Large-object batch size, taken from batchSize_lobText.
	 */
	int batchSize_lob = Constant.BATCH_SIZE;

	/**
	 * Large-object buffer size, taken from bufferSize_lobText.
	 */
	int bufSize_lob = Constant.BUFFER_SIZE;


	/**
	 * 所有迁移项 包括schem下的Table，View，Procedure等， 以及不需要schema的Synonym，Directory
	 */
	private List<TransformItem> totalTransformItems = new ArrayList<TransformItem>();

	/**
	 * Registers the page under the name "Default_Object" with a localized title and description;
	 * no controls exist until lazyCreateControl runs.
	 */
	public BaseTransformDefaultObjectPage() {
		super("Default_Object");
		setTitle(Messages.getMessage("dts.page.baseTransformDefaultObjectPage.title"));
		setDescription(Messages.getMessage("dts.page.baseTransformDefaultObjectPage.desc"));
		
	}


	/**
	 * Builds a two-column form inside a ScrolledComposite: the filter row, the error and thread
	 * checkboxes, then the table group and the other-objects group, each behind its own gate
	 * checkbox. Both groups start disabled. The scroll content and minimum size are set only after
	 * all children exist, so the scroll range covers the whole form.
	 */
	@Override
	public void lazyCreateControl(Composite parent) {
		final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		GridLayout gl = new GridLayout();
		gl.marginTop = 8;
		gl.marginBottom = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		scrolledComposite.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		scrolledComposite.setLayoutData(gd);
		 
		// root composite
		Composite rootComposite = new Composite(scrolledComposite, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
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

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		continueWhenError = new Button(rootComposite, SWT.CHECK);
		// Starts selected; afterCurrentPageShow and fillPage later overwrite this from the
		// metadata.
		continueWhenError.setSelection(true);
		continueWhenError.setText(Messages.getMessage("common.checkbutton.continuewhenerror"));
		continueWhenError.setLayoutData(gridData);
		continueWhenError.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The change goes straight into the metadata, so checkFields does not need to
				// collect this option.
				getTransformerMetaData().setContinueWhenError(continueWhenError.getSelection());
			}
		});

		multiThread = new Button(rootComposite, SWT.CHECK);
		multiThread.setSelection(true);
		multiThread.setText(Messages.getMessage("common.checkbutton.multithread"));
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		multiThread.setLayoutData(gridData);

		multiThread.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same immediate write-through as the error checkbox, for the multithread flag.
				getTransformerMetaData().setMultiThread(multiThread.getSelection());
			}
		});

		//配置表迁移选项选择框
		configTableStrategiesBtn = new Button(rootComposite, SWT.CHECK);
		// Spans both root columns so the gate checkbox sits on its own row above its group.
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		configTableStrategiesBtn.setLayoutData(gridData);
		configTableStrategiesBtn.setText(Messages.getMessage("dts.page.baseTransformDefaultObjectPage.btn.configTableStragies"));//$NON-NLS-1$

		//配置表迁移选项组件组
		tableGroup = new Group(rootComposite, SWT.SHADOW_ETCHED_IN);
		gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		tableGroup.setLayout(gridLayout);
		tableGroup.setText(Messages.getMessage("dialog.group.transformoption"));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		// The indent is the difference between the normal and small spacing constants, so the gap
		// above the group matches normal spacing while rows inside it use the small spacing.
		gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
		tableGroup.setLayoutData(gridData);
		//添加表迁移的选项组件
		createStrategyArea(tableGroup);
		setTableStrategiesBtnStatus(false);

		configTableStrategiesBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enables or disables every table control at once, ignoring the dependencies
				// between them.
				setTableStrategiesBtnStatus(configTableStrategiesBtn.getSelection());
				if (configTableStrategiesBtn.getSelection()) {
					// When the gate is turned on, the dependency rules run again, so controls
					// whose parent box is unchecked do not stay enabled after the blanket enable.
					setTableStrategiesComponentStatus();
				}
			}
		});
		//配置其他迁移选项选择框
		configOtherStrategiesBtn = new Button(rootComposite, SWT.CHECK);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		configOtherStrategiesBtn.setLayoutData(gridData);
		configOtherStrategiesBtn.setText(Messages.getMessage("dts.page.baseTransformDefaultObjectPage.btn.configOtherStrategies"));//$NON-NLS-1$

		//配置其他迁移选项组件组
		otherGroup = new Group(rootComposite, SWT.SHADOW_ETCHED_IN);
		gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		otherGroup.setLayout(gridLayout);
		otherGroup.setText(Messages.getMessage("dialog.group.transformoption"));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
		otherGroup.setLayoutData(gridData);
		//添加其他迁移的选项组件
		objectExistCheckButton = new Button(otherGroup, SWT.CHECK);
		objectExistCheckButton.setText(Messages.getMessage("dts.page.baseTransformDefaultObjectPage.btn.objectExistCheck"));//$NON-NLS-1$
		objectExistCheckButton.setEnabled(false);
		// Group and checkbox start disabled and are switched together by the gate listener below.
		otherGroup.setEnabled(false);

		configOtherStrategiesBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				objectExistCheckButton.setEnabled(configOtherStrategiesBtn.getSelection());
				otherGroup.setEnabled(configOtherStrategiesBtn.getSelection());
			}
		});

		scrolledComposite.setContent(rootComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		// The minimum size is computed from the finished content, so scrollbars appear whenever
		// the visible area is smaller than the full form.
		scrolledComposite.setMinSize(rootComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Drops the references to the three item collections before the base dispose.
	 * createMetadataItems tolerates a null totalTransformItems afterwards.
	 */
	@Override
	public void dispose() {
		if(schemaItems != null) {
			schemaItems = null;
		}

		if(otherDbObjectItems != null) {
			otherDbObjectItems = null;
		}

		if(totalTransformItems != null) {
			totalTransformItems = null;
		}

		super.dispose();
	}

	/**
	 * Blanket switch over every table option control, including the fast-loader ones, with no
	 * dependency logic; callers re-run setTableStrategiesComponentStatus when dependencies matter.
	 * The Boolean is unboxed on the first call, so passing null throws NullPointerException.
	 */
	protected void setTableStrategiesBtnStatus(Boolean enabled) {
		tableGroup.setEnabled(enabled);
		createCheckButton.setEnabled(enabled);
		includeTableStorageButton.setEnabled(enabled);
		existCheckButton.setEnabled(enabled);
		primarykeyCheckButton.setEnabled(enabled);
		savePKButton.setEnabled(enabled);
		forceClusteredPKButton.setEnabled(enabled);
		forceNoClusteredPKButton.setEnabled(enabled);
		transformerCompressButton.setEnabled(enabled);
		compressColumnLabel.setEnabled(enabled);
		compressColumnCombo.setEnabled(enabled);
		compressColumnValueLabel.setEnabled(enabled);
		compressColumnValueText.setEnabled(enabled);
		dataCheckButton.setEnabled(enabled);
		identityInsertButton.setEnabled(enabled);
		showRowNumButton.setEnabled(enabled);// 是否显示进度
		appendRadioButton.setEnabled(enabled);
		replaceRadioButton.setEnabled(enabled);
		transformConstraintButton.setEnabled(enabled);
		foreignKeyButton.setEnabled(enabled);
		uniqueConstrainButton.setEnabled(enabled);
		checkConstrainButton.setEnabled(enabled);
		transformIndexButton.setEnabled(enabled);
		includeIndexStorageButton.setEnabled(enabled);
		paraTabFolder.setEnabled(enabled);
		commonTabItem.getControl().setEnabled(enabled);
		lobTabItem.getControl().setEnabled(enabled);
		parameterLabel.setEnabled(enabled);
		fetchSizeLabel.setEnabled(enabled);
		fetchSizeText.setEnabled(enabled);
		batchSizeLabel.setEnabled(enabled);
		batchSizeText.setEnabled(enabled);
		bufferSizeLabel.setEnabled(enabled);
		bufferSizeText.setEnabled(enabled);
		fetchSize_lobLabel.setEnabled(enabled);
		fetchSize_lobText.setEnabled(enabled);
		batchSize_lobLabel.setEnabled(enabled);
		batchSize_lobText.setEnabled(enabled);
		bufferSize_lobLabel.setEnabled(enabled);
		bufferSize_lobText.setEnabled(enabled);

		// The tab text colour follows the enabled state (black or gray), so disabled tabs look
		// inactive.
		paraTabFolder.setForeground(ColorFactory.getSystemColor(enabled ? SWT.COLOR_BLACK : SWT.COLOR_GRAY));
		paraTabFolder.setSelectionForeground(ColorFactory.getSystemColor(enabled ? SWT.COLOR_BLACK : SWT.COLOR_GRAY));
		floaderButton.setEnabled(enabled);
		floaderPropertyButton.setEnabled(enabled);
		importThreadCountLabel.setEnabled(enabled);
		importThreadCountText.setEnabled(enabled);
		maxSizeLabel.setEnabled(enabled);
		maxSizeText.setEnabled(enabled);
	}

	/**
	 * Splits the group into a left part with a fixed width of 400 for definition options and a
	 * right part that grows for data options; both use three-column grids. Returns the container
	 * passed in, not a new composite.
	 */
	protected Composite createStrategyArea(Composite container) {
		// 左边
		Composite leftComposite = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		leftComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		gridData.widthHint = 400;
		leftComposite.setLayoutData(gridData);

		// 右边
		Composite rightComposite = new Composite(container, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		rightComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		rightComposite.setLayoutData(gridData);

		createLeftStrategyArea(leftComposite);
		createRightStrategyArea(rightComposite);
		return container;
	}

	// 创建左边区域
	protected Composite createLeftStrategyArea(Composite leftComposite) {
		createCheckButton = new Button(leftComposite, SWT.CHECK);
		createCheckButton.setText(Messages.getMessage("dialog.checkbutton.createtable"));
		createCheckButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The busy cursor wraps the cascade, because createTableSelected changes several
				// selections and then re-evaluates every dependency, which includes a destination
				// dialect lookup.
				SWTUtility.showBusyCursor();
				createTableSelected();
				SWTUtility.showNormalCursor();
			}
		});

		//迁移表存储选项选择框
		includeTableStorageButton = new Button(leftComposite, SWT.CHECK);
		includeTableStorageButton.setText(Messages.getMessage("dialog.button.includeTableStorage"));//$NON-NLS-1$
		includeTableStorageButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
			}
		});

		//表定义DDL进一步的选项组成的group
		Composite tableOptionComp = new Composite(leftComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		tableOptionComp.setLayout(gridLayout);
		// Spans all three columns and is indented, so the drop, key and compression options sit
		// visually under create table.
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gridData.horizontalIndent = GUIConstant.HORIZONTAL_INDENT;
		tableOptionComp.setLayoutData(gridData);

		existCheckButton = new Button(tableOptionComp, SWT.CHECK);
		existCheckButton.setText(Messages.getMessage("dialog.checkbutton.deldesttable"));
		existCheckButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
			}
		});
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		existCheckButton.setLayoutData(gridData);

		Composite pkConstraintsOptionComp = new Composite(tableOptionComp, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		pkConstraintsOptionComp.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		pkConstraintsOptionComp.setLayoutData(gridData);

		//创建主键约束
		primarykeyCheckButton = new Button(pkConstraintsOptionComp, SWT.CHECK);
		primarykeyCheckButton.setText(Messages.getMessage("dialog.checkbutton.pk"));
		primarykeyCheckButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
				// Checking primary key while none of the three radios is selected picks
				// savePKButton, so exactly one key mode applies. For example, a first click on
				// primary key selects the keep-key radio, which later yields
				// TRANSFORM_PRIMARY_KEY.
				if (primarykeyCheckButton.getSelection()
						&& !savePKButton.getSelection()
						&& !forceClusteredPKButton.getSelection()
						&& !forceNoClusteredPKButton.getSelection()
						) {
					savePKButton.setSelection(true);
				}
			}
		});
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		primarykeyCheckButton.setLayoutData(gridData);

		//主键类型选项
		Composite pkTypeComp = new Composite(pkConstraintsOptionComp, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		pkTypeComp.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.horizontalIndent = GUIConstant.HORIZONTAL_INDENT;
		pkTypeComp.setLayoutData(gridData);

		// The three key radios share pkTypeComp as their parent, so SWT makes them mutually
		// exclusive when the user clicks.
		savePKButton = new Button(pkTypeComp, SWT.RADIO);
		savePKButton.setText(Messages.getMessage("dialog.checkbutton.savepk"));
		savePKButton.setLayoutData(gridData);
		savePKButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
			}
		});
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		savePKButton.setLayoutData(gridData);

		forceClusteredPKButton = new Button(pkTypeComp, SWT.RADIO);
		forceClusteredPKButton.setText(Messages.getMessage("dialog.checkbutton.forceclusterdpk"));
		forceClusteredPKButton.setLayoutData(gridData);
		forceClusteredPKButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
			}
		});
		forceClusteredPKButton.setLayoutData(gridData);

		forceNoClusteredPKButton = new Button(pkTypeComp, SWT.RADIO);
		forceNoClusteredPKButton.setText(Messages.getMessage("dialog.checkbutton.forcenonclusterdpk"));
		forceNoClusteredPKButton.setLayoutData(gridData);
		forceNoClusteredPKButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
			}
		});
		forceNoClusteredPKButton.setLayoutData(gridData);

		//压缩选项
		Composite compressOptionComp  = new Composite(tableOptionComp, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		compressOptionComp.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		compressOptionComp.setLayoutData(gridData);
		transformerCompressButton = new Button(compressOptionComp, SWT.CHECK);
		transformerCompressButton.setText(Messages.getMessage("dts.dialog.mapping.btn.compress"));
		transformerCompressButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		transformerCompressButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
			}
		});

		// An invisible label fills the second column, so compressSelectionComp wraps to the next
		// row under the compression checkbox.
		new Label(compressOptionComp, SWT.NONE).setVisible( false);
		Composite compressSelectionComp  =new Composite(compressOptionComp, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 3;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		compressSelectionComp.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		gridData.horizontalIndent=GUIConstant.HORIZONTAL_INDENT;
		compressSelectionComp.setLayoutData(gridData);
		compressColumnLabel = new Label(compressSelectionComp, SWT.NONE);
		compressColumnLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_compresscolumn"));
		compressColumnCombo = new Combo(compressSelectionComp, SWT.READ_ONLY | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		compressColumnCombo.setLayoutData(gridData);
		// Index 0 is a literal default marker; indexes 1 to 3 are localized compress-mode labels.
		compressColumnCombo.setItems(new String[] {
				"<--DEFAULT-->",
				Messages.getMessage("manager.dialog.table_dialog.compresscolumn_compress"),
				Messages.getMessage("manager.dialog.table_dialog.compresscolumn_specifycompresscolumn"),
				Messages.getMessage("manager.dialog.table_dialog.compresscolumn_specifynocompresscolumn"), });
		compressColumnCombo.select(0);
		compressColumnCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Indexes 0 and 1 clear the value text; indexes 2 and 3, which name specific
				// columns, leave it as it is.
				if (compressColumnCombo.getSelectionIndex() <= 1) {
					compressColumnValueText.setText("");
				}
			}
		});
		compressColumnValueLabel = new Label(compressSelectionComp, SWT.NONE);
		compressColumnValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_compresscolumnvalue"));
		compressColumnValueText = new Text(compressSelectionComp, SWT.READ_ONLY | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		compressColumnValueText.setLayoutData(gridData);


		//迁移约束
		transformConstraintButton = new Button(leftComposite, SWT.CHECK);
		transformConstraintButton.setText(Messages.getMessage("dialog.checkbutton.transformconstraint"));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		transformConstraintButton.setLayoutData(gridData);
		transformConstraintButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Checking constraints while none of the three sub-boxes is selected turns on all
				// three, so the default is foreign, unique and check together. If any sub-box was
				// already selected, the user's choice is kept.
				if (transformConstraintButton.getSelection()
						&& !foreignKeyButton.getSelection()
						&& !uniqueConstrainButton.getSelection()
						&& !checkConstrainButton.getSelection() ) {

					foreignKeyButton.setSelection(true);
					uniqueConstrainButton.setSelection(true);
					checkConstrainButton.setSelection(true);
				}
				// Runs after the selections change, so the sub-boxes become enabled according to
				// the new parent state.
				setTableStrategiesComponentStatus();

			}
		});

		//迁移约束选项组件组
		Composite otherConstraintsTypeComp = new Composite(leftComposite, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		otherConstraintsTypeComp.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gridData.horizontalIndent = GUIConstant.HORIZONTAL_INDENT;
		otherConstraintsTypeComp.setLayoutData(gridData);

		foreignKeyButton = new Button(otherConstraintsTypeComp, SWT.CHECK);
		foreignKeyButton.setText(Messages.getMessage("dialog.checkbutton.fk"));
		foreignKeyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
			}
		});
		uniqueConstrainButton = new Button(otherConstraintsTypeComp, SWT.CHECK);
		uniqueConstrainButton.setText(Messages.getMessage("dialog.checkbutton.unique"));
		uniqueConstrainButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
			}
		});

		checkConstrainButton = new Button(otherConstraintsTypeComp, SWT.CHECK);
		checkConstrainButton.setText(Messages.getMessage("dialog.checkbutton.check"));
		checkConstrainButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
			}
		});

		// index部分
		transformIndexButton = new Button(leftComposite, SWT.CHECK);
		transformIndexButton.setText(Messages.getMessage("dialog.checkbutton.transformindex"));
		transformIndexButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
			}
		});

		//迁移索引存储选项选择框
		includeIndexStorageButton = new Button(leftComposite, SWT.CHECK);
		includeIndexStorageButton.setText(Messages.getMessage("dialog.button.includeTableStorageIndex"));//$NON-NLS-1$
		includeIndexStorageButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
			}
		});

		return leftComposite;
	}

	// 创建右边区域
	protected Composite createRightStrategyArea(Composite rightComposite) {
		// data部分
		dataCheckButton = new Button(rightComposite, SWT.CHECK);
		dataCheckButton.setText(Messages.getMessage("dialog.checkbutton.data"));
		dataCheckButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
			}
		});

		// Two empty labels fill the remaining two of the three columns, so dataComp starts on a
		// fresh row.
		new Label(rightComposite, SWT.NONE);
		new Label(rightComposite, SWT.NONE);

		Composite dataComp = new Composite(rightComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		dataComp.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gridData.horizontalIndent = GUIConstant.HORIZONTAL_INDENT;
		dataComp.setLayoutData(gridData);

		identityInsertButton = new Button(dataComp, SWT.CHECK);
		identityInsertButton.setText(Messages.getMessage("dialog.checkbutton.identityinsert"));

		//显示迁移进度选择框
		showRowNumButton = new Button(dataComp, SWT.CHECK);
		showRowNumButton.setText(Messages.getMessage("dialog.checkbutton.showrownum"));//$NON-NLS-1$

		appendRadioButton = new Button(dataComp, SWT.RADIO);
		appendRadioButton.setText(Messages.getMessage("dialog.radiobutton.append"));
		appendRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
			}
		});

		replaceRadioButton = new Button(dataComp, SWT.RADIO);
		replaceRadioButton.setText(Messages.getMessage("dialog.radiobutton.replace"));
		replaceRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setTableStrategiesComponentStatus();
			}
		});
		// Append is the default; the append and replace radios share dataComp and are therefore
		// mutually exclusive.
		appendRadioButton.setSelection(true);

		parameterLabel = new Label(dataComp, SWT.NONE);
		parameterLabel.setText(Messages.getMessage("dialog.label.parameter"));

		// Anonymous subclass: init hides the maximize control, and setActive ignores its argument
		// and paints the selection background in the folder's own background, so the selected tab
		// is never highlighted.
		paraTabFolder = new CommonTabFolder(dataComp, SWT.NONE) {
			@Override
			protected void init() {
				super.init();
				setMaximizeVisible(false);

			}

			@Override
			public void setActive(boolean active) {
				setSelectionBackground(new Color[] { getBackground(), getBackground() }, new int[] { 100 }, true);
			}
		};
		gridData = new GridData( SWT.FILL, SWT.FILL, true, false);
		paraTabFolder.setLayoutData(gridData);

		//普通表迁移参数设置
		Composite parameterComp = new Composite(paraTabFolder, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		parameterComp.setLayout(gridLayout);
		gridData = new GridData( SWT.FILL, SWT.FILL, false, false);
		parameterComp.setLayoutData(gridData);

		fetchSizeLabel = new Label(parameterComp, SWT.NONE);
		fetchSizeLabel.setText(Messages.getMessage("page.label.fetchsize"));
		// NumberTextViewer supplies the underlying Text; only that control is kept.
		fetchSizeText = new NumberTextViewer(parameterComp, SWT.BORDER).getControl();
		gridData = new GridData( SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = 50;
		fetchSizeText.setLayoutData(gridData);


		batchSizeLabel = new Label(parameterComp, SWT.NONE);
		batchSizeLabel.setText(Messages.getMessage("page.label.rowstocommit"));
		batchSizeText = new NumberTextViewer(parameterComp, SWT.BORDER).getControl();
		batchSizeText.setLayoutData(gridData);


		bufferSizeLabel = new Label(parameterComp, SWT.NONE);
		bufferSizeLabel.setText(Messages.getMessage("page.label.bufferbatch"));
		bufferSizeText = new NumberTextViewer(parameterComp, SWT.BORDER).getControl();
		bufferSizeText.setLayoutData(gridData);

		commonTabItem = new CommonTabItem(paraTabFolder, SWT.NONE);
		commonTabItem.setText(Messages.getMessage("dialog.tablemapping.page.item.commontable"));
		commonTabItem.setControl(parameterComp);

		//大字段表迁移参数设置
		Composite parameter_lobComp = new Composite(paraTabFolder, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		parameter_lobComp.setLayout(gridLayout);
		gridData = new GridData( SWT.FILL, SWT.FILL, false, false);
		parameter_lobComp.setLayoutData(gridData);

		fetchSize_lobLabel = new Label(parameter_lobComp, SWT.NONE);
		fetchSize_lobLabel.setText(Messages.getMessage("page.label.fetchsize"));
		fetchSize_lobText = new NumberTextViewer(parameter_lobComp, SWT.BORDER).getControl();
		gridData = new GridData( SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = 50;
		fetchSize_lobText.setLayoutData(gridData);

		batchSize_lobLabel = new Label(parameter_lobComp, SWT.NONE);
		batchSize_lobLabel.setText(Messages.getMessage("page.label.rowstocommit"));
		batchSize_lobText = new NumberTextViewer(parameter_lobComp, SWT.BORDER).getControl();
		batchSize_lobText.setLayoutData(gridData);

		bufferSize_lobLabel = new Label(parameter_lobComp, SWT.NONE);
		bufferSize_lobLabel.setText(Messages.getMessage("page.label.bufferbatch"));
		bufferSize_lobText = new NumberTextViewer(parameter_lobComp, SWT.BORDER).getControl();
		bufferSize_lobText.setLayoutData(gridData);

		lobTabItem = (new CommonTabItem(paraTabFolder, SWT.NONE));
		lobTabItem.setText(Messages.getMessage("dialog.tablemapping.page.item.lobtable"));
		lobTabItem.setControl(parameter_lobComp);

		// The ordinary-table tab is shown first.
		paraTabFolder.setSelection(commonTabItem);

		//floader相关设置
		if (supportFldr()) {
			floaderButton = new Button(rightComposite, SWT.CHECK);
			floaderButton.setText(Messages.getMessage("page.button.floader"));
			floaderButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					SWTUtility.showBusyCursor();
					// Warns when fldr is turned on without create table, but fldrSelected still
					// runs and the selection stays.
					if(!createCheckButton.getSelection() && floaderButton.getSelection()) {
						SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("warning.fldr.contrain.novalid"));
					}
					fldrSelected();
					SWTUtility.showNormalCursor();
				}
			});
			floaderPropertyButton = new Button(rightComposite, SWT.PUSH);
			floaderPropertyButton.setText(Messages.getMessage("dts.dialog.toDm7TableMappingDialog.button.floaderPropertyButton"));
			floaderPropertyButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					// The dialog receives the current floader, which is null until
					// afterCurrentPageShow has run.
					Dm7FastLoaderPropertyDialog dlg =new Dm7FastLoaderPropertyDialog(getShell(), floader);
					dlg.open();
				}
			});

			//floader相关设置
			Composite comp = new Composite(rightComposite, SWT.NONE);
			gridLayout = new GridLayout();
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.numColumns = 2;
			gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
			comp.setLayout(gridLayout);
			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1);
			gridData.horizontalIndent = GUIConstant.HORIZONTAL_INDENT;
			comp.setLayoutData(gridData);
			importThreadCountLabel = new Label(comp, SWT.NONE);
			importThreadCountLabel.setText(Messages.getMessage("page.label.importThreadCount"));
			importThreadCountText = new NumberTextViewer(comp, SWT.BORDER).getControl();
			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			importThreadCountText.setLayoutData(gridData);

			maxSizeLabel = new Label(comp, SWT.NONE);
			maxSizeLabel.setText(Messages.getMessage("page.label.maxSize"));
			maxSizeText = new NumberTextViewer(comp, SWT.BORDER).getControl();
			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			maxSizeText.setLayoutData(gridData);
 		}

		return rightComposite;
	}

	/**
	 * Enables the thread count, max size and property controls only when the fldr box is both
	 * enabled and selected. For example, unchecking data disables floaderButton, so useFldr is
	 * false even if the box is still ticked, and all five controls are disabled.
	 */
	protected void fldrSelected() {
		if(floaderButton != null) {
			boolean useFldr = floaderButton.isEnabled() && floaderButton.getSelection();
			setControlEnabled(importThreadCountLabel,useFldr);
			setControlEnabled(importThreadCountText,useFldr);
			setControlEnabled(maxSizeLabel,useFldr);
			setControlEnabled(maxSizeText,useFldr);
			setControlEnabled(floaderPropertyButton,useFldr);
		}
	}

	/**
	 * Hook deciding whether the fast-loader controls and the strategy handling for them exist;
	 * this class always answers true, and overrides can answer false.
	 */
	protected boolean supportFldr() {
		return true;
	}

	/**
	 * Copies the create-table selection onto the constraint box, its three sub-boxes, the index
	 * box and the fldr box, so unchecking create also clears all of them; the dependency pass then
	 * re-enables to match.
	 */
	protected void createTableSelected() {
		//创建表时同步勾选 约束（外键、唯一、CHECK）及索引
		boolean isCreateTable = createCheckButton.getSelection();
		transformConstraintButton.setSelection(isCreateTable);
		foreignKeyButton.setSelection(isCreateTable);
		uniqueConstrainButton.setSelection(isCreateTable);
		checkConstrainButton.setSelection(isCreateTable);
		transformIndexButton.setSelection(isCreateTable);

		if(supportFldr() && floaderButton != null) {
			floaderButton.setSelection(isCreateTable);
		}

		setTableStrategiesComponentStatus();
	}

	/**
	 * Applies every dependency rule between the table controls. Query mode
	 * (TransformMode.INPUT_QUERY) disables primary key, compression, constraints and index. Drop,
	 * storage, key and compression need create table; data-side controls need the data box. For
	 * example, in query mode with create and primary key checked, the key box and its three radios
	 * are all disabled.
	 */
	protected void setTableStrategiesComponentStatus() {
		boolean isQuery=getTransformerMetaData().getTransformMode() == TransformMode.INPUT_QUERY;
		boolean isCreateTable = createCheckButton.getSelection();
		boolean isTranformPK = primarykeyCheckButton.getSelection();
		boolean isTranformConstraint = transformConstraintButton.getSelection();
		boolean isTranformIndex = transformIndexButton.getSelection();
		boolean isTranformData = dataCheckButton.getSelection();
		boolean isTranformCompress = transformerCompressButton.getSelection();
		existCheckButton.setEnabled(isCreateTable);
		includeTableStorageButton.setEnabled(isCreateTable);
		primarykeyCheckButton.setEnabled(isCreateTable && !isQuery);
		savePKButton.setEnabled(isCreateTable && isTranformPK && !isQuery);
		forceClusteredPKButton.setEnabled(isCreateTable && isTranformPK && !isQuery);
		forceNoClusteredPKButton.setEnabled(isCreateTable && isTranformPK && !isQuery);
		transformerCompressButton.setEnabled(isCreateTable && !isQuery);
		compressColumnLabel.setEnabled(isTranformCompress && isCreateTable && !isQuery);
		compressColumnCombo.setEnabled(isTranformCompress && isCreateTable && !isQuery);
		compressColumnValueLabel.setEnabled(isTranformCompress && isCreateTable && !isQuery);
		compressColumnValueText.setEnabled(isTranformCompress && isCreateTable && !isQuery);

 		// Constraints depend only on query mode, not on create table.
 		transformConstraintButton.setEnabled(!isQuery);
		// Reads getEnabled after it was just set, so the sub-boxes require both the parent
		// selection and non-query mode.
		foreignKeyButton.setEnabled(isTranformConstraint && transformConstraintButton.getEnabled());
		uniqueConstrainButton.setEnabled(isTranformConstraint && transformConstraintButton.getEnabled());
		checkConstrainButton.setEnabled(isTranformConstraint && transformConstraintButton.getEnabled());

		transformIndexButton.setEnabled(!isQuery);
		includeIndexStorageButton.setEnabled(isTranformIndex && transformIndexButton.getEnabled());

		// Guarded because the folder is created in createRightStrategyArea, which can be
		// overridden.
		if(paraTabFolder != null) {
			paraTabFolder.setEnabled(isTranformData);
			paraTabFolder.setForeground(ColorFactory.getSystemColor(isTranformData ? SWT.COLOR_BLACK : SWT.COLOR_GRAY));
			paraTabFolder.setSelectionForeground(ColorFactory.getSystemColor(isTranformData ? SWT.COLOR_BLACK : SWT.COLOR_GRAY));
		}
		setControlEnabled(parameterLabel, isTranformData);
		setControlEnabled(fetchSizeLabel, isTranformData);
		setControlEnabled(fetchSizeText, isTranformData);
		setControlEnabled(batchSizeLabel, isTranformData);
		setControlEnabled(batchSizeText, isTranformData);
		setControlEnabled(bufferSizeLabel, isTranformData);
		setControlEnabled(bufferSizeText, isTranformData);
		setControlEnabled(fetchSize_lobLabel, isTranformData);
		setControlEnabled(fetchSize_lobText, isTranformData);
		setControlEnabled(batchSize_lobLabel, isTranformData);
		setControlEnabled(batchSize_lobText, isTranformData);
		setControlEnabled(bufferSize_lobLabel, isTranformData);
		setControlEnabled(bufferSize_lobText, isTranformData);

		// Identity insert additionally needs the destination dialect to support identity columns.
		setControlEnabled(identityInsertButton, isTranformData && getTransformer().getDestDialect().supportsIdentity());
		setControlEnabled(showRowNumButton,isTranformData);
		setControlEnabled(appendRadioButton, isTranformData);
		setControlEnabled(replaceRadioButton, isTranformData);

		if(supportFldr()) {
			// floaderButton is enabled first, because fldrSelected then reads its enabled state.
			setControlEnabled(floaderButton,isTranformData);
			fldrSelected();
		}
	}

	/**
	 * Null-tolerant enable, for controls that supportFldr or an override may leave uncreated.
	 */
	protected void setControlEnabled(Control control, boolean enabled) {
		if(control != null)
			control.setEnabled(enabled);
	}


	/**
	 * Runs when the page is shown and does nothing unless the refresh flag is set. It reloads the
	 * error, thread and filter settings from the metadata and resets every numeric field to its
	 * Constant default, so earlier edits in those fields are replaced. It then re-splits the
	 * metadata items and creates a new fast-loader property.
	 */
	@Override
	public void afterCurrentPageShow() {
		if (!isNeedRefresh()) {
			return;
		}
		continueWhenError.setSelection(getTransformerMetaData().isContinueWhenError());
		multiThread.setSelection(getTransformerMetaData().isMultiThread());
		filterText.setText(getTransformerMetaData().getLikeStr() == null ? "" : getTransformerMetaData().getLikeStr()); //$NON-NLS-1$
		if(fetchSizeText != null) {
			fetchSizeText.setText(String.valueOf(Constant.FETCH_SIZE));
		}
		if(batchSizeText != null) {
			batchSizeText.setText(String.valueOf(Constant.BATCH_SIZE));
		}
		if(bufferSizeText != null) {
			bufferSizeText.setText(String.valueOf(Constant.BUFFER_SIZE));
		}

		if(fetchSize_lobText != null) {
			fetchSize_lobText.setText(String.valueOf(Constant.FETCH_SIZE));
		}
		if(batchSize_lobText != null) {
			batchSize_lobText.setText(String.valueOf(Constant.BATCH_SIZE));
		}
		if(bufferSize_lobText != null) {
			bufferSize_lobText.setText(String.valueOf(Constant.BUFFER_SIZE));
		}

		if(supportFldr()) {
			if(importThreadCountText != null) {
				importThreadCountText.setText(String.valueOf(Constant.IMPORT_THREAD_COUNT));
			}
			if(maxSizeText != null) {
				maxSizeText.setText(String.valueOf(Constant.MAX_SIZE));
			}
		}

		TransformItem[] items = getTransformerMetaData().getTransformItems();
		// Cleared first so entries from an earlier visit never reach createMetadataItems.
		otherDbObjectItems = null;
		if (items != null) {
			List<TransformItem> itemList = new ArrayList<TransformItem>(5);
			for (TransformItem item : items) {
				// For example, metadata [SCHEMA A, type 10, SCHEMA B] gives schemaItems [A, B] and
				// otherDbObjectItems [the type 10 item]; items of any other type are kept in
				// neither list.
				if (item.getItemType() == ItemType.SCHEMA) {
					itemList.add(item);
				} else if (item.getItemType() == 10
						|| item.getItemType() == 16
						|| item.getItemType() == 18) {
					if(otherDbObjectItems == null) {
						otherDbObjectItems = new ArrayList<TransformItem>();
					}

					otherDbObjectItems.add(item);
				}
			}
			// An empty array when items exist but none is a schema; createMetadataItems treats
			// that the same as null.
			schemaItems = itemList.toArray(new TransformItem[itemList.size()]);
		} else {
			schemaItems = null;
		}
		if(supportFldr()) {
			// A new property object each refresh, so values set in an earlier dialog session are
			// not carried over.
			floader = new Dm7FastLoaderProperty();
		}
		validatePage();
	}

	/**
	 * Rebuilds the metadata items from totalTransformItems, which only beforeNextPageShow fills.
	 */
	@Override
	public void createPageMetadata() {
		createMetadataItems();
	}

	/**
	 * The page is always complete; the real checks run in checkFields when Next is pressed.
	 */
	@Override
	protected void validatePage() {
		setPageComplete(true);
	}


	/**
	 * Walks totalTransformItems and, for each checked item, builds or reuses the destination
	 * object matching its type, assigns its strategies and keeps it; unchecked items are dropped.
	 * The metadata items become schemaItems, then otherDbObjectItems, then the kept items. For
	 * example, 2 schema items, 1 other item and 5 checked items give an array of 8 with the kept
	 * items at positions 3 to 7.
	 */
	public void createMetadataItems() {
		List<TransformItem> transformItems = totalTransformItems;
		List<TransformItem> tramsformItemList = new ArrayList<TransformItem>();
		TransformItem transformItem = null;
		int tableCount=0;

		if (transformItems != null) {
			// Clearing both template keys lets setTransformStrategies record the first configured
			// table and other item from this pass; fillPage reads them later.
			getTransformer().setData("default_table_transformitem",null);
			getTransformer().setData("default_other_transformitem",null);
			for (int i = 0; i < transformItems.size(); i++) {
				transformItem = (TransformItem) transformItems.get(i);
				if (transformItem.isChecked()) {
					if (transformItem.getItemType() == ItemType.SEQUENCE) {
						createDestSequence(transformItem);
					}
					else if (transformItem.getItemType() == ItemType.SYNONYM_PRIVATE || transformItem.getItemType() == ItemType.SYNONYM_PUBLIC) {
						createDestSynonym(transformItem);
					}
					else if (transformItem.getItemType() == ItemType.TRIGGER) {
						createDestTrigger(transformItem);
					}else if (transformItem.getItemType() == ItemType.PROCEDURE
							|| transformItem.getItemType() == ItemType.FUNCTION) {
						createDestProcedure(transformItem);
					} else if (transformItem.getItemType() == ItemType.PACKAGE) {
						createDestPackage(transformItem);
					} else if(transformItem.getItemType() == ItemType.CLASS) {
						createDestClass(transformItem);
					} else if(transformItem.getItemType() == ItemType.TYPE) {
						createDestType(transformItem);
					} else if(transformItem.getItemType() == ItemType.DIRECTORY) {
						createDestDirectory(transformItem);
					} else if(transformItem.getItemType() == ItemType.CONTEXT) {
						createDestContext(transformItem);
					} else if(transformItem.getItemType() == ItemType.MVIEW) {
						createDestMView(transformItem);
					}else {
						createDestTable(transformItem);
						tableCount++;
					}
					// Strategies come after the destination object, because both table paths in
					// setTransformStrategies call getDestTable on the item.
					setTransformStrategies(transformItem);
					tramsformItemList.add(transformItem);
				}
			}
		}

		int totalLen = tramsformItemList.size();
		getTransformerMetaData().setTransformTableCount(tableCount);

		// Without schema items the array is the other items followed by the kept items, or the
		// kept items alone.
		if ((schemaItems == null || schemaItems.length == 0)) {
			int len = totalLen;
			int i = 0;
			if (otherDbObjectItems != null) {
				len += otherDbObjectItems.size();
			}
			// len exceeds totalLen only when otherDbObjectItems is non-empty; for example, 2 other
			// items and 3 kept items give [o1, o2, k1, k2, k3].
			if (len > totalLen) {
				TransformItem[] newItems = new TransformItem[len];
				if (otherDbObjectItems != null) {
					for (TransformItem newItem : otherDbObjectItems) {
						newItems[i++] = newItem;
					}
				}
				System.arraycopy(tramsformItemList.toArray(new TransformItem[totalLen]), 0, newItems, i, totalLen);
				getTransformerMetaData().setTransformItems(newItems);
			} else {
				getTransformerMetaData().setTransformItems(tramsformItemList.toArray(new TransformItem[totalLen]));
			}
		} else {
			// i starts after the copied schema items, so the other items and then the kept items
			// follow them without gaps.
			int len = totalLen + schemaItems.length;
			int i = schemaItems.length;
			if (otherDbObjectItems != null) {
				len += otherDbObjectItems.size();
			}
			TransformItem[] newItems = new TransformItem[len];
			System.arraycopy(schemaItems, 0, newItems, 0, i);
			if (otherDbObjectItems != null) {
				for (TransformItem newItem : otherDbObjectItems) {
					newItems[i++] = newItem;
				}
			}
			System.arraycopy(tramsformItemList.toArray(new TransformItem[totalLen]), 0, newItems, i, totalLen);
			getTransformerMetaData().setTransformItems(newItems);
		}
	}


	/**
	 * Tests the source connection, then the destination one, through ReconnectManager, staying on
	 * the page if either fails. It then validates the fields, queries the source again for all
	 * objects, rebuilds the metadata items and sets the refresh flag before allowing Next.
	 */
	@Override
	public boolean beforeNextPageShow() {
		TransformerMetaData transformerMetaData = getTransformerMetaData();
		boolean success = ReconnectManager.testConnection(getShell(), getTransformer(), transformerMetaData.getSourceSession(), getTransformer().getSourceDialect());
		if (!success) {
			return false;
		}

		success = ReconnectManager.testConnection(getShell(), getTransformer(), transformerMetaData.getDestSession(), getTransformer().getDestDialect());
		if (!success) {
			return false;
		}

		if (checkFields()) {
			// A full re-query on every Next, so items from an earlier pass, and their checked
			// states, are replaced.
			totalTransformItems = createTransformItems();
			createMetadataItems();
			setNeedRefresh(true);
			return true;
		}
		return false;
	}

	/**
	 * Always stores the filter, but checks the numeric fields only while table options are
	 * enabled. Each field fails when empty, and text that does not parse as an int (letters, or an
	 * overflow such as "99999999999") becomes 0 and fails the range check. It stops at the first
	 * failing field; fields checked earlier keep their new values.
	 */
	protected boolean checkFields() {
		getTransformerMetaData().setLikeStr(filterText.getText());
		if (configTableStrategiesBtn.getSelection()) {
			if(supportFldr()) {
				if(importThreadCountText != null) {
					// Empty input gets its own message before any parsing.
					if (StringUtil.isEmpty(importThreadCountText.getText())) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.importThreadCount.empty"));
						return false;
					}
					int importThreadCount = 0;
					try {
						importThreadCount = Integer.parseInt(importThreadCountText.getText());
					}catch(NumberFormatException e) {
						//nothing
					}
					// Accepts 1 to 16; for example "20" or "0" shows the range error with bounds 1
					// and 16.
					if(importThreadCount <=0 || importThreadCount > 16)  {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.importThreadCount.range", new Object[] {1, 16}));
						return false;
					}
					// Writes into the fast-loader property created by afterCurrentPageShow.
					floader.setTaskThreadNum(importThreadCount);
				}
				if(maxSizeText != null) {
					if (StringUtil.isEmpty(maxSizeText.getText())) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.maxsize.empty"));
						return false;
					}
					int maxSize = 0;
					try {
						maxSize = Integer.parseInt(maxSizeText.getText());
					}catch(NumberFormatException e) {
						//nothing
					}
					if(maxSize <=0 || maxSize > Integer.MAX_VALUE)  {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.maxsize.range", new Object[] {1, Integer.MAX_VALUE}));
						return false;
					}
					// Stored only after the range check passes.
					floader.setMaxSize(maxSize);
				}
			}
			if(fetchSizeText != null) {
				if (StringUtil.isEmpty(fetchSizeText.getText())) {
					SimpleMessageDialog.openError(getShell(),  Messages.getMessage("error.fetchsize.read.empty"));
					return false;
				}
				try {
					// The field is assigned before its range is checked, so a rejected value such
					// as 20000 stays in fetchSize after the error dialog.
					fetchSize = Integer.parseInt(fetchSizeText.getText());
				}catch(NumberFormatException e) {
					fetchSize = 0;
				}
				// All six size fields share the range 1 to 10000; for example "0" and "10001" are
				// both rejected.
				if(fetchSize <=0 || fetchSize > 10000)  {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.fetchsize.read.range", new Object[] {1, 10000}));
					return false;
				}
			}
			if(batchSizeText != null) {
				if (StringUtil.isEmpty(batchSizeText.getText())) {
					SimpleMessageDialog.openError(getShell(),  Messages.getMessage("error.fetchsize.write.empty"));
					return false;
				}
				try {
					batchSize = Integer.parseInt(batchSizeText.getText());
				}catch(NumberFormatException e) {
					batchSize = 0;
				}
				if(batchSize <=0 || batchSize > 10000)  {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.fetchsize.write.range", new Object[] {1, 10000}));
					return false;
				}
			}
			if(bufferSizeText != null) {
				if (StringUtil.isEmpty(bufferSizeText.getText())) {
					SimpleMessageDialog.openError(getShell(),  Messages.getMessage("error.buffersize.empty"));
					return false;
				}
				try {
					bufSize = Integer.parseInt(bufferSizeText.getText());
				}catch(NumberFormatException e) {
					bufSize = 0;
				}
				if (bufSize <=0 || bufSize > 10000)  {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.buffersize.range", new Object[] {1, 10000}));
					return false;
				}
			}

			// The large-object fields reuse the same empty and range messages as their
			// ordinary-table counterparts.
			if(fetchSize_lobText != null) {
				if (StringUtil.isEmpty(fetchSize_lobText.getText())) {
					SimpleMessageDialog.openError(getShell(),  Messages.getMessage("error.fetchsize.read.empty"));
					return false;
				}
				try {
					fetchSize_lob = Integer.parseInt(fetchSize_lobText.getText());
				}catch(NumberFormatException e) {
					fetchSize_lob = 0;
				}
				if(fetchSize_lob <=0 || fetchSize_lob > 10000)  {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.fetchsize.read.range", new Object[] {1, 10000}));
					return false;
				}
			}
			if(batchSize_lobText != null) {
				if (StringUtil.isEmpty(batchSize_lobText.getText())) {
					SimpleMessageDialog.openError(getShell(),  Messages.getMessage("error.fetchsize.write.empty"));
					return false;
				}
				try {
					batchSize_lob = Integer.parseInt(batchSize_lobText.getText());
				}catch(NumberFormatException e) {
					batchSize_lob = 0;
				}
				if(batchSize_lob <=0 || batchSize_lob > 10000)  {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.fetchsize.write.range", new Object[] {1, 10000}));
					return false;
				}
			}
			if(bufferSize_lobText != null) {
				if (StringUtil.isEmpty(bufferSize_lobText.getText())) {
					SimpleMessageDialog.openError(getShell(),  Messages.getMessage("error.buffersize.empty"));
					return false;
				}
				try {
					bufSize_lob = Integer.parseInt(bufferSize_lobText.getText());
				}catch(NumberFormatException e) {
					bufSize_lob = 0;
				}
				if (bufSize_lob <=0 || bufSize_lob > 10000)  {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.buffersize.range", new Object[] {1, 10000}));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Clears the from-execute-page flag on the transformer metadata before the base class moves
	 * back.
	 */
	@Override
	public boolean beforePreviousPageShow() {
		getTransformer().getMetaData().setFromExecutePage(false);
		return super.beforePreviousPageShow();
	}


	/**
	 * Turns the metadata items into a list of per-object items. Each schema item is expanded once
	 * per strategy through createTransformItemsByStrategy. Items of types 10, 16 and 18 load
	 * public synonyms, directories and contexts, each with empty schema names, createSchema false
	 * and checked true. The source service is cast to ITransformService2 or ITransformService3 for
	 * these calls, so a service not implementing them throws ClassCastException.
	 */
	protected List<TransformItem> createTransformItems() {
		TransformerMetaData transformerMetaData = getTransformerMetaData();
		TransformItem[] items = transformerMetaData.getTransformItems();
		ITransformService transformService = getTransformer().getSourceTransformService();
		Session sourceSession = transformerMetaData.getSourceSession();
		List<TransformItem> transformItems = new ArrayList<TransformItem>();

		List<String> sourceSchemasForTransformList = new ArrayList<String>();
		List<String> destSchemasForTransformList = new ArrayList<String>();
		for (TransformItem item : items) {
			if (item.getItemType() == ItemType.SCHEMA) {
				String sourceSchema = item.getSourceSchema();
				String destSchema = item.getDestSchema();
				// When the schema item itself is being created, setTableDefaultTransformStrategies
				// later skips the destination existence check for its tables.
				boolean isCreateSchema = item.getTransformStrategies().contains(TransformStrategy.CREATE);
				for (TransformStrategy strategy : item.getTransformStrategies()) {
					createTransformItemsByStrategy(transformItems, strategy, transformService, sourceSession, sourceSchema, destSchema, sourceSchemasForTransformList, destSchemasForTransformList, isCreateSchema);
				}
			} else if (item.getItemType() == 10) {
				// Public synonyms are listed across the whole source session, filtered only by the
				// like string.
				Synonym[] synonyms = ((ITransformService2)transformService).getPublicSynonym(sourceSession, transformerMetaData.getLikeStr());
				TransformItem transformItem;
				if(synonyms != null) {
					transformItem = null;
					for(Synonym synonym : synonyms) {
						transformItem = new TransformItem();
						transformItem.setSourceSchema("");
						transformItem.setSourceSynonym(synonym);
						transformItem.setDestSchema("");
						transformItem.setCreateSchema(false);
						transformItem.setChecked(true);
						transformItems.add(transformItem);
					}
				}
			} else if(item.getItemType() == 16) {
				Directory[] directories = ((ITransformService3)transformService).getDirectory(sourceSession,  transformerMetaData.getLikeStr());
				TransformItem transformItem;
				if(directories != null) {
					transformItem = null;
					for(Directory directory : directories) {
						transformItem = new TransformItem();
						transformItem.setSourceSchema("");
						transformItem.setSourceDirectory(directory);
						transformItem.setDestSchema("");
						transformItem.setCreateSchema(false);
						transformItem.setChecked(true);
						transformItems.add(transformItem);
					}
				}
			} else if(item.getItemType() == 18) {
				Context[] contexts = ((ITransformService3)transformService).getContext(sourceSession,  transformerMetaData.getLikeStr());
				TransformItem transformItem;
				if(contexts != null) {
					transformItem = null;
					for(Context context : contexts) {
						transformItem = new TransformItem();
						transformItem.setSourceSchema("");
						transformItem.setSourceContext(context);
						transformItem.setDestSchema("");
						transformItem.setCreateSchema(false);
						transformItem.setChecked(true);
						transformItems.add(transformItem);
					}
				}
			}

		}
		// Only the tables branch of createTransformItemsByStrategy fills these two schema lists.
		transformerMetaData.setSourceSchemasFormTransforList(sourceSchemasForTransformList);
		transformerMetaData.setDestSchemasFormTransforList(destSchemasForTransformList);
		// Reorders by object kind before returning; items whose type sort does not handle are
		// dropped there.
		sort(transformItems);
		return transformItems;
	}


	/**
	 * Appends one checked item per source object found for the given strategy and returns the same
	 * list it was given. Only the tables, views, sequences and synonym strategies list anything;
	 * every other strategy adds nothing. Tables and views are iterated directly, sequences and
	 * synonyms only when the result is non-null.
	 */
	protected List<TransformItem> createTransformItemsByStrategy(
			List<TransformItem> transformItems,
			TransformStrategy strategy,
			ITransformService transformService,
			Session sourceSession,
			String sourceSchema,
			String destSchema,
			List<String> sourceSchemasForTransformList,
			List<String> destSchemasForTransformList,
			boolean isCreateSchema) {
		TransformItem transformItem = null;
		switch (strategy) {
			case TRANSFORM_TABLES:
				// Lists source objects of type "TABLE" in the schema, filtered by the like string.
				Table[] tables = transformService.getTables(sourceSession, sourceSchema,
						new String[] { "TABLE" }, getTransformerMetaData().getLikeStr());
				for(Table table : tables) {
					transformItem = new TransformItem();
					transformItem.setSourceSchema(sourceSchema);
					transformItem.setSourceTable(table);
					transformItem.setDestSchema(destSchema);
					transformItem.setCreateSchema(isCreateSchema);
					transformItem.setChecked(true);
					// Each schema name is recorded once; for example, schema S with three tables
					// adds S to each list a single time.
					if(!sourceSchemasForTransformList.contains(sourceSchema)) {
						sourceSchemasForTransformList.add(sourceSchema);
					}
					if(!destSchemasForTransformList.contains(destSchema)) {
						destSchemasForTransformList.add(destSchema);
					}
					transformItems.add(transformItem);
				}
				break;
			case TRANSFORM_VIEWS:
				// Views are also returned as Table objects and stored with setSourceTable, but
				// they do not add to the schema lists.
				Table[] views = transformService.getTables(sourceSession, sourceSchema,
						new String[] { "VIEW" }, getTransformerMetaData().getLikeStr());
				for(Table view : views) {
					transformItem = new TransformItem();
					transformItem.setSourceSchema(sourceSchema);
					transformItem.setSourceTable(view);
					transformItem.setDestSchema(destSchema);
					transformItem.setCreateSchema(isCreateSchema);
					transformItem.setChecked(true);
					transformItems.add(transformItem);
				}
				break;
			case TRANSFORM_SEQUENCES:
				Sequence[] sequences = ((ITransformService2)transformService).getSequences(sourceSession, sourceSchema,
						getTransformerMetaData().getLikeStr());
				if(sequences != null) {
					for(Sequence seq : sequences) {
						transformItem = new TransformItem();
						transformItem.setSourceSchema(sourceSchema);
						transformItem.setSourceSequence(seq);
						transformItem.setDestSchema(destSchema);
						transformItem.setCreateSchema(isCreateSchema);
						transformItem.setChecked(true);
						transformItems.add(transformItem);
					}
				}
				break;
			case TRANSFORM_SYNONYM:
				Synonym[] synonyms =((ITransformService2)transformService).getSynonyms(sourceSession,sourceSchema, getTransformerMetaData().getLikeStr());
				if (synonyms != null) {
					for (Synonym synonym : synonyms) {
						transformItem = new TransformItem();
						transformItem.setSourceSchema(sourceSchema);
						transformItem.setSourceSynonym(synonym);
						transformItem.setDestSchema(destSchema);
						transformItem.setCreateSchema(isCreateSchema);
						transformItem.setChecked(true);
						transformItems.add(transformItem);
					}
				}
				break;
			default:
		}
		return transformItems;
	}

	// 初始化所有迁移项的 TransformStrategies
	protected void setTransformStrategies(TransformItem transformItem) {
		int transformItemType = transformItem.getItemType();
		if (transformItemType == ItemType.TABLE || transformItemType == ItemType.QUERY) {
			// 初始化表或视图的迁移策略
			if (configTableStrategiesBtn.getSelection()) {
				// A new set replaces any earlier one, so running this again does not accumulate
				// stale strategies.
				transformItem.setTransformStrategies(new HashSet<TransformStrategy>());
				Set<TransformStrategy> transformStrategies = transformItem.getTransformStrategies();
				//取得用户选择
				boolean isCreateTable = createCheckButton.getSelection();
				boolean isTranformPK = primarykeyCheckButton.getSelection();
				boolean isTranformConstraint = transformConstraintButton.getSelection();
				boolean isTranformIndex = transformIndexButton.getSelection();
				boolean isTranformData = dataCheckButton.getSelection();

				boolean isTranformTableStoreOption = includeTableStorageButton.getSelection();//迁移表存储选项

				// The sizes and fast-loader values are the last ones accepted by checkFields,
				// which validates them only while this same gate is on.
				transformItem.setFloaderPara(floader);
				transformItem.setComputed(true);
				transformItem.setFetchSize(fetchSize);
				transformItem.setBatchSize(batchSize);
				transformItem.setBufSize(bufSize);

				transformItem.setFetchSize_lob(fetchSize_lob);
				transformItem.setBatchSize_lob(batchSize_lob);
				transformItem.setBufSize_lob(bufSize_lob);

				if (isCreateTable) {
					transformStrategies.add(TransformStrategy.CREATE);
					if (existCheckButton.getSelection()) {
						transformStrategies.add(TransformStrategy.DROP_AND_CREATE);
					}
					// The getEnabled check means query mode, where the key box is disabled, never
					// adds a key strategy even if the box is ticked.
					if (isTranformPK && primarykeyCheckButton.getEnabled()) {
						// Precedence is forced clustered, then forced non-clustered, then keep-key
						// (TRANSFORM_PRIMARY_KEY).
						if (forceClusteredPKButton.getSelection()) {
								transformStrategies
										.add(TransformStrategy.FORCE_CLUSTERD_PRIMARYKEY);
						} else if (forceNoClusteredPKButton.getSelection()){
							transformStrategies.add(TransformStrategy.FORCE_NOCLUSTERD_PRIMARYKEY);
						} else {
							transformStrategies
									.add(TransformStrategy.TRANSFORM_PRIMARY_KEY);
						}
					}
					if(transformerCompressButton != null && transformerCompressButton.getEnabled() && transformerCompressButton.getSelection()) {
						transformStrategies.add(TransformStrategy.TRANSFORM_COMPRESS);
					}

					if(isTranformTableStoreOption) {
						transformStrategies.add(TransformStrategy.TRANSFORM_TABLE_STORE_OPTION);
					}
					// Requires the destination table built earlier by createDestTable.
					transformItem.getDestTable().setIncludeTableStorage(includeTableStorageButton.getSelection());
				}

				// Progress display is set here too, so it applies to items that transfer
				// constraints even without data.
				if (isTranformConstraint && transformConstraintButton.getEnabled()) {
					if(foreignKeyButton.getSelection()){
						transformStrategies
								.add(TransformStrategy.TRANSFORM_FOREIGN_KEY);
					}
					if(uniqueConstrainButton.getSelection()){
						transformStrategies.add(TransformStrategy.TRANSFORM_UNIQUE_CONSTRAINTS);
					}
					if(checkConstrainButton.getSelection()){
						transformStrategies.add(TransformStrategy.TRANSFORM_CHECK_CONSTRAINTS);
					}

					if (showRowNumButton.getSelection()) {
						transformStrategies.add(TransformStrategy.DISPLAY_ROWNUM);
					} else {
						transformStrategies.remove(TransformStrategy.DISPLAY_ROWNUM);
					}
				}

				//索引
				if (isTranformIndex && transformIndexButton.getEnabled()) {
					transformStrategies
							.add(TransformStrategy.TRANSFORM_INDEXES);

						if (includeIndexStorageButton.getSelection()) {
							transformStrategies.add(TransformStrategy.TRANSFORM_INDEX_STORE_OPTION);
						}

					// The index storage flag on the destination table is set only when index
					// transfer is on.
					transformItem.getDestTable().setIncludeIndexStorage(includeIndexStorageButton.getSelection());
				}

				if (isTranformData) {
					// Append gives INSERT_ROW, replace gives DELETE_AND_INSERT_ROW; exactly one is
					// added.
					if (appendRadioButton.getSelection()) {
						transformStrategies.add(TransformStrategy.INSERT_ROW);
					} else {
						transformStrategies.add(TransformStrategy.DELETE_AND_INSERT_ROW);
					}

					if (identityInsertButton.getSelection()) {
						transformStrategies.add(TransformStrategy.IDENTITY_INSERT);
					} else {
						transformStrategies.remove(TransformStrategy.IDENTITY_INSERT);
					}

					//如果迁移表 选择是否显示进度
					if (showRowNumButton.getSelection()) {
						transformStrategies.add(TransformStrategy.DISPLAY_ROWNUM);
					} else {
						transformStrategies.remove(TransformStrategy.DISPLAY_ROWNUM);
					}

					// The first item with data transfer becomes the template for fillPage; if data
					// is unchecked nothing is stored and fillPage later shows the table gate
					// unchecked.
					if(getTransformer().getData("default_table_transformitem") == null) {
						getTransformer().setData("default_table_transformitem",transformItem);
					}

					if(floaderButton.getSelection()) {
						transformStrategies.add(TransformStrategy.USE_FLDR);
					}else {
						transformStrategies.remove(TransformStrategy.USE_FLDR);
					}
				}
			} else {
				setTableDefaultTransformStrategies(transformItem);
			}
		} else {
			//初始化其它迁移项的迁移策略
			if (configOtherStrategiesBtn.getSelection()) {
				// An existing set is kept and only DROP_AND_CREATE is toggled inside it.
				if(transformItem.getTransformStrategies() == null) {
					transformItem.setTransformStrategies(new HashSet<TransformStrategy>());
				}
				setOtherTransformStrategies(transformItem, objectExistCheckButton.getSelection());
				// The first non-table item in the pass becomes the template that fillPage reads.
				if(getTransformer().getData("default_other_transformitem") == null) {
					getTransformer().setData("default_other_transformitem",transformItem);
				}
			} else {
				setOtherDefaultTransformStrategies(transformItem);
			}
		}
	}

	/**
	 * Toggles DROP_AND_CREATE for views, sequences, both synonym kinds, directories and contexts;
	 * other types such as procedures and triggers keep their set unchanged. Returns the item's
	 * set, which must already be non-null.
	 */
	protected Set<TransformStrategy> setOtherTransformStrategies(TransformItem transformItem, boolean objectExist) {
		Set<TransformStrategy> transformStrategies = transformItem.getTransformStrategies();
		switch (transformItem.getItemType()) {
			case ItemType.VIEW:
			case ItemType.SEQUENCE:
			case ItemType.SYNONYM_PRIVATE:
			case ItemType.SYNONYM_PUBLIC:
			case ItemType.DIRECTORY:
			case ItemType.CONTEXT:
				if(objectExist) {
					transformStrategies.add(TransformStrategy.DROP_AND_CREATE);
				} else {
					transformStrategies.remove(TransformStrategy.DROP_AND_CREATE);
				}
				break;
			default:
		}
		return transformStrategies;
	}

	/**
	 * Only guarantees a non-null set; strategies from an earlier pass are kept.
	 */
	protected void setOtherDefaultTransformStrategies(TransformItem transformItem) {
		if(transformItem.getTransformStrategies() == null) {
			transformItem.setTransformStrategies(new HashSet<TransformStrategy>());
		}
	}

	/**
	 * Marks the item as not computed and fills strategies only when it has no set yet, so later
	 * passes keep the first result. It asks the destination whether the object exists, unless the
	 * schema is being created or no connected session or service is available. An existing table
	 * gets INSERT_ROW and IDENTITY_INSERT; a missing one also gets create, key, compression,
	 * constraint and index strategies. Queries get DISPLAY_ROWNUM in both cases.
	 */
	protected void setTableDefaultTransformStrategies(TransformItem transformItem) {
		transformItem.setComputed(false);
		if(transformItem.getTransformStrategies() == null) {
			transformItem.setTransformStrategies(new HashSet<TransformStrategy>());
			Session destSession = getTransformerMetaData().getDestSession();
			ITransformService destTransformService = getTransformer().getDestTransformService();
			boolean destTableExist = false;
			// A schema that is being created cannot already hold the table, so the lookup is
			// skipped and destTableExist stays false.
			if(!transformItem.isCreateSchema() && destTransformService != null && destSession != null && destSession.isConnect()) {
				try {
					destTableExist = destTransformService.isDbObjectExist(destSession, transformItem.getDestTable(), transformItem.getItemType());
				}catch(Exception e) {
					// After a failed lookup, the connection is tested and the lookup retried once;
					// if the reconnect fails, the method returns with an empty set and the exist
					// flag is left unset.
					boolean success = ReconnectManager.testConnection(getShell(), getTransformer(), destSession, getTransformer().getDestDialect());
					if (!success) {
						return;
					}else {
						destTableExist = destTransformService.isDbObjectExist(destSession, transformItem.getDestTable(), transformItem.getItemType());
					}
				}
			}
			// The existence result is stored on the destination table for later steps.
			transformItem.getDestTable().setExist(destTableExist);
			if(transformItem.getItemType() == ItemType.TABLE) {
				if(supportFldr()) {
					// addFldrStrategy receives the existence result before the insert strategies
					// are added.
					addFldrStrategy(transformItem, destTableExist);
				}
				if(destTableExist) {
					transformItem.getTransformStrategies().add(TransformStrategy.INSERT_ROW);
					transformItem.getTransformStrategies().add(TransformStrategy.IDENTITY_INSERT);
				} else {
					transformItem.getTransformStrategies().add(TransformStrategy.CREATE);
					transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_PRIMARY_KEY);
					transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_COMPRESS);
					transformItem.getTransformStrategies().add(TransformStrategy.INSERT_ROW);
					transformItem.getTransformStrategies().add(TransformStrategy.IDENTITY_INSERT);
					transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_FOREIGN_KEY);
					transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_CHECK_CONSTRAINTS);
					transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_UNIQUE_CONSTRAINTS);
					transformItem.getTransformStrategies().add(TransformStrategy.TRANSFORM_INDEXES);
				}
			} else if(transformItem.getItemType() == ItemType.QUERY) {
				if(supportFldr()) {
					addFldrStrategy(transformItem, destTableExist);
				}
				if(destTableExist) {
					transformItem.getTransformStrategies().add(TransformStrategy.INSERT_ROW);
					transformItem.getTransformStrategies().add(TransformStrategy.IDENTITY_INSERT);
					transformItem.getTransformStrategies().add(TransformStrategy.DISPLAY_ROWNUM);
				} else {
					transformItem.getTransformStrategies().add(TransformStrategy.CREATE);
					transformItem.getTransformStrategies().add(TransformStrategy.INSERT_ROW);
					transformItem.getTransformStrategies().add(TransformStrategy.IDENTITY_INSERT);
					transformItem.getTransformStrategies().add(TransformStrategy.DISPLAY_ROWNUM);
				}
			}
		}

	}

	/**
	 * Returns null for items that are not procedures or functions. Sets the source catalog, builds
	 * the destination procedure only when the item has none, copying name, external flags, names,
	 * type and location with the destination catalog and schema. Upper-casing runs on every call,
	 * so "emp_proc" becomes "EMP_PROC" even for a reused destination.
	 */
	protected Procedure createDestProcedure(TransformItem transformItem) {
		if (transformItem.getItemType() != ItemType.FUNCTION
				&& transformItem.getItemType() != ItemType.PROCEDURE) {
			return null;
		}
		Procedure sourceProc = transformItem.getSourceProc();
		sourceProc.setCatalogName(getTransformerMetaData().getSourceCatalog());
		Procedure descProc = (Procedure) transformItem.getDestProc();

		if (descProc == null){
			descProc = new Procedure();
			descProc.setName(sourceProc.getName());
			descProc.setExternal(sourceProc.isExternal());
			descProc.setFunName(sourceProc.getFunName());
			descProc.setSqlName(sourceProc.getSqlName());
			descProc.setType(sourceProc.getType());
			descProc.setExternalType(sourceProc.getExternalType());
			descProc.setCatalogName(getTransformerMetaData().getDestCatalog());
			descProc.setSchemaName(transformItem.getDestSchema());
			descProc.setLocation(sourceProc.getLocation());
			transformItem.setDestProc(descProc);
		}
		if (getTransformerMetaData().isDestObjectNameToUpperCase()) {
			descProc.setName(descProc.getName().toUpperCase());
		}
		return descProc;
	}
	/**
	 * Same pattern for packages: only the name comes from the source, while catalog and schema
	 * come from the destination settings.
	 */
	protected DMPackage createDestPackage(TransformItem transformItem){
		if(transformItem.getItemType() != ItemType.PACKAGE){
			return null;
		}
		DMPackage sourcePackage = transformItem.getSourcePackage();
		sourcePackage.setCatalogName(getTransformerMetaData().getSourceCatalog());
		DMPackage descPackage = transformItem.getDestPackage();
		if(descPackage == null){
			descPackage = new DMPackage();
			descPackage.setName(sourcePackage.getName());
			descPackage.setCatalogName(getTransformerMetaData().getDestCatalog());
			descPackage.setSchemaName(transformItem.getDestSchema());
			transformItem.setDestPackage(descPackage);
		}
		if (getTransformerMetaData().isDestObjectNameToUpperCase()) {
			descPackage.setName(descPackage.getName().toUpperCase());
		}
		return descPackage;
	}
	/**
	 * Builds the destination class once, copying the finality, instantiability and parent
	 * settings, including the parent's schema and name, from the source.
	 */
	protected DMClass createDestClass(TransformItem transformItem) {
		if (transformItem.getItemType() != ItemType.CLASS) {
			return null;
		}
		DMClass sourceClass = transformItem.getSourceClass();
		sourceClass.setCatalogName(getTransformerMetaData().getSourceCatalog());
		DMClass destClass = transformItem.getDestClass();
		if (destClass == null) {
			destClass = new DMClass();
			destClass.setName(sourceClass.getName());
			destClass.setCatalogName(getTransformerMetaData().getDestCatalog());
			destClass.setSchemaName(transformItem.getDestSchema());
			destClass.setNotFinal(sourceClass.isNotFinal());
			destClass.setNotInstantiable(sourceClass.isNotInstantiable());
			destClass.setUnderParent(sourceClass.isUnderParent());
			destClass.setParentSchemaName(sourceClass.getParentSchemaName());
			destClass.setParentName(sourceClass.getParentName());
			transformItem.setDestClass(destClass);
		}
		if (getTransformerMetaData().isDestObjectNameToUpperCase()) {
			destClass.setName(destClass.getName().toUpperCase());
		}
		return destClass;
	}
	/**
	 * Same copying as for classes, applied to types.
	 */
	protected DMType createDestType(TransformItem transformItem) {
		if (transformItem.getItemType() != ItemType.TYPE) {
			return null;
		}
		DMType sourceType = transformItem.getSourceType();
		sourceType.setCatalogName(getTransformerMetaData().getSourceCatalog());
		DMType destType = transformItem.getDestType();
		if (destType == null) {
			destType = new DMType();
			destType.setName(sourceType.getName());
			destType.setCatalogName(getTransformerMetaData().getDestCatalog());
			destType.setSchemaName(transformItem.getDestSchema());
			destType.setNotFinal(sourceType.isNotFinal());
			destType.setNotInstantiable(sourceType.isNotInstantiable());
			destType.setUnderParent(sourceType.isUnderParent());
			destType.setParentSchemaName(sourceType.getParentSchemaName());
			destType.setParentName(sourceType.getParentName());
			transformItem.setDestType(destType);
		}
		if (getTransformerMetaData().isDestObjectNameToUpperCase()) {
			destType.setName(destType.getName().toUpperCase());
		}
		return destType;
	}
	/**
	 * Accepts tables, views and queries; a new destination table takes its name and type from the
	 * source table and its catalog and schema from the destination settings.
	 */
	protected Table createDestTable(TransformItem transformItem) {
		if(transformItem.getItemType() != ItemType.TABLE 	&& transformItem.getItemType() != ItemType.VIEW
				&& transformItem.getItemType() != ItemType.QUERY) {
			return null;
		}
		Table destTable = (Table)transformItem.getDestTable();
		if (destTable == null) {
			destTable = new Table();
			destTable.setCatalogName(getTransformerMetaData().getDestCatalog());
			destTable.setSchemaName(transformItem.getDestSchema());
			destTable.setName(((Table) transformItem.getSourceTable()).getName());
			destTable.setType(((Table) transformItem.getSourceTable()).getType());
			transformItem.setDestTable(destTable);
		}
		if(getTransformerMetaData().isDestObjectNameToUpperCase()){
			destTable.setName(destTable.getName().toUpperCase());
		}
		return destTable;
	}

	/**
	 * The materialized-view copy carries the column list, subquery, build, query and refresh
	 * options, and the Sexp and Nexp values with their Can flags.
	 */
	protected MView createDestMView(TransformItem transformItem) {
		if(transformItem.getItemType() != ItemType.MVIEW) {
			return null;
		}
		MView destMView = (MView)transformItem.getDestMView();
		if (destMView == null) {
			MView sourceMView = (MView)transformItem.getSourceMView();
			destMView = new MView();
			destMView.setCatalogName(getTransformerMetaData().getDestCatalog());
			destMView.setSchemaName(transformItem.getDestSchema());
			destMView.setName(sourceMView.getName());
			destMView.setColumn(sourceMView.getColumn());
			destMView.setSubquery(sourceMView.getSubquery());
			destMView.setBuildOpt(sourceMView.getBuildOpt());
			destMView.setQueryOpt(sourceMView.getQueryOpt());
			destMView.setRefreshOpt(sourceMView.getRefreshOpt());
			destMView.setRefreshDemand(sourceMView.isRefreshDemand());
			destMView.setRefreshCommit(sourceMView.isRefreshCommit());
			destMView.setRefreshWithPrimarykey(sourceMView.isRefreshWithPrimarykey());
			destMView.setRefreshWithRowid(sourceMView.isRefreshWithRowid());
			destMView.setRefreshFast(sourceMView.isRefreshFast());
			destMView.setRefreshComplete(sourceMView.isRefreshComplete());
			destMView.setRefreshForce(sourceMView.isRefreshForce());
			destMView.setSexp(sourceMView.getSexp());
			destMView.setNexp(sourceMView.getNexp());
			destMView.setCanSexp(sourceMView.isCanSexp());
			destMView.setCanNexp(sourceMView.isCanNexp());
			transformItem.setDestMView(destMView);
		}
		if(getTransformerMetaData().isDestObjectNameToUpperCase()){
			destMView.setName(destMView.getName().toUpperCase());
		}
		return destMView;
	}
	/**
	 * The sequence copy carries min, max, increment, order, cycle, current and start values.
	 */
	protected Sequence createDestSequence(TransformItem transformItem) {
		if (transformItem.getItemType() != ItemType.SEQUENCE) {
			return null;
		}
		Sequence destSequence = (Sequence) transformItem.getDestSequence();
		if (destSequence == null) {
			Sequence sourceSeq = (Sequence) transformItem.getSourceSequence();
			destSequence = new Sequence();
			destSequence.setName(sourceSeq.getName());
			destSequence.setMinValue(sourceSeq.getMinValue());
			destSequence.setMaxValue(sourceSeq.getMaxValue());
			destSequence.setIncrement(sourceSeq.getIncrement());
			destSequence.setOrder(sourceSeq.isOrder());
			destSequence.setCycle(sourceSeq.isCycle());
			destSequence.setCurValue(sourceSeq.getCurValue());
			destSequence.setStart(sourceSeq.getStart());
			destSequence.setCatalogName(getTransformerMetaData().getDestCatalog());
			destSequence.setSchemaName(transformItem.getDestSchema());
			transformItem.setDestSequence(destSequence);
		}
		if (getTransformerMetaData().isDestObjectNameToUpperCase()) {
			destSequence.setName(destSequence.getName().toUpperCase());
		}
		return destSequence;
	}

	/**
	 * Handles both private and public synonyms; the catalog and target object names come from the
	 * source synonym, and only the schema comes from the item.
	 */
	protected Synonym createDestSynonym(TransformItem transformItem) {
		if ((transformItem.getItemType() != ItemType.SYNONYM_PRIVATE) && (transformItem.getItemType() != ItemType.SYNONYM_PUBLIC)) {
			return null;
		}
		Synonym destSynonym = (Synonym) transformItem.getDestSynonym();
		if (destSynonym == null) {
			Synonym sourceSynonym = (Synonym) transformItem.getSourceSynonym();
			destSynonym = new Synonym();
			destSynonym.setName(sourceSynonym.getName());
			destSynonym.setCatalogName(sourceSynonym.getCatalogName());
			destSynonym.setSchemaName(transformItem.getDestSchema());
			destSynonym.setObjectName(sourceSynonym.getObjectName());
			destSynonym.setObjectSchemaName(sourceSynonym.getObjectSchemaName());
			destSynonym.setObjectCatalogName(sourceSynonym.getObjectCatalogName());
			destSynonym.setType(sourceSynonym.getType());
			destSynonym.setDbLink(sourceSynonym.getDbLink());
			transformItem.setDestSynonym(destSynonym);
		}
		if(getTransformerMetaData().isDestObjectNameToUpperCase()){
			destSynonym.setName(destSynonym.getName().toUpperCase());
		}
		return destSynonym;
	}

	/**
	 * Directories copy only name and path; no catalog or schema is set.
	 */
	protected Directory createDestDirectory(TransformItem transformItem) {
		if(transformItem.getItemType() != ItemType.DIRECTORY) {
			return null;
		}
		Directory destDirectory =(Directory) transformItem.getDestDirectory();
		if (destDirectory == null) {
			Directory sourceDirectory = (Directory) transformItem.getSourceDirectory();
			destDirectory = new Directory();
			destDirectory.setName(sourceDirectory.getName());
			destDirectory.setPath(sourceDirectory.getPath());
			transformItem.setDestDirectory(destDirectory);
		}
		if(getTransformerMetaData().isDestObjectNameToUpperCase()){
			destDirectory.setName(destDirectory.getName().toUpperCase());
		}
		return destDirectory;
	}

	/**
	 * Contexts copy name, object name and object schema; no catalog or schema of their own is set.
	 */
	protected Context createDestContext(TransformItem transformItem) {
		if(transformItem.getItemType() != ItemType.CONTEXT) {
			return null;
		}
		Context destContext = (Context)transformItem.getDestContext();
		if (destContext == null) {
			Context sourceContext = (Context)transformItem.getSourceContext();
			destContext = new Context();
			destContext.setName(sourceContext.getName());
			destContext.setObjName(sourceContext.getObjName());
			destContext.setObjSchemaName(sourceContext.getObjSchemaName());
			transformItem.setDestContext(destContext);
		}

		if(getTransformerMetaData().isDestObjectNameToUpperCase()){
			destContext.setName(destContext.getName().toUpperCase());
		}
		return destContext;
	}

	/**
	 * The trigger copy keeps the source catalog and takes the destination schema from the item,
	 * copying definition, events, body, timing and enabled state.
	 */
	protected Trigger createDestTrigger(TransformItem transformItem) {
		if (transformItem.getItemType() != ItemType.TRIGGER) {
			return null;
		}
		Trigger destTrigger = (Trigger) transformItem.getDestTrigger();
		if (destTrigger == null) {
			Trigger sourceTrigger = (Trigger) transformItem.getSourceTrigger();
			destTrigger = new Trigger();
			destTrigger.setType(sourceTrigger.getType());
			destTrigger.setName(sourceTrigger.getName());
			destTrigger.setSchemaName(transformItem.getDestSchema());
			destTrigger.setCatalogName(sourceTrigger.getCatalogName());
			destTrigger.setDefinition(sourceTrigger.getDefinition());
			destTrigger.setEnabled(sourceTrigger.isEnabled());
			destTrigger.setEType(sourceTrigger.getEType());
			destTrigger.setDefinitionAutoGenerated(sourceTrigger.isDefinitionAutoGenerated());
			destTrigger.setTableOwner(sourceTrigger.getTableOwner());
			destTrigger.setTriggerBody(sourceTrigger.getTriggerBody());
			destTrigger.setTriggerEvent(sourceTrigger.getTriggerEvent());

			destTrigger.setWhenCase(sourceTrigger.getWhenCase());
			destTrigger.setDescription(sourceTrigger.getDescription());
			destTrigger.setTimer(sourceTrigger.getTimer());
			transformItem.setDestTrigger(destTrigger);
		}
		if (getTransformerMetaData().isDestObjectNameToUpperCase()) {
			destTrigger.setName(destTrigger.getName().toUpperCase());
		}
		return destTrigger;
	}

	/**
	 * Rebuilds the list in place in this order: tables, sequences, private synonyms, views,
	 * materialized views, procedures with functions, packages, types and classes, then triggers,
	 * then public synonyms, directories and contexts. Order inside each kind is kept. Items of any
	 * other type are removed. For example, [view V, table T, trigger G, sequence S] becomes [T, S,
	 * V, G].
	 */
	protected void sort(List<TransformItem> transformItems) {
		List<TransformItem> tableItems = new ArrayList<TransformItem>();
		List<TransformItem> viewItems = new ArrayList<TransformItem>(5);
		List<TransformItem> mviewItems = new ArrayList<TransformItem>(5);
		List<TransformItem> sequenceItems = new ArrayList<TransformItem>(2);
		List<TransformItem> synonymItems = new ArrayList<TransformItem>(2);
		List<TransformItem> pfpItems = new ArrayList<TransformItem>(5);
		List<TransformItem> triggerItems = new ArrayList<TransformItem>(2);
		List<TransformItem> noSchemaObjectItems = new ArrayList<TransformItem>(5);

		for (TransformItem item : transformItems) {
			switch(item.getItemType()) {
			case ItemType.TABLE:
				tableItems.add(item);
				break;
			case ItemType.SEQUENCE:
				sequenceItems.add(item);
				break;
			case ItemType.PROCEDURE:
			case ItemType.FUNCTION:
			case ItemType.PACKAGE:
			case ItemType.TYPE:
			case ItemType.CLASS:
				pfpItems.add(item);
				break;
			case ItemType.SYNONYM_PRIVATE:
				synonymItems.add(item);
				break;
			case ItemType.VIEW:
				viewItems.add(item);
				break;
			case ItemType.MVIEW:
				mviewItems.add(item);
				break;
			case ItemType.SYNONYM_PUBLIC:
			case ItemType.DIRECTORY:
			case ItemType.CONTEXT:
				noSchemaObjectItems.add(item);
				break;
			case ItemType.TRIGGER:
				triggerItems.add(item);
				break;
			default: break;
			}
		}
		transformItems.clear();
		transformItems.addAll(tableItems);
		transformItems.addAll(sequenceItems);
		transformItems.addAll(synonymItems);
 		transformItems.addAll(viewItems);
 		transformItems.addAll(mviewItems);
 		transformItems.addAll(pfpItems);
 		transformItems.addAll(triggerItems);
 		transformItems.addAll(noSchemaObjectItems);
	}

	/**
	 * Answers true without loading anything.
	 */
	@Override
	protected boolean loadConfigWithProgress() {
		return true;
	}

	/**
	 * Restores the controls from the metadata and from the two template items stored during
	 * createMetadataItems. With a table template, every table control is enabled and its selection
	 * is derived from the template's strategies and sizes. Without one, the table gate is cleared
	 * and its controls are disabled. A final dependency pass fixes the enabled states.
	 */
	@Override
	protected void fillPage() {
		super.fillPage();
		TransformerMetaData metadata = getTransformerMetaData();
		continueWhenError.setSelection(metadata.isContinueWhenError());

		multiThread.setSelection(metadata.isMultiThread());
		filterText.setText(metadata.getLikeStr() == null ? "" : metadata.getLikeStr()); //$NON-NLS-1$
		TransformItem tableTransformItem = (TransformItem)getTransformer().getData("default_table_transformitem");
		if(tableTransformItem != null) {
			Set<TransformStrategy> transformStrategies = tableTransformItem.getTransformStrategies();
			configTableStrategiesBtn.setSelection(true);
			// Enables everything first; the dependency pass at the end disables whatever the
			// restored selections do not allow.
			setTableStrategiesBtnStatus(true);
			createCheckButton.setSelection(transformStrategies.contains(TransformStrategy.CREATE));
			existCheckButton.setSelection(transformStrategies.contains(TransformStrategy.DROP_AND_CREATE));
			// Any of the three key strategies ticks the key box, and the radio is chosen in the
			// same precedence that setTransformStrategies used to write it.
			if (transformStrategies.contains(TransformStrategy.TRANSFORM_PRIMARY_KEY)
					|| transformStrategies.contains(TransformStrategy.FORCE_CLUSTERD_PRIMARYKEY)
					|| transformStrategies.contains(TransformStrategy.FORCE_NOCLUSTERD_PRIMARYKEY)) {
				primarykeyCheckButton.setSelection(true);
				if (transformStrategies.contains(TransformStrategy.FORCE_CLUSTERD_PRIMARYKEY)) {
					forceClusteredPKButton.setSelection(true);
				} else if (transformStrategies.contains(TransformStrategy.FORCE_NOCLUSTERD_PRIMARYKEY)) {
					forceNoClusteredPKButton.setSelection(true);
				} else {
					savePKButton.setSelection(true);
				}
			} else {
				primarykeyCheckButton.setSelection(false);
			}
			if (transformStrategies.contains(TransformStrategy.TRANSFORM_COMPRESS)) {
				transformerCompressButton.setSelection(true);
			} else {
				transformerCompressButton.setSelection(false);
			}
			// Either data strategy means data transfer was on.
			if (transformStrategies.contains(TransformStrategy.INSERT_ROW)
					|| transformStrategies.contains(TransformStrategy.DELETE_AND_INSERT_ROW)) {
				dataCheckButton.setSelection(true);
			} else {
				dataCheckButton.setSelection(false);
			}
			includeTableStorageButton.setSelection(transformStrategies.contains(TransformStrategy.TRANSFORM_TABLE_STORE_OPTION));
			identityInsertButton.setSelection(transformStrategies.contains(TransformStrategy.IDENTITY_INSERT));
			showRowNumButton.setSelection(transformStrategies.contains(TransformStrategy.DISPLAY_ROWNUM));
			appendRadioButton.setSelection(transformStrategies.contains(TransformStrategy.INSERT_ROW));
			replaceRadioButton.setSelection(transformStrategies.contains(TransformStrategy.DELETE_AND_INSERT_ROW));
			if (transformStrategies.contains(TransformStrategy.TRANSFORM_UNIQUE_CONSTRAINTS)
					|| transformStrategies.contains(TransformStrategy.TRANSFORM_CHECK_CONSTRAINTS)
					|| transformStrategies.contains(TransformStrategy.TRANSFORM_FOREIGN_KEY)) {
				transformConstraintButton.setSelection(true);
			} else {
				transformConstraintButton.setSelection(false);
			}
			foreignKeyButton.setSelection(transformStrategies.contains(TransformStrategy.TRANSFORM_FOREIGN_KEY));
			uniqueConstrainButton.setSelection(transformStrategies.contains(TransformStrategy.TRANSFORM_UNIQUE_CONSTRAINTS));
			checkConstrainButton.setSelection(transformStrategies.contains(TransformStrategy.TRANSFORM_CHECK_CONSTRAINTS));
			transformIndexButton.setSelection(transformStrategies.contains(TransformStrategy.TRANSFORM_INDEXES));
			includeIndexStorageButton.setSelection(transformStrategies.contains(TransformStrategy.TRANSFORM_INDEX_STORE_OPTION));

			if(fetchSizeText != null) {
				fetchSizeText.setText(String.valueOf(tableTransformItem.getFetchSize()));
			}
			if(batchSizeText != null) {
				batchSizeText.setText(String.valueOf(tableTransformItem.getBatchSize()));
			}
			if(bufferSizeText != null) {
				bufferSizeText.setText(String.valueOf(tableTransformItem.getBufSize()));
			}
			if(fetchSize_lobText != null) {
				fetchSize_lobText.setText(String.valueOf(tableTransformItem.getFetchSize_lob()));
			}
			if(batchSize_lobText != null) {
				batchSize_lobText.setText(String.valueOf(tableTransformItem.getBatchSize_lob()));
			}
			if(bufferSize_lobText != null) {
				bufferSize_lobText.setText(String.valueOf(tableTransformItem.getBufSize_lob()));
			}

			// Fast-loader fields fall back to the constants when the template has no property
			// object.
			Dm7FastLoaderProperty fastLoader = tableTransformItem.getFloaderPara();
			if(fastLoader != null) {
				if(importThreadCountText != null) {
					importThreadCountText.setText(String.valueOf(fastLoader.getTaskThreadNum()));
				}
				if(maxSizeText != null) {
					maxSizeText.setText(String.valueOf(fastLoader.getMaxSize()));
				}
			} else {
				if(importThreadCountText != null) {
					importThreadCountText.setText(String.valueOf(Constant.IMPORT_THREAD_COUNT));
				}
				if(maxSizeText != null) {
					maxSizeText.setText(String.valueOf(Constant.MAX_SIZE));
				}
			}
			if(floaderButton != null) {
				floaderButton.setSelection(transformStrategies.contains(TransformStrategy.USE_FLDR));
			}
		} else {
			configTableStrategiesBtn.setSelection(false);
			setTableStrategiesBtnStatus(false);
		}

		TransformItem otherTransformItem = (TransformItem) getTransformer().getData("default_other_transformitem");
		if(otherTransformItem != null) {
			configOtherStrategiesBtn.setSelection(true);
			Set<TransformStrategy> transformStrategies = otherTransformItem.getTransformStrategies();
			// Any non-empty strategy set counts as "object exists" being selected.
			objectExistCheckButton.setSelection((transformStrategies != null && transformStrategies.size() > 0 ));
			objectExistCheckButton.setEnabled(true);
		} else {
			configOtherStrategiesBtn.setSelection(false);
			objectExistCheckButton.setEnabled(false);
		}
		// Re-applies the dependency rules after all selections are restored.
		setTableStrategiesComponentStatus();
	}

	/**
	 * Inside a dialog container it shows help for the page's context id, or general help when
	 * there is none; otherwise it attaches a fixed help id to the page control.
	 */
	@Override
	public void performHelp() {
		if (isDialogContainer()) {
			String contextId = getHelpContextId();
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.TransformDefaultObject");
		}
	}
}
