/*
 * Shows live monitoring for one agent: labels with system details, four time-series charts and two
 * tables of running and finished tasks. createPartControl builds all widgets first and calls init
 * last, which starts a daemon Timer that runs RefreshTask at once and then every refreshInterval
 * milliseconds. Each run fetches system info and task lists through DtsAgentClient on the timer
 * thread and stores them in fields. It then posts refreshContent to the display thread, which
 * copies those fields into the labels, charts and tables. The refresh toolbar action reuses the
 * same task-list fields, and the interval combo replaces the timer task when its value changes.
 */
package com.norrolix.dts.rcp.editor;

import com.norrolix.common.chart.chart.ChartPainter;
import com.norrolix.common.chart.chart.TimeSeriesChart;
import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.UnitUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.agent.DtsAgentClient;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.agent.model.SystemInfo;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsTaskExecutorResult;
import com.norrolix.dts.core.model.History;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.plugin.support.gui.dialog.DtsRunningDialog;
import com.norrolix.dts.rcp.dialog.HistoryDialog;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.editor.EditorPartBase;

import java.awt.Frame;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Read-only editor for an agent; the agent comes from the AgentEditorInput that init reads.
 */
public class AgentEditor extends EditorPartBase {

	public static final String ID = "com.norrolix.dts.rcp.editor.AgentEditor";
	
	private Composite content;
	
	private Composite toolComp;
	private Composite monitorComp;
	private CommonTabFolder taskFolder;
	private Combo refreshIntervalCombo;
	
	// toolbar
	private Label timeLabel;
	private Label osLabel;
	private Label cpuLabel;
	private Label memLabel;
	
	/**
	 * Table of Plugin rows with name, type and message columns, used for both task tabs.
	 */
	class PluginTableViewer extends DtsTableViewer {

		/**
		 * Table width read once in init; the message column's width is derived from it.
		 */
		protected int width;
		
		public PluginTableViewer(Composite parent) {
			super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		}

		protected void init() {
			setElements(new String[] { Messages.getMessage("dts.agentEditor.tv.plugin.name"),
					Messages.getMessage("dts.agentEditor.tv.plugin.type"),
					Messages.getMessage("dts.agentEditor.tv.plugin.msg")}, new Object[0]);
			// The resize listener lets the base viewer recompute column widths each time the table
			// changes size.
			width = getWidth();
			getTable().addListener(SWT.Resize, new Listener() {					
				public void handleEvent(Event event) {
					refreshColumnWidth();
				}
			});	
		}
		
		/**
		 * Column 0 uses the editor's getName, so a row reads as name or id plus a source-dest
		 * suffix.
		 */
		protected Object getColumnText(Object element, int columnIndex) {
			Plugin plugin = (Plugin) element;
			switch (columnIndex) {
			case 0:
				return getName(plugin);
			case 1:
				return Globals.getPluginTypeName(plugin.getType());
			case 2:
				return plugin.getDescription();
			default:
				return "";
			}
		}
		
		protected int getColumnStyle(int columnIndex) {
			switch (columnIndex) {
			case 0:
			case 2:
				return SWT.LEFT;
			case 1:
				return SWT.CENTER;
			default:
				return super.getColumnStyle(columnIndex);
			}
		}
		
		protected boolean isColumnWidthPercent() {
			return true;
		}

		protected int getColumnWidth(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return 200;
			case 1:
				return 70;
			case 2:
				// The message column takes what is left after the two fixed columns and a 30
				// margin, e.g. width 1000 gives 1000 - 300 = 700; before a width is known it falls
				// back to 500.
				if(width > 0) {
					return width - (200 + 70 + 30);
				}
				return 500;
			default:
				return super.getColumnStyle(columnIndex);
			}
		}
	}
	
	/**
	 * Shared painter that draws each chart into its AWT frame in createChart.
	 */
	private ChartPainter painter = ChartPainter.getInstance();
	private TimeSeriesChart cpuChart;
	private TimeSeriesChart memChart;
	private TimeSeriesChart fioChart;
	private TimeSeriesChart nioChart;
	
	private CommonTableViewer runningTv;
	private CommonTableViewer finishTv;
	
	private Timer timer;
	private TimerTask refreshTask;	
	/**
	 * Period in milliseconds; the default 10000 matches the combo's initial "10" seconds.
	 */
	private long refreshInterval = 10000;
	/**
	 * Set at the start of each refreshData and used as the timestamp for every chart point of that
	 * run.
	 */
	private Date lastRefreshTime;
	
	/**
	 * These three fields are written on the timer thread or by the refresh action's task, and read
	 * on the display thread.
	 */
	private SystemInfo systemInfo;
	private List<Plugin> finishPlugins;
	private List<Plugin> runningPlugins;
	
	private DtsAgentInfo agentInfo;
	
	public void createPartControl(Composite parent) {
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);

		// Single bordered root returned by getControl and focused by setFocus.
		content = new Composite(parent, SWT.BORDER);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		content.setLayout(layout);
		
		CBanner toolBanner = new CBanner(content, SWT.TOP | SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		toolBanner.setLayoutData(gridData);
		
		toolComp = new Composite(toolBanner, SWT.BORDER);
		layout = new GridLayout(1, false);
		layout.marginWidth = 0;
	    layout.marginHeight = 0;
	    layout.horizontalSpacing = 5;
	    layout.verticalSpacing = 0;
		toolComp.setLayout(layout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		toolComp.setLayoutData(gridData);
		createToolBar(toolComp);
		toolBanner.setLeft(toolComp);
		toolBanner.setSimple(false);
		toolBanner.layout();
		
	    // Vertical split with the charts above and the task tabs below, divided at half height in
	    // this method.
	    SplitComposite splitComposite = new SplitComposite(content, SWT.VERTICAL);
	    splitComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    
	    monitorComp = new Composite(splitComposite, SWT.NONE);
	    layout = new GridLayout(2, false);
	    monitorComp.setLayout(layout);
	    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	    monitorComp.setLayoutData(gridData);
	    createMonitorComp(monitorComp);
	    
	    taskFolder = new CommonTabFolder(splitComposite, SWT.BORDER | SWT.TOP | SWT.NO_BACKGROUND | SWT.FLAT);
	    layout = new GridLayout();
	    taskFolder.setLayout(layout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		taskFolder.setLayoutData(gridData);
		// The tab folder's top-right toolbar holds the refresh and detail actions.
		ToolBarManager toolBarManager = new ToolBarManager(SWT.NO_BACKGROUND | SWT.FLAT);
		ToolBar toolBar = toolBarManager.createControl(taskFolder);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.heightHint = 22;
		toolBar.setLayoutData(gridData);
		for(IAction action : getActions()) {
			toolBarManager.add(action);
		}

		toolBarManager.update(true);
		toolBar.pack();
		taskFolder.setTopRight(toolBar, SWT.RIGHT);
		
		taskFolder.setMaximizeVisible(false);
		// Tab height follows the toolbar height so the action buttons fit in the tab row.
		taskFolder.setTabHeight(taskFolder.computeTabHeight(toolBar));
		
		createTaskFolder(taskFolder);
	    
	    splitComposite.setDivideLocation(0.5);
		splitComposite.setFirstControl(monitorComp);
		splitComposite.setSecondControl(taskFolder);
		
		// Must run last: the first timer run happens at once and needs the charts and tables
		// created above.
		init();
	}
	
	protected IAction[] getActions() {
		// Order here is the order of the buttons on the task toolbar.
		return new IAction[] { new RefreshExecuteAction(), new DetailAction() };
	}
	
	/**
	 * agentInfo must be set before the timer starts because every RefreshTask call passes it to
	 * DtsAgentClient.
	 */
	private void init() {
		AgentEditorInput input = (AgentEditorInput)getEditorInput();
		agentInfo = input.getAgent().getAgentInfo();
		// Daemon timer, so a pending refresh does not keep the JVM running.
		timer = new Timer(true);
		refreshTask = new RefreshTask();
		timeExec();
	}
	
	/**
	 * Disposes all resources which were created by this extension.
	 */
	public void dispose() {
		// Cancelling the task and timer stops further refreshes from touching widgets of a closed
		// editor.
		try {
			if (refreshTask != null)
				refreshTask.cancel();
			if (timer != null)
				timer.cancel();
		} catch (Exception e) {
		}
		super.dispose();
	}

	/**
	 * Adds a title label and a gray value label as one pair and returns the value label for later
	 * updates.
	 */
	private Label createLabel(Composite toolComp, String title) {
		GridLayout toolLayout = (GridLayout) toolComp.getLayout();
		// Each pair widens the grid by two columns so all pairs stay on one row; starting from 1,
		// four calls give 9 columns, and the last cell holds the refresh-interval composite.
		toolLayout.numColumns = toolLayout.numColumns + 2;

		Label titleLabel = new Label(toolComp, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, false, true);
		titleLabel.setLayoutData(gridData);
		titleLabel.setText(title);

		gridData = new GridData(SWT.FILL, SWT.BOTTOM, false, true);
		Label valueLabel = new Label(toolComp, SWT.NONE);
		valueLabel.setLayoutData(gridData);
		valueLabel.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
		return valueLabel;
	}

	private void createToolBar(Composite toolComp) {
		
		timeLabel = createLabel(toolComp, Messages.getMessage("dts.agentEditor.label.time"));
		osLabel = createLabel(toolComp, Messages.getMessage("dts.agentEditor.label.os"));
		cpuLabel = createLabel(toolComp, Messages.getMessage("dts.agentEditor.label.cpu"));
		memLabel = createLabel(toolComp, Messages.getMessage("dts.agentEditor.label.mem"));

		Composite timeComp = new Composite(toolComp, SWT.NONE);
		// Grabbing horizontal space and aligning right pushes the interval selector to the right
		// edge.
		GridData gridData = new GridData(SWT.RIGHT, SWT.FILL, true, true);
		timeComp.setLayoutData(gridData);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 5;
		layout.marginHeight = 0;
		layout.marginBottom = 0;
		layout.verticalSpacing = 0;
		timeComp.setLayout(layout);

		Label label = new Label(timeComp, SWT.NONE);
		label.setText(Messages.getMessage("dts.agentEditor.label.refreshInterval"));

		// Read-only, so only the listed values can be chosen.
		refreshIntervalCombo = new Combo(timeComp, SWT.BORDER | SWT.READ_ONLY);
		refreshIntervalCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				String text = refreshIntervalCombo.getText();
				if (StringUtil.isEmpty(text))
					return;
				long newInterval = -1;
				try {
					// Seconds to milliseconds, e.g. "30" becomes 30000.
					newInterval = Integer.parseInt(text) * 1000L;
				} catch (Exception e) {
					refreshIntervalCombo.setText(String.valueOf(refreshInterval / 1000));
				}
				
				// The default 10000 equals "10", so the initial setText below returns here, before
				// init has created refreshTask.
				if(newInterval == refreshInterval) {
					return;
				}
				refreshInterval = newInterval;
				// A cancelled TimerTask cannot be scheduled again, so a new RefreshTask is built
				// and scheduled with the new period, starting at once.
				refreshTask.cancel();
				refreshTask = new RefreshTask();
				timeExec();
			}
		});
		refreshIntervalCombo.setItems(new String[] { "5", "10", "15", "30", "60" });
		refreshIntervalCombo.setText("10");
	}
	
	/**
	 * Copies the current lists into the tables; a null list, as before the first fetch, shows an
	 * empty table.
	 */
	private void refreshExecuteContent() throws Exception {
		finishTv.setElements(finishPlugins == null ? new Object[0] : finishPlugins.toArray());
		runningTv.setElements(runningPlugins == null ? new Object[0] : runningPlugins.toArray());
	}
	
	/**
	 * Builds both task lists from the agent's history and its currently running executions.
	 */
	private void refreshExecuteData() throws Exception {		
		List<History> historys = DtsAgentClient.getHistorys(agentInfo, new PluginParam("DtsAgent", null, -11), -1, -1, -1, -1);
		List<Long> running = new ArrayList<Long>();
		List<DtsTaskExecutorResult> results = DtsAgentClient.getRunningExecute(agentInfo);
		List<Plugin> runningList = new ArrayList<Plugin>();
		if(results != null) {
			for(DtsTaskExecutorResult executorResult : results) {
				Plugin plugin = new Plugin();
				plugin.setName(executorResult.getPluginName());
				plugin.setType(executorResult.getType());
				// The ids come as strings. A non-numeric one throws out of the whole refresh,
				// leaving both lists from the previous run.
				plugin.setId(Long.parseLong(executorResult.getId()));
				plugin.setExecuteId(Long.parseLong(executorResult.getExecuteId()));
				plugin.setPluginId(executorResult.getPluginId());
				String msg = ReportGenerator.getExecuteResultStr(executorResult);
				plugin.setDescription(msg);
				// Running ids are collected so the history loop below can skip them and each task
				// shows in only one tab.
				running.add(plugin.getId());
				runningList.add(plugin);
			}
		}
		List<Plugin> finishList = new ArrayList<Plugin>();
		if(historys != null) {
			for(History history : historys) {
				if(running.contains(history.getId())) {
					continue;
				}
				Plugin plugin = new Plugin();
				plugin.setName(history.getPluginName());
				plugin.setType(history.getType());
				plugin.setId(history.getId());
				plugin.setPluginId(history.getPluginId());
				plugin.setDescription(ReportGenerator.getSummaryDesc(history.getType(), history.getSummary()));
				finishList.add(plugin);
			}
		}
		// Both lists are built locally and assigned only at the end, so readers see either the old
		// pair or the complete new one.
		runningPlugins = runningList;
		finishPlugins = finishList;
	}

	private void refreshData() throws Throwable {
		// The time is set before the fetch, so if getSystemInfo throws, the previous systemInfo is
		// shown under the new time and the task lists are not refetched.
		lastRefreshTime = new Date();
		systemInfo = DtsAgentClient.getSystemInfo(agentInfo);
		refreshExecuteData();
	}
	
	private void refreshContent() throws Throwable {
		// E.g. a refresh at 14:05:09 on 3 March 2021 shows "2021-03-03 14:05:09".
		timeLabel.setText(DateUtil.getDate(lastRefreshTime, "yyyy-MM-dd HH:mm:ss"));
		osLabel.setText(systemInfo == null ? "" : systemInfo.getOs());
		cpuLabel.setText(systemInfo == null || systemInfo.getCpuData() == null ? ""
				: systemInfo.getCpuData().getCpuDesc());
		// Total memory is formatted by UnitUtil from a byte count.
		memLabel.setText(systemInfo == null || systemInfo.getMemData() == null ? "" : UnitUtil.formatSize(systemInfo.getMemData().getMemTotal(), "B"));
		// Relayout is needed because new label texts may change their widths.
		toolComp.layout();
		
		try {
			refreshChart();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		refreshExecuteContent();
	}
	
	private void refreshChart() {
		// With no system info, no chart points are added for this run.
		if(systemInfo == null) {
			return;
		}
		// CPU and memory charts have one series each, added without a series key.
		cpuChart.addValue(lastRefreshTime, systemInfo.getCpuData().getCpuUsedPercent());
		memChart.addValue(lastRefreshTime, systemInfo.getMemData().getMemUsedPercent());
		
		// Keys "0" and "1" match the series created by index in createChart, so read and write go
		// to their own lines.
		fioChart.addValue("0", lastRefreshTime, getMBps(systemInfo.getDiskData().getTotalReadSpeed()));
		fioChart.addValue("1", lastRefreshTime, getMBps(systemInfo.getDiskData().getTotalWriteSpeed()));
		
        nioChart.addValue("0", lastRefreshTime, getMBps(systemInfo.getNetData().getTotalIspeed()));
        nioChart.addValue("1", lastRefreshTime, getMBps(systemInfo.getNetData().getTotalOspeed()));
	}
	
	private double getMBps(Double bps) {
		// Bytes per second to MiB per second, e.g. 2097152 gives 2.0.
		return bps/1024/1024;
	}

	private void createMonitorComp(Composite comp) {		
		cpuChart = createChart(comp, new String[] { "CPU Used(%)" });
		memChart = createChart(comp, new String[] { "MEM Used(%)" });
		
		fioChart = createChart(comp, new String[] { "File Read(MBps)", "File Write(MBps)" });
		nioChart = createChart(comp, new String[] { "Network Receive(MBps)", "Network Send(MBps)" });
	}
	
	private TimeSeriesChart createChart(Composite comp, String[] seriesTitles) {
		// SWT.EMBEDDED is required for SWT_AWT.new_Frame to host the AWT chart inside SWT.
		Composite cpuComp = new Composite(comp, SWT.EMBEDDED | SWT.BORDER);
		GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true);
		cpuComp.setLayoutData(grid);
		Frame frame = SWT_AWT.new_Frame(cpuComp);
		
        TimeSeriesChart chart = new TimeSeriesChart();
        chart.setTitle("");
        chart.setyLabel("");
        chart.setFormat(new DecimalFormat("##.##"), false);
        chart.setyMin(0);
        // Fixed 0-100 range suits the percent charts; the MBps charts share the same bounds.
        chart.setyMax(100);
        chart.createTimeSeriesChart();
        
        painter.paint(frame, chart);
        
        for(int i = 0; i < seriesTitles.length; i++) {
        	// Series keys are their index as a string, "0" then "1", which refreshChart uses to
        	// pick the line.
        	chart.addSeries(String.valueOf(i), seriesTitles[i]);
        }
		return chart;
	}
	
	private void createTaskFolder(CommonTabFolder folder) {
		runningTv = createTabItem(folder, Messages.getMessage("dts.agentEditor.tab.execute.running"));
		// Tab order matters: viewDetail treats index 1 as the finished tab and any other index as
		// running.
		finishTv = createTabItem(folder, Messages.getMessage("dts.agentEditor.tab.execute.finish"));
		
		folder.setSelection(0);
	}
	
	private PluginTableViewer createTabItem(CommonTabFolder folder, String title) {
		CTabItem tab = new CTabItem(folder, SWT.NONE);
		tab.setText(title);
		Composite composite = new Composite(folder, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);
		PluginTableViewer tv = new PluginTableViewer(composite);
		GridData gd = new GridData(GridData.FILL_BOTH);
		tv.getTable().setLayoutData(gd);
		tab.setControl(composite);

		// Double-clicking a row opens the same detail view as the detail action.
		tv.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				viewDetail();
			}
		});
		return tv;
	}
	
	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	/**
	 * Nothing in this editor is editable, so it is never dirty and save does nothing.
	 */
	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	@Override
	protected Control getControl() {
		return content;
	}

	@Override
	public void setFocus() {
		content.setFocus();
	}

	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.AGENT);
	}

	/* (non-Javadoc)
	 * @see com.norrolix.tool.editor.EditorPartBase#getPartName()
	 */
	@Override
	public String getPartName() {
		AgentEditorInput input = (AgentEditorInput)getEditorInput();
		// Falls back to the base part name when there is no input yet.
		if(input != null) {
			return input.getName();
		}
		return super.getPartName();
	}
	
	private void timeExec() {
		// Zero delay runs the first refresh at once, then repeats every refreshInterval
		// milliseconds.
		timer.schedule(refreshTask, 0, refreshInterval);
	}
	
	/**
	 * One scheduled refresh: fetch data off the display thread, then update widgets on it.
	 */
	class RefreshTask extends TimerTask {
		/* (non-Javadoc)
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run() {
			try {
				refreshData();
			} catch(Throwable e) {
				// The UI update is still posted after a failed fetch, showing whatever the fields
				// currently hold.
				e.printStackTrace();
			}
			// SWT widgets may only be changed on the display thread, hence asyncExec.
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					// The editor may have closed between posting and running, so the update is
					// skipped for a missing or disposed shell.
					if(getSite().getShell() == null) {
						return;
					}
					if(getSite().getShell().isDisposed()) {
						return;
					}
					try {
						// Any failure here is printed. A chart failure is caught in
						// refreshContent, so the task tables are still refreshed.
						refreshContent();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});			
		}
	}
	
	/**
	 * E.g. name "job" with source and dest type names A and B gives "job(A-B)"; a null name uses
	 * the id instead, and a pluginId of 0 or less gets no suffix.
	 */
	private String getName(Plugin plugin) {
		StringBuilder name = new StringBuilder();
		if(plugin.getName() != null) {
			name.append(plugin.getName());
		} else {
			name.append(plugin.getId());
		}
		if(plugin.getPluginId() > 0) {
			name.append("(");
			name.append(DataSourceType.getTypeName(PluginId.getSource(plugin.getPluginId())));
			name.append("-");
			name.append(DataSourceType.getTypeName(PluginId.getDest(plugin.getPluginId())));
			name.append(")");
		}
		return name.toString();
	}
	
	private void viewDetail() {
        // Index 1 is the finished tab; only the first selected row is used even though the tables
        // allow multiple selection.
        if(taskFolder.getSelectionIndex() == 1) {
            Object[] elements = finishTv.getSelectionElements();
            if(elements == null || elements.length == 0) {
                SimpleMessageDialog.openError(finishTv.getTable().getShell(),
                        Messages.getMessage("dts.agentEditor.error.noPlugin"));
                return;
            }
            Plugin plugin = (Plugin)elements[0];
			// Finished tasks open their stored history by type and id.
			HistoryDialog dlg = new HistoryDialog(finishTv.getTable().getShell(), plugin.getType(), plugin.getId(),
					plugin.getProjectName(), getName(plugin), agentInfo);
            dlg.open();
        } else {
            Object[] elements = runningTv.getSelectionElements();
            if(elements == null || elements.length == 0) {
                SimpleMessageDialog.openError(finishTv.getTable().getShell(),
                        Messages.getMessage("dts.agentEditor.error.noPlugin"));
                return;
            }
            Plugin plugin = (Plugin)elements[0];
			// Running tasks open a live dialog built from the whole Plugin row.
			DtsRunningDialog dlg = new DtsRunningDialog(finishTv.getTable().getShell(), plugin, agentInfo);
            dlg.open();
        }
	}
	
    /**
     * Toolbar action that opens details of the selected task in the visible tab.
     */
    class DetailAction extends ActionBase {
        public DetailAction() {
            super("", IAction.AS_UNSPECIFIED);
            setText(Messages.getMessage("dts.agentEditor.action.detail"));
            setToolTipText(Messages.getMessage("dts.agentEditor.action.detail"));
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.INFO));
        }
        
        public void run() {
            viewDetail();
        }
    }
    
	/**
	 * Refreshes only the task tables on demand, leaving the system labels and charts to the timer.
	 */
	class RefreshExecuteAction extends ActionBase {
		public RefreshExecuteAction() {
			super("", IAction.AS_UNSPECIFIED);
			setText(Messages.getMessage("dts.agentEditor.action.refresh"));
			setToolTipText(Messages.getMessage("dts.agentEditor.action.refresh"));
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH));
		}

		public void run() {
			// The fetch runs as the progress task and the tables update in afterFinish, using the
			// same fields the timer writes.
			ProgressDialog.runWithProgress(taskFolder.getShell(), new ProgressDialog.Task() {
				public void run() throws Exception {
					refreshExecuteData();
				}

				public void afterFinish() {
					try {
						refreshExecuteContent();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public String getTitle() {
					return Messages.getMessage("dts.agentEditor.action.refresh.progress.title");
				}

				public String getName() {
					return Messages.getMessage("dts.agentEditor.action.refresh.progress.title") + "...";
				}
			});
		}
	}
}
