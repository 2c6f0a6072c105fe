/*
 * Builds the summary page of a transform wizard: a read-only text area listing the source, the
 * destination and the transform tasks, with checkboxes and buttons below it. Each time the page is
 * shown with its refresh flag set, afterCurrentPageShow disables the wizard buttons, clears
 * earlier task data in the shared transformer metadata and runs CreateTaskWorker under a progress
 * dialog. The worker either summarizes or creates tasks from the metadata's transform items, then
 * queues listTasks on the display thread to render the text. Its afterFinish enables Finish only
 * when tasks were produced. Going back sets the refresh flag again, and the easy-execute checkbox
 * reroutes getNextPage to the "Execute_Default" page.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.gui.wizard.IWizardContainer3;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.gui.wizard.AbstractTransformWizard;
import com.norrolix.dts.core.gui.wizard.AbstractTransformWizardPage;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.util.ReconnectManager;
import com.norrolix.dts.plugin.support.gui.dialog.SummaryDetailDialog;
import com.norrolix.dts.plugin.support.task.TaskGroup;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.help.HelpSystem;
import com.norrolix.common.task.ITask;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class SummaryPage extends AbstractTransformWizardPage{

	/**
	 * Filled with a placeholder while tasks are prepared, then replaced by the text that listTasks
	 * builds.
	 */
	private StyledText summaryText;	
	/**
	 * Soft cap on the summary length; it is checked only after each task description is appended,
	 * so the text can exceed it by one description plus the "......" marker.
	 */
	private final int MAX_LEN = 10000; 
	/**
	 * Read by getNextPage and reset from the metadata's isTransformerDefault on every refresh; it
	 * stays null until lazyCreateControl runs.
	 */
	private Button easyExcutePageBtn;
	
public SummaryPage() {
		
		super("Summay"); //$NON-NLS-1$
		
		setTitle(Messages.getMessage("page.title.summary")); //$NON-NLS-1$
		setDescription(Messages.getMessage("page.description.summary")); //$NON-NLS-1$
		
	}
	
	@Override
	public void lazyCreateControl(Composite parent){
		Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		rootComposite.setLayout(new GridLayout());
		
		Label summaryLabel = new Label(rootComposite, SWT.NONE);
		summaryLabel.setText(Messages.getMessage("page.label.summary"));
		summaryLabel.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
		
		summaryText = new StyledText(rootComposite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		// OS codes 5 and 4 keep the default background
		if (SystemUtil.getOS() != 5 && SystemUtil.getOS() != 4) {
			summaryText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		}
		summaryText.setLineSpacing(5);
		summaryText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		// Three columns hold the two checkboxes and the detail button on one row; the column count
		// is raised below when a fourth button is added.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		btnComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		
		easyExcutePageBtn = new Button(btnComposite, SWT.CHECK);
		easyExcutePageBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		easyExcutePageBtn.setText(Messages.getMessage("dts.page.summary.btn.easyExecutePage"));
		
		final Button generateTransformerLogBtn = new Button(btnComposite, SWT.CHECK);
		generateTransformerLogBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		generateTransformerLogBtn.setText(Messages.getMessage("dts.page.summary.button.transformerlog"));
		generateTransformerLogBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Writes the checkbox state straight into the shared metadata, so the choice
				// survives page changes without a separate save step.
				getTransformerMetaData().setGenerate_transformer_log(generateTransformerLogBtn.getSelection());
			}
		});
		// The initial state comes from the metadata, so a reopened page shows the earlier choice.
		generateTransformerLogBtn.setSelection(getTransformerMetaData().isGenerate_transformer_log());
		setModifyListener(generateTransformerLogBtn);
		
		Button detailButton = new Button(btnComposite, SWT.PUSH);
		detailButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		detailButton.setText(Messages.getMessage("dts.page.summary.button.detail"));
		detailButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// The dialog gets the transformer name and the same metadata object that this page
				// reads.
				SummaryDetailDialog dlg = new SummaryDetailDialog(getShell(), getTransformer().getName(), getTransformerMetaData());
				dlg.open();
			}
		});
		
		if (isSaveConfig()) {
			// Without this increment the save-config button would wrap onto a second row of the
			// three-column grid.
			gridLayout.numColumns++;
			Button saveConfigBtn = new Button(btnComposite, SWT.PUSH);
			saveConfigBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			saveConfigBtn.setText(Messages.getMessage("common.button.saveconfig")); //$NON-NLS-1$
			saveConfigBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Relies on the wizard holding a page named "Object" of type
					// BaseTransformObjectPage, which opens the save-config dialog; any other page
					// type there makes this cast throw.
					BaseTransformObjectPage page = (BaseTransformObjectPage) getWizard().getPage("Object"); //$NON-NLS-1$
					page.openSaveConfigDialog();
				}
			});
		}
	}

	@Override
	public boolean canSavePageMetadata() {
		return true;
	}

	@Override
	protected void validatePage() {
		
		// The page is always reported as incomplete; whether the wizard can end is set through
		// setCanFinish in the navigation hooks and in the worker.
		setPageComplete(false);
	}

	@Override
	public boolean beforePreviousPageShow() {
		super.beforePreviousPageShow();
		((AbstractTransformWizard) getWizard()).setCanFinish(false);
		setNeedRefresh(true);
		return true;
	}
	
	@Override
	public void afterCurrentPageShow() {
		// The wizard is allowed to finish, but the Finish button is disabled below and is enabled
		// again only by the worker's afterFinish.
		setPageComplete(false);
		((AbstractTransformWizard) getWizard()).setCanFinish(true);
		
		// Without the refresh flag the earlier text and tasks are kept as they are.
		if(!isNeedRefresh()) return;
		
		// 列出迁移任务
		summaryText.setText(Messages.getMessage("common.text.preparetasks"));
		if (easyExcutePageBtn != null) {
			easyExcutePageBtn.setSelection(getTransformerMetaData().isTransformerDefault());
		}

		IWizardContainer3 wizardContainer = (IWizardContainer3) getContainer();
		// Finish, Back and Cancel are disabled while tasks are built, so the metadata cannot be
		// changed or the wizard closed mid-run; the Cancel button may be absent, hence the null
		// check.
		wizardContainer.getButton(IDialogConstants.FINISH_ID).setEnabled(false);
		wizardContainer.getButton(IDialogConstants.BACK_ID).setEnabled(false);
		Button cancelButton = wizardContainer.getButton(IDialogConstants.CANCEL_ID);
		if(cancelButton != null) cancelButton.setEnabled(false);
		
		// Clearing both results makes listTasks and afterFinish see only what this run produces,
		// not the tasks of an earlier visit.
		getTransformerMetaData().setTaskTotalDescMap(null);	
		//之前如果有任务，此时重新建
		getTransformerMetaData().setTransformTask(null);
		
		CreateTaskWorker worker = new CreateTaskWorker();
		ProgressDialog.runWithProgress(getShell(), worker);
		
		// Back and Cancel come back once runWithProgress returns; Finish stays under the control
		// of afterFinish.
		wizardContainer.getButton(IDialogConstants.BACK_ID).setEnabled(true);
		if(cancelButton != null) cancelButton.setEnabled(true);
	}
	
	@Override
	public IWizardPage getNextPage() { 
		// The null check covers a call made before the lazily created controls exist.
		if((easyExcutePageBtn != null && easyExcutePageBtn.getSelection())){ 
			return getWizard().getPage("Execute_Default"); //$NON-NLS-1$
		} else {
			return super.getNextPage();
		}
	}
	
	private void listTasks() {
		
		String indent = "  "; //$NON-NLS-1$ 
		
		StringBuilder buffer = new StringBuilder();
		String transformerName = getTransformer().getName();
		// Tabs become spaces, then runs of spaces are collapsed until none remain; "A\t\t B"
		// becomes "A   B", then "A  B" after one pass, then "A B" after the second.
		transformerName = transformerName.replace('\t', ' ');
		while (transformerName.indexOf("  ") != -1) { //$NON-NLS-1$ 
			transformerName = transformerName.replace("  ", " "); //$NON-NLS-1$ 
		}
		buffer.append(transformerName).append("\n\n");
		
		Session sourceSession = getTransformerMetaData().getSourceSession();
		// The source is a database session (host:port plus optional catalog), otherwise a single
		// transform file, otherwise a list of files.
		if (sourceSession != null) {
			
			String sourceHost = sourceSession.getHost();
			buffer.append(Messages.getMessage("common.text.sourcehost")).append(sourceHost).append(":").append(sourceSession.getPort()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			if (getTransformerMetaData().getSourceCatalog() != null) {
				buffer.append(Messages.getMessage("common.text.sourcedatabase")); 
				buffer.append(getTransformerMetaData().getSourceCatalog());
			}
		}
		else {
			TransformFile transformFile = getTransformerMetaData().getTransformFile();
			if(transformFile != null) {
				String fileName = transformFile.getFileName();
				String encoding = transformFile.getEncoding();
				buffer.append(Messages.getMessage("common.text.sourcefile")).append(fileName).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (encoding != null) {
					buffer.append(Messages.getMessage("common.text.fileencoding")).append(encoding); //$NON-NLS-1$
				}
			} else {
				TransformFile[] transformFiles = getTransformerMetaData().getTransformFiles();
				if(transformFiles != null) {
					buffer.append(Messages.getMessage("common.text.sourcefile")); //$NON-NLS-1$
					// With several files each name goes on its own indented line; a single file
					// stays on the label's line after two tabs. The encoding shown is taken from
					// the first file only.
					if(transformFiles.length != 1) {
						buffer.append("\n");
						for(int i = 0, len = transformFiles.length; i < len; ++ i) {
							buffer.append(indent).append(transformFiles[i].getFileName()).append("\n");
						}
					} else {
						buffer.append("\t\t").append(transformFiles[0].getFileName()).append("\n");//$NON-NLS-1$
					}
					
					if (transformFiles[0].getEncoding() != null) {
						buffer.append(Messages.getMessage("common.text.fileencoding")).append(transformFiles[0].getEncoding()); //$NON-NLS-1$
					}
				}
			}
		}
		
		buffer.append("\n\n"); //$NON-NLS-1$ 
		
		// The destination is a database session, otherwise the single transform file from the
		// metadata.
		Session destSession = getTransformerMetaData().getDestSession();
		if (destSession != null) {
			String destHost = destSession.getHost();
			buffer.append(Messages.getMessage("common.text.desthost")).append(destHost).append(":").append(destSession.getPort()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (getTransformerMetaData().getDestCatalog() != null) {
				buffer.append(Messages.getMessage("common.text.destdatabase")); 
				buffer.append(getTransformerMetaData().getDestCatalog());
			}
		}
		else {
			String fileName = getTransformerMetaData().getTransformFile().getFileName();
			String encoding = getTransformerMetaData().getTransformFile().getEncoding();
			buffer.append(Messages.getMessage("common.text.destfile")).append(fileName).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (encoding != null) {
				buffer.append(Messages.getMessage("common.text.fileencoding")).append(encoding); //$NON-NLS-1$
			}
		}
		buffer.append("\n\n"); //$NON-NLS-1$ 
		
		buffer.append(Messages.getMessage("page.label.listtask")); 
		// Maps an object type code to its task count; entries with a count of zero or less are
		// skipped, codes 8 and 11 share the synonym label, and an unknown code prints the indent
		// and count with no label. Lines follow the map's key order.
		Map<Integer, Integer> taskTotalDescMap = getTransformerMetaData().getTaskTotalDescMap();
		if (taskTotalDescMap != null) {
			
			for (Iterator<Integer> it = taskTotalDescMap.keySet().iterator(); it.hasNext(); ) {
				Integer transformerType = it.next();
				Integer count = taskTotalDescMap.get(transformerType);
				if (count.intValue() <= 0) {
					continue;
				}
				buffer.append(indent);
				switch (transformerType) {
				case 3: {
					buffer.append(Messages.getMessage("dts.page.summarylabel.listtask.type.schema")); 
					break;
				}
				case 1: {
					buffer.append(Messages.getMessage("dts.page.summarylabel.listtask.type.table")); 
					break;
				}
				case 2: {
					buffer.append(Messages.getMessage("dts.page.summarylabel.listtask.type.view")); 
					break;
				}
				case 4: {
					buffer.append(Messages.getMessage("dts.page.summarylabel.listtask.type.sequence")); 
					break;
				}
				case 5: {
					buffer.append(Messages.getMessage("dts.page.summarylabel.listtask.type.procedure")); 
					break;
				}
				case 6: {
					buffer.append(Messages.getMessage("dts.page.summarylabel.listtask.type.function"));
					break;
				}
				case 7: {
					buffer.append(Messages.getMessage("dts.page.summarylabel.listtask.type.package"));
					break;
				}
				case 14: {
					buffer.append(Messages.getMessage("dts.page.summarylabel.listtask.type.mview")); 
					break;
				}
				case 8:
				case 11: {
					buffer.append(Messages.getMessage("dts.page.summarylabel.listtask.type.synonym")); 
					break;
				}
				case 17: {
					buffer.append(Messages.getMessage("dts.page.summarylabel.listtask.type.directory"));
					break;
				}
				case 15: {
					buffer.append(Messages.getMessage("dts.page.summarylabel.listtask.type.type"));
					break;
				}
				case 12: {
					buffer.append(Messages.getMessage("dts.page.summarylabel.listtask.type.trigger"));
					break;
				}
				case 9: {
					buffer.append(Messages.getMessage("dts.page.summarylabel.listtask.type.class"));
					break;
				}
				case 19: {
					buffer.append(Messages.getMessage("dts.page.summarylabel.listtask.type.context"));
					break;
				}
				default:
					break;
				}
				buffer.append(count).append("\n"); //$NON-NLS-1$
			}
		}
		if (getTransformerMetaData().getTaskDescription() != null) {
			
			for (Iterator<String> it = getTransformerMetaData().getTaskDescription().iterator(); it.hasNext(); ) {
				String desc = it.next();
				// Descriptions end with the platform line separator, unlike the "\n" used
				// elsewhere in the text.
				buffer.append(indent).append(desc).append(SystemUtil.LINE_SEPARATOR);
				
				// Example: if the buffer reaches 10001 characters after a description, the marker
				// is added and the remaining descriptions are dropped.
				if (buffer.length() > MAX_LEN) {
					buffer.append(indent).append("......"); //$NON-NLS-1$
					break;
				}
			}
		}
		summaryText.setText(buffer.toString());
	}

	/**
	 * @see IWizardPage#performHelp()
	 */
	@Override
	public void performHelp() {
		
		// Inside a dialog container the help system opens this transform's context help when an id
		// exists, otherwise the general help; elsewhere a fixed help id is registered on the page
		// control with the workbench.
		if (isDialogContainer()) {
			String contextId = getHelpContextId();
			//打开某个具体迁移的帮助
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.TransformSummary"); //$NON-NLS-1$
		}
	}

	/**
	 * Progress task run by ProgressDialog.runWithProgress; run does the work, afterFinish sets the
	 * Finish state, and handleException deals with failures.
	 */
	class CreateTaskWorker extends ProgressDialog.Task {

		public void run() throws Exception {
			// runner type 2 only summarizes the tasks instead of creating them
			if(getTransformer().getTaskRunnerType() == 2) {
				getTransformer().summaryTasks(getTransformerMetaData().getTransformItems());
			} else {
				ITask transformTask = getTransformer().createTask(getTransformerMetaData().getTransformItems());
				// Stored in the metadata so afterFinish, and the pages that follow, can read the
				// created task.
				getTransformerMetaData().setTransformTask(transformTask);
			}
			
			// listTasks sets the StyledText content, so it is queued on the display thread rather
			// than called directly from run.
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					
					listTasks();
				}
			});
		}

		public String getTitle() {
			
			return Messages.getMessage("dts.page.summaryPage.progressDialog.createTask.title");
		}

		public String getName() {
			
			return Messages.getMessage("dts.page.summaryPage.progressDialog.createTask.name");
		}

		public void afterFinish() {
			// For runner type 2 there must be a non-empty summary map; otherwise the task must be
			// non-null and, if it is a TaskGroup, hold at least one task. An empty TaskGroup
			// therefore gives false, shows the no-tasks message and keeps Finish disabled.
			boolean hasTask = false;
			if(getTransformer().getTaskRunnerType() == 2) {
				Map<Integer, Integer> taskTotalDescMap = getTransformerMetaData().getTaskTotalDescMap();
				hasTask = (taskTotalDescMap != null && taskTotalDescMap.size() > 0);
			} else {
				ITask transformTask = getTransformerMetaData().getTransformTask();
				hasTask = transformTask != null;
				if(transformTask instanceof TaskGroup) {
					hasTask = ((TaskGroup)transformTask).getTaskCount() > 0;
				}
			}
			
			if (!hasTask) {
				SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("info.notasks"));
			}
			((IWizardContainer3)getContainer()).getButton(IDialogConstants.FINISH_ID).setEnabled(hasTask);
			((CommonWizard) getWizard()).setCanFinish(hasTask);
		}
		
		public void handleException(Throwable t) {
			// If either session exists but has no connection, the method returns without a dialog
			// and leaves the Finish state unchanged.
			if(((getTransformer().getMetaData().getSourceSession() != null) && (getTransformer().getMetaData().getSourceSession().getConnection() == null))
					|| ((getTransformer().getMetaData().getDestSession() != null) && (getTransformer().getMetaData().getDestSession().getConnection() == null))) return;
			
			// ReconnectManager gets the first chance to handle the error; the exception dialog
			// appears only when it returns false, and in both cases the wizard is then blocked
			// from finishing.
			if (!ReconnectManager.handleException(getShell(), getTransformer(), t)) {
				
				ExceptionDialog.showException(getShell(), Messages.getMessage("error.createtasks"), t, false);
			}
			
			((AbstractTransformWizard) getWizard()).setCanFinish(false);
		}
	}
}
