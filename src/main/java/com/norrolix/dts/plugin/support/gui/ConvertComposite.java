/*
 * Provides an editor panel that converts SQL from a chosen source database type, with an editable
 * source viewer, a read-only result viewer and a log tab below them. The source combo is filled
 * from the registered converters in the same order as the converters array, so a combo index picks
 * the converter to use. Running a conversion validates the input, stores it in the converter's
 * config and saves the config file. It then runs a task executor whose task callbacks append
 * results and failures to the result viewer on the display thread. A repeating display timer
 * refreshes the log while the executor runs, and the run button stays disabled until afterConvert.
 */
package com.norrolix.dts.plugin.support.gui;

import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.ITaskExecutorListener;
import com.norrolix.common.task.ITaskListener;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.gui.DtsLogTabItem;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsLogType;
import com.norrolix.dts.core.model.convert.ConverterConfigMode;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.core.transformer.convert.IConverter;
import com.norrolix.dts.core.util.SyntaxUtil;
import com.norrolix.dts.plugin.support.gui.dialog.convert.ConfigConvertRuleDialog;
import com.norrolix.dts.plugin.support.gui.dialog.convert.ConvertedResultCompareDialog;
import com.norrolix.dts.plugin.support.task.convert.BaseConvertTask;
import com.norrolix.dts.rcp.editor.DTSEditorInput;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

public class ConvertComposite extends Composite {
    /**
     * Editable viewer holding the SQL to convert; check and saveConfig copy its text into the
     * converter config, and import either replaces it or appends backtick file entries to it.
     */
    private SqlTextViewer orgSqlViewer;
    /**
     * Read-only viewer for converted output; while a conversion runs, only addDestText and
     * clearDestText write to it.
     */
    private SqlTextViewer newSqlViewer;
    private ToolItem runItem;
    private ToolItem clearItem;
    private ToolItem configItem;
    private ToolItem importItem;
    private ToolItem exportItem;
    private Combo sourceDBCombo;
    private ToolItem verifyItem;
    private ToolItem compareItem;
    protected CommonTabFolder logTabFolder;
    private DtsLogTabItem logTabItem;

    private final Image runImage = ImageFactory.getImage(Images.START);
    private final Image rundisabledImage = ImageFactory.getImage(Images.START_DISABLEED);
    private final Image clearImage = ImageFactory.getImage(com.norrolix.tool.resource.image.Images.CLEAR);
    private final Image configImage = ImageFactory.getImage(com.norrolix.tool.resource.image.Images.EDIT);
    private final Image compareImage = ImageFactory.getImage(Images.COMPARE);
    private final Image verifyImage = ImageFactory.getImage(com.norrolix.tool.resource.image.Images.SQL);
    private final Image exportImage = ImageFactory.getImage(com.norrolix.tool.resource.image.Images.EXPORT);
    private final Image importImage = ImageFactory.getImage(com.norrolix.tool.resource.image.Images.IMPORT);

    private static final String SOURCE_GROUP_LABEL = Messages
            .getMessage("dts.Convert.ConvertComposite.sourceSqlConvertTextViewer.groupName");
    private static final String DEST_GROUP_LABEL = Messages
            .getMessage("dts.Convert.ConvertComposite.destSqlConvertTextViewer.groupName");

    private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Filled once by init from the registry; each index matches the same index in sourceDBCombo,
     * which setConverter and the combo listener rely on.
     */
    private IConverter[] converters;
    /**
     * Converter in use; it stays null when the registry returns no converters.
     */
    private IConverter converter;
    /**
     * Set by doConvert on each run; CompositeUpdater and doStop read it to decide whether to keep
     * polling and what to stop.
     */
    private BaseExecutor executor = null;

    private DTSEditorInput dtsEditorInput;
    /**
     * Delay in milliseconds handed to Display.timerExec between log refreshes while a conversion
     * runs.
     */
    protected int updatePeriod = Constant.EXECUTE_PAGE_REFRESH_TIME;

    /**
     * Passed with the converter to the log tab each time the tab is initialized.
     */
    private static final int LOG_MAX = Constant.SHOW_LOG_COUNT;

    static {
        // Runs once when the class is loaded, before any instance exists, so it acts on whatever
        // workbench part is active at that moment.
        removeConfiltKeys();
    }

    public ConvertComposite(Composite parent, DTSEditorInput dtsEditorInput, int style) {
        super(parent, style);
        this.dtsEditorInput = dtsEditorInput;
        // create must come first because init fills sourceDBCombo and initializes logTabItem, both
        // built by create; in the other order init would hit null widgets and its catch would
        // silently leave no converter chosen.
        create();
        init();
    }

    /**
     * 移除ctrl + z, ctrl + y快捷键, 避免与编辑器发生绑定
     */
    private static void removeConfiltKeys() {
        try {
            // Any null along this chain, such as no active window or part when the class loads,
            // throws and is swallowed, leaving the key bindings unchanged.
            IWorkbenchPartSite site = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .getActivePart().getSite();
            IBindingService bindingService = site.getService(IBindingService.class);
            Binding[] bindings = bindingService.getBindings();
            // Keeps each binding whose trigger text contains neither "CTRL+Z" nor "CTRL+Y"; the
            // test is a substring match on the text form of the sequence, so multi-stroke
            // sequences containing either stroke are dropped too.
            Binding[] newBindings = Stream.of(bindings).filter(
                    binding -> binding.getTriggerSequence().toString().indexOf("CTRL+Z") == -1 && binding
                            .getTriggerSequence().toString().indexOf("CTRL+Y") == -1).collect(Collectors.toList())
                    .toArray(new Binding[] {});
            // Writes the filtered set back as the bindings of the active scheme through the
            // binding service, so the change outlives this composite.
            bindingService.savePreferences(bindingService.getActiveScheme(), newBindings);
        } catch (Exception e) {
        }

    }

    private void create() {
        // Top level is a vertical split, with the SQL viewers above and the log console below,
        // each in a margin-free four-column grid.
        SplitComposite splitComposite = new SplitComposite(this, SWT.VERTICAL);
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true, 4, 1);
        splitComposite.setLayoutData(gridData);

        // 转换部分(上)
        Composite sqlTextViewerComp = new Composite(splitComposite, SWT.NULL);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.numColumns = 4;
        gridLayout.verticalSpacing = 0;
        sqlTextViewerComp.setLayout(gridLayout);
        sqlTextViewerComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        createSqlTextViewerComposite(sqlTextViewerComp);

        // 消息部分(下)
        Composite consoleComp = new Composite(splitComposite, SWT.NULL);
        gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.numColumns = 4;
        gridLayout.verticalSpacing = 0;
        consoleComp.setLayout(gridLayout);
        gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        consoleComp.setLayoutData(gridData);
        createConsoleComp(consoleComp);

        // Places the divider at 0.7 of the split, giving the viewers the larger share.
        splitComposite.setDivideLocation(0.7);
        splitComposite.setFirstControl(sqlTextViewerComp);
        splitComposite.setSecondControl(consoleComp);
    }

    /**
     * 初始化源数据库类型下拉框和当前转换器
     */
    private void init() {
        try {
            // Any exception here, including one from the registry, is swallowed, leaving the combo
            // empty and converter null.
            converters = TransformerRegistry.getInstance().getConverters();
            for (IConverter converter : converters) {
                sourceDBCombo.add(DataSourceType.getTypeName(converter.getSourceType()));
            }
            // With no converters nothing is selected and logTabItem is not initialized here;
            // beforeConvert initializes it again on every run.
            if (converters.length > 0) {
                sourceDBCombo.select(0);
                // Combo index 0 and converters[0] are the same entry because the loop above added
                // the names in array order.
                converter = converters[0];
                logTabItem.init(converter, LOG_MAX);
                initConvert();
            }
        } catch (Exception e) {
        }
    }

    private void initConvert() {
        if (converter == null) {
            return;
        }
        // Re-applied every time the converter changes, whether through init, setConverter or the
        // combo.
        converter.setBundleURLConverter(GUIUtil.getBundleURLConverter());
    }

    /**
     * null is ignored and leaves the current converter and selection as they were.
     */
    public void setConverter(IConverter converter) {
        if (converter == null) {
            return;
        }

        this.converter = converter;
        initConvert();
        // Selects the first combo entry whose converter has the same source type; if none matches,
        // the old selection stays even though converter has changed.
        for (int i = 0; i < converters.length; i++) {
            if (converters[i].getSourceType() != converter.getSourceType()) {
                continue;
            }
            sourceDBCombo.select(i);
            break;
        }
        // Loads the source SQL stored in the converter config into the source viewer; an empty
        // stored SQL leaves the viewer's current text untouched.
        ConverterConfigMode configMode = (ConverterConfigMode) converter.getMetaData().getConfig();
        String sourceSql = configMode.getSourceSql();
        if (StringUtil.isEmpty(sourceSql)) {
            return;
        }
        orgSqlViewer.setText(sourceSql);

    }

    protected void createSqlTextViewerComposite(Composite sqlTextViewerComp) {
        // SqlTextViewer
        SplitComposite splitComposite = new SplitComposite(sqlTextViewerComp, SWT.HORIZONTAL);
        // Horizontal split inside the upper area, with the source group on the left and the result
        // group on the right, divided at 0.5.
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true, 4, 1);
        gridData.verticalIndent = 5;
        splitComposite.setLayoutData(gridData);

        Group sourceGroup = new Group(splitComposite, SWT.SHADOW_ETCHED_IN);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 15;
        sourceGroup.setLayout(gridLayout);
        sourceGroup.setText(SOURCE_GROUP_LABEL);
        gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        gridData.verticalIndent = 5;
        sourceGroup.setLayoutData(gridData);
        createSourceTopButton(sourceGroup);
        // The toolbar row is created before the viewer, so it sits above the viewer in the
        // one-column group grid.
        orgSqlViewer = new SqlTextViewer(sourceGroup, true);
        gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        orgSqlViewer.getControl().setLayoutData(gridData);

        Group destGroup = new Group(splitComposite, SWT.SHADOW_ETCHED_IN);
        gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 15;
        destGroup.setLayout(gridLayout);
        destGroup.setText(DEST_GROUP_LABEL);
        gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        gridData.verticalIndent = 5;
        gridData.verticalSpan = 0;
        destGroup.setLayoutData(gridData);
        createDestTopButton(destGroup);
        newSqlViewer = new SqlTextViewer(destGroup, true);
        gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        gridData.verticalSpan = 0;
        newSqlViewer.getControl().setLayoutData(gridData);
        // 不可编辑
        newSqlViewer.setEditable(false);

        splitComposite.setDivideLocation(0.5);
        splitComposite.setFirstControl(sourceGroup);
        splitComposite.setSecondControl(destGroup);
    }

    protected void createSourceTopButton(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(8, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        content.setLayout(gridLayout);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
        content.setLayoutData(gd);
        sourceDBCombo = new Combo(content, SWT.READ_ONLY);
        gd = new GridData(GridData.FILL, SWT.NONE, true, false, 1, 1);
        sourceDBCombo.setLayoutData(gd);
        // The combo has no items yet, so this selection has no effect; init selects the first
        // converter after adding the items.
        sourceDBCombo.select(0);
        sourceDBCombo.setToolTipText("");
        sourceDBCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Relies on the combo entries and converters sharing the same order, as set up by
                // init.
                converter = converters[sourceDBCombo.getSelectionIndex()];
                initConvert();
            }
        });

        Composite toolBarComposite = new Composite(content, SWT.NONE);
        toolBarComposite.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, true, false, 2, 1));
        RowLayout rowLayout = new RowLayout(SWT.FLAT | SWT.HORIZONTAL);
        rowLayout.marginBottom = 0;
        rowLayout.marginTop = 0;
        rowLayout.marginLeft = 0;
        rowLayout.marginRight = 0;
        rowLayout.spacing = 0;
        toolBarComposite.setLayout(rowLayout);
        final ToolBar toolBar = new ToolBar(toolBarComposite, SWT.FLAT | SWT.HORIZONTAL);
        RowData rowData = new RowData();
        toolBar.setLayoutData(rowData);
        runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setToolTipText(Messages.getMessage("editor.convert.item.run"));
        runItem.setImage(runImage);
        runItem.setDisabledImage(rundisabledImage);
        runItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Runs the full validate, save and execute sequence in convert.
                convert();
            }
        });
        clearItem = new ToolItem(toolBar, SWT.PUSH);
        clearItem.setToolTipText(Messages.getMessage("editor.convert.item.clear"));
        clearItem.setImage(clearImage);
        clearItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clears only the source SQL and saves the config; the result viewer keeps its
                // text.
                clearSqlTextViewer();
            }
        });
        configItem = new ToolItem(toolBar, SWT.PUSH);
        configItem.setToolTipText(Messages.getMessage("editor.convert.item.config"));
        configItem.setImage(configImage);
        configItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The current initialized flag is handed to the dialog; only OK stores the
                // dialog's rules and marks them initialized, while Cancel changes nothing.
                boolean initialized = ((ConverterConfigMode) converter.getMetaData().getConfig())
                        .isRuleConfigInitialized();
                ConfigConvertRuleDialog dialog = new ConfigConvertRuleDialog(getShell(), converter);
                dialog.setRuleConfigInitialized(initialized);
                if (dialog.open() == Window.OK) {
                    ((ConverterConfigMode) converter.getMetaData().getConfig())
                            .setRules(dialog.getConfigConvertRules());
                    // 用户是否保存了转换设置
                    ((ConverterConfigMode) converter.getMetaData().getConfig()).setRuleConfigInitialized(true);
                }
            }

        });

        importItem = new ToolItem(toolBar, SWT.PUSH);
        importItem.setToolTipText(Messages.getMessage("dts.Convert.ConvertComposite.importButton"));
        importItem.setImage(importImage);
        importItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                importSql();
            }
        });

        toolBar.layout();
    }

    protected void createDestTopButton(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(8, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        content.setLayout(gridLayout);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1);
        content.setLayoutData(gd);

        Composite toolBarComposite = new Composite(content, SWT.NONE);
        toolBarComposite.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, true, false, 2, 1));
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.marginBottom = 0;
        rowLayout.marginTop = 0;
        rowLayout.marginLeft = 0;
        rowLayout.marginRight = 0;
        rowLayout.spacing = 0;
        toolBarComposite.setLayout(rowLayout);
        final ToolBar toolBar = new ToolBar(toolBarComposite, SWT.FLAT | SWT.HORIZONTAL);
        RowData rowData = new RowData();
        toolBar.setLayoutData(rowData);

        exportItem = new ToolItem(toolBar, SWT.PUSH);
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
                try {
                    // Checks whatever text the result viewer holds now, which may include failure
                    // and cancel messages added by the task callbacks.
                    verifyConvertedSql(newSqlViewer.getText());
                    SimpleMessageDialog.openInformation(getShell(),
                            Messages.getMessage("dts.Convert.ConvertComposite.verifySuccess"));
                } catch (Throwable t) {
                    // Any Throwable, including the cause rethrown by verifyConvertedSql, ends up
                    // in an error dialog instead of propagating out of the listener.
                    ExceptionDialog.showCommonException(getShell(),
                            Messages.getMessage("dts.Convert.ConvertComposite.verifyFail"), t);
                }
            }
        });
        compareItem = new ToolItem(toolBar, SWT.PUSH);
        compareItem.setToolTipText(Messages.getMessage("dts.Convert.ConvertComposite.compareConvertedButton"));
        compareItem.setImage(compareImage);
        compareItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The dialog gets the text of both viewers as it is at click time.
                ConvertedResultCompareDialog dialog = new ConvertedResultCompareDialog(getShell(),
                        orgSqlViewer.getText(), newSqlViewer.getText());
                dialog.open();
            }
        });

    }

    protected void createConsoleComp(Composite parent) {
        logTabFolder = new CommonTabFolder(parent, SWT.TOP | SWT.NO_BACKGROUND | SWT.FLAT);
        logTabFolder.setMaximizeVisible(false);
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true, 4, 1);
        logTabFolder.setLayoutData(gridData);

        // 日志面板初始化
        logTabItem = new DtsLogTabItem(logTabFolder);
        // The log tab is the folder's first item, so index 0 selects it.
        logTabFolder.setSelection(0);

    }

    /**
     * Builds a fresh executor, attaches completion and task listeners, runs the converter and
     * waits until the executor reports it has finished.
     */
    protected Void doConvert() {

        try {
            // A new executor is created for each run and kept in the field, so doStop and
            // CompositeUpdater can reach it.
            executor = converter.createExecutor();
            // One timestamp is shared by the converter's paths and the executor, so both refer to
            // the same run.
            long executeTime = System.currentTimeMillis();
            converter.getMetaData().getPaths().setExecuteTime(executeTime);
            executor.setExecuteTime(executeTime);

            // Counted down once, in executeFinished, so the await below keeps doConvert from
            // returning until the executor reports completion.
            final CountDownLatch latch = new CountDownLatch(1);
            executor.addExecuteListener(new ITaskExecutorListener() {
                @Override
                public void executeStarted(List<ITask> tasks) {
                }

                @Override
                public void executeFinished(boolean successful) {
                    // Receives the field's current executor; a finished executor is shut down
                    // rather than cancelled.
                    shutDownExecutor(executor);
                    latch.countDown();
                }
            });

            executor.addTaskListener(new ITaskListener() {

                public void taskUpdated(TaskEvent event) {
                    return;
                }

                @Override
                public void taskStarted(TaskEvent event) {
                    return;
                }

                @Override
                public void taskFailed(TaskEvent event) {
                    ITask task = event.getTask();
                    // This and the following callbacks ignore events from tasks that are not
                    // BaseConvertTask.
                    if (!(task instanceof BaseConvertTask)) {
                        return;
                    }
                    // The message keeps its leading colon and line break so it follows the failure
                    // label.
                    String message = event.getException() != null
                            ? new StringBuilder(":\r\n").append(event.getException().getMessage()).toString() : "";
                    int color = StringUtil.isNotEmpty(message) ? SWT.COLOR_RED : SWT.NONE;
                    // The colored span skips the fixed failure label and the colon that follows
                    // it. For example, a 10-character label and the exception text "bad" give the
                    // text label + ":\r\nbad", with start 11 and len 5. With no exception, len is
                    // 0 and there is no color, so nothing is colored.
                    int start = Messages.getMessage("dts.Convert.ConvertComposite.taskFailed").length() + 1;
                    int len = StringUtil.isNotEmpty(message) ? message.length() - 1 : 0;
                    addDestText(
                            new StringBuilder(Messages.getMessage("dts.Convert.ConvertComposite.taskFailed"))
                                    .append(message).toString(),
                            color, start, len);
                }

                @Override
                public void taskEnded(TaskEvent event) {
                    ITask task = event.getTask();
                    if (!(task instanceof BaseConvertTask)) {
                        return;
                    }
                    // Each ended task's result is appended as one uncolored block followed by a
                    // line separator.
                    addDestText(((BaseConvertTask) task).getResult(), SWT.NONE, 0, 0);
                }

                @Override
                public void taskCanceled(TaskEvent event) {
                    ITask task = event.getTask();
                    if (!(task instanceof BaseConvertTask)) {
                        return;
                    }
                    addDestText(Messages.getMessage("dts.Convert.ConvertComposite.taskCanceled"),
                            SWT.COLOR_DARK_YELLOW, 0, 4);
                }
            });
            executor.run(converter);
            // Interruption of this wait is logged with its message through printLog, like any
            // other exception in the run.
            latch.await();
        } catch (Exception e) {
            printLog(e.getMessage());
        }
        // Returns null; the conversion output reaches the viewer only through the task callbacks.
        return null;
    }

    /**
     * Cancels an executor that is still running and shuts down one that has finished; null is
     * ignored.
     */
    private void shutDownExecutor(BaseExecutor executor) {
        if (executor == null) {
            return;
        }
        if (!executor.isFinished()) {
            executor.cancel(null, null);
        } else {
            executor.shutdown();
        }
        executor = null;
    }

    protected boolean check() {

        // Three checks run in order, each showing its own error dialog and returning false: empty
        // SQL, too many lines, and no source type selected.
        String sql = orgSqlViewer.getText();
        if (StringUtil.isEmpty(sql)) {
            ExceptionDialog.openError(getShell(),
                    Messages.getMessage("dts.Convert.ConvertComposite.checkNoNeedConvert"));
            return false;
        }

        // Lines are counted by splitting on the line separator, and String.split drops trailing
        // empty strings, so blank lines at the end are not counted.
        String[] sqlArray = sql.split(StringUtil.LINE_SEPARATOR);
        if (sqlArray.length > Constant.CONVERT_SQL_LINES_LIMIT) {
            ExceptionDialog.openError(getShell(),
                    Messages.getMessage("dts.Convert.ConvertComposite.outOfConvertSqlLinesLimit"));
            return false;
        }

        // Uses the combo's displayed name, not the converter's type code, as the data source type.
        String dataSourceType = sourceDBCombo.getText();
        if (StringUtil.isEmpty(dataSourceType)) {
            ExceptionDialog.openError(getShell(), "");
            return false;
        }

        ((ConverterConfigMode) converter.getMetaData().getConfig()).setSourceSql(sql);
        ((ConverterConfigMode) converter.getMetaData().getConfig()).setDataSourceType(dataSourceType);
        // Reached only when all three checks pass, so a rejected run leaves the converter config
        // as it was.
        return true;
    }

    protected void beforeConvert() {
        // The result viewer and log are reset before each run so output from earlier runs is not
        // mixed in.
        clearDestText();
        newSqlViewer.setText("");

        logTabItem.clear();
        // Log listeners on the converter are cleared before the log tab is initialized with it
        // again, so the tab starts without listeners left from earlier runs.
        converter.clearLogListener();
        logTabItem.init(converter, LOG_MAX);

        // Re-enabled by afterConvert, which doStop also calls, so a second run cannot start in the
        // meantime.
        runItem.setEnabled(false);

        // Writes the source SQL and converter state to the editor's config file before the
        // executor runs.
        saveConfig();
        // Starts log polling after updatePeriod; the polling continues only while the executor
        // field holds an unfinished executor at the moment a tick runs.
        getShell().getDisplay().timerExec(updatePeriod, new CompositeUpdater());
    }

    protected Void afterConvert() {
        runItem.setEnabled(true);
        // A final refresh shows log lines written after the last timer tick.
        refreshLog();
        return null;
    }

    protected void convert() {
        // check shows its own error dialog, so a failed check just ends here.
        if (!check()) {
            return;
        }

        beforeConvert();

        // Hands doConvert, afterConvert and doStop to GUIUtil.progressExecute with a title from
        // the messages; doConvert waits on its latch until the executor finishes.
        GUIUtil.progressExecute(getShell(),
                Messages.getMessage("dts.Convert.ConvertComposite.execute.progressDialog.title"), () -> {
                    return doConvert();
                }, () -> {
                    return afterConvert();
                }, true, () -> {
                    return doStop();
                });
    }

    protected void clearSqlTextViewer() {
        orgSqlViewer.setText("");
        saveConfig();
    }

    /**
     * Parses the text with SyntaxUtil.dmSyntaxParser; a SyntaxException carries the failing line
     * and the underlying cause, and other exceptions propagate unchanged.
     */
    protected void verifyConvertedSql(String sql) throws Throwable {
        try {
            SyntaxUtil.dmSyntaxParser(sql);
        } catch (SyntaxUtil.SyntaxException e) {
            try {
                // Scrolls the result viewer to the failing line and ignores any error from doing
                // so, so the real cause is still rethrown.
                newSqlViewer.setTopIndex(e.line);
            } catch (Exception en) {
            }
            // The wrapped cause, not the SyntaxException itself, goes to the caller's error
            // dialog.
            throw e.getCause();
        }
    }

    protected void printLog(String message) {
        // Each entry is the INFO display name, a yyyy-MM-dd HH:mm:ss timestamp, "==>", the message
        // and a line separator; StringBuilder appends a null message as "null".
        logTabItem.addLog(DtsLogType.INFO, new StringBuilder(DtsLogType.INFO.getShowName())
                .append(LocalDateTime.now().format(formatter)).append("==>").append(message)
                .append(StringUtil.LINE_SEPARATOR).toString());
    }

    protected void exportSql() {
        // There is nothing to save when the result viewer is empty.
        if (StringUtil.isEmpty(newSqlViewer.getText())) {
            return;
        }
        String sqlStr = newSqlViewer.getText();
        // Output whose trimmed text starts with a backtick, as import writes, is saved as a ZIP
        // file type, and anything else as SQL; the chosen file name goes to ReportGenerator with
        // the converter's paths.
        GUIUtil.saveToFileWithProgress(getShell(), sqlStr.trim().startsWith("`") ? GUIUtil.FILE_TYPE_ZIP : GUIUtil.FILE_TYPE_SQL, fileName -> {
            ReportGenerator.exportConvertSql(converter.getMetaData().getPaths(), fileName, sqlStr);
            return true;
        }, Messages.getMessage("dts.Convert.ConvertComposite.exportConvertedSQL"));
    }

    protected void importSql() {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        // FileDialog.open returns null when cancelled, and together with the empty check below
        // that ends the import.
        String fileName = StringUtil.trimToEmpty(dialog.open());
        if (StringUtil.isEmpty(fileName)) {
            return;
        }

        // A file that does not exist is reported and not added.
        if (!new File(fileName).exists()) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("", new Object[] { fileName }));
            return;
        }

        // Source text that already begins with a backtick is treated as a list of file entries and
        // gets one more, and any other text is replaced; choosing a.sql and then b.sql gives
        // "`a.sql;" and "`b.sql;" on separate lines.
        if (orgSqlViewer.getText().startsWith("`")) {
            orgSqlViewer.append(new StringBuilder("`").append(fileName).append(';').append(StringUtil.LINE_SEPARATOR)
                    .toString());
        } else {
            orgSqlViewer.setText(new StringBuilder("`").append(fileName).append(';').append(StringUtil.LINE_SEPARATOR)
                    .toString());
        }
    }

    private void addDestText(String result, int color, int colorStart, int colorLen) {
        this.getDisplay().asyncExec(new Runnable() {
            // Posted to the display thread so executor task callbacks can write to the viewer.
            // asyncExec runs the runnables in the order they were posted, so results keep their
            // task order. The system color (an SWT color id, SWT.NONE for none) is taken there too.
            public void run() {
                // The char count is taken before appending, so colorStart and colorLen are offsets
                // within the newly appended text.
                int lineStart = newSqlViewer.getTextWidget().getCharCount();
                newSqlViewer.getTextWidget().append(result + StringUtil.LINE_SEPARATOR);
                // A top index of Integer.MAX_VALUE keeps the viewer scrolled to its end as output
                // grows.
                newSqlViewer.setTopIndex(Integer.MAX_VALUE);
                // SWT.NONE means no color, so the text keeps the default color.
                if (color == SWT.NONE) {
                    return;
                }
                newSqlViewer.setTextColor(ColorFactory.getSystemColor(color), lineStart + colorStart, colorLen, false);
            }
        });

    }

    private void clearDestText() {
        newSqlViewer.setText("");
        newSqlViewer.setTopIndex(Integer.MAX_VALUE);
    }

    /**
     * Stop action: ends the executor and restores the run button, and afterConvert also refreshes
     * the log.
     */
    protected Void doStop() {
        shutDownExecutor(executor);
        afterConvert();
        return null;
    }

    protected void saveConfig() {
        // Refreshes the converter's project, plugin id, name and config file path from the editor
        // input before anything is written.
        initPluginer(converter);
        ((ConverterConfigMode) converter.getMetaData().getConfig()).setSourceSql(orgSqlViewer.getText());
        // Page data is written under "CONVERT" before the whole configuration is streamed to the
        // file.
        converter.getConfiguration().writePage(converter, "CONVERT");

        File configFile = dtsEditorInput.getPath().toFile();
        // Opened with append false, so each save overwrites the editor's config file; a write
        // failure is only logged.
        try (FileOutputStream out = new FileOutputStream(configFile, false)) {
            converter.getConfiguration().write(converter, out);
        } catch (IOException e) {
            printLog(e.getMessage());
        }
        // Cleared after the write, whether or not it succeeded.
        converter.getMetaData().setConfigDocument(null);

    }

    protected void initPluginer(IConverter pluginer) {
        File configFile = dtsEditorInput.getPath().toFile();
        // Stores the absolute config file path under the "configfile" key.
        pluginer.setData("configfile", configFile.getAbsolutePath());
        pluginer.getMetaData().setId(dtsEditorInput.getPluginId());
        pluginer.setProjectName(dtsEditorInput.getProjectName());
        pluginer.setProjectId(dtsEditorInput.getProjectId());
        pluginer.getMetaData().setName(dtsEditorInput.getName());
        pluginer.getMetaData().setMaxSaveHistoryCount(dtsEditorInput.getMaxSaveHistoryCount());
    }

    /**
     * Any Throwable from the refresh is swallowed, so a timer tick does not throw into the display
     * loop and CompositeUpdater still reaches its finally.
     */
    private void refreshLog() {
        try {
            this.logTabItem.refreshLog();
        } catch (Throwable e) {
        }
    }

    /**
     * Periodic log refresher posted through Display.timerExec, so it runs on the display thread.
     */
    class CompositeUpdater implements Runnable {
        public CompositeUpdater() {
        }

        @Override
        public void run() {
            try {
                refreshLog();
            } finally {
                // Reschedules itself with the same delay only while the executor field holds an
                // executor that has not finished; once that executor finishes or the field is
                // null, the polling chain ends.
                if ((executor != null) && !executor.isFinished()) {
                    getShell().getDisplay().timerExec(updatePeriod, this);
                }
            }
        }
    }
}
