/*
 * Shows a plugin's run log in a read-only text viewer and lets the user save it to a file. The
 * dialog area builds a filter combo (all or errors only) and, when the plugin parameters carry
 * agent infos, an agent combo. A change in either combo re-fetches the text through getLog, which
 * asks the DTS service for a size-capped log for the chosen agent and filter. The button bar adds
 * a save combo whose selection index goes to exportLogFile, which picks a txt, zip or sql file
 * type and lets GUIUtil.saveToFile run the export. isRemote is the shared test: local runs never
 * create the agent combo and pass null agent arrays to the service.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ViewLogDialog extends BaseDtsDialog {

	private TextViewer textWidget;
	/**
	 * Size cap handed to the service on every read: 10 * 1024 * 1024 = 10,485,760.
	 */
	private static final int MAX_SHOW_LOG_SIZE = 10 * 1024 * 1024;
	private Combo filterCombo;
	private boolean supportErrorSql = true;
	private PluginType type;
	private Combo agentCombo;
	private DtsApiService dtsService;
	private PluginParam pluginParam;

	/**
	 * The plugin type is read once here and later only picks the help context; each dialog gets
	 * its own service instance.
	 */
	public ViewLogDialog(Shell shell, PluginParam pluginParam, boolean supportErrorSql) {
		super(shell);
		this.pluginParam = pluginParam;
		this.supportErrorSql = supportErrorSql;
		type = pluginParam.getPluginType();
		dtsService = new DtsApiService();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage("dialog.viewlog.title"));
		shell.setSize(810, 660);
		shell.setImage(ImageFactory.getImage(Images.LOG));
		// The help context follows the plugin type: COMPARE and ESTIMATE have their own ids, and
		// every other type uses the general log id.
		if (type == PluginType.COMPARE) {
			WorkbenchManager.setHelp(shell, "com.norrolix.dts.CompLogDialog");
		} else if (type == PluginType.ESTIMATE) {
			WorkbenchManager.setHelp(shell, "com.norrolix.dts.EstimateLogDialog");
		} else {
			WorkbenchManager.setHelp(shell, "com.norrolix.dts.ViewLogDialog");
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		Composite optionsComposite = new Composite(rootComposite, SWT.NONE);
		// Seven columns, of which the label, the filter combo and the optional agent combo take
		// the first two or three.
		GridLayout gridLayout = new GridLayout(7, false);
		gridLayout.horizontalSpacing = 6;
		gridLayout.verticalSpacing = 4;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		optionsComposite.setLayout(gridLayout);
		optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Label filterLabel = new Label(optionsComposite, SWT.NONE);
		filterLabel.setText(Messages.getMessage("page.label.filter"));
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		filterLabel.setLayoutData(gridData);
		filterCombo = new Combo(optionsComposite, SWT.READ_ONLY);
		gridData = new GridData();
		gridData.widthHint = 100;
		filterCombo.setLayoutData(gridData);
		filterCombo.setItems(new String[] {
				Messages.getMessage("dts.dialog.ViewLogDialog.filter.item1"),
				Messages.getMessage("dts.dialog.ViewLogDialog.filter.item2") });
		// 默认全部
		filterCombo.select(0);
		// Each change re-reads the whole log, because getLog reads the filter index directly:
		// index 1 means errors only, and any other index means the full log.
		filterCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				textWidget.getTextWidget().setText(ViewLogDialog.this.getLog());
			}
		});
		// The agent combo exists only when agent infos are present, so getLog and the export must
		// tolerate a null agentCombo.
		if (isRemote()) {
			// 选择agent
			agentCombo = new Combo(optionsComposite, SWT.READ_ONLY);
			gridData = new GridData();
			gridData.widthHint = 120;
			agentCombo.setLayoutData(gridData);
			List<String> agents = new ArrayList<>();
			// Items are added in the same order as getAgentInfos(), so the combo index can later
			// be used directly as an index into that array.
			for (DtsAgentInfo dtsAgentInfo : pluginParam.getAgentInfos()) {
				if (dtsAgentInfo.isLocal()) {
					agents.add(Messages.getMessage("dts.page.executeSimplePage.agentSelect.local"));
				} else {
					agents.add(dtsAgentInfo.toString());
				}
			}
			agentCombo.setItems(agents.toArray(new String[0]));
			// With the first agent preselected, the first read shows agent 0's log.
			agentCombo.select(0);
			agentCombo.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					textWidget.getTextWidget().setText(ViewLogDialog.this.getLog());
				}
			});
		}

		textWidget = new TextViewer(rootComposite,
				SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		textWidget.getTextWidget().setLayoutData(
				new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		// The first read runs after both combos exist, so it uses filter index 0 and, when remote,
		// agent index 0.
		textWidget.getTextWidget().setText(getLog());
		return rootComposite;
	}

	/**
	 * Returns the log text to show, or the error text when the read throws, so the viewer never
	 * stays empty because of an exception.
	 */
	private String getLog() {
		boolean readError = false;
		if (null != filterCombo && filterCombo.getSelectionIndex() == 1) {
			readError = true;
		}
		try {
			DtsAgentInfo[] curDtsAgentInfo = null;
			// Without agents or a selection, curDtsAgentInfo stays null and getAgentsParam
			// receives null.
			if (isRemote() && agentCombo != null && agentCombo.getSelectionIndex() >= 0) {
				curDtsAgentInfo = new DtsAgentInfo[1];
				// For example, picking the third agent item (index 2) reads from
				// getAgentInfos()[2] only.
				curDtsAgentInfo[0] = pluginParam.getAgentInfos()[agentCombo.getSelectionIndex()];
			}
			return dtsService.getLog(PluginParam.getAgentsParam(pluginParam, curDtsAgentInfo), MAX_SHOW_LOG_SIZE,
					readError);
		} catch (Throwable e1) {
			// Any Throwable is shown as text: its message if it has one, otherwise its toString.
			return e1.getMessage() != null ? e1.getMessage() : e1.toString();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout) parent.getLayout()).numColumns++;
		final Combo combo = new Combo(parent, SWT.READ_ONLY);
		String[] items = null;
		// Item indices are 0 all log, 1 error log and 2 error SQL; the index is passed unchanged
		// to the export as its mode.
		if (supportErrorSql) {
			items = new String[] { Messages.getMessage("dts.dialog.ViewLogDialog.saveCombo.save_all_log"),
					Messages.getMessage("dts.dialog.ViewLogDialog.saveCombo.save_error_log"),
					Messages.getMessage("dts.dialog.ViewLogDialog.saveCombo.save_error_sql") };
		} else {
			items = new String[] { Messages.getMessage("dts.dialog.ViewLogDialog.saveCombo.save_all_log"),
					Messages.getMessage("dts.dialog.ViewLogDialog.saveCombo.save_error_log") };
		}
		combo.setItems(items);
		combo.select(0);
		// Picking an item starts the export at once, so the combo acts as a menu of save actions.
		combo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				int select = combo.getSelectionIndex();
				DtsAgentInfo[] exportDtsAgentInfos = null;
				// A remote export covers every agent, not just the one chosen for viewing.
				if (isRemote()) {
					exportDtsAgentInfos = pluginParam.getAgentInfos();
				}
				exportLogFile(exportDtsAgentInfos, select);
				super.widgetSelected(e);
			}

		});
		// Close is the only button and uses the cancel id.
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("common.button.close"), false);
	}

	/**
	 * Several agents always give a zip, whatever select is. With one agent or none, select 2 gives
	 * sql and anything else gives txt. For example, 3 agents with select 2 give a zip, while 1
	 * agent with select 2 gives sql.
	 */
	protected void exportLogFile(DtsAgentInfo[] exportDtsAgentInfos, int select) {
		int type = GUIUtil.FILE_TYPE_TXT;
		if (exportDtsAgentInfos != null && exportDtsAgentInfos.length > 1) {
			// 多agent时
			type = GUIUtil.FILE_TYPE_ZIP;
		} else if (select == 2) {
			// 导出错误sql
			type = GUIUtil.FILE_TYPE_SQL;
		}
		// The callback receives the chosen file name and returns null once the service has written
		// the export.
		GUIUtil.saveToFile(this.getShell(), type, (fileName) -> {
			dtsService.exportLog(PluginParam.getAgentsParam(pluginParam, exportDtsAgentInfos), fileName, select);
			return null;
		});
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}

	/**
	 * True when there is at least one agent info; a null or empty array means a local run.
	 */
	private boolean isRemote() {
		if (pluginParam.getAgentInfos() != null && pluginParam.getAgentInfos().length > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void okPressed() {
		super.okPressed();
	}

}
