/*
 * A property dialog that creates, edits or shows an agent of a project, depending on actionType.
 * checkFields validates name, host and port and copies the input into the agent, creating the
 * agent if it is null. The Test button and OK both call checkFields first. OK then tries a
 * connection; if that fails, the user chooses whether to go on. It then calls doService, whose
 * service adds or modifies the agent through TransformService.
 */
package com.norrolix.dts.rcp.dialog;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.agent.DtsAgentClient;
import com.norrolix.dts.rcp.model.Agent;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AgentDialog extends AbstractPropertyDialog {

	private Text nameText;
	private Text hostText;
	private Text portText;
	private Text passwordText;
	private Text descriptionText;

	private Project project;
	// 1: 新建, 2: 修改, 其他: 属性
	private int actionType;
	/**
	 * Null when creating. checkFields builds it on the first valid input, and getAgent returns it
	 * after the dialog closes.
	 */
	private Agent agent;
	
	/**
	 * buttonPressed catches this id before the base class sees it.
	 */
	private static final int TEST_BUTTON_ID = 111;

	public AgentDialog(Project project, Agent agent, int actionType) {
		super(null);
		this.project = project;
		this.actionType = actionType;
		this.agent = agent;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		if (this.actionType == 1) {
			newShell.setText(Messages.getMessage("dts.dialog.agent.new.title"));
			WorkbenchManager.setHelp(newShell, "com.norrolix.dts.AgentCreateDialog");
		} else if (this.actionType == 2) {
			newShell.setText(Messages.getMessage("dts.dialog.agent.modify.title"));
			WorkbenchManager.setHelp(newShell, "com.norrolix.dts.AgentModifyDialog");
		} else {
			newShell.setText(Messages.getMessage("dts.dialog.agent.property.title"));
			WorkbenchManager.setHelp(newShell, "com.norrolix.dts.AgentPropertyDialog");
		}

		newShell.setImage(ImageFactory.getImage(Images.AGENT));
	}

	protected void addPages() {
		addGeneralPage();

	}

	private void addGeneralPage() {
		Composite generalPage = newPage(Messages.getMessage("page.general"));
		GridLayout generalLayout = (GridLayout) generalPage.getLayout();
		generalLayout.numColumns = 2;

		Label nameLabel = new Label(generalPage, SWT.NONE);
		nameLabel.setText(Messages.getMessage("dts.dialog.baseModeDialog.label.name", new Object[] { "" }));

		this.nameText = new Text(generalPage, SWT.BORDER);
		this.nameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));

		Label hostLabel = new Label(generalPage, SWT.NONE);
		hostLabel.setText(Messages.getMessage("dts.dialog.agent.label.host"));
		this.hostText = new Text(generalPage, SWT.BORDER);
		this.hostText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		Label portLabel = new Label(generalPage, SWT.NONE);
		portLabel.setText(Messages.getMessage("dts.dialog.agent.label.port"));
		this.portText = new Text(generalPage, SWT.BORDER);
		this.portText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		Label passwordLabel = new Label(generalPage, SWT.NONE);
		passwordLabel.setText(Messages.getMessage("dts.dialog.agent.label.key"));
		this.passwordText = new Text(generalPage, SWT.PASSWORD|SWT.BORDER);
		this.passwordText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Label descriptionLabel = new Label(generalPage, SWT.NONE);
		descriptionLabel.setText(Messages.getMessage("dts.dialog.agent.label.desc"));
		descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		this.descriptionText = new Text(generalPage, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.heightHint = 200;
		this.descriptionText.setLayoutData(gridData);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Created before the base buttons, so Test comes ahead of them in the bar.
		createButton(parent, TEST_BUTTON_ID, Messages.getMessage("dts.dialog.agent.button.test"), false);
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// 测试连接
		if (buttonId == TEST_BUTTON_ID) {
			// checkFields writes the typed values into agent, so the test uses them. They stay
			// there even if the dialog is later cancelled.
			if ( !checkFields() ) {
				return;
			}
			// A non-null result is what the test threw; null means the connection succeeded.
			Throwable t = doService(new AbstractNotifiable() {
				protected void execute() throws Throwable {
					AgentDialog.this.test();
				}
			});
			
			if ( t != null) {
				ExceptionDialog.showCommonException(getShell(), Messages.getMessage("dts.dialog.agent.test.fail", new Object[]{this.agent.getHost()}), t);
			} else {
				SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("dts.dialog.agent.test.success", new Object[]{this.agent.getHost()}));
			}
			
			// Returning here keeps the dialog open, and the base class never sees the Test button
			// id.
			return;
		}
		
		super.buttonPressed(buttonId);
	}
	
	private void test() throws Exception{
		DtsAgentClient.test(this.agent.getAgentInfo());
	}

	@Override
	protected void initDialog() {
		// In any mode other than new, agent must be non-null because its getters are read here.
		// The password field is left empty.
		if (this.actionType != 1) {
			this.nameText.setText(this.agent.getName());
			this.hostText.setText(this.agent.getHost()!=null?this.agent.getHost():"");
			this.portText.setText(String.valueOf(this.agent.getPort()));
			this.descriptionText.setText(this.agent.getDescription()!=null?this.agent.getDescription():"");
		}

		// passwordText is not locked in this mode.
		if (this.actionType == 3) {
			this.nameText.setEditable(false);
			this.hostText.setEditable(false);
			this.portText.setEditable(false);
			this.descriptionText.setEditable(false);
		}

		super.initDialog();

	}

	@Override
	protected void service() {
		TransformService transformService = TransformService.getInstance();
		// addAgent receives null for its last two arguments.
		if (this.actionType == 1) {
			transformService.addAgent(this.agent, null, null);
		} else if (this.actionType == 2) {
			transformService.modifyAgent(this.agent);
		}
	}

	private boolean checkFields() {
		String name = this.nameText.getText().trim();
		if (StringUtil.isEmpty(name)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.baseModeDialog.compareName.empty", new Object[] { "" }));

			this.nameText.setFocus();
			return false;
		}
		
		String host = StringUtil.trim(this.hostText.getText());
		if ( StringUtil.isEmpty(host) ) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.agent.error.host.empty"));

			this.hostText.setFocus();
			return false;
		}
		String portStr = StringUtil.trim(this.portText.getText());
		if ( StringUtil.isEmpty(portStr) ) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.agent.error.port.empty"));

			this.portText.setFocus();
			return false;
		}
		// Text that is not a number, or a number outside int range such as 3000000000, throws. The
		// range message then shows 0 to Integer.MAX_VALUE.
		int port = 0;
		try {
			port = Integer.parseInt(portStr);
		} catch (Exception e) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("number.format.range", new Object[] { Integer.valueOf(0), Integer.valueOf(Integer.MAX_VALUE) }));
			this.portText.setFocus();
			return false;
		}
		
		String key = StringUtil.trim(this.passwordText.getText());
		
		if (this.agent == null) {
			this.agent = new Agent();
			// The id is the current time in milliseconds.
			this.agent.setId(System.currentTimeMillis());
			this.agent.setProjectId(this.project.getId());
		}
		this.agent.setName(name);
		this.agent.setHost(host);
		this.agent.setPort(port);
		// When creating, the key is always stored, even if empty. Otherwise a blank password field
		// keeps the stored key, so editing only the host leaves the key as it was.
		if (this.actionType == 1 || !StringUtil.isEmpty(key)) {
			this.agent.setKey(key);
		}
		// The description is stored untrimmed and may be empty.
		this.agent.setDescription(descriptionText.getText());
		
		return true;
	}
	
	@Override
	protected void okPressed() {
		if ( !checkFields() ) {
			return ;
		}
		
		// A failed connection alone does not block saving. The user picks OK to save anyway or
		// Cancel to stay in the dialog.
		try {
			test();
		} catch (final Exception e) {
			Shell shell = getShell();
			String message = Messages.getMessage("dts.agent.dialog.connect.fail");
			String [] labels = new String[] {Messages.getMessage("common.gui.dialog.simple_message_dialog.ok"),
					Messages.getMessage("common.gui.dialog.simple_message_dialog.cancel"),
					Messages.getMessage("tool.dialog.exception_dialog.details.right")};
			// Index 1 is the Cancel label in the array above.
			boolean canceled = ExceptionDialog.showCommonException(shell, message, e, labels, new int[] {IDialogConstants.OK_ID, IDialogConstants.CANCEL_ID, IDialogConstants.DETAILS_ID}, 1) == 1;
			if ( canceled ) {
				return ;
			}
		}
		
		// On failure the dialog stays open and shows the throwable's message, or a generic one
		// when that message is null.
		Throwable t = doService();
		if ( t != null ) {
			if ( t.getMessage() != null ) {
				ExceptionDialog.showException(getShell(), t.getMessage(), t);
			} else {
				ExceptionDialog.showException(getShell(), Messages.getMessage("error.operate.fail"), t);
			}
		} else {
			// The dialog closes only after the save succeeds.
			super.okPressed();
		}
	}
	
	/**
	 * In new mode this is null if no input ever passed checkFields.
	 */
	public Agent getAgent() {
		return agent;
	}

}
