/*
 * Builds the wizard page where the user sets the row separator, column separator and text
 * qualifier of the source text files, along with header, null-text, hex and multi-thread options.
 * lazyCreateControl builds the controls and guesses the row separator from the first source file's
 * leading bytes, and fillPage restores the controls from the first file's saved settings.
 * createPageMetadata turns the displayed labels back into literal separators and copies the same
 * settings into every source file. beforeNextPageShow then reads the first row of each file to set
 * its column count and names. Combo indexes must stay aligned with the tag arrays, because both
 * directions of the mapping work by position.
 */
package com.norrolix.dts.plugin.txt.dm7.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.plugin.support.dialect.TxtDbDialectAdapter;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 生成文件格式页面
 */
public class FileFormatPage extends AbstractPluginWizardPage {
	/** 页面行分隔符 */
	private static final String[] rowTags = { "{CR}{LF}", "{CR}", "{LF}", Messages.getMessage("common.seperator.semicolon"),
			Messages.getMessage("common.seperator.vertical"), Messages.getMessage("common.seperator.comma") };
	/** 页面列分割符 **/
	private static final String[] columnTags = {
			Messages.getMessage("common.seperator.comma"), Messages.getMessage("common.seperator.semicolon"), Messages.getMessage("common.seperator.vertical") };
	/** 页面文本限定符 **/
	private static final String[] textTags = {
			Messages.getMessage("common.seperator.doublequota") + "{\"}",
			Messages.getMessage("common.seperator.singlequota"),
			Messages.getMessage("common.seperator.none")

	};
	/** 行分隔符下拉选 */
	private Combo rowCombo;
	/** 字段名按钮 */
	private Button checkButton;
	/** 列分隔符下拉选 */
	private Combo columnCombo;
	/** 字符限定符下拉选 */
	private Combo textCombo;
	/** 多线程传输按钮 */
	private Button multiThreadButton;

	/** 将cvs的null填充为数据库的null */
	protected Text nullText;
	/** 分隔符是否按十六进制解释 */
	private Button rowHexButton;
	/**
	 * The hex check boxes are only stored as flags on the transform files in createPageMetadata
	 * and restored in fillPage; this page itself never converts the separator text.
	 */
	private Button columnHexButton;
	private Button textHexButton;

	/**
	 * 构造函数
	 * 
	 */
	public FileFormatPage() {
		super("FileFormat");
		setTitle(Messages.getMessage("page.title.txtformat")); //$NON-NLS-1$
		setDescription(Messages.getMessage("page.description.txtseperator")); //$NON-NLS-1$
	}

	/**
	 * 延迟创建控件树
	 * 
	 * @param parent
	 *            父组件
	 */
	public void lazyCreateControl(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Four cells per row: a label, a combo or text field, a hex check box, then the field-name
		// check box or a filler label.
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		Label rowLabel = new Label(rootComposite, SWT.NONE);
		rowLabel.setText(Messages.getMessage("common.label.rowseperator")); //$NON-NLS-1$
		// The combos are editable, so the user can type a custom separator; createPageMetadata
		// keeps any text that matches no tag exactly as typed.
		rowCombo = new Combo(rootComposite, SWT.BORDER);
		rowCombo.setItems(rowTags);
		rowCombo.setLayoutData(gridData);
		rowHexButton = new Button(rootComposite, SWT.CHECK);
		rowHexButton.setText(Messages.getMessage("dts.page.fileformat.button.rowhex"));
		checkButton = new Button(rootComposite, SWT.CHECK);
		checkButton.setText(Messages.getMessage("common.checkbutton.checkname"));
		Label columnLabel = new Label(rootComposite, SWT.NONE);
		columnLabel.setText(Messages.getMessage("common.label.columnseperator"));
		columnCombo = new Combo(rootComposite, SWT.BORDER);
		columnCombo.setItems(columnTags);
		columnCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		columnHexButton = new Button(rootComposite, SWT.CHECK);
		columnHexButton.setText(Messages.getMessage("dts.page.fileformat.button.columnhex"));
		// The empty label fills the unused fourth cell so that the next label starts a new grid
		// row.
		new Label(rootComposite, SWT.NONE);
		Label textLabel = new Label(rootComposite, SWT.NONE);
		textLabel.setText(Messages.getMessage("common.label.textseperator"));
		textCombo = new Combo(rootComposite, SWT.BORDER);
		textCombo.setItems(textTags);
		textCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textHexButton = new Button(rootComposite, SWT.CHECK);
		textHexButton.setText(Messages.getMessage("dts.page.fileformat.button.texthex"));
		new Label(rootComposite, SWT.NONE);
		Label nullLabel = new Label(rootComposite, SWT.NONE);
		nullLabel.setText(Messages.getMessage("dts.page.filePage.label.null"));
		nullText = new Text(rootComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		nullText.setLayoutData(gridData);
		nullText.setText("NULL");
		// Two fillers take the hex and fourth cells of the null row, so the multi-thread box
		// starts a fresh row and spans three of the four columns.
		new Label(rootComposite, SWT.NONE);
		new Label(rootComposite, SWT.NONE);
		multiThreadButton = new Button(rootComposite, SWT.CHECK);

		multiThreadButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		multiThreadButton.setText(Messages.getMessage("page.button.multiThread"));
		multiThreadButton.setSelection(false);

		// Only the first source file is probed; with no source files, index 0, the CR LF entry, is
		// selected instead.
		TransformFile[] transformFiles = getTransformerMetaData().getSourceFiles();
		if (transformFiles != null && transformFiles.length > 0) {
			TxtTransformFile txtFile = (TxtTransformFile) transformFiles[0];
			String fileName = getMetaData().getPaths().getDtsFileFullPath(txtFile.getFile());
			rowCombo.select(defaultRowSepAutoDetect(fileName));
		} else {
			rowCombo.select(0);
		}
		// The defaults are comma, double quote and a header row, matching the values fillPage uses
		// when there are no source files.
		columnCombo.select(0);
		textCombo.select(0);
		checkButton.setSelection(true);
		setModifyListener(rowCombo);
		setModifyListener(checkButton);
		setModifyListener(columnCombo);
		setModifyListener(textCombo);
		setModifyListener(multiThreadButton);
	}

	/**
	 * The page is always complete; empty separators are caught later, when the user moves to the
	 * next page.
	 */
	@Override
	protected void validatePage() {
		setPageComplete(true);
	}

	/**
	 * 生成页面元数据
	 */
	@Override
	public void createPageMetadata() {
		String columnSeparator = null;
		String rowSeparator = null;
		String textQuote = null;
		columnSeparator = columnCombo.getText();
		if (StringUtil.isEmpty(columnSeparator)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.columnseparator.isempty"));
			return;
		} else {
			// Known labels become literal characters, and any other typed text is kept as entered;
			// for example, typing # stores "#".
			if (columnSeparator.equals(columnTags[0])) {
				columnSeparator = ",";
			} else if (columnSeparator.equals(columnTags[1])) {
				columnSeparator = ";";
			} else if (columnSeparator.equals(columnTags[2])) {
				columnSeparator = "|";
			}
		}
		rowSeparator = rowCombo.getText();
		if (StringUtil.isEmpty(rowSeparator)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.rowseparator.isempty"));
			return;
		} else {
			// Mapping goes by array position: the label at rowTags[2], {LF}, becomes "\n", and
			// rowTags[5], the comma label, becomes ",".
			if (rowSeparator.equals(rowTags[0])) {
				rowSeparator = "\r\n";
			} else if (rowSeparator.equals(rowTags[1])) {
				rowSeparator = "\r";
			} else if (rowSeparator.equals(rowTags[2])) {
				rowSeparator = "\n";
			} else if (rowSeparator.equals(rowTags[3])) {
				rowSeparator = ";";
			} else if (rowSeparator.equals(rowTags[4])) {
				rowSeparator = "|";
			} else if (rowSeparator.equals(rowTags[5])) {
				rowSeparator = ",";
			}
		}
		textQuote = textCombo.getText();
		if (StringUtil.isEmpty(textQuote)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.textquote.isempty"));
			return;
		} else {
			// The "none" label maps to an empty quote string, which fillPage turns back into index
			// 2.
			if (textQuote.equals(textTags[0])) {
				textQuote = "\"";
			} else if (textQuote.equals(textTags[1])) {
				textQuote = "'";
			} else if (textQuote.equals(textTags[2])) {
				textQuote = "";
			}
		}
		String nullString = nullText.getText();
		if (nullString == null) {
			nullString = "";
		}

		// Every source file receives identical settings, which is why fillPage can restore the
		// whole page from the first file alone. Each entry is cast to TxtTransformFile, so any
		// other type fails here with a ClassCastException.
		TransformFile[] transformFiles = getTransformerMetaData().getSourceFiles();
		int len = transformFiles.length;
		for (int i = 0; i < len; i++) {
			TxtTransformFile txtFile = (TxtTransformFile) transformFiles[i];
			txtFile.setColumnSeparator(columnSeparator);
			txtFile.setRowSeparator(rowSeparator);
			txtFile.setTextQuote(textQuote);
			txtFile.setColumnSepHex(columnHexButton.getSelection());
			txtFile.setRowSepHex(rowHexButton.getSelection());
			txtFile.setTextSepHex(textHexButton.getSelection());
			txtFile.setShowColumnHeaders(checkButton.getSelection());
			txtFile.setNullString(nullString);
			txtFile.setMultiThreadTranfer(multiThreadButton.getSelection());
		}

	}

	@Override
	public boolean beforeNextPageShow() {
		// createPageMetadata returns early with an error dialog when a field is empty, so this
		// repeated check stops the wizard from advancing in that case.
		createPageMetadata();
		if (StringUtil.isEmpty(columnCombo.getText()) || StringUtil.isEmpty(rowCombo.getText())
				|| StringUtil.isEmpty(textCombo.getText())) {
			return false;
		}
		TransformFile[] transformFiles = getTransformerMetaData().getSourceFiles();
		int len = transformFiles.length;
		for (int i = 0; i < len; i++) {
			TxtTransformFile txtFile = (TxtTransformFile) transformFiles[i];
			Reader reader = null;
			try {
				String filePath = getMetaData().getPaths().getDtsFileFullPath(txtFile.getFile());
				InputStream inputStream = null;
				// With self-detection, the detected charset replaces the marker on the transform
				// file, so the reader below and later steps use a concrete encoding name.
				if (Constant.ENCODING_SELF_DETECT.equals(txtFile.getEncoding())) {
					// detect encoding
					EncodingDetector sinodetector = new EncodingDetector();
					int type = sinodetector.detectEncoding(new File(filePath), 10000);
					String encoding = Encoding.javaname[type];
					txtFile.setEncoding(encoding);
					inputStream = new FileInputStream(filePath);
				} else {
					inputStream = new FileInputStream(filePath);
				}
				// Skips as many bytes as isBomFile returns, so that a byte-order mark is not read
				// into the first field.
				inputStream.skip(FileUtil.isBomFile(new File(filePath), txtFile.getEncoding()));
				InputStreamReader in = new InputStreamReader(inputStream, txtFile.getEncoding());
				reader = new BufferedReader(in, 100 * 1024);
				TxtDbDialectAdapter txtDbDialectAdapter = (TxtDbDialectAdapter) getTransformer().getDialectAdapter();
				// Only the first row is read: its field count sets the column count, and it
				// becomes the column names only when the header box is checked; otherwise the
				// names are an empty array.
				String[] strings = txtDbDialectAdapter.readRow(reader, txtFile);
				txtFile.setColumnCount(strings.length);
				if (txtFile.isShowColumnHeaders()) {
					txtFile.setColumnNames(strings);
				} else {
					txtFile.setColumnNames(new String[0]);
				}
			} catch (Exception e) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("error.readfile"), e);
				return false;
			} finally {
				// Closing the buffered reader also closes the wrapped InputStreamReader and file
				// stream.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}

	@Override
	protected void fillPage() {
		super.fillPage();
		// These defaults match the first entry of each combo and are used only when there are no
		// source files to read settings from.
		String columnSeparator = ",";
		String rowSeparator = "\r\n";
		String textQuote = "\"";
		boolean showColumnHeaders = true;
		boolean multiThreadTranfer = false;
		String nullString = "NULL";
		boolean isColSepHex = false;
		boolean isRowSepHex = false;
		boolean isTextQuoteHex = false;
		TransformFile[] transformFiles = getTransformerMetaData().getSourceFiles();
		if (transformFiles != null && transformFiles.length > 0) {
			columnSeparator = ((TxtTransformFile) transformFiles[0]).getColumnSeparator();
			rowSeparator = ((TxtTransformFile) transformFiles[0]).getRowSeparator();
			textQuote = ((TxtTransformFile) transformFiles[0]).getTextQuote();
			showColumnHeaders = ((TxtTransformFile) transformFiles[0]).isShowColumnHeaders();
			isColSepHex = ((TxtTransformFile) transformFiles[0]).isColumnSepHex();
			isRowSepHex = ((TxtTransformFile) transformFiles[0]).isRowSepHex();
			isTextQuoteHex = ((TxtTransformFile) transformFiles[0]).isTextSepHex();
			multiThreadTranfer = ((TxtTransformFile) transformFiles[0]).isMultiThreadTranfer();
			nullString = transformFiles[0].getNullString();
		}
		// Known separators select their index; any other non-empty value is shown as typed text,
		// and an empty one falls back to the comma.
		if (",".equals(columnSeparator)) {
			columnCombo.select(0);
		} else if (";".equals(columnSeparator)) {
			columnCombo.select(1);
		} else if ("|".equals(columnSeparator)) {
			columnCombo.select(2);
		} else if (StringUtil.isNotEmpty(columnSeparator)) {
			columnCombo.setText(columnSeparator);
		} else {
			columnCombo.select(0);
		}
		// Unlike the column and text combos, an unknown row separator is not shown as text but
		// reset to CR LF at index 0.
		if ("\r\n".equals(rowSeparator)) {
			rowCombo.select(0);
		} else if ("\r".equals(rowSeparator)) {
			rowCombo.select(1);
		} else if ("\n".equals(rowSeparator)) {
			rowCombo.select(2);
		} else if (";".equals(rowSeparator)) {
			rowCombo.select(3);
		} else if ("|".equals(rowSeparator)) {
			rowCombo.select(4);
		} else if (",".equals(rowSeparator)) {
			rowCombo.select(5);
		} else {
			rowCombo.select(0);
		}
		// An empty quote selects the "none" entry, the reverse of the mapping in
		// createPageMetadata.
		if ("\"".equals(textQuote)) {
			textCombo.select(0);
		} else if ("'".equals(textQuote)) {
			textCombo.select(1);
		} else if (StringUtil.isNotEmpty(textQuote)) {
			textCombo.setText(textQuote);
		} else {
			textCombo.select(2);
		}
		checkButton.setSelection(showColumnHeaders);
		multiThreadButton.setSelection(multiThreadTranfer);
		columnHexButton.setSelection(isColSepHex);
		rowHexButton.setSelection(isRowSepHex);
		textHexButton.setSelection(isTextQuoteHex);

		// A missing null string falls back to the same "NULL" text the control starts with.
		if (nullString != null) {
			nullText.setText(nullString);
		} else {
			nullText.setText("NULL");
		}
	}

	/**
	 * 根据文件前 1000 个字节中的第一个换行符推断行分隔符，返回行分隔符下拉选的索引
	 */
	protected int defaultRowSepAutoDetect(String filePath) {
		// Returns an index into rowTags: 0 for CR LF, 1 for a bare CR, 2 for LF. For example, the
		// bytes a, b, CR, LF return 0 after four reads. A file with no line break in the scanned
		// bytes, or one that cannot be read, also gives 0.
		int count = 0;
		try (FileInputStream inputStream = new FileInputStream(filePath)) {
			int b;
			while (count < 1000 && (b = inputStream.read()) != -1) {
				count++;
				if (b == '\r') {
					// The byte after a CR is consumed only to tell CR LF from a bare CR; a CR at
					// end of file reads -1 and counts as a bare CR.
					if (inputStream.read() == '\n') {
						count++;
						return 0; // \r\n
					} else {
						return 1; // \r
					}
				} else if (b == '\n') {
					return 2; // \n
				}
			}

		} catch (Exception e) {
			// The error is only printed; the method falls through and returns the CR LF default.
			e.printStackTrace();
		}
		return 0;
	}
}
