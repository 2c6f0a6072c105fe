/*
 * Builds the SQL conversion panel: source SQL on the left, converted output on the right, and a
 * log console tab below. Converters come from the TransformerRegistry and are listed in a
 * read-only combo in array order, so the selected index is also an index into the converters
 * array. A run first checks the input and stores it in the converter's config. It then saves the
 * config to the editor's file and runs a fresh executor through GUIUtil.progressExecute. Task and
 * log listeners hand results and log lines to the UI thread with asyncExec. The run button stays
 * disabled until afterConvert or doStop re-enables it, and the output can be verified with
 * dm.Parser, compared with the source, or exported.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.ITaskExecutorListener;
import com.norrolix.common.task.ITaskListener;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.ZipUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.log.DtsLog;
import com.norrolix.dts.core.log.ILogListener;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsLogType;
import com.norrolix.dts.core.model.PrintLog;
import com.norrolix.dts.core.model.convert.ConverterConfigMode;
import com.norrolix.dts.core.syntax.IBundleURLConverter;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.core.transformer.convert.IConverter;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.dialog.convert.ConfigConvertRuleDialog;
import com.norrolix.dts.plugin.support.gui.dialog.convert.ConvertedResultCompareDialog;
import com.norrolix.dts.plugin.support.task.convert.BaseConvertTask;
import com.norrolix.dts.rcp.editor.DTSEditorInput;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.action.ClearAction;
import com.norrolix.tool.action.ExportAction;
import com.norrolix.tool.action.RefreshAction;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.text.SqlTextViewer;

import dm.Parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 转换器的操作界面(转换前查询语句，转换后查询语句)
 */
public class ConvertComposite extends Composite {
	
	/**
	 * Editable source SQL; check validates its text and copies it into the converter's config, and
	 * importSql writes backtick-prefixed file references into it.
	 */
	private SqlTextViewer orgSqlViewer;
	/**
	 * Read-only output viewer, cleared before each run and then filled one line per finished,
	 * failed or cancelled convert task by addDestText.
	 */
	private SqlTextViewer newSqlViewer;	
	/**
	 * Shows the text of logString, which refreshLogText rewrites in full on every refresh.
	 */
	private TextViewer console;
	private ToolItem runItem;
	private ToolItem clearItem;
	private ToolItem configItem;
	private ToolItem importItem;
	private ToolItem exportItem;
	/**
	 * Filled by init in the same order as converters, so the combo index and the array index
	 * match.
	 */
	private Combo sourceDBCombo;
	private ToolItem verifyItem;
	private ToolItem compareItem;
	
	protected CommonTabFolder logTabFolder;
	private ToolBarManager toolBarManager;
	private ToolBar toolBar;
	
	/**
	 * Log buffer built with LOG_MAX; printLog and LogListener add to it on the UI thread, and
	 * clearLog empties it.
	 */
	private PrintLog logString;
	/**
	 * While true, refreshLogText leaves the console untouched, but entries keep going into
	 * logString, so they appear on the next refresh after unpausing.
	 */
	private boolean logPause=false;
	
	private CTabItem logTableItem;
	
	private final Image runImage = ImageFactory.getImage(Images.START);
	private final Image rundisabledImage = ImageFactory.getImage(Images.START_DISABLEED);
	private final Image clearImage = ImageFactory.getImage(com.norrolix.tool.resource.image.Images.REFRESH);
	private final Image configImage = ImageFactory.getImage(com.norrolix.tool.resource.image.Images.EDIT);
	private final Image compareImage = ImageFactory.getImage(Images.COMPARE);
	private final Image verifyImage = ImageFactory.getImage(com.norrolix.tool.resource.image.Images.SQL);
	private final Image exportImage = ImageFactory.getImage(com.norrolix.tool.resource.image.Images.EXPORT);
	private final Image importImage = ImageFactory.getImage(com.norrolix.tool.resource.image.Images.IMPORT);
	private static final String SOURCE_GROUP_LABEL=Messages.getMessage("dts.Convert.ConvertComposite.sourceSqlConvertTextViewer.groupName");
	private static final String DEST_GROUP_LABEL=Messages.getMessage("dts.Convert.ConvertComposite.destSqlConvertTextViewer.groupName");
	private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Kept parallel to the sourceDBCombo items; converter is the one currently selected and is
	 * used by run, config, export and save.
	 */
	private IConverter[] converters;//转换器list
	private IConverter converter;
	/**
	 * Created anew by each doConvert; doStop reads this field to stop the running executor.
	 */
	private BaseExecutor executor = null;
	
	private DTSEditorInput dtsEditorInput;
	
	/**
	 * The same constant that check uses as its limit on source SQL lines.
	 */
	private static final int LOG_MAX=Constant.CONVERT_SQL_LINES_LIMIT;
	
	
	/**
	 * create must run before init, because init fills the combo and the console that create
	 * builds.
	 */
	public ConvertComposite(Composite parent, DTSEditorInput dtsEditorInput, int style) {
		super(parent, style);
		this.dtsEditorInput = dtsEditorInput;
		create();
		init();
	}

	private void create() {
		// Vertical split between the SQL viewers and the console; the divide location of 0.7 gives
		// the upper part 70 percent.
		SplitComposite splitComposite = new SplitComposite(this, SWT.VERTICAL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		splitComposite.setLayoutData(gridData);
		
		Composite sqlTextViewerComp = new Composite(splitComposite, SWT.NONE);	
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 4;
		gridLayout.verticalSpacing = 0;
		sqlTextViewerComp.setLayout(gridLayout);
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		sqlTextViewerComp.setLayoutData(gridData2);
		
		createSqlTextViewerComposite(sqlTextViewerComp);
		
		Composite consoleComp = new Composite(splitComposite, SWT.NONE);	
		gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 4;
		gridLayout.verticalSpacing = 0;
		consoleComp.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		consoleComp.setLayoutData(gridData);		
		
		createConsoleComp(consoleComp);
		splitComposite.setDivideLocation(0.7);
		splitComposite.setFirstControl(sqlTextViewerComp);
		splitComposite.setSecondControl(consoleComp);
	}
	
	private void init(){
		// Starts with an empty buffer and shows its text in the console.
		logString=new PrintLog(LOG_MAX);
		console.getTextWidget().setText(logString.toString());
		// Any exception from the registry or the combo loop is swallowed, so the combo may end up
		// partly or wholly empty and converter may stay null.
		try {
			converters = TransformerRegistry.getInstance().getConverters();
			for(IConverter converter : converters) {
				sourceDBCombo.add(DataSourceType.getTypeName(converter.getSourceType()));
			}
			// With zero converters nothing is selected and converter stays null.
			if(converters.length > 0) {
				sourceDBCombo.select(0);
				this.converter = converters[0];
				initConvert();
			}
		} catch(Exception e) {
		}
		
	}

	/**
	 * Called on every converter switch so the newly chosen converter also gets a bundle URL
	 * converter.
	 */
	private void initConvert(){
		if (converter == null) {
			return;
		}
		// Resolves bundle URLs to file URLs with FileLocator; on IOException it returns the
		// unresolved URL instead of failing.
		converter.setBundleURLConverter(new IBundleURLConverter() {				
			@Override
			public URL toFileURL(URL url) {
				try {
					return FileLocator.toFileURL(url);
				} catch (IOException e) {
					return url;
				}
			}
		});
	}
	
	/**
	 * A null argument is ignored. The combo is moved to the first converter with the same source
	 * type. The source SQL saved in the converter's config replaces the viewer text only when it
	 * is non-empty.
	 */
	public void setConverter(IConverter converter){
		if (converter == null) {
			return;
		}
		this.converter = converter;
		initConvert();
		for(int i = 0; i < converters.length; i++) {
			if(converters[i].getSourceType() == converter.getSourceType()) {
				sourceDBCombo.select(i);
				break;
			}
		}
		// The cast assumes the config is a ConverterConfigMode; any other type throws
		// ClassCastException here.
		ConverterConfigMode configMode = (ConverterConfigMode)converter.getMetaData().getConfig();
		String sourceSql = configMode.getSourceSql();
		if (StringUtil.isEmpty(sourceSql)) {
			return;
		}
		orgSqlViewer.setText(sourceSql);
	}
	
	/**
	 * 创建SQL上下文显示文本框
	 * 
	 * @param sqlTextViewerComp
	 * 			panel
	 */
	protected void createSqlTextViewerComposite(Composite sqlTextViewerComp){
		// Horizontal split giving source and converted SQL half the width each.
		SplitComposite splitComposite = new SplitComposite(sqlTextViewerComp, SWT.HORIZONTAL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gridData.verticalIndent = 5;
		splitComposite.setLayoutData(gridData);	
		
		Group sourceGroup = new Group(splitComposite, SWT.SHADOW_ETCHED_IN);	
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 15;
		sourceGroup.setLayout(gridLayout);
		sourceGroup.setText(SOURCE_GROUP_LABEL);
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData2.verticalIndent = 5;
		sourceGroup.setLayoutData(gridData2);
		
		createSourceTopButton(sourceGroup);
		
		orgSqlViewer = new SqlTextViewer(sourceGroup);
		GridData gridData3 = new GridData(SWT.FILL, SWT.FILL, true, true);
		orgSqlViewer.getTextWidget().setLayoutData(gridData3);
		
		Group destGroup = new Group(splitComposite, SWT.SHADOW_ETCHED_IN);	
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 15;
		destGroup.setLayout(gridLayout);
		destGroup.setText(DEST_GROUP_LABEL);
		GridData gridData4 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData4.verticalIndent = 5;
		gridData4.verticalSpan = 0;
		destGroup.setLayoutData(gridData4);
	
		createDestTopButton(destGroup);
		
		newSqlViewer = new SqlTextViewer(destGroup);
		GridData gridData5 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData5.verticalSpan = 0;
		newSqlViewer.getTextWidget().setLayoutData(gridData5);
		// The user cannot type here; only the task listeners in doConvert add text.
		newSqlViewer.setEditable(false);
		
		splitComposite.setDivideLocation(0.5);
		splitComposite.setFirstControl(sourceGroup);
		splitComposite.setSecondControl(destGroup);
	}
	
	/**
	 * 创建组合框顶端Button的操作按钮
	 */
	protected void createSourceTopButton(Composite parent){
		Composite content = new Composite(parent, SWT.NONE);
		GridLayout gridLayout =new GridLayout(8, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		content.setLayout(gridLayout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		content.setLayoutData(gd);
		
		// Read-only, so the text is always one of the converter type names added in init, or empty
		// when none is selected.
		sourceDBCombo = new Combo(content, SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1);
		sourceDBCombo.setLayoutData(gd);
		sourceDBCombo.select(0);
		sourceDBCombo.setToolTipText("");	
		sourceDBCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Relies on the combo and converters sharing an order; the chosen converter then
				// gets its bundle URL converter.
				converter = converters[sourceDBCombo.getSelectionIndex()];
				initConvert();
			}
		});
		//工具栏
		Composite toolBarComposite= new Composite(content, SWT.NONE);
		toolBarComposite.setLayoutData(new GridData(SWT.RIGHT,SWT.BOTTOM,true, false, 2, 1));
		RowLayout rowLayout=new RowLayout(SWT.FLAT | SWT.HORIZONTAL);
		rowLayout.marginBottom=0;
		rowLayout.marginTop=0;
		rowLayout.marginLeft=0;
		rowLayout.marginRight=0;
		rowLayout.spacing=0;
		
		toolBarComposite.setLayout(rowLayout);
		
		ToolBar toolBar=new ToolBar(toolBarComposite,SWT.FLAT | SWT.HORIZONTAL);
		
		RowData rowData=new RowData();
		toolBar.setLayoutData(rowData);
		runItem = new ToolItem(toolBar, SWT.PUSH);
		runItem.setToolTipText(Messages.getMessage("editor.convert.item.run"));
		runItem.setImage(runImage);
		runItem.setDisabledImage(rundisabledImage);
		runItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				convert();
			}
		});
		
		clearItem=new ToolItem(toolBar, SWT.PUSH);
		clearItem.setToolTipText(Messages.getMessage("editor.convert.item.clear"));
		clearItem.setImage(clearImage);
		clearItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clearSqlTextViewer();
			}
		});	
		
		configItem = new ToolItem(toolBar, SWT.PUSH);
		configItem.setToolTipText(Messages.getMessage("editor.convert.item.config"));
		configItem.setImage(configImage);
		configItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only when the dialog closes with OK do the edited rules replace those in the
				// converter's config; cancelling leaves them as they were.
				ConfigConvertRuleDialog dialog = new ConfigConvertRuleDialog(getShell(), converter);
				if(dialog.open()==Dialog.OK){
					((ConverterConfigMode)converter.getMetaData().getConfig()).setRules(dialog.getConfigConvertRules());
					return ;
				}
			}
		});	
		importItem = new ToolItem(toolBar, SWT.PUSH);
		importItem.setToolTipText(Messages.getMessage("dts.Convert.ConvertComposite.importButton"));
		importItem.setImage(importImage);
		importItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Adds a file reference to the source viewer instead of loading the file's
				// content.
				importSql();
			}
		});	
		
		toolBar.layout();
	}
	
	protected void createDestTopButton(Composite parent){
		Composite content = new Composite(parent, SWT.NONE);
		GridLayout gridLayout =new GridLayout(8, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		content.setLayout(gridLayout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		content.setLayoutData(gd);
		
		//工具栏
		Composite toolBarComposite= new Composite(content, SWT.NONE);
		toolBarComposite.setLayoutData(new GridData(SWT.RIGHT,SWT.BOTTOM,true, false, 2, 1));
		RowLayout rowLayout=new RowLayout(SWT.HORIZONTAL);
		rowLayout.marginBottom=0;
		rowLayout.marginTop=0;
		rowLayout.marginLeft=0;
		rowLayout.marginRight=0;
		rowLayout.spacing=0;
		
		toolBarComposite.setLayout(rowLayout);
		
		ToolBar toolBar=new ToolBar(toolBarComposite,SWT.FLAT | SWT.HORIZONTAL);
		
		RowData rowData=new RowData();
		toolBar.setLayoutData(rowData);
		
		// Writes either the converted text or a zip of referenced files; see exportSql.
		exportItem=new ToolItem(toolBar, SWT.PUSH);
		exportItem.setToolTipText(Messages.getMessage("dts.Convert.ConvertComposite.exportButton"));
		exportItem.setImage(exportImage);
		exportItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exportSql();
			}
		});	
		
		verifyItem = new ToolItem(toolBar, SWT.PUSH);
		verifyItem.setToolTipText(Messages.getMessage("dts.Convert.ConvertCompoiste.verifyConvertedSqlButton"));
		verifyItem.setImage(verifyImage);
		verifyItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// On failure verifyConvertedSql runs a second time on the same text to fetch the
				// message at index 1.
				if ((boolean)verifyConvertedSql(newSqlViewer.getText()).get(0)) {
					SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("dts.Convert.ConvertComposite.verifySuccess"));
				} else {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.Convert.ConvertComposite.verifyFail") + StringUtil.LINE_SEPARATOR + 
							(String)verifyConvertedSql(newSqlViewer.getText()).get(1));
				}
			}
		});	
		
		compareItem=new ToolItem(toolBar, SWT.PUSH);
		compareItem.setToolTipText(Messages.getMessage("dts.Convert.ConvertComposite.compareConvertedButton"));
		compareItem.setImage(compareImage);
		compareItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog receives the current text of both viewers, including any partial
				// output of a run.
				ConvertedResultCompareDialog dialog = new ConvertedResultCompareDialog(getShell(), orgSqlViewer.getText(), newSqlViewer.getText());
				dialog.open();
			}
		});	
	}

	/**
	 * 创建控制台
	 */
	protected void createConsoleComp(Composite parent){
		 // The tab folder holds the log console and, at its top right, the log toolbar.
		 logTabFolder=new CommonTabFolder(parent, SWT.TOP | SWT.NO_BACKGROUND | SWT.FLAT);
		 logTabFolder.setMaximizeVisible(false);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		logTabFolder.setLayoutData(gridData);
		// Must run before the context menu is built below, because it creates toolBarManager,
		// whose items the menu copies.
		addLogConsoleToolBar();
		console = new TextViewer(logTabFolder, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gridData3 = new GridData(SWT.FILL, SWT.FILL, true, true);
		console.getTextWidget().setLayoutData(gridData3);
		MenuManager popupMenuManager=new MenuManager();

		// The popup menu reuses the four toolbar actions, so the menu and toolbar share the same
		// behaviour and state.
		IContributionItem[] items=toolBarManager.getItems();
		for(IContributionItem item:items){
			popupMenuManager.add(item);
		}
		Menu menu=popupMenuManager.createContextMenu(console.getControl());
		console.getControl().setMenu(menu);
		
		logTableItem=new CTabItem(logTabFolder,SWT.NONE);
		logTableItem.setText(Messages.getMessage("log.table.title"));
		logTableItem.setControl(console.getControl());
		logTabFolder.setSelection(0);
	}
	
	private void addLogConsoleToolBar() {

		// The toolbar sits in the tab folder's top-right slot, and the tab height is then computed
		// from it so the tabs fit the toolbar.
		Composite comp = new Composite(logTabFolder, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		comp.setLayout(gl);
		// 创建日志工具栏
		toolBarManager=new ToolBarManager(SWT.FLAT | SWT.NO_BACKGROUND);
		toolBar= toolBarManager.createControl(comp);
		GridData gridData2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData2.heightHint = 22;
		toolBar.setLayoutData(gridData2);
		
		LogLockAction lockAction = new LogLockAction();
		RefreshAction refreshAction = new LogRefreshAction();
		ClearAction clearAction = new LogClearAction();
		ExportAction exportAction = new LogExportAction();	
		
		toolBarManager.add(lockAction);
		toolBarManager.add(refreshAction);
		toolBarManager.add(clearAction);
		toolBarManager.add(exportAction);
		toolBarManager.update(true);
		toolBar.pack();
		logTabFolder.setTopRight(comp,SWT.RIGHT);
		logTabFolder.setTabHeight(logTabFolder.computeTabHeight(comp));

	}

	//放到线程中执行转换
	protected Void doConvert() {
		try {
			// Runs as progressExecute's work callback. Each run gets a new executor, and the same
			// millisecond timestamp is recorded on both the paths metadata and the executor.
			executor = converter.createExecutor();
			long executeTime = System.currentTimeMillis();
			converter.getMetaData().getPaths().setExecuteTime(String.valueOf(executeTime));
			executor.setExecuteTime(executeTime);
			
			// doConvert blocks on this latch and returns only after executeFinished has shut the
			// executor down and counted it down.
			final CountDownLatch latch = new CountDownLatch(1);
			executor.addExecuteListener(new ITaskExecutorListener() {
				@Override
				public void executeStarted(List<ITask> tasks) { }
				@Override
				public void executeFinished(boolean successful) {
					shutDownExecutor(executor);
					latch.countDown();
				}
			});
			// Every callback ignores tasks that are not BaseConvertTask, so only convert tasks
			// write to the output viewer.
			executor.addTaskListener(new ITaskListener() {
				@Override
				public void taskUpdated(TaskEvent event) { }
				@Override
				public void taskStarted(TaskEvent event) { }
				@Override
				public void taskFailed(TaskEvent event) {
					ITask task = event.getTask();
					if(!(task instanceof BaseConvertTask)) {
						return;
					}
					String message = event.getException() != null ? ":\r\n" + event.getException().getMessage() : "";
					// Only a failure that carries an exception message gets colored, starting at
					// offset 4 for the message length. Without a message the color is null and the
					// line stays uncolored.
					addDestText("转换失败" + message, StringUtil.isNotEmpty(message) ? ColorFactory.getSystemColor(SWT.COLOR_RED) : null,4, StringUtil.isNotEmpty(message) ? message.length() : 0);
				}
				@Override
				public void taskEnded(TaskEvent event) {
					ITask task = event.getTask();
					if(!(task instanceof BaseConvertTask)) {
						return;
					}
					// A successful task's result is appended uncolored as its own line.
					addDestText(((BaseConvertTask) task).getResult(), null, 0, 0);
				}
				@Override
				public void taskCanceled(TaskEvent event) {
					ITask task = event.getTask();
					if(!(task instanceof BaseConvertTask)) {
						return;
					}
					// The colored range starts at 0 and is 4 characters long, covering the whole
					// four-character cancel text.
					addDestText("取消转换", ColorFactory.getSystemColor(SWT.COLOR_DARK_YELLOW),0, 4);
				}
			});
			
			// If run or any earlier step throws, the latch is not awaited, and the exception
			// message goes to the log instead.
			executor.run(converter);
			latch.await();
		} catch(Exception e) {
			// printLog hands the line to the UI thread with asyncExec, so it can be called from
			// this worker thread.
			printLog(e.getMessage());
		}
		return null;
	}
	
	/**
	 * An unfinished executor is cancelled and a finished one is shut down; null is ignored. This
	 * is called both from executeFinished and from doStop.
	 */
	private void shutDownExecutor(BaseExecutor executor) {
		if(executor == null) {
			return;
		}
		if(!executor.isFinished()) {
			executor.cancel(null, null);
		} else {
			executor.shutdown();
		}
		executor = null;
	}

	//校验
	protected boolean check() {
		// An empty source is rejected before any other check.
		String sql = orgSqlViewer.getText();
		if(StringUtil.isEmpty(sql)) {
			ExceptionDialog.openError(getShell(), "没有需要转换的!");
			return false;
		}
		// split drops trailing empty strings, so blank lines at the end do not count. A text with
		// one line more than the limit is rejected.
		String[] sqlArray = sql.split(StringUtil.LINE_SEPARATOR);
		if (sqlArray.length > Constant.CONVERT_SQL_LINES_LIMIT) {
			ExceptionDialog.openError(getShell(), Messages.getMessage("dts.Convert.ConvertComposite.outOfConvertSqlLinesLimit"));
			return false;
		}
		// The combo text is empty when no converter is selected. On success, the SQL and this
		// display name are stored in the converter's config for saveConfig to persist.
		String dataSourceType = sourceDBCombo.getText();
		if(StringUtil.isEmpty(dataSourceType)) {
			ExceptionDialog.openError(getShell(), "");
			return false;
		}
		((ConverterConfigMode)converter.getMetaData().getConfig()).setSourceSql(sql);
		((ConverterConfigMode)converter.getMetaData().getConfig()).setDataSourceType(dataSourceType);
		return true;
	}
	
	protected void beforeConvert() {
		// Output, log and log listeners are reset so that a run shows only its own results.
		clearDestText();
		newSqlViewer.setText("");
		clearLog();
		// The old listeners are cleared and one new LogListener is added, so each run has exactly
		// one listener feeding the console.
		converter.clearLogListener();
		converter.addLogListener(new LogListener());
		// Re-enabled by afterConvert, either when the run completes or when doStop is called.
		runItem.setEnabled(false);
		// Persists the config, including the SQL and type that check just stored, before the run
		// starts.
		saveConfig();
	}
	
	protected Void afterConvert() {
		runItem.setEnabled(true);
		return null;
	}

	//转换--开始转换
	protected void convert() {
		// A failed check has already shown its own error dialog, so the method returns without
		// changing anything.
		if(!check()) {
			return;
		}
		beforeConvert();
		// doConvert is the work, afterConvert runs after it, and doStop is passed as the stop
		// callback.
		GUIUtil.progressExecute(getShell(), Messages.getMessage("dts.Convert.ConvertComposite.execute.progressDialog.title"),
				() -> doConvert(), () -> afterConvert(), true, () -> doStop());
	}
	
	//清理sql控制台
	protected void clearSqlTextViewer() {
		// Clears only the source viewer; the converted output and the log are kept.
		orgSqlViewer.setText("");
	}
	
	/**
	 * Returns a two-element list: index 0 is the Boolean result, index 1 the error message, empty
	 * on success. The whole text is parsed first; only if that fails is it split with
	 * SQLUtil.parseSqls2 and, when there is more than one statement, each is parsed in turn. The
	 * first failing statement stops the loop with false, and the message reported is that
	 * statement's own. With zero or one statement after splitting, the result stays false.
	 */
	protected List<Object> verifyConvertedSql(String sql) {
		List<Object> verifyList = new ArrayList<Object>();
		boolean verifyResult = false;
		String verifyMessage = "";
		try {
			new Parser(sql).parse();
			verifyResult = true;
		} catch (Exception e) {
			// Reached only when the whole text fails to parse as one unit.
			List<String> sqls = SQLUtil.parseSqls2(sql);
			if (sqls.size() > 1) {
				for (String tempSql : sqls) {
					try {
						new Parser(tempSql).parse();
						// Each statement that parses sets the result to true, so the result stays
						// true only if every statement parses. For example, if the text splits
						// into two statements and the second fails, the result is false with the
						// second statement's message.
						verifyResult = true;
					} catch (Exception e1) {
						verifyMessage = e1.getMessage();
						verifyResult = false;
						break;
					}
				}
			} else {
				verifyMessage = e.getMessage();
			}
		}
		verifyList.add(verifyResult);
		verifyList.add(verifyMessage);
		return verifyList;
	}

	protected void printLog(String message) {
		// The line is built on the calling thread, so the timestamp is when the message was
		// logged, not when it is shown.
		String line = DtsLogType.INFO.getShowName() + LocalDateTime.now().format(formatter) + "==>" + message + StringUtil.LINE_SEPARATOR;
		// Hands the update to the UI thread, which owns logString and the console.
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				logString.add(DtsLogType.INFO, line);
				refreshLogText(logPause);
			}
		});
	}
	
	// 导出Sql
	protected void exportSql() {
		// Nothing is exported when the output is empty.
		if (StringUtil.isEmpty(newSqlViewer.getText())) {
			return;
		}
		// Output that starts with a backtick is read as ';'-separated file references. For
		// example, "`a.sql;`dir/b.sql" gives the names a.sql and dir/b.sql, each relative to the
		// converter's base directory.
		if (newSqlViewer.getText().trim().startsWith("`")) {
			String[] sqlArray = newSqlViewer.getText().trim().split(";");
			List<String> fileNameList = new ArrayList<String>();
			for (String line : sqlArray) {
				if (line.trim().startsWith("`")) {
					// substring(1, length) only drops the leading backtick; the rest of the
					// trimmed entry is kept as the name.
					fileNameList.add(line.trim().substring(1, line.trim().length()));
				}
			}
			GUIUtil.saveToFile(getShell(), GUIUtil.FILE_TYPE_ZIP, fileName -> {
				// A staging folder under the base directory collects copies of the referenced
				// files, which are then zipped into the chosen file.
				File srcFile = new File(converter.getMetaData().getPaths().getBaseDir() + SystemUtil.FILE_SEPARATOR + "ConvertExportConvertedSql");
				for (String name : fileNameList) {
					File sourceFile = new File(converter.getMetaData().getPaths().getBaseDir() + SystemUtil.FILE_SEPARATOR +  name);
					File destFile = new File(converter.getMetaData().getPaths().getBaseDir() + SystemUtil.FILE_SEPARATOR + "ConvertExportConvertedSql" +
							SystemUtil.FILE_SEPARATOR + name);
					// Creates the missing parent folders so names with subdirectories can be
					// copied.
					if (!destFile.getParentFile().exists()) {
						destFile.getParentFile().mkdirs();
					}
					FileUtil.copy(sourceFile, destFile);
				}
				ZipUtil.zip(srcFile.getAbsolutePath(), fileName);
				// The staging folder is deleted once the zip is written.
				FileUtil.delete(srcFile);
				return true;
			});
			return;
				
		}
		// Otherwise the whole output text is written as UTF-8 to the chosen SQL file.
		GUIUtil.saveToFileWithProgress(getShell(), GUIUtil.FILE_TYPE_SQL, fileName -> {
			FileUtil.writeText(new File(fileName), newSqlViewer.getText(), "UTF-8");
			return true;
		}, Messages.getMessage("dts.Convert.ConvertComposite.exportConvertedSQL"));
	}
	
	// 导入Sql
	protected void importSql() {
		FileDialog dialog = new FileDialog(getShell(),SWT.OPEN);
		// A cancelled dialog returns null, which becomes an empty string here and ends the method.
		String fileName = StringUtil.trimToEmpty(dialog.open());
		if(StringUtil.isEmpty(fileName)) {
			return;
		}
		if(!new File(fileName).exists()) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("", new Object[] { fileName }));
			return;
		}
		// If the source already holds references, the new path is appended. Otherwise any typed
		// SQL is replaced, so each import adds a line like "`/path/x.sql;".
		if (orgSqlViewer.getText().startsWith("`")) {
			orgSqlViewer.append("`" + fileName + ';' + StringUtil.LINE_SEPARATOR);
		} else {
			orgSqlViewer.setText("`" + fileName + ';' + StringUtil.LINE_SEPARATOR);
		}		
	}
	
	/**
	 * Empties the buffer; the console is redrawn only when it is not paused.
	 */
	private void clearLog() {
		logString.clear();
		refreshLogText(logPause);
	}
	
	//清理控制台
	class LogClearAction extends ClearAction {
		public LogClearAction() {
			super();
		}

		@Override
		public void run() {
			// Clears the log buffer, not the SQL viewers.
			clearLog();
		}
	}

	///刷新控制台
	class LogRefreshAction extends RefreshAction {
		public LogRefreshAction() {
			super();
		}

		@Override
		public void run() {
			// Redraws from the buffer; does nothing while the console is paused.
			refreshLogText(logPause);
		}
	}

	//锁定日志控制台
	class LogLockAction  extends ActionBase{
		public LogLockAction() {
			super("", IAction.AS_UNSPECIFIED);
			setText(Messages.getMessage("dts.executepage.log.pause"));
			setToolTipText(Messages.getMessage("dts.executepage.log.pause"));
			setImageDescriptor(ImageFactory.getImageDescriptor(com.norrolix.tool.resource.image.Images.LOCK_OPEN));			
		}

		@Override
		public void run() {

			// Toggles the pause flag and swaps the tooltip and icon between the pause and continue
			// states.
			if(logPause){
				logPause= false;
				setToolTipText(Messages.getMessage("dts.executepage.log.pause"));
				setImageDescriptor(ImageFactory.getImageDescriptor(com.norrolix.tool.resource.image.Images.LOCK_OPEN));
			}
			else{
				logPause=true;
				setToolTipText(Messages.getMessage("dts.executepage.log.continue"));
				setImageDescriptor(ImageFactory.getImageDescriptor(com.norrolix.tool.resource.image.Images.LOCK));
			}	
		}
	}

	//导出日志控制台
	class LogExportAction extends ExportAction {
		public LogExportAction() {
			super();
		}

		@Override
		public void run() {
			// A null result means the dialog was cancelled.
			FileDialog dialog = new FileDialog(console.getControl().getShell(), SWT.SAVE);
			dialog.setFilterNames(new String[] { Messages.getMessage("file.filter.txt"), Messages.getMessage("file.filter.all") });
			dialog.setFilterExtensions(new String[] { "*.txt", "*.*;*" });
			String str = dialog.open();
			if (str == null) {
				return;
			}
			// Saves the widget text, which lags behind logString while the console is paused.
			String logTxt = console.getTextWidget().getText();
			try {
				// An IOException is shown in an error dialog instead of being thrown.
				FileUtil.writeText(new File(str), logTxt);
			} catch (IOException e) {
				SimpleMessageDialog.openError(console.getControl().getShell(), e.getMessage(), e);
			}
		}
	}
	
	// 增加一行文字
	private void addDestText(String result, Color color, int colorStart, int colorLen) {
		// Runs on the UI thread, so task listener callbacks on the worker thread can call it.
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The character count before appending is the new line's start. For example, with
				// 10 characters already present and colorStart 4, coloring starts at offset 14.
				int lineStart = newSqlViewer.getTextWidget().getCharCount();
				newSqlViewer.getTextWidget().append(result + StringUtil.LINE_SEPARATOR);
				// Scrolls to the bottom so the newest line is visible.
				newSqlViewer.setTopIndex(Integer.MAX_VALUE);
				if (color == null) {
					return;
				}
				newSqlViewer.setTextColor(color, lineStart + colorStart, colorLen, false);
			}
		});
	}
	
	// 清空文本框
	private void clearDestText() {
		// Scrolls to the top of the now-empty viewer.
		newSqlViewer.setText("");
		newSqlViewer.setTopIndex(Integer.MAX_VALUE);
	}
	
	/**
	 * The parameter shadows the field, and callers pass the field. Each call replaces the whole
	 * console text and then reapplies red to every range in the color map, where the key is the
	 * start offset and the value is the length.
	 */
	private void refreshLogText(boolean logPause){
		if(!logPause){
			console.getTextWidget().setText(logString.toString());

			console.setTopIndex(Integer.MAX_VALUE);
			Map<Integer, Integer> colorMap=logString.getColorMap();
			for(Map.Entry<Integer,Integer> entry:colorMap.entrySet()){
				console.setTextColor(ColorFactory.getSystemColor(SWT.COLOR_RED),entry.getKey(),entry.getValue(),false);
			}	
		}
		else{
			return;
		}
	}
	
	class LogListener implements ILogListener{
		
		@Override
		public void logInfo(final DtsLog log) {		
			// Log events may arrive off the UI thread, so the buffer update is posted with
			// asyncExec.
			getDisplay().asyncExec(new Runnable() {			
				public void run() {
					try{
						// Any exception while adding or redrawing is swallowed, so the log line is
						// lost but the run continues.
						logString.add(log.getType(), log.toString());
						refreshLogText(logPause);
					}catch(Exception e){
						//此处不处理
					}
				}
			});
		}
	}
	
	/**
	 * Used as the stop callback of progressExecute; it stops the current executor and re-enables
	 * the run button.
	 */
	protected Void doStop() {
		shutDownExecutor(executor);
		afterConvert();
		return null;
	}
	
	/**
	 * The CONVERT page and then the whole configuration are written to the editor's file,
	 * overwriting it. An IOException is ignored. The cached config document is reset
	 * afterwards.
	 */
	protected void saveConfig() {
		// Editor identity and file path are set on the converter first, so the written
		// configuration carries them.
		initPluginer(converter);
		converter.getConfiguration().writePage(converter, "CONVERT");
		File pathFile = dtsEditorInput.getPath().toFile();
		try (FileOutputStream out = new FileOutputStream(pathFile, false)) {
			converter.getConfiguration().write(converter, out);
		} catch(IOException e) {
			
		}
		converter.getMetaData().setConfigDocument(null);
	}
	
	/**
	 * Copies the editor input's id, project name, name and history count onto the converter's
	 * metadata, and stores the config file's absolute path under the "configfile" key.
	 */
	protected void initPluginer(IConverter pluginer) {
		File pathFile = dtsEditorInput.getPath().toFile();
		pluginer.setData("configfile",pathFile.getAbsolutePath());
		pluginer.getMetaData().setId(dtsEditorInput.getPluginId());
		pluginer.getMetaData().setProjectName(dtsEditorInput.getProjectName());
		pluginer.getMetaData().setName(dtsEditorInput.getName());
		pluginer.getMetaData().setMaxSaveHistoryCount(dtsEditorInput.getMaxSaveHistoryCount());
	}

}
