/*
 * Builds one labelled SWT input row for a single StrategyConfig and picks its widgets by an
 * integer type. The row can be a checkbox, a text field, a combo or a radio group. It can also be
 * a checkbox paired with a text field, with a dialog button, or with a combo of option codes. Any
 * other type hands all the work to an IStrategyCompositeCreator. The widgets are created once in
 * the constructor. Callers then use init to load a value, updateControlStatus to tie each
 * dependent widget to its checkbox, check to validate typed numbers, and fill to write the widget
 * state back into the config passed at construction. strategyOptionConfig holds settings edited in
 * the dialog between these calls.
 */
package com.norrolix.dts.plugin.support.gui;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.IStrategyOptionConfigDialog;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyOption;
import com.norrolix.dts.core.model.StrategyOptionConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Text;

public class StrategyComposite extends Composite {

	/**
	 * These are the widget layout kinds. TYPE_OTHER and any unknown value fall to the default
	 * branches, which delegate to compCreator when one is set.
	 */
	public final static int TYPE_CHECK = 1;
	public final static int TYPE_TEXT = 2;
	public final static int TYPE_CHECK_TEXT = 3;
	public final static int TYPE_COMBO = 4;
	public final static int TYPE_RADIO = 5;
	public final static int TYPE_RADIO_V = 6;
	public final static int TYPE_CHECK_BUTTON = 7;
	public final static int TYPE_CHECK_COMBO = 8;
	public final static int TYPE_OTHER = 111;
	

	private Button checkButton;
	private Label label;
	private Text text;
	private Combo combo;

	private StrategyConfig<?> strategyConfig;
	private String title;
	private IStrategyCompositeCreator compCreator;
	/**
	 * When set, TYPE_CHECK stores the opposite of the checkbox, so a true value shows an unchecked
	 * box. It is read in init and fill, so set it before init.
	 */
	private boolean reverse;
	/**
	 * Label and value pairs for TYPE_COMBO and the radio types. It must be non-null for these
	 * types, because createContent reads its length.
	 */
	private Pair<String, Strategy>[] options;

	/**
	 * Filled only for the radio types. Each button carries its Strategy as widget data.
	 */
	private List<Button> radioButtons = new ArrayList<>();

	private int type;
	private Button configButton;
	private IStrategyOptionConfigDialog configDlg;
	/**
	 * The setting edited through configDlg. For TYPE_CHECK_BUTTON it is stored directly as the
	 * value. For TYPE_CHECK_COMBO it becomes the option part of a StrategyOption.
	 */
	private StrategyOptionConfig strategyOptionConfig;
	private String configButtonTitle;

	public StrategyComposite(Composite parent, String title, StrategyConfig<?> strategyConfig) {
		// The widget kind follows the config's value type, so boolean configs get a checkbox and
		// numeric or string configs get a labelled text field.
		this(parent, title, strategyConfig, null, null, null, null, getType(strategyConfig));
	}

	public StrategyComposite(Composite parent, String title, StrategyConfig<?> strategyConfig,
			IStrategyCompositeCreator compCreator) {
		// This is the only constructor that sets compCreator, and it fixes the type to TYPE_OTHER.
		// Delegation to the creator therefore happens only for that kind.
		this(parent, title, strategyConfig, compCreator, null, null, null, TYPE_OTHER);
	}

	public StrategyComposite(Composite parent, String title, StrategyConfig<?> strategyConfig,
			Pair<String, Strategy>[] options, int type) {
		this(parent, title, strategyConfig, null, options, null, null, type);
	}

	public StrategyComposite(Composite parent, String title, StrategyConfig<?> strategyConfig, String configButtonTitle,
			IStrategyOptionConfigDialog configDlg, int type) {
		this(parent, title, strategyConfig, null, null, configButtonTitle, configDlg, type);
		// createContent has already run by this point. The config button and combo listeners read
		// strategyOptionConfig only when clicked, so seeding it here still reaches the first
		// dialog.
		if (type == TYPE_CHECK_BUTTON) {
			strategyOptionConfig = strategyConfig.getValue() == null ? null : (StrategyOptionConfig) strategyConfig.getValue();
		} else if (type == TYPE_CHECK_COMBO) {
			strategyOptionConfig = strategyConfig.getValue() == null ? null :((StrategyOption)strategyConfig.getValue()).option;
		}
	}

	private StrategyComposite(Composite parent, String title, StrategyConfig<?> strategyConfig,
			IStrategyCompositeCreator compCreator, Pair<String, Strategy>[] options, String configButtonTitle,
			IStrategyOptionConfigDialog configDlg, int type) {
		// Every field is assigned before createContent because it reads type, title, options and
		// the dialog settings while building the children.
		super(parent, SWT.NONE);
		this.strategyConfig = strategyConfig;
		this.title = title;
		this.compCreator = compCreator;
		this.options = options;
		this.configButtonTitle = configButtonTitle;
		this.configDlg = configDlg;
		this.type = type;
		createContent(this);
	}

	// Maps the config value type (1 boolean, 2-5 numbers and strings) to a widget type.
	private static int getType(StrategyConfig<?> config) {
		switch (config.getType()) {
		case StrategyConfig.TYPE_BOOL:
			return TYPE_CHECK;
		case StrategyConfig.TYPE_INT:
		case StrategyConfig.TYPE_LONG:
		case StrategyConfig.TYPE_FLOAT:
		case StrategyConfig.TYPE_STRING:
			return TYPE_TEXT;
		case StrategyConfig.TYPE_OTHER:
			return TYPE_OTHER;
		default:
			return TYPE_OTHER;
		}
	}

	public void setTextTip(String message) {
		if (text == null) {
			return;
		}
		text.setMessage(message);
	}

	/**
	 * Adds a listener alongside those from createContent. For the checkbox it runs the callback
	 * first and then reapplies the enabled state of the dependent config button, text or combo.
	 * Each radio button gets the callback directly.
	 */
	public void setButtonSelectFun(final Consumer<SelectionEvent> buttonSelectFun) {
		if (buttonSelectFun == null) {
			return;
		}

		if (checkButton != null) {
			checkButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					buttonSelectFun.accept(e);
					boolean check = checkButton.isEnabled() && checkButton.getSelection();
					if (type == TYPE_CHECK_BUTTON) {
						configButton.setEnabled(check);
					}
					if(type == TYPE_CHECK_TEXT) {
						text.setEnabled(check);
					}
					if (type == TYPE_CHECK_COMBO) {
						combo.setEnabled(check);
					}
				}
			});
		}

		if (radioButtons != null) {
			for (Button button : radioButtons) {
				button.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						buttonSelectFun.accept(e);
					}
				});
			}
		}
	}

	private void createContent(Composite parent) {
		// The grid starts with one column and each case widens it. For TYPE_RADIO with a title and
		// three options it becomes 1 + 1 + 3 = 5 columns, so the label and all radios share one
		// row. TYPE_RADIO_V keeps one column and stacks them with 5 pixels between rows. Changing
		// the fields after setLayout works because GridLayout reads them at layout time.
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		layout.marginHeight=0;
		parent.setLayout(layout);
		switch (type) {
		case TYPE_CHECK:
			layout.numColumns++;
			checkButton = new Button(parent, SWT.CHECK);
			checkButton.setText(title);
			break;
		case TYPE_TEXT:
			layout.numColumns++;
			layout.numColumns++;
			label = new Label(parent, SWT.NONE);
			label.setText(title + ":");
			// The text grabs spare width but never shrinks below 100 pixels.
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.minimumWidth = 100;
			text = new Text(parent, SWT.BORDER);
			text.setLayoutData(gd);
			break;
		case TYPE_CHECK_TEXT:
			layout.numColumns++;
			layout.numColumns++;
			checkButton = new Button(parent, SWT.CHECK);
			checkButton.setText(title + ":");
			// The checkbox doubles as the label and switches the text field on or off.
			checkButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					text.setEnabled(checkButton.isEnabled() && checkButton.getSelection());
				}

			});			
			text = new Text(parent, SWT.BORDER);
			text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			break;
		case TYPE_COMBO:
			layout.numColumns++;
			layout.numColumns++;
			label = new Label(parent, SWT.NONE);
			label.setText(title + ":");
	        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.minimumWidth = 100;
			// The combo is editable: users may pick an option key or type other text, and fill
			// parses whatever text is shown.
			combo = new Combo(parent, SWT.NONE);
			combo.setLayoutData(gd);
			String[] items = new String[options.length];
			for (int i = 0; i < options.length;++i) {
				items[i] = options[i].getKey();
			}
			combo.setItems(items);
			// Shows the first option until init replaces the text.
			combo.select(0);
			break;
		case TYPE_RADIO:
		case TYPE_RADIO_V:
			if(StringUtil.isNotEmpty(title)) {
				if (type == TYPE_RADIO)
					layout.numColumns++;
				label = new Label(parent, SWT.NONE);
				label.setText(title);
			}
			if (type == TYPE_RADIO) {
				layout.numColumns += options.length;
			} else {
				layout.verticalSpacing =5;
			}
			for (Pair<String, Strategy> entry : options) {
				Button button = GUIUtil.createButton(parent, SWT.RADIO, entry.getKey(), null);
				// The Strategy stored here is what init compares by reference and what fill writes
				// out.
				button.setData(entry.getValue());
				radioButtons.add(button);
			}
			break;
		case TYPE_CHECK_BUTTON:
			layout.numColumns += 2;
			checkButton = new Button(parent, SWT.CHECK);
			checkButton.setText(title);
			checkButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					configButton.setEnabled(checkButton.isEnabled() && checkButton.getSelection());

				}
			});

			// Opens the dialog seeded with the current setting. OK replaces strategyOptionConfig;
			// cancel leaves it as it was.
			configButton = GUIUtil.createButton(parent, SWT.PUSH, configButtonTitle, e -> {
				configDlg.setInitStrategyConfig(strategyOptionConfig);
				if (((AbstractDialog) configDlg).open() == IDialogConstants.OK_ID) {
					strategyOptionConfig = configDlg.getStrategyConfig();
				}
			});
			break;
		case TYPE_CHECK_COMBO:
			layout.numColumns += 2;
			checkButton = GUIUtil.createButton(parent, SWT.CHECK, title,
					(e) -> combo.setEnabled(checkButton.isEnabled() && checkButton.getSelection()));
			combo = new Combo(parent, SWT.READ_ONLY);
			GridData gridData = new GridData(GridData.FILL, GridData.CENTER, false, false);
			combo.setLayoutData(gridData);
			// This local array of supported option codes hides the options field. The selection
			// listener below and fill both index it by combo position.
			int[] options = strategyConfig.getSupportStrategyOptions();
			items = new String[options.length];
			for (int i = 0; i < options.length; ++i) {
				// option type 1 keeps the current setting, any other type is configured via the dialog
				if (options[i] == 1) {
					items[i] = Messages.getMessage("dts.strategyComposite.item.keep", configButtonTitle);
				} else {
					items[i] = Messages.getMessage("dts.strategyComposite.item.config", configButtonTitle);
				}
			}
			combo.setItems(items);
			combo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// only option type 2 opens the config dialog; cancelling restores the last selection
					if (options[combo.getSelectionIndex()] != 2) {
						// clickId remembers the last accepted index so that a cancelled dialog can
						// restore it.
						combo.setData("clickId", combo.getSelectionIndex());
						return;
					}
					configDlg.setInitStrategyConfig(strategyOptionConfig);
					if (((AbstractDialog) configDlg).open() == IDialogConstants.OK_ID) {
						combo.setData("clickId", combo.getSelectionIndex());
						strategyOptionConfig = configDlg.getStrategyConfig();
					} else {
						// Example: clickId is 0 and the user picks index 1, whose code is 2, then
						// cancels. Index 0 is selected again and strategyOptionConfig keeps its
						// earlier setting.
						combo.select((int) combo.getData("clickId"));
					}
				}
			});
			// Seeds clickId to match select(0). Without it, a cancel before any accepted pick
			// would cast null to int and throw.
			combo.setData("clickId", 0);
			combo.select(0);
			break;
		default:
			// Any other type, including TYPE_OTHER, leaves the composite empty unless a creator
			// builds the content.
			if (compCreator != null) {
				compCreator.createContent(parent, strategyConfig);
			}
		}
	}

	/**
	 * Enables or disables every widget of the row together. For the checkbox types this also
	 * enables the dependent widget while its box is unchecked; updateControlStatus is what ties it
	 * back to the checkbox.
	 */
	public void setCanEdit(boolean canEdit) {
		switch (type) {
		case TYPE_CHECK:
			checkButton.setEnabled(canEdit);
			break;
		case TYPE_TEXT:
			text.setEnabled(canEdit);
			break;
		case TYPE_CHECK_TEXT:
			checkButton.setEnabled(canEdit);
			text.setEnabled(canEdit);
			break;
		case TYPE_COMBO:
			combo.setEnabled(canEdit);
			break;
		case TYPE_RADIO:
		case TYPE_RADIO_V:
			for (Button button : radioButtons) {
				button.setEnabled(canEdit);
			}
			break;
		case TYPE_CHECK_BUTTON:
			checkButton.setEnabled(canEdit);
			configButton.setEnabled(canEdit);
			break;
			
		case TYPE_CHECK_COMBO:
			checkButton.setEnabled(canEdit);
			combo.setEnabled(canEdit);
			break;
		default:
			if (compCreator != null) {
				compCreator.setCanEdit(canEdit);
			}
		}
	}

	/**
	 * Loads a value from config into the widgets. Initial values for empty text come from the
	 * construction-time strategyConfig, not from config.
	 */
	public void init(StrategyConfig<?> config) {
		switch (type) {
		case TYPE_CHECK:
			if (reverse) {
				checkButton.setSelection(!(boolean) (config.getValue()));
			} else {
				checkButton.setSelection((boolean) (config.getValue()));
			}
			break;
		case TYPE_TEXT:
			// The config value comes first, then the initial value. With neither, the text keeps
			// whatever it already shows.
			if (config.getValue() != null) {
				text.setText(String.valueOf(config.getValue()));
			} else if (strategyConfig.getInitV() != null) {
				text.setText(String.valueOf(strategyConfig.getInitV()));
			}
			break;
		case TYPE_CHECK_TEXT:
			// A null value means the option is off. The box is cleared, but the text is still
			// prefilled with the initial value for when it is turned on.
			if (config.getValue() == null) {
				checkButton.setSelection(false);
				if (strategyConfig.getInitV() != null) {
					text.setText(String.valueOf(strategyConfig.getInitV()));
				}
			} else {
				checkButton.setSelection(true);
				text.setText(String.valueOf(config.getValue()));
			}
			break;
		case TYPE_COMBO:
			if (config.getValue() != null) {
				combo.setText(String.valueOf(config.getValue()));
			} 
			break;
		case TYPE_RADIO:
		case TYPE_RADIO_V:
			for (Button button : radioButtons) {
				// Uses reference equality: only the button whose stored Strategy is the very
				// object held as the value is selected. If none matches, no radio is selected.
				if (config.getValue() == button.getData()) {
					button.setSelection(true);
				} else {
					button.setSelection(false);
				}
			}
			break;
		case TYPE_CHECK_BUTTON:
			strategyOptionConfig = config.getValue() == null ? null :  (StrategyOptionConfig) config.getValue();
			// Any non-null value checks the box. Here init does not reset the config button's
			// enabled state; updateControlStatus does.
			checkButton.setSelection(config.getValue() != null);
			break;			
		case TYPE_CHECK_COMBO:
			strategyOptionConfig = config.getValue() == null ? null :((StrategyOption)config.getValue()).option;
			checkButton.setSelection(config.getValue() != null);
			int[] options = strategyConfig.getSupportStrategyOptions();
			int selectIndex = 0;
			// Finds the combo position of the stored option code. With no value, or a code not in
			// the supported list, it falls back to index 0.
			for (int i = 0; i < options.length; ++i) {
				if (config.getValue() != null && ((StrategyOption) config.getValue()).type == options[i]) {
					selectIndex = i;
					break;
				}
			}
			combo.select(selectIndex);
			combo.setData("clickId", selectIndex);
			// Fires the checkbox's Selection listeners, including any added by setButtonSelectFun,
			// so they react to the newly loaded checked state.
			checkButton.notifyListeners(SWT.Selection, null);
			break;
		default:
			if (compCreator != null) {
				compCreator.init(config);
			}
		}
	}

	/**
	 * Works out from its checkbox whether each dependent widget is enabled; the checkbox must be
	 * both enabled and selected. Only TYPE_CHECK_TEXT, TYPE_CHECK_BUTTON and TYPE_CHECK_COMBO
	 * change here.
	 */
	public void updateControlStatus() {
		switch (type) {
		case TYPE_TEXT:
			break;
		case TYPE_CHECK_TEXT:
			text.setEnabled(checkButton.isEnabled() && checkButton.getSelection());
			break;
		case TYPE_COMBO:
			break;
		case TYPE_RADIO:
		case TYPE_RADIO_V:
			break;
		case TYPE_CHECK_BUTTON:
			configButton.setEnabled(checkButton.isEnabled() && checkButton.getSelection());
			break;
		case TYPE_CHECK_COMBO:
			combo.setEnabled(checkButton.isEnabled() && checkButton.getSelection());
			break;
		default:
		}

		// Runs for every type, but compCreator is non-null only for TYPE_OTHER rows.
		if (compCreator != null) {
			compCreator.updateControlStatus();
		}
	}

	/**
	 * Writes the widget state into strategyConfig. Parse errors are not caught here, so check must
	 * pass first.
	 */
	public void fill() {
		switch (type) {
		case TYPE_CHECK:
			if (reverse) {
				((StrategyConfig<Boolean>) strategyConfig).setValue(!checkButton.getSelection());
			} else {
				((StrategyConfig<Boolean>) strategyConfig).setValue(checkButton.getSelection());
			}
			break;
		case TYPE_TEXT:
		case TYPE_CHECK_TEXT:
		case TYPE_COMBO:
			// An unchecked box or blank text stores null, not zero or an empty string.
			if (type == TYPE_CHECK_TEXT && !checkButton.getSelection()) {
				strategyConfig.setValue(null);
				return;
			}
			String value = getStringValue();
			if (StringUtil.isEmpty(value)) {
				strategyConfig.setValue(null);
				return;
			}
			// The config's own value type picks the parser. On an int config the text 42 becomes
			// Integer 42, while 4.5 throws NumberFormatException. Other value types leave the
			// stored value unchanged.
			switch (strategyConfig.getType()) {
			case StrategyConfig.TYPE_INT:
				((StrategyConfig<Integer>) strategyConfig).setValue(Integer.parseInt(value));
				break;
			case StrategyConfig.TYPE_LONG:
				((StrategyConfig<Long>) strategyConfig).setValue(Long.parseLong(value));
				break;
			case StrategyConfig.TYPE_FLOAT:
				((StrategyConfig<Float>) strategyConfig).setValue(Float.parseFloat(value));
				break;
			case StrategyConfig.TYPE_STRING:
				((StrategyConfig<String>) strategyConfig).setValue(value);
				break;
			default:
			}
			break;
		case TYPE_RADIO:
		case TYPE_RADIO_V:
			// Only a selected button writes a value. If none is selected, the previous value
			// stays.
			for (Button button : radioButtons) {
				if (button.getSelection()) {
					((StrategyConfig<Strategy>) strategyConfig).setValue((Strategy) (button.getData()));
				}
			}
			break;
		case TYPE_CHECK_BUTTON:
			if (!checkButton.getSelection()) {
				strategyConfig.setValue(null);
				return;
			}
			((StrategyConfig<StrategyOptionConfig>) strategyConfig).setValue(getStrategyOptionConfig());
			break;
		case TYPE_CHECK_COMBO:
			if (!checkButton.getSelection()) {
				strategyConfig.setValue(null);
				return;
			}
			StrategyOption option = new StrategyOption();
			int[] options = strategyConfig.getSupportStrategyOptions();
			// Stores the option code at the selected combo position together with the dialog
			// setting. The setting is kept even when the code is one that does not open the
			// dialog.
			option.type = options[combo.getSelectionIndex()];
			option.option = strategyOptionConfig;
			((StrategyConfig<StrategyOption>) strategyConfig).setValue(option);
			break;
		default:
			if (compCreator != null) {
				compCreator.fill(strategyConfig);
			}
		}
	}

	protected StrategyOptionConfig getStrategyOptionConfig() {
		return strategyOptionConfig;
	}

	/**
	 * Returns null for types that have no text field or editable combo.
	 */
	private String getStringValue() {
		if (type == TYPE_CHECK_TEXT || type == TYPE_TEXT)
			return text.getText();
		else if (type == TYPE_COMBO) {
			return combo.getText();
		}
		return null;
	}

	public StrategyConfig<?> getStrategyConfig() {
		return strategyConfig;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public List<Button> getRadioButtons() {
		return radioButtons;
	}

	/**
	 * Returns the control that holds the value; for TYPE_CHECK_TEXT this is the text, not the
	 * checkbox. Radio rows, TYPE_CHECK_BUTTON and TYPE_CHECK_COMBO return null, because no creator
	 * is set for them.
	 */
	public Control getControl() {
		switch (type) {
		case TYPE_CHECK:
			return checkButton;
		case TYPE_TEXT:
			return text;
		case TYPE_CHECK_TEXT:
			return text;
		case TYPE_COMBO:
			return combo;
		case TYPE_RADIO:
		case TYPE_RADIO_V:
			return null;
		default:
			if (compCreator != null) {
				return compCreator.getControl();
			}
		}
		return null;
	}

	/**
	 * Returns true when the entry is acceptable; otherwise it shows an error dialog and returns
	 * false. A creator decides alone when one is present, and an unchecked TYPE_CHECK_TEXT always
	 * passes.
	 */
	public boolean check() {
		if (compCreator != null) {
			return compCreator.check(strategyConfig);
		}
		if (type == TYPE_CHECK_TEXT && !checkButton.getSelection())
			return true;
		// Range checks need both bounds. A float value is compared as float, and an int or long
		// value as long. Example: an int config with min 1 and max 10 and the text 12 parses to
		// 12, fails 12 > 10 and shows the range error.
		if (strategyConfig.getMin() != null && strategyConfig.getMax() != null) {
			try {
				Object objectVal = getObjectValue();
				if (objectVal == null) {
					return true;
				}
				if (objectVal instanceof Float){
					float val = Float.valueOf(objectVal.toString());
					float min = Float.valueOf(strategyConfig.getMin().toString());
					float max = Float.valueOf(strategyConfig.getMax().toString());
					if (val < min || val > max) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.range",
								GUIUtil.processName(title), min, max));
						return false;
					}	
					return true;				
				} else {
					long val = Long.valueOf(objectVal.toString());
					long min = Long.valueOf(strategyConfig.getMin().toString());
					long max = Long.valueOf(strategyConfig.getMax().toString());
					
					if (val < min || val > max) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.error.range",
								GUIUtil.processName(title), min, max));
						return false;
					}	
					return true;					
				}
			} catch (Exception e) {
				// Reached when the text is not a number of the config's type, so the message calls
				// the field invalid rather than out of range.
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("dts.error.is_invalid", GUIUtil.getControlTitle(title)));
				return false;
			}
		}
		// Without both bounds only parsing is checked. Non-numeric value types always pass,
		// because getObjectValue returns null for them.
		try {
			getObjectValue();
		} catch (Exception e) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("dts.error.is_invalid", GUIUtil.getControlTitle(title)));
			return false;
		}
		return true;
	}

	// Parses the entered value for int (2), long (3) and float (4) configs; other types yield null.
	private Object getObjectValue() throws Exception {
		if (strategyConfig.getType() == StrategyConfig.TYPE_INT
				|| strategyConfig.getType() == StrategyConfig.TYPE_LONG
				|| strategyConfig.getType() == StrategyConfig.TYPE_FLOAT) {
			String value = getStringValue();
			// Blank text is allowed only when the config permits it. Otherwise it reaches the
			// parser, which throws, and check reports the field as invalid.
			if (strategyConfig.isCanEmpty() && StringUtil.isEmpty(value)) {
				return null;
			}
			if (strategyConfig.getType() == StrategyConfig.TYPE_INT) {
				return Integer.parseInt(value);
			} else if (strategyConfig.getType() == StrategyConfig.TYPE_LONG) {
				return Long.parseLong(value);
			} else if (strategyConfig.getType() == StrategyConfig.TYPE_FLOAT) {
				return Float.parseFloat(value);
			}
		}
		return null;
	}
}
