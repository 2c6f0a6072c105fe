/*
 * Drives the wizard page that starts a data transfer, or attaches to one already running, and
 * shows its progress until it finishes. afterCurrentPageShow chooses an execute id and builds the
 * plugin parameters. It then calls beforeExecute, which hides the wizard navigation and starts a
 * periodic RefreshTask, and finally either launches the run through DtsApiService or refreshes the
 * content directly. Each timer tick calls refreshData on the timer thread and posts
 * updateContentComposite to the SWT display thread. Once executorResult reports finished, a
 * one-shot final tick calls afterTasksFinished, which restores the wizard buttons. Leaving the
 * page through reset shuts down the service session, stops the timer and clears the pluginer's run
 * state.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.cutil.CMiscUtil;
import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.form.CommonWizardDialogForm;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.gui.wizard.ILazyWizardPage;
import com.norrolix.common.gui.wizard.IWizardContainer3;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.ITaskExecutorListener;
import com.norrolix.common.task.TaskExecutorResult;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.config.ConfigurationHandler;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.MbbDataPosition;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.dialog.ErrorDataDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ModifyParamDialog;
import com.norrolix.dts.plugin.support.gui.dialog.TaskListDialog2;
import com.norrolix.dts.plugin.support.gui.dialog.ViewLogDialog;
import com.norrolix.dts.plugin.support.gui.dialog.compare.CompareReportDialog;
import com.norrolix.dts.plugin.support.gui.dialog.estimate.EstimateReportDialog;
import com.norrolix.dts.plugin.support.gui.dialog.simplepage.BaseReportDialog;
import com.norrolix.dts.plugin.support.gui.dialog.simplepage.FailTaskSqlDialog;
import com.norrolix.dts.plugin.support.gui.dialog.simplepage.RedoTaskListDialog;
import com.norrolix.dts.plugin.support.task.BaseAnalyzeTask;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.BaseTransformer;
import com.norrolix.dts.plugin.xml.dm7.transformer.TransformFileProcessor;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * 结果页面：显示任务的执行结果
 * 
 */
public abstract class BaseExecutePage extends AbstractPluginWizardPage {

	/**
	 * Status icons shared by every instance; getTaskColumnImage picks one of them for column 0 by
	 * TaskStatus.
	 */
	protected static final Image waitingImage = ImageFactory.getImage(Images.WAITING);
	protected static final Image executingImage = ImageFactory.getImage(Images.EXECUTING);
	protected static final Image finishImage = ImageFactory.getImage(Images.FINISH);
	protected static final Image cancelImage = ImageFactory.getImage(Images.CANCEL);
	protected static final Image errorImage = ImageFactory.getImage(Images.ERROR);

	/**
	 * Assigned in lazyCreateControl from getWizard(). createButtons, reset and afterTasksFinished
	 * all dereference it, so the control must be created before any of them runs.
	 */
	private AbstractPluginWizard transformWizard;
	/**
	 * Saved in createButtons before beforeExecute relabels cancel and afterTasksFinished relabels
	 * finish, so that resetButtonState can put the original texts back.
	 */
	private String oldFinishButtonText;
	private String oldCancelButtonText;
	/**
	 * These navigation buttons belong to the wizard container and are only fetched here; this page
	 * hides, shows and relabels them while a run is active.
	 */
	private Button backButton;
	private Button nextButton;
	private Button finishButton;
	/**
	 * May be null when the container has no cancel button, which is why every use of it is
	 * null-checked.
	 */
	protected Button cancelButton;
	private Button stopButton;
	private Button modifyParamButton;
	private Button reExecuteButton;

	protected Locale locale;

	// 标明是否在重新执行
	protected boolean retring = false;

	/**
	 * Stays null unless a subclass assigns it; updateStatusLabel does nothing while it is null.
	 */
	protected Label statusLabel; // 执行结果的文字“XXXXX”

	// 每个update_period更新一次界面
	protected int updatePeriod = Constant.EXECUTE_PAGE_REFRESH_TIME;
	/**
	 * A daemon Timer created lazily by timeExec. stopRefresh cancels it and sets it to null,
	 * because a cancelled java.util.Timer rejects new schedules and the next timeExec must build a
	 * fresh one.
	 */
	private Timer timer;
	/**
	 * Holds the single scheduled refresh. timeExec cancels the previous task before replacing it,
	 * so two refresh tasks never run side by side.
	 */
	private TimerTask refreshTask;

	// 标记是否进入过一次refreshBeforeTasksStarted
	protected boolean hasRefreshBeforeTasksStarted = false;

	// 分析任务
	protected BaseAnalyzeTask analyzeTask;

	// 唯一执行id
	protected long executeId;
	/**
	 * Read by updateStatusLabel and RefreshTask to decide whether the run has finished and whether
	 * it succeeded; reset sets it back to null.
	 */
	protected TaskExecutorResult executorResult;
	/**
	 * Identifies the run to DtsApiService in every execute, cancel, redo and shutdown call. reset
	 * shuts the session down and then sets this to null, so the next visit to the page builds a
	 * new one.
	 */
	protected PluginParam pluginParam;

	protected DtsApiService dtsService = new DtsApiService();

	// 已在执行中的执行id
	private long runningExecuteId;

	/**
	 * When false, isDialogContainer returns false whatever the superclass says. This suppresses
	 * the save-config button and, after a successful run, causes the wizard button bar to be
	 * removed.
	 */
	private boolean showDialoginfo = true; // 标明是否显示对话框信息

	/**
	 * Created only for TRANSFORM plugins in createButtonsBetween, so it stays null for other
	 * plugin types and is null-checked wherever it is used.
	 */
	private Button viewErrorDataButton;

	public BaseExecutePage(String name) {
		super(name);

		setTitle(Messages.getMessage("page.title.result"));
		setDescription(Messages.getMessage("dts.page.description.result2")); // 界面描述文字
	}

	@Override
	protected String getHelpContextId() {
		return "com.norrolix.dts.TransformExecute";
	}

	/**
	 * A positive id makes afterCurrentPageShow attach to that execution. Zero or a negative id
	 * makes it start a new run identified by the current time.
	 */
	public void setRunningExecuteId(long runningExecuteId) {
		this.runningExecuteId = runningExecuteId;
	}

	public void setPluginParam(PluginParam pluginParam) {
		this.pluginParam = pluginParam;
	}

	public void lazyCreateControl(Composite parent) {
		// 外层是一个 ScrolledComposite
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		scrolledComposite.setLayout(gridLayout);
		scrolledComposite.setExpandHorizontal(true); // 自动扩充控件宽度到组合框可显示宽度的最大值
		scrolledComposite.setExpandVertical(true); // 自动扩充控件高度到组合框可显示高度的最大值

		// scrolledComposite包含一个composite
		Composite rootComposite = new Composite(scrolledComposite, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Layout
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = 5;
		rootComposite.setLayout(gridLayout);

		// Must be assigned before createButtons, which reads the container's navigation buttons
		// through this wizard.
		transformWizard = (AbstractPluginWizard) getWizard();
		createContentComposite(rootComposite);
		createButtons(rootComposite);

		// 将composite作为ScrolledComposite的内容
		scrolledComposite.setContent(rootComposite);
		// 显示滚动条时,弥补其中的显示空间
		scrolledComposite.setMinSize(rootComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}

	/**
	 * 子类创建控件
	 */
	protected abstract void createContentComposite(Composite parent);

	protected abstract void clearContentComposite();

	/**
	 * 每个子类可以实现不同的初始化
	 */
	protected abstract void initContentComposite();

	/**
	 * 每个子类实现不同更新操作
	 */
	protected void updateContentComposite() throws Throwable {
		// Runs on the display thread, both from every RefreshTask tick and once from
		// refreshBeforeTasksStarted.
		updateStatusLabel();
	}

	protected void openTaskDetailDialog(DtsShowableTask task) {
		// Asks the pluginer for parameters keyed by the current executeId rather than using the
		// pluginParam field.
		GUIUtil.openDetailDialog(getShell(), getPluginer().getPluginParam(executeId), task);
	}

	/**
	 * 是否支持表过滤
	 * 
	 * @return
	 */
	protected boolean supportFilter() {
		return true;
	}

	/**
	 * 创建页面底部的按钮，并取得向导容器的上一步、下一步、确定、取消按钮
	 * 
	 */
	protected void createButtons(Composite rootComposite) {
		Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		// Six columns hold the five fixed buttons plus the error-data button. createButtonsBetween
		// adds one column for each further button, so all buttons stay on a single row.
		GridLayout gridLayout = new GridLayout(6, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;

		btnComposite.setLayout(gridLayout);
		btnComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// 创建 查看过滤观察组件
		createFilterComp(btnComposite);

		Button viewReportButton = new Button(btnComposite, SWT.PUSH);
		// Only this first cell grabs the spare width, and its END alignment pushes this button and
		// the ones after it to the right edge.
		viewReportButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		viewReportButton.setText(Messages.getMessage("dts.page.ExecutePage.button.viewReport2", new Object[] { getExecuteType() })); // 查看%s报告
		viewReportButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openReportDialog();
			}
		});

		Button viewLogButton = new Button(btnComposite, SWT.PUSH);
		viewLogButton.setText(Messages.getMessage("page.button.viewLog")); // 查看日志
		viewLogButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openLogDialog();
			}
		});

		// 多加几个按钮留给对象迁移
		createButtonsBetween(btnComposite);

		stopButton = new Button(btnComposite, SWT.PUSH);
		stopButton.setText(Messages.getMessage("common.button.canceldts2", new Object[] { getExecuteType() })); // 取消%s执行
		stopButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					List<DtsShowableTask> unworkedTasks = dtsService.getUnworkTasks(pluginParam);
					// 打开选择
					TaskListDialog2 dlg = new TaskListDialog2(btnComposite.getShell(), getPluginer().getPluginType(), unworkedTasks, Messages.getMessage("dts.dialog.executeTaskChoose_dialog.title2",
					        new Object[] { getExecuteType() })); // 取消正在执行的%s
					if (dlg.open() == Window.OK) {
						// If the user selects every listed task, null is passed instead of the
						// list; a partial selection passes only the chosen tasks. For example,
						// selecting 5 of 5 passes null, while selecting 3 of 5 passes those 3.
						dtsService.cancel(pluginParam, unworkedTasks.size() == dlg.getSelectedTasks().size() ? null : dlg.getSelectedTasks());
					}
				} catch (Throwable e1) {
					// Failures from listing or cancelling are shown in a dialog, so they never
					// propagate out of the SWT listener.
					SimpleMessageDialog.openError(getShell(), e1.getMessage(), e1);
				}
			}
		});

		reExecuteButton = new Button(btnComposite, SWT.PUSH);
		reExecuteButton.setText(Messages.getMessage("common.button.reExecute")); // 调整后重新执行
		reExecuteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openRedoDialog();
			}
		});

		modifyParamButton = new Button(btnComposite, SWT.PUSH);
		modifyParamButton.setText(Messages.getMessage("dts.page.baseExecutePage.button.modifyParam")); // 修改参数
		modifyParamButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ModifyParamDialog dlg = new ModifyParamDialog(getShell(), getPluginer(), pluginParam, BaseExecutePage.this);
				dlg.open();
			}
		});

		// 获取向导容器的按钮
		IWizardContainer3 wizardContainer = (IWizardContainer3) transformWizard.getContainer();
		// 上一步按钮
		backButton = wizardContainer.getButton(IDialogConstants.BACK_ID);
		// 下一步按钮
		nextButton = wizardContainer.getButton(IDialogConstants.NEXT_ID);
		// 确定按钮
		finishButton = wizardContainer.getButton(IDialogConstants.FINISH_ID);
		// 取消按钮
		cancelButton = wizardContainer.getButton(IDialogConstants.CANCEL_ID);

		// The finish text is read without a null check, so the container is expected to supply a
		// finish button; a cancel button may be absent.
		oldFinishButtonText = finishButton.getText();
		if (cancelButton != null) {
			oldCancelButtonText = cancelButton.getText();
		}
	}

	/**
	 * 是否支持重新执行
	 * 
	 * @return
	 */
	protected boolean supportReExcute() {
		return true;
	}

	protected void openRedoDialog() {
		// Loads the configuration document on first use, from the path stored under the pluginer's
		// "configfile" data; the cast requires that value to be a String.
		if (getMetaData().getConfigDocument() == null) {
			getMetaData().setConfigDocument(ConfigurationHandler.getConfigDoc(new File((String) getPluginer().getData("configfile"))));
		}
		RedoTaskListDialog dlg = new RedoTaskListDialog(getShell(), getPluginer(), executeId, pluginParam.getAgentInfos()) {
			@Override
			protected void afterok(List<MbbDataPosition> selectedList, Map<MbbDataPosition, String> sqlMap, boolean onlyRedoData) {
				// Pressing OK in the dialog passes the chosen positions, the per-position SQL and
				// the data-only flag back to redo.
				BaseExecutePage.this.redo(selectedList, sqlMap, onlyRedoData); // 重试
			}
		};
		dlg.open();
	}

	/**
	 * Puts the page back into the running state, then performs the service redo under a progress
	 * dialog. afterFinish clears retring so that RefreshTask can detect completion again. On an
	 * exception the error is shown and afterTasksFinished(false) moves the page into the failed,
	 * finished state.
	 */
	protected void redo(final List<MbbDataPosition> selectedList, final Map<MbbDataPosition, String> sqlMap, final boolean onlyRedoData) {
		beforeRedo();
		ProgressDialog.runWithProgress(getShell(), new ProgressDialog.Task() {

			@Override
			public void run() throws Exception {
				dtsService.redo(pluginParam, selectedList, sqlMap, onlyRedoData);
			}

			@Override
			public String getTitle() {
				return Messages.getMessage("dts.executepage.progress.reexcute.title2"); // 重新执行
			}

			@Override
			public String getName() {
				return Messages.getMessage("dts.executepage.progress.reexcute.title2") + "...";
			}

			public void afterFinish() {
				retring = false;
			}

			@Override
			public void handleException(Throwable t) {
				ExceptionDialog.showCommonException(getShell(), Messages.getMessage("dts.page.ExecutePage.error.reExecute.fail"), t);
				afterTasksFinished(false);
			}

		});

	}

	/**
	 * retring is set before beforeExecute restarts the timer. This stops a tick from seeing the
	 * previous, already finished result and scheduling the final refresh while the redo is still
	 * running.
	 */
	protected void beforeRedo() {
		retring = true;
		beforeExecute();
	}

	/**
	 * 创建 查看过滤差异观察组件
	 * 
	 * @param btnComposite
	 */
	protected void createFilterComp(Composite btnComposite) {

	}

	/**
	 * 得到 执行类型:传输、同步、比较
	 * 
	 * @return
	 */
	protected String getExecuteType() {
		return Globals.getPluginTypeName(getPluginer().getPluginType());
	}

	/**
	 * 扩展按钮；如果是对象迁移，可以使用本方法多加几个按钮
	 * 
	 * @param btnComposite
	 */
	protected void createButtonsBetween(Composite btnComposite) {
		// Only TRANSFORM plugins get these extra buttons; for every other type viewErrorDataButton
		// remains null.
		if (getPluginer().getPluginType() != PluginType.TRANSFORM)
			return;
		GridLayout gridLayout = (GridLayout) btnComposite.getLayout();
		if (isDialogContainer()) {
			// The column is added before the button is created, so the button joins the existing
			// row instead of wrapping onto a new one.
			gridLayout.numColumns++;
			Button saveConfigButton = new Button(btnComposite, SWT.PUSH);
			saveConfigButton.setText(Messages.getMessage("common.button.saveconfig")); // 保存配置
			saveConfigButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Relies on the wizard having a page named "Object" of type
					// BaseTransformObjectPage, which owns the save-config dialog.
					BaseTransformObjectPage page = (BaseTransformObjectPage) getWizard().getPage("Object");
					page.openSaveConfigDialog();
				}
			});
		}
		// 查看错误数据按钮
		viewErrorDataButton = new Button(btnComposite, SWT.PUSH);
		viewErrorDataButton.setText(Messages.getMessage("dts.page.ExecutePage.button.viewErrorData")); // 错误数据
		viewErrorDataButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ErrorDataDialog.openErrorDataDialog(getShell(), pluginParam, null);
			}
		});
		// 如果是向文件迁移或者是手动生成文件，要增加一个下载按钮
		if (getTransformer().getCategory().equals(BaseTransformer.DB_TO_FILE) || getTransformer().getCategory().equals(BaseTransformer.DM_TO_FILE)) {
			gridLayout.numColumns++;
			Button downloadButton = new Button(btnComposite, SWT.PUSH);
			downloadButton.setText(Messages.getMessage("dts.page.execute.page.download"));

			downloadButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The chosen zip path goes to the service together with a flag that is true
					// only when the pluginer's destination type is SQL.
					GUIUtil.saveToFile(getShell(), GUIUtil.FILE_TYPE_ZIP, fileName -> {
						// 目的端类型 19 时按该类型的方式下载
						dtsService.downloadDestFiles(pluginParam, fileName, getPluginer().getDestType() == DataSourceType.SQL);
						return true;
					});
				}
			});
		}
	}

	/**
	 * 打开报告
	 * 
	 */
	protected void openReportDialog() {
		// ESTIMATE and COMPARE plugins get dedicated report dialogs; every other plugin type uses
		// BaseReportDialog.
		if (getPluginer().getPluginType() == PluginType.ESTIMATE) {
			EstimateReportDialog viewReportDialog = new EstimateReportDialog(getShell(), pluginParam, getMetaData().getName());
			viewReportDialog.open();
		} else if (getPluginer().getPluginType() == PluginType.COMPARE) {
			CompareReportDialog viewReportDialog = new CompareReportDialog(getShell(), pluginParam, getMetaData().getName());
			viewReportDialog.open();
		} else {
			BaseReportDialog dlg = new BaseReportDialog(getShell(), pluginParam, getMetaData().getName());
			dlg.open();
		}
	}

	protected void openLogDialog() {
		// The last argument is true only for TRANSFORM plugins.
		ViewLogDialog viewLogDialog = new ViewLogDialog(getShell(), pluginParam, getPluginer().getPluginType() == PluginType.TRANSFORM);
		viewLogDialog.open();
	}

	public boolean canSavePageMetadata() {
		return false;
	}

	/**
	 * Returns whatever page precedes the wizard's starting page, not a page after this one.
	 */
	public IWizardPage getNextPage() {
		// 指向起始页面的上一页
		return getWizard().getStartingPage().getPreviousPage();
	}

	@Override
	public boolean beforePreviousPageShow() {
		// The "Object" page is told to keep its content, while any other previous page is told to
		// refresh.
		ILazyWizardPage wizardPage = (ILazyWizardPage) getPreviousPage();
		if (StringUtil.equals(wizardPage.getName(), "Object")) {
			wizardPage.setNeedRefresh(false);
		} else {
			wizardPage.setNeedRefresh(true);
		}

		// 重置
		reset(false);

		// XML_DM7 plugins have their transform file processed on the way back; failures are only
		// logged, so navigation still proceeds.
		if (getPluginer().getId() == PluginId.XML_DM7) {
			try {
				TransformFileProcessor transformFileProcessor = new TransformFileProcessor(getTransformer());
				transformFileProcessor.processFile();
			} catch (Exception e) {
				log.error("process transform file fail!", e);
			}
		}

		return true;
	}

	/**
	 * The service session is shut down before pluginParam is set to null, because the shutdown
	 * call needs that handle. The timer, log listeners and writers are then released, and the
	 * pluginer's "runing" flag is cleared.
	 */
	protected void reset(Boolean canFinish) {
		resetButtonState();
		transformWizard.setCanFinish(canFinish);
		transformWizard.setCanContinue(false);
		clearContentComposite();
		executorResult = null;
		dtsService.shutdown(pluginParam);
		pluginParam = null;
		stopRefresh();
		getPluginer().clearLogListener();
		getPluginer().closeWriters();
		getPluginer().setData("runing", Boolean.FALSE);

	}

	@Override
	public boolean beforeNextPageShow() {
		// 重置
		reset(false);
		return true;
	}

	/**
	 * Stops the timer first so that no tick touches widgets being disposed. Shutdown runs only
	 * when a run parameter still exists, because reset may already have cleared it.
	 */
	public void dispose() {
		stopRefresh();
		if (dtsService != null && pluginParam != null) {
			dtsService.shutdown(pluginParam);
		}
		super.dispose();
	}

	/**
	 * Undoes what beforeExecute and afterTasksFinished changed on the container buttons, and turns
	 * close confirmation back on.
	 */
	private void resetButtonState() {
		// 禁用"查看错误数据"按钮
		if (viewErrorDataButton != null)
			viewErrorDataButton.setEnabled(false);
		// 设置上一步按钮可视
		backButton.setVisible(true);
		// 设置下一步按钮可视
		nextButton.setVisible(true);
		// 恢复确定按钮的文字
		finishButton.setText(oldFinishButtonText);
		// 恢复取消按钮的文字
		if (cancelButton != null)
			cancelButton.setText(oldCancelButtonText);

		((CommonWizard) getWizard()).setConfirmWhenClose(true);
	}

	/** 设置界面更新频率(毫秒) */
	public void setUpdatePeriod(int updatePeriod) {
		this.updatePeriod = updatePeriod;
	}

	public int getUpdatePeriod() {
		return updatePeriod;
	}

	/**
	 * Parses the "nl" system property at its first underscore. For example, "zh_CN" gives language
	 * "zh" and country "CN", "en" gives language "en" with an empty country, and "en_US_POSIX"
	 * gives country "US_POSIX". Without the property the JVM default locale is used.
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
		} else {
			return Locale.getDefault();
		}

	}

	public void afterCurrentPageShow() {
		// Must be set before any table row is painted, because getTaskColumnImage reads
		// locale.getLanguage().
		locale = getLocale();

		setNeedLoadConfig(false);

		// Attaching reuses the given id; otherwise the current time in milliseconds serves as the
		// new run's id.
		if (runningExecuteId > 0) {
			executeId = runningExecuteId;
		} else {
			this.executeId = System.currentTimeMillis();
		}

		// A parameter supplied through setPluginParam is kept; otherwise one is built for this
		// executeId.
		if (pluginParam == null) {
			this.pluginParam = getPluginer().getPluginParam(executeId);
		}
		// Runs before the content is initialised and before launching, so navigation is already
		// hidden and the refresh timer is already running when the first results arrive.
		beforeExecute();
		initContentComposite();

		// Only a new execution is started here, with the wizard's pluginer, which the service finds
		// registered. When attaching, the content is refreshed directly. If starting fails, the
		// page goes straight to the unsuccessful finished state.
		if (runningExecuteId <= 0) {
			try {
				IPluginer.registerPluginer(getPluginer());
				dtsService.execute(pluginParam, -1, null, null, 0);
			} catch (Exception e) {
				this.log.error("exeucte fail!", e);
				afterTasksFinished(false);
			}
		} else {
			// Passing null leaves analyzeTask unsearched but still triggers the one-time content
			// refresh.
			beforeTasksStarted(null);
		}

	}

	/**
	 * Puts the controls into the running state. stopRefresh discards any old timer so that
	 * timeExec(0, updatePeriod) starts on a fresh Timer and ticks at once, then every updatePeriod
	 * ms.
	 */
	protected void beforeExecute() {
		setDescription(Messages.getMessage("dts.page.description.result2"));
		stopButton.setEnabled(true); // 取消%s执行可用
		if (viewErrorDataButton != null)
			viewErrorDataButton.setEnabled(false);

		if (backButton != null && !backButton.isDisposed()) {
			backButton.setVisible(false);// "上一步"不可见
		}
		if (nextButton != null && !nextButton.isDisposed()) {
			nextButton.setVisible(false);// "下一步"不可见
		}
		if (finishButton != null && !finishButton.isDisposed()) {
			finishButton.setVisible(false);// "确定"不可见
		}

		if (cancelButton != null) {
			cancelButton.setEnabled(false);
			cancelButton.setText(Messages.getMessage("menu.exit")); // 退出
		}
		if (reExecuteButton != null) {
			reExecuteButton.setEnabled(false);
		}
		modifyParamButton.setEnabled(true);
		getPluginer().setData("runing", true);
		stopRefresh();
		timeExec(0, updatePeriod);
	}

	/**
	 * Safe to call repeatedly; both fields are null afterwards, whatever state they were in
	 * before.
	 */
	private void stopRefresh() {
		try {
			if (refreshTask != null) {
				refreshTask.cancel();
				refreshTask = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

		} catch (Exception e) {

		}
	}

	/**
	 * A period of zero creates a one-shot task flagged as last. For example, timeExec(2000, 0)
	 * runs the final refresh once after 2 s, while timeExec(0, 500) ticks immediately and then
	 * every 500 ms.
	 */
	private void timeExec(long delay, long period) {
		if (refreshTask != null) {
			refreshTask.cancel();
		}
		refreshTask = null;
		refreshTask = new RefreshTask(period == 0);

		// A daemon timer, so it never keeps the JVM alive on its own.
		if (timer == null)
			timer = new Timer(true);

		if (period > 0)
			timer.schedule(refreshTask, delay, period);
		else
			timer.schedule(refreshTask, delay);
	}

	// 任务开始执行前
	protected void beforeTasksStarted(final List<ITask> tasks) {
		// Records the first ANALYZE_TABLE task. The search runs only while none has been recorded,
		// so a later start keeps the earlier task.
		if (analyzeTask == null && tasks != null) {
			for (ITask task : tasks) {
				// 任务类型 1 为分析任务
				if (task.getTaskType() == TaskType.ANALYZE_TABLE) {
					analyzeTask = (BaseAnalyzeTask) task;
					break;
				}
			}
		}
		// Posted with asyncExec so the widget updates run on the SWT display thread, whichever
		// thread called this method.
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					refreshBeforeTasksStarted(tasks);
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Runs at most once per page instance. The flag is set even when the update throws, so a
	 * failed first update is not retried from here.
	 */
	protected void refreshBeforeTasksStarted(final List<ITask> tasks) {
		if (hasRefreshBeforeTasksStarted) {
			return;
		}
		try {
			// 更新所有控件属性信息
			updateContentComposite();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		hasRefreshBeforeTasksStarted = true;
	}

	protected void refreshAfterTasksFinished(boolean successful) {

	}

	protected void afterTasksFinished(final boolean successful) {
		// Cleared at once on the calling thread; all widget changes are posted to the display
		// thread below.
		getPluginer().setData("runing", false);
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					refreshAfterTasksFinished(successful);

					// 如果有"查看错误数据"按钮，则启用，即有可能出现错误数据
					if (viewErrorDataButton != null) {
						viewErrorDataButton.setEnabled(true);
					}
					// Close confirmation stays on only after a failure, and the wizard may
					// continue only after a success.
					transformWizard.setConfirmWhenClose(!successful);
					transformWizard.setCanContinue(successful);
					transformWizard.setCanFinish(false);
					// 确定按钮更改文字为继续或上一步
					finishButton.setText(successful ? Messages.getMessage("common.button.continue") : backButton.getText());
					finishButton.setVisible(true);
					nextButton.setEnabled(false);// 下一步不可用
					if (cancelButton != null)
						cancelButton.setEnabled(true);
					stopButton.setEnabled(false); // 取消%s执行不可用
					modifyParamButton.setEnabled(false);
					if (reExecuteButton != null)
						reExecuteButton.setEnabled(!successful);// 如果成功了，那么该按钮禁用

					// Flushes pending paints so the new button states appear immediately.
					Display.getCurrent().update();

					// Outside a dialog container, a successful run disposes the wizard button bar
					// and separator, and layout(true) reflows the space they occupied.
					if (!isDialogContainer() && successful) {
						CommonWizardDialogForm wizardDialogForm = (CommonWizardDialogForm) getContainer();
						Composite parentComposite = wizardDialogForm.getButtonBar().getParent();
						wizardDialogForm.getButtonBar().dispose();
						wizardDialogForm.getSeparator().dispose();
						parentComposite.layout(true);
					}
					// 界面描述文字
					setDescription(Messages.getMessage("dts.page.description.result.finish2"));
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * beforePreviousPageShow goes through this method, so its "Object" check can only match when
	 * no "Config" page exists.
	 */
	public IWizardPage getPreviousPage() {
		// 存在Config页面时，上一页为Config页面
		if (getWizard().getPage("Config") != null) {
			return getWizard().getPage("Config");
		}
		return super.getPreviousPage();
	}

	protected List<ITask> getCancelTasks() {
		return null;
	}

	/**
	 * Only RUNNING or WAITING tasks are cancelled; any other status is silently ignored. The task
	 * is sent as a one-element list.
	 */
	protected void cancelTask(CommonTableViewer table, int row) {
		DtsShowableTask task = (DtsShowableTask) table.getElement(row);
		if (task.getTaskStatus() != TaskStatus.RUNNING && task.getTaskStatus() != TaskStatus.WAITING)
			return;
		try {
			dtsService.cancel(pluginParam, Arrays.asList(task));
		} catch (Exception e) {
			ExceptionDialog.showCommonException(getShell(), Messages.getMessage("dts.page.baseExecutePage.error.cancel"), e);
		}
	}

	/**
	 * Receives an empty sql when RedoTaskAction decides no SQL editing is needed.
	 */
	protected void redoTask(CommonTableViewer table, int row, String sql) {

	}

	/**
	 * 获取任务各列的显示文字:1：表，2：状态，3：信息，4：是否含大字段，5：行数，6：耗时
	 * 
	 * @param columnIndex
	 * @return
	 */
	protected Object getTaskColumnText(Object object, int columnIndex) {
		// Column 0 carries only an icon, so it falls through to the empty string.
		ITask task = (ITask) object;
		switch (columnIndex) {
		case 1:
			return task.getTaskName();
		case 2:
			return Globals.getTaskStatusStr(task.getTaskStatus()); // 执行状态
		case 3:
			return Globals.getTaskMessage(getPluginer().getPluginType(), task); // 执行信息
		case 4:
			// The LOB flag is shown only for copy-data tasks that are running or finished:
			// strYN[0] when the task has LOBs, strYN[1] otherwise.
			if (task.getTaskStatus() != TaskStatus.RUNNING && task.getTaskStatus() != TaskStatus.FINISHED)
				return "";
			if (!(task instanceof BaseCopyDataTask))
				return "";
			return ((BaseCopyDataTask) task).hasLob() ? StringUtil.strYN[0] : StringUtil.strYN[1];
		case 5:
			if (task.getTaskStatus() != TaskStatus.RUNNING && task.getTaskStatus() != TaskStatus.FINISHED)
				return "";
			if (!(task instanceof BaseCopyDataTask) || !((BaseCopyDataTask) task).isShowNum())
				return "";
			// A row count of -1 means the rows have not been counted yet. A finished task then
			// shows 0 and a running one shows the query message. Any other count uses the default
			// locale's grouping, for example 1,234,567 in an English locale.
			long row_num = ((BaseCopyDataTask) task).getRowNum();
			DecimalFormat df = new DecimalFormat();
			if (row_num == -1) {
				if (task.getTaskStatus() == TaskStatus.FINISHED) {
					return df.format(0);
				}
				return Messages.getMessage("info.query");
			}
			return df.format(row_num);
		case 6:
			// A running task shows the time from its start until now, so the value grows on every
			// refresh. Any other status falls through and gets an empty string.
			if (task.getTaskStatus() == TaskStatus.FINISHED)
				return BaseExecutor.getTimeStr(task.getEndTime() - task.getStartTime());
			if (task.getTaskStatus() == TaskStatus.RUNNING)
				return BaseExecutor.getTimeStr(System.currentTimeMillis() - task.getStartTime());
		default:
		}
		return "";
	}

	/**
	 * Shows values the DtsShowableTask already holds as formatted text. Column 7 falls back to the
	 * "local" label when the task has no source.
	 */
	protected Object getShowableTaskColumnText(Object object, int columnIndex) {
		DtsShowableTask task = (DtsShowableTask) object;
		switch (columnIndex) {
		case 1:
			return task.getTaskName();
		case 2:
			return Globals.getTaskStatusStr(task.getTaskStatus()); // 执行状态
		case 3:
			return task.getStatusMsg(); // 执行信息
		case 4:
			return task.getLob();
		case 5:
			return task.getRowNum();
		case 6:
			return task.getTimeStr();
		case 7:
			if (CStringUtil.isNotEmpty(task.getSource()))
				return task.getSource();
			return Messages.getMessage("dts.page.executeSimplePage.remote.source.local");
		}
		return "";
	}

	/**
	 * 获取任务列的图标：第0列为状态图标，第3列为信息图标
	 * 
	 * @param taskStatus
	 * @param warn
	 * @param columnIndex
	 * @return
	 */
	protected Image getTaskColumnImage(TaskStatus taskStatus, Object warn, int columnIndex) {
		// Column 0 maps status to an icon. Column 3 shows the detail icon for ERROR or CANCELED
		// and the warning icon when warn is non-null. In an English locale both cases use the
		// English detail image.
		if (columnIndex == 0) {
			switch (taskStatus) {
			case WAITING:
				return waitingImage;
			case RUNNING:
				return executingImage;
			case ERROR:
				return errorImage;
			case CANCELED:
				return cancelImage;
			case FINISHED:
				return finishImage;
			}
		} else if (columnIndex == 3) {
			boolean en = Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
			if (taskStatus == TaskStatus.ERROR || taskStatus == TaskStatus.CANCELED) {
				return en ? ImageFactory.getImage(Images.VIEW_DETAIL_INFO_EN) : ImageFactory.getImage(Images.VIEW_DETAIL_INFO);
			} else if (warn != null)
				return en ? ImageFactory.getImage(Images.VIEW_DETAIL_INFO_EN) : ImageFactory.getImage(Images.VIEW_WARNING_INFO);
		}
		return null;
	}

	/**
	 * 刷新执行结果状态文字
	 */
	protected void updateStatusLabel() {
		// Nothing is shown until an executor result exists.
		if (statusLabel == null)
			return;
		if (executorResult == null) {
			return;
		}
		statusLabel.setText(ReportGenerator.getExecuteResultStr(executorResult));
	}

	/**
	 * 远程刷新数据
	 * 
	 * @throws Throwable
	 */
	protected void refreshData() throws Throwable {

	}

	/**
	 * The shell is checked when the runnable actually runs, because the page may have been closed
	 * between posting and execution.
	 */
	protected void mainAsyncExec(CMiscUtil.ThrowableExecute execute) {
		getShell().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (getShell() == null) {
					return;
				}
				if (getShell().isDisposed())
					return;
				MiscUtil.execute(execute);
			}
		});

	}

	protected void remoteRefresh() {

	}

	@Override
	protected boolean isDialogContainer() {
		if (!showDialoginfo)
			return false;
		return super.isDialogContainer();
	}

	public void setShowDialoginfo(boolean showDialoginfo) {
		this.showDialoginfo = showDialoginfo;
	}

	/**
	 * Cancels the task on the row of the first selected cell.
	 */
	class CancelTaskAction extends Action {

		private CommonTableViewer table;

		public CancelTaskAction(CommonTableViewer table) {
			String message = Messages.getMessage("common.button.canceldts21", new Object[] { getExecuteType() }); // 取消%s执行
			setText(message);
			setToolTipText(message);
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.CANCEL));
			setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.CANCEL));
			this.table = table;
		}

		@Override
		public void run() {
			Point[] selectedCells = table.getSelectedCells();
			if (selectedCells.length == 0)
				return;
			cancelTask(table, selectedCells[0].y);
		}

	}

	/**
	 * Opens the parameter dialog only when the selected row holds an ANALYZE_TABLE task; any other
	 * task is ignored.
	 */
	class ModifyParamAction extends Action {
		private CommonTableViewer table;

		public ModifyParamAction(CommonTableViewer table) {
			String message = Messages.getMessage("dts.page.baseExecutePage.button.modifyParam", new Object[] { getExecuteType() }); // 修改参数
			setText(message);
			setToolTipText(message);
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.EDIT));
			setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.EDIT));
			this.table = table;
		}

		@Override
		public void run() {
			Point[] selectedCells = table.getSelectedCells();
			if (selectedCells.length == 0)
				return;
			ITask task = (ITask) table.getElement(selectedCells[0].y);
			// 只对分析任务修改参数
			if (task.getTaskType() != TaskType.ANALYZE_TABLE)
				return;
			ModifyParamDialog dlg = new ModifyParamDialog(getShell(), getPluginer(), pluginParam, BaseExecutePage.this);
			dlg.open();
		}
	}

	/**
	 * Storage tasks of the analyze, depend or copy types, and those from non-transform plugins,
	 * are redone at once with empty SQL. Other storage tasks first open an SQL editor whose OK
	 * calls redoTask with the edited statement. Any other element is redone directly.
	 */
	class RedoTaskAction extends Action {

		private CommonTableViewer table;

		public RedoTaskAction(CommonTableViewer table) {
			String message = Messages.getMessage("dts.page.ExecutePage.action.redo"); // 重做
			setText(message);
			setToolTipText(message);
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.REVERT));
			setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.REVERT));
			this.table = table;
		}

		@Override
		public void run() {
			final Point[] selectedCells = table.getSelectedCells();
			if (selectedCells.length == 0)
				return;
			Object selected = table.getSelectionElements()[0];
			if (selected instanceof StorageTask) {
				StorageTask task = (StorageTask) selected;
				// 这些任务类型及非迁移任务不需要编辑SQL，直接重做
				if (task.getTaskType() == TaskType.ANALYZE_TABLE || task.getTaskType() == TaskType.ANALYZE_DEPEND || task.getTaskType() == TaskType.COPY_DATA
				        || task.getPluginType() != PluginType.TRANSFORM.ordinal()) {
					redoTask(table, selectedCells[0].y, "");
				} else {
					FailTaskSqlDialog dlg = new FailTaskSqlDialog(getShell(), task, getPluginer()) {
						@Override
						protected void afterok(String sql) {
							BaseExecutePage.this.redoTask(RedoTaskAction.this.table, selectedCells[0].y, sql);
						}

						@Override
						protected void createButtonsForButtonBar(Composite parent) {
							super.createButtonsForButtonBar(parent);
							// Relabels the editor's OK button as the redo action.
							getOkButton().setText(Messages.getMessage("dte.task.result.dialog.button.redo")); // 重做
						}

					};
					dlg.open();
				}
			} else {
				redoTask(table, selectedCells[0].y, "");
			}
		}
	}

	/**
	 * Runs on the timer thread. A non-last tick polls for completion; the one-shot last tick stops
	 * the timer and reports the final outcome.
	 */
	class RefreshTask extends TimerTask {

		// 标记是否是最后一次执行
		private boolean last = false;

		public RefreshTask(boolean last) {
			this.last = last;
		}

		public void run() {
			Thread thread = Thread.currentThread();
			// Gives the timer thread a fixed name so it can be recognised in logs and thread
			// dumps.
			thread.setName("DMDTS-PAGE-REFRESH-THREAD");
			try {
				refreshData();
			} catch (Throwable e) {
				// A failed fetch stops periodic refresh and asks the user whether to retry,
				// mentioning an agent check when agents are configured; confirming restarts the
				// periodic timer. The return skips the content update.
				log.error("refresh task fail!", e);
				stopRefresh();
				mainAsyncExec(() -> {
					boolean result = SimpleMessageDialog
					        .openConfirm(getShell(),
					                Messages.getMessage("dts.page.refresh.fail.confirmRefresh",
					                        new Object[] { (getPluginer().getMetaData().getConfig().dtsAgentInfos.getValue() != null
					                                && getPluginer().getMetaData().getConfig().dtsAgentInfos.getValue().length > 0)
					                                        ? Messages.getMessage("dts.page.refresh.fail.confirmRefresh_checkAgent")
					                                        : "" }));
					if (result)
						timeExec(0, updatePeriod);

				});
				return;
			}

			mainAsyncExec(() -> {
				updateContentComposite();
			});

			if (last) {
				stopRefresh();
				// executorResult must be non-null here; it was non-null when the tick before
				// scheduled this final one.
				afterTasksFinished(executorResult.isSuccessful());
			} else {
				if (executorResult != null) {
					// When the run is finished and no redo is active, timeExec cancels this
					// periodic task and schedules a single last tick 2 s later. For example, with
					// a 500 ms period, the tick that first sees the run finished ends polling, and
					// the final refresh runs 2 s after it.
					if (executorResult.isFinished() && !retring) {
						// 停掉周期刷新,2s后做最后一次刷新
						timeExec(2000, 0);
					}
				}
			}
		}
	}

	/**
	 * Start events are forwarded to beforeTasksStarted. The finish callback does nothing, because
	 * completion is detected by RefreshTask polling executorResult.
	 */
	class ExecutorListener implements ITaskExecutorListener {

		@Override
		public void executeStarted(final List<ITask> tasks) {
			beforeTasksStarted(tasks);
		}

		@Override
		public void executeFinished(final boolean successful) {
		}
	}
}
