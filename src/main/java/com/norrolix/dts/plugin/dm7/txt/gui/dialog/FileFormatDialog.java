/*
 * SWT dialog that edits a TxtTransformFile's row separator, column separator, text quote, header
 * flag and, when enabled, its split settings. The caller passes the file through setTransformFile
 * before the dialog area is built. createOptionCmp then creates the controls, and init fills them
 * by mapping known characters to combo entries and showing any other value as typed text. On OK,
 * check maps each chosen label back to its character, rejects empty or clashing separators and bad
 * split sizes, and writes the result into that same file object; the dialog closes only when check
 * succeeds.
 */
package com.norrolix.dts.plugin.dm7.txt.gui.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *	DM工具--<br>
 *	导入导出--<br>
 *	## 到文件<br>
 *	设置文件格式对话框处理类<br>
 */
public class FileFormatDialog extends AbstractDialog{
	/**
	 * The object being edited: init reads it, and check writes accepted values back into it.
	 */
	private TxtTransformFile txtTransformFile;
	private TransformItem transformItem;	

	/**
	 * 行分隔符
	 */
	private static final String[] rowTags = {"{CR}{LF}","{CR}","{LF}",Messages.getMessage("common.seperator.semicolon"),Messages.getMessage("common.seperator.vertical"),Messages.getMessage("common.seperator.comma")};
	
	/**
	 * 列分隔符
	 */
	private static final String[] columnTags = {Messages.getMessage("common.seperator.comma"),Messages.getMessage("common.seperator.semicolon"),Messages.getMessage("common.seperator.vertical")};
	
	/**
	 * 文本限制符
	 */
	private static final String[] textTags = {Messages.getMessage("common.seperator.doublequota")+"{\"}", Messages.getMessage("common.seperator.singlequota"),Messages.getMessage("common.seperator.none")};


	private Combo rowCombo;

	private Button checkButton;

	private Combo columnCombo;

	private Combo textCombo;
	
	/**
	 *是否支持文件拆分
	 */
	private boolean supportSplit;

	/**
	 * The split controls exist only when supportSplit is true; every use of them is guarded by
	 * that flag.
	 */
	private Button splitBtn;

	private Text splitText;

	private Label splitLabel;

	private Label splitTipLabel;
	


	/**
	 * The split option is fixed at construction because it decides which controls createOptionCmp
	 * builds.
	 */
	public FileFormatDialog(Shell parent,boolean supportSplit) {
		super(parent);
		this.supportSplit = supportSplit;
	}
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage("common.title.setfileformat"));
		shell.setImage(getParentShell().getImage());
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.FileFormatDialog");
	}

	@Override
	protected Control createContents(Composite parent){
		Composite composite = (Composite)super.createContents(parent);
		// Packed after the contents exist, so the shell fits the controls, including the split row
		// when it is present.
		getShell().pack();
		return composite;
	}
	
	@Override
	public Control createDialogArea(Composite parent) {
		Composite rootComposite = new Composite(parent,SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Three columns per row: a label, a combo, and a third cell that holds the header check
		// box or a filler label.
		final GridLayout gridLayout = new GridLayout(3,false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);
		
		createOptionCmp(rootComposite);
		
		return rootComposite;
	}

	/**
	 * 文件格式相关控件
	 * @param rootComposite
	 */
	public void createOptionCmp(Composite rootComposite){
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		
		Label rowLabel = new Label(rootComposite,SWT.NONE);
		rowLabel.setText(Messages.getMessage("common.label.rowseperator"));

		rowCombo = new Combo(rootComposite, SWT.BORDER);
		rowCombo.setItems(rowTags);
		rowCombo.setLayoutData(gridData);
		
		checkButton = new Button(rootComposite,SWT.CHECK);
		checkButton.setText(Messages.getMessage("common.checkbutton.checkname"));
		
		// With the default false, the check box sits in the third cell of the row separator row;
		// an override returning true gives it a full row of its own.
		if(checkButtonInNewLine()){
			checkButton.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false,3,1));
		}
		
		Label columnLabel = new Label(rootComposite,SWT.NONE);
		columnLabel.setText(Messages.getMessage("common.label.columnseperator"));

		columnCombo = new Combo(rootComposite, SWT.BORDER);
		columnCombo.setItems(columnTags);
		columnCombo.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		
		// The filler fills the third cell, so the text quote label starts a new row.
		new Label(rootComposite,SWT.NONE);
		
		Label textLabel = new Label(rootComposite,SWT.NONE);
		textLabel.setText(Messages.getMessage("common.label.textseperator"));
		
		textCombo = new Combo(rootComposite, SWT.BORDER);
		textCombo.setItems(textTags);
		textCombo.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		new Label(rootComposite,SWT.NONE);
		if(supportSplit){
			splitBtn = new Button(rootComposite, SWT.CHECK);
			splitBtn.setText(Messages.getMessage("dts.dialog.fileFormatDialog.button.split"));
			gridData = new GridData(SWT.FILL,SWT.FILL,false,false,4,1);
			splitBtn.setLayoutData(gridData);
			// The size field and its labels are enabled only while split is checked.
			splitBtn.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e){
					splitText.setEnabled(splitBtn.getSelection());
					splitLabel.setEnabled(splitBtn.getSelection());
					splitTipLabel.setEnabled(splitBtn.getSelection());
				}
			});
			
			splitLabel = new Label(rootComposite,SWT.NONE);
			splitLabel.setText(Messages.getMessage("dts.dialog.fileFormatDialog.button.split.label"));
			splitText = new NumberTextViewer(rootComposite,SWT.BORDER).getControl();
			splitText.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false));
			splitTipLabel = new Label(rootComposite,SWT.NONE);
			splitTipLabel.setText(Messages.getMessage("dts.dialog.fileFormatDialog.button.split.label.tip"));
		}
		// init runs only when setTransformFile was called before the controls were built.
		if(txtTransformFile != null)
			init(); // 初始化
	}
	
	protected boolean checkButtonInNewLine(){
		
		return false;
	}
	
	public void init() {
		// 初始化列分割符的显示值
		if (txtTransformFile.getColumnSeparator().equals(",")) {
			columnCombo.select(0);
		}else if (txtTransformFile.getColumnSeparator().equals(";")) {
			columnCombo.select(1);
		}else if (txtTransformFile.getColumnSeparator().equals("|")) {
			columnCombo.select(2);
		}else {
			if(StringUtil.isNotEmpty(txtTransformFile.getColumnSeparator()))
				columnCombo.setText(txtTransformFile.getColumnSeparator());
			else
				columnCombo.select(2);
		}
		// 初始化行分割符的显示值
		if (txtTransformFile.getRowSeparator().equals("\r\n")) {
			rowCombo.select(0);
		}else if (txtTransformFile.getRowSeparator().equals("\r")) {
			rowCombo.select(1);
		}else if (txtTransformFile.getRowSeparator().equals("\n")) {
			rowCombo.select(2);
		}else if (txtTransformFile.getRowSeparator().equals(";")){
			rowCombo.select(3);
		}else if (txtTransformFile.getRowSeparator().equals("|")){
			rowCombo.select(4);
		}else {
			if(StringUtil.isNotEmpty(txtTransformFile.getRowSeparator()))
				rowCombo.setText(txtTransformFile.getRowSeparator());
			else
				rowCombo.select(5);
				
		}
		// An empty quote selects the "none" entry, which check maps back to "", so an empty value
		// round-trips.
		if (txtTransformFile.getTextQuote().equals("\"")) {
			textCombo.select(0);
		}else if (txtTransformFile.getTextQuote().equals("'")) {
			textCombo.select(1);
		}else{
			if(StringUtil.isNotEmpty(txtTransformFile.getTextQuote()))
				textCombo.setText(txtTransformFile.getTextQuote());
			else
				textCombo.select(2);
		}
		
		checkButton.setSelection(txtTransformFile.isShowColumnHeaders());

		if(supportSplit){
			splitBtn.setSelection(txtTransformFile.isSplit());
			splitText.setText(String.valueOf(txtTransformFile.getSplitSize()));
			// SWT's setSelection sends no selection event, so the listener is fired here to match
			// the enabled state to the restored flag.
			splitBtn.notifyListeners(SWT.Selection, null);
		}
	}
	public void setTransformFile(TxtTransformFile txtTransformFile) {
		this.txtTransformFile = txtTransformFile;
	}
	public void setTransformItem(TransformItem transformItem) {
		this.transformItem = transformItem;
	}
	public boolean check(){
		String columnSeparator = null;
		String rowSeparator = null;
		String textQuote = null;
		// The text is either a tag label, which is mapped to its character below, or free text,
		// which is used exactly as typed.
		columnSeparator = columnCombo.getText();
		if(StringUtil.isEmpty(columnSeparator)){
			SimpleMessageDialog.openError(getShell(),Messages.getMessage("dts.error.columnseparator.isempty"));
			return false;
		}
		if (columnTags[0].equals(columnSeparator)) {
			columnSeparator = ",";
		}else if (columnTags[1].equals(columnSeparator)) {
			columnSeparator = ";";
		}else if (columnTags[2].equals(columnSeparator)) {
			columnSeparator = "|";
		}
		

		rowSeparator = rowCombo.getText();
		if(StringUtil.isEmpty(rowSeparator)){
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.rowseparator.isempty"));
			return false;
		}
		if (rowTags[0].equals(rowSeparator)) {
			rowSeparator = "\r\n";
		}else if (rowTags[1].equals(rowSeparator)) {
			rowSeparator = "\r";
		}else if (rowTags[2].equals(rowSeparator)) {
			rowSeparator = "\n";
		}else if (rowTags[3].equals(rowSeparator)){
			rowSeparator = ";";
		}else if (rowTags[4].equals(rowSeparator)){
			rowSeparator = "|";
		}else if (rowTags[5].equals(rowSeparator)){
			rowSeparator = ",";
		}
		
		textQuote = textCombo.getText();
		if(StringUtil.isEmpty(textQuote)){
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.textquote.isempty"));
			return false;
		}
		// The empty-text check above ran on the label, so the "none" label passes it and only then
		// becomes "".
		if (textTags[0].equals(textQuote)) { 
			textQuote = "\"";
		}else if (textTags[1].equals(textQuote)) {
			textQuote = "'";
		}else if (textTags[2].equals(textQuote)) {
			textQuote = "";
		}
		
		// 不允许两个分隔符之间相同
		if(columnSeparator.equals(rowSeparator) || columnSeparator.equals(textQuote) || rowSeparator.equals(textQuote)){
			SimpleMessageDialog.openWarning(getShell(),
					Messages.getMessage("error.seperatornotsame"));
			return false;
		}
		
		// -1 means no split. It stays -1 when split is unsupported or unchecked, and that leads to
		// setSplit(false) below.
		int splitSize = -1;
		if(supportSplit && splitBtn.getSelection()){
			String splitStr = splitText.getText();
			if(StringUtil.isEmpty(splitStr)){
				SimpleMessageDialog.openError(getShell(),Messages.getMessage("dts.dialog.fileFormatDialog.error.splitsize.isEmpty"));
				return false;
			}
			try {
				// Non-digit text or a value beyond int range, such as "3000000000", throws and is
				// reported with the too-large message that names Integer.MAX_VALUE.
				splitSize = Integer.parseInt(splitText.getText());
				if(splitSize <= 0){
					SimpleMessageDialog.openError(getShell(),Messages.getMessage("dts.dialog.fileFormatDialog.error.splitsize.isLess0"));
					return false;
				}
				txtTransformFile.setSplit(true);
				txtTransformFile.setSplitSize(splitSize);
			} catch (Exception e) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("dts.dialog.fileFormatDialog.error.splitsize.isTooLager", new Object[]{Integer.MAX_VALUE}));
				return false;
			}
		}
		
		// Reached only after every check has passed, so a rejected input leaves the file's
		// separators and quote unchanged.
		txtTransformFile.setColumnSeparator(columnSeparator);
		txtTransformFile.setRowSeparator(rowSeparator);
		txtTransformFile.setTextQuote(textQuote);
		txtTransformFile.setShowColumnHeaders(checkButton.getSelection());
		// When split is unsupported, the file's split settings are left as they were.
		if(supportSplit){
			if(splitSize > 0){
				txtTransformFile.setSplit(true);
				txtTransformFile.setSplitSize(splitSize);
			}else{
				txtTransformFile.setSplit(false);
			}
		}
		return true;
	}


	@Override
	protected void okPressed() {
		// On failure the error has already been shown and the dialog stays open; only a passing
		// check closes it with OK.
		if(!check()){
			return;
		}
		super.okPressed();
	}


	
	
}
