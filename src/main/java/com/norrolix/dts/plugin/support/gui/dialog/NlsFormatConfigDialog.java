/*
 * Lets the user edit three NLS format strings (date, timestamp, and timestamp with time zone) in a
 * two-column table, and returns them as a NlsFormatConfig. The values live in nlsFormatMap, keyed
 * by the NlsFormatConfig constants. setInitStrategyConfig fills the map before the dialog opens,
 * the table reads and writes it through its column callbacks, and okPressed copies it into a new
 * config. getStrategyConfig returns that config, and returns null until OK has been pressed.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.IStrategyOptionConfigDialog;
import com.norrolix.dts.core.model.NlsFormatConfig;
import com.norrolix.dts.core.model.StrategyOptionConfig;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 *@class NlsFormatConfigDialog
 *@Remark : NLS 格式配置弹出框
 */
public class NlsFormatConfigDialog extends BaseDtsDialog implements IStrategyOptionConfigDialog{

	private CommonTableViewer nlsFormatTable;
	/**
	 * Holds the edited value for each format key; a key reads as null when it was never set, was
	 * absent from the initial config, or was cleared in the table.
	 */
	private Map<String, String> nlsFormatMap = new HashMap<String, String>();
	/**
	 * Built only in okPressed, so it stays null until then.
	 */
	private NlsFormatConfig newConfig;
	
	public NlsFormatConfigDialog(Shell parent) {
		super(parent);
	}

	@Override
	public void setInitStrategyConfig(StrategyOptionConfig config) {
		// Any other StrategyOptionConfig subtype fails here with ClassCastException; null passes
		// the cast and leaves the map empty, so every value cell starts blank.
		NlsFormatConfig nlsFormatConfig = (NlsFormatConfig)config;
		if(nlsFormatConfig != null) {
			this.nlsFormatMap.put(NlsFormatConfig.DATE_FORMAT, nlsFormatConfig.getDateFormat());
			this.nlsFormatMap.put(NlsFormatConfig.TIMESTAMP_FORMAT,nlsFormatConfig.getTsFormat());
			this.nlsFormatMap.put(NlsFormatConfig.TIMESTAMP_TZ_FORMAT, nlsFormatConfig.getTsTzFormat());
		}
	}

	@Override
	public void setAfterOKFun(Consumer<StrategyOptionConfig> afterOkFun) {
		
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		String titleStr = Messages.getMessage("dts.dialog.nlsformat.config.dialog");
		newShell.setText(titleStr);
		newShell.setImage(getParentShell().getImage());
		newShell.setSize(600, 400);
		newShell.setMaximized(true);
		super.configureShell(newShell);
		WorkbenchManager.setHelp(newShell, "com.norrolix.dts.NlsFormatConfigDialog");
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		
		createTableViewer(rootComposite);
		
		return rootComposite;
	}

	private void createTableViewer(Composite rootComposite) {
		nlsFormatTable = new CommonTableViewer( rootComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {

			@Override
			protected boolean canModify(Object element, int columnIndex) {
				// only the value column is editable
				if (columnIndex == 1) {
					return true;
				}
				return false;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				if (columnIndex == 0) {
					return element;
				} else if (columnIndex == 1) {
					// Each row element is one of the three key constants, so the value cell shows
					// the map entry for that key.
					return nlsFormatMap.get(element);
				}
				return super.getColumnText(element, columnIndex);
			}
			
			@Override
			protected int getColumnWidth(int columnIndex) {
				if (columnIndex == 0) {
					return 200;
				}
				return 300;
			}

			@Override
			protected void modify(Object element, int columnIndex, Object newValue) {
				if (columnIndex == 1 && element != null && element instanceof String) {
					// Input that CStringUtil.isEmpty treats as empty is stored as null rather than
					// kept, so okPressed passes null to the setter for that format.
					if (newValue != null && !CStringUtil.isEmpty((String) newValue)) {
						nlsFormatMap.put((String) element, (String) newValue);
					} else {
						nlsFormatMap.put((String) element, null);
					}
				}
				super.modify(element, columnIndex, newValue);
			}
				
		};
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		nlsFormatTable.getTable().setLayoutData(gridData);
		List<String> nlsParams = new ArrayList<>();
		nlsParams.add(NlsFormatConfig.DATE_FORMAT);
		nlsParams.add(NlsFormatConfig.TIMESTAMP_FORMAT);
		nlsParams.add(NlsFormatConfig.TIMESTAMP_TZ_FORMAT);
		// Column headers come from messages; the rows are the three keys in the order date,
		// timestamp, timestamp with time zone, and column 0 shows each key string.
		nlsFormatTable.setElements(
				new String[] {
						Messages.getMessage("dts.dialog.nlsformat.dialog.table.column1"),
						Messages.getMessage("dts.dialog.nlsformat.dialog.table.column2")
				}, 
				nlsParams.toArray());
	}
	
	@Override
	protected void okPressed() {
		super.okPressed();
		// The config is rebuilt from the map, not from the table widgets, so it reflects every
		// edit that modify has saved.
		newConfig = new NlsFormatConfig();
		newConfig.setDateFormat(nlsFormatMap.get(NlsFormatConfig.DATE_FORMAT));
		newConfig.setTsFormat(nlsFormatMap.get(NlsFormatConfig.TIMESTAMP_FORMAT));
		newConfig.setTsTzFormat(nlsFormatMap.get(NlsFormatConfig.TIMESTAMP_TZ_FORMAT));
		afterOkPressed(newConfig);
	}
	
	/**
	 * Empty hook; subclasses override it to receive the config built by okPressed.
	 */
	protected void afterOkPressed(NlsFormatConfig newConfig) {}
	
	@Override
	public StrategyOptionConfig getStrategyConfig() {
		return newConfig;
	}

	@Override
	public void setAfterCancelFun(Consumer<Boolean> afterCancelFun) {
	}

}
