/*
 * Edits the text-file settings of a fast-loader property in an SWT dialog, on top of what the base
 * dialog shows: thread count, rows to skip, load and read, permitted errors, LOB directory and
 * type, buffer size and a check box. doCreateDialogArea builds the controls that initDialog then
 * fills from dm7FastLoaderProperty, so creation has to come first. checkFields reads each control
 * back, rejects bad input with an error box and writes accepted values into
 * tempDm7FastLoaderProperty, using -1 for an empty numeric field. resetDm7FastLoaderProperty then
 * copies those temp values onto dm7FastLoaderProperty, so it sees only what the last checkFields
 * stored.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.Dm7FastLoaderProperty;
import com.norrolix.dts.core.model.TxtDm7FastLoaderProperty;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Each overriding method first calls the base version, then handles the text-only fields; the base
 * class supplies the shell, dm7FastLoaderProperty and tempDm7FastLoaderProperty used here.
 */
public class TxtDm7FastLoaderPropertyDialog extends Dm7FastLoaderPropertyDialog {
		
	/**
	 * Holds the bare Text control of its NumberTextViewer, unlike the viewer fields below, so it
	 * is read and set directly with getText and setText.
	 */
	protected Text taskThreadNumText;
	
	private NumberTextViewer skipRowsText;
	private NumberTextViewer loadRowsText;
	private NumberTextViewer errorsPermitText;
	private Text lobDirectoryText;
	private Combo blobTypeCombo;
	private NumberTextViewer bufferSizeText;
	private NumberTextViewer readRowsText;
	
	private Button singleHldrHpBtn;
	
	
	public TxtDm7FastLoaderPropertyDialog(Shell parent,
			Dm7FastLoaderProperty dm7FastLoaderProperty) {
		super(parent, dm7FastLoaderProperty);
	}

	@Override
	protected void doCreateDialogArea(Composite rootComposite) {
		// The base controls are added to rootComposite first, so every control below follows them
		// in the layout.
		super.doCreateDialogArea(rootComposite);
		
		// 新行
		Label importThreadCountLabel = new Label(rootComposite, SWT.NONE);
		importThreadCountLabel.setText(Messages
				.getMessage("page.label.importThreadCount"));

		taskThreadNumText = new NumberTextViewer(rootComposite, SWT.BORDER)
				.getControl();
		// Spans two cells so that the label and field fill a row of three, matching the check box
		// at the end that spans three cells.
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2,
				1);
		taskThreadNumText.setLayoutData(gridData);
		
		Label skiplabel = new Label(rootComposite,
				SWT.NONE);
		skiplabel.setText(Messages.getMessage("txtdmtablemappingdialog.fldritem.label.skip"));

		skipRowsText = new NumberTextViewer(
				rootComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER,
					true, false, 2, 1);
		skipRowsText.getControl().setLayoutData(gridData);
		
		Label loadlabel = new Label(rootComposite,
				SWT.NONE);
		loadlabel.setText(Messages.getMessage("txtdmtablemappingdialog.fldritem.label.load"));

		loadRowsText = new NumberTextViewer(
				rootComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER,
				true, false, 2, 1);
		loadRowsText.getControl().setLayoutData(gridData);
		
		Label errorslabel = new Label(rootComposite,
				SWT.NONE);
		errorslabel.setText(Messages.getMessage("txtdmtablemappingdialog.fldritem.label.errors"));

		errorsPermitText = new NumberTextViewer(
				rootComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER,
					true, false, 2, 1);
		errorsPermitText.getControl().setLayoutData(gridData);
		
		
		Label lobDirectorylabel = new Label(rootComposite,
				SWT.NONE);
		lobDirectorylabel.setText(Messages.getMessage("txtdmtablemappingdialog.fldritem.label.lobdirectory"));
		
		
		lobDirectoryText = new Text(rootComposite,
				SWT.BORDER);
		// The directory text takes a single cell so the browse button can take the third cell of
		// the same row.
		lobDirectoryText.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
		
		Button borwseBtn = new Button(rootComposite, SWT.PUSH);
		borwseBtn.setText(Messages.getMessage("txtdmtablemappingdialog.fldritem.button.browse"));
		borwseBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog dirDialog = new DirectoryDialog(
						getShell());
				// DirectoryDialog.open returns null when the user cancels; only a path that passes
				// the non-empty check replaces the text, so cancelling keeps the directory already
				// shown.
				String newPath = dirDialog.open();
				if (StringUtil.isNotEmpty(newPath)) {
					lobDirectoryText.setText(newPath);
				}
			}
		});
		
		Label blobTypelabel = new Label(rootComposite,
				SWT.NONE);
		blobTypelabel.setText(Messages.getMessage("txtdmtablemappingdialog.fldritem.label.lobtype"));
		
		// Read-only, so only the two listed entries can be chosen; initDialog and checkFields map
		// index 0 to blob type "0" and index 1 to "1".
		blobTypeCombo = new Combo(rootComposite, SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.CENTER,
				true, false, 2, 1);
		blobTypeCombo.setLayoutData(gridData);
		blobTypeCombo.setItems(new String[] {
				Messages.getMessage("txttransformfldr.lob_types.default.hexstr"),
				Messages.getMessage("txttransformfldr.lob_types.default.hex") });
		
		Label bufferSizelabel = new Label(rootComposite,
				SWT.NONE);
		bufferSizelabel.setText(Messages.getMessage("txtdmtablemappingdialog.fldritem.label.buffer_node_size"));

		bufferSizeText = new NumberTextViewer(
				rootComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER,
				true, false, 2, 1);
		bufferSizeText.getControl().setLayoutData(gridData);
		
		Label readRowslabel = new Label(rootComposite,
				SWT.NONE);
		readRowslabel.setText(Messages.getMessage("txtdmtablemappingdialog.fldritem.label.read_rows"));

		readRowsText = new NumberTextViewer(
				rootComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER,
					true, false, 2, 1);
		readRowsText.getControl().setLayoutData(gridData);
				
		//新行
		 gridData = new GridData(SWT.FILL, SWT.CENTER, true,
					false, 3, 1);
			// The check box spans all three cells, giving it a row of its own.
			singleHldrHpBtn = new Button(rootComposite, SWT.CHECK);
			singleHldrHpBtn.setText(Messages.getMessage("dts.fldr.prop.single_hldr_hp"));
			singleHldrHpBtn.setLayoutData(gridData);
	}

	/**
	 * 从Dm7FastLoaderProperty获取各项属性并填充控件
	 */
	@Override
	protected void initDialog() {
		super.initDialog();
		// The cast holds only when the dialog was given a TxtDm7FastLoaderProperty; any other
		// Dm7FastLoaderProperty throws ClassCastException here.
		TxtDm7FastLoaderProperty txtDm7FastLoaderProperty = (TxtDm7FastLoaderProperty)dm7FastLoaderProperty;

		// -1 marks an unset count, which checkFields stores for an empty field, so the field shows
		// Constant.IMPORT_THREAD_COUNT instead of -1.
		if (txtDm7FastLoaderProperty.getTaskThreadNum() != -1) {
			taskThreadNumText.setText(String.valueOf(txtDm7FastLoaderProperty.getTaskThreadNum()));
			
		} else {
			//如果没有做过修改，显示 TXT 默认
			taskThreadNumText.setText(String.valueOf(Constant.IMPORT_THREAD_COUNT));
		}
		
		// The remaining numbers are shown as stored, so a -1 saved for an empty field comes back
		// as the text "-1".
		skipRowsText.getControl().setText(
				String.valueOf(txtDm7FastLoaderProperty.getSkipRows()));

		loadRowsText.getControl().setText(
				String.valueOf(txtDm7FastLoaderProperty.getLoadRows()));
		errorsPermitText.getControl().setText(
				String.valueOf(txtDm7FastLoaderProperty.getErrorsPermit()));
		// An empty stored directory leaves the text control as it is.
		if(StringUtil.isNotEmpty(txtDm7FastLoaderProperty.getLobDirectory())){
			lobDirectoryText.setText(txtDm7FastLoaderProperty.getLobDirectory());
		}
		// Only the string "1" selects the second entry; "0" or any other string falls back to the
		// first.
		if (txtDm7FastLoaderProperty.getBlobType().equals("1")) {
			blobTypeCombo.select(1);
		} else {
			blobTypeCombo.select(0);// 默认或者初始化时
		}
		bufferSizeText.getControl().setText(
				String.valueOf(txtDm7FastLoaderProperty.getBufferSize()));
		readRowsText.getControl().setText(
				String.valueOf(txtDm7FastLoaderProperty.getReadRows()));
		singleHldrHpBtn.setSelection(txtDm7FastLoaderProperty.isSingleHldrHp());
	}
	
	@Override
	protected Dm7FastLoaderProperty createTempDm7FastLoaderProperty() {
		// The casts of tempDm7FastLoaderProperty in checkFields and resetDm7FastLoaderProperty
		// need a TxtDm7FastLoaderProperty, which is the type this returns.
		return new TxtDm7FastLoaderProperty();
	}
	
	@Override
	protected boolean checkFields() {
		
		// Base fields are checked first; a failure there returns before any field below is read or
		// written into the temp object.
		if (!super.checkFields()) {
			return false;
		}

		// 这里默认是可以填空,此处校验不为空则保存到临时Fldr对象上
		String taskThreadNumStr = taskThreadNumText.getText();
		// An empty field is allowed and stored as -1. Text that does not parse leaves
		// importThreadCount at 0, so it fails the range check the same way as an out-of-range
		// number: "abc" gives 0 and "20" is above 16, and both show the 1 to 16 error.
		if (StringUtil.isNotEmpty(taskThreadNumStr)) {
			int importThreadCount = 0;
			try {
				importThreadCount = Integer.parseInt(taskThreadNumText.getText());
			} catch (NumberFormatException e) {
			}
			if (importThreadCount <= 0 || importThreadCount > 16) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("error.importThreadCount.range",
										new Object[]{1, 16}));
				return false;
			}
			tempDm7FastLoaderProperty.setTaskThreadNum(importThreadCount);
		} else {
			tempDm7FastLoaderProperty.setTaskThreadNum(-1);
		}
		String skipStr = skipRowsText.getControl().getText();
		// Any text that parses as an int is stored without a further range check; a parse failure,
		// such as "3000000000" beyond Integer.MAX_VALUE, shows the 0 to MAX range message and
		// returns false. An empty field stores -1.
		if (StringUtil.isNotEmpty(skipStr)) {
			int skip = 0;
				try {
					skip = Integer.parseInt(skipStr);
				} catch (NumberFormatException e) {
					SimpleMessageDialog
							.openError(
									getShell(),
									Messages.getMessage("number.format.range",
											new Object[] { 0, Integer.MAX_VALUE }));
					return false;
				}
				((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty)
						.setSkipRows(skip);
		} else {
			((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty)
					.setSkipRows(-1);
		}
		
		String loadStr = loadRowsText.getControl().getText();
		if (StringUtil.isNotEmpty(loadStr)) {
			int load = 0;
			try {
				load = Integer.parseInt(loadStr);
			} catch (NumberFormatException e) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("number.format.range",
										new Object[] { -1, Integer.MAX_VALUE }));
				return false;
			}
			// Unlike the skip field, load also has a lower bound: "-1" is accepted as typed, while
			// "-2" shows the -1 to MAX range message.
			if (load < -1 || load > Integer.MAX_VALUE){
				SimpleMessageDialog
				.openError(
						getShell(),
						Messages.getMessage("number.format.range",
								new Object[] { -1, Integer.MAX_VALUE }));
				return false;
			}
			((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty)
					.setLoadRows(load);
		} else {
			((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty)
					.setLoadRows(-1);
		}

		String errorsStr = errorsPermitText.getControl().getText();
		// Handled like the skip field: a parse failure shows the 0 to MAX range message and an
		// empty field stores -1.
		if (StringUtil.isNotEmpty(errorsStr)) {
			int errors = 0;
				try {
					errors = Integer.parseInt(errorsStr);
				} catch (NumberFormatException e) {
					SimpleMessageDialog
							.openError(
									getShell(),
									Messages.getMessage("number.format.range",
											new Object[] { 0, Integer.MAX_VALUE }));
					return false;
				}
				((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty)
						.setErrorsPermit(errors);
		} else {
			((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty)
					.setErrorsPermit(-1);
		}
		String lobDirectory = lobDirectoryText.getText();
		if (StringUtil.isNotEmpty(lobDirectory)) {
			File file= new File(lobDirectory);
			// File.isDirectory is false both for a missing path and for a plain file, so either
			// shows the invalid directory error; an empty field stores null rather than -1.
			if(!file.isDirectory()){
				SimpleMessageDialog
				.openError(
						getShell(),
						Messages
								.getMessage("error.io.file.validdirectiory"));
				return false;
			}
			((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty)
					.setLobDirectory(lobDirectory);
		} else {
			((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty)
					.setLobDirectory(null);
		}
		
	
		// Any index other than 1, including -1 when nothing is selected, stores "0".
		if(blobTypeCombo.getSelectionIndex()==1){
			((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty)
			.setBlobType("1");
		}else{
			((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty)
			.setBlobType("0");//默认
		}
		
	
		String buffer_node_sizeStr = bufferSizeText.getControl().getText();
       // Same parse-only rule as the skip field; an empty field stores -1.
       if(StringUtil.isNotEmpty(buffer_node_sizeStr)){
    	   int buffer_node_size = 0;
			try {
				buffer_node_size = Integer.parseInt(buffer_node_sizeStr);
			} catch (NumberFormatException e) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("number.format.range",
										new Object[] { 0, Integer.MAX_VALUE }));
				return false;
			}
			((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty)
					.setBufferSize(buffer_node_size);
		} else {
			((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty)
					.setBufferSize(-1);
		}
		
		String read_rowsStr = readRowsText.getControl().getText();		
		// Same rule again; the empty case passes -1L.
		if (StringUtil.isNotEmpty(read_rowsStr)) {
			int read_rows = 0;
				try {
					read_rows = Integer.parseInt(read_rowsStr);
				} catch (NumberFormatException e) {
					SimpleMessageDialog
							.openError(
									getShell(),
									Messages.getMessage("number.format.range",
											new Object[] { 0, Integer.MAX_VALUE }));
					return false;
				}
				((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty)
						.setReadRows(read_rows);
		} else {
			((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty)
					.setReadRows(-1L);
		}
		
		((TxtDm7FastLoaderProperty) tempDm7FastLoaderProperty).setSingleHldrHp(singleHldrHpBtn.getSelection());

		// Reaching here means every field passed, and the temp object now holds a value for each
		// of them, the check box state included.
		return true;
	}

	@Override
	protected void resetDm7FastLoaderProperty() {
		// The base copy runs first, then each text-only field is copied from the temp object, so
		// the values are whatever the last checkFields wrote, the -1 and null markers included.
		super.resetDm7FastLoaderProperty();
		((TxtDm7FastLoaderProperty)dm7FastLoaderProperty).setSkipRows(((TxtDm7FastLoaderProperty)tempDm7FastLoaderProperty).getSkipRows());
		((TxtDm7FastLoaderProperty)dm7FastLoaderProperty).setLoadRows(((TxtDm7FastLoaderProperty)tempDm7FastLoaderProperty).getLoadRows());
		((TxtDm7FastLoaderProperty)dm7FastLoaderProperty).setErrorsPermit(((TxtDm7FastLoaderProperty)tempDm7FastLoaderProperty).getErrorsPermit());
		((TxtDm7FastLoaderProperty)dm7FastLoaderProperty).setLobDirectory(((TxtDm7FastLoaderProperty)tempDm7FastLoaderProperty).getLobDirectory());
		((TxtDm7FastLoaderProperty)dm7FastLoaderProperty).setBlobType(((TxtDm7FastLoaderProperty)tempDm7FastLoaderProperty).getBlobType());
		((TxtDm7FastLoaderProperty)dm7FastLoaderProperty).setBufferSize(((TxtDm7FastLoaderProperty)tempDm7FastLoaderProperty).getBufferSize());
		((TxtDm7FastLoaderProperty)dm7FastLoaderProperty).setReadRows(((TxtDm7FastLoaderProperty)tempDm7FastLoaderProperty).getReadRows());
		((TxtDm7FastLoaderProperty)dm7FastLoaderProperty).setSingleHldrHp(((TxtDm7FastLoaderProperty)tempDm7FastLoaderProperty).isSingleHldrHp());
	}
	
	
}
