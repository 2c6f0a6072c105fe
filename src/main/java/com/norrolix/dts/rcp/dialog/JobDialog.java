/*
 * Dialog for creating a job or editing an existing job's name and description, chosen by
 * actionType. On OK, checkFields validates the input and copies the fields into job, building a
 * new Job when creating. okPressed then calls the inherited doService and closes only when it
 * returns no Throwable. Otherwise it shows the error and stays open. getJob hands the resulting
 * job back to the caller.
 */
package com.norrolix.dts.rcp.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class JobDialog extends AbstractPropertyDialog {
	
	private Text nameText;
	private Text descriptionText;
	private Project project;
	
	/**
	 * 1 means create. configureShell, service and checkFields treat any other value as edit, but
	 * initDialog pre-fills the fields only for 2.
	 */
	private int actionType;
	private Job job;
	
	public JobDialog(Project project, Job job, int actionType) {
		super(null);
		this.project = project;
		this.actionType = actionType;
		this.job = job;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (actionType == 1) {
			newShell.setText(Messages.getMessage("dialog.job.new.title"));
			 WorkbenchManager.setHelp(newShell, "com.norrolix.dts.JobDialogCreate");
		} else {
			newShell.setText(Messages.getMessage("dialog.job.property.title"));
			WorkbenchManager.setHelp(newShell, "com.norrolix.dts.JobDialogProperty");
		}
		newShell.setImage(ImageFactory.getImage(Images.JOB));
	}
	

	protected void addPages() {
		addGeneralPage();
	}
	
	private void addGeneralPage() {
		Composite generalPage = newPage(Messages.getMessage("page.general"));
		
		GridLayout generalLayout = (GridLayout)generalPage.getLayout();
		generalLayout.numColumns = 2;
		
		Label nameLabel = new Label(generalPage, SWT.NULL);
		nameLabel.setText(Messages.getMessage("dialog.label.jobName"));
		nameText = new Text(generalPage, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING, true, false));
		
		Label descriptionLabel = new Label(generalPage, SWT.NULL);
		descriptionLabel.setText(Messages.getMessage("dialog.label.jobDesc"));
		descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING,SWT.BEGINNING, false, false));
		descriptionText = new Text(generalPage, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		GridData gridData =new GridData(SWT.FILL,SWT.FILL, true, false);
		gridData.heightHint = 200;
		descriptionText.setLayoutData(gridData);
	}
	
	protected void initDialog() {
		if (actionType == 2) {
			// Refreshes the job before filling the fields, so they show its stored values. A null
			// name or description shows as empty text.
			TransformService.getInstance().refreshJob(project, job);
			nameText.setText(job.getName() != null ? job.getName() : "");
			descriptionText.setText(job.getDescription() != null ? job.getDescription() : "");
		}
		super.initDialog();
	}

	protected void service() {
		TransformService transformService = TransformService.getInstance();
		if (actionType == 1) {
			// A new job is added with null for both trailing arguments.
			transformService.addJob(job, null, null);
		} else {
			transformService.modifyJob(job);
		}
	}
	
	private boolean checkFields() {
		if (actionType == 1) {
			// Only creation rejects a blank name. Because of trim, a name of only spaces counts as
			// blank.
			if (StringUtil.isEmpty(nameText.getText().trim())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.jobName.empty"));
				nameText.setFocus();
				return false;
			}
			job = new Job();
			// The new job's id comes from the current time in milliseconds, and it is attached to
			// the dialog's project.
			job.setId(System.currentTimeMillis());
			job.setProjectId(project.getId());
		} 
		// The name is stored trimmed and the description exactly as typed.
		job.setName(nameText.getText().trim());		
		job.setDescription(descriptionText.getText());
		
		return true;
	}
	
	@Override
	protected void okPressed() {
		if (!checkFields()) {
			return;
		}
		
		Throwable t = doService();
		if (t == null) {
			super.okPressed();
		} else {
			// The exception's own message is preferred, with generic text as the fallback. The
			// dialog stays open, so in create mode a retry builds a new Job with a fresh id.
			if (t.getMessage() != null) {
				ExceptionDialog.showException(getShell(), t.getMessage(), t);
			} else {
				ExceptionDialog.showException(getShell(), Messages.getMessage("error.operate.fail"),t);
			}
		}
	}
	

	/**
	 * In create mode this is the Job built by checkFields once validation passes. Before that it
	 * is whatever instance was passed to the constructor.
	 */
	public Job getJob() {
		return job;
	}
}
