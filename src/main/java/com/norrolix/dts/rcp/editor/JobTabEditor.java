/*
 * Provides the editor for one job of a project: two tables list the job's transforms and
 * schedules, a log tab shows run output, and a tool bar runs, stops, saves and reloads. Saving
 * writes the table rows into the job through TransformService.modifyJob. Dirty state comes from
 * comparing two text renderings built by getJobStr: a saved snapshot, and a current one that is
 * recomputed on each configuration change. Every table edit rebuilds the transform-to-schedule
 * pairs and hands them to a per-editor ScheduleEngine, which runs each scheduled transform through
 * an ExecutorWorker whose log entries feed the log tab. createPartControl must create the engine
 * before refresh, because refresh and the button-state logic both read it.
 */
package com.norrolix.dts.rcp.editor;

import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.config.IConfigurationListener;
import com.norrolix.dts.core.gui.DtsLogTabItem;
import com.norrolix.dts.core.log.DtsLog;
import com.norrolix.dts.core.log.ILogListener;
import com.norrolix.dts.core.model.DtsLogType;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.transformer.ExecutorWorker;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.rcp.dialog.HistoryDialog;
import com.norrolix.dts.rcp.dialog.ScheduleDialog;
import com.norrolix.dts.rcp.dialog.TransformOrScheduleSelectDialog;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.model.TransformScheduleMapping;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.rcp.view.navigator.tree.action.OpenFileAction;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.dts.schedule.ScheduleEngine;
import com.norrolix.dts.schedule.ScheduleListener;
import com.norrolix.manager.model.Property;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.editor.EditorPartBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;

/**
 * The parts below are inner classes so they can reach the editor's tables, engine, service and log
 * tab directly.
 */
public class JobTabEditor extends EditorPartBase {
	public static final String ID = "com.norrolix.dts.rcp.editor.JobEditor";
	

	private Project project;
	private Job job;


	public TransformService transformService = TransformService.getInstance();

	
	protected JobEditorInput input;
	/**
	 * Saved snapshot from getJobStr, taken in refresh and after each save; currentText is
	 * recomputed by the configuration listener, and isDirty compares the two.
	 */
	private String orginalText;
	private String currentText;
	private final Image runImage = ImageFactory.getImage(Images.START);
	private final Image rundisabledImage = ImageFactory.getImage(Images.START_DISABLEED);
	private final Image stopImage = ImageFactory.getImage(Images.STOP);
	private final Image stopdisabledImage = ImageFactory.getImage(Images.STOP_DISABLEED);

	private final Image saveImage = ImageFactory.getImage(Images.SAVE);
	private final Image refreshImage = ImageFactory.getImage(Images.REFRESH);
	private final Image messageImage = ImageFactory.getImage(Images.MESSAGE);
	/**
	 * Registered with the TransformService at the end of createPartControl and removed first in
	 * dispose, so fireConfigChanged calls after table edits reach it.
	 */
	private IConfigurationListener jobConfigurationListener;

	private ToolItem runItem;
	private ToolItem stopItem;
	private ToolItem saveItem;
	private ToolItem refreshItem;
	
	/**
	 * One engine per editor, bound to the input's project; created in createPartControl before
	 * anything reads it.
	 */
	private ScheduleEngine scheduleEngine;


	private DtsLogTabItem logTablItem;
	private PluginAndScheduleComposite pluginComp;
	private PluginAndScheduleComposite scheduleComp;
	/**
	 * Passed as the entry limit each time run initialises the log tab.
	 */
	private static final int MAX_LOG_COUNT = 1000;
	

	public JobTabEditor() {
		logListener = new LogListener();
		jobConfigurationListener = new JobConfigurationListener();

	}

	/**
	 * The listener keeps the run and stop items in step with the engine and performs the work of
	 * each scheduled transform.
	 */
	private void initScheduleEngine() {
		scheduleEngine = new ScheduleEngine(input.getProject());
		scheduleEngine.addScheduleListener(new ScheduleListener() {
			@Override
			public void scheduleStarted() {
				runItem.setEnabled(!scheduleEngine.isStarted());
			}

			@Override
			public void scheduleStopped() {
				// The editor's dispose stops the engine after its tool bar is gone.
				if (!stopItem.isDisposed()) {
					stopItem.setEnabled(scheduleEngine.isStarted());
					runItem.setEnabled(!scheduleEngine.isStarted());
				}
			}

			@Override
			public void transformScheduled(Plugin transform) {
				// The project is looked up by id among the service's project list; if no project
				// matches, the transform is skipped without any log entry.
				long projectId = transform.getProjectId();
				Map<Long, Project> projectMap=new HashMap<>();
				Project project = projectMap.get(projectId);
				if(project == null) {
					TransformService transformService = TransformService.getInstance();
					List<Project> projects = transformService.getProjects(null);
					for(Project p : projects) {
						if(p.getId() == projectId) {
							project = p;
							break;
						}
					}
					if (project == null) {
						return;
					}
				}
				Paths paths = new Paths(project.getName(), transform.getId(), transform.getType());
				// One timestamp goes to both Paths and PluginParam, so the worker's files and its
				// parameters describe the same execution.
				long executeTime = System.currentTimeMillis();
				paths.setExecuteTime(executeTime);
				PluginParam pluginParam = new PluginParam(project.getName(), transform.getType(), transform.getId(), executeTime, null);
				pluginParam.setPluginId(transform.getPluginId());
				pluginParam.setMaxSaveHistory(transform.getMaxSaveHistoryCount());
				// Kept so stop() can cancel the execution in progress; each later firing
				// overwrites it.
				runningPluginParam = pluginParam;
				ExecutorWorker worker = new ExecutorWorker(pluginParam, paths.getXmlFilePath(), paths);
				worker.setName(transform.getName());
				worker.setLogListener(logListener);
				worker.setRefreshInteval(updatePeriod);
				// With async false, run() executes the transform in the calling thread and returns
				// when it ends, so the finish message below follows the worker's own log output.
				worker.setAsync(false);
				worker.setClear(true);
				worker.run();
				logListener.logInfo(new DtsLog(DtsLogType.INFO, Messages.getMessage("schedule.transform.message.finish", transform.getName(), Globals.getPluginTypeName(transform.getType())), null, null, null));
			}

			@Override
			public void changeState(boolean hasSchedule) {
			}
			
		});
	}

	/**
	 * Builds the tool bar, split panes and tabs, then loads the job. The input must be read and
	 * the engine created before refresh runs, since refresh and refreshButtonStatus read the
	 * engine.
	 */
	public void createPartControl(Composite parent) {
		input = (JobEditorInput) getEditorInput();
		initScheduleEngine();
		setPartName(input.getName());
		project = input.getProject();
		job = input.getJob();


		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);

		Composite toolComposite = new Composite(parent, SWT.NONE);
		toolComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		rowLayout.spacing = 0;
		toolComposite.setLayout(rowLayout);
		ToolBar toolBar = new ToolBar(toolComposite, SWT.FLAT | SWT.HORIZONTAL);
		RowData rowData = new RowData();
		toolBar.setLayoutData(rowData);
		runItem = new ToolItem(toolBar, SWT.PUSH);
		runItem.setToolTipText(Messages.getMessage("editor.job.item.run"));
		runItem.setImage(runImage);
		runItem.setDisabledImage(rundisabledImage);
		runItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				run();
			}
		});
		stopItem = new ToolItem(toolBar, SWT.PUSH);
		stopItem.setToolTipText(Messages.getMessage("editor.job.item.stop"));
		stopItem.setImage(stopImage);
		stopItem.setDisabledImage(stopdisabledImage);
		stopItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stop();
			}
		});
		// Nothing runs when the editor opens, so only run starts enabled.
		stopItem.setEnabled(false);

		saveItem = new ToolItem(toolBar, SWT.PUSH);
		saveItem.setToolTipText(Messages.getMessage("editor.job.item.save"));
		saveItem.setImage(saveImage);
		saveItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unlike doSave, this path does not fire PROP_DIRTY itself; it resets both
				// snapshots and fires a config change, and the editor's own listener then
				// recomputes currentText and sends the dirty notification.
				save();
				try {
					orginalText = getJobStr();
				} catch (Exception e1) {
					orginalText = "";
				}
				currentText = orginalText;
				transformService.fireConfigChanged();
			}
		});
		refreshItem = new ToolItem(toolBar, SWT.PUSH);
		refreshItem.setToolTipText(Messages.getMessage("common.button.refresh"));
		refreshItem.setImage(refreshImage);
		refreshItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});
		toolBar.layout();

		// Vertical split: the transform and schedule tables side by side on top, and the log tab
		// below.
		SplitComposite splitComposite = new SplitComposite(parent, SWT.VERTICAL);
		splitComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		SplitComposite upSplitComposite = new SplitComposite(splitComposite, SWT.HORIZONTAL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		upSplitComposite.setLayoutData(gridData);

		// The same composite class hosts either table. The function creates the viewer inside it,
		// and the flag decides which table the actions act on and whether the history action
		// appears.
		pluginComp = new PluginAndScheduleComposite(upSplitComposite,Messages.getMessage("editor.job.tab.transform"),(comp) -> new PluginTableViewer(comp),false);
		scheduleComp = new PluginAndScheduleComposite(upSplitComposite,Messages.getMessage("editor.job.tab.schedule"),(comp) -> new ScheduleTableViewer(comp),true);
		upSplitComposite.setDivideLocation(0.5);
		upSplitComposite.setFirstControl(pluginComp);
		upSplitComposite.setSecondControl(scheduleComp);
		
		CommonTabFolder infoTabFolder = new CommonTabFolder(splitComposite, SWT.BORDER | SWT.TOP | SWT.NO_BACKGROUND | SWT.FLAT);
		layout = new GridLayout();
		infoTabFolder.setLayout(layout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		infoTabFolder.setLayoutData(gridData);
		infoTabFolder.setTabImage(messageImage);
		infoTabFolder.setActive(true);
		logTablItem = new DtsLogTabItem(infoTabFolder);
		logTablItem.setText(Messages.getMessage("editor.job.tab.info"));
		infoTabFolder.select(logTablItem);

		// The top pane gets 60% of the height and the log tab the rest.
		splitComposite.setDivideLocation(0.6);
		splitComposite.setFirstControl(upSplitComposite);
		splitComposite.setSecondControl(infoTabFolder);

		// Fills both tables from the stored job and takes the snapshot used by isDirty.
		this.refresh();

		// Registration follows refresh, so the first configuration change is compared against the
		// snapshot of the loaded job.
		if (!StringUtil.isEmpty(orginalText))
			try {
				transformService.addConfigurationListener(jobConfigurationListener);
			} catch (Exception e1) {
			}
		WorkbenchManager.setHelp(parent, getHelp());
	}

	/**
	 * Opens the selection dialog with the rows already listed. On OK the selection joins the
	 * table, the config change marks the editor dirty, and the engine receives the rebuilt pairs.
	 */
	private void addPlugin() {
		Object[] existsTransform = pluginComp.getTable().getElements();
		TransformOrScheduleSelectDialog  selectDialog = new TransformOrScheduleSelectDialog(pluginComp.getTable().getTable().getShell(), existsTransform, project, true);
		if (selectDialog.open() == Dialog.OK) {
			pluginComp.getTable().add(selectDialog.getSelected());
			transformService.fireConfigChanged();
			// Pairs are rebuilt from the full contents of both tables, not just from the added
			// rows.
			List<TransformScheduleMapping> transformScheduleMappings = getTransformScheduleMappings();
			scheduleEngine.setTransformScheduleMappings(transformScheduleMappings);
			scheduleEngine.refresh();
			pluginComp.refreshButtonStatus();
		}
	}

	private void addSchedule() {
		Object[] existsSchedule = scheduleComp.getTable().getElements();
		TransformOrScheduleSelectDialog selectDialog = new TransformOrScheduleSelectDialog(scheduleComp.getTable().getTable().getShell(), existsSchedule, project, false);
		if (selectDialog.open() == Dialog.OK) {
			scheduleComp.getTable().add(selectDialog.getSelected());
			transformService.fireConfigChanged();

			// 数据改变
			List<TransformScheduleMapping> transformScheduleMappings = getTransformScheduleMappings();
			scheduleEngine.setTransformScheduleMappings(transformScheduleMappings);
			scheduleEngine.refresh();
			scheduleComp.refreshButtonStatus();
		}
	}

	/**
	 * The flag chooses the schedule table or the transform table. Every selected row is removed;
	 * with nothing selected an error dialog is shown and nothing changes.
	 */
	private void doDel(boolean schedule) {
		PluginAndScheduleComposite  comp = (schedule?scheduleComp:pluginComp);
		CommonTableViewer tableViewer = comp.getTable();
		Object[] elements = tableViewer.getSelectionElements();
		if (elements == null || elements.length == 0) {
			SimpleMessageDialog.openError(tableViewer.getTable().getShell(), 
					Messages.getMessage("dts.error.noselectObject",Messages.getMessage("dts.job.action.del")));
			return;
		}
		tableViewer.remove(elements);
		tableViewer.refresh();
		transformService.fireConfigChanged();
		// 数据改变
		List<TransformScheduleMapping> transformScheduleMappings = getTransformScheduleMappings();
		// Pairs that involved removed rows are absent from the rebuilt list, so once the engine is
		// refreshed it no longer schedules them.
		scheduleEngine.setTransformScheduleMappings(transformScheduleMappings);
		scheduleEngine.refresh();
		comp.refreshButtonStatus(); 
	}

	/**
	 * Acts on the first selected row only. A transform opens in its own editor; a schedule opens
	 * ScheduleDialog, and on OK its row is replaced by the dialog's schedule.
	 */
	private void doConfig(boolean isSchedule) {
		PluginAndScheduleComposite  comp = (isSchedule?scheduleComp:pluginComp);
		CommonTableViewer tableViewer = comp.getTable();
		Object[] elements = tableViewer.getSelectionElements();
		if (elements == null || elements.length == 0) {
			SimpleMessageDialog.openError(tableViewer.getTable().getShell(), 
					Messages.getMessage("dts.error.noselectObject",Messages.getMessage("dts.job.action.config")));
			return;
		}
		if(!isSchedule) {
			Plugin transform = (Plugin)elements[0];
			OpenFileAction.openEditor(project, transform);
		}else {
			Schedule schedule = (Schedule)elements[0];
			ScheduleDialog dlg = new ScheduleDialog(schedule,project,2);
			if(dlg.open()==Dialog.OK) {
				tableViewer.remove(schedule);
				tableViewer.add(dlg.getSchedule());
			}
		}
	}
	
	/**
	 * Always reads the transform table and uses only the first selected transform. The history is
	 * keyed by plugin type, id and project name.
	 */
	private void doViewHistory() {
		PluginAndScheduleComposite  comp = pluginComp;
		CommonTableViewer tableViewer = comp.getTable();
		Object[] elements = tableViewer.getSelectionElements();
		if (elements == null || elements.length == 0) {
			SimpleMessageDialog.openError(tableViewer.getTable().getShell(), 
					Messages.getMessage("dts.error.noselectObject",Messages.getMessage("dts.job.action.history")));
			return;
		}
		Plugin plugin = (Plugin)elements[0];
	    HistoryDialog dlg = new HistoryDialog(tableViewer.getTable().getShell(),plugin.getType(),plugin.getId(), project.getName(), plugin.getName(), null);
	    dlg.open();
	}

	/**
	 * Pairs every transform with every schedule as a cross product, so 2 transforms and 3
	 * schedules give 6 mappings, and either table being empty gives none. Schedule ids are strings
	 * parsed as long, so a non-numeric id throws NumberFormatException here.
	 */
	private List<TransformScheduleMapping> getTransformScheduleMappings() {
		List<TransformScheduleMapping> transformScheduleMappings = new ArrayList<>();
		for (Object transform : pluginComp.getTable().getElements()) {
			for (Object schedule : scheduleComp.getTable().getElements()) {
				TransformScheduleMapping mapping = new TransformScheduleMapping();
				mapping.setTransformId(((Plugin)transform).getId());
				mapping.setScheduleId(Long.parseLong(((Schedule)schedule).getId()));
				transformScheduleMappings.add(mapping);
			}
		}
		return transformScheduleMappings;
	}

	/**
	 * The engine gets the pairs and the log listener before start, so the first firing already
	 * logs to the tab. The log tab is reset with MAX_LOG_COUNT, and a display timer is queued to
	 * repaint it every updatePeriod milliseconds while the engine runs.
	 */
	private void run() {
		List<TransformScheduleMapping> transformScheduleMappings = getTransformScheduleMappings();
		scheduleEngine.setTransformScheduleMappings(transformScheduleMappings);
		scheduleEngine.setLogListener(logListener);
		IPluginer pluginer = null;
		logTablItem.init(pluginer, MAX_LOG_COUNT);
		logTablItem.getParent().getDisplay().timerExec(updatePeriod, new LogCompositeUpdater());
		scheduleEngine.start();
		
		runItem.setEnabled(false);
		stopItem.setEnabled(true);

		// refreshButtonStatus reads isStarted, so it must follow start to disable add, delete and
		// config.
		pluginComp.refreshButtonStatus(); 
		scheduleComp.refreshButtonStatus(); 

	}

	/**
	 * Also called from dispose, so it must work when nothing is running and after the widgets are
	 * gone; then only the run and the engine are stopped. Cancel failures are ignored so the
	 * engine is still stopped and the buttons reset.
	 */
	private void stop() {
		// runningPluginParam stays null until a scheduled transform fires; the cancel goes through
		// DtsApiService.
		if (runningPluginParam != null) {
			try {
				service.cancel(runningPluginParam,null);
			} catch (Exception e) {
			}
		}
		scheduleEngine.stop();
		// After dispose the tool items are gone, and returning here keeps stop from touching
		// disposed widgets.
		if (runItem.isDisposed()) {
			return;
		}
		
		runItem.setEnabled(true);
		stopItem.setEnabled(false);

		pluginComp.refreshButtonStatus(); 
		scheduleComp.refreshButtonStatus(); 
	}

	protected String getHelp() {
		return "com.norrolix.dts.DatatypeMapView";
	}

	/**
	 * Writes the tables into the job, then makes the saved and current snapshots equal, so isDirty
	 * turns false. If getJobStr throws, both snapshots become empty text.
	 */
	public void doSave(IProgressMonitor monitor) {
		save();
		try {
			orginalText = getJobStr();
		} catch (Exception e) {
			orginalText = "";
		}
		currentText = orginalText;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * Copies the rows, in table order, into the job's lists and persists them with modifyJob. A
	 * failure is shown in an error dialog and not rethrown, so doSave still takes its snapshot
	 * afterwards.
	 */
	public void save() {
		Object[] transformsObj=pluginComp.getTable().getElements();
		Object[] schedulesObj=scheduleComp.getTable().getElements();
		List<Plugin> transforms=new ArrayList<Plugin>();
		List<Schedule> schedules=new ArrayList<Schedule>();
		for(Object transform:transformsObj)
		{
			transforms.add((Plugin)transform);
		}
		for(Object schedule:schedulesObj)
		{
			schedules.add((Schedule)schedule);
		}
		job.setTransforms(transforms);
		job.setSchedules(schedules);
		try {
			transformService.modifyJob(job);
		} catch (Exception e) {
			SimpleMessageDialog.openError(getSite().getShell(), e.getMessage());
		}
	}

	public void doSaveAs() {
	}

	/**
	 * Dirty only when a current rendering exists and differs from the saved one; right after
	 * refresh or a save the two are equal.
	 */
	public boolean isDirty() {
		if (currentText == null) {
			return false;
		}
		if (!currentText.equals(orginalText)) {
			return true;
		}
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	/**
	 * Reloads the job by id from the service and replaces the in-memory job. Any unsaved table
	 * edits are lost and the reloaded tables become the saved snapshot. A null or empty list shows
	 * as an empty table.
	 */
	public void refresh() {

		// Reloads by id, so the project field must already be set.
		job = TransformService.getInstance().getJob(project, job.getId());
		// 填充计划列表
		scheduleComp.getTable().remove(scheduleComp.getTable().getElements());
		// Both tables are emptied first, and a null or empty list is set as an empty array.
		if (job.getSchedules() == null || job.getSchedules().size() == 0) {
			scheduleComp.getTable().setElements(new Schedule[] {});

		} else {
			scheduleComp.getTable().setElements(job.getSchedules().toArray(new Schedule[] {}));

		}
		scheduleComp.refreshButtonStatus(); 
		pluginComp.getTable().remove(pluginComp.getTable().getElements());
		if (job.getTransforms() == null || job.getTransforms().size() == 0) {
			pluginComp.getTable().setElements(new Plugin[] {});

		} else {
			pluginComp.getTable().setElements(job.getTransforms().toArray(new Plugin[] {}));

		}
		pluginComp.refreshButtonStatus(); 
		// The snapshot is taken after both tables are filled, because getJobStr reads the table
		// rows, not the job's lists.
		orginalText = getJobStr();
		currentText = orginalText;
		firePropertyChange(IEditorPart.PROP_DIRTY);
		// The engine's pairs follow the reloaded tables.
		scheduleEngine.setTransformScheduleMappings(getTransformScheduleMappings());
		scheduleEngine.refresh();

	}

	public String getCurrentText() {
		return currentText;
	}

	/**
	 * On each fireConfigChanged, this recomputes the current rendering from the tables and
	 * notifies the workbench. If rendering throws, the trace is printed, the previous currentText
	 * is kept and the notification is still sent.
	 */
	class JobConfigurationListener implements IConfigurationListener {
		@Override
		public void configChanged() {
			try {
				currentText = getJobStr();
			} catch (Exception e) {
				e.printStackTrace();
			}
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	/**
	 * Renders the job id, name and description, then each transform and schedule row in table
	 * order, joined with CRLF. In this class it serves as a comparison snapshot: reordering rows
	 * or changing a shown name makes the editor dirty, while fields not written here do not.
	 */
	public String getJobStr() {
		String text = "<job id=\"" + job.getId() + "\" name=\"" + job.getName() + "\">\r\n";
		text += " <description >\r\n";
		text += job.getDescription() + "\r\n";
		text += " </description >\r\n";
		text += " <job_transforms>\r\n";
		for (Object element : pluginComp.getTable().getElements()) {
			Plugin tran = (Plugin) element;
			text += "  <job_transform id=\"" + tran.getId() + "\" name=\"" + tran.getName() + "\">\r\n";
			text += "  </job_transform>\r\n";
		}
		text += " </job_transforms>\r\n";
		text += " <job_schedules>\r\n";
		for (Object element : scheduleComp.getTable().getElements()) {
			Schedule sch = (Schedule) element;
			text += "  <job_schedule id=\"" + sch.getId() + "\" name=\"" + sch.getName() + "\">\r\n";
			text += "  </job_schedule>\r\n";
		}
		text += " </job_schedules>\r\n";
		text += "</job>\r\n";
		return text;
	}

	/**
	 * Schedule table with name, timer text, enabled flag and description; only the enabled column
	 * is editable, through a read-only Y/N combo.
	 */
	class ScheduleTableViewer extends CommonTableViewer {

		private final String[] columnNames = { 
				Messages.getMessage("editor.job.jobTableViewer.col.name"),
				Messages.getMessage("editor.job.jobTableViewer.col.time"),
				Messages.getMessage("editor.job.jobTableViewer.col.abled"), 
				Messages.getMessage("editor.job.jobTableViewer.col.desc")};


		public ScheduleTableViewer(Composite parent) {
			super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
			initTableViewer();
		}

		private void initTableViewer() {
			setElements(columnNames, null);
			TableComboBoxCellEditor tableComboBoxCellEditor = new TableComboBoxCellEditor(getTable(), StringUtil.strYN,
					SWT.READ_ONLY);
			// Column 2 gets a combo offering the strYN entries.
			setCellEditor(2, tableComboBoxCellEditor);
			
			// Double-click runs the same schedule configuration as the config action.
			addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					doConfig(true);
				}
			});
		}

		/**
		 * The combo delivers an index: 0 enables the schedule and any other value disables it,
		 * matching getColumnText where an enabled schedule shows strYN[0]. The change is persisted
		 * at once through modifySchedule, separately from saving the job, and the cell receives
		 * the label at that index.
		 */
		protected void modify(Object element, int columnIndex, Object newValue) {
			if (columnIndex == 2) {
				Schedule schedule = (Schedule) element;
				schedule.setEnable(((Integer) newValue == 0));
				transformService.modifySchedule(schedule);
				if (newValue != null){
					super.modify(element, columnIndex, StringUtil.strYN[(int) newValue]);
				}else{
					super.modify(element, columnIndex, newValue);
				}
			} else {
				super.modify(element, columnIndex, newValue);
			}
		}

		protected Object getColumnText(Object element, int columnIndex) {
			String text = "";
			Schedule sche = (Schedule) element;
			switch (columnIndex) {
			case 0: {
				text = sche.getName();
				break;
			}
			case 1: {
				// Property turns the schedule's timer settings into display text.
				text = Property.getTimerInfomation(sche);
				break;
			}
			case 2: {
				// Enabled shows strYN[0] and disabled shows strYN[1].
				text = StringUtil.strYN[(sche.isEnable() ? 0 : 1)];
				break;
			}
			case 3: {
				text = sche.getDescription();
				break;
			}
			}
			return text;
		}

		public boolean isRowHeaderVisible() {
			return true;
		}

		/**
		 * Widths in pixels: 250 for name, 300 for timer text, 60 for the flag, 150 for
		 * description.
		 */
		protected int getColumnWidth(int columnIndex) {
			switch (columnIndex) {
			case 0: {
				return 250;
			}
			case 1: {
				return 300;
			}
			case 2: {
				return 60;
			}
			default: {
				return 150;
			}
			}
		}

		/**
		 * Only the enabled column accepts edits.
		 */
		protected boolean canModify(Object element, int columnIndex) {
			if (columnIndex == 2) {
				return true;
			}
			return false;
		}

	
		protected int getColumnStyle(int column) {
			if (column == 2) {
				return SWT.CENTER;
			}
			return SWT.LEFT;
		}
	}

	/**
	 * Transform table showing name, type name, kept history count and description; no cell is
	 * editable.
	 */
	class PluginTableViewer extends CommonTableViewer {

		private final String[] columnNames = { 
				Messages.getMessage("editor.job.jobTableViewer.col.name"),
				Messages.getMessage("editor.job.pluginTableViewer.col.type"), 
				Messages.getMessage("editor.job.pluginTableViewer.col.history"),
				Messages.getMessage("editor.job.jobTableViewer.col.desc")};


		public PluginTableViewer(Composite parent) {
			super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
			initTableViewer();
		}

		private void initTableViewer() {
			setElements(columnNames, null);
			
			// Double-click opens the selected transform, as the config action does.
			addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					doConfig(false);
				}
			});
		}

		protected void modify(Object element, int columnIndex, Object newValue) {
			super.modify(element, columnIndex, newValue);
		}

		protected Object getColumnText(Object element, int columnIndex) {
			String text = "";
			Plugin plugin = (Plugin) element;
			switch (columnIndex) {
			case 0: {
				text = plugin.getName();
				break;
			}
			case 1: {
				// Globals maps the numeric plugin type to its display name.
				text = Globals.getPluginTypeName(plugin.getType());
				break;
			}
			case 2: {
				// Shows the maximum number of history entries kept for the transform.
				text = String.valueOf(plugin.getMaxSaveHistoryCount());
				break;
			}
			case 3: {
				text = plugin.getDescription();
				break;
			}
			}
			return text;
		}

		public boolean isRowHeaderVisible() {
			return true;
		}

		protected int getColumnWidth(int columnIndex) {
			switch (columnIndex) {
			case 0: {
				return 250;
			}
			case 1: {
				return 100;
			}
			case 2: {
				return 220;
			}
			default: {
				return 150;
			}
			}
		}

		protected boolean canModify(Object element, int columnIndex) {
			return false;
		}

		
		/**
		 * The type is centred, the history count right-aligned and everything else left-aligned.
		 */
		protected int getColumnStyle(int column) {
			if (column == 1) {
				return SWT.CENTER;
			}
			if (column == 2) {
				return SWT.RIGHT;
			}
			return SWT.LEFT;
		}
	}

	/**
	 * The listener is removed first, so nothing recomputes dirty state during teardown. stop then
	 * cancels any run and stops the engine, skipping widget updates once the tool items are
	 * disposed. The log tab is cleared only while it still exists.
	 */
	public void dispose() {
		transformService.removeConfigurationListener(jobConfigurationListener);
		stop();
		if (!logTablItem.isDisposed()) {
			logTablItem.clear();
		}
		super.dispose();
	}

	@Override
	protected Control getControl() {
		return null;
	}

	/**
	 * Shared by both tables; the flag decides which add method runs.
	 */
	class AddAction extends ActionBase {
		private boolean isSchedule;
		public AddAction( boolean isSchedule) {
			super("", IAction.AS_UNSPECIFIED);
			this.setText(Messages.getMessage("dts.job.action.add"));
			this.setToolTipText(Messages.getMessage("dts.job.action.add"));
			this.setImageDescriptor(ImageFactory.getImageDescriptor(com.norrolix.tool.resource.image.Images.ADD));
			this.isSchedule=isSchedule;
		}
		public void run() {
			if(isSchedule) {
				addSchedule();
			}
			else {
				addPlugin();
			}
		}
	}
	/**
	 * The flag decides which table doDel removes selected rows from.
	 */
	class DelAction extends ActionBase {
		private boolean isSchedule;
		public DelAction( boolean isSchedule) {
			super("", IAction.AS_UNSPECIFIED);
			this.setText(Messages.getMessage("dts.job.action.del"));
			this.setToolTipText(Messages.getMessage("dts.job.action.del"));
			this.setImageDescriptor(ImageFactory.getImageDescriptor(com.norrolix.tool.resource.image.Images.DELETE));
			this.isSchedule=isSchedule;
		}
		public void run() {
			doDel(isSchedule);
		}
	}

	/**
	 * The flag decides whether the selected row opens as a transform or a schedule.
	 */
	class ConfigAction extends ActionBase {
		private boolean isSchedule;
		public ConfigAction( boolean isSchedule) {
			super("", IAction.AS_UNSPECIFIED);
			this.setText(Messages.getMessage("dts.job.action.config"));
			this.setToolTipText(Messages.getMessage("dts.job.action.config"));
			this.setImageDescriptor(ImageFactory.getImageDescriptor(com.norrolix.tool.resource.image.Images.EDIT));
			this.isSchedule=isSchedule;
		}
		public void run() {
			doConfig(isSchedule);
		}
	}

	/**
	 * Added only to the transform table's tool bar; it opens the history of the first selected
	 * transform.
	 */
	class HistoryAction extends ActionBase {
		public HistoryAction() {
			super("", IAction.AS_UNSPECIFIED);
			this.setText(Messages.getMessage("dts.job.action.history"));
			this.setToolTipText(Messages.getMessage("dts.job.action.history"));
			this.setImageDescriptor(ImageFactory.getImageDescriptor(com.norrolix.tool.resource.image.Images.VIEW_HISTORY));
		}
		public void run() {
			doViewHistory();
		}
	}
	
	/**
	 * One tab folder holding a single tab with the table, with the actions in a tool bar at the
	 * folder's top right. Each table selection re-evaluates which actions are enabled.
	 */
	class PluginAndScheduleComposite extends Composite{
		private CommonTabFolder folder;
		private CommonTableViewer tv;

		private AddAction addAction;
		private DelAction delAction ;
		private ConfigAction configAction;
		private HistoryAction historyAction=new HistoryAction();
		
		public PluginAndScheduleComposite(Composite parent,String title,Function<Composite, CommonTableViewer> createTableFun,boolean isSchedule) {
			super(parent, SWT.NONE);
			GridLayout layout = new GridLayout(1,false);
			layout.marginWidth=0;
			layout.marginHeight=0;
			this.setLayout(layout);
			GridData gd=new GridData(SWT.FILL, SWT.FILL, true, true);
			this.setLayoutData(gd);
			
			folder = new CommonTabFolder(this, SWT.BORDER | SWT.TOP | SWT.NO_BACKGROUND | SWT.FLAT);
			folder.setMaximizeVisible(false);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			folder.setLayoutData(gd);

			addTabToolBar(folder,isSchedule);
			
			CTabItem item1=new CTabItem(folder, SWT.NONE);
			item1.setText(title);
			
			Composite comp1 = new Composite(folder, SWT.FILL);
			layout = new GridLayout(1,false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			comp1.setLayout(layout);
			// The viewer is built inside the tab's composite by the supplied function and stored
			// in tv, where getTable and refreshButtonStatus reach it.
			this.tv=createTableFun.apply(comp1);
			tv.getTable().setLayoutData(gd);
			tv.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					refreshButtonStatus();
				}
			});
			item1.setControl(comp1);
			
			folder.select(item1);
		}
		/**
		 * The add, delete and config actions are created here and must exist before
		 * refreshButtonStatus runs. History is added only for transforms, and the tab height is
		 * recomputed to fit the tool bar.
		 */
		private void addTabToolBar(CommonTabFolder folder,boolean isSchedule) {
			Composite comp = new Composite(folder, SWT.NONE);
			GridLayout gl = new GridLayout(2, false);
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			gl.verticalSpacing = 0;
			gl.horizontalSpacing = 0;
			comp.setLayout(gl);
				
			ToolBarManager toolBarManager = new ToolBarManager(SWT.NO_BACKGROUND | SWT.FLAT);
			ToolBar toolBar = toolBarManager.createControl(comp);
			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// The tool bar height is 25 on Windows and 28 elsewhere.
			gridData.heightHint = SystemUtil.isWindows()?25:28;
			toolBar.setLayoutData(gridData);
		
			
			addAction = new AddAction(isSchedule);
			delAction = new DelAction(isSchedule);
			configAction = new ConfigAction(isSchedule);
			toolBarManager.add(addAction);
			toolBarManager.add(delAction);
			toolBarManager.add(configAction);
			if(!isSchedule) {
				toolBarManager.add(historyAction);
			}
			toolBarManager.update(true);
			toolBar.pack();
			folder.setTopRight(comp, SWT.RIGHT);
			folder.setTabHeight(folder.computeTabHeight(comp));
		}
		
		
		/**
		 * Add, delete and config are enabled only while the engine is stopped, and delete and
		 * config also need a selection. History needs only a selection, so it stays usable during
		 * a run: with the engine running and one row selected, add, delete and config are off and
		 * history is on.
		 */
		public void refreshButtonStatus() {
			addAction.setEnabled(!scheduleEngine.isStarted()); 
			boolean hasSelectElement = tv.getSelectionElements() != null && tv.getSelectionElements().length > 0;
			delAction.setEnabled(!scheduleEngine.isStarted()&&hasSelectElement);
			configAction.setEnabled(!scheduleEngine.isStarted()&&hasSelectElement);
			historyAction.setEnabled(hasSelectElement);
		}
		
		public CommonTableViewer getTable() {
			return this.tv;
		}
	}
	
	///////////////////////////定时器log刷新/////////////////////////////////
	DtsApiService service = new DtsApiService();
	/**
	 * Milliseconds between log-tab repaints, also passed to each worker as its refresh interval.
	 */
	protected int updatePeriod = Constant.EXECUTE_PAGE_REFRESH_TIME;
	private ILogListener logListener;
	/**
	 * Last parameters built by transformScheduled, read by stop to cancel that execution.
	 */
	private PluginParam runningPluginParam ;
	/**
	 * Forwards each entry, with its type, to the log tab; the engine and every worker report
	 * through it.
	 */
	class LogListener implements ILogListener {
		@Override
		public void logInfo(DtsLog dtsLog) {
			logTablItem.addLog(dtsLog.getType(), dtsLog.toString());
		}
	}
	
	/**
	 * Repaints the log tab. Any Throwable is swallowed so the finally block always runs, and the
	 * updater reschedules itself every updatePeriod milliseconds while the engine is started.
	 * After a stop, the next tick repaints once more and then ends the chain.
	 */
	class LogCompositeUpdater implements Runnable {
		public LogCompositeUpdater() {
		}

		@Override
		public void run() {
			try {
				logTablItem.refreshLog(true);
			} catch (Throwable e) {
			} finally {
				if (scheduleEngine != null && scheduleEngine.isStarted()) {
					logTablItem.getParent().getDisplay().timerExec(updatePeriod, this);
				}
			}
		}
	}
}
