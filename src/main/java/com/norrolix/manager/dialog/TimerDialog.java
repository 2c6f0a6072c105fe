/*
 * Builds the timer page in addGeneralPage, fills it in initDialog from oldTimer or from defaults,
 * and on OK turns the fields back into a new Timer. The type combo, the month and in-day radios
 * and the end date check box call updateVisibility and updateEnabled, which show, hide, enable and
 * disable the matching rows. okPressed runs buildTimer, keeps its result in the timer field that
 * getTimer hands to service(), and closes only when doService gives back no error. addGeneralPage
 * must run before initDialog, because initDialog writes to the widgets it creates.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.Timer;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that creates, changes or shows a timer: when something runs once, or every some days,
 * weeks or months, and at which times of those days. The subclass adds the pages (addGeneralPage
 * gives the timer's page), names the kind of object and saves the timer in service(), which runs
 * on OK with the timer of getTimer().
 * <p>
 * The fields follow Timer: the weekly days are bits of the sub interval with bit 0 for Sunday; a
 * monthly timer runs on a day of the month (type 4) or on a weekday (0 Sunday to 6 Saturday) of
 * the first to fourth (types 5 to 8) or the last week (type 9).
 */
public abstract class TimerDialog extends AbstractPropertyDialog {

	/**
	 * Pattern of the start and end dates, both when parsed from the Timer and when written back to
	 * it.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Pattern of the time strings in the Timer; the "HH" hours run from 0 to 23.
	 */
	private static final String TIME_FORMAT = "HH:mm:ss";

	/** Kinds offered in the type combo, in its order; monthly stands for the types 4 to 9. */
	private static final int ONCE = 0, DAILY = 1, WEEKLY = 2, MONTHLY = 3;

	/** 1 creates a timer, 2 changes oldTimer, any other value shows it read-only. */
	protected int actionType;

	/** The timer changed or shown; null when one is created. */
	protected Timer oldTimer;

	/** The timer built from the fields on OK. */
	private Timer timer;

	private Text nameText;
	private Button enableButton;
	private Combo typeCombo;
	private Composite intervalComposite;
	private Spinner intervalSpinner;
	private Label intervalUnitLabel;
	private Composite weekComposite;
	/**
	 * Seven check boxes, Sunday first; box i stands for bit i of a weekly timer's sub interval.
	 */
	private Button[] weekdayButtons;
	private Composite monthComposite;
	private Button monthDayButton;
	private Spinner monthDaySpinner;
	private Button monthWeekButton;
	private Combo weekIndexCombo;
	private Combo weekdayCombo;
	private Group dayGroup;
	private Button onceInDayButton;
	private SWTTimeChooser onceTimeChooser;
	private Button repeatInDayButton;
	private Spinner minuteSpinner;
	private SWTTimeChooser fromTimeChooser;
	private SWTTimeChooser toTimeChooser;
	private DateChooserCombo startDateCombo;
	private Label startTimeLabel;
	/**
	 * Shown only for a one-time timer, whose single run time it holds; the other kinds take their
	 * times from the in-day row instead.
	 */
	private SWTTimeChooser startTimeChooser;
	private Button endDateButton;
	private DateChooserCombo endDateCombo;
	private Text descriptionText;

	/**
	 * @param oldTimer the timer to change or show; null when one is created
	 * @param actionType 1 creates, 2 changes, any other value shows
	 */
	public TimerDialog(Timer oldTimer, int actionType) {
		super(null);
		this.oldTimer = oldTimer;
		this.actionType = actionType;
	}

	/**
	 * Name of the kind of object the timer is, for the title, e.g. "schedule".
	 */
	protected abstract String getObjectName();

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Create, change and show each get their own title key, and the object name fills the
		// key's placeholder.
		String key = actionType == 1 ? "dialog.timer.new.title"
				: actionType == 2 ? "dialog.timer.modify.title" : "dialog.timer.property.title";
		newShell.setText(Messages.getMessage(key, new Object[] { getObjectName() }));
	}

	/**
	 * The timer of the fields, set on OK before service() runs.
	 */
	protected Timer getTimer() {
		// Null until okPressed has built a valid timer from the fields.
		return timer;
	}

	/**
	 * Adds the page with the timer's fields.
	 */
	protected void addGeneralPage() {
		Composite page = newPage(Messages.getMessage("page.general"));
		// The cast needs newPage to give its composite a GridLayout, or it throws a
		// ClassCastException.
		GridLayout pageLayout = (GridLayout) page.getLayout();
		pageLayout.numColumns = 2;

		new Label(page, SWT.NONE).setText(Messages.getMessage("dialog.timer.label.name"));
		nameText = new Text(page, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		enableButton = new Button(page, SWT.CHECK);
		enableButton.setText(Messages.getMessage("dialog.timer.label.enable"));
		enableButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

		new Label(page, SWT.NONE).setText(Messages.getMessage("dialog.timer.label.type"));
		typeCombo = new Combo(page, SWT.READ_ONLY | SWT.BORDER);
		typeCombo.setItems(new String[] { Messages.getMessage("dialog.timer.type.once"),
				Messages.getMessage("dialog.timer.type.daily"), Messages.getMessage("dialog.timer.type.weekly"),
				Messages.getMessage("dialog.timer.type.monthly") });
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Changing the kind shows or hides the frequency, day and duration rows at once.
		typeCombo.addListener(SWT.Selection, e -> updateVisibility());

		createFrequencyGroup(page);
		createDayGroup(page);
		createDurationGroup(page);

		Label descriptionLabel = new Label(page, SWT.NONE);
		descriptionLabel.setText(Messages.getMessage("dialog.timer.label.description"));
		descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		descriptionText = new Text(page, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 60;
		descriptionText.setLayoutData(gridData);
	}

	private void createFrequencyGroup(Composite page) {
		Group group = new Group(page, SWT.NONE);
		group.setText(Messages.getMessage("dialog.timer.group.frequency"));
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Three cells: the "every" label, the count from 1 to 999, and the unit label, whose text
		// updateVisibility sets to days, weeks or months.
		intervalComposite = newRow(group, 3);
		new Label(intervalComposite, SWT.NONE).setText(Messages.getMessage("dialog.timer.label.every"));
		intervalSpinner = newSpinner(intervalComposite, 1, 999);
		intervalUnitLabel = new Label(intervalComposite, SWT.NONE);
		intervalUnitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		weekComposite = new Composite(group, SWT.NONE);
		RowLayout weekLayout = new RowLayout(SWT.HORIZONTAL);
		weekLayout.wrap = true;
		weekLayout.marginLeft = 0;
		weekLayout.marginTop = 0;
		weekLayout.spacing = 10;
		weekComposite.setLayout(weekLayout);
		weekComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		weekdayButtons = new Button[7];
		String[] weekdays = getWeekdayNames();
		for (int i = 0; i < 7; i++) {
			weekdayButtons[i] = new Button(weekComposite, SWT.CHECK);
			weekdayButtons[i].setText(weekdays[i]);
		}

		// Four columns: the day radio with its spinner spanning the other three, then the week
		// radio, the week index combo, the weekday combo and an empty filler label.
		monthComposite = newRow(group, 4);
		monthDayButton = new Button(monthComposite, SWT.RADIO);
		monthDayButton.setText(Messages.getMessage("dialog.timer.label.monthDay"));
		monthDaySpinner = newSpinner(monthComposite, 1, 31);
		monthDaySpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		monthWeekButton = new Button(monthComposite, SWT.RADIO);
		monthWeekButton.setText(Messages.getMessage("dialog.timer.label.monthWeek"));
		weekIndexCombo = new Combo(monthComposite, SWT.READ_ONLY | SWT.BORDER);
		// Index 0 to 3 is the first to fourth week and index 4 is the last week, so the monthly
		// type is 5 plus this index, e.g. last gives 9.
		weekIndexCombo.setItems(new String[] { Messages.getMessage("dialog.timer.week.first"),
				Messages.getMessage("dialog.timer.week.second"), Messages.getMessage("dialog.timer.week.third"),
				Messages.getMessage("dialog.timer.week.fourth"), Messages.getMessage("dialog.timer.week.last") });
		weekdayCombo = new Combo(monthComposite, SWT.READ_ONLY | SWT.BORDER);
		// Uses the same names as the check boxes, so the combo index is the weekday number, 0 for
		// Sunday.
		weekdayCombo.setItems(weekdays);
		new Label(monthComposite, SWT.NONE);
		monthDayButton.addListener(SWT.Selection, e -> updateEnabled());
		monthWeekButton.addListener(SWT.Selection, e -> updateEnabled());
	}

	private void createDayGroup(Composite page) {
		dayGroup = new Group(page, SWT.NONE);
		dayGroup.setText(Messages.getMessage("dialog.timer.group.day"));
		dayGroup.setLayout(new GridLayout(1, false));
		dayGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Composite onceRow = newRow(dayGroup, 2);
		onceInDayButton = new Button(onceRow, SWT.RADIO);
		onceInDayButton.setText(Messages.getMessage("dialog.timer.label.onceAt"));
		onceTimeChooser = new SWTTimeChooser(onceRow, SWT.BORDER);

		// Seven cells: radio, minute count, label, from time, label, to time, and an empty filler
		// label.
		Composite repeatRow = newRow(dayGroup, 7);
		repeatInDayButton = new Button(repeatRow, SWT.RADIO);
		repeatInDayButton.setText(Messages.getMessage("dialog.timer.label.every"));
		// From 1 to 1439 minutes, one minute less than a whole day.
		minuteSpinner = newSpinner(repeatRow, 1, 1439);
		new Label(repeatRow, SWT.NONE).setText(Messages.getMessage("dialog.timer.label.minutesFrom"));
		fromTimeChooser = new SWTTimeChooser(repeatRow, SWT.BORDER);
		new Label(repeatRow, SWT.NONE).setText(Messages.getMessage("dialog.timer.label.to"));
		toTimeChooser = new SWTTimeChooser(repeatRow, SWT.BORDER);
		new Label(repeatRow, SWT.NONE);
		onceInDayButton.addListener(SWT.Selection, e -> updateEnabled());
		repeatInDayButton.addListener(SWT.Selection, e -> updateEnabled());
	}

	private void createDurationGroup(Composite page) {
		Group group = new Group(page, SWT.NONE);
		group.setText(Messages.getMessage("dialog.timer.group.duration"));
		// Four columns: start date label, start date, start time label and start time on the first
		// line, then the end date check box and its date.
		group.setLayout(new GridLayout(4, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		new Label(group, SWT.NONE).setText(Messages.getMessage("dialog.timer.label.startDate"));
		startDateCombo = newDateCombo(group);
		startTimeLabel = new Label(group, SWT.NONE);
		startTimeLabel.setText(Messages.getMessage("dialog.timer.label.startTime"));
		startTimeChooser = new SWTTimeChooser(group, SWT.BORDER);

		endDateButton = new Button(group, SWT.CHECK);
		endDateButton.setText(Messages.getMessage("dialog.timer.label.endDate"));
		endDateCombo = newDateCombo(group);
		endDateButton.addListener(SWT.Selection, e -> updateEnabled());
	}

	private static Composite newRow(Composite parent, int columns) {
		Composite row = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(columns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		row.setLayout(layout);
		row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return row;
	}

	private static Spinner newSpinner(Composite parent, int min, int max) {
		Spinner spinner = new Spinner(parent, SWT.BORDER);
		spinner.setMinimum(min);
		spinner.setMaximum(max);
		// A new spinner starts at its minimum.
		spinner.setSelection(min);
		return spinner;
	}

	private static DateChooserCombo newDateCombo(Composite parent) {
		DateChooserCombo combo = new DateChooserCombo(parent, SWT.BORDER);
		// The same pattern is used for editing and for display.
		combo.setFormatter(new DateFormatter(DATE_FORMAT, DATE_FORMAT));
		combo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		return combo;
	}

	/**
	 * Sunday to Saturday, the order of the weekday bits and indexes.
	 */
	private static String[] getWeekdayNames() {
		String[] keys = { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" };
		String[] names = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			names[i] = Messages.getMessage("dialog.timer.weekday." + keys[i]);
		}
		return names;
	}

	/**
	 * Fills the fields from oldTimer, or with a daily timer from today at the current time when
	 * one is created; a timer that is only shown cannot be changed.
	 */
	@Override
	protected void initDialog() {
		// A new timer gets defaults: daily every 1 day, starting today at the current time, with
		// no end date.
		Timer source = oldTimer;
		if (source == null) {
			source = new Timer();
			source.setType(2);
			source.setFreqenceInterval(1);
			source.setDuringStartDate(new SimpleDateFormat(DATE_FORMAT).format(new Date()));
			source.setStartTime(new SimpleDateFormat(TIME_FORMAT).format(new Date()));
		}
		nameText.setText(source.getName() == null ? "" : source.getName());
		enableButton.setSelection(source.isEnable());
		descriptionText.setText(source.getDescription() == null ? "" : source.getDescription());

		int type = source.getType();
		// Types 0 and 1 show as once, 2 as daily, 3 as weekly, and every type from 4 up as
		// monthly.
		typeCombo.select(type <= 1 ? ONCE : type == 2 ? DAILY : type == 3 ? WEEKLY : MONTHLY);
		intervalSpinner.setSelection(Math.max(1, source.getFreqenceInterval()));
		for (int i = 0; i < 7; i++) {
			// Weekday bits are read only for a weekly timer; e.g. a sub interval of 34 (bits 1 and
			// 5) ticks Monday and Friday.
			weekdayButtons[i].setSelection(type == 3 && ((source.getFreqenceSubInterval() >> i) & 1) == 1);
		}
		// Any timer that is not of a weekday-of-month type starts with the day-of-month radio, so
		// switching to monthly shows a valid choice.
		monthDayButton.setSelection(type <= 4);
		monthWeekButton.setSelection(type >= 5);
		monthDaySpinner.setSelection(type == 4 ? Math.max(1, source.getFreqenceSubInterval()) : 1);
		weekIndexCombo.select(type >= 5 ? type - 5 : 0);
		// For types 5 to 9 the sub interval is the weekday, clamped to 0 to 6; e.g. type 7 with
		// sub interval 3 selects the third week and Wednesday.
		weekdayCombo.select(type >= 5 ? Math.min(6, Math.max(0, source.getFreqenceSubInterval())) : 0);

		// A minute interval above zero means the timer repeats within the day; otherwise the
		// spinner shows 60 as the value to start from.
		boolean repeat = source.getFreqenceMinuteInterval() > 0;
		onceInDayButton.setSelection(!repeat);
		repeatInDayButton.setSelection(repeat);
		minuteSpinner.setSelection(repeat ? source.getFreqenceMinuteInterval() : 60);
		// The one start time feeds all three choosers; buildTimer later reads the one that matches
		// the chosen kind and in-day mode.
		setTime(onceTimeChooser, source.getStartTime());
		setTime(fromTimeChooser, source.getStartTime());
		setTime(toTimeChooser, source.getEndTime());
		setTime(startTimeChooser, source.getStartTime());

		// An empty or unparsable date leaves the combo empty, and buildTimer then refuses a
		// missing start date.
		startDateCombo.setValue(parse(source.getDuringStartDate(), DATE_FORMAT));
		Date endDate = parse(source.getDuringEndDate(), DATE_FORMAT);
		// The end date box is ticked only when the stored end date parses.
		endDateButton.setSelection(endDate != null);
		endDateCombo.setValue(endDate);

		// The rows are shown first; in show mode updateEnabled returns at once, so the disabling
		// below is not undone.
		updateVisibility();
		if (actionType != 1 && actionType != 2) {
			// Show mode disables every control of the first page, reaching child controls through
			// setEnabled.
			setEnabled(pages.isEmpty() ? null : pages.get(0), false);
			// The OK button is disabled only when it already exists.
			if (getOkButton() != null) {
				getOkButton().setEnabled(false);
			}
		}
		super.initDialog();
	}

	private static void setEnabled(Control control, boolean enabled) {
		if (control == null) {
			return;
		}
		// Time and date choosers are disabled as one control, not by walking their inner children.
		if (control instanceof Composite && !(control instanceof SWTTimeChooser) && !(control instanceof DateChooserCombo)) {
			for (Control child : ((Composite) control).getChildren()) {
				setEnabled(child, enabled);
			}
		} else {
			control.setEnabled(enabled);
		}
	}

	private static void setTime(SWTTimeChooser chooser, String time) {
		Date date = parse(time, TIME_FORMAT);
		if (date != null) {
			// A time that does not parse leaves the chooser's current value in place.
			chooser.getTimeEditor().setTime(date);
		}
	}

	private static Date parse(String text, String format) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			// Non-lenient parsing rejects out-of-range fields, e.g. "25:00:00" returns null
			// instead of rolling over to the next day.
			dateFormat.setLenient(false);
			return dateFormat.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Shows the rows that belong to the chosen kind, then lays the page out again.
	 */
	private void updateVisibility() {
		int kind = typeCombo.getSelectionIndex();
		intervalUnitLabel.setText(Messages.getMessage(kind == WEEKLY ? "dialog.timer.unit.weeks"
				: kind == MONTHLY ? "dialog.timer.unit.months" : "dialog.timer.unit.days"));
		setVisible(intervalComposite, kind != ONCE);
		setVisible(weekComposite, kind == WEEKLY);
		setVisible(monthComposite, kind == MONTHLY);
		// The interval row's parent is the frequency group, so a one-time timer hides the whole
		// group.
		setVisible(intervalComposite.getParent(), kind != ONCE);
		setVisible(dayGroup, kind != ONCE);
		setVisible(startTimeLabel, kind == ONCE);
		setVisible(startTimeChooser, kind == ONCE);
		setVisible(endDateButton, kind != ONCE);
		setVisible(endDateCombo, kind != ONCE);
		updateEnabled();
		// The page is laid out again so that hidden rows give up their space.
		nameText.getParent().layout(true, true);
	}

	private static void setVisible(Control control, boolean visible) {
		// Controls made without layout data get a GridData here so that exclude can be set on
		// them.
		if (!(control.getLayoutData() instanceof GridData)) {
			control.setLayoutData(new GridData());
		}
		control.setVisible(visible);
		((GridData) control.getLayoutData()).exclude = !visible;
	}

	private void updateEnabled() {
		// In show mode every control stays disabled, whatever the radios say.
		if (actionType != 1 && actionType != 2) {
			return;
		}
		// Each input is enabled only while its radio or check box is selected.
		monthDaySpinner.setEnabled(monthDayButton.getSelection());
		weekIndexCombo.setEnabled(monthWeekButton.getSelection());
		weekdayCombo.setEnabled(monthWeekButton.getSelection());
		onceTimeChooser.setEnabled(onceInDayButton.getSelection());
		minuteSpinner.setEnabled(repeatInDayButton.getSelection());
		fromTimeChooser.setEnabled(repeatInDayButton.getSelection());
		toTimeChooser.setEnabled(repeatInDayButton.getSelection());
		endDateCombo.setEnabled(endDateButton.getSelection());
	}

	/**
	 * Checks the fields, builds the timer from them and saves it with service(). The dialog stays
	 * open when a field is wrong or the service fails.
	 */
	@Override
	protected void okPressed() {
		// In show mode OK only closes the dialog and nothing is built or saved.
		if (actionType != 1 && actionType != 2) {
			super.okPressed();
			return;
		}
		Timer newTimer = buildTimer();
		if (newTimer == null) {
			return;
		}
		// The timer is stored before doService so that service() can read it through getTimer.
		timer = newTimer;
		Throwable t = doService();
		// A non-null result is the failure; it is shown and the dialog stays open so the fields
		// can be fixed.
		if (t != null) {
			ExceptionDialog.showException(getShell(),
					t.getMessage() != null ? t.getMessage() : Messages.getMessage("error.operate.fail"), t);
			return;
		}
		super.okPressed();
	}

	/**
	 * The timer of the fields, or null after telling the user what is wrong.
	 */
	private Timer buildTimer() {
		// The name is trimmed, so a name of only spaces counts as empty.
		String name = nameText.getText().trim();
		if (name.length() == 0) {
			return fail(nameText, "dialog.timer.error.name.empty");
		}
		// Every kind needs a start date, a one-time timer included.
		Date startDate = startDateCombo.getValue();
		if (startDate == null) {
			return fail(startDateCombo, "dialog.timer.error.startDate");
		}

		Timer result = new Timer();
		result.setName(name);
		result.setEnable(enableButton.getSelection());
		result.setDescription(descriptionText.getText());
		result.setDuringStartDate(new SimpleDateFormat(DATE_FORMAT).format(startDate));
		// The end date stays empty unless the end date box is ticked and its date passes the check
		// below.
		result.setDuringEndDate("");

		int kind = typeCombo.getSelectionIndex();
		if (kind == ONCE) {
			result.setType(1);
			// A one-time timer takes its time from the duration group and sets no interval fields.
			result.setStartTime(startTimeChooser.getTimeEditor().getText());
			return result;
		}

		result.setFreqenceInterval(intervalSpinner.getSelection());
		if (kind == DAILY) {
			result.setType(2);
		} else if (kind == WEEKLY) {
			int days = 0;
			for (int i = 0; i < 7; i++) {
				if (weekdayButtons[i].getSelection()) {
					// Each ticked day sets its bit, e.g. Monday and Friday give 2 | 32 = 34.
					days |= 1 << i;
				}
			}
			if (days == 0) {
				return fail(weekdayButtons[0], "dialog.timer.error.weekday.empty");
			}
			result.setType(3);
			result.setFreqenceSubInterval(days);
		} else if (monthDayButton.getSelection()) {
			result.setType(4);
			result.setFreqenceSubInterval(monthDaySpinner.getSelection());
		} else {
			// Math.max turns a combo with no selection (-1) into the first week, type 5; the third
			// week gives 5 + 2 = 7.
			result.setType(5 + Math.max(0, weekIndexCombo.getSelectionIndex()));
			result.setFreqenceSubInterval(Math.max(0, weekdayCombo.getSelectionIndex()));
		}

		if (repeatInDayButton.getSelection()) {
			String from = fromTimeChooser.getTimeEditor().getText();
			String to = toTimeChooser.getTimeEditor().getText();
			// "HH:mm:ss" texts compare in time order.
			if (to.compareTo(from) <= 0) {
				return fail(toTimeChooser, "dialog.timer.error.endTime");
			}
			result.setFreqenceMinuteInterval(minuteSpinner.getSelection());
			result.setStartTime(from);
			result.setEndTime(to);
		} else {
			// A zero minute interval marks a single run per day at the "once at" time.
			result.setFreqenceMinuteInterval(0);
			result.setStartTime(onceTimeChooser.getTimeEditor().getText());
		}

		if (endDateButton.getSelection()) {
			Date endDate = endDateCombo.getValue();
			// An end date on the same day as the start passes; only an earlier one, or none,
			// fails.
			if (endDate == null || endDate.before(startDate)) {
				return fail(endDateCombo, "dialog.timer.error.endDate");
			}
			result.setDuringEndDate(new SimpleDateFormat(DATE_FORMAT).format(endDate));
		}
		return result;
	}

	/**
	 * Shows the error, moves focus to the field at fault and returns null, so callers can write
	 * return fail(...) to stop building the timer.
	 */
	private Timer fail(Control control, String messageKey) {
		SimpleMessageDialog.openError(getShell(), Messages.getMessage(messageKey));
		control.setFocus();
		return null;
	}
}
