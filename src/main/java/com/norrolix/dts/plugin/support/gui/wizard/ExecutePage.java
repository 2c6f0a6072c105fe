/*
 * Runs a data transformation and shows its progress as the last page of the wizard. Each time the
 * page is shown, afterCurrentPageShow creates an executor from the transformer, registers the two
 * listener inner classes, starts the run and schedules TaskTableUpdater. Executor callbacks are
 * passed to the display thread with syncExec or asyncExec. There they append to taskList, refresh
 * table rows, advance the progress bar and rewrite the status label. taskList keeps every task
 * reported for the run, while the table holds only tasks that pass the filter combo. Leaving the
 * page restores the wizard buttons and shuts the executor down, and dispose also frees the hand
 * cursor.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.form.CommonWizardDialogForm;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.ILazyWizardPage;
import com.norrolix.common.gui.wizard.IWizardContainer3;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.wizard.AbstractTransformWizard;
import com.norrolix.dts.core.gui.wizard.AbstractTransformWizardPage;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.service.TransformServiceException;
import com.norrolix.dts.core.transformer.ITransformerExecutorListener;
import com.norrolix.dts.core.transformer.TransformerExecutor;
import com.norrolix.dts.plugin.support.gui.dialog.AnalyProcessDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ExecuteTaskChooseDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ViewLogDialog;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.help.HelpSystem;
import com.norrolix.tool.resource.image.Images;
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
import java.util.Locale;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * 执行结果向导页
 */
public class ExecutePage extends AbstractTransformWizardPage {
	protected static final Log log = LogFactory.getLog(ExecutePage.class);

	/**
	 * Status icons for column 0, one per TaskStatus value, loaded once and shared by every
	 * instance.
	 */
	private static final Image waitingImage = ImageFactory.getImage(Images.WAITING);
	private static final Image executingImage = ImageFactory.getImage(Images.EXECUTING);
	private static final Image finishImage = ImageFactory.getImage(Images.FINISH);
	private static final Image cancelImage = ImageFactory.getImage(Images.CANCEL);
	private static final Image errorImage = ImageFactory.getImage(Images.ERROR);
	/**
	 * Keys for per-task data stored with ITask.setData. processFinishedTask stores the warning
	 * text under TASK_WARNING. TableSelectionListener reads TASK_ERROR as either a Throwable or a
	 * cancel message. The literals "w" and "e" used further down are these same keys.
	 */
	private static final String TASK_WARNING = "w";
	private static final String TASK_ERROR = "e";
	/**
	 * Row counters copied from a BaseCopyDataTask by TaskTableUpdater and read by getColumnText
	 * for column 3.
	 */
	private static final String ROW_HAVE_COPIED = "r";
	private static final String ROW_HAVE_EXPORTED = "p";
	/**
	 * Progress values for an ANALYZE_TABLE task: the transformer cursor, the executor's executed
	 * count and the total task count. TaskTableUpdater writes them and column 3 reads them.
	 */
	private static final String TASK_HAVE_ANALYIED = "ta";
	private static final String TASK_HAVE_EXECUTED = "te";
	private static final String TASK_HAVE_CREATED = "tc";
	/**
	 * Delay in milliseconds before the first TaskTableUpdater run. Later runs reschedule
	 * themselves with a literal 1000.
	 */
	private static final int TABLE_UPDATE_PERIOD = 1000;
	/**
	 * Set on a finished task once its final counters and row have been refreshed, so
	 * TaskTableUpdater stops touching it on later ticks.
	 */
	private static final String REFRESH_FINISHED = "rf";

	/**
	 * Captured in lazyCreateControl before any relabelling, so resetButtonState can put the
	 * original label back.
	 */
	private String oldFinishButtonText;

	private String oldCancelButtonText;
	/**
	 * Wizard container buttons looked up in lazyCreateControl. cancelButton may be null, so every
	 * use of it is guarded.
	 */
	private Button backButton;
	private Button nextButton;
	private Button finishButton;
	private Button cancelButton;

	/**
	 * Created only when the runner type is not 2 and otherwise left null, hence the null checks
	 * wherever it is used.
	 */
	private Button cancelSelectButton;

	private Button stopButton;

	/**
	 * The maximum is normally two units per task, one when the task starts and one when it ends,
	 * fails or is cancelled.
	 */
	private ProgressBar progressBar;

	private Label statusLabel;
	private TaskTableViewer taskTableViewer;
	private AbstractTransformWizard transformWizard;
	protected TransformerExecutor transformerExecutor;
	private Button reExecuteButton;

	/**
	 * Every task the executor reports for the current run, whatever the filter. A new list is made
	 * on each page show.
	 */
	private List<ITask> taskList;

	/**
	 * The first ANALYZE_TABLE task of a runner-type-2 run. While it is null, beforeTasksStarted
	 * treats each batch as a new progress base.
	 */
	private ITask anayleTask;

	private Combo filterCombo;
	//查看分析过程按钮
	private Button viewAnalyProcessButton;
	/**
	 * Created in lazyCreateControl and disposed in dispose.
	 */
	private Cursor handCursor;

	/**
	 * Set by afterCurrentPageShow. getColumnImage compares its language with English to choose the
	 * detail icons.
	 */
	private Locale locale;

	public ExecutePage() {
		super("Execute");
		setTitle(Messages.getMessage("page.title.result"));
		setDescription(Messages.getMessage("page.description.result"));
	}

	/**
	 * Inside a dialog container it shows help for the page's context id, or general help when
	 * there is none. Otherwise it attaches a fixed workbench help id to the page control.
	 */
	@Override
	public void performHelp() {
		if (isDialogContainer()) {
			String contextId = getHelpContextId();
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.TransformExecute");
		}
	}

	/**
	 * Builds the status label, progress bar, task table and one row of action buttons, then takes
	 * the wizard container's buttons. afterCurrentPageShow uses these widgets, so this method has
	 * to run first.
	 */
	public void lazyCreateControl(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = 5;
		rootComposite.setLayout(gridLayout);
		this.statusLabel = new Label(rootComposite, SWT.NONE);
		this.statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		this.progressBar = new ProgressBar(rootComposite, SWT.SMOOTH | SWT.HORIZONTAL);
		this.progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		this.taskTableViewer = new TaskTableViewer(rootComposite);
		this.taskTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.taskTableViewer.setElements(new String[] { "", Messages.getMessage("resulttable.column.task"), //$NON-NLS-1$ //$NON-NLS-2$
				Messages.getMessage("resulttable.column.status"), Messages.getMessage("resulttable.column.message"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Messages.getMessage("resulttable.column.lob"), Messages.getMessage("resulttable.column.linenum"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Messages.getMessage("resulttable.column.time") //$NON-NLS-1$
		}, null);
		// Column 0 holds only the status icon, so its width is kept fixed.
		this.taskTableViewer.setColumnResizable(0, false);
		this.taskTableViewer.addSelectionListener(new TableSelectionListener());
		handCursor = new Cursor(this.taskTableViewer.getTable().getDisplay(), SWT.CURSOR_HAND);
		// A hand cursor appears over the message column (index 3) only for error, cancelled or
		// warned tasks. These are the same cases in which TableSelectionListener opens a detail
		// dialog, so the cursor hints that the cell can be clicked.
		this.taskTableViewer.getTable().addMouseTrackListener(new MouseTrackListener() {
			public void mouseHover(MouseEvent e) {
				ViewerCell cell = taskTableViewer.getProxy().getCell(new Point(e.x, e.y));
				if ((cell != null) && (cell.getColumnIndex() == 3)) {
					ITask task = (ITask) cell.getElement();
					if ((task.getTaskStatus() == TaskStatus.ERROR) || (task.getTaskStatus() == TaskStatus.CANCELED)
							|| (task.getData(TASK_WARNING) != null)) {
						taskTableViewer.getTable().setCursor(handCursor);
					} else
						taskTableViewer.getTable().setCursor(null);
				} else {
					taskTableViewer.getTable().setCursor(null);
				}
			}

			public void mouseExit(MouseEvent e) {
				taskTableViewer.getTable().setCursor(null);
			}

			public void mouseEnter(MouseEvent e) {
			}
		});
		final Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		gridLayout = new GridLayout(9, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		btnComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label filterLabel = new Label(btnComposite, SWT.NONE);
		filterLabel.setText(Messages.getMessage("dts.page.executePage.label.filterLabel.text"));
		filterCombo = new Combo(btnComposite, SWT.BORDER | SWT.READ_ONLY);
		// The order of these items matters: isFilteredTask switches on the selection index 0–7 in
		// exactly this order.
		filterCombo.setItems(new String[] { Messages.getMessage("dts.page.executePage.filter.type.all"),
				Messages.getMessage("dts.page.executePage.filter.type.excuted"),
				Messages.getMessage("dts.page.executePage.filter.type.noexcuted"),
				Messages.getMessage("dts.page.executePage.filter.type.success"),
				Messages.getMessage("dts.page.executePage.filter.type.failed"),
				Messages.getMessage("dts.page.executePage.filter.type.canceled"),
				Messages.getMessage("dts.page.executePage.filter.type.executing"),
				Messages.getMessage("dts.page.executePage.filter.type.waiting") });
		filterCombo.select(0);
		// Rebuilds the whole table from taskList whenever the filter changes. Index 0 shows every
		// task. beforeTasksStarted also fires this listener directly to repopulate the table.
		filterCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				taskTableViewer.remove(taskTableViewer.getElements());
				if (filterCombo.getSelectionIndex() != 0) {
					List<ITask> filterTasks = new ArrayList<ITask>();
					for (ITask task : taskList) {
						if (!isFilteredTask(task))
							filterTasks.add(task);
					}
					taskTableViewer.setElements(filterTasks.toArray(new ITask[0]));
				} else {
					taskTableViewer.setElements(taskList.toArray(new ITask[0]));
				}
			}
		});
		Button saveConfigButton = new Button(btnComposite, SWT.PUSH);
		// Grabbing the spare horizontal space with END alignment pushes this button and the ones
		// after it to the right edge.
		saveConfigButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		saveConfigButton.setText(Messages.getMessage("common.button.saveconfig"));
		saveConfigButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Assumes the wizard has a page named "Object" that is a BaseTransformObjectPage.
				BaseTransformObjectPage page = (BaseTransformObjectPage) (getWizard().getPage("Object"));
				page.openSaveConfigDialog();
			}
		});
		// The button is hidden only when the page is outside a dialog container and config saving
		// is off.
		if ((!isDialogContainer()) && (!isSaveConfig())) {
			saveConfigButton.setVisible(false);
		}
		// The analysis-process view exists only for runner type 2. It receives every transform
		// item except those of type 16, 18 or 10, together with the metadata's analysis info map.
		if (getTransformer().getTaskRunnerType() == 2) {
			viewAnalyProcessButton = new Button(btnComposite, SWT.PUSH);
			viewAnalyProcessButton.setText(Messages.getMessage("dts.page.executePage.button.viewAnalyProcess"));
			viewAnalyProcessButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					List<TransformItem> transformItems = new ArrayList<TransformItem>();
					for (TransformItem transformItem : getTransformerMetaData().getTransformItems()) {
						if ((transformItem.getItemType() != 16)
								&& (transformItem.getItemType() != 18)
								&& (transformItem.getItemType() != 10)) {
							transformItems.add(transformItem);
						}
					}
					AnalyProcessDialog dlg = new AnalyProcessDialog(getShell(), transformItems,
							getTransformerMetaData().getTransformAnalyInfoMap());
					dlg.open();
				}
			});
		}
		Button viewLogButton = new Button(btnComposite, SWT.PUSH);
		viewLogButton.setText(Messages.getMessage("page.button.viewLog"));
		viewLogButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				ViewLogDialog viewLogDialog = new ViewLogDialog(getShell());
				// Shows the log of the executor created by the latest page show.
				viewLogDialog.setLog(transformerExecutor.getLog());
				viewLogDialog.open();
			}
		});
		Button saveErrorButton = new Button(btnComposite, SWT.PUSH);
		saveErrorButton.setText(Messages.getMessage("common.button.saveerror"));
		saveErrorButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				writeToFile();
			}
		});
		this.stopButton = new Button(btnComposite, SWT.PUSH);

		// The stop button's label depends on the runner type.
		if (getTransformer().getTaskRunnerType() == 2) {
			stopButton.setText(Messages.getMessage("common.button.canceldts1"));
		} else {
			stopButton.setText(Messages.getMessage("common.button.canceldts"));
		}
		this.stopButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancels the whole run. Stop and cancel-selected are disabled so they cannot fire
				// twice, and the cancel/exit button is enabled so the user can leave before
				// afterTasksFinished runs.
				transformerExecutor.cancel();
				stopButton.setEnabled(false);
				if (cancelSelectButton != null) {
					cancelSelectButton.setEnabled(false);
				}
				if (cancelButton != null)
					cancelButton.setEnabled(true);
			}
		});
		if (getTransformer().getTaskRunnerType() != 2) {
			this.cancelSelectButton = new Button(btnComposite, SWT.PUSH);
			this.cancelSelectButton.setText(Messages.getMessage("common.button.cancelselected"));
			this.cancelSelectButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Only running or waiting tasks are offered for cancelling. The executor
					// receives whatever the dialog returns when closed with OK.
					List<ITask> unworkedTask = new ArrayList<ITask>();
					for (ITask task : taskList) {
						if ((task.getTaskStatus() == TaskStatus.RUNNING) || (task.getTaskStatus() == TaskStatus.WAITING)) {
							unworkedTask.add(task);
						}
					}
					ExecuteTaskChooseDialog dlg = new ExecuteTaskChooseDialog(btnComposite.getShell(), unworkedTask);
					if (dlg.open() == Window.OK) {
						transformerExecutor.cancelSelected(dlg.getCancelTasks());
					}
				}
			});
		}
		this.reExecuteButton = new Button(btnComposite, SWT.PUSH);
		this.reExecuteButton.setText(Messages.getMessage("common.button.reTransfer"));
		// Restores the wizard buttons and flags the metadata as coming from this page. It then
		// shows the "Object" page with "Mode" as its back target. Without an "Object" page it
		// shows this page's previous page and rewires that page's own back link.
		this.reExecuteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				resetButtonState();
				getTransformer().getMetaData().setFromExecutePage(true);
				BaseTransformObjectPage transformObjectPage = (BaseTransformObjectPage) transformWizard.getPage("Object");
				if (transformObjectPage != null) {
					transformWizard.getContainer().showPage(transformObjectPage);
					transformObjectPage.setPreviousPage(transformWizard.getPage("Mode"));
				} else {
					IWizardPage page = transformWizard.getPreviousPage(ExecutePage.this);
					transformWizard.getContainer().showPage(page);
					page.setPreviousPage(transformWizard.getPreviousPage(page));
				}
			}
		});
		// Buttons are taken from the container by numeric id, so this must stay after the
		// container exists, that is, at the end of control creation.
		this.transformWizard = ((AbstractTransformWizard) getWizard());
		IWizardContainer3 wizardContainer = (IWizardContainer3) this.transformWizard.getContainer();
		this.backButton = wizardContainer.getButton(14);
		this.nextButton = wizardContainer.getButton(15);
		this.finishButton = wizardContainer.getButton(16);
		this.cancelButton = wizardContainer.getButton(1);
		this.oldFinishButtonText = this.finishButton.getText();
		if (this.cancelButton != null)
			this.oldCancelButtonText = this.cancelButton.getText();
	}

	/**
	 * Returns true when the task should be hidden under the current filter index. For example,
	 * with index 3 (success) a task in ERROR returns true and is hidden, while a FINISHED task
	 * returns false. Index 0, and any index not listed, hides nothing.
	 */
	private boolean isFilteredTask(ITask task) {
		switch (filterCombo.getSelectionIndex()) {
		case 1:
			if ((task.getTaskStatus() == TaskStatus.CANCELED) || (task.getTaskStatus() == TaskStatus.FINISHED)
					|| (task.getTaskStatus() == TaskStatus.ERROR)) {
				return false;
			}
			return true;
		case 2:
			if ((task.getTaskStatus() == TaskStatus.RUNNING) || (task.getTaskStatus() == TaskStatus.WAITING))
				return false;
			return true;
		case 3:
			if (task.getTaskStatus() == TaskStatus.FINISHED)
				return false;
			return true;
		case 4:
			if (task.getTaskStatus() == TaskStatus.ERROR)
				return false;
			return true;
		case 5:
			if (task.getTaskStatus() == TaskStatus.CANCELED)
				return false;
			return true;
		case 6:
			if (task.getTaskStatus() == TaskStatus.RUNNING)
				return false;
			return true;
		case 7:
			if (task.getTaskStatus() == TaskStatus.WAITING)
				return false;
			return true;
		case 0:
		}
		return false;
	}

	/**
	 * This page never saves page metadata.
	 */
	public boolean canSavePageMetadata() {
		return false;
	}

	/**
	 * The next page is whatever the starting page currently has as its previous page.
	 */
	public IWizardPage getNextPage() {
		return getWizard().getStartingPage().getPreviousPage();
	}

	/**
	 * Marks the previous page for refresh, restores the buttons and allows finish but not
	 * continue. It then clears the table and shuts down and drops the executor. It expects
	 * afterCurrentPageShow to have created the executor.
	 */
	public boolean beforePreviousPageShow() {
		ILazyWizardPage wizardPage = (ILazyWizardPage) getPreviousPage();
		wizardPage.setNeedRefresh(true);

		resetButtonState();
		this.transformWizard.setCanFinish(true);
		this.transformWizard.setCanContinue(false);
		this.taskTableViewer.remove(this.taskTableViewer.getElements());

		this.transformerExecutor.shutdown();
		this.transformerExecutor = null;
		getTransformer().shutDownDm7FastLoaderRunner();
		return true;
	}

	/**
	 * Does the same as beforePreviousPageShow, except that finish is disabled and the analysis
	 * task is also cleared.
	 */
	public boolean beforeNextPageShow() {
		resetButtonState();
		this.transformWizard.setCanFinish(false);
		this.transformWizard.setCanContinue(false);

		this.taskTableViewer.remove(this.taskTableViewer.getElements());

		this.transformerExecutor.shutdown();
		this.transformerExecutor = null;
		this.anayleTask = null;
		getTransformer().shutDownDm7FastLoaderRunner();
		return true;
	}

	/**
	 * The executor may already be null after leaving the page, hence the check before shutting it
	 * down.
	 */
	public void dispose() {
		if (this.transformerExecutor != null) {
			this.transformerExecutor.shutdown();
			this.transformerExecutor = null;
		}
		if (this.handCursor != null) {
			this.handCursor.dispose();
		}
		super.dispose();
	}

	/**
	 * Undoes the button changes made by afterCurrentPageShow and afterTasksFinished. Finish-button
	 * visibility is left as it is, and confirm-on-close is turned back on.
	 */
	private void resetButtonState() {
		this.backButton.setVisible(true);
		this.nextButton.setVisible(true);
		this.finishButton.setText(this.oldFinishButtonText);
		if (this.cancelButton != null)
			this.cancelButton.setText(this.oldCancelButtonText);
		this.transformWizard.setConfirmWhenClose(true);
	}

	/**
	 * Reads the "nl" system property. "zh_CN" gives language "zh" and country "CN", "en" gives
	 * ("en", ""), and when the property is unset the default locale is used.
	 */
	protected Locale getLocale() {
		String nl = System.getProperty("nl");
		if (nl != null) {
			String language = null;
			String country = null;
			if (nl.indexOf('_') != -1) {
				language = nl.substring(0, nl.indexOf('_'));
				country = nl.substring(nl.indexOf('_') + 1);
			} else {
				language = nl;
				country = "";
			}
			return new Locale(language, country);
		}
		return Locale.getDefault();
	}

	/**
	 * Sets up the buttons for a running state: back, next and finish hidden, exit disabled,
	 * re-execute disabled. Listeners are registered before run so that no start event is missed,
	 * and the polling timer starts last.
	 */
	public void afterCurrentPageShow() {
		this.locale = getLocale();
		setNeedLoadConfig(false);

		setDescription(Messages.getMessage("page.description.result"));
		this.stopButton.setEnabled(true);
		if (this.cancelSelectButton != null) {
			this.cancelSelectButton.setEnabled(true);
		}
		this.backButton.setVisible(false);
		this.nextButton.setVisible(false);
		this.finishButton.setVisible(false);
		if (this.cancelButton != null) {
			this.cancelButton.setEnabled(false);
			this.cancelButton.setText(Messages.getMessage("menu.exit"));
		}
		if (this.reExecuteButton != null) {
			this.reExecuteButton.setEnabled(false);
		}
		this.taskList = new ArrayList<ITask>();
		this.anayleTask = null;
		// Under runner type 2 tasks arrive in several batches, so the table and bar start empty
		// and beforeTasksStarted grows the maximum per batch.
		if (this.getTransformer().getTaskRunnerType() == 2) {
			this.taskTableViewer.setElements(new ITask[0]);
			this.progressBar.setMinimum(0);
			this.progressBar.setSelection(0);
		}
		this.transformerExecutor = getTransformer().createExecutor();
		this.transformerExecutor.addTransformListener(new TransformerExecutorListener());
		this.transformerExecutor.addTaskListener(new TaskListener());

		this.transformerExecutor.run(getTransformer());
		getShell().getDisplay().timerExec(TABLE_UPDATE_PERIOD, new TaskTableUpdater());
	}

	/**
	 * Under runner type 2 each batch is merged on the display thread with syncExec and added to
	 * the table through the filter. Otherwise taskList is extended, the filter listener rebuilds
	 * the table and the bar is sized to two units per task; here the widgets are touched directly,
	 * without syncExec.
	 */
	protected void beforeTasksStarted(final ITask[] tasks) {
		if (this.getTransformer().getTaskRunnerType() == 2) {
			getShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					try {
						if (anayleTask == null) {
							// The first batch starts from a base of 0, and each later batch starts
							// from the current maximum while no analysis task is known. Example: 4
							// tasks with an ANALYZE_TABLE first gives a maximum of 0+10, then
							// 10+8=18 and a selection of 1. A later batch of 3 adds only 6, giving
							// 24.
							int base = taskList.isEmpty() ? 0 : progressBar.getMaximum();
							if ((tasks.length > 0) && (tasks[0].getTaskType() == TaskType.ANALYZE_TABLE)) {
								anayleTask = tasks[0];
							}
							taskList.addAll(Arrays.asList(tasks));
							progressBar.setMaximum(base + 10);
						} else {
							taskList.addAll(Arrays.asList(tasks));
						}
						if (filterCombo.getSelectionIndex() != 0) {
							List<ITask> filterTasks = new ArrayList<ITask>();
							for (ITask task : tasks) {
								if (!isFilteredTask(task))
									filterTasks.add(task);
							}
							taskTableViewer.add(filterTasks.toArray(new ITask[0]));
						} else {
							taskTableViewer.add(tasks);
						}
						progressBar.setMaximum(progressBar.getMaximum() + tasks.length * 2);
						progressBar.setSelection(progressBar.getSelection() + 1);
						updateStatusLabel(false);
					} catch (Exception localException) {
					}
				}
			});
		} else {
			this.taskList.addAll(Arrays.asList(tasks));
			filterCombo.notifyListeners(SWT.Modify, null);
			this.progressBar.setMinimum(0);
			// Example: 5 tasks give a maximum of 10, one unit as each task starts and one as it
			// ends.
			this.progressBar.setMaximum(this.transformerExecutor.getTaskCount() * 2);
			this.progressBar.setSelection(0);
			updateStatusLabel(false);
		}
	}

	/**
	 * On success the finish button reads "continue", continue is enabled, close confirmation is
	 * off and re-execute stays disabled. On failure the finish button takes the back button's
	 * label and re-execute is enabled. Outside a dialog container a successful run also removes
	 * the button bar and separator and re-lays out their parent.
	 */
	protected void afterTasksFinished(final boolean successful) {
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					// The bar is filled on completion whatever units were counted.
					progressBar.setSelection(progressBar.getMaximum());
					transformWizard.setConfirmWhenClose(!successful);
					transformWizard.setCanContinue(successful);
					transformWizard.setCanFinish(false);
					finishButton.setText(successful ? Messages.getMessage("common.button.continue") : backButton.getText());

					finishButton.setVisible(true);
					nextButton.setEnabled(false);
					if (cancelButton != null) {
						cancelButton.setEnabled(true);
					}
					stopButton.setEnabled(false);
					if (cancelSelectButton != null) {
						cancelSelectButton.setEnabled(false);
					}
					reExecuteButton.setEnabled(!successful);
					updateStatusLabel(true);
					Display.getCurrent().update();

					if ((!isDialogContainer()) && (successful)) {
						CommonWizardDialogForm wizardDialogForm = (CommonWizardDialogForm) getContainer();
						Composite parentComposite = wizardDialogForm.getButtonBar().getParent();
						wizardDialogForm.getButtonBar().dispose();
						wizardDialogForm.getSeparator().dispose();
						parentComposite.layout(true);
					}
					setDescription(Messages.getMessage("dts.page.description.result.finish"));
				} catch (Exception localException) {
				}
			}
		});
	}

	/**
	 * Keeps one row in step with the filter after a status change. A shown row that is now
	 * filtered is removed, a shown row that still passes is refreshed, and a missing task that now
	 * passes is appended. For example, under the "waiting" filter a task that starts running
	 * disappears.
	 */
	private void refreshTableViewer(ITask task) {
		int row = this.taskTableViewer.indexOf(task);
		if (row != -1) {
			if (isFilteredTask(task)) {
				this.taskTableViewer.remove(new Object[] { task }, false);
			} else {
				this.taskTableViewer.refresh(task);
			}
		} else if (!isFilteredTask(task)) {
			this.taskTableViewer.add(task);
		}
	}

	protected void processStartedTask(final ITask task) {
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					refreshTableViewer(task);
					// Selects the started task only if the filter kept it in the table.
					if (taskTableViewer.indexOf(task) != -1) {
						taskTableViewer.selectElement(task);
					}
					progressBar.setSelection(progressBar.getSelection() + 1);
				} catch (Exception localException) {
				}
			}
		});
	}

	protected void processFinishedTask(final ITask task, final String warningMessage) {
		// The warning is stored before the async block, so hover, click and icon lookups see it as
		// soon as the row refreshes.
		if (StringUtil.isNotEmpty(warningMessage)) {
			task.setData(TASK_WARNING, warningMessage);
		}
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					// Tasks created by the finished task join taskList and, if visible, the table.
					// Each one grows the bar by two units to cover its own start and end.
					if (task.getNewTasks() != null) {
						for (ITask newTask : task.getNewTasks()) {
							taskList.add(newTask);
							if (!isFilteredTask(newTask))
								taskTableViewer.add(newTask);
						}
						progressBar.setMaximum(progressBar.getMaximum() + task.getNewTasks().size() * 2);
					}
					refreshTableViewer(task);
					progressBar.setSelection(progressBar.getSelection() + 1);
					updateStatusLabel(false);
				} catch (Exception localException) {
				}
			}
		});
	}

	protected void processFailedTask(final ITask task, final Throwable t) {
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					refreshTableViewer(task);
					// When errors do not continue the run, the bar jumps to the full
					// two-units-per-task total before the usual one-unit step.
					if (!getTransformerMetaData().isContinueWhenError())
						progressBar.setSelection(transformerExecutor.getTaskCount() * 2);
					progressBar.setSelection(progressBar.getSelection() + 1);
					updateStatusLabel(false);
				} catch (Exception localException) {
				}
			}
		});
	}

	protected void processCanceledTask(final ITask task, String cause) {
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					refreshTableViewer(task);
					progressBar.setSelection(progressBar.getSelection() + 1);
					updateStatusLabel(false);
				} catch (Exception localException) {
				}
			}
		});
	}

	/**
	 * A null from the dialog means the user cancelled. An existing file is overwritten only after
	 * confirmation. The executor's error log is written as GBK text, and an IOException is
	 * reported in an error dialog.
	 */
	private void writeToFile() {

		FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
		String FILTER_NAMES[] = { "Text Files (*.txt)", "All Files (*.*)" };
		String FILTER_EXTS[] = { "*.txt", "*.*;*" };
		dlg.setFilterNames(FILTER_NAMES);
		dlg.setFilterExtensions(FILTER_EXTS);
		String fileName = dlg.open();
		if (fileName != null) {
			File file = new File(fileName);

			if (file.exists()) {
				boolean overwrite = SimpleMessageDialog.openConfirm(getShell(),
						Messages.getMessage("general.io.file.overwrite", new Object[] { fileName }));

				if (!overwrite) {
					return;
				}
			}
			try {
				FileUtil.writeText(file, this.transformerExecutor.getErrorLog(), "GBK");
			} catch (IOException ex) {
				SimpleMessageDialog.openError(getShell(), ex.getMessage());
			}

		}

	}

	/**
	 * The remaining count is total minus finished, failed and cancelled; for example 10, 6, 1 and
	 * 1 give 2. With showTime the label also gets the end time and total duration, and without it
	 * only the start time.
	 */
	protected void updateStatusLabel(boolean showTime) {
		if (showTime) {
			this.statusLabel.setText(MessageFormat.format(Messages.getMessage("page.label.finishstatus.showTime"),
					new Object[] { Integer.valueOf(this.transformerExecutor.getTaskCount()), Integer.valueOf(this.transformerExecutor.getFinishedCount()),
							Integer.valueOf(this.transformerExecutor.getFailedCount()), Integer.valueOf(this.transformerExecutor.getCanceledCount()),
							Integer.valueOf(this.transformerExecutor.getTaskCount() - this.transformerExecutor.getFinishedCount() - this.transformerExecutor.getFailedCount()
									- this.transformerExecutor.getCanceledCount()),
							DateUtil.getDateTime(new Date(this.transformerExecutor.getStartTime())), DateUtil.getDateTime(new Date(this.transformerExecutor.getEndTime())),
							this.transformerExecutor.getTimeStr(this.transformerExecutor.getTotalTime()) }));
		} else {
			this.statusLabel.setText(MessageFormat.format(Messages.getMessage("page.label.finishstatus.notShowTime"),
					new Object[] { Integer.valueOf(this.transformerExecutor.getTaskCount()), Integer.valueOf(this.transformerExecutor.getFinishedCount()),
							Integer.valueOf(this.transformerExecutor.getFailedCount()), Integer.valueOf(this.transformerExecutor.getCanceledCount()),
							Integer.valueOf(this.transformerExecutor.getTaskCount() - this.transformerExecutor.getFinishedCount() - this.transformerExecutor.getFailedCount()
									- this.transformerExecutor.getCanceledCount()),
							DateUtil.getDateTime(new Date(this.transformerExecutor.getStartTime())) }));
		}
	}

	/**
	 * Forwards run start and end to beforeTasksStarted and afterTasksFinished.
	 */
	class TransformerExecutorListener implements ITransformerExecutorListener {
		TransformerExecutorListener() {
		}

		public void transformStarted(ITask[] tasks) {
			ExecutePage.this.beforeTasksStarted(tasks);
		}

		public void transformFinished(boolean successful) {
			ExecutePage.this.afterTasksFinished(successful);
		}
	}

	/**
	 * Passes each task event to the matching process method. Updates are ignored here because
	 * TaskTableUpdater polls progress instead.
	 */
	class TaskListener implements ITaskListener {
		TaskListener() {
		}

		public void taskStarted(TaskEvent event) {
			ExecutePage.this.processStartedTask(event.getTask());
		}

		public void taskEnded(TaskEvent event) {
			ExecutePage.this.processFinishedTask(event.getTask(), event.getMessage());
		}

		public void taskCanceled(TaskEvent event) {
			ExecutePage.this.processCanceledTask(event.getTask(), event.getMessage());
		}

		public void taskFailed(TaskEvent event) {
			ExecutePage.this.processFailedTask(event.getTask(), event.getException());
		}

		public void taskUpdated(TaskEvent event) {
		}
	}

	/**
	 * Clicking the message column of an error, cancelled or warned task opens a detail dialog. A
	 * Throwable under "e" goes to an exception dialog, a warning to a warning dialog, and anything
	 * else to an error dialog that appends the stored cancel data.
	 */
	class TableSelectionListener implements SelectionListener {
		TableSelectionListener() {
		}

		public void widgetSelected(SelectionEvent e) {
			Point[] selectedCells = taskTableViewer.getSelectedCells();
			if ((selectedCells == null) || (selectedCells.length == 0))
				return;
			// The selected cell's x is the column and y is the row.
			int colIndex = selectedCells[0].x;
			int rowIndex = selectedCells[0].y;
			ITask task = (ITask) taskTableViewer.getElement(rowIndex);
			if (colIndex != 3) {
				return;
			} else if ((task.getTaskStatus() != TaskStatus.ERROR) && (task.getTaskStatus() != TaskStatus.CANCELED) && (task.getData("w") == null)) {
				return;
			}
			Object data = task.getData("e");
			if ((data instanceof Throwable)) {
				Throwable t = (Throwable) data;
				// Analysis tasks show a generic failure message whose key depends on the runner
				// type, with the Throwable attached.
				if (task.getTaskType() == TaskType.ANALYZE_TABLE) {
					ExceptionDialog.showCommonException(getShell(), ExecutePage.this.getTransformer().getTaskRunnerType() == 2 ? Messages.getMessage("dts.error.ananlyobject.failed", new Object[] { "" })
							: Messages.getMessage("error.ananlytable.failed", new Object[] { "" }), t);
				} else {
					if (t instanceof TransformServiceException) {
						// The failing SQL is handed to SQLUtil.errorSql before the exception
						// dialog is shown.
						SQLUtil.errorSql = ((TransformServiceException) t).getSql();
					}
					ExceptionDialog.showException(getShell(), t.getMessage(), t, false);
				}
			} else if (task.getData("w") != null) {
				SimpleMessageDialog.openWarning(getShell(), new StringBuilder(String.valueOf(Messages.getMessage("warning.info"))).append(task.getData("w")).toString());
			} else {
				SimpleMessageDialog.openError(getShell(), new StringBuilder(String.valueOf(Messages.getMessage("warning.task.cancel"))).append(data).toString());
			}
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
	}

	/**
	 * Every tick it copies progress counters into the data of running analysis and copy tasks, and
	 * of finished ones not yet marked. It then refreshes visible rows: running rows on every tick,
	 * finished rows once. An exception ends the polling, because rescheduling happens inside the
	 * try.
	 */
	class TaskTableUpdater implements Runnable {
		public TaskTableUpdater() {
		}

		public void run() {
			try {
				for (ITask task : ExecutePage.this.taskList) {
					if ((task.getTaskType() == TaskType.ANALYZE_TABLE) && ((task.getTaskStatus() == TaskStatus.RUNNING)
							|| ((task.getTaskStatus() == TaskStatus.FINISHED) && (task.getData(REFRESH_FINISHED) == null)))) {
						// A negative cursor is skipped, so the last stored value stays shown.
						int taskHaveAnalyied = getTransformer().getCursor();
						if (taskHaveAnalyied >= 0) {
							task.setData(TASK_HAVE_ANALYIED, Integer.valueOf(taskHaveAnalyied));
						}
						int taskTotal = transformerExecutor.getTaskCount();
						task.setData(TASK_HAVE_CREATED, Integer.valueOf(taskTotal));
						long taskHaveExecuted = transformerExecutor.getTaskHaveExecuted();
						task.setData(TASK_HAVE_EXECUTED, Long.valueOf(taskHaveExecuted));
					}
					if ((task.getTaskType() == TaskType.COPY_DATA) && ((task.getTaskStatus() == TaskStatus.RUNNING)
							|| ((task.getTaskStatus() == TaskStatus.FINISHED) && (task.getData(REFRESH_FINISHED) == null)))) {
						long rowHaveCopied = ((BaseCopyDataTask) task).getRowHaveCopied();
						if (rowHaveCopied >= 0L) {
							task.setData(ROW_HAVE_COPIED, Long.valueOf(rowHaveCopied));
						}
						long rowHaveExported = ((BaseCopyDataTask) task).getRowHaveExported();
						if (rowHaveExported >= 0L) {
							task.setData(ROW_HAVE_EXPORTED, Long.valueOf(rowHaveExported));
						}
					}
					if (taskTableViewer.indexOf(task) != -1) {
						if (task.getTaskStatus() == TaskStatus.RUNNING) {
							taskTableViewer.refresh(task);
						} else if ((task.getTaskStatus() == TaskStatus.FINISHED) && (task.getData(REFRESH_FINISHED) == null)) {
							task.setData(REFRESH_FINISHED, Integer.valueOf(1));
							taskTableViewer.refresh(task);
						}

						// If the selected row is no longer running, the selection moves to a
						// running task, so the view follows active work.
						Object[] elements = taskTableViewer.getSelectionElements();
						if ((elements != null) && (elements.length > 0)) {
							ITask selectedTask = (ITask) elements[0];
							if ((selectedTask.getTaskStatus() != TaskStatus.RUNNING) && (task.getTaskStatus() == TaskStatus.RUNNING))
								taskTableViewer.selectElement(task);
						}
					}
				}
				// Reschedules itself until the executor is finished or has been dropped by leaving
				// the page.
				if ((ExecutePage.this.transformerExecutor != null) && (!ExecutePage.this.transformerExecutor.isFinished()))
					getShell().getDisplay().timerExec(1000, this);
			} catch (Exception localException) {
			}
		}
	}

	/**
	 * Only the elapsed-time column (6) can be sorted.
	 */
	class TaskTableViewer extends CommonTableViewer {
		public TaskTableViewer(Composite parent) {
			super(parent, 2826);
			setSortable(true);
		}

		protected boolean canSort(int columnIndex) {
			if (columnIndex == 6) {
				return true;
			}
			return false;
		}

		/**
		 * Finished tasks use end minus start, running tasks use now minus start, and all others
		 * get -1 and sort after tasks with a time. Example: finished after 3000 ms against running
		 * for 5000 ms gives -2000, so the finished task comes first.
		 */
		protected int compare(int column, Object element1, Object element2) {
			ITask task1 = (ITask) element1;
			ITask task2 = (ITask) element2;
			long time1 = -1L;
			long time2 = -1L;
			if (task1.getTaskStatus() == TaskStatus.FINISHED) {
				time1 = task1.getEndTime() - task1.getStartTime();
			} else if (task1.getTaskStatus() == TaskStatus.RUNNING) {
				time1 = System.currentTimeMillis() - task1.getStartTime();
			}
			if (task2.getTaskStatus() == TaskStatus.FINISHED) {
				time2 = task2.getEndTime() - task2.getStartTime();
			} else if (task2.getTaskStatus() == TaskStatus.RUNNING) {
				time2 = System.currentTimeMillis() - task2.getStartTime();
			}
			if ((time1 == -1L) && (time2 != -1L)) {
				return 1;
			}
			if ((time1 != -1L) && (time2 == -1L)) {
				return -1;
			}
			return (int) (time1 - time2);
		}

		protected int getColumnWidth(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return 21;
			case 1:
				return 350;
			case 2:
				return 70;
			case 3:
				return 320;
			case 4:
				return 48;
			case 5:
				return 70;
			case 6:
				return 100;
			}
			return super.getColumnWidth(columnIndex);
		}

		protected int getColumnStyle(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return 16777216;
			case 1:
				return 16384;
			case 2:
				return 16777216;
			case 3:
				return 16777216;
			}
			return super.getColumnStyle(columnIndex);
		}

		/**
		 * Column 1 is the task name, 2 the status text, 3 the progress message, 4 a LOB yes/no, 5
		 * the row count and 6 the elapsed time. Any case not handled falls through to an empty
		 * string.
		 */
		protected Object getColumnText(Object element, int columnIndex) {
			ITask task = (ITask) element;
			if (columnIndex == 1) {
				return task.getTaskName();
			}
			if (columnIndex == 2) {
				switch (task.getTaskStatus())
				{
				case WAITING:
					return Messages.getMessage("resulttable.tableitem.waittoexecute");
				case RUNNING:
					return Messages.getMessage("resulttable.tableitem.executing");
				case ERROR:
					return Messages.getMessage("resulttable.tableitem.failed");
				case CANCELED:
					return Messages.getMessage("resulttable.tableitem.canceled");
				case FINISHED:
					return Messages.getMessage("resulttable.tableitem.finished");
				}
			} else if (columnIndex == 3) {
				// The progress message is shown only for running or finished tasks and uses the
				// counters snapshotted by TaskTableUpdater. A copy task shows both counts once an
				// export count exists, and an analysis task shows the cursor, created and executed
				// values.
				if ((task.getTaskStatus() == TaskStatus.RUNNING) || (task.getTaskStatus() == TaskStatus.FINISHED)) {
					if ((task instanceof BaseCopyDataTask)) {
						Object rowHaveCopied = task.getData(ExecutePage.ROW_HAVE_COPIED);
						Object rowHaveExported = task.getData(ExecutePage.ROW_HAVE_EXPORTED);
						if (rowHaveCopied != null) {
							DecimalFormat df = new DecimalFormat();
							if (rowHaveExported != null) {
								return Messages.getMessage("common.text.rowsexported_rowscopied", new Object[] { df.format(rowHaveExported), df.format(rowHaveCopied) });
							}
							return Messages.getMessage("common.text.rowscopied", new Object[] { df.format(rowHaveCopied) });
						}
					} else if (task.getTaskType() == TaskType.ANALYZE_TABLE) {
						Object rowHaveCopied = task.getData(ExecutePage.TASK_HAVE_ANALYIED);
						if (rowHaveCopied != null) {
							DecimalFormat df = new DecimalFormat();
							return MessageFormat.format(Messages.getMessage("dts.execute.message.analytask.process"),
									new Object[] { df.format(rowHaveCopied), task.getData(ExecutePage.TASK_HAVE_CREATED), task.getData(ExecutePage.TASK_HAVE_EXECUTED) });
						}
					}
				}
			} else if (columnIndex == 4) {
				if (((task.getTaskStatus() == TaskStatus.RUNNING) || (task.getTaskStatus() == TaskStatus.FINISHED)) && ((task instanceof BaseCopyDataTask))) {
					if (((BaseCopyDataTask) task).hasLob()) {
						return StringUtil.strYN[0];
					}
					return StringUtil.strYN[1];
				}
			} else if (columnIndex == 5) {
				if (((task.getTaskStatus() == TaskStatus.RUNNING) || (task.getTaskStatus() == TaskStatus.FINISHED)) && ((task instanceof BaseCopyDataTask)) && (((BaseCopyDataTask) task).isShowNum())) {
					int row_num = ((BaseCopyDataTask) task).getRowNum();
					DecimalFormat df = new DecimalFormat();
					// A row number of -1 shows "0" once the task has finished, and a
					// query-in-progress message while it is still running.
					if (row_num == -1) {
						if (task.getTaskStatus() == TaskStatus.FINISHED) {
							return df.format(0L);
						}
						return Messages.getMessage("info.query");
					}
					return df.format(row_num);
				}
			} else if (columnIndex == 6) {
				if (task.getTaskStatus() == TaskStatus.FINISHED) {
					// The time is formatted with the executor's getTimeStr, so the executor must
					// still be set while rows render.
					return ExecutePage.this.transformerExecutor.getTimeStr(task.getEndTime() - task.getStartTime());
				}
				if (task.getTaskStatus() == TaskStatus.RUNNING) {
					return ExecutePage.this.transformerExecutor.getTimeStr(System.currentTimeMillis() - task.getStartTime());
				}
			}
			return "";
		}

		/**
		 * Column 0 shows the status icon. Column 3 shows a detail icon for error, cancelled and
		 * warned tasks. Under an English locale one English icon serves both errors and warnings;
		 * otherwise warnings get their own icon.
		 */
		protected Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				ITask task = (ITask) element;
				switch (task.getTaskStatus())
				{
				case WAITING:
					return ExecutePage.waitingImage;
				case RUNNING:
					return ExecutePage.executingImage;
				case ERROR:
					return ExecutePage.errorImage;
				case CANCELED:
					return ExecutePage.cancelImage;
				case FINISHED:
					return ExecutePage.finishImage;
				}
			} else if (columnIndex == 3) {
				ITask task = (ITask) element;
				boolean en = Locale.ENGLISH.getLanguage().equals(ExecutePage.this.locale.getLanguage());
				if ((task.getTaskStatus() == TaskStatus.ERROR) || (task.getTaskStatus() == TaskStatus.CANCELED)) {
					if (en) {
						return ImageFactory.getImage(Images.VIEW_DETAIL_INFO_EN);
					}
					return ImageFactory.getImage(Images.VIEW_DETAIL_INFO);
				}
				if (task.getData("w") != null) {
					if (en) {
						return ImageFactory.getImage(Images.VIEW_DETAIL_INFO_EN);
					}
					return ImageFactory.getImage(Images.VIEW_WARNING_INFO);
				}
			}
			return null;
		}
	}
}
