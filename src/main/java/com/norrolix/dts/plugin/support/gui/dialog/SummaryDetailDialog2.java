/*
 * Shows a plugin's summary detail items in a paged, filterable table, with a nested dialog that
 * lists one item's source, destination and strategies. The afterCreate hook calls refresh, which
 * needs table, filterText and pageComposite, all built in createDialogArea. Typing in the filter
 * box resets to page 1 and refreshes. Paging controls call refresh through refreshData. A click on
 * the column-2 info icon opens ItemConfigDetailDialog for that row's item, whose strategy text
 * comes from the two getStrategyDesc overloads.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.PageComposite;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.SummaryDetailItem;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SummaryDetailDialog2 extends BaseDtsDialog {
	private CommonTableViewer table;
	private IPluginer pluginer;
	private PageComposite pageComposite;
	private Text filterText;
	private Cursor handCursor;
	public SummaryDetailDialog2(Shell shell, IPluginer pluginer){
		super(shell);
		this.pluginer=pluginer;
	}
	public boolean close() {
		
		return super.close();
	}
	@Override
	protected void afterCreate() {
		refresh();
	}
	private void refresh(){
		// filterText is null until createDialogArea builds it, so an early call passes a null
		// filter to the pluginer.
		String filter=filterText==null?null:filterText.getText();
		List<SummaryDetailItem> summaryItem=this.pluginer.getSummaryDetailItem(filter);
		// The table gets what pageComposite.page returns for the whole matching list, not the list
		// itself.
		table.setElements(pageComposite.page(summaryItem.toArray()));
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite=(Composite)super.createDialogArea(parent);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rootComposite.setLayout(new GridLayout(3,false));
		// SWT cursors hold system resources that are not freed on their own, so the hand cursor
		// made below is disposed along with the dialog area.
		rootComposite.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				if(handCursor!=null)
					handCursor.dispose();
				
			}});
		Label summaryLabel=new Label(rootComposite,SWT.NONE);
		summaryLabel.setText(Messages.getMessage("page.label.listtask",
				new Object[] { Globals.getPluginTypeName(this.pluginer.getPluginType()) }));
		summaryLabel.setLayoutData(new GridData(GridData.BEGINNING,SWT.TOP,false,false));
		
		filterText=new Text(rootComposite,SWT.BORDER);
		GridData gridData=new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		gridData.widthHint=100;
		filterText.setLayoutData(gridData);
		filterText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// A new filter can shrink the result, so paging restarts at page 1 before
				// reloading.
				pageComposite.setCurPageNumber(1);
				refresh();
				
			}});		
		// The root grid has three columns, so this invisible label fills the first row's last cell
		// and the table starts on a row of its own.
		Label label=new Label(rootComposite,SWT.NONE);
		label.setVisible(false);
		table=new CommonTableViewer(rootComposite){
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				SummaryDetailItem summaryItem=(SummaryDetailItem)element;
				switch (columnIndex) {	
				case 0 :
					return summaryItem.getShowName();				
				case 1 :
					// Rows without a BaseItem show an empty type cell.
					return summaryItem.getItem()==null?"":Globals.getItemTypeName(summaryItem.getItem().getItemType(),false);
				case 2 :
					// Columns 2 and 3 carry only images, so their text is empty.
					return "";
				case 3 :
					return "";
				default :
					return super.getColumnText(element, columnIndex);
				}				
			}
			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					// Widths add up to 700 for the four columns, inside the 750-wide shell set in
					// configureShell.
					return 480;
				case 1:
					return 60;
				case 2:
					return 60;	
				case 3 :
					return 100;
				default:
					return 240;
				}				
			}
			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 0) {
					return SWT.LEFT;
				}
				return super.getColumnStyle(columnIndex);
			}	
			protected Image getColumnImage(Object element, int columnIndex) {
				SummaryDetailItem summaryItem=(SummaryDetailItem)element;
				BaseItem item = summaryItem.getItem();
				switch (columnIndex) {
				case 0:
					return null;
				case 2:
					// Every row gets the info icon, which the hover and selection listeners treat
					// as the clickable cell.
					return ImageFactory.getImage(Images.INFO);
				case 3:
					// Only transform plugins get a fourth header, so column 3 is only drawn for
					// them.
					if(pluginer.getPluginType()==PluginType.TRANSFORM){
						if(item==null)
							return null;
						// Checked when the item holds the fldr config itself, or when it has no
						// strategies of its own and the plugin's global config holds globalFldr.
						// If neither holds, control falls through to default and returns null.
						boolean result=item.contain(ObjectStrategyConfigs.fldr)||(item.getStrategys()==null&&pluginer.getMetaData().getConfig().contain(GlobalStrategyConfigs.globalFldr));
					     if(result)
					    	 return ImageFactory.getImage(com.norrolix.tool.resource.image.Images.CHECKED);
					}
					else {
						return null;
					}
				default:
					return null;
				}							
			}	
		};
		table.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		handCursor=new Cursor(table.getTable().getDisplay(), SWT.CURSOR_HAND);
		table.getTable().addMouseTrackListener(new MouseTrackListener(){

			@Override
			public void mouseEnter(MouseEvent e) {
				
			}

			@Override
			public void mouseExit(MouseEvent e) {
				table.getTable().setCursor(null);
				
			}

			@Override
			public void mouseHover(MouseEvent e) {
				// Shows the hand cursor only while hovering over a column-2 cell, and resets it
				// everywhere else, including gaps with no cell.
				ViewerCell cell=table.getProxy().getCell(new Point(e.x,e.y));
				if(cell==null||cell.getColumnIndex()!=2){
					table.getTable().setCursor(null);
					return;
				}
				table.getTable().setCursor(handCursor);				
			}
			});
		table.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				Point[] selectedCells = table.getSelectedCells();
				if (selectedCells == null || selectedCells.length == 0)
					return;
				// Each selected cell is a Point holding the column in x and the row in y.
				int colIndex = selectedCells[0].x;
				int rowIndex = selectedCells[0].y;
				SummaryDetailItem item = (SummaryDetailItem) table.getElement(rowIndex);
				switch (colIndex) {
				case 2:
					final ItemConfigDetailDialog dlg = new ItemConfigDetailDialog(getShell(), item.getItem());
					dlg.open();
					table.setSelection(-1);
					break;
				default:
					break;
				}					
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);				
			}});
		// The header list fixes the column count: transform gets four columns, ending with the
		// fldr column, and other plugin types get three.
		if(this.pluginer.getPluginType()==PluginType.TRANSFORM){
			table.setElements(new String[] {
					Messages.getMessage("dts.dialog.summaryDetailDialog.table.column1"),
					Messages.getMessage("dts.dialog.tableviewer.column.objtype"),
					Messages.getMessage("dts.dialog.SummaryDetailDialog.table.column.config"),
					Messages.getMessage("dts.dialog.SummaryDetailDialog.table.column.fldr") }, new Object[0]);
		}else{
			table.setElements(new String[] {
					Messages.getMessage("dts.dialog.summaryDetailDialog.table.column1"),
					Messages.getMessage("dts.dialog.tableviewer.column.objtype"),
					Messages.getMessage("dts.dialog.SummaryDetailDialog.table.column.config")}, new Object[0]);
		}
		// Paging controls sit in a scrolled area spanning all three columns, so they can scroll
		// when the dialog is too narrow for them.
		ScrolledComposite scrolledComposite=new ScrolledComposite(rootComposite,SWT.H_SCROLL|SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 3, 1));
		GridLayout gridLayout=new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		scrolledComposite.setLayout(gridLayout);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		Composite btnComposite=new Composite(scrolledComposite,SWT.NONE);
		// Twelve columns let the paging controls lie in one row.
		gridLayout=new GridLayout(12,false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		gridData=new GridData(SWT.FILL, SWT.BOTTOM, false, false);
		btnComposite.setLayoutData(gridData);
		// Page navigation reloads through the dialog's refresh, so it uses the current filter text
		// as well.
		pageComposite=new PageComposite(btnComposite,50){
			@Override
			protected void refreshData() {
				SummaryDetailDialog2.this.refresh();				
			}			
		};
		scrolledComposite.setContent(btnComposite);
		// The minimum size is the controls' preferred size, so scrollbars appear only when the
		// area gets smaller than that.
		scrolledComposite.setMinSize(btnComposite.computeSize(SWT.DEFAULT,SWT.DEFAULT));
		return rootComposite;
	}
	
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dialog.summary.detail.title",new Object[]{Globals.getPluginTypeName(pluginer.getPluginType())}));
		shell.setImage(this.getParentShell().getImage());
		shell.setSize(750, 550);
		super.configureShell(shell);
		// The help context depends on the plugin type: estimate has its own, transform uses the
		// summary one, and every other type uses the compare one.
		if(pluginer.getPluginType()==PluginType.ESTIMATE){
			WorkbenchManager.setHelp(shell, "com.norrolix.dts.EstimateSummaryDetailDialog");
			return;
		}
		WorkbenchManager.setHelp(shell, pluginer.getPluginType()==PluginType.TRANSFORM? "com.norrolix.dts.SummaryDetailDialog":
			"com.norrolix.dts.CompSummaryDetailDialog");
	}
	protected void createButtonsForButtonBar(Composite parent) {
		// The button bar holds one default button under OK_ID, labelled as close.
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("common.button.close"), true);		
	}	
	/**
	 * Inner, not static, so it can read the outer dialog's pluginer to pick its help context.
	 */
	class ItemConfigDetailDialog extends AbstractDialog{
		private BaseItem item;
		public ItemConfigDetailDialog(Shell parent, BaseItem item) {
			super(parent, SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.MAX | SWT.PRIMARY_MODAL);
			this.item=item;
		}
		protected void configureShell(Shell shell) {
			shell.setText(Messages.getMessage("dts.dialog.CompareTaskDetailDialog.button.viewDetailButton"));
			shell.setImage(getParentShell().getImage());
			shell.setSize(580, 450);
			SWTUtility.centerShell(shell);
			super.configureShell(shell);
			if (pluginer.getPluginType()==PluginType.COMPARE)
				WorkbenchManager.setHelp(shell, "com.norrolix.dts.CompConfigDetailDialog");
			else if (pluginer.getPluginType()==PluginType.ESTIMATE)
				WorkbenchManager.setHelp(shell, "com.norrolix.dts.EstimateConfigDetailDialog");
			else
				WorkbenchManager.setHelp(shell, "com.norrolix.dts.SummaryConfigDetailDialog");
		}
		protected Control createDialogArea(Composite parent) {
			Composite rootComposite=(Composite) super.createDialogArea(parent);
			GridLayout gridLayout=(GridLayout) rootComposite.getLayout();
			// Four columns, and every child below spans all four, so each one takes a full row.
			gridLayout.numColumns=4;
			// 对象信息显示
			Composite infoComp = new Composite(rootComposite, SWT.NONE);
			gridLayout = new GridLayout(2, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
			gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
			infoComp.setLayout(gridLayout);
			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
			infoComp.setLayoutData(gridData);		
			// A null item skips the source and destination rows and falls to the default strategy
			// text below.
			if (item != null) {
				Label label = new Label(infoComp, SWT.NONE);
				label.setText(Messages.getMessage("common.label.source"));
				gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
				Label sourceLabel = new Label(infoComp, SWT.WRAP);
				String source = "";
				// Schema items show the source schema. Other items show the source object's full
				// name, then a transform item's file name, and otherwise an empty string.
				if (item.getItemType() == ItemType.SCHEMA) {
					source = item.getSourceSchema();
				} else {
					if (item.getSourceObject() != null)
						source = item.getSourceObject().getFullObjectName();
					else if (item instanceof TransformItem && ((TransformItem) item).getTransformFile() != null)
						source = ((TransformItem) item).getTransformFile().getDtsFileName();
				}
				sourceLabel.setText(source);
				sourceLabel.setLayoutData(gridData);

				// The destination row appears only for schema items or for items with a
				// destination object, which keeps getDestObject() from being read on a null.
				if ((item.getDestObject() != null) || item.getItemType() == ItemType.SCHEMA) {
					Label destCaptionLabel = new Label(infoComp, SWT.NONE);
					destCaptionLabel.setText(Messages.getMessage("common.label.dest"));
					Label destLabel = new Label(infoComp, SWT.WRAP);
					destLabel.setText(item.getItemType() == ItemType.SCHEMA ? item.getDestSchema() : item
							.getDestObject().getFullObjectName());
					destLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				}
			}
			final Label strategyLabel = new Label(rootComposite, SWT.NONE);
			strategyLabel.setText(Messages.getMessage("dts.dialog.SummaryDetailDialog.label.strategy"));
			strategyLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

			final Text text = new Text(rootComposite, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
			text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));

			StringBuffer str = new StringBuffer();
			// The item's own strategies are listed only when there is at least one that is not a
			// lone dataCompareDataConfig. Otherwise, as with a null item, the default-strategy
			// message is shown.
			if (item != null && (item.getStrategys() != null && item.getStrategys().size() != 0)
					&& !(item.getStrategys().size() == 1 && 
							ObjectStrategyConfigs.equal(item.getStrategys().get(0), ObjectStrategyConfigs.dataCompareDataConfig))) {
				List<StrategyConfig> strategies = item.getStrategys();
				str.append(getStrategyDesc(item, strategies));
				// getStrategyDesc ends every line with a separator, so its last character is
				// dropped.
				if (str.length() > 0)
					str.deleteCharAt(str.length() - 1);
			} else {
				str.append(Messages.getMessage("dts.dialog.summaryDetailDialog.defaultStrategy"));
			}
			text.setText(str.toString());
			return rootComposite;
		}		
	}
	/**
	 * Builds one line per strategy for non-estimate items and for schema-level estimate items.
	 * Other estimate items get only the estimate DDL line. The set-valued configs
	 * schObjectStrategys and objCompareStrategys expand to one line per Strategy, and any other
	 * config becomes "name : value". dataCompareDataConfig is always skipped.
	 */
	private String getStrategyDesc(BaseItem item, List<StrategyConfig> strategies) {
		StringBuffer str = new StringBuffer();
		if (!(item instanceof EstimateItem) || item.getItemType() == ItemType.SCHEMA) {
			for (StrategyConfig strategyConfig : strategies) {
				if (ObjectStrategyConfigs.equal(strategyConfig, ObjectStrategyConfigs.dataCompareDataConfig))
					continue;
				if (ObjectStrategyConfigs.equal(strategyConfig, ObjectStrategyConfigs.schObjectStrategys)
						|| ObjectStrategyConfigs.equal(strategyConfig, ObjectStrategyConfigs.objCompareStrategys)) {
					@SuppressWarnings("unchecked")
					Set<Strategy> strategys = (Set<Strategy>) strategyConfig.getValue();
					for (Strategy strategy : strategys) {
						// CREATE is left out only for estimate items, which reach this loop only
						// at schema level.
						if (strategy == Strategy.CREATE && item instanceof EstimateItem)
							continue;
						String strategyStr = Globals.getStrategyName(strategy);
						str.append(getStrategyDesc(item, strategyStr)).append(StringUtil.LINE_SEPARATOR);
					}
				} else {
					String strategyStr = Globals.getObjectStrategyConfigShowName(item.getItemType(), strategyConfig);
					str.append(getStrategyDesc(item, strategyStr)).append(" : ")
							.append(Globals.getStrategyConfigValueString(strategyConfig))
							.append(StringUtil.LINE_SEPARATOR);
				}
			}
		} else {
			str.append(Messages.getMessage("dts.transformstrategy.name.estimate_ddl")).append(StringUtil.LINE_SEPARATOR);
		}
		return str.toString();
	}

	/**
	 * Puts the item's own type word in place of the transform one. For a CompareItem, every
	 * occurrence of the dts.type.transform text becomes the dts.type.compare text. Other items
	 * keep the name as it is.
	 */
	private String getStrategyDesc(BaseItem item, String strategyStr) {
		if (item instanceof CompareItem) {
			return strategyStr.replace(Messages.getMessage("dts.type.transform"),
					Messages.getMessage("dts.type.compare"));
		} else if (item instanceof EstimateItem) {
			return strategyStr.replace(Messages.getMessage("dts.type.transform"),
					Messages.getMessage("dts.type.estimate"));
		}
		return strategyStr;
	}
}
