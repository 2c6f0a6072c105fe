/*
 * Builds a JFace dialog where the user picks how one CompareItem is compared, and keeps that
 * choice in the item's compare-strategy collection. Callers set the comparator and the item (or
 * item type) before opening, because the title, header and strategy lists all read them. On open,
 * afterCreate runs init, which loads check states from the stored strategies and fires the
 * listeners that enable or disable nested options. On OK the collection is cleared and rebuilt
 * from the buttons that are enabled and checked. An optional Apply To Others check box opens a
 * list dialog, and on OK the chosen strategies are written onto the picked items of the same type.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.transformer.compare.IComparator;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.dialog.StrategyListDialog;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Widgets are kept as fields so init, the listeners and okPressed can read their states after
 * creation. Most stay null when the item type lacks that option, and the code reading them checks
 * for null.
 */
public class CompareConfigDialog extends BaseDtsDialog{
	protected IComparator comparator;
	protected CompareItem mappingItem;
	/**
	 * Passed to the strategy list dialog as the candidates that can receive this item's settings.
	 */
	protected CompareItem[] sameTypeItems; //与当前CompareItem相同类型的其他CompareItem
	/**
	 * Filled only when the list dialog closes with OK, and set back to null on cancel.
	 */
	protected CompareItem[] applyOtherItems; //待应用的其他CompareItem
	protected boolean createApplyToOthersCheckBtn = true;//是否创建"Apply To Others"按钮
	protected Button applyToOthersCheckBtn;

	protected List <StrategyConfig> applyStrategies;//待应用到其他CompareItem的策略
	/**
	 * Null here together with an empty applyStrategies means nothing was chosen, and the check box
	 * is unchecked again.
	 */
	protected Boolean applyPara;//待应用的其他CompareItem是否应用此项
	
	protected Button compareDefineButton;
	protected Composite defineComposite;
	
	protected Button compareDdlButton;
	protected Button ignoreCaseButton;
	protected Button convertDdlButton;

	/**
	 * Flat list of every attribute strategy check box, parents and nested children alike, each
	 * carrying its Strategy under BUTTON_DATA_STRATEGY. It stays null when the item type has no
	 * attribute comparison.
	 */
	protected List <Button> compareDefineButtons;
	protected Composite defineStrategyCmp;
	protected Button compareAttributeButton;

	/**
	 * Key under which each strategy check box stores its Strategy with setData;
	 * compareByButtonChange and addOrRemoveStrategys read it back.
	 */
	protected static final String BUTTON_DATA_STRATEGY = "S";

	/**
	 * Stays -1 until setMappingItem or setItemType runs. getTitle and getCompareDefineStrategies
	 * read it, so one of those calls must come before open.
	 */
	private int itemType = -1;

	public CompareConfigDialog(Shell parent) {
		super(parent);
	}
	
	/**
	 * Returns an anonymous subclass that reports the given help context id instead of the default
	 * one.
	 */
	public static CompareConfigDialog createCompareConfigDialog(Shell parent, final String contextId){
		CompareConfigDialog dialog = new CompareConfigDialog(parent){
			protected String getContextId(){
				return contextId;
			}
		};
		return dialog;
	}
	    
    /**
     * Sets the title and size before super.configureShell. The title reads itemType, so the item
     * or type must already be set.
     */
    protected void configureShell(Shell newShell) {
        newShell.setText(getTitle());
        newShell.setSize(getSize());
        newShell.setImage(getImage());
        super.configureShell(newShell);
        // 绑定帮助上下文
        String contextId = getContextId();
        WorkbenchManager.setHelp(newShell, contextId);
    }
   
    /**
     * 获取窗口默认大小
     */
    final protected Point getSize() {
        return new Point(820, 780);
    }
    
    /**
     * 获取窗口标题
     */
    protected String getTitle(){
    	return Messages.getMessage("dts.dialog.compareConfigDialog.title", new Object[]{Globals.getItemTypeName(itemType, false)});
	}
    
    /**
	 * 获取窗口图标
	 * 
	 * @return Image
	 */
    protected Image getImage() {
        return getParentShell().getImage();
    }
    
    /**
     * 获取窗口帮助上下文ID，子类可覆盖
     * @return contextId
     */
    protected String getContextId() {
    	return "com.norrolix.dts.CompConfigDialog";
	}
    
    /**
     * Reads the wizard stored on the comparator under the key "wizard", so setComparator must have
     * run.
     */
    protected AbstractPluginWizard getWizard(){
    	return (AbstractPluginWizard)comparator.getData("wizard");
    }
    
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite)super.createDialogArea(parent);
        GridLayout gridLayout = (GridLayout)rootComposite.getLayout();
        // With four columns, the header, option group and tab folder each span all four and stack
        // as full-width rows.
        gridLayout.numColumns = 4;
        gridLayout.verticalSpacing = 2;
        
        createHeaderArea(rootComposite);
        createOptionArea(rootComposite);
        createDetailArea(rootComposite);
        return rootComposite;
    }
       
    protected void createHeaderArea(Composite container) {
    	Composite infoComp =new Composite(container,SWT.NONE);
		GridLayout gridLayout = new GridLayout(2,false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		infoComp.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		infoComp.setLayoutData(gridData);
	    
		Label label = new Label(infoComp,SWT.NONE);
	    label.setText(Messages.getMessage("common.label.source"));
	    gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
	    Label sourceLabel = new Label(infoComp,SWT.NONE);
	    // Both labels dereference comparator and mappingItem, so setComparator and setMappingItem
	    // must be called before the dialog opens.
	    sourceLabel.setText(comparator.getSourceDialect().getFullObjectName(mappingItem.getSourceObject()));
	    sourceLabel.setLayoutData(gridData);
	    
	    Label destCaptionLabel = new Label(infoComp,SWT.NONE);
	    destCaptionLabel.setText(Messages.getMessage("common.label.dest"));
	    Label destLabel = new Label(infoComp,SWT.NONE);
	    destLabel.setText(comparator.getDestDialect().getFullObjectName(mappingItem.getDestObject()));
	    destLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

	}
    
    protected Composite createOptionArea(Composite parent) {
    	Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 15;
    	group.setLayout(gridLayout);
    	group.setText(Messages.getMessage("dts.dialog.CompareConfigDialog.group.compareTitle"));
    	
    	GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
        gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
        group.setLayoutData(gridData);

        // This master box enables or disables every compare option in the define area through
        // compareDefineButtonChange.
        compareDefineButton = new Button(group, SWT.CHECK);
    	compareDefineButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_define")+"(&!)");
    	compareDefineButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				compareDefineButtonChange(compareDefineButton.getSelection());
			}
    	});
    	
		return group;
    }
    
    protected Composite createDetailArea(Composite parent) {
    	
    	// The folder holds a single strategy tab whose control is the scrolled area built below.
    	TabFolder detailTabFolder = new TabFolder(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true,4,1);
		gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
		detailTabFolder.setLayoutData(gridData);
		detailTabFolder.setLayout(new GridLayout());
		
		ScrolledComposite scrolledComposite = new ScrolledComposite(detailTabFolder, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 8, 1));
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		scrolledComposite.setLayout(gridLayout);
		
	    scrolledComposite.setExpandHorizontal(true);
	    scrolledComposite.setExpandVertical(true);
	    
		defineComposite = new Composite(scrolledComposite,SWT.NONE);
		gridLayout = new GridLayout(2,false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		defineComposite.setLayout(gridLayout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalSpan = 2;
        defineComposite.setLayoutData(gd);
        
        // Passes itemType -1, so the labels take the type from mappingItem whenever it is set.
        createDefineComposite(defineComposite,1,-1);
        
        scrolledComposite.setContent(defineComposite);
        // The minimum size is computed only after the content is built, so scroll bars appear once
        // the tab is smaller than the full set of check boxes.
        scrolledComposite.setMinSize(defineComposite.computeSize(-1,-1));
        
        TabItem strategyTabItem = new TabItem(detailTabFolder, SWT.NONE);
        strategyTabItem.setText(Messages.getMessage("dts.dialog.CompareConfigDialog.item.strategyTabItem"));
        strategyTabItem.setControl(scrolledComposite);

		return detailTabFolder;
	}

	/**
	 * Builds the attribute/DDL radio pair, the ignore-case and convert check boxes, and the
	 * attribute strategy tree. Each piece appears only when the dialect adapter lists the matching
	 * strategy. The numCols parameter is never read. The itemType parameter only feeds the labels
	 * when mappingItem is null; the strategy lookup uses the field.
	 */
	public void createDefineComposite(final Composite defineComposite ,int numCols,int itemType) {
		int tmpNumCols = 0;
		if(supportCompareByAttribute()) {//对于不支持属性比较的项目，无需显示"属性"
			compareAttributeButton = new Button(defineComposite, SWT.RADIO);
			compareAttributeButton.setText(Messages.getMessage("dts.dialog.compareTableConfigDialog.button.compareAttriButton",new Object[]{Globals.getItemTypeName((mappingItem != null ? mappingItem.getItemType() : itemType),false)}));
			compareAttributeButton.setLayoutData(new GridData(GridData.BEGINNING,GridData.CENTER,false,false,1,1));
			// Attribute comparison starts selected; init later sets it from whether COMPARE_DDL is
			// stored.
			compareAttributeButton.setSelection(true);
			tmpNumCols ++;
		}
		if(supportCompareDdl()) { //对于不支持DDL比较的项目，无需显示"DDL"
			compareDdlButton = new Button(defineComposite, SWT.RADIO);
			compareDdlButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_ddl")+"(&Z)");
			compareDdlButton.setLayoutData(new GridData(GridData.BEGINNING,GridData.CENTER,false,false,1,1));
			tmpNumCols ++;
		}
		final GridLayout gridLayout = (GridLayout)defineComposite.getLayout();
		// defineComposite starts with 2 columns. With both radios this gives 2 + 2 - 1 = 3
		// columns, with one radio 2, and with neither 1.
		gridLayout.numColumns += tmpNumCols -1;
		
		Composite compareTextComp = new Composite(defineComposite,SWT.NONE);;
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.marginTop = 5;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 8;
		compareTextComp.setLayout(layout);
		compareTextComp.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,2,1));
		
		ignoreCaseButton = new Button(compareTextComp,SWT.CHECK);
		ignoreCaseButton.setText(Messages.getMessage("dts.dialog.CompareConfigDialog.ignoreCaseButton"));	
		if(supportConvertDdl()) {//对于不支持先转换再比较部分项目，无需显示"先转换在比较"
			convertDdlButton = new Button(compareTextComp,SWT.CHECK);
			convertDdlButton.setText(Messages.getMessage("dts.dialog.CompareConfigDialog.convertDdlButton"));
		}
		
		if(supportCompareDdl()) {//DDL比较不设置"属性比较"中的对象复选框状态
			compareDdlButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Radio buttons fire on both select and deselect. The attribute boxes end up
					// enabled exactly when DDL is not effectively selected.
					compareByButtonChange(!isButtonSelection(compareDdlButton));
				}
			});
		}
		
		if(!supportCompareByAttribute()) {//不支持"属性比较"的项目，下面代码无须处理
			return;
		}

		compareAttributeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				compareByButtonChange(compareAttributeButton.getSelection());
			}
    	});
    			
		Group group = new Group(defineComposite, SWT.SHADOW_ETCHED_IN);
        GridLayout gridLayout1 = new GridLayout(2, false);
        gridLayout1.horizontalSpacing = 15;
        gridLayout1.verticalSpacing = 0;
    	group.setLayout(gridLayout1);
    	group.setText(Messages.getMessage("dts.dialog.CompareTableConfigDialog.group.compareObjectAttribute",new Object[]{Globals.getItemTypeName((mappingItem != null ? mappingItem.getItemType() : itemType),false)}));
		
    	GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true,4,1);
        gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
        group.setLayoutData(gridData);
    	
        defineStrategyCmp = new Composite(group,SWT.NONE);
		layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = GUIUtil.getVerticalSpacing();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		defineStrategyCmp.setLayout(layout);
		defineStrategyCmp.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
		// The three strategies already shown as radios or text options are filtered out of this
		// list below.
		Strategy[] strategies = getCompareDefineStrategies();
    	Button button;
    	compareDefineButtons = new ArrayList<>();
        int keyOffset = 0;
		// Top-level boxes take mnemonics A, B, C and so on in order, counting only the strategies
		// that are not skipped.
		for(Strategy strategy: strategies){					
			if(strategy == Strategy.COMPARE_DDL || strategy == Strategy.COMPARE_AFTER_CONVERT
					|| strategy == Strategy.COMPARE_ATTRIBUTE) {//DDL不在此处添加	
				continue;
			}
			button = createCompareStrategyButton(defineStrategyCmp,strategy,(char)('A'+keyOffset++));
			compareDefineButtons.add(button);
			// The recursion adds the sub-strategy boxes to compareDefineButtons after this parent.
			createSubStrategyCmp(defineStrategyCmp,strategy, button, 'K');//'K'为下级策略'快捷键'备选起始字符编号(策略名称中开头字符已使用)	
		}
	}
	
	/**
	 * 获取当前项目比较属性策略
	 * @return Strategy[]
	 */
	protected Strategy[] getCompareDefineStrategies(){
		// Asks the dialect adapter on each call, and each of the three support checks below
		// repeats this lookup.
		return comparator.getDialectAdapter().getAttributeCompareStrategyByItemType(itemType).toArray(new Strategy[0]);
	}
	
	/**
	 * 是否支持基于属性比较
	 * @return 支持返回true，否则返回false
	 */
	protected boolean supportCompareByAttribute(){
		List<Strategy> strategies = Arrays.asList(getCompareDefineStrategies());
		if(strategies.contains(Strategy.COMPARE_ATTRIBUTE)){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否支持比较源端Ddl和目标端Ddl
	 * @return 支持返回true，否则返回false
	 */
	protected boolean supportCompareDdl(){
		List<Strategy> strategies = Arrays.asList(getCompareDefineStrategies());
		if(strategies.contains(Strategy.COMPARE_DDL)){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否支持先将目标端转换再比较
	 * @return 支持返回true，否则返回false
	 */
	protected boolean supportConvertDdl(){
		List<Strategy> strategies = Arrays.asList(getCompareDefineStrategies());
		if(strategies.contains(Strategy.COMPARE_AFTER_CONVERT)){
			return true;
		}
		return false;
	}
	
	
	/**
	 * 创建子策略区
	 * @param parent 父Composite
	 * @param strategy 当前父策略
	 */
	protected void createSubStrategyCmp(Composite parent,Strategy strategy,Button button,int keyStart) {
		// Only the three parents listed in getCompareSubStrategies have children. Every other
		// strategy returns here without creating a composite.
		Strategy [] subStrategies = getCompareSubStrategies(strategy);		
		if(subStrategies == null) {
			return ;
		}
		
		Composite columnStrategyCmp = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = GUIUtil.getVerticalSpacing();
		layout.marginHeight = 0;
		layout.marginWidth = 10;
		columnStrategyCmp.setLayout(layout);
		columnStrategyCmp.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
		 
		final List <Button> compareSubButtons = new ArrayList<Button>();
		int keyCount = 0;
		Button colButton;
		for(Strategy subStrategy :subStrategies){
			// Trace for COMPARE_COLUMNS, starting at K: K, L, M, then N is skipped and O taken,
			// then P, Q. This gives K, L, M, O, P, Q for its six children.
			char key = (char)(keyStart + keyCount++);
			if(key == 'N') {//跳过'N'，避免快捷键重叠
				key = (char)(keyStart + keyCount++);
			}
			colButton = createCompareStrategyButton(columnStrategyCmp,subStrategy,key);
			compareSubButtons.add(colButton);
			// Recursion ends because leaf strategies return null. Nested children start at U, so
			// COMPARE_COLUMN_TYPE_BY_MAPPING under type compatibility gets U.
			createSubStrategyCmp(columnStrategyCmp, subStrategy, colButton,'U');
		}		
		// A child is usable only while its parent is enabled and checked. Firing the child's own
		// Selection event passes the rule down to grandchildren.
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for(Button colButton:compareSubButtons) {
					colButton.setEnabled(button.isEnabled() && button.getSelection());
					colButton.notifyListeners(SWT.Selection, null);
				}
			}
		});
		// Grandchildren were already appended inside the recursion, so the flat list is not in
		// screen order. compareByButtonChange handles this by firing every parent's listener.
		compareDefineButtons.addAll(compareSubButtons);
	}
	
	/**
	 * Returns null for strategies without children. The same test in compareByButtonChange decides
	 * which buttons fire their listener.
	 */
	private Strategy[] getCompareSubStrategies(Strategy parent){
		if(parent == Strategy.COMPARE_COLUMNS){
			return new Strategy []{Strategy.COMPARE_COLUMN_COUNT,
					Strategy.COMPARE_COLUMN_TYPE_COMPATIBILITY ,
					Strategy.COMPARE_COLUMN_PRECISION_SCALE,
					Strategy.COMPARE_COLUMN_DEFAULT,
					Strategy.COMPARE_COLUMN_NULLABLE,
					Strategy.COMPARE_COLUMN_IDENTITY};			
		}else if(parent == Strategy.COMPARE_TABLESPACE_DATAFILES){
			return new Strategy []{
					Strategy.COMPARE_TABLESPACE_DATAFILES_FILENAME,
					Strategy.COMPARE_TABLESPACE_DATAFILES_TOTAL_SIZE,
					Strategy.COMPARE_TABLESPACE_DATAFILES_AUTO_EXTEND,
					Strategy.COMPARE_TABLESPACE_DATAFILES_NEXT_SIZE,
					Strategy.COMPARE_TABLESPACE_DATAFILES_MAX_EXTEND_SIZE
			};
		}else if(parent == Strategy.COMPARE_COLUMN_TYPE_COMPATIBILITY){
			return new Strategy []{
					Strategy.COMPARE_COLUMN_TYPE_BY_MAPPING
			};
		}
		return null;
	}
	
	/**
	 * Enables or disables the whole option area, then refreshes the attribute boxes. All are
	 * turned off when unchecked; otherwise they follow whether the attribute radio is effectively
	 * selected.
	 */
	public void compareDefineButtonChange(boolean compareDefine) {
		if(defineComposite != null) {
			defineComposite.setEnabled(compareDefine);
		}	
		if(compareDdlButton != null) {
			compareDdlButton.setEnabled(compareDefine);
		}
		if(compareAttributeButton != null) {
			compareAttributeButton.setEnabled(compareDefine);
		}
		if(ignoreCaseButton != null) {
			ignoreCaseButton.setEnabled(compareDefine);
		}
		if(convertDdlButton != null) {
			convertDdlButton.setEnabled(compareDefine);
		}
		if(!compareDefine) { //compareDefine未勾选，置所有子对象为false
			compareByButtonChange(false);
		}else { //compareDefine勾选，根据compareAttributeButton的状态进行设置
			// isButtonSelection is false for a null radio. In that case compareDefineButtons is
			// also null, and compareByButtonChange returns at once.
			compareByButtonChange(isButtonSelection(compareAttributeButton));
		}
	}
	
	/**
	 * Reloads every attribute box from the stored strategies, not from the user's last clicks.
	 * Toggling the radios or the master box therefore discards unsaved clicks in the tree.
	 */
	protected void compareByButtonChange(boolean compareAttribute) {
		if(compareDefineButtons == null || compareDefineButtons.size() <= 0) {
			return;
		}
		
		for(Button button:compareDefineButtons) { //按属性比较状态启用或禁用
			// Everything is enabled or disabled first. The parent listeners fired below then
			// disable the children of unchecked parents.
			button.setEnabled(compareAttribute);
		}
		
		Strategy strategy;
		for(Button button:compareDefineButtons) {
			strategy = (Strategy)button.getData(BUTTON_DATA_STRATEGY);
			button.setSelection(isContainStrategy(strategy));
			if(getCompareSubStrategies(strategy) != null) {//需要联动变化的父策略，不需要管是否被禁用
				// Fired even while disabled so that children follow. A parent fired before a
				// child's selection is loaded is corrected when the loop reaches that child and
				// fires it again.
				button.notifyListeners(SWT.Selection, null);//通知子策略联动变化
			}
		}
	}
	
	protected Button createCompareStrategyButton(Composite parent,Strategy strategy,char key) {
		Button button = new Button(parent,SWT.CHECK);
		// The label key is the fixed prefix plus the enum name in lower case, with (&key) appended
		// as the mnemonic.
		button.setText(Messages.getMessage("dts.transformstrategy.name."+strategy.name().toLowerCase())+"(&"+key+")");
		button.setData(BUTTON_DATA_STRATEGY,strategy);
		return button;
	}

	/**
	 * The check box composite is created before the standard buttons, so it takes the leftmost
	 * cell. Because it grabs extra width, it pushes the dialog buttons to the right; the added
	 * column makes room for it.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
    	if(createApplyToOthersCheckBtn) {
    		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
    		parent.setLayoutData(data);
	        ((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
	        ((GridLayout)parent.getLayout()).numColumns++;
	        Composite aboutButtonComposite = new Composite(parent, SWT.NONE);
	        aboutButtonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	        aboutButtonComposite.setFont(parent.getFont());
			GridLayout gridLayout = new GridLayout();
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			gridLayout.marginWidth = 0;
	        gridLayout.marginHeight = 0;
	        aboutButtonComposite.setLayout(gridLayout);
	        
	        applyToOthersCheckBtn = new Button(aboutButtonComposite, SWT.CHECK);
	        applyToOthersCheckBtn.setText(Messages.getMessage("dialog.checkbutton.applytoothers"));
	        applyToOthersCheckBtn.setFont(JFaceResources.getDialogFont());
	        setButtonLayoutData(applyToOthersCheckBtn);
	        
	        applyToOthersCheckBtn.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					// Unchecking does nothing here. okPressed ignores the stored targets while the
					// box is unchecked.
					if (!applyToOthersCheckBtn.getSelection()){
						return;
					}
					// This writes the current check states into mappingItem before the list dialog
					// opens, so the strategies it offers for copying match what is on screen. The
					// stored strategies are put back once the list dialog closes.
					final List<Strategy> savedStrategies = new ArrayList<>();
					// Takes a snapshot of the stored compare strategies, testing every Strategy
					// value.
					for (Strategy s : Strategy.values()) {
						if (isContainStrategy(s)) {
							savedStrategies.add(s);
						}
					}
					addOrRemoveStrategys();
					final StrategyListDialog objListDialog = new StrategyListDialog(getShell(),comparator,sameTypeItems,mappingItem){
						protected Control createDialogArea(Composite parent){
							Control control = super.createDialogArea(parent);
							objectTableViewer.setColumnVisible(3, true);
							objectTableViewer.setColumnVisible(4, true);
							return control;
						}
					};	
					int result = objListDialog.open();
					// Restores the snapshot one strategy at a time. Anything the screen state
					// added is removed, and anything it removed is put back.
					for (Strategy s : Strategy.values()) {
						if (isContainStrategy(s) != savedStrategies.contains(s)) {
							addOrRemoveStrategy(s, savedStrategies.contains(s));
						}
					}
					// 0 is Window.OK in JFace. Any other result, such as cancel, drops all chosen
					// targets.
					if (result == 0) {
						applyOtherItems = objListDialog.getItems().toArray(new CompareItem[0]);
						applyStrategies = objListDialog.getSelectStrategies();
						applyPara = objListDialog.isAppTransformPara();
						// With no targets, or with neither strategies nor a parameter choice,
						// there is nothing to apply, so the box is unchecked.
						if (applyOtherItems.length == 0 || (applyStrategies.size() == 0 && applyPara == null)){
							applyToOthersCheckBtn.setSelection(false);
						}
					}else {
						applyOtherItems = null;
						applyStrategies = null;
						applyPara = null;
						applyToOthersCheckBtn.setSelection(false);
					}
				}
	        });	
		}	
    	super.createButtonsForButtonBar(parent);
	}
	
	protected boolean isShowProgressBar(){
		return false;
	}
	/**
	 * Must be called before open; the header, the strategy lists and the list dialog all use it.
	 */
	public void setComparator(IComparator comparator) {
		this.comparator = comparator;
	}

	/**
	 * Also sets itemType from the item, overriding any earlier setItemType.
	 */
	public void setMappingItem(CompareItem mappingItem) {
		this.mappingItem = mappingItem;
		this.itemType = mappingItem.getItemType();
	}
	
    /**
     * 供扩展设置对象类型
     * @param itemType 对象类型
     */
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
    
	public void setSameTypeItems(CompareItem[] sameTypeItems) {
		this.sameTypeItems = sameTypeItems;
	}
	
	/**
	 * Reached from okPressed only while the box is checked. By then the list dialog's OK branch
	 * has filled both arguments.
	 */
	protected void applyToOthers(CompareItem []items,List <StrategyConfig> applyStrategies) {
		for(CompareItem item:items){
			applyOneTransformItem(item,applyStrategies);
		}
	}
	
	protected void applyOneTransformItem(CompareItem item,List <StrategyConfig> applyStrategies) {		
		// Each target item's strategies are replaced, not merged. With no strategy picked they stay.
		if (!applyStrategies.isEmpty()) {
			item.setStrategys(ObjectStrategyConfigs.copyStrategyConfigs(applyStrategies));
		}
	}
	/**
	 * 所有Ui创建完成之后调用此方法
	 */
	protected void afterCreate() {
		// Runs after all widgets exist, so every button that init touches has been created.
		init();
	}
	
	/**
	 * Loads each widget from the stored strategies, with the attribute radio as the inverse of
	 * COMPARE_DDL. The master box's listener is then fired so enablement matches its loaded state.
	 */
	public void init() {
		if(compareDefineButton != null) {
			compareDefineButton.setSelection(isContainStrategy(Strategy.COMPARE_DEFINE));
		}	
		if(compareDdlButton != null) {
			compareDdlButton.setSelection(isContainStrategy(Strategy.COMPARE_DDL));
		}
		if(ignoreCaseButton != null) {
			ignoreCaseButton.setSelection(isContainStrategy(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME));
		}
		if(convertDdlButton != null) {
			convertDdlButton.setSelection(isContainStrategy(Strategy.COMPARE_AFTER_CONVERT));
		}
		if(compareAttributeButton != null) {
			compareAttributeButton.setSelection(!isContainStrategy(Strategy.COMPARE_DDL));
		}
		if(compareDefineButton != null) {
			compareDefineButton.notifyListeners(SWT.Selection, null);
		}
		// Ends with one more refresh keyed on the stored DDL choice. When the master box is
		// unchecked, these boxes still sit inside the disabled define area.
		compareByButtonChange(!isContainStrategy(Strategy.COMPARE_DDL));
	}
	/**
	 * okPressed stops and keeps the dialog open when this returns false; here every input passes.
	 */
	protected boolean checkFields() {
		return true;
	}
	
	/**
	 * Writes each widget into the stored strategies, keeping a strategy only when its button is
	 * effectively enabled and checked. Unchecking the master box therefore drops every option in
	 * the define area. Nothing is cleared first, so strategies with no button keep their stored
	 * state.
	 */
	public void addOrRemoveStrategys() {
		if(compareDefineButton != null) {
			addOrRemoveStrategy(Strategy.COMPARE_DEFINE, isButtonSelection(compareDefineButton));
		}
		if (compareDdlButton != null) {
			addOrRemoveStrategy(Strategy.COMPARE_DDL, isButtonSelection(compareDdlButton));
		}
		if (ignoreCaseButton != null) {
			addOrRemoveStrategy(Strategy.IGNORE_CASE_WHEN_COMPARE_NAME, isButtonSelection(ignoreCaseButton));
		}
		if (convertDdlButton != null) {
			addOrRemoveStrategy(Strategy.COMPARE_AFTER_CONVERT, isButtonSelection(convertDdlButton));
		}	
		if(compareDefineButtons == null || compareDefineButtons.size() <= 0) {
			return;
		}
		Strategy strategy;
		for(Button button:compareDefineButtons) {
			strategy = (Strategy)button.getData(BUTTON_DATA_STRATEGY);
			addOrRemoveStrategy(strategy, isButtonSelection(button));
		}
	}
	
	protected void okPressed() {
		if(!checkFields()) {
			return;
		}
		
		// Clearing first means any compare strategy with no button on screen is dropped rather
		// than kept.
		mappingItem.getStrategyConfigs(ObjectStrategyConfigs.objCompareStrategys).clear();
		addOrRemoveStrategys();
		
		// applyStrategies came from the list dialog and can differ from what was just written to
		// mappingItem.
		if(applyToOthersCheckBtn.getSelection()){
			applyToOthers(applyOtherItems, applyStrategies);
		}	
		super.okPressed();
	}

	/**
	 * Control.isEnabled also checks ancestors, so a box inside a disabled composite reads as not
	 * selected.
	 */
	protected boolean isButtonSelection(Button button) {
		if(button == null || !button.isEnabled() || !button.getSelection()){
			return false;
		}
		return true;
	}
	
	/**
	 * Both directions act on the same collection that isContainStrategy reads and okPressed
	 * clears.
	 */
	protected void addOrRemoveStrategy(Strategy strategy,boolean add){
		if (add) {
			mappingItem.getStrategyConfigs(ObjectStrategyConfigs.objCompareStrategys).add(strategy);
		} else {
			mappingItem.getStrategyConfigs(ObjectStrategyConfigs.objCompareStrategys).remove(strategy);		
		}
	}

	/**
	 * Source for every initial and refreshed check state in the dialog.
	 */
	protected boolean isContainStrategy(Strategy strategy) {
		return mappingItem.getStrategyConfigs(ObjectStrategyConfigs.objCompareStrategys).contains(strategy);
	}
}
