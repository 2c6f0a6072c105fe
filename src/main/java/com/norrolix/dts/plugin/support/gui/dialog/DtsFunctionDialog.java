/*
 * Lets the user pick one function of a given type from a paged, filterable table and keeps the
 * choice after OK. The first build, each edit of the filter box and the page bar's refresh hook
 * all call refreshDatas. refreshDatas asks DataConverter.getDtsFunctions for functions matching
 * funType, the filter text and jarFileDir, then shows the slice returned by PageComposite. A
 * double-click or OK stores the first selected row in selectFun, which callers read through
 * getSelectFun once the dialog has closed.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.script.FunctionBean;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.DataConverter;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.PageComposite;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 函数配置信息对话框
 */

public class DtsFunctionDialog extends BaseDtsDialog {
	private CommonTableViewer tableViewer;
	private FunctionBean selectFun;
	private Text filterText;
	protected Label filterLabel;
	
	private PageComposite pageComposite;

	/**
	 * Passed unchanged, together with jarFileDir, to DataConverter.getDtsFunctions on every
	 * refresh.
	 */
	private String funType;
	private String jarFileDir;

	public DtsFunctionDialog(Shell parent, String funType, String jarFileDir) {
		super(parent);
		this.funType = funType;
		this.jarFileDir = jarFileDir;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(950, 700);
		newShell.setText(Messages.getMessage("dts.dialog.DtsFunctionDialog.title"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.dts.DtsFunctionDialog"); 
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop   = 3;
		gridLayout.marginBottom = 7;
		parent.setLayout(gridLayout);
		
		// 创建选项面板
		Composite optionsComposite = new Composite(parent, SWT.NONE);
		gridLayout = new GridLayout(8, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 4;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		optionsComposite.setLayout(gridLayout);

		optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		tableViewer = new CommonTableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL) {
			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			// Widths are 150, 150, 100 and 450 pixels, 850 in all inside the 950-pixel shell, with
			// 75 for any further column.
			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0: {
					return 150;
				}
				case 1: {
					return 150;
				}
				case 2: {
					return 100;
				}
				case 3: {
					return 450;
				}
				default:
					return 75;
				}
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				// Column 0 adds the jar file name in brackets when one is set, so function f from
				// x.jar shows as f(x.jar). Columns 1 to 3 show parameters, category and
				// description, and any other index shows an empty string.
				FunctionBean fun = (FunctionBean) element;
				switch (columnIndex) {
				case 0: {
					if(StringUtil.isNotEmpty(fun.getJarFileName())){
						return new StringBuilder(String.valueOf(fun.getName())).append("(").append(fun.getJarFileName()).append(")").toString();
					}else{
						return fun.getName();	
					}
				}
				case 1: {
					return fun.getParamDescription();
				}
				case 2: {
					return fun.getCategory();
				}
				case 3: {
					return fun.getDescription();
				}
				}
				return "";
			}
		};
		
		tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableViewer.setElements(new String[] { 
				Messages.getMessage("dts.dialog.DtsFunctionDialog.table.col.name"), 
				Messages.getMessage("dts.dialog.DtsFunctionDialog.table.col.param"), 
				Messages.getMessage("dts.dialog.DtsFunctionDialog.table.col.category"), 
				Messages.getMessage("dts.dialog.DtsFunctionDialog.table.col.desc") }, 
		new Object[0]);
		
		tableViewer.getTable().addMouseListener(new MouseListener() {
			
			public void mouseUp(MouseEvent e) {
				
			}
			
			public void mouseDown(MouseEvent e) {
				
			}
			
			// A double-click acts like OK: it takes the selected function and closes the dialog,
			// or does nothing if no row is selected.
			public void mouseDoubleClick(MouseEvent e) {
				okPressed();
			}
		});

		// Must run before refreshDatas, because refreshDatas reads filterText and that field is
		// created here.
		createTableTopButtons(optionsComposite);
		
		// Created after the table so it is laid out below it; its refreshData hook sends page
		// refreshes back to refreshDatas.
		pageComposite = new PageComposite(parent){

			@Override
			protected void refreshData() {
				refreshDatas();
			}
		};
		
		// The first load waits until pageComposite exists, because refreshDatas pages through it;
		// at this point the filter box is still empty.
		refreshDatas();
		
		return parent;
	}
	
	
	/**
	 * Reloads the whole list from DataConverter on every call, with no in-memory filtering, then
	 * gives the table only the current page from pageComposite.page.
	 */
	public void refreshDatas(){
		
		List<FunctionBean> funs = new ArrayList<FunctionBean>();
		
		String filter = filterText.getText() ;
		
		funs = DataConverter.getDtsFunctions(funType, filter, jarFileDir);
		
		tableViewer.setElements(pageComposite.page(funs.toArray()));
		
	}
	
	/**
	 * Returns true, meaning the function is hidden, only when the filter is non-empty and appears
	 * in none of name, category or description, compared in lower case. For example, filter "SUM"
	 * keeps a function named sumAll.
	 */
	protected boolean isElementFiltered(FunctionBean fun, String filter) {
		if (StringUtil.isEmpty(filter))
			return false;
		filter = filter.toLowerCase();
		return fun.getName().toLowerCase().indexOf(filter) == -1 &&
				fun.getCategory().toLowerCase().indexOf(filter) == -1 &&
				fun.getDescription().toLowerCase().indexOf(filter) == -1;
	}

	
	protected void createTableTopButtons(Composite optionsComposite) {
		// Filter
		filterLabel = new Label(optionsComposite, SWT.NONE);
		filterLabel.setText(Messages.getMessage("page.label.filter"));
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.verticalIndent = GUIConstant.VERTICAL_SMALL_SPACING;
		filterLabel.setLayoutData(gridData);
		filterText = new Text(optionsComposite, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 100;
		filterText.setLayoutData(gridData);
		// Every change to the text triggers a full reload through refreshDatas.
		filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				refreshDatas();
			}
		});
		
		Label tipLable  = new Label(optionsComposite, SWT.NONE);
		tipLable.setText(Messages.getMessage("dts.dialog.DtsFunctionDialog.label.help"));
		tipLable.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
		gridData  = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.verticalIndent = GUIConstant.VERTICAL_SMALL_SPACING;
		tipLable.setLayoutData(gridData);
	}


	
	public FunctionBean getSelectFun() {
		return selectFun;
	}
	
	@Override
	protected void okPressed() {
		// Cleared first so an earlier choice does not survive an empty selection. With nothing
		// selected the method returns and the dialog stays open.
		selectFun = null;
		Object[] elements = tableViewer.getSelectionElements();
		if (elements == null || elements.length == 0) {
			return;
		}

		// The table is single-select, so only the first element is used.
		selectFun = (FunctionBean) elements[0];
		super.okPressed();
	}

}
