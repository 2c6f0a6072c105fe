/*
 * Shows a tab in a CommonTabFolder that holds a summary table for one plugin run, plus a drop-down
 * toolbar button for picking which agent's summary to show. The constructor drops local agents for
 * non-transform runs, then builds the toolbar and a table viewer chosen by plugin type; each
 * viewer reads the chosen agent back through getCurAgentInfo. Picking a radio item in the agent
 * menu sets curAgent and calls refreshSummary, which fetches summaries for that one agent. refresh
 * swaps in a new run and agent list, disposes the menu so it is rebuilt from the new list, and
 * makes the first agent current.
 */
package com.norrolix.dts.core.gui;

import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.plugin.support.gui.wizard.BaseSummaryTableViewer;
import com.norrolix.dts.plugin.support.gui.wizard.compare.CompareSummaryTableViewer;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.EstimateSummaryTableViewer;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.ToolBarManager;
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

/**
 * 摘要选项
 */
public class DtsSummaryTabItem extends CTabItem {
	
	/** 当前 Agent */
	private DtsAgentInfo curAgent;
	
	/** 选择按钮 */
	protected SelectAgentsAction selectAction = new SelectAgentsAction();
	
	/** 关联工具栏 */
	private ToolBar toolBar;
	
	/** DTS 服务 */
	private DtsApiService dtsService = new DtsApiService();
	
	/** 插件类型 */
	private PluginType pluginType;
	
	/**表格查看器*/
	private BaseSummaryTableViewer tableViewer;
	
	/**插件参数*/
	private PluginParam pluginParam;

	/**
	 * 构造函数
	 * 
	 * @param parent 父容器
	 * @param pluginParam 插件参数
	 */
	public DtsSummaryTabItem(CTabFolder parent, PluginParam pluginParam) {
		super(parent, SWT.NONE);
		this.pluginParam = pluginParam;
		// pluginType must be set before processAgents, which reads it to decide whether to drop
		// local agents; createContent then reads both.
		pluginType = pluginParam.getPluginType();
		processAgents();
		createContent();
	}

	/**
	 * 刷新数据
	 * 
	 * @param executeId 任务 ID
	 * @param dtsAgentInfos agents
	 */
	public void refresh(long executeId, DtsAgentInfo[] dtsAgentInfos) {
		// The parameter is rebuilt for the new run and agents, and processAgents then applies the
		// same local-agent rule to the new list.
		pluginParam = PluginParam.getPluginParam(pluginParam, executeId, dtsAgentInfos);
		processAgents();
		// Disposing leaves menu null, so the next time the drop-down opens the radio items are
		// rebuilt from the new agent list.
		selectAction.getMenuCreator().dispose();
		
		// The first remaining agent becomes current, but no summary is fetched here; fetching
		// happens in refreshSummary.
		if( pluginParam.getAgentInfos() != null && pluginParam.getAgentInfos().length > 0 ) {
			curAgent = pluginParam.getAgentInfos()[0];
		}
	}
	
	/**
	 * 处理agent本地问题（评估/对比任务中位于本地的agent不予显示）
	 */
	private void processAgents() {
		// Transform runs keep every agent, local ones included.
		if( pluginType == PluginType.TRANSFORM ) {
			return;
		}
		
		if( pluginParam.getAgentInfos() == null ||  pluginParam.getAgentInfos().length == 0) {
			return;
		}
		
		// Example: agents [local L, remote A, remote B] become [A, B]; if all are local the
		// parameter ends up with an empty array.
		List<DtsAgentInfo> dtsAgentInfos = new ArrayList<DtsAgentInfo>();
		for (DtsAgentInfo dtsAgentInfo : pluginParam.getAgentInfos()) {
			if( !dtsAgentInfo.isLocal() ) {
				dtsAgentInfos.add(dtsAgentInfo);
			}
		}
		
		pluginParam = PluginParam.getAgentsParam(pluginParam, dtsAgentInfos.toArray(new DtsAgentInfo[0]));
	}

	/**
	 * 获取tab容器
	 * 
	 * @return tab容器
	 */
	private CommonTabFolder getTabFolder() {
		return (CommonTabFolder) getParent();
	}

	/**
	 * 创建页面内容
	 */
	private void createContent() {
		final ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.NO_BACKGROUND);
		
		CommonTabFolder tabFolder = getTabFolder();
		// The toolbar is a child of the folder, not of this tab, because it goes into the folder's
		// top-right slot; the tab height is then raised so it fits.
		toolBar = toolBarManager.createControl(tabFolder);
		
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.heightHint = 22;
		toolBar.setLayoutData(gridData);
		
		toolBarManager.add( selectAction );  

		toolBarManager.update(true);
		toolBar.pack();
		tabFolder.setTopRight(toolBar, SWT.RIGHT);
		tabFolder.setTabHeight(tabFolder.computeTabHeight(toolBar)); 
		Composite summaryComposite = new Composite( tabFolder, SWT.NONE );
		GridLayout gridLayout = new GridLayout();
		summaryComposite.setLayout( gridLayout );
		
		// Each branch subclasses its viewer so that getCurAgentInfo reads curAgent at call time,
		// picking up later menu choices instead of the value at construction.
		if( pluginType == PluginType.TRANSFORM ) {
			tableViewer = new BaseSummaryTableViewer(summaryComposite, pluginParam, true) {
				
				@Override
				protected DtsAgentInfo getCurAgentInfo() {
					return DtsSummaryTabItem.this.curAgent;
				}
			};
		} else if( pluginType == PluginType.ESTIMATE ){
			tableViewer = new EstimateSummaryTableViewer(summaryComposite, pluginParam, true) {
				
				@Override
				protected DtsAgentInfo getCurAgentInfo() {
					return DtsSummaryTabItem.this.curAgent;
				}
			};
		} else if( pluginType == PluginType.COMPARE ){
			tableViewer = new CompareSummaryTableViewer( summaryComposite, pluginParam, true) {
				@Override
				protected DtsAgentInfo getCurAgentInfo() {
					return DtsSummaryTabItem.this.curAgent;
				}
			};
		}
		
		tableViewer.getTable().setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 4, 1 ) );
		

		setText( Messages.getMessage("dts.page.executeSimplePage.agentExecute") );
		setControl( summaryComposite );
		
		// Other tabs may take the folder's top-right slot, so on each tab switch the toolbar is
		// emptied and is refilled and reattached only when this tab's control is the selected one;
		// otherwise it is hidden.
		getTabFolder().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				toolBarManager.removeAll();

				CommonTabFolder tabFolder = getTabFolder();

				if (tabFolder.getSelection() != null
						&& tabFolder.getSelection().getControl() != null) {
					if (DtsSummaryTabItem.this.getControl() == tabFolder
							.getSelection().getControl()) {
						DtsSummaryTabItem.this.toolBar.setVisible(true);

						toolBarManager.add(DtsSummaryTabItem.this.selectAction);
						toolBarManager.update(true);
						DtsSummaryTabItem.this.toolBar.pack();
						tabFolder.setTopRight(DtsSummaryTabItem.this.toolBar, SWT.RIGHT);

						tabFolder.getSelection().getControl().setFocus();
					} else {
						DtsSummaryTabItem.this.toolBar.setVisible(false);
					}
				} else {
					DtsSummaryTabItem.this.toolBar.setVisible(false);
				}
			}
		});
	}
	
	/**
	 * Agent 切换刷新 Summary
	 */
	public void refreshSummary() {
		try {
			// The parameter is narrowed to a one-element array holding curAgent, so the service
			// returns that agent's summaries only. Any exception is printed and the table keeps
			// its previous rows.
			BaseSummary[] summarys = dtsService.getSummarys(PluginParam.getAgentsParam(pluginParam, new DtsAgentInfo[]{curAgent}));
			tableViewer.setElements(summarys);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 选择 agent Action
	 */
	class SelectAgentsAction extends Action {
		
		/** menu */
		private Menu menu;
		
		public SelectAgentsAction() {
			// AS_DROP_DOWN_MENU gives the button a drop-down arrow; with empty text only the icon
			// and tooltip show.
			super("", AS_DROP_DOWN_MENU);
			setToolTipText(Messages.getMessage("dts.page.executeSimplePage.agentSelect"));
			setImageDescriptor( ImageFactory.getImageDescriptor( Images.AGENT ) );

			setMenuCreator(new IMenuCreator() {

				public Menu getMenu(Menu parent) {
					// not used
					return null;
				}

				// Runs each time the drop-down opens. Radio marks are cleared, then item i is
				// marked when agent i is the same object as curAgent; the index match holds
				// because createMenu adds one item per agent in array order.
				public Menu getMenu(final Control parent) {

					if (menu == null || menu.isDisposed()) {
						// recreate menu
						createMenu();
					}

					// 清除选中状态后标记当前 agent
					for (MenuItem menuItem : menu.getItems()) {
						menuItem.setSelection(false);
					}

					// With exactly one agent createMenu added no items, so there is nothing to
					// mark and getItem is not reached.
					if( pluginParam.getAgentInfos() != null && pluginParam.getAgentInfos().length != 1 ) {
						for( int i = 0; i < pluginParam.getAgentInfos().length; i++ ) {
							if( pluginParam.getAgentInfos()[i] == curAgent) {
								menu.getItem(i).setSelection(true);
								break;
							}
						}
					}
					
					return menu;
				}

				// Setting menu to null makes the next getMenu call rebuild it.
				public void dispose() {
					if (menu != null) menu.dispose();
					menu = null;
				}
			});
		}

		/**
		 * 创建菜单
		 */
		private void createMenu() {
			// The menu belongs to the folder's shell. With a null list or a single agent it is
			// left empty, so the drop-down offers no choice.
			menu = new Menu( getParent().getShell(), SWT.POP_UP );
			
			if( pluginParam.getAgentInfos() == null || pluginParam.getAgentInfos().length == 1) {
				return;
			}
			
			for (DtsAgentInfo dtsAgentInfo : pluginParam.getAgentInfos()) {
				MenuItem item = new MenuItem(menu, SWT.RADIO);
				
				// Outside transform runs processAgents has already removed local agents, so this
				// label appears for transform runs; other agents are shown by toString.
				if( dtsAgentInfo.isLocal()) {
					item.setText(Messages.getMessage("dts.agent.local"));
				} else {
					item.setText(dtsAgentInfo.toString());
				}

				AgentsSelectionListener selectionListener = new AgentsSelectionListener(dtsAgentInfo);
				item.addSelectionListener(selectionListener);
			}
		}

		public void runWithEvent(Event event) {
			// An arrow click returns here; only a click on the button body is re-sent below as an
			// arrow click.
			if (event.detail == SWT.ARROW) {
				return;
			}

			if (toolBar == null) {
				return;
			}

			// 以下拉箭头方式重新派发事件，使菜单在工具栏下方弹出
			event.detail = SWT.ARROW;
			// Adding the toolbar height moves y to the toolbar's bottom edge so the menu opens
			// below it; item 0 is this action's item, the only one added to the toolbar.
			event.y = (event.y + toolBar.getSize().y);
			toolBar.getItem(0).notifyListeners(SWT.Selection, event);

		}
	}
	
	/**
	 * Agent 选择监听器
	 */
	class AgentsSelectionListener implements SelectionListener {
		
		private DtsAgentInfo dtsAgentInfo;
		
		public AgentsSelectionListener(DtsAgentInfo dtsAgentInfo) {
			this.dtsAgentInfo = dtsAgentInfo;
		}

		public void widgetSelected(SelectionEvent e) {
			// A radio group also fires for the item losing its mark; skipping unselected items
			// gives one fetch per pick.
			if (!((MenuItem) e.widget).getSelection()) return;
			DtsSummaryTabItem.this.curAgent = dtsAgentInfo;
			DtsSummaryTabItem.this.refreshSummary();
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
	}

}
