/*
 * Lists one task's warning messages in a single-column table, with the task name shown above it
 * and a text filter. The DtsTableViewer gets its full data from the warnings list through
 * getTotalElements and hides rows through isElementFiltered. So the list passed to the constructor
 * is the data the table draws from on each refresh. The filter controls are built by the viewer
 * into the options row once the table exists.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.TransformObjectFilter;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DtsWarnListDialog extends BaseDtsDialog {
	/**
	 * The single header; the viewer fixes its width at 650 pixels inside the 740-pixel shell.
	 */
	private static final String[] COLUMN_NAMES	= new String[] {
		"消息"
	};
	
	private DtsTableViewer tableViewer;
	private String taskName;
	private List<String> warnings;
	
	public DtsWarnListDialog(Shell parent, String taskName, List<String> warnings) {
		super(parent);
		this.taskName = taskName;
		this.warnings = warnings;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		shell.setText("警告信息列表");
		shell.setImage(getParentShell().getImage());
		shell.setSize(740, 605);
		super.configureShell(shell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		createContentComposite(rootComposite);
		return rootComposite;
	}
	
	protected void createContentComposite(Composite rootComposite) {
		createHeaderArea(rootComposite);
		
		// 创建选项面板
		Composite optionsComposite = new Composite(rootComposite, SWT.NONE);
		// The options row is created before the table so the grid places it above. Its filter
		// controls are only added at the end, in createOptionComposite, after tableViewer is set.
		GridLayout gridLayout = new GridLayout(7, false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		optionsComposite.setLayout(gridLayout);
		optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableViewer = new DtsTableViewer(rootComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL) {
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				return super.getColumnText(element, columnIndex);
			}
			
			@Override
			protected int getColumnWidth(int columnIndex) {
				return 650;
			}
			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}
			
			@Override
			public long doRefreshDatas(boolean onlyUI) {
				return super.doRefreshDatas(onlyUI);
			}
			
			@Override
			protected boolean isElementFiltered(Object element,
					BaseFilter filter, boolean onlyUI) {

				// The filter is cast to TransformObjectFilter, and only its name filter is used. A
				// null filter or an empty name filter keeps every warning. Otherwise a warning is
				// hidden when it does not contain the filter text, ignoring case, so filter "null"
				// keeps "NullPointer in step 2".
				if (filter == null
						|| StringUtil.isEmpty(((TransformObjectFilter) filter)
								.getNameFilter())) {
					return false;
				}

				String warn = (String) element;
				if (warn.toLowerCase().indexOf(((TransformObjectFilter) filter)
						.getNameFilter().toLowerCase()) == -1) {
					return true;
				}
				return false;
			}
			
			// Supplies the constructor's warnings list as the viewer's full element set.
			@Override
			@SuppressWarnings("rawtypes")
			protected List getTotalElements(){
				return warnings ;
			}
			
		};
		tableViewer.getTable().setLayoutData(gridData);
		// Only the headers are given here; the rows come from getTotalElements once refreshDatas
		// runs below.
		tableViewer.setElements(COLUMN_NAMES, null);
		
		tableViewer.refreshDatas();
		
		createOptionComposite(optionsComposite);
	}
	
	protected void createHeaderArea(Composite container) {
		Composite infoComp = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		infoComp.setLayout(gridLayout);
		// Spans four columns of the parent grid; the label and the task name inside it use their
		// own two-column layout.
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		
		infoComp.setLayoutData(gridData);
		
		Label label = new Label(infoComp, SWT.NONE);
		label.setText("任务名称:");
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		Label sourceLabel = new Label(infoComp, SWT.NONE);
		sourceLabel.setText(taskName);
		sourceLabel.setLayoutData(gridData);
	}
	
	protected Composite createOptionComposite(Composite optionsComposite) {
		// Relies on tableViewer already being built, which is why createContentComposite calls
		// this last.
		this.tableViewer.createFilterComposite(optionsComposite, false, false, false);
		return optionsComposite;
	}

}
