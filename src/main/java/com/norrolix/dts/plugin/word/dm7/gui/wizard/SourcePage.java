/*
 * Builds the wizard page where the user picks a Word file and chooses to read it either as
 * delimited text or by its tables. lazyCreateControl puts both option panels in a StackLayout, and
 * one radio listener swaps between them. initTransformFile turns combo indices into separator
 * strings on the WordTransformFile, and doFillPage maps those strings back to indices. Both treat
 * getSourceFiles()[0] as a WordTransformFile. beforeNextPageShow rebuilds the metadata first. In
 * text mode it then lets the transformer read the file, so an unreadable document keeps the user
 * on this page.
 */
package com.norrolix.dts.plugin.word.dm7.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.WordTransformFile;
import com.norrolix.dts.plugin.support.gui.wizard.FilePage;
import com.norrolix.dts.plugin.word.dm7.transformer.Transformer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SourcePage extends FilePage {
	//filters ext文件过滤类型, name过滤类型名称
	private static final String[] FILTER_DESC = { Messages.getMessage("page.filtername.word"),Messages.getMessage("page.filtername.allfile") };
	/**
	 * Parallel to FILTER_DESC: entry i of one belongs to entry i of the other, so both arrays must
	 * keep the same length and order.
	 */
	private static final String[] FILTER_EXT = { "*.docx;*.doc;", "*.*;*" };
	//换行, 换列, 文本 的标识符
	private static final String[] rowTags = {"{CR}{LF}", "{CR}", "{LF}", Messages.getMessage("common.seperator.semicolon"), Messages.getMessage("common.seperator.vertical"), Messages.getMessage("common.seperator.comma")};
	private static final String[] columnTags = {Messages.getMessage("common.seperator.comma"), Messages.getMessage("common.seperator.semicolon"), Messages.getMessage("common.seperator.vertical")};
	private static final String[] textTags = {Messages.getMessage("common.seperator.doublequota") + "{\"}", Messages.getMessage("common.seperator.singlequota"), Messages.getMessage("common.seperator.none")};

	private Button tableReadButton; //按表读取
	private Button stringReadButton; //按字符串读取
	private Label formatLabel;	//数据格式
	private Combo rowCombo;		//换行符
	/**
	 * There is one header checkbox per mode: initTransformFile reads only the checkbox of the
	 * selected mode, while doFillPage sets both to the same value.
	 */
	private Button checkButton;  //表头, 字符串读取方式
	private Combo columnCombo; //换列符
	private Combo textCombo;  //文本符
	private Composite formatComposite;
	private Button tableCheckButton;  //表头, 按表读取方式
	
	public SourcePage() {
		super("Source");
		setDescription(Messages.getMessage("page.description.word", new Object[]{""}));
		setSourcePage(true);
	}
	
	@Override
	public void lazyCreateControl(final Composite parent) {
		/*** [Label][Text][按钮] ***/
		Composite rootComposite = new Composite(parent, SWT.NONE);
		// The root grid has three columns (label, input, button); later rows fill the first cell
		// with an empty Label so their content starts in the second column.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;

		// 文件名
		fileLabel = new Label(rootComposite, SWT.NONE);
		fileLabel.setText(Messages.getMessage("page.label.filename")); 
		fileText = new Text(rootComposite, SWT.BORDER);
		fileText.setLayoutData(gridData);
		Button openButton = new Button(rootComposite, SWT.RIGHT | SWT.PUSH);
		openButton.setText(Messages.getMessage("common.button.browse"));
		openButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {					
				openFileDialog();
			}
		});
		createNullText(rootComposite);
		/*** [Label][Text][按钮] ***/
		
		// 数据格式
		new Label(rootComposite, SWT.NONE);	//占用一行第一个单元格
		formatLabel = new Label(rootComposite, SWT.NONE); //占用一行第二个单元格
		formatLabel.setText(Messages.getMessage("page.label.dataformat")); //加入控件
		
		//占用一行的第二三个单元格  以下控件待加
		/**
		 * [按钮readString][按钮readTable]
		 */
		Composite cmp = new Composite(rootComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		cmp.setLayoutData(gridData);
		gridLayout = new GridLayout(2, false);
		cmp.setLayout(gridLayout);
		//以字符串方式读取按钮
		stringReadButton = new Button(cmp, SWT.RADIO);
		stringReadButton.setText(Messages.getMessage("wordpage.button.stringread"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);		
		stringReadButton.setLayoutData(gridData);
		// String mode is the default; because both radios share cmp, clicking one deselects the
		// other.
		stringReadButton.setSelection(true);
		//读表方式按钮
		tableReadButton = new Button(cmp, SWT.RADIO);
		tableReadButton.setText(Messages.getMessage("wordpage.button.tableread"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);		
		tableReadButton.setLayoutData(gridData);
		/*** [按钮readString][按钮readTable] ***/
				
		//占用一行的第一个单元格
		new Label(rootComposite, SWT.NONE);
		//占用一行的第二三个单元格
		formatComposite = new Composite(rootComposite, SWT.NONE);
		formatComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		final StackLayout formatStackLayout = new StackLayout();
		formatComposite.setLayout(formatStackLayout);	
		
		//逐行读写字符串时  stringReadComposite:代表逐行读写字符串的application
		final Composite stringReadComposite = new Composite(formatComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 0;
		stringReadComposite.setLayout(gridLayout);
		stringReadComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		//行分隔符
		Label rowLabel = new Label(stringReadComposite, SWT.NONE);
		rowLabel.setText(Messages.getMessage("common.label.rowseperator"));
		rowCombo = new Combo(stringReadComposite, SWT.BORDER | SWT.READ_ONLY);
		// READ_ONLY limits the combos to these items, so getSelectionIndex in initTransformFile
		// yields a listed index or -1.
		rowCombo.setItems(rowTags);
		rowCombo.setLayoutData(gridData);
		//列名
		checkButton = new Button(stringReadComposite, SWT.CHECK);
		checkButton.setText(Messages.getMessage("common.checkbutton.checkname"));
		//列分隔符
		Label columnLabel = new Label(stringReadComposite, SWT.NONE);
		columnLabel.setText(Messages.getMessage("common.label.columnseperator"));
		columnCombo = new Combo(stringReadComposite, SWT.BORDER | SWT.READ_ONLY);
		columnCombo.setItems(columnTags);
		columnCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(stringReadComposite, SWT.NONE);
		//文本分隔符
		Label textLabel = new Label(stringReadComposite, SWT.NONE);
		textLabel.setText(Messages.getMessage("common.label.textseperator"));
		textCombo = new Combo(stringReadComposite, SWT.BORDER | SWT.READ_ONLY);
		textCombo.setItems(textTags);
		textCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));		
		//设置默认值
		rowCombo.select(0);
		columnCombo.select(0);
		textCombo.select(0);
		checkButton.setSelection(true);

		
		//按表读写 tableReadComposite:代表按表读写的application
		final Composite tableReadComposite = new Composite(formatComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 0;
		tableReadComposite.setLayout(gridLayout);
		tableReadComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		//列名
		tableCheckButton =  new Button(tableReadComposite, SWT.CHECK);
		tableCheckButton.setText(Messages.getMessage("common.checkbutton.checkname"));
		tableCheckButton.setSelection(true);
		// Stays disabled until table mode is shown; the listener enables it when string mode is
		// deselected.
		tableCheckButton.setEnabled(false);
		/*** [按钮checkbox] ***/
		
		//添加 stringReadButton的事件监听器
		stringReadButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (stringReadButton.getSelection()) {
					formatStackLayout.topControl = stringReadComposite;
					rowCombo.setEnabled(true);
					checkButton.setEnabled(true);
					columnCombo.setEnabled(true);
					textCombo.setEnabled(true);
				} else {
					formatStackLayout.topControl = tableReadComposite;
					tableCheckButton.setEnabled(true);
				}
				// Needed after changing topControl; without a new layout the previous panel stays
				// on screen.
				formatComposite.layout();
			}				
		});
		// Fired once by hand so topControl is set for the default string mode; a StackLayout with
		// no topControl shows neither panel.
		stringReadButton.notifyListeners(SWT.Selection, null);
		
		//需要监听修改事件的控件加入到setModifyListener当中
		setModifyListener(stringReadButton);
		setModifyListener(fileText);
		setModifyListener(rowCombo);
		setModifyListener(checkButton);
		setModifyListener(columnCombo);
		setModifyListener(textCombo);
		setModifyListener(tableReadButton);
		setModifyListener(tableCheckButton);
	}
	
	/**
	 * 取得各参数项的值
	 */
	@Override
	protected void initTransformFile(String fileName, String encoding ) {
		// super runs first so the source file exists with its name and encoding before the
		// Word-specific settings are written onto it.
		super.initTransformFile(fileName, encoding);
		// Any source file type other than WordTransformFile throws ClassCastException here.
		WordTransformFile tranformFile = (WordTransformFile)getTransformerMetaData().getSourceFiles()[0];
		tranformFile.setReadString(stringReadButton.getSelection());
		if(stringReadButton.getSelection()) {
			String columnSeparator = null;
			String rowSeparator = null;	
			String textQuote = null;
			
			// Index to character, e.g. the second item (index 1) stores ";". The default branch
			// covers -1, when nothing is selected, and falls back to ",".
			switch(columnCombo.getSelectionIndex()) {
			case 0:
				columnSeparator = ",";
				break;
			case 1:
				columnSeparator = ";";
				break;
			case 2:
				columnSeparator = "|";
				break;
			default:
				columnSeparator = ",";
				break;
			}
			
			// Indices follow rowTags: 0 gives "\r\n", 1 "\r", 2 "\n", 3 ";", 4 "|" and 5 ",". "No
			// quote" below is stored as "", not null.
			switch(rowCombo.getSelectionIndex()) {
			case 0:
				rowSeparator = "\r\n";
				break;
			case 1:
				rowSeparator = "\r";
				break;
			case 2:
				rowSeparator = "\n";
				break;
			case 3:
				rowSeparator = ";";
				break;
			case 4:
				rowSeparator = "|";
				break;
			case 5:
				rowSeparator = ",";
				break;
			default:
				rowSeparator = "\r\n";
				break;
			}

			switch(textCombo.getSelectionIndex()) {
			case 0:
				textQuote = "\"";
				break;
			case 1:
				textQuote = "'";
				break;
			case 2:
				textQuote = "";
				break;
			default:
				textQuote = "\"";
				break;
			}
			tranformFile.columnSeparator = columnSeparator;
			tranformFile.rowSeparator = rowSeparator;
			tranformFile.textQuote = textQuote;				
			tranformFile.showColumnHead = checkButton.getSelection();		
		} else {
			tranformFile.showColumnHead = tableCheckButton.getSelection();
		}
	}
	
	@Override
	protected String[] getFilterNames() {
		return FILTER_DESC;
	}
	
	@Override
	protected String[] getFilterExtensions() {
		return FILTER_EXT;
	} 
	
	@Override
	protected void doFillPage(TransformFile transformFile) {
		super.doFillPage(transformFile);
		WordTransformFile tranformFile = (WordTransformFile)transformFile;
		// In text mode the stored separators are mapped back to indices. Unknown column or row
		// values select index 0, while any quote other than a double or single quote, including ""
		// or null, selects "none" at index 2.
		if(tranformFile.isReadString()) {
			stringReadButton.setSelection(true);
			tableReadButton.setSelection(false);
			tableCheckButton.setSelection(false);
			rowCombo.setEnabled(true);
			checkButton.setEnabled(true);
			columnCombo.setEnabled(true);
			textCombo.setEnabled(true);
			tableCheckButton.setEnabled(false);
			String columnSeparator = ",";
			String rowSeparator = "\r\n";
			String textQuote = "\"";

			columnSeparator = tranformFile.columnSeparator;
			rowSeparator = tranformFile.rowSeparator;
			textQuote = tranformFile.textQuote;

			// For example, a stored "|" selects index 2, and a tab falls back to ",".
			if(",".equals(columnSeparator)) {
				columnCombo.select(0);
			} else if(";".equals(columnSeparator)) {
				columnCombo.select(1);
			} else if("|".equals(columnSeparator)) {
				columnCombo.select(2);
			} else {
				columnCombo.select(0);
			}
			
			if("\r\n".equals(rowSeparator)) {
				rowCombo.select(0);
			} else if("\r".equals(rowSeparator)) {
				rowCombo.select(1);
			} else if("\n".equals(rowSeparator)) {
				rowCombo.select(2);
			} else if(";".equals(rowSeparator)) {
				rowCombo.select(3);
			} else if("|".equals(rowSeparator)) {
				rowCombo.select(4);
			} else if(",".equals(rowSeparator)) {
				rowCombo.select(5);
			} else {
				rowCombo.select(0);
			}
			
			if("\"".equals(textQuote)) {
				textCombo.select(0);
			} else if("'".equals(textQuote)) {
				textCombo.select(1);
			} else {
				textCombo.select(2);
			}
		} else {
			tableReadButton.setSelection(true);
			stringReadButton.setSelection(false);
			rowCombo.setEnabled(false);
			checkButton.setEnabled(false);
			columnCombo.setEnabled(false);
			textCombo.setEnabled(false);
			tableCheckButton.setEnabled(true);
		}
		
		// The header flag goes to both checkboxes whatever the mode, so switching mode later keeps
		// the same choice.
		if(tranformFile.isShowColumnHead()) {
			//这下面有两个checBox 1：word读写界面checkButton 2：word读表界面tableCheckButton
			checkButton.setSelection(true);
			tableCheckButton.setSelection(true);			
		} else {
			checkButton.setSelection(false);
			tableCheckButton.setSelection(false);
		}
		
		// Re-fires the radio listener so the StackLayout shows the panel for the restored mode.
		stringReadButton.notifyListeners(SWT.Selection, null);		
	}
	
	/**
	 * 检查打开的wordfile是不是能读取 不能的话不让读
	 */
	@Override
	public boolean beforeNextPageShow() {
		// Runs before the base check so the metadata reflects the current control values.
		createPageMetadata();
		if(super.beforeNextPageShow()) {
			WordTransformFile wordTransformFile = (WordTransformFile)getTransformerMetaData().getSourceFiles()[0];
			if(wordTransformFile.isReadString()) {
				// Only text mode pre-reads the file here; table mode moves on without opening the
				// document. A failure shows the exception and returns false, so the wizard stays
				// on this page.
				try {
					((Transformer)getTransformer()).fillWordFileInfo(wordTransformFile);									
				} catch (Exception e) {
					ExceptionDialog.showException(getShell(), Messages.getMessage("error.readfile"), e);
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	public void performHelp() {		
		// Inside a dialog container, help is shown directly, by context id if one is set and
		// otherwise in full. Elsewhere the fixed context id is attached to the page control
		// through WorkbenchManager.
		if(isDialogContainer()) {
			String contextId = getHelpContextId();
			if(contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();  //默认显示全部帮助文档
			}
		} else {
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseSourcePageWord");
		}
	}


}
