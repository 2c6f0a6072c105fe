/*
 * Shows, in a single tab, the SQL that DtsApiService.generateCompareDataSql builds from the plugin
 * parameters, the compared item and the diff. The constructors store these inputs first and then
 * build the widgets, and that build already generates SQL once to fill the viewer. A regenerate
 * button rebuilds the text on demand. An export button writes whatever the viewer holds at that
 * moment, including hand edits, to a chosen file as UTF-8. Generation errors do not escape: their
 * message becomes the viewer text instead.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class CompareViewSqlComposite extends Composite {

    /**
     * Passed to generateCompareDataSql together with compareItem and diff each time the SQL is
     * generated.
     */
    private PluginParam pluginParam;

    /**
     * Stays null when the two-argument constructor is used, as does diff.
     */
    private BaseItem compareItem;

    private CompareDiff diff;

    // 处理Sql编辑控件
    private SqlTextViewer processSqlViewer;
	private DtsApiService dtsService = new DtsApiService();

    // 相应tab 的Composite
    private Composite processSqlComposite;

    /**
     * The fields must be assigned before createComposite, because building the page calls
     * getProcessSql at once and reads them.
     */
    public CompareViewSqlComposite(Composite parent, PluginParam pluginParam, BaseItem compareItem, CompareDiff diff) {
        super(parent, SWT.BORDER);
        this.pluginParam = pluginParam;
        this.compareItem = compareItem;
        this.diff = diff;
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.verticalSpacing = 0;
        gl.marginWidth = 0;
        setLayout(gl);
        createComposite(this);
    }

    /**
     * Borderless variant with a 5-pixel side margin; compareItem and diff are never set here, so
     * generation receives nulls for both.
     */
    public CompareViewSqlComposite(Composite parent, PluginParam pluginParam) {
        super(parent, SWT.NONE);
        this.pluginParam = pluginParam;
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.verticalSpacing = 0;
        gl.marginWidth = 5;
        setLayout(gl);
        createComposite(this);
    }

    /**
     * Fills the parent with a tab folder holding one tab, fills that tab's page with the SQL
     * viewer and buttons, and returns the parent, not the folder.
     */
    protected Control createComposite(Composite parent) {

        // 创建detailTabFolder(TabFolder)
        TabFolder detailTabFolder = new TabFolder(parent, SWT.NONE);

        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        detailTabFolder.setLayoutData(gridData);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 2;
        gl.marginWidth = 0;
        detailTabFolder.setLayout(gl);

        // 创建处理Sql页面
        processSqlComposite = createTabComposite(detailTabFolder, Messages.getMessage("dts.dialog.CompareEditSqlDialog.item.processSqlTabItem"));
        createProcessSqlComposite(processSqlComposite, 1);

        return parent;
    }

    /**
     * Wraps a content composite in a scrolled composite, attaches it to a new tab, and returns the
     * inner composite for the caller to populate. The minimum scroll size is measured here, before
     * the caller adds any controls.
     */
    private Composite createTabComposite(TabFolder detailTabFolder, String tabItemTitle) {
        ScrolledComposite scrolledComposite = new ScrolledComposite(detailTabFolder, SWT.V_SCROLL | SWT.H_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));

        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        scrolledComposite.setLayout(gridLayout);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        Composite contentComposite = new Composite(scrolledComposite, SWT.NONE);
        gridLayout = new GridLayout(1, false);
        gridLayout.verticalSpacing = 2;
        gridLayout.marginHeight = 0;
        contentComposite.setLayout(gridLayout);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
        contentComposite.setLayoutData(gd);
        scrolledComposite.setContent(contentComposite);
        scrolledComposite.setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        TabItem tabItem = new TabItem(detailTabFolder, SWT.NONE);
        tabItem.setText(tabItemTitle);
        tabItem.setControl(scrolledComposite);
        return contentComposite;
    }

    /**
     * Lays out the viewer above a two-column button row; the viewer gets the space-grabbing layout
     * data so the buttons stay at the bottom.
     */
    private void createProcessSqlComposite(Composite processSqlComposite, int i) {
        // 处理可能存在的sql
        processSqlViewer = new SqlTextViewer(processSqlComposite, true);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        processSqlViewer.getControl().setLayoutData(gridData);
        String sql = getProcessSql();
        // A null result leaves the viewer empty on first load.
        if (sql != null) {
            processSqlViewer.setText(sql);
        }
        // 工具按钮布局
        Composite btnComposite = new Composite(processSqlComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 0;
        btnComposite.setLayout(gridLayout);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
        btnComposite.setLayoutData(gd);

        Button autoGenenrateButton = new Button(btnComposite, SWT.NONE);
        autoGenenrateButton.setLayoutData(new GridData(SWT.END, SWT.FILL, true, true, 1, 1));
        autoGenenrateButton.setText(Messages.getMessage("dts.dialog.CompareEditSqlDialog.button.autoGenenrateButton.text"));
        autoGenenrateButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Regenerates from the same stored inputs, and maps null to an empty string so
                // that stale text is cleared rather than kept.
                String sql = getProcessSql();
                if (sql != null) {
                    processSqlViewer.setText(sql);
                } else {
                    processSqlViewer.setText("");
                }
            }
        });

        // 导出按钮
        Button exportButton = new Button(btnComposite, SWT.NONE);
        exportButton.setLayoutData(new GridData(SWT.END, SWT.FILL, false, false, 1, 1));
        exportButton.setText(Messages.getMessage("dts.dialog.CompareEditSqlDialog.button.exportButton.text"));
        exportButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The text is read here, on the UI thread, before the save callback runs, so the
                // file gets the viewer contents as they were at the click.
                String processSql = processSqlViewer.getText();
                GUIUtil.saveToFileWithProgress(getShell(), GUIUtil.FILE_TYPE_SQL, (fileName) -> {
                    OutputStreamWriter processSqlWriter = null;
                    try {
                        // The callback receives the chosen file name and creates the file if
                        // needed before opening a UTF-8 writer on it.
                        FileUtil.ensureFileExists(fileName);
                        processSqlWriter = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
                        processSqlWriter.write(processSql);
                        processSqlWriter.flush();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // The exception is rethrown after printing so that saveToFileWithProgress
                        // sees the failure instead of the true result.
                        throw exception;
                    } finally {
                        // Closing happens in finally so the stream is released on both success and
                        // failure.
                        MiscUtil.close(processSqlWriter);
                    }

                    return true;
                }, Messages.getMessage("dts.dialog.CompareResultDialog.progress.export.title"));

            }
        });

    }

    /**
     * @return 获得处理Sql
     */

    protected String getProcessSql() {
        // Catches every Throwable, Errors included, and returns its message as if it were SQL, so
        // the failure text appears in the viewer; a null message behaves like no SQL.
        try {
			return dtsService.generateCompareDataSql(pluginParam, compareItem, diff);
        } catch (Throwable e) {
            e.printStackTrace();

            return e.getMessage();
        }
    }

   
}
