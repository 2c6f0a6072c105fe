/*
 * Shows, in a paged table of 50 rows, the conversion-rule nodes from one statement's estimate
 * result. The compatible flag picks both the title and which nodes appear: only nodes whose
 * isConvert value equals the flag are kept. The node list is filtered once in createTable, and
 * each page change re-pages that same list into the viewer.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.PageComposite;
import com.norrolix.dts.core.model.estimate.EstimateConvertNode;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/***
 * @name 语句兼容性评估的转换规则
 *
 */
public class EstimateConvertRuleDialog extends BaseDtsDialog {
	
	private CommonTableViewer convertRuleTableViewer;
	private PageComposite composite;
	private EstimateStatistic estimateStatistic;
	private boolean compatible;
	
	public EstimateConvertRuleDialog(Shell parent,EstimateStatistic estimateStatistic,Boolean compatible) {
		super(parent);
		this.estimateStatistic=estimateStatistic;
		// The Boolean argument is unboxed into a primitive field, so it must not be null.
		this.compatible=compatible;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		shell.setText(this.getTitle());
		shell.setImage(this.getParentShell().getImage());
		shell.setSize(900, 540);
		// The size is set first, then the shell is maximized, so the 900x540 size only applies if
		// the window is later restored.
		shell.setMaximized(true);
		super.configureShell(shell);
	}
	
	protected String getTitle() {
		if(!compatible) {
			return Messages.getMessage("dte.estimate.convert.rule.dialog.incomp.title");
		}else {
			return Messages.getMessage("dte.estimate.convert.rule.dialog.title");
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		createTable(rootComposite);
		return rootComposite;
	}
	
	/***
	 * @name 构建转换规则表格
	 * @param rootComposite
	 */
	protected void createTable(Composite rootComposite) {
		// The table is single-selection and read-only, since canModify always returns false.
		// Columns 1 to 3 are left-aligned.
		convertRuleTableViewer =new CommonTableViewer(rootComposite,SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER) {
			@Override
			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}
			@Override
			protected int getColumnStyle(int columnIndex) {
				if(columnIndex>=1&&columnIndex<=3) {
					return SWT.LEFT;
				}
				return super.getColumnStyle(columnIndex);
			};
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				EstimateConvertNode node=(EstimateConvertNode)element;
				switch (columnIndex) {
				case 0:
					// Column 0 is an empty 20-wide spacer; rule name, position and description
					// follow in columns 1 to 3.
					return "";
				case 1:
					return node.getRuleName();
				case 2:
					return node.getPosition();
				case 3:
					return node.getDesc();
				default:
					return super.getColumnText(element, columnIndex);
				}
			}
			
			@Override
			protected int getColumnWidth(int columnIndex) {
				switch(columnIndex) {
				case 0:
					return 20;
				case 1:
					return 180;
				case 2:
					return 100;
				case 3:
					return 480;
				default:
					return super.getColumnWidth(columnIndex);
				}
			}
		};
		
		
		
		List<EstimateConvertNode> nodeList = new ArrayList<EstimateConvertNode>();
		for (EstimateConvertNode node : estimateStatistic.getConvertList()) {
			// The negated XOR keeps a node only when isConvert equals compatible. For example,
			// with compatible true only converted nodes stay, and with false only unconverted ones
			// stay.
			if (!(node.isConvert() ^ compatible)) {
				nodeList.add(node);
			}
		}

		// The pager is added to rootComposite after the table viewer, so it lays out below the
		// table. Its refresh re-pages the same filtered nodeList.
		composite = new PageComposite(rootComposite, 50) {
			@Override
			protected void refreshData() {
				convertRuleTableViewer.setElements(composite.page(nodeList.toArray()));
			}
		};
		
		// The first call defines the four column headers with no rows. The final call loads the
		// first page, which needs composite to exist already.
		convertRuleTableViewer.setElements(new String[] { "", Messages.getMessage("dte.estimate.convert.rule.column1"), Messages.getMessage("dte.estimate.convert.rule.column2"),Messages.getMessage("dte.estimate.convert.rule.column3")},new Object[]{});
		GridData gridData=new GridData(SWT.FILL,SWT.FILL,true,true);
		convertRuleTableViewer.getTable().setLayoutData(gridData);
		convertRuleTableViewer.setElements(composite.page(nodeList.toArray()));
	}
}
