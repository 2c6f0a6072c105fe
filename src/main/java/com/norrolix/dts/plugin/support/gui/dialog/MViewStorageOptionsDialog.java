/*
 * Lets the user edit one storage option: a file group typed or picked from the destination's list,
 * plus initial, next, min-extents and fill-factor numbers. The caller passes the starting option
 * through setInitStrategyConfig before the dialog area is built, because init() reads those values
 * into the widgets as soon as they exist. On OK the file group must be non-blank; a new
 * StorageOption is then built from the widgets and returned by getStrategyConfig. Until OK passes,
 * getStrategyConfig returns null, so a cancelled dialog yields no option.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.IStrategyOptionConfigDialog;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.StrategyOptionConfig;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.tool.WorkbenchManager;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class MViewStorageOptionsDialog  extends BaseDtsDialog  implements IStrategyOptionConfigDialog {
	protected int storeOptionType;
	//存储选项类型：表
	public static int TABLE_STORE_OPTION = 0;
	//存储选项类型：索引
	public static int INDEX_STORE_OPTION = 1;
	private Combo fileGroupCombo;
	private Spinner initialSpinner;
	private Spinner minExtentsSpinner;
	private Spinner nextSpinner;
	private Spinner fillFactorSpinner;

	protected BaseItem transformItem;
	private IPluginer transformer;
	/**
	 * initStoreOption only feeds the widgets; storeOption is a separate object made on OK, so
	 * editing never changes the option the caller passed in.
	 */
	private StorageOption initStoreOption;
	private StorageOption storeOption;

	public MViewStorageOptionsDialog(Shell parent, BaseItem transformItem, IPluginer transformer, int storeOptionType) {
		super(parent);
		this.transformItem = transformItem;
		this.transformer = transformer;
		this.storeOptionType = storeOptionType;
	}

	@Override
	public void setInitStrategyConfig(StrategyOptionConfig config) {
		// The config must be a StorageOption or the cast throws; a null config falls back to a
		// default StorageOption so init() always has values to read.
		initStoreOption = (StorageOption) config;
		if (initStoreOption == null)
			initStoreOption = new StorageOption();

	}

	@Override
	public void setAfterCancelFun(Consumer<Boolean> afterCancelFun) {

	}

	@Override
	public void setAfterOKFun(Consumer<StrategyOptionConfig> afterOkFun) {

	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dialog.group.storageoption"));
		shell.setImage(getParentShell().getImage());
		super.configureShell(shell);
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.StorageOptionsDialog");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
		gridLayout.numColumns = 2;
		Label label = new Label(rootComposite, SWT.NONE);
		label.setText(Messages.getMessage("dialog.label.tablespace"));
		// Without SWT.READ_ONLY the combo accepts free text, so a file group not in the fetched
		// list can still be entered; checkField only rejects blank text.
		fileGroupCombo = new Combo(rootComposite, SWT.BORDER);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = 120;
		fileGroupCombo.setLayoutData(gridData);

		label = new Label(rootComposite, SWT.NONE);
		label.setText(Messages.getMessage("dialog.label.initial"));
		initialSpinner = new Spinner(rootComposite, SWT.BORDER);
		// The arguments are selection, minimum, maximum, digits, increment and page increment:
		// start at 1, range 1 to 256, whole numbers, step 1, page step 10.
		initialSpinner.setValues(1, 1, 256, 0, 1, 10);
		// Copies the combo's layout data, so every field gets the 120 width hint.
		initialSpinner.setLayoutData(copyLayoutData(gridData));

		label = new Label(rootComposite, SWT.NONE);
		label.setText(Messages.getMessage("dialog.label.next"));
		nextSpinner = new Spinner(rootComposite, SWT.BORDER);
		nextSpinner.setValues(1, 1, 256, 0, 1, 10);
		nextSpinner.setLayoutData(copyLayoutData(gridData));

		label = new Label(rootComposite, SWT.NONE);
		label.setText(Messages.getMessage("dialog.label.minextents"));
		minExtentsSpinner = new Spinner(rootComposite, SWT.BORDER);
		minExtentsSpinner.setValues(1, 1, 256, 0, 1, 10);
		minExtentsSpinner.setLayoutData(copyLayoutData(gridData));

		label = new Label(rootComposite, SWT.NONE);
		label.setText(Messages.getMessage("dialog.label.fillfactor"));
		fillFactorSpinner = new Spinner(rootComposite, SWT.BORDER);
		// Fill factor uses the range 0 to 100 and starts at 0, unlike the 1 to 256 sizing fields.
		fillFactorSpinner.setValues(0, 0, 100, 0, 1, 10);
		fillFactorSpinner.setLayoutData(copyLayoutData(gridData));
		init();
		return rootComposite;
	}

	private void init() {
		fileGroupCombo.setItems(getFileGroups());
		fileGroupCombo.setText(initStoreOption.getFileGroup());
		// Spinner.setSelection moves an out-of-range value into the spinner's range, so a stored
		// initial of 300 shows as 256 and is saved as 256 on OK.
		initialSpinner.setSelection(initStoreOption.getInitial());
		nextSpinner.setSelection(initStoreOption.getNext());
		minExtentsSpinner.setSelection(initStoreOption.getMinExtents());
		fillFactorSpinner.setSelection(initStoreOption.getFillFactor());
	}

	/**
	 * Each control gets its own GridData instance; only alignment, grab flags and widthHint are
	 * carried over, every other field keeps its GridData default.
	 */
	private static GridData copyLayoutData(GridData source) {
		GridData copy = new GridData(source.horizontalAlignment, source.verticalAlignment,
				source.grabExcessHorizontalSpace, source.grabExcessVerticalSpace);
		copy.widthHint = source.widthHint;
		return copy;
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		// Focusing OK lets Enter accept the prefilled values at once.
		this.getOkButton().setFocus();
	}

	protected boolean isShowProgressBar() {
		return false;
	}

	/**
	 * With no destination service the list is empty; the combo still accepts typed text.
	 */
	protected String[] getFileGroups() {
		IDbService service = transformer.getDestService();
		if (service == null)
			return new String[0];
		return service.getFileGroups(transformer.getMetaData().getDestSession());
	}

	private boolean checkField() {
		// Trimming first means a value of only spaces becomes empty and is rejected; the same
		// trimmed text is what okPressed stores.
		String fileGroup = StringUtil.trim(fileGroupCombo.getText());
		if (StringUtil.isEmpty(fileGroup)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("dts.dialog.storageoption.error.fileGroup.empty"));
			fileGroupCombo.setFocus();
			return false;
		}
		return true;
	}

	@Override
	protected void okPressed() {
		// Returning early skips super.okPressed, so the dialog stays open with focus on the combo.
		if (!checkField())
			return;
		storeOption = new StorageOption();
		storeOption.setFileGroup(StringUtil.trim(fileGroupCombo.getText()));
		storeOption.setInitial(initialSpinner.getSelection());
		storeOption.setNext(nextSpinner.getSelection());
		storeOption.setMinExtents(minExtentsSpinner.getSelection());
		storeOption.setFillFactor(fillFactorSpinner.getSelection());
		super.okPressed();
	}

	@Override
	public StrategyOptionConfig getStrategyConfig() {
		return storeOption;
	}

}
