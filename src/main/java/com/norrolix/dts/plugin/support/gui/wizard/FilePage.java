/*
 * Builds and backs a wizard page that picks a transfer file, its character encoding and the text
 * that stands for null, for either the source or the destination side as isSourcePage() reports.
 * lazyCreateControl lays the widgets out in a three-column grid, and fillPage and doFillPage copy
 * a stored TransformFile from the transformer metadata back into them. createPageMetadata and
 * beforeNextPageShow go the other way: they read the widgets, build a fresh TransformFile through
 * initTransformFile, store it as the single source file or as the destination file, and then stamp
 * the null string on it. beforeNextPageShow also validates the name first and, on a destination
 * page, copies column types and keywords from the source dialect into the destination dialect
 * before saving.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.transformer.TransformerMetaData;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 设置参数的页面
 */
public class FilePage extends AbstractPluginWizardPage {

    /* 显示文件名的标签 */
    protected Label fileLabel;

    /* 显示文件路径的文本框 */
    protected Text fileText;

    /* 浏览按钮 */
    protected Button browseButton;

    /* 编码选择 */
    protected Combo encodeCombo;

    /* 编码 */
    protected Label encodeLabel;

    /* null字符串 */
    protected Label nullLabel;

    /* null字符串 */
    protected Text nullText;

    public FilePage() {
        this("Destination");
    }

    /**
     * Starts incomplete and marked as a destination page; validatePage later sets completion from
     * the file name text, or sets it at once when the page has no file text.
     */
    public FilePage(String pageName) {
        super(pageName);
        this.setTitle(Messages.getMessage("page.title.file")); //$NON-NLS-1$
        this.setPageComplete(false);
        this.setSourcePage(false);
    }

    /**
     * @see com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage#lazyCreateControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void lazyCreateControl(Composite parent) {
        // Each row has three cells: a label, the input, and a third cell holding the browse button
        // or an empty filler Label, so the next row starts again in column one.
        Composite c = new Composite(parent, SWT.NONE);
        final GridLayout gl_c = new GridLayout(3, false);
        gl_c.horizontalSpacing = 10;
        gl_c.verticalSpacing = 10;
        gl_c.marginWidth = 10;
        gl_c.marginHeight = 10;
        c.setLayout(gl_c);
        final GridData gd_c = new GridData(GridData.FILL_BOTH);
        c.setLayoutData(gd_c);

        // Read once here; needFileText defaults to this same flag, so by default only a source
        // page gets the file row and the browse button.
        boolean sourcePage = this.isSourcePage();
        GridData gd;
        if (this.needFileText()) {
            fileLabel = new Label(c, SWT.NONE);
            fileLabel.setText(Messages.getMessage("page.label.filename")); //$NON-NLS-1$

            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            gd.grabExcessHorizontalSpace = true;
            fileText = new Text(c, SWT.BORDER);
            fileText.setLayoutData(gd);

            if (sourcePage) {
                browseButton = new Button(c, SWT.RIGHT | SWT.PUSH);
                browseButton.setText(Messages.getMessage("common.button.browse")); //$NON-NLS-1$
                // 设置按钮被点击后响应的事件
                browseButton.addSelectionListener(new SelectionAdapter() {

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        openFileDialog();
                    }
                });
            } else {
                // Empty filler in the third column of the file row, keeping the encoding row
                // aligned to column one.
                new Label(c, SWT.NONE);
            }
        }

        if (this.supportEncode()) {
            encodeLabel = new Label(c, SWT.NONE);
            encodeLabel.setText(Messages.getMessage("page.label.encode")); //$NON-NLS-1$

            encodeCombo = new Combo(c, SWT.BORDER | SWT.READ_ONLY);
            // A LinkedHashSet keeps insertion order and drops repeats: if file.encoding is UTF-8,
            // it keeps its early slot and the later UTF-8 add is ignored, so the combo lists each
            // name once.
            HashSet<String> encodings = new LinkedHashSet<String>();
            // Self-detect is offered only on a source page, and only when addSelfDetectEncoding
            // allows it.
            if (sourcePage) {
                if (this.addSelfDetectEncoding()) {
                    encodings.add(Constant.ENCODING_SELF_DETECT);
                }
            }
            // 系统默认编码必须在第2个位置开始加入
            encodings.add(System.getProperty("file.encoding")); //$NON-NLS-1$

            // 常用的编码
            encodings.add("GB2312"); //$NON-NLS-1$
            encodings.add("GBK"); //$NON-NLS-1$
            encodings.add("GB18030"); //$NON-NLS-1$
            encodings.add("UTF-8"); //$NON-NLS-1$
            encodings.add("UTF-16"); //$NON-NLS-1$
            encodings.add("ISO-8859-1"); //$NON-NLS-1$

            for (String string : encodings) {
                encodeCombo.add(string);
            }
            // Index 0 is self-detect when it was added, otherwise the JVM's file.encoding, so that
            // becomes the default choice.
            encodeCombo.select(0);
            // 编码combo
            gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);

            encodeCombo.setLayoutData(gd);

            // Filler for the third column of the encoding row.
            new Label(c, SWT.NONE);
            this.setModifyListener(encodeCombo);// 监听
        }

        // null字符串
        this.createNullText(c);

        // fileText exists only when needFileText is true, hence the same guard as when it was
        // created.
        if (this.needFileText()) {
            this.setModifyListener(fileText);// 监听
        }
    }

    /**
     * By default only a source page shows the file name row; createPageMetadata,
     * beforeNextPageShow, validatePage and doFillPage all handle fileText being null.
     */
    protected boolean needFileText() {
        return this.isSourcePage();
    }

    /**
     * 是否支持编码选择功能
     * 
     * @return
     */
    protected boolean supportEncode() {
        // When overridden to false, encodeCombo stays null and a null encoding is passed to
        // initTransformFile.
        return true;
    }

    /**
     * @param c
     */
    protected void createNullText(Composite c) {
        // null字符串
        nullLabel = new Label(c, SWT.NONE);
        nullLabel.setText(Messages.getMessage("dts.page.filePage.label.null")); //$NON-NLS-1$
        // nullText
        nullText = new Text(c, SWT.BORDER);
        final GridData gd_nullText = new GridData(SWT.FILL, SWT.CENTER, true, false);

        nullText.setLayoutData(gd_nullText);
        // Default null representation; doFillPage falls back to the same "NULL" when the stored
        // file has none.
        nullText.setText("NULL"); //$NON-NLS-1$
    }

    /**
     * 是否添加自动检测的编码
     * <p>
     * 对于目标文件页面，这个不设置
     * 
     * @return
     */
    protected boolean addSelfDetectEncoding() {
        // Only consulted on a source page, so its value has no effect on a destination page.
        return true;
    }

    protected void openFileDialog() {
        // Overrides must return at least one entry, because the first one is read below whenever
        // the chosen name has no '.' and does not exist.
        String[] filterExtensions = this.getFilterExtensions();
        FileDialog dlg = new FileDialog(this.getShell(), this.getFileDialogType());
        dlg.setFilterNames(this.getFilterNames());
        dlg.setFilterExtensions(filterExtensions);
        // open() returns null when the dialog is cancelled, leaving fileText unchanged.
        String fileName = dlg.open();

        if (null != fileName) {
            // A chosen name without any '.' that names no existing file gets the first filter's
            // text from its last '.' onward appended, unless that text holds a wildcard.
            if (fileName.indexOf('.') == -1 && !new File(fileName).exists()
                    && filterExtensions[0].indexOf('*', filterExtensions[0].lastIndexOf('.')) == -1) {
                // With a first filter of "*.csv", a typed name "report" that does not exist gives
                // lastIndexOf('.') = 1 and no '*' after it, so "report.csv" is set; with the
                // default "*.*;*" a '*' follows the last '.', so nothing is appended.
                fileName = fileName + filterExtensions[0].substring(filterExtensions[0].lastIndexOf('.'));
            }
            fileText.setText(fileName);
        }
    }

    protected int getFileDialogType() {
        // SWT.OPEN is for picking an existing file; a subclass can return SWT.SAVE to let the
        // dialog name a new one.
        return SWT.OPEN;
    }

    @Override
    public void createPageMetadata() {
        // A missing or non-editable file text leaves fileName null, and that null is still passed
        // to initTransformFile.
        String fileName = null;
        if (null != fileText && fileText.getEditable()) {
            fileName = fileText.getText();
        }

        String encoding = null;
        if (null != encodeCombo) {
            encoding = encodeCombo.getText();
        }

        // Replaces this side's TransformFile with a new object, so the null string has to be set
        // after this call to land on it.
        initTransformFile(fileName, encoding);

        // nullString
        TransformerMetaData tMetaData = this.getTransformerMetaData();
        String nullString = null;
        if (nullText != null) {
            nullString = nullText.getText();
            if (nullString == null) {
                nullString = ""; //$NON-NLS-1$
            }
            if (this.isSourcePage()) {
                // After initTransformFile the source files are just the one new file, so this loop
                // sets only that one.
                for (TransformFile file : tMetaData.getSourceFiles()) {
                    file.setNullString(nullString);
                }
            } else {
                tMetaData.getDestFile().setNullString(nullString);
            }
        }

        // A destination page takes over the source catalog; unlike beforeNextPageShow, no
        // validation or dialect copying happens here.
        if (!this.isSourcePage()) {
            tMetaData.setDestCatalog(tMetaData.getSourceCatalog());
        }
    }

    @Override
    public boolean beforeNextPageShow() {
        String fileName = null;
        if (null != fileText && fileText.getEditable()) {
            fileName = fileText.getText();
            // 源页面，检查输入的源文件是否合法
            // 目标页面，检查输入的目标文件是否合法
            if (!checkFileName(fileName, fileText, this.isDir())) {
                // checkFileName has already shown its own error dialog, so returning false just
                // keeps the wizard on this page.
                return false;
            }
        }

        String encoding = null;
        if (null != encodeCombo) {
            encoding = encodeCombo.getText();
            if (StringUtil.isEmpty(encoding)) {
                // An empty encoding blocks the page silently, without a dialog.
                return false;
            }
        }

        // Runs only after the checks pass, so a rejected name never replaces the stored
        // TransformFile.
        initTransformFile(fileName, encoding);

        // nullString
        TransformerMetaData tMetaData = this.getTransformerMetaData();
        String nullString = null;
        if (nullText != null) {
            nullString = nullText.getText();
            if (nullString == null) {
                nullString = ""; //$NON-NLS-1$
            }
            if (this.isSourcePage()) {
                for (TransformFile file : tMetaData.getSourceFiles()) {
                    file.setNullString(nullString);
                }
            } else {
                tMetaData.getDestFile().setNullString(nullString);
            }
        }

        // 如果是目标，还要同步数据库类型和关键字
        if (!this.isSourcePage()) {
            Dialect source = this.getDialect(true);
            Dialect dest = this.getDialect(false);

            // set type code and name
            for (int type : source.getTypeCodes()) {
                // Each type code's names from the source dialect are registered on the destination
                // dialect, with a null name array skipped, and the keyword set is copied after the
                // loop.
                String[] names = source.getTypeNames(type);
                if (null != names) {
                    for (String string : names) {
                        dest.registerColumnType(type, string);
                    }
                }
            }
            dest.setKeywords(source.getKeywords());

            tMetaData.setDestCatalog(tMetaData.getSourceCatalog());
        }
        // A page left as it was shown reaches the saved configuration only here.
        savePageMetadata();

        // The base class decides the final result once this page's metadata has been stored and
        // saved.
        return super.beforeNextPageShow();
    }

    /**
     * When true, checkFileName expects a directory: a missing source directory is created, and a
     * destination name may contain a path.
     */
    protected boolean isDir() {
        return false;
    }

    protected void initTransformFile(String fileName, String encoding) {
        // Each call builds a new TransformFile of the plugin's source or destination type; nothing
        // from the previously stored one is reused.
        TransformFile tranformFile = this.createTransformFile();

        if (!this.isSourcePage()) {
            String suffix = this.getFileSuffix(tranformFile);
            // A destination name gets the default suffix when it lacks it: "out" with suffix
            // ".csv" becomes "out.csv", while "out.csv" or an empty name is left as is.
            if (CStringUtil.isNotEmpty(fileName) && CStringUtil.isNotEmpty(suffix) && !fileName.endsWith(suffix)) {
                fileName = fileName + suffix;
            }
        }
        // /目标路径如果是win下的路径分割符，改成unix下的路径分割符
        tranformFile.setDtsFileFullPath(fileName, !SystemUtil.isWindows());
        tranformFile.setEncoding(encoding);

        if (isSourcePage()) {
            // Replaces any existing source list with exactly one file.
            this.getTransformerMetaData().setSourceFiles(new TransformFile[] { tranformFile });
        } else {
            this.getTransformerMetaData().setDestFile(tranformFile);
        }
    }

    /**
     * 获得文件后缀
     * 
     * @param tranformFile
     * @return
     */
    protected String getFileSuffix(TransformFile tranformFile) {
        return tranformFile.getDefaultFileSuffix();
    }

    protected boolean isContainPath(String fileName) {
        // '/' counts as a path separator on every system, ':' and '\' only on Windows, so
        // "a\b.txt" holds a path on Windows but not elsewhere.
        if (fileName.contains("/")) { //$NON-NLS-1$
            return true;
        }
        if (!SystemUtil.isWindows()) {
            return false;
        }
        if (fileName.contains(":") || fileName.contains("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        return false;
    }

    /**
     * Empty names are always rejected with focus returned to the field. Destination names are
     * rejected only when they contain a path while dir is false. Source names must be absolute; a
     * missing directory is created, a missing file is not, and the name then meets the existence
     * checks below.
     */
    protected boolean checkFileName(String fileName, Text textWidget, boolean dir) {
        if (fileName == null || fileName.length() == 0) {
            SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("error.filename.empty")); //$NON-NLS-1$
            textWidget.setFocus();
            return false;
        }

        if (!this.isSourcePage()) {
            // 目标文件名不能包含路径
            if (!dir && this.isContainPath(fileName)) {
                SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("dts.file.page.error.path")); //$NON-NLS-1$
                return false;
            }
        } else {
            // 0 means no failure; codes 1 and 2 share the creation-failed message and code 3 gets
            // the write-failed message.
            int error = 0;

            File tmp = new File(fileName);
            // A relative name such as "data.csv" is rejected at once, without moving focus back to
            // the field.
            if (!tmp.isAbsolute()) {
                SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("error.io.file.validdirectiory")); //$NON-NLS-1$
                return false;
            }

            if (dir) {
                if (!tmp.exists()) {
                    try {
                        // mkdirs returning false, or throwing, counts as a creation failure.
                        if (!tmp.mkdirs()) {
                            error = 1;
                        }
                    } catch (Exception e) {
                        error = 1;
                    }
                }
            } else {
                // A source file is only read: a missing one is never made here.
                if (!this.isSourcePage() && !tmp.getParentFile().exists()) {
                    try {
                        tmp.getParentFile().mkdirs();
                    } catch (Exception e) {
                        error = 1;
                    }
                    if (!tmp.exists()) {
                        try {
                            tmp.createNewFile();
                        } catch (IOException e) {
                            error = 2;
                        }
                    }
                    if (!tmp.canWrite()) {
                        error = 3;
                    }
                }
            }
            switch (error) {
            case 1:
            case 2:
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.file.new.fail")); //$NON-NLS-1$
                textWidget.setFocus();
                return false;
            case 3:
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.file.write.fail")); //$NON-NLS-1$
                textWidget.setFocus();
                return false;
            }
            File file = new File(fileName);
            // if file is NEW, need show error
            if (this.isSourcePage()) {
                if (dir) {
                    // A directory name that already exists as a plain file fails here, because the
                    // directory step above skipped it as existing.
                    if (!file.isDirectory()) {
                        SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("error.file.needfiledir")); //$NON-NLS-1$
                        textWidget.setFocus();
                        return false;
                    } else if (!file.exists()) {
                        SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("error.filedir.notexist")); //$NON-NLS-1$
                        textWidget.setFocus();
                        return false;
                    }
                } else {
                    // A non-directory source must not be a directory and must exist, so a missing
                    // "/tmp/in.csv" fails the existence check.
                    if (file.isDirectory()) {
                        SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("error.file.needfilename")); //$NON-NLS-1$
                        textWidget.setFocus();
                        return false;
                    }

                    if (!file.exists()) {
                        SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("error.file.notexist")); //$NON-NLS-1$
                        textWidget.setFocus();
                        return false;
                    }
                }
            } else {
                if (dir) {
                    if (file.exists() && !file.isDirectory()) {
                        SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("error.file.needfiledir")); //$NON-NLS-1$
                        textWidget.setFocus();
                        return false;
                    }
                } else {
                    if (file.isDirectory()) {
                        SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("error.file.needfilename")); //$NON-NLS-1$
                        textWidget.setFocus();
                        return false;
                    }
                    file = file.getParentFile();
                    if (file == null || !file.isDirectory()) {
                        SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("error.file.path")); //$NON-NLS-1$
                        textWidget.setFocus();
                        return false;
                    }
                }
            }

        }

        // Destination names reach this point after only the empty and path checks.
        return true;
    }

    /**
     * 创建一个TransformFile对象
     * 
     * @return
     */
    protected TransformFile createTransformFile() {
        if (this.isSourcePage()) {
            // Globals builds the TransformFile for the plugin's source or destination type.
            return Globals.createTransformFile(this.getPluginer().getSourceType());
        } else {
            return Globals.createTransformFile(this.getPluginer().getDestType());
        }
    }

    protected String[] getFilterNames() {
        return new String[] { Messages.getMessage("page.filtername.allfile") }; //$NON-NLS-1$
    }

    protected String[] getFilterExtensions() {
        // One filter whose ';'-separated patterns match names with and without an extension;
        // because it has a '*' after its last '.', openFileDialog never appends an extension with
        // it.
        return new String[] { "*.*;*" }; //$NON-NLS-1$
    }

    @Override
    protected void validatePage() {
        if (fileText != null) {
            // Only a non-empty file name is required here; the name's validity and the encoding
            // are checked in beforeNextPageShow.
            this.setPageComplete(fileText.getText().length() > 0);
        } else {
            this.setPageComplete(true);
        }
    }

    @Override
    protected void fillPage() {
        super.fillPage();

        TransformerMetaData tmd = this.getTransformerMetaData();
        // On a source page each stored source file is applied in turn, so with several files the
        // last one's values stay in the widgets.
        if (this.isSourcePage()) {
            if (tmd.getSourceFiles() != null) {
                for (TransformFile file : tmd.getSourceFiles()) {
                    doFillPage(file);
                }
                return;
            }
        } else {
            // The destination file may still be null, and doFillPage ignores that case.
            doFillPage(tmd.getDestFile());
        }
    }

    protected void doFillPage(TransformFile transformFile) {
        if (transformFile == null) {
            return;
        }

        // 如果文件名存在，则使用已经存在的文件名
        if (fileText != null) {
            // A source page shows the full path resolved through the metadata's paths; a
            // destination page shows only the stored file name, which fits the rule that
            // destination names carry no path.
            fileText.setText(this.isSourcePage() ? this.getMetaData().getPaths()
                    .getDtsFileFullPath(transformFile.getFile()) : transformFile.getDtsFileName());
        }

        // 编码
        String encoding = transformFile.getEncoding();
        if (null != encoding) {
            if (null != this.encodeCombo) {
                this.encodeCombo.setText(encoding);
            }
        }

        // nullString
        if (null != nullText) {
            // A missing null string falls back to the same "NULL" default that createNullText
            // sets.
            if (transformFile.getNullString() != null) {
                nullText.setText(transformFile.getNullString());
            } else {
                nullText.setText("NULL"); //$NON-NLS-1$
            }
        }

    }
}
