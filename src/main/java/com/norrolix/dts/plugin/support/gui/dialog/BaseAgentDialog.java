/*
 * A dialog for entering or editing an agent's connection details and checking them against the
 * agent. In add mode, afterCreate fills the combo with the project's agents and copies the first
 * agent's host, port and key into the fields. In modify mode, the given DtsAgentInfo fills the
 * fields and the combo, IP and port are locked. The check button (id 10) and OK both run check(),
 * then buildAgentInfo(), then doService(), whose null result means success. service() contacts the
 * agent and records the outcome on the shared dtsAgentInfo, and subclasses hook in through
 * checkAgent and afterOkPressed.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.agent.DtsAgentClient;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.agent.model.SystemInfo;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.rcp.model.Agent;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * agent添加的基础界面（添加和修改）
 */
public class BaseAgentDialog extends BaseDtsDialog {

	/**
	 * Holds agent names in the same order as the agents list, so a selection index is also a list
	 * index.
	 */
	private Combo agentCombo;

	private Text ipText;
	private Text portText;
	/**
	 * Masked input; in add mode it is overwritten only when the selected agent has a non-empty
	 * key.
	 */
	private Text keyText;
	/**
	 * Optional process port; left empty it is stored as -1 by buildAgentInfo.
	 */
	private Text processText;
	private Text processParamsText;

	/**
	 * 当前的agent信息
	 */
	private DtsAgentInfo dtsAgentInfo = new DtsAgentInfo();
	/**
	 * 服务器信息，服务端返回
	 */
	private SystemInfo systemInfo;

	/**
	 * 是否是修改
	 */
	private boolean isModify = false;

	/**
	 * 插件
	 */
	private IPluginer pluginer;
	
	/**
	 * 所有的agent
	 */
	private List<Agent> agents;

	/**
	 * The passed info is kept only in modify mode and when non-null; otherwise the freshly created
	 * DtsAgentInfo is used and any passed object is ignored.
	 */
	public BaseAgentDialog(Shell parent, IPluginer pluginer, boolean isModify, DtsAgentInfo dtsAgentInfo) {
		super(parent);
		this.isModify = isModify;
		this.pluginer = pluginer;
		if (isModify && dtsAgentInfo != null) {
			this.dtsAgentInfo = dtsAgentInfo;
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(getTtitle());
		newShell.setSize(600, 350);
		super.configureShell(newShell);
		// The help context differs by mode, like the title from getTtitle.
		if (isModify) {
			WorkbenchManager.setHelp(newShell, "com.norrolix.dts.BaseAgentModifyDialog");
		} else {
			WorkbenchManager.setHelp(newShell, "com.norrolix.dts.BaseAgentCreateDialog");
		}
	}

	private String getTtitle() {
		if (isModify) {
			return Messages.getMessage("dts.dialog.addagent.title.modify");
		} else {
			return Messages.getMessage("dts.dialog.addagent.title.add");
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// 父容器
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		// Assumes the base dialog area uses a GridLayout; two columns give label/control pairs per
		// row.
		GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
		gridLayout.numColumns = 2;

		Label agentComboLabel = new Label(rootComposite, SWT.NONE);
		agentComboLabel.setText(Messages.getMessage("dts.dialog.addagent.select"));

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

		agentCombo = new Combo(rootComposite, SWT.READ_ONLY);
		agentCombo.setLayoutData(gridData);
		agentCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// agents is still null until afterCreate loads it, so selection events before then
				// are ignored.
				if (agents == null) {
					return;
				}
				if (agentCombo.getSelectionIndex() >= agents.size()) {
					return;
				}
				Agent agent = agents.get(agentCombo.getSelectionIndex());
				ipText.setText(agent.getHost());
				portText.setText(String.valueOf(agent.getPort()));
				// Keeps any key already typed when the chosen agent has none.
				if(StringUtil.isNotEmpty(agent.getKey())) {
					keyText.setText(agent.getKey());
				}
			}
		});

		Label ipLabel = new Label(rootComposite, SWT.NONE);
		ipLabel.setText(Messages.getMessage("dts.dialog.addagent.ip"));
		ipText = new Text(rootComposite, SWT.BORDER);
		ipText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label portLabel = new Label(rootComposite, SWT.NONE);
		portLabel.setText(Messages.getMessage("dts.dialog.addagent.port"));
		portText = new Text(rootComposite, SWT.BORDER);
		portText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label keyLabel = new Label(rootComposite, SWT.NONE);
		keyLabel.setText(Messages.getMessage("dts.dialog.addagent.key"));
		keyText = new Text(rootComposite, SWT.BORDER | SWT.PASSWORD);
		keyText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label processLabel = new Label(rootComposite, SWT.NONE);
		processLabel.setText(Messages.getMessage("dts.dialog.addagent.processport"));
		processText = new Text(rootComposite, SWT.BORDER);
		processText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label processParamsLabel = new Label(rootComposite, SWT.SHADOW_NONE);
		processParamsLabel.setText(Messages.getMessage("dts.dialog.addagent.processparams"));
		processParamsText = new Text(rootComposite, SWT.BORDER);
		processParamsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Locks the agent's identity (combo, IP, port) so only the key and process settings can be
		// edited.
		if (isModify) {
			agentCombo.setEnabled(false);
			ipText.setEnabled(false);
			portText.setEnabled(false);

			ipText.setText(dtsAgentInfo.getIp());
			portText.setText(String.valueOf(dtsAgentInfo.getPort()));
			keyText.setText(dtsAgentInfo.getKey());
			// A process port of zero or less counts as unset, matching the -1 that buildAgentInfo
			// stores for an empty field.
			if (dtsAgentInfo.getProcessPort() > 0) {
				processText.setText(String.valueOf(dtsAgentInfo.getProcessPort()));
			}
			if (CStringUtil.isNotEmpty(dtsAgentInfo.getProcessParams())) {
				processParamsText.setText(dtsAgentInfo.getProcessParams());
			}
		}

		return rootComposite;
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		
		// A Project carrying only the plugin's project id is enough to query its agents.
		Project project = new Project();
		project.setId(pluginer.getProjectId());
		agents = TransformService.getInstance().getAgents(project);

		// With no agents, the combo stays empty and the user types the host and port by hand.
		if (agents == null || agents.size() == 0) {
			return;
		}
		agentCombo.setItems(agents.stream().map(agent -> agent.getName()).collect(Collectors.toList()).toArray(new String[0]));
		// select() does not notify listeners, so the Selection event is fired by hand to copy the
		// first agent into the fields.
		if (!isModify) {
			agentCombo.select(0);
			agentCombo.notifyListeners(SWT.Selection, null);
		}

	}

	/**
	 * Adds a check button with id 10 before the standard buttons, widening the bar's grid by one
	 * unequal-width column.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		((GridLayout) parent.getLayout()).numColumns++;

		// 检测按钮
		createButton(parent, 10, Messages.getMessage("dts.dialog.addagent.check"), false);
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The check path validates and contacts the agent but keeps the dialog open; returning
		// here stops the base class from handling id 10.
		if (buttonId == 10) {
			if (!check()) {
				return;
			}

			buildAgentInfo();
			Throwable t = doService();
			if (t == null) {
				SimpleMessageDialog.openInformation(getShell(),
						Messages.getMessage("dts.dialog.addagent.check.success"));
			} else if (t.getMessage() != null) {
				ExceptionDialog.showException(getShell(), t.getMessage(), t);
			} else {
				ExceptionDialog.showException(getShell(), Messages.getMessage("error.operate.fail"), t);
			}

			return;
		}
		// Any other button id falls through to the standard handling.
		super.buttonPressed(buttonId);
	}

	@Override
	protected void okPressed() {
		if (!check()) {
			return;
		}

		buildAgentInfo();

		// A subclass hook can reject the built info, such as a duplicate agent, before the agent
		// is contacted.
		if (!checkAgent(dtsAgentInfo)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("dts.dialog.baseAgentDialog.error.sameAgent"));
			return;
		}

		Throwable t = doService();
		// The dialog closes first, then afterOkPressed receives the fully populated info.
		if (t == null) {
			super.okPressed();
			afterOkPressed(dtsAgentInfo);
		} else if (t.getMessage() != null) {
			ExceptionDialog.showException(getShell(), t.getMessage(), t);
		} else {
			ExceptionDialog.showException(getShell(), Messages.getMessage("error.operate.fail"), t);
		}

	}

	/**
	 * 检测是否是相同的agent
	 * 
	 * @param dtsAgentInfo
	 * @return
	 */
	protected boolean checkAgent(DtsAgentInfo dtsAgentInfo) {
		// The default accepts every agent.
		return true;
	}

	/**
	 * 检测后，点击确认后的操作
	 * 
	 * @param dtsAgentInfo
	 */
	protected void afterOkPressed(DtsAgentInfo dtsAgentInfo) {
		// The default does nothing after a successful OK.
		return;
	}

	/**
	 * Checks run in order and stop at the first failure. The port must parse as an int even when
	 * an agent is selected: with an agent selected and an empty port, the empty check is skipped
	 * but parseInt("") throws, so the number error is shown.
	 */
	private boolean check() {
		// A selected agent's values were copied into the fields, so the empty IP and port checks run
		// only when no agent is selected. In modify mode nothing is selected.
		boolean agentSelected = CStringUtil.isNotEmpty(agentCombo.getText());
		if (!agentSelected && CStringUtil.isEmpty(ipText.getText())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.addagent.error.ip"));
			return false;
		}
		if (!agentSelected && CStringUtil.isEmpty(portText.getText())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.addagent.error.port"));
			return false;
		}
		try {
			Integer.parseInt(portText.getText());
		} catch (Exception e) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("datatypemapping.error.checknum"));
			return false;
		}
		// The process port is optional and is parsed only when something was entered.
		if (CStringUtil.isNotEmpty(processText.getText())) {
			try {
				Integer.parseInt(processText.getText());
			} catch (Exception e) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("datatypemapping.error.checknum"));
				return false;
			}
		}
		return true;
	}

	@Override
	protected void service() {

		try {
			// The result is kept in the field as well as on the info, because buildAgentInfo
			// copies the field back on every build.
			systemInfo = DtsAgentClient.getSystemInfo(dtsAgentInfo);
			dtsAgentInfo.setSuccess(true);
			dtsAgentInfo.setSystemInfo(systemInfo);
		} catch (Exception e) {
			// Marks the info as failed before wrapping the cause with a localized message.
			dtsAgentInfo.setSuccess(false);
			throw new ServiceException(Messages.getMessage("dts.dialog.addagent.check.fail"), e);
		}
		// Runs only after system info was fetched successfully.
		if (!DtsAgentClient.checkProcessPort(dtsAgentInfo)) {
			throw new ServiceException(Messages.getMessage("dts.page.agent.dialog.port"));
		}

	}

	/**
	 * Writes the field values into the shared dtsAgentInfo in place; in modify mode this is the
	 * caller's object. Integer.valueOf relies on check() having validated both ports, and callers
	 * ignore the returned instance.
	 */
	private DtsAgentInfo buildAgentInfo() {

		dtsAgentInfo.setIp(ipText.getText());
		dtsAgentInfo.setPort(Integer.valueOf(portText.getText()));
		dtsAgentInfo.setKey(keyText.getText());
		// systemInfo is null until a service call succeeds.
		dtsAgentInfo.setSystemInfo(systemInfo);
		dtsAgentInfo.setProcessParams(processParamsText.getText());

		String processPort = processText.getText();
		if (CStringUtil.isNotEmpty(processPort)) {
			dtsAgentInfo.setProcessPort(Integer.valueOf(processPort));
		} else {
			// -1 marks "no process port", matching the > 0 test used when filling the form.
			dtsAgentInfo.setProcessPort(-1);
		}
		return dtsAgentInfo;
	}

}
