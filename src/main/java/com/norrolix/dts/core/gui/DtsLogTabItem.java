/*
 * Shows a run log as a tab in a CommonTabFolder: a read-only text view, plus a toolbar and a
 * context menu that share the same pause, refresh, clear and export actions. It has two feeding
 * modes. init(IPluginer, int) makes a local PrintLog buffer that a log listener fills.
 * init(PluginParam, int) makes refreshes fetch the log from a DtsApiService for the selected
 * agent. refreshLog draws whatever getPrintLog returns and colours its marked ranges red. The
 * logPause and hasUpdate flags decide whether a refresh redraws anything.
 */
package com.norrolix.dts.core.gui;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.log.DtsLog;
import com.norrolix.dts.core.log.ILogListener;
import com.norrolix.dts.core.model.DtsLogType;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PrintLog;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.action.ClearAction;
import com.norrolix.tool.action.ExportAction;
import com.norrolix.tool.action.RefreshAction;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;

public class DtsLogTabItem extends CTabItem {

	protected LogLockAction lockAction = new LogLockAction();
	protected LogRefreshAction refreshAction = new LogRefreshAction();
	protected ClearAction clearAction = new LogClearAction();
	protected LogExportAction exportAction = new LogExportAction();
	/**
	 * A new instance is made on every getActions call that finds agents.
	 */
	protected SelectAgentsAction selectAction;

	private TextViewer textWidget;

	/**
	 * While true, refreshLog returns before touching the text.
	 */
	private boolean logPause = false;// 日志是否暂停
	/**
	 * Set by addLog, clear and both init methods; refreshLog(true) redraws only when this is set,
	 * and any redraw resets it.
	 */
	private boolean hasUpdate = false;

	private ToolBar toolBar;

	/**
	 * Defaults to the first agent in init(PluginParam, int); when null, the log is fetched for the
	 * whole parameter set.
	 */
	private DtsAgentInfo curAgentInfo;// 当前agent
	private DtsAgentInfo[] agentInfos;

	/**
	 * Only init(PluginParam, int) changes this; init(IPluginer, int) sizes its local buffer with
	 * its own argument instead.
	 */
	private int logMax = Constant.SHOW_LOG_COUNT;

	private DtsApiService dtsService;// 执行过程查看日志
	private PrintLog logString;
	private PluginParam pluginParam;

	private IPluginer pluginer;


	/**
	 * The widgets are built here, before any init call, so agentInfos is still null while they are
	 * laid out.
	 */
	public DtsLogTabItem(CTabFolder parent) {
		super(parent, SWT.None);
		// 构建content
		this.createContent();
	}

	/**
	 * The cast throws ClassCastException if the parent is a plain CTabFolder.
	 */
	private CommonTabFolder getTabFolder(){
		return (CommonTabFolder)this.getParent();
	}
	
	private void createContent() {
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.NO_BACKGROUND);
		
		CommonTabFolder  tabFolder = getTabFolder();
		// The toolbar belongs to the folder, not to this tab, and sits in the folder's top-right
		// slot.
		toolBar = toolBarManager.createControl(tabFolder);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.heightHint = 22;
		toolBar.setLayoutData(gridData);

		IAction actions[] = this.getActions();
		for (IAction action : actions) {
			toolBarManager.add(action);
		}
		
		toolBarManager.update(true);
		toolBar.pack();
		tabFolder.setTopRight(toolBar, SWT.RIGHT);
		// Makes the tab row tall enough for the toolbar.
		tabFolder.setTabHeight(tabFolder.computeTabHeight(toolBar));
		
		Composite logComposite = new Composite(tabFolder, SWT.None);
		GridLayout gridLayout = new GridLayout();
		logComposite.setLayout(gridLayout);
		

		int style = SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
		this.textWidget = new TextViewer(logComposite, style);
		// agentInfos is null during construction, so this always picks a horizontal span of 4.
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, agentInfos == null || agentInfos.length <= 0 ? 4 : 5, 1);
		textWidget.getTextWidget().setLayoutData(gridData);
		

		MenuManager popupMenuManager = new MenuManager();
		for (IAction action : actions) {
			popupMenuManager.add(action);
		}
		// The menu is built once, here, so it never gets the agent selector that getActions adds
		// later.
		Menu menu = popupMenuManager.createContextMenu(this.textWidget.getControl());

		// 设置为弹出菜单
		this.textWidget.getControl().setMenu(menu);


		this.setText(Messages.getMessage("log.table.title"));
		this.setControl(logComposite);
		
		// Each time the folder selection changes, the toolbar is emptied. It is refilled from a
		// fresh getActions call only when this tab is the one selected. This is how the agent
		// selector appears once init(PluginParam, int) has supplied agents.
		this.getTabFolder().addSelectionListener(new SelectionAdapter() {
	        @Override
	        public void widgetSelected(final SelectionEvent e) {
	        	toolBarManager.removeAll();
	        	CommonTabFolder tabFolder = getTabFolder();
				if (tabFolder.getSelection() == null || tabFolder.getSelection().getControl() == null) {
					toolBar.setVisible(false);
					return;
				}
				if (DtsLogTabItem.this.getControl() == tabFolder.getSelection().getControl()) {
					toolBar.setVisible(true);
					IAction actions[] = getActions();
					for (IAction action : actions) {
						toolBarManager.add(action);
					}
					toolBarManager.update(true);
					toolBar.pack();
					tabFolder.setTopRight(toolBar, SWT.RIGHT);
					tabFolder.getSelection().getControl().setFocus();
				} else {
					toolBar.setVisible(false);
				}
	        }
	    });
	}

	/**
	 * With two agents this returns five actions and the selector comes first, which runWithEvent
	 * relies on because it fires toolbar item 0.
	 */
	protected IAction[] getActions() {
		if (agentInfos != null && agentInfos.length > 0) {
			selectAction = new SelectAgentsAction();
			return new IAction[] { selectAction, lockAction, refreshAction, clearAction, exportAction };
		} else {
			return new IAction[] {lockAction, refreshAction, clearAction, exportAction };
		}
	}


	@Override
	public CTabFolder getParent() {
		return super.getParent();
	}

	public void refreshLog() {
		this.refreshLog(false);
	}
	
	/**
	 * The pause check comes before the update check, so a paused view ignores both manual and
	 * polled refreshes.
	 */
	public void refreshLog(boolean checkUpdate)  {
		if (this.logPause) {
			return;
		}
		if (checkUpdate && !this.hasUpdate) {
			return;
		}
		PrintLog logString = getPrintLog();
		if(logString == null) {
			return;
		}
		this.textWidget.getTextWidget().setText(logString.toString());
		// Scrolls to the last line.
		this.textWidget.setTopIndex(Integer.MAX_VALUE);
		this.hasUpdate = false;
	
		// TextViewer.setTextColor takes a start offset and a length, so each entry is read as key
		// = offset, value = length. Colours are applied after setText, which resets styles.
		Map<Integer, Integer> colorMap = logString.getColorMap();
		Iterator<Entry<Integer, Integer>> it = colorMap.entrySet().iterator();
		while(it.hasNext()) {
			Entry<Integer, Integer> entry = it.next();
			this.textWidget.setTextColor(ColorFactory.getSystemColor(SWT.COLOR_RED), entry.getKey(), entry.getValue(), false);
		}
	}

	/**
	 * In plugin mode the local buffer is returned. In service mode the log is fetched. Before
	 * either init, this returns null, because logString is still null. Any exception also gives
	 * null, so the refresh is skipped quietly.
	 */
	private PrintLog getPrintLog() {
		if (this.pluginer != null) {
			return this.logString;
		}
		try {
			if (pluginParam == null) {
				return this.logString;
			} 
			// A current agent narrows the request to that one agent; otherwise the full parameter
			// set is used.
			return dtsService.getRunningLog(curAgentInfo == null ? pluginParam : PluginParam.getAgentsParam(pluginParam, new DtsAgentInfo[] {curAgentInfo}), logMax);
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * Setting hasUpdate lets the next checked refresh redraw. When there is no local buffer, only
	 * the display is blanked and the next service fetch fills it again.
	 */
	public void clear() {
		if (logString != null) {
			logString.clear();
		}
		this.hasUpdate = true;
		this.textWidget.getTextWidget().setText("");
	}

	
	/**
	 * Does nothing before init(IPluginer, int). It only marks an update and touches no widget, so
	 * the text changes only on a later refreshLog call.
	 */
	public void addLog(DtsLogType type, String log) {
		try {
			if (this.logString == null) return;
			this.logString.add(type, log);
			this.hasUpdate = true;
		} catch (Exception e) {
			// ignore
		}
	}


	/**
	 * A null pluginer still gets the buffer. getPrintLog then returns it only while pluginParam is
	 * null.
	 */
	public void init(IPluginer pluginer, int logMax) {
		this.logString = new PrintLog(logMax);
		this.textWidget.getTextWidget().setText(this.logString.toString());
	
		this.hasUpdate = true;
		this.pluginer = pluginer;
		if (pluginer == null) return;
		pluginer.addLogListener(new ILogListener() {
			@Override
			public void logInfo(DtsLog log) {
				// The log listener only appends to the buffer and sets the flag.
				DtsLogTabItem.this.addLog(log.getType(), log.toString());
			}
		});
	}

	/**
	 * Touches no widgets; the agent selector shows up only after the next folder selection event.
	 * With an empty agent list, curAgentInfo keeps its earlier value.
	 */
	public void init(PluginParam pluginParam, int logMax) {
		this.logMax = logMax;
		this.agentInfos = pluginParam.getAgentInfos();
		hasUpdate = true;
		this.pluginParam = pluginParam;
		if (pluginParam.getAgentInfos() != null && pluginParam.getAgentInfos().length > 0) {
			this.curAgentInfo = pluginParam.getAgentInfos()[0];
		}
		this.dtsService = new DtsApiService();
	}

	/**
	 * Toggles logPause. The action text stays the same; only the tooltip and icon swap. Resuming
	 * does not redraw by itself.
	 */
	class LogLockAction extends ActionBase {

		public LogLockAction() {
			super("", SWT.None);
			this.setText(Messages.getMessage("dts.executepage.log.pause"));
			this.setToolTipText(Messages.getMessage("dts.executepage.log.pause"));
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.LOCK_OPEN));
		}

		@Override
		public void run() {
			if (DtsLogTabItem.this.logPause) {
				DtsLogTabItem.this.logPause = false;
				this.setToolTipText(Messages.getMessage("dts.executepage.log.pause"));
				this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.LOCK_OPEN));
			} else {
				DtsLogTabItem.this.logPause = true;
				this.setToolTipText(Messages.getMessage("dts.executepage.log.continue"));
				this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.LOCK));
			}
		}

		
	}

	class LogRefreshAction extends RefreshAction {

		@Override
		public void run() {
			// Ignores hasUpdate but still respects the pause.
			DtsLogTabItem.this.refreshLog();
		}
	}

	class LogClearAction extends ClearAction {

		@Override
		public void run() {
			DtsLogTabItem.this.clear();
		}
	}

	class LogExportAction extends ExportAction {

		@Override
		public void run() {
			// The export source is chosen in this order: the plugin's own log file if a pluginer
			// is set, the in-memory buffer if there is no PluginParam, and otherwise an export
			// through the service. Each branch returns null.
			GUIUtil.saveToFile(getShell(), GUIUtil.FILE_TYPE_TXT, fileName -> {
				String logFilePath = null;
				if (DtsLogTabItem.this.pluginer != null) {
					logFilePath = DtsLogTabItem.this.pluginer.getMetaData().getPaths().getLogPath();
					File logFile = new File(logFilePath);
					if (!logFile.exists()) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.io.file.noexist", new Object[] {logFilePath}));
						return null;
					}
					FileUtil.copy(new File(logFilePath), new File(fileName));
					return null;
				}
				
				if (DtsLogTabItem.this.pluginParam == null) {
					FileUtil.writeText(new File(fileName), DtsLogTabItem.this.logString.toString());
					return null;
				}
				// When there is no current agent, a null agent array is passed.
				dtsService.exportLog(PluginParam.getAgentsParam(pluginParam, curAgentInfo == null ? null : new DtsAgentInfo[] {curAgentInfo}), fileName, 0);
				return null;
			});
		}
	}

	/**
	 * A drop-down toolbar button that lists each agent as a radio item in a popup menu.
	 */
	class SelectAgentsAction extends Action {

		private Menu menu;
		
		public SelectAgentsAction() {
			super("", SWT.DROP_DOWN);
			this.setToolTipText(Messages.getMessage("dts.page.executeSimplePage.agentSelect"));
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.AGENT));
			this.setMenuCreator(new IMenuCreator() {
				
				@Override
				public Menu getMenu(Menu parent) {
					// Returns no cascading submenu, so the agents can only be picked from the
					// toolbar drop-down.
					return null;
				}
				
				@Override
				public Menu getMenu(Control parent) {
					// The menu is built on first use and rebuilt after disposal. Checks are
					// recomputed on each open by identity with curAgentInfo. Index i matches item
					// i because createMenu adds items in agentInfos order.
					if (menu == null || menu.isDisposed()) {
						createMenu();
					}
					for (MenuItem menuItem : menu.getItems()) {
						menuItem.setSelection(false);
					}
					for (int i = 0; i < agentInfos.length; i++) {
						if (agentInfos[i] == curAgentInfo) {
							menu.getItem(i).setSelection(true);
							break;
						}
					}
					return menu;
				}
				
				@Override
				public void dispose() {
					if (menu != null) menu.dispose();
					menu = null;
				}
			});
		}

		private void createMenu() {
			menu = new Menu(getParent().getShell(), SWT.POP_UP);
			for (DtsAgentInfo dtsAgentInfo : agentInfos) {
				MenuItem item = new MenuItem(menu, SWT.RADIO);
				if (dtsAgentInfo.isLocal()) {
					item.setText(Messages.getMessage("dts.page.executeSimplePage.agentSelect.local"));
				} else {
					item.setText(dtsAgentInfo.toString());
				}
				item.addSelectionListener(new AgentsSelectionListener(dtsAgentInfo));
			}
		}
		
		
		// 以下拉菜单方式打开工具栏按钮的菜单
		public void runWithEvent (Event event) {
			// A click on the button body is treated like a click on its arrow. The event is
			// re-fired on toolbar item 0 as an arrow event, moved down by the toolbar's height, so
			// the menu opens below the button. An event already marked ARROW returns at once.
			if (event.detail == SWT.ARROW) return;
			if (toolBar == null) return;
			event.detail = SWT.ARROW;
			event.y += toolBar.getSize ().y;
			toolBar.getItem (0).notifyListeners (SWT.Selection, event);
		}
	}

	class AgentsSelectionListener implements SelectionListener {

		private DtsAgentInfo dtsAgentInfo;
		
		public AgentsSelectionListener(DtsAgentInfo dtsAgentInfo) {
			this.dtsAgentInfo = dtsAgentInfo;
		}
		

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Radio items also fire when they are deselected; only the item that becomes selected
			// switches the agent.
			if (!((MenuItem) e.widget).getSelection()) return;
			curAgentInfo = dtsAgentInfo;
			// Blanking first stops the previous agent's text from staying visible when the refresh
			// is paused or its fetch fails.
			textWidget.getTextWidget().setText("");
			refreshLog(false);
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			this.widgetSelected(e);
		}
		
	}
	

}
