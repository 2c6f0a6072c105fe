/*
 * Runs a data transformation from the last page of a wizard and reports its progress live.
 * afterCurrentPageShow builds a fresh TransformerExecutor, registers two listener adapters and
 * starts it, then schedules TaskTableUpdater on the display timer. Executor and task callbacks
 * reach the process methods, which post their work to the UI thread with asyncExec, append lines
 * to the upper viewer and copy them to a process log file. taskList, currentTaskCount and
 * transformerExecutor are shared between these callbacks, the button handlers and the timer.
 * Leaving the page shuts the executor down, sets it to null and restores the wizard buttons hidden
 * during the run.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.form.CommonWizardDialogForm;
import com.norrolix.common.gui.wizard.ILazyWizardPage;
import com.norrolix.common.gui.wizard.IWizardContainer3;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.wizard.AbstractTransformWizard;
import com.norrolix.dts.core.gui.wizard.AbstractTransformWizardPage;
import com.norrolix.dts.core.transformer.ITransformerExecutorListener;
import com.norrolix.dts.core.transformer.TransformerExecutor;
import com.norrolix.dts.plugin.support.gui.dialog.ExecuteTaskChooseDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ViewLogDialog;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.ITaskListener;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskStatus;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page keyed "Execute_Default" that owns one executor run at a time, from
 * afterCurrentPageShow until the page is left.
 */
public class ExecuteDefaultPage extends AbstractTransformWizardPage {
    protected static final Log log = LogFactory.getLog(ExecuteDefaultPage.class);
    /**
     * Delay in milliseconds between TaskTableUpdater passes, used both for the first timerExec and
     * for each reschedule.
     */
    private static final int TABLE_UPDATE_PERIOD = 1000; 

    /**
     * Captured in lazyCreateControl and put back by resetButtonState, because runs relabel the
     * wizard's finish button.
     */
    private String oldFinishButtonText;

    private String oldCancelButtonText;

    private Button backButton;

    private Button nextButton;

    private Button finishButton;

    /**
     * May be null when the container has no cancel button, so every use is guarded.
     */
    private Button cancelButton;

    private Button cancelSelectButton;

    private Button stopButton;

    private Label statusLabel;

    private AbstractTransformWizard transformWizard;

    /**
     * Replaced on each run and set to null when the page is left; handlers that read it assume a
     * run has been started on this page.
     */
    protected TransformerExecutor transformerExecutor;

    private Button reExecuteButton;

    private TextViewer infoTextViewer;

    private TextViewer rowCopiedInfoTextViewer;

    /**
     * Filled by beforeTasksStarted and read by the cancel-selected handler and by
     * TaskTableUpdater; cleared at the start of each run.
     */
    private List<ITask> taskList;

    /**
     * Each time the started-task counter reaches a multiple of this value, the upper viewer is
     * cleared before the next start line is appended.
     */
    private final int SHOW_MAX_TASK_COUNT = 50;

    private AtomicInteger currentTaskCount;

    /**
     * Stays null until the first batch of tasks is reported, so process log lines written earlier
     * are dropped.
     */
    private File transformerProcessFile=null;
    /**
     * Key for the per-task value shown before each task name; an empty string is shown when the
     * task has no value under it.
     */
    private final String TASK_INDEX="i";

    /**
     * Holds the first task of the first reported batch that begins with an ANALYZE_TABLE task;
     * reset to null at the start of each run.
     */
    private ITask anayleTask;

    public ExecuteDefaultPage() {
	super("Execute_Default");
	setTitle(Messages.getMessage("page.title.result"));
	setDescription(Messages.getMessage("page.description.result"));
    }

    @Override
    public void performHelp() {
		// In a dialog the help system opens the page's context, or general help if none is set;
		// otherwise the help id is attached to the page control.
		if (isDialogContainer()) {
		    String contextId = getHelpContextId();
		    if (contextId != null) {
				HelpSystem.displayHelp(contextId);
		    } else {
		    	HelpSystem.displayHelp();
		    }
		} else {
			WorkbenchManager.setHelp(this.getControl(), "com.norrolix.dts.TransformExecuteDefault");
		}
    }

    public void lazyCreateControl(Composite parent) {
		final Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = 5;
		rootComposite.setLayout(gridLayout);

		statusLabel = new Label(rootComposite, SWT.NONE);
		statusLabel.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));

		// The vertical sash splits the space 7:3 between the event log viewer and the progress
		// viewer that TaskTableUpdater overwrites.
		SashForm sash = new SashForm(rootComposite, SWT.SINGLE | SWT.VERTICAL);
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
 
		infoTextViewer = new TextViewer(sash, 8913672);
		infoTextViewer.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		rowCopiedInfoTextViewer = new TextViewer(sash, 8913672);
		GridData gridData=new GridData(GridData.FILL, GridData.FILL, true, true);
		rowCopiedInfoTextViewer.getControl().setLayoutData(gridData);
		sash.setWeights(new int[] { 7, 3 });

		Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		// Seven columns, one per button that can be added to this bar.
		gridLayout = new GridLayout(7, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		btnComposite.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		Button saveConfigButton = new Button(btnComposite, SWT.PUSH);
		saveConfigButton.setLayoutData(new GridData(SWT.END, GridData.CENTER, true, false));
		saveConfigButton.setText(Messages.getMessage("common.button.saveconfig"));
		saveConfigButton.addSelectionListener(new SelectionAdapter() {
		    @Override
			public void widgetSelected(SelectionEvent e) {
				// Saving the configuration is delegated to the page registered as "Object", which
				// is cast without a null check.
				BaseTransformObjectPage page = (BaseTransformObjectPage) getWizard().getPage("Object");
				page.openSaveConfigDialog();
		    }
		});
		// The button is created in all cases so the grid keeps its layout, but it is only shown
		// inside a dialog container.
		if (!isDialogContainer()) {
		    saveConfigButton.setVisible(false);
		}

		Button viewLogButton = new Button(btnComposite, SWT.PUSH);
		viewLogButton.setText(Messages.getMessage("page.button.viewLog"));
		viewLogButton.addSelectionListener(new SelectionListener() {

		    public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
		    }

		    public void widgetSelected(SelectionEvent e) {
				ViewLogDialog viewLogDialog = new ViewLogDialog(getShell());
				viewLogDialog.setLog(transformerExecutor.getLog());
				viewLogDialog.open();
		    }

		});
		Button saveErrorButton = new Button(btnComposite, SWT.PUSH);
		saveErrorButton.setText(Messages.getMessage("common.button.saveerror"));
		saveErrorButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) { }
			public void widgetSelected(SelectionEvent e) {
				writeToFile();
			}
		});

		stopButton = new Button(btnComposite, SWT.PUSH);
		stopButton.setText(Messages.getMessage("common.button.canceldts"));
		// Cancels the whole run, then enables the wizard cancel button (labelled exit during the
		// run) so the user can leave before the finish callback arrives.
		stopButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			    transformerExecutor.cancel();
			    stopButton.setEnabled(false);
			    cancelSelectButton.setEnabled(false);
			    if (cancelButton != null) {
					cancelButton.setEnabled(true);
			    }
			}
		});

		cancelSelectButton = new Button(btnComposite, SWT.PUSH);
		cancelSelectButton.setText(Messages.getMessage("common.button.cancelselected"));
		cancelSelectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			    // Only RUNNING or WAITING tasks are offered, so tasks that have already ended
			    // cannot be cancelled again.
			    if (taskList != null) {
					List<ITask> unworkedTask = new ArrayList<ITask>();
					for (Object task : taskList) {
					    if (((ITask) task).getTaskStatus() == TaskStatus.RUNNING || ((ITask) task).getTaskStatus() == TaskStatus.WAITING) {
                            unworkedTask.add((ITask) task);
					    }
					}
					ExecuteTaskChooseDialog dlg = new ExecuteTaskChooseDialog(btnComposite.getShell(), unworkedTask);
					if (dlg.open()==Window.OK) {
						transformerExecutor.cancelSelected(dlg.getCancelTasks());
					}
			    }

			}
		});

		reExecuteButton = new Button(btnComposite, SWT.PUSH);
		reExecuteButton.setText(Messages.getMessage("common.button.reTransfer"));
		reExecuteButton.addSelectionListener(new SelectionAdapter() {
		    @Override
			public void widgetSelected(SelectionEvent e) {
				// Restores the wizard buttons and flags the metadata as coming from this page
				// before moving back.
				resetButtonState();
				getTransformer().getMetaData().setFromExecutePage(true);
				BaseTransformObjectPage transformObjectPage = (BaseTransformObjectPage) transformWizard.getPage("Object");
				// With an "Object" page, the user jumps straight to it and its back link is set to
				// the "Mode" page; otherwise the page before this one is shown and its own back
				// link is set again.
				if (transformObjectPage != null) { 
					transformWizard.getContainer().showPage(transformObjectPage);
					transformObjectPage.setPreviousPage(transformWizard.getPage("Mode"));
				} else { 
				    IWizardPage page = transformWizard.getPreviousPage(ExecuteDefaultPage.this);
				    transformWizard.getContainer().showPage(page);
				    page.setPreviousPage(transformWizard.getPreviousPage(page));
				}
		    }
		});
		// The wizard and its container buttons are read only after the page's own widgets exist;
		// the container must implement IWizardContainer3 for the cast to succeed.
		transformWizard = (AbstractTransformWizard) getWizard();

		IWizardContainer3 wizardContainer = (IWizardContainer3) transformWizard.getContainer();
		backButton = wizardContainer.getButton(IDialogConstants.BACK_ID);
		nextButton = wizardContainer.getButton(IDialogConstants.NEXT_ID);
		finishButton = wizardContainer.getButton(IDialogConstants.FINISH_ID);
		cancelButton = wizardContainer.getButton(IDialogConstants.CANCEL_ID);

		oldFinishButtonText = finishButton.getText();
		if (cancelButton != null) {
		    oldCancelButtonText = cancelButton.getText();
		}
    }
    

    /**
     * Appends one line to the process log file when it exists; a write error is logged and the run
     * goes on.
     */
    private void writeTransformerProcessLog(String logContent) {
    	try{
    		if(transformerProcessFile!=null)
    			FileUtil.writeTextAppend(transformerProcessFile,logContent);
    		}catch(Exception e){
    			log.error(e.getMessage());
    	}
    }

    @Override
    public boolean canSavePageMetadata() {
		return false;
    }

    @Override
    public IWizardPage getNextPage() {
    	// The next page is whatever the wizard's starting page links back to, not a page after
    	// this one.
    	return getWizard().getStartingPage().getPreviousPage();
    }

    @Override
    public boolean beforePreviousPageShow() {
		// Asks the previous page to rebuild its content, then ends the run before going back;
		// finishing stays allowed.
		ILazyWizardPage wizardPage = (ILazyWizardPage) getPreviousPage();
		wizardPage.setNeedRefresh(true);
		resetButtonState();
		transformWizard.setCanFinish(true);
		transformWizard.setCanContinue(false);
		infoTextViewer.getTextWidget().setText("");
        // Reset here as well as in afterCurrentPageShow, so a late start callback counts from 1
        // again.
        currentTaskCount= new AtomicInteger(1);
		// Shut down before the field is set to null; once it is null, TaskTableUpdater stops
		// rescheduling itself.
		transformerExecutor.shutdown();
		transformerExecutor = null;
		getTransformer().shutDownDm7FastLoaderRunner();
		return true;
    }

    @Override
    public boolean beforeNextPageShow() {
		resetButtonState();
		transformWizard.setCanFinish(false);
		transformWizard.setCanContinue(false);
		infoTextViewer.getTextWidget().setText("");
		rowCopiedInfoTextViewer.getTextWidget().setText("");
		transformerExecutor.shutdown();
		transformerExecutor = null;
		getTransformer().shutDownDm7FastLoaderRunner();
		return true;
    }

    /**
     * Undoes the relabelling and hiding done by afterCurrentPageShow; finish button visibility and
     * enabled states are left unchanged.
     */
    private void resetButtonState() {
		backButton.setVisible(true);
		nextButton.setVisible(true);
		finishButton.setText(oldFinishButtonText);
		if (cancelButton != null) {
		    cancelButton.setText(oldCancelButtonText);
		}
		transformWizard.setConfirmWhenClose(true); 
    }

    @Override
    public void afterCurrentPageShow() {
    	// Description is reset because afterTasksFinished replaces it with the finished text.
    	setDescription(Messages.getMessage("page.description.result"));
		stopButton.setEnabled(true);
		cancelSelectButton.setEnabled(true);
		backButton.setVisible(false);
		nextButton.setVisible(false);
		finishButton.setVisible(false);
		if (cancelButton != null) {
		    cancelButton.setEnabled(false);
		    cancelButton.setText(Messages.getMessage("menu.exit"));
		}
		if (reExecuteButton != null) {
		    reExecuteButton.setEnabled(false);
		}
		infoTextViewer.getTextWidget().setText("");
        rowCopiedInfoTextViewer.getTextWidget().setText("");
		// All per-run state is reset before the executor is created, because its callbacks read
		// taskList, anayleTask and currentTaskCount.
		if (taskList == null) {
		    taskList = new ArrayList<ITask>();
		} else {
		    taskList.clear();
		}
        anayleTask=null;
        currentTaskCount = new AtomicInteger(1);
		transformerExecutor = getTransformer().createExecutor();
		// Listeners are added before run so that the run's start and task events reach them.
		transformerExecutor.addTransformListener(new TransformerExecutorListener());
		transformerExecutor.addTaskListener(new TaskListener());
		transformerExecutor.run(getTransformer());
		// The first progress pass is scheduled after the run starts; it then reschedules itself
		// while the run is still going.
		this.getShell().getDisplay().timerExec(TABLE_UPDATE_PERIOD, new TaskTableUpdater());
    }
    

    protected void beforeTasksStarted(final ITask[] tasks) {
    	// runner type 2 reports tasks from a worker thread, so the list is filled on the UI thread
    	if (getTransformer().getTaskRunnerType() == 2) {
			if (transformerProcessFile == null) {
				// The process log is kept under Globals.DM_HOME; in this branch the file is chosen
				// once and reused for later runs.
				transformerProcessFile = new File(Globals.DM_HOME+File.separator+"dmdts_process.log");
			}
		    this.getShell().getDisplay().asyncExec(new Runnable() {
                public void run() {
                	try {
                		// Both branches add the whole batch; the first branch also checks whether
                		// it begins with an analysis task.
                		if(anayleTask == null){
                			// task type 1 is the analysis task
                    		if(tasks.length>0&&tasks[0].getTaskType() == TaskType.ANALYZE_TABLE){
                    			anayleTask=tasks[0];
                    		}
            				taskList.addAll(Arrays.asList(tasks));
                		}
                		else{
            				taskList.addAll(Arrays.asList(tasks));
                		}
        				updateStatusLabel(false);
					} catch (Exception e) {
					}
                }
            });
    	}
    	else{
			// In this branch the list and label are updated directly on the calling thread, and
			// the process log file object is created again for each batch.
			taskList.addAll(Arrays.asList(tasks));
			transformerProcessFile = new File(Globals.DM_HOME+File.separator+"dmdts_process.log");
			updateStatusLabel(false);
    	}
    }

    protected void afterTasksFinished(boolean successful) {
	final boolean finalSuccessful=successful;
	this.getShell().getDisplay().asyncExec(new Runnable() {
		public void run() {
			try {
				// A successful run needs no close confirmation and may continue; a failed one
				// keeps the confirmation and enables re-transfer instead.
				transformWizard.setConfirmWhenClose(!finalSuccessful);
			
				transformWizard.setCanContinue(finalSuccessful); 
				transformWizard.setCanFinish(false);
				// On success the finish button is relabelled to continue; on failure it takes the
				// back button's text.
				finishButton.setText(finalSuccessful ? Messages.getMessage("common.button.continue") : backButton.getText());
				finishButton.setVisible(true);
				nextButton.setEnabled(false);
				if (cancelButton != null) {
				    cancelButton.setEnabled(true);
				}
				stopButton.setEnabled(false);
				cancelSelectButton.setEnabled(false);
				reExecuteButton.setEnabled(!finalSuccessful);
			
				// The final status includes the end time and the total time.
				updateStatusLabel(true);
			
				Display.getCurrent().update();
				// Outside a dialog, after success, the container's button bar and separator are
				// disposed and the parent is laid out again so the space is reclaimed.
				if (!isDialogContainer() && finalSuccessful) {
				    CommonWizardDialogForm wizardDialogForm = (CommonWizardDialogForm) getContainer();
				    Composite parentComposite = wizardDialogForm.getButtonBar().getParent();
				    wizardDialogForm.getButtonBar().dispose();
				    wizardDialogForm.getSeparator().dispose();
				    parentComposite.layout(true);
				}
				infoTextViewer.getTextWidget().append(Messages.getMessage("dts.page.executeDefaultPage.finishAll.info"));
				infoTextViewer.getTextWidget().append(StringUtil.LINE_SEPARATOR);
				// The progress viewer is overwritten rather than appended to, so the last progress
				// line from TaskTableUpdater is replaced.
				rowCopiedInfoTextViewer.getTextWidget().setText(Messages.getMessage("dts.page.executeDefaultPage.finishAll.info"));
				rowCopiedInfoTextViewer.getTextWidget().append(StringUtil.LINE_SEPARATOR);
				setDescription(Messages.getMessage("dts.page.description.result.finish"));
			
			} catch (Exception e) {
			}
		}
	});
    }

    protected void processStartedTask(final ITask task) {
	this.getShell().getDisplay().asyncExec(new Runnable() {
		public void run() {
			try {
				// Example: the counter starts at 1 and grows by one per started task, so the 50th
				// start sees 50, clears the viewer and appends its own line; the next clear comes
				// at the 100th.
				if (currentTaskCount.get() % SHOW_MAX_TASK_COUNT == 0) {
					infoTextViewer.getTextWidget().setText("");
				}
				infoTextViewer.getTextWidget().append(Messages.getMessage("dts.page.executeDefaultPage.startTask.info", new Object[] { task.getData(TASK_INDEX)==null ? "" : task.getData(TASK_INDEX), task.getTaskName() }));
				infoTextViewer.getTextWidget().append(StringUtil.LINE_SEPARATOR);
				// The same message goes to the process log file, which is never cleared, unlike
				// the viewer.
				writeTransformerProcessLog(Messages.getMessage("dts.page.executeDefaultPage.startTask.info", new Object[] { task.getData(TASK_INDEX)==null ? "" : task.getData(TASK_INDEX), task.getTaskName() }) + StringUtil.LINE_SEPARATOR);
				currentTaskCount.incrementAndGet();
			} catch (Exception e) {
			}
		}
	});
    }

    protected void processFinishedTask(final ITask task, final String warningMessage) {
	this.getShell().getDisplay().asyncExec(new Runnable() {
		public void run() {
			try {
				infoTextViewer.getTextWidget().append(Messages.getMessage("dts.page.executeDefaultPage.finishTask.info", new Object[] { task.getData(TASK_INDEX)==null ? "" : task.getData(TASK_INDEX), task.getTaskName() }));
				infoTextViewer.getTextWidget().append(StringUtil.LINE_SEPARATOR);
				writeTransformerProcessLog(Messages.getMessage("dts.page.executeDefaultPage.finishTask.info", new Object[] { task.getData(TASK_INDEX)==null ? "" : task.getData(TASK_INDEX), task.getTaskName() }) + StringUtil.LINE_SEPARATOR);
				updateStatusLabel(false);
			} catch (Exception e) {
			}
		}
	});
	if (StringUtil.isNotEmpty(warningMessage)) {
	    // Posted as a second asyncExec after the finish message, so the warning is shown after
	    // that task's finish line.
	    this.getShell().getDisplay().asyncExec(new Runnable() {
		public void run() {
			try {
				infoTextViewer.getTextWidget().append(Messages.getMessage("page.link.warninginfo") +  ":" + task.getTaskName() + ":" + warningMessage);
				infoTextViewer.getTextWidget().append(StringUtil.LINE_SEPARATOR);
				writeTransformerProcessLog(Messages.getMessage("page.link.warninginfo") +  ":" + task.getTaskName() + ":" + warningMessage + StringUtil.LINE_SEPARATOR);
				updateStatusLabel(false);
			} catch (Exception e) {
			}
		}
	    });
	}
    }

    protected void processFailedTask(final ITask task, final Throwable t) {
		this.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
			try {
						// report the root cause
						Throwable t1 = t;
						while(t1.getCause()!=null){
							t1=t1.getCause();
						}
				infoTextViewer.getTextWidget().append(Messages.getMessage("dts.page.executeDefaultPage.failedTask.info", new Object[] { task.getData(TASK_INDEX)==null ? "" : task.getData(TASK_INDEX), task.getTaskName(),
									t1.getMessage() }));
				infoTextViewer.getTextWidget().append(StringUtil.LINE_SEPARATOR);
				writeTransformerProcessLog(Messages.getMessage("dts.page.executeDefaultPage.failedTask.info", new Object[] { task.getData(TASK_INDEX)==null ? "" : task.getData(TASK_INDEX), task.getTaskName(),
						t1.getMessage() }) + StringUtil.LINE_SEPARATOR);
				updateStatusLabel(false);
			} catch (Exception e) {}
			}
		});
    }

    protected void processCanceledTask(final ITask task, final String cause) {
		this.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
			    try {
			    	infoTextViewer.getTextWidget().append(Messages.getMessage("dts.page.executeDefaultPage.cancelTask.info", new Object[] { task.getData(TASK_INDEX)==null ? "" : task.getData(TASK_INDEX), task.getTaskName(), cause }));
			    	infoTextViewer.getTextWidget().append(StringUtil.LINE_SEPARATOR);
			    	writeTransformerProcessLog(Messages.getMessage("dts.page.executeDefaultPage.cancelTask.info", new Object[] { task.getData(TASK_INDEX)==null ? "" : task.getData(TASK_INDEX), task.getTaskName(), cause }) + StringUtil.LINE_SEPARATOR);
			    	updateStatusLabel(false);
				} catch (Exception e) {}
			}
		});
    }

    private void writeToFile() {
        FileDialog dlg = new FileDialog(this.getShell(), SWT.SAVE);
        String FILTER_NAMES[] = { "Text Files (*.txt)", "All Files (*.*)" };
        String FILTER_EXTS[] = { "*.txt", "*.*;*" };
        dlg.setFilterNames(FILTER_NAMES);
        dlg.setFilterExtensions(FILTER_EXTS);
        // open returns null when the dialog is cancelled; nothing is written then.
        String fileName=dlg.open();
        if(fileName==null){
            return;
        }
        File file=new File(fileName);
        // An existing file is only replaced after the user confirms.
        if(file.exists()){
            boolean overwrite=SimpleMessageDialog.openConfirm(this.getShell(), Messages.getMessage("general.io.file.overwrite", new Object[] { fileName }));
            if(!overwrite){
                return;
            }
        }
        try {
            // The executor's error log is written as GBK-encoded text; an IOException is shown in
            // an error dialog.
            FileUtil.writeText(new File(fileName), transformerExecutor.getErrorLog(), "GBK");
        } catch (IOException ex) {
            SimpleMessageDialog.openError(this.getShell(), ex.getMessage());
        }
    }

    /**
     * Sets a label, so it must run on the UI thread. The pending count is total minus finished,
     * failed and canceled, e.g. 10 − 6 − 1 − 1 = 2.
     */
    protected void updateStatusLabel(boolean showTime) {
		if (showTime) {
		    // With showTime the end time and total time are added; the executor must not be null
		    // when this runs.
		    statusLabel.setText(MessageFormat.format(Messages.getMessage("page.label.finishstatus.showTime"), transformerExecutor.getTaskCount(), transformerExecutor.getFinishedCount(), transformerExecutor.getFailedCount(), transformerExecutor
			    .getCanceledCount(), transformerExecutor.getTaskCount() - transformerExecutor.getFinishedCount() - transformerExecutor.getFailedCount() - transformerExecutor.getCanceledCount(), DateUtil.getDateTime(new Date(transformerExecutor.getStartTime())),
			    DateUtil.getDateTime(new Date(transformerExecutor.getEndTime())), transformerExecutor.getTimeStr(transformerExecutor.getTotalTime())));
		} else {
		    statusLabel.setText(MessageFormat.format(Messages.getMessage("page.label.finishstatus.notShowTime"), transformerExecutor.getTaskCount(), transformerExecutor.getFinishedCount(), transformerExecutor.getFailedCount(), transformerExecutor.getCanceledCount(),
			    transformerExecutor.getTaskCount() - transformerExecutor.getFinishedCount() - transformerExecutor.getFailedCount() - transformerExecutor.getCanceledCount(), DateUtil.getDateTime(new Date(transformerExecutor.getStartTime()))));
		}
    }

    /**
     * Adapts executor start and finish events to beforeTasksStarted and afterTasksFinished.
     */
    class TransformerExecutorListener implements ITransformerExecutorListener {
    	
		public void transformStarted(final ITask[] tasks) {
		    beforeTasksStarted(tasks);
		}

		public void transformFinished(final boolean successful) {
		    afterTasksFinished(successful);
		}
    }
    /**
     * Maps each task event to its process method; update events are ignored.
     */
    class TaskListener implements ITaskListener {

		public void taskStarted(TaskEvent event) {
		    processStartedTask(event.getTask());
		}

		public void taskEnded(TaskEvent event) {
		    processFinishedTask(event.getTask(), event.getMessage());
		}

		public void taskCanceled(TaskEvent event) {
		    processCanceledTask(event.getTask(), event.getMessage());
		}

		public void taskFailed(TaskEvent event) {
		    processFailedTask(event.getTask(), event.getException());
		}

		public void taskUpdated(TaskEvent event) {
		}

	}
    /**
     * Timer task that rewrites the progress viewer from taskList each period. It stops
     * rescheduling once the executor is null or finished.
     */
    class TaskTableUpdater implements Runnable {

		public TaskTableUpdater() {
		}
	
		public void run() {
			try {
				// The viewer is overwritten for each running task, so when several run at once the
				// last one in list order is what remains shown.
				for (ITask task : taskList) {
				    if (task.getTaskStatus() == TaskStatus.RUNNING) {
						// task type 16 copies data, task type 1 is the analysis task
						if (task.getTaskType() == TaskType.COPY_DATA) {
						    long rowHaveCopied = ((BaseCopyDataTask) task).getRowHaveCopied();
						    // A negative copied-row count is skipped, leaving the viewer as it was
						    // for this task.
						    if (rowHaveCopied < 0) {
								continue;
						    }
							rowCopiedInfoTextViewer.getTextWidget().setText(Messages.getMessage("dts.page.executeDefaultPage.currentTask.info", new Object[] { task.getTaskName() }) + StringUtil.LINE_SEPARATOR + Messages.getMessage("common.text.rowscopied", new Object[] { rowHaveCopied }) + "..."
							    + StringUtil.LINE_SEPARATOR);
						} else if (task.getTaskType() == TaskType.ANALYZE_TABLE) {
							// Default DecimalFormat adds grouping separators to the transformer
							// cursor, e.g. 1234567 shows as 1,234,567 in an English locale.
							DecimalFormat df=new DecimalFormat();
							rowCopiedInfoTextViewer.getTextWidget().setText(Messages.getMessage("dts.page.executeDefaultPage.currentTask.info", new Object[] { task.getTaskName() }) + StringUtil.LINE_SEPARATOR + MessageFormat.format(Messages.getMessage("dts.execute.message.analytask.process"), df.format(getTransformer().getCursor())) + "..."
							    + StringUtil.LINE_SEPARATOR);
						} else {
							rowCopiedInfoTextViewer.getTextWidget().setText(Messages.getMessage("dts.page.executeDefaultPage.currentTask.info", new Object[] { task.getTaskName() + "..." }) + StringUtil.LINE_SEPARATOR);
						}
				    }
				}
				// Rescheduling here instead of using a fixed-rate timer means a slow pass delays
				// the next one instead of stacking passes.
				if (transformerExecutor != null && !transformerExecutor.isFinished()) {
				    getShell().getDisplay().timerExec(TABLE_UPDATE_PERIOD, this);
				}
			} catch (Exception e) {
			}
	
		}
    }
}
