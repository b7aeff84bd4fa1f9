/*
 * Edits a task schedule in a dialog where a recurrence combo picks one of six stacked option
 * panels (once, daily, interval, weekly, monthly, custom). Each panel stores an accessor object as
 * its widget data; it reads the panel's controls into a TaskSchedule and can load a schedule back
 * into them. Combo item order and panel order are the same, and both the panel lookup and the
 * summary messages rely on indices 0 to 5. After the widgets exist, afterCreate loads the starting
 * schedule into its panel. Every picker or selector change then calls refreshSummary, which
 * rebuilds the schedule, shows its description and enables or disables Save. validateSchedule
 * rejects moments in the past, moments skipped by a daylight-saving gap and an end before the
 * start, each with an error dialog.
 */
package app.task.ui;

import static app.task2.ScheduleFrequency.CUSTOM;
import static app.task2.ScheduleFrequency.DAILY;
import static app.task2.ScheduleFrequency.EVERY;
import static app.task2.ScheduleFrequency.MONTHLY;
import static app.task2.ScheduleFrequency.ONCE;
import static app.task2.ScheduleFrequency.WEEKLY;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.task2.OnceSchedule;
import app.task2.RecurringTask;
import app.task2.ScheduleFrequency;
import app.task2.DateRangeFields;
import app.task2.TaskSchedule;
import app.utils.Platform2;
import app.utils.gui.ColorUtil;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.time.TimeUtils;
import t3.utils.verify.IntRangeVerifier;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Task schedule editor with one stacked panel per recurrence type (once, daily, interval, weekly, monthly, custom).
 * <p>The edited schedule is kept as a {@link TaskSchedule} and a summary of it is shown below the options.
 */
public class ScheduleDialog extends BaseDialog2 {

	/**
	 * The schedule being edited. refreshSummary replaces it with whatever the active panel builds,
	 * so getSchedule returns what the controls produced, not necessarily the object given to the
	 * constructor.
	 */
	TaskSchedule schedule;

	/**
	 * Bold copy of the container's default font, used for the section headers; while it is null,
	 * the header labels keep the default font.
	 */
	private Font headerFont = null;
	/**
	 * Items are added in createRecurrencePanels in the same order as the stacked panels, so the
	 * selection index also serves as the panel index.
	 */
	Combo recurrenceCombo;
	/**
	 * Stays null until createButtonsForButtonBar runs; refreshSummary checks for null or disposed
	 * before enabling or disabling it.
	 */
	Button saveButton = null;

	// Recurrence panel switching
	Consumer selectionSetter;
	/**
	 * Returns the stacked composite for the combo's current index, or null when nothing is
	 * selected; selectionSetter (above) selects an index in code and then shows that panel.
	 */
	private Supplier selectedPanelSupplier;
	/**
	 * Maps a schedule to the accessor of the panel able to display it; it is stored as a raw
	 * Function, so updatePreview casts it back.
	 */
	private Function panelChooser;

	/**
	 * Foreground for the small hint labels beside pickers: the theme's placeholder alias in dark
	 * theme, otherwise mid grey (127, 127, 127).
	 */
	private final Color placeholderColor;

	/**
	 * Width hint for left-column labels, 150 on Linux and 120 elsewhere, so the label column lines
	 * up across panels.
	 */
	private final static Integer labelWidth = Platform2.isLinux() ? 150 : 120;
	private final static Integer labelHeight = 20;

	/**
	 * Creates the dialog.
	 * @param shell the parent shell
	 * @param schedule the schedule to edit, or null for a one-time schedule today at midnight
	 */
	public ScheduleDialog(Shell shell, TaskSchedule schedule) {
		super(shell);
		// A null argument is replaced by a default one-time schedule, so the field is never null
		// after construction.
		this.schedule = schedule != null ? schedule : createDefaultSchedule();
		setTitle("Task schedule editor");
		// The colour is picked once here, so a theme change while the dialog is open does not
		// reach the hint labels.
		this.placeholderColor = ThemeSettings.instance.isDarkTheme() ? Theme.aliasColor("text-placeholder")
			: ColorUtil.rgb(127, 127, 127);
	}

	/**
	 * The save button's listener sets the return code before closing the dialog.
	 */
	@Override
	public void setReturnCode(int code) {
		// Only delegates to the base dialog; the override makes the method callable from the
		// submit listener.
		super.setReturnCode(code);
	}

	/**
	 * Returns the edited schedule.
	 */
	public TaskSchedule getSchedule() {
		// Before any refresh this is the constructor's schedule; after one it is the last schedule
		// built by the active panel.
		return schedule;
	}

	/**
	 * Builds a one-time schedule in the system zone at 00:00 of the current day. For example, at
	 * 14:37 it yields today 00:00, which is earlier than now for any time after midnight.
	 */
	private TaskSchedule createDefaultSchedule() {
		ZoneId defaultZone = ZoneId.systemDefault();
		ZonedDateTime now = ZonedDateTime.now(defaultZone);
		return new OnceSchedule(defaultZone, now.getYear(), now.getMonthValue(), now.getDayOfMonth(), 0, 0);
	}

	/**
	 * Create contents of the button bar. The save button comes first on Windows.
	 * @param parent
	 */
	@Override protected void createButtonsForButtonBar (Composite parent) {
		// Button order follows the platform: on Windows Save comes before Cancel, elsewhere Cancel
		// comes first and Save sits last.
		if (Platform2.isWindows()) {
			// Save uses its own button id rather than the standard OK id; both branches assign
			// saveButton before the listener is attached below.
			this.saveButton = createButton(parent, 3, "Save", true);
			createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);

		} else {
			createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
			this.saveButton = createButton(parent, 3, "Save", true);
		}
		// The submit listener gets the whole dialog, so it can validate and set the return code
		// before closing.
		saveButton.addSelectionListener(new SubmitSelectionListener(this));
	}

	@Override protected Control createDialogArea (Composite parent) {
		// All widgets are built here, before afterCreate runs, so the panels and panelChooser
		// exist by the time updatePreview needs them.
		createContent(parent);
		return parent;
	}

	@Override protected void afterCreate() {
		super.afterCreate();
		// Must run after createRecurrencePanels has set panelChooser and the accessors; it applies
		// the current schedule to its matching panel.
		updatePreview(); // Load the current schedule into its panel
	}

	private void createContent(Composite parent) {
		// The base class builds the standard dialog area; the minimum size of 400 by 530 keeps
		// room for the tallest panel plus the summary.
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		dialogArea.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).minimumSize(400, 530).build());
		dialogArea.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).marginSize(10, 10).build());

		// Builds the recurrence combo row and the stacked panels beneath it.
		createRecurrenceGroup(dialogArea);
	}

	/**
	 * Builds the combo row, then a group holding the stacked panels, and returns that group.
	 */
	private Composite createRecurrenceGroup(Composite parent) {
		Composite containerPanel = new Composite(parent, SWT.NONE);
		containerPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		containerPanel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).equalWidthColumns(false).spacing(0, 10).build());
		// Bold variant of the default font for section headers
		FontData[] fontData = containerPanel.getFont().getFontData();
		// Only the first FontData entry is used to derive the bold header font.
		if (fontData != null) {
			headerFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
		}

		// Recurrence options
		createRecurrenceRow(containerPanel);

		// The group spans two columns and grabs space, so the stacked panels can grow with the
		// dialog.
		Group panelGroup = new Group(containerPanel, SWT.NONE);
		panelGroup.setLayout(GridLayoutBuilder.withPlatformSpacing().equalWidthColumns(false).marginSize(0, 0).build());
		panelGroup.setLayoutData(LayoutDataBuilder.createCentered().grab(true, true).alignment(SWT.FILL, SWT.FILL).span(2, 2).build());

		// Stacked panels per scheduling option
		createRecurrencePanels(panelGroup);
		return panelGroup;
	}

	/**
	 * A two-column row: a fixed-size "Recurrence:" label and the recurrence combo.
	 */
	private void createRecurrenceRow(final Composite containerPanel) {
		Composite panel = new Composite(containerPanel, 0);
		panel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(false, false).build());
		panel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).equalWidthColumns(false).spacing(0, 0).columns(2).build());

		Label label = new Label(panel, 0);
		label.setText("Recurrence:");
		// On Linux the label is centred vertically against the combo; elsewhere it fills the cell.
		label.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, Platform2.isLinux() ? SWT.CENTER : SWT.FILL).span(1, 1).grab(false, false).hint(labelWidth, labelHeight).build());

		// The combo comes from the shared widget factory and is empty here; its items are added in
		// createRecurrencePanels.
		recurrenceCombo = (Combo) WidgetFactory2.comboFactory.createWidget(panel);
		recurrenceCombo.setLayoutData(LayoutDataBuilder.create().span(1, 1).alignment(SWT.FILL, SWT.FILL).grab(false, false).build());
	}

	/**
	 * Adds each combo item together with its panel, so list position i always matches combo index
	 * i. It then wires panel switching and builds panelChooser.
	 */
	private void createRecurrencePanels(Composite contents) {
		StackLayout stackLayout = new StackLayout();
		stackLayout.marginHeight = 0;
		stackLayout.marginWidth = 5;
		// With a StackLayout only topControl is visible; the hidden panels keep their control
		// values, so switching back shows earlier input.
		ThemeableText stackComposite = new ThemeableText(contents, SWT.NONE);
		stackComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build());
		stackComposite.setLayout(stackLayout);

		// One panel per recurrence type, in combo order
		List<Composite> panels = new ArrayList<>();
		// Once
		recurrenceCombo.add(ONCE.getDisplayValue());
		// Each create*Row method stores its accessor with setData on the panel it returns, which
		// is the object the supplier and panelChooser read.
		Composite panel = createOnceRow(stackComposite);
		panels.add(panel);
		// Daily
		recurrenceCombo.add(DAILY.getDisplayValue());
		panel = createDailyRow(stackComposite);
		panels.add(panel);
		// Interval (minutes or hours)
		recurrenceCombo.add(EVERY.getDisplayValue());
		panel = createIntervalRow(stackComposite);
		panels.add(panel);
		// Weekdays + time
		recurrenceCombo.add(WEEKLY.getDisplayValue());
		panel = createWeeklyRow(stackComposite);
		panels.add(panel);
		// Month days + time
		recurrenceCombo.add(MONTHLY.getDisplayValue());
		panel = createMonthlyRow(stackComposite);
		panels.add(panel);
		// Month days and weekdays, at a specific time or at an interval
		recurrenceCombo.add(CUSTOM.getDisplayValue());
		panel = createCustomRow(stackComposite);
		panels.add(panel);
		selectedPanelSupplier = () -> {
			int selectionIndex = recurrenceCombo.getSelectionIndex();
			// getSelectionIndex returns -1 when nothing is selected, and then the supplier returns
			// null; selectPanel and refreshSummary stop early on null.
			if (selectionIndex >= 0 && selectionIndex < panels.size()) {
				return panels.get(selectionIndex);
			}
			return null;
		};

		// Shows the selected panel, lays it out again and rebuilds the schedule from that panel's
		// controls. Switching the combo therefore replaces the schedule type at once.
		Runnable selectPanel = () -> {
			Composite key = (Composite) selectedPanelSupplier.get();
			if (key == null) {
				return;
			}
			stackLayout.topControl = key;
			stackComposite.layout();
			refreshSummary();
		};
		// Combo.select does not fire a selection event in SWT, so the panel switch is run
		// explicitly after it.
		selectionSetter = (comboIndex) -> {
			recurrenceCombo.select((int) comboIndex);
			selectPanel.run();
		};
		recurrenceCombo.addSelectionListener(new RunnableSelectionListener(this, selectPanel));

		// Example: a OnceSchedule goes to panel 0; a RecurringTask with type WEEKLY to panel 3;
		// one with no type and day-of-month "*" to the daily panel 1; one with no type and any
		// other day-of-month to the custom panel 5. Any other schedule class yields null.
		Function<TaskSchedule, TaskNodeAccessor> panelChooser = (newSchedule) -> {
			if (newSchedule instanceof OnceSchedule) {
				return (TaskNodeAccessor) panels.get(0).getData();
			} else if (newSchedule instanceof RecurringTask) {
				RecurringTask eval = (RecurringTask) newSchedule;
				ScheduleFrequency type = eval.getTaskTimeType();
				// A recurring schedule without an explicit type counts as daily only when its
				// day-of-month field is "*", which matches every day.
				if ((null == type && eval.getDayOfMonthField().getExpression().equals("*")) || type == DAILY) {
					return (TaskNodeAccessor) panels.get(1).getData();
				} else if (type == EVERY) {
					return (TaskNodeAccessor) panels.get(2).getData();
				} else if (type == WEEKLY) {
					return (TaskNodeAccessor) panels.get(3).getData();
				} else if (type == MONTHLY) {
					return (TaskNodeAccessor) panels.get(4).getData();
				} else {
					return (TaskNodeAccessor) panels.get(5).getData();
				}
			} else {
				return null;
			}
		};
		this.panelChooser = panelChooser;
	}

	/**
	 * Shows the schedule's zone abbreviation in the given label.
	 * @param widget
	 */
	final void updateScheduleLabel(Label widget) {
		widget.setText(this.schedule.getZoneAbbreviation());
	}

	/**
	 * One-time panel: a start label, a date picker and a time picker (from
	 * createStartTimeSection), a separator and the summary; DateTimeFieldEditor becomes its
	 * accessor.
	 */
	private ThemeableText createOnceRow(Composite folder) {
		Pair<ThemeableText, ThemeableText> panels = createHeaderRow(folder);
		ThemeableText outerPanel = panels.getLeft();
		ThemeableText innerPanel = panels.getRight();
		Label startTimePickerLabel = new Label(innerPanel, SWT.NONE);
		startTimePickerLabel.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.CENTER).hint(labelWidth, labelHeight).build());
		startTimePickerLabel.setText("Schedule starts:");

		DateRangeFields fields = createStartTimeSection(innerPanel);

		// Separator
		SwtUtils.createSeparator(outerPanel, new Point(2, 1));

		Label summary = createSummaryPanel(outerPanel);

		// The accessor is stored on the outer panel, because that is the control kept in the
		// combo-indexed panel list.
		outerPanel.setData(new DateTimeFieldEditor(this, fields, summary));
		return outerPanel;
	}

	/**
	 * Daily panel: start time, start date and end condition, with DailyScheduleRow as its
	 * accessor.
	 */
	private ThemeableText createDailyRow(Composite folder) {
		Pair<ThemeableText, ThemeableText> panels = createHeaderRow(folder);
		ThemeableText outerPanel = panels.getLeft();
		ThemeableText innerPanel = panels.getRight();

		Label startTimePickerLabel = new Label(innerPanel, SWT.NONE);
		startTimePickerLabel.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.CENTER).hint(labelWidth, labelHeight).build());
		startTimePickerLabel.setText("Start time:");
		// Passing true gives the time picker a default of 00:00.
		Pair<DateTime, Label> startTimePanel = createTimeWithLabel(innerPanel, true);
		DateTime startTimePicker = startTimePanel.getLeft();
		Label startTimeLabel = startTimePanel.getRight();

		Label startDatePickerLabel = new Label(innerPanel, SWT.NONE);
		startDatePickerLabel.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.TOP).build());
		startDatePickerLabel.setText("Schedule starts:");

		// createTimePicker builds a date drop-down (SWT.DATE), not a time field.
		DateTime startDatePicker = createTimePicker(innerPanel);

		// Recurrence end date
		Label endDatePickerLabel = new Label(innerPanel, SWT.NONE);
		endDatePickerLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.TOP).build());
		endDatePickerLabel.setText("Schedule ends:");

		// Passing false builds no end time picker, so resolveDateRange leaves the end date
		// picker's own time unchanged.
		EndConditionControls endTimePanel = createEndSection(innerPanel, false);

		// Separator
		SwtUtils.createSeparator(outerPanel, new Point(2, 1));

		Label summary = createSummaryPanel(outerPanel);
		outerPanel.setData(new DailyScheduleRow(this, startTimePicker, startDatePicker, endTimePanel, startTimeLabel, summary));
		return outerPanel;
	}

	/**
	 * Weekly panel: like the daily one plus a weekday selector; WeeklyScheduleRow reads all of
	 * them.
	 */
	private ThemeableText createWeeklyRow(Composite folder) {
		Pair<ThemeableText, ThemeableText> panels = createHeaderRow(folder);
		ThemeableText parentPanel = panels.getLeft();
		ThemeableText contentPanel = panels.getRight();

		Label startTimeLabel = new Label(contentPanel, SWT.NONE);
		startTimeLabel.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.CENTER).hint(labelWidth, labelHeight).build());
		startTimeLabel.setText("Weekdays:");
		// The border style is dropped on Mac, and the flat style is always set.
		int style = (Platform2.isMac() ? 0 : SWT.BORDER) | SWT.FLAT;
		// The selector calls refreshSummary back whenever the chosen weekdays change.
		DayOfWeekBar weekDaySelector = new DayOfWeekBar(contentPanel, style, this::refreshSummary);

		Label startTimePickerLabel = new Label(contentPanel, SWT.NONE);
		startTimePickerLabel.setText("Start time:");

		Pair<DateTime, Label> startTimePanel = createTimeWithLabel(contentPanel, true);
		DateTime startTimePicker = startTimePanel.getLeft();
		Label startTimeLabel1 = startTimePanel.getRight();

		Label startDatePickerLabel = new Label(contentPanel, SWT.NONE);
		startDatePickerLabel.setText("Schedule starts:");

		DateTime startDatePicker = createTimePicker(contentPanel);

		// Recurrence end date
		Label endDatePickerLabel = new Label(contentPanel, SWT.NONE);
		endDatePickerLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.TOP).build());
		endDatePickerLabel.setText("Schedule ends:");

		EndConditionControls endTimePanel = createEndSection(contentPanel, false);

		// Separator
		SwtUtils.createSeparator(parentPanel, new Point(2, 1));

		Label summary = createSummaryPanel(parentPanel);
		parentPanel.setData(new WeeklyScheduleRow(this, startTimePicker, weekDaySelector, startDatePicker, endTimePanel, startTimeLabel1, summary));
		return parentPanel;
	}

	/**
	 * Monthly panel: a month-day selector, start time, start date and end condition, read by
	 * MonthlyScheduleRow.
	 */
	private ThemeableText createMonthlyRow(Composite folder) {
		Pair<ThemeableText, ThemeableText> panels = createHeaderRow(folder);
		ThemeableText outerPanel = panels.getLeft();
		ThemeableText innerPanel = panels.getRight();
		Label monthDayLabel = new Label(innerPanel, SWT.NONE);
		// The height hint of 0 leaves the label's height to the layout while still fixing the
		// column width.
		monthDayLabel.setLayoutData(LayoutDataBuilder.createCentered().hint(labelWidth, 0).build());
		monthDayLabel.setText("Month days:");
		int style = (Platform2.isMac() ? 0 : SWT.BORDER) | SWT.FLAT;
		// The month-day panel calls refreshSummary when its selection changes, like the weekday
		// bar.
		ToolItemPanel monthDaysSelectors = new ToolItemPanel(innerPanel, style, this::refreshSummary);

		Label timeLabel = new Label(innerPanel, SWT.NONE);
		timeLabel.setText("Start time:");
		Pair<DateTime, Label> timePanel = createTimeWithLabel(innerPanel, true);
		DateTime startTimePicker = timePanel.getLeft();
		Label startTimeLabel = timePanel.getRight();

		Label startDatePickerLabel = new Label(innerPanel, SWT.NONE);
		startDatePickerLabel.setText("Schedule starts:");

		DateTime startDatePicker = createTimePicker(innerPanel);

		// Recurrence end date
		Label endDatePickerLabel = new Label(innerPanel, SWT.NONE);
		endDatePickerLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.TOP).build());
		endDatePickerLabel.setText("Schedule ends:");

		EndConditionControls endTimePanel = createEndSection(innerPanel, false);

		// Separator
		SwtUtils.createSeparator(outerPanel, new Point(2, 1));

		Label summary = createSummaryPanel(outerPanel);
		outerPanel.setData(new MonthlyScheduleRow(this, startTimePicker, monthDaysSelectors, startDatePicker, endTimePanel, startTimeLabel, summary));
		return outerPanel;
	}

	/**
	 * Custom panel: month days and weekdays, then a choice between one start time and an interval
	 * limited to a daily window, plus start date and end condition. CustomScheduleRow gets every
	 * control plus the runnable that swaps the inner panels.
	 */
	private ThemeableText createCustomRow(Composite folder) {
		Pair<ThemeableText, ThemeableText> panels = createHeaderRow(folder);
		ThemeableText outerPanel = panels.getLeft();
		ThemeableText innerPanel = panels.getRight();

		Label monthDayLabel = new Label(innerPanel, SWT.NONE);
		monthDayLabel.setLayoutData(LayoutDataBuilder.createCentered().hint(labelWidth, 0).build());
		monthDayLabel.setText("Month days:");
		int style = (Platform2.isMac() ? 0 : SWT.BORDER) | SWT.FLAT;
		ToolItemPanel monthDaysSelectors = new ToolItemPanel(innerPanel, style, this::refreshSummary);

		Label weekDayLabel = new Label(innerPanel, SWT.NONE);
		weekDayLabel.setText("Weekdays:");
		DayOfWeekBar weekDaySelector = new DayOfWeekBar(innerPanel, style, this::refreshSummary);

		Label typeLabel = new Label(innerPanel, SWT.NONE);
		typeLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.TOP).build());
		typeLabel.setText("Schedule runs:");
		// Specific time and interval are alternatives, chosen by radio buttons
		ThemeableText frameComposite = new ThemeableText(innerPanel, SWT.NONE);
		frameComposite.setLayoutData(LayoutDataBuilder.createCentered().build());
		frameComposite.setLayout(GridLayoutBuilder.create().columns(2).build());
		Button startupBtn = new Button(frameComposite, SWT.RADIO);
		startupBtn.setText("At specific time");
		// "At specific time" is the starting mode, which is why the interval controls below start
		// disabled.
		startupBtn.setSelection(true);
		Button onExitBtn = new Button(frameComposite, SWT.RADIO);
		onExitBtn.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.LEFT, SWT.TOP).build());
		onExitBtn.setText("Every");
		Group accordionPanel = new Group(frameComposite, SWT.SHADOW_ETCHED_OUT);
		accordionPanel.setLayoutData(LayoutDataBuilder.create().span(2, 1).grab(true, true).build());
		accordionPanel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());

		// Stacked panel per option (specific time, interval)
		StackLayout stackLayout = new StackLayout();
		// The inner stack gets a 5-pixel margin only on Linux.
		stackLayout.marginHeight = Platform2.isLinux() ? 5 : 0;
		stackLayout.marginWidth = Platform2.isLinux() ? 5 : 0;
		ThemeableText stackComposite = new ThemeableText(accordionPanel, SWT.NONE);
		stackComposite.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());
		stackComposite.setLayout(stackLayout);

		// Specific time panel
		ThemeableText specificTimeAccordionComposite = new ThemeableText(stackComposite, SWT.NONE);
		specificTimeAccordionComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).build());
		specificTimeAccordionComposite.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.CENTER).grab(false, true).build());
		Label startTimePickerLabel = new Label(specificTimeAccordionComposite, SWT.NONE);
		startTimePickerLabel.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.CENTER).grab(false, true).build());
		startTimePickerLabel.setText("Start time:");
		DateTime startTime = new DateTime(specificTimeAccordionComposite, SWT.BORDER | SWT.TIME | SWT.SHORT | SWT.CENTER);
		startTime.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.CENTER).grab(false, true).build());
		// The start time defaults to 00:00, and each change rebuilds the summary.
		startTime.setTime(0, 0, 0);
		startTime.addSelectionListener(new RefreshSummaryListener(this));

		// Empty hint label in placeholder colour, handed to CustomScheduleRow together with the
		// other controls.
		Label startPlaceholder = new Label(specificTimeAccordionComposite, SWT.NONE);
		startPlaceholder.setForeground(placeholderColor);
		startPlaceholder.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.CENTER).grab(true, true).hint(40, 20).build());

		// Interval panel
		ThemeableText everyAccordionComposite = new ThemeableText(stackComposite, SWT.NONE);
		everyAccordionComposite.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		everyAccordionComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
		Label timePickerLabel = new Label(everyAccordionComposite, SWT.NONE);
		timePickerLabel.setText("Interval:");

		ThemeableText timePanel = new ThemeableText(everyAccordionComposite, SWT.NONE);
		timePanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
		timePanel.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		// Text:
		Text timeText = new Text(timePanel, SWT.RIGHT | SWT.BORDER);
		timeText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		// Disabled to match the default "At specific time" mode; the radio listeners receive it
		// together with the other interval controls.
		timeText.setEnabled(false);
		// Combo:
		Combo timeCombo = new Combo(timePanel, SWT.READ_ONLY);
		timeCombo.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		timeCombo.setItems(new String[]{"Minute(s)", "Hour(s)"});
		timeCombo.select(0);
		timeCombo.setEnabled(false);

		// Between label
		Label betweenLabel = new Label(everyAccordionComposite, SWT.NONE);
		betweenLabel.setText("Between:");
		// Between panel Composite
		ThemeableText timePanelComposite2 = new ThemeableText(everyAccordionComposite, SWT.NONE);
		timePanelComposite2.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(4).build());
		timePanelComposite2.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		// Start time
		DateTime timeFrom = new DateTime(timePanelComposite2, SWT.BORDER | SWT.TIME | SWT.SHORT | SWT.CENTER);
		timeFrom.setTime(0, 0, 0);
		timeFrom.setEnabled(false);
		timeFrom.addSelectionListener(new RefreshSelectionListener(this));
		// Separator label
		Label timeLabel = new Label(timePanelComposite2, SWT.NONE);
		timeLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).build());
		timeLabel.setText("-");
		// End time
		DateTime timeTo = new DateTime(timePanelComposite2, SWT.BORDER | SWT.TIME | SWT.SHORT | SWT.CENTER);
		timeTo.setTime(23, 59, 0);
		timeTo.setEnabled(false);
		timeTo.addSelectionListener(new RefreshSelectionListenerB(this));

		Label betweenPlaceholder = new Label(timePanelComposite2, SWT.NONE);
		betweenPlaceholder.setForeground(placeholderColor);
		betweenPlaceholder.setLayoutData(LayoutDataBuilder.create().grab(true, true).hint(40, -1).build());
		// Shows the interval controls when "Every" is selected, otherwise the specific-time
		// controls, then lays out again. The radio listeners and CustomScheduleRow hold this
		// runnable so they can bring the inner stack in line with the radios.
		Runnable selectAccordionPanel = () -> {
			if (onExitBtn.getSelection()) {
				stackLayout.topControl = everyAccordionComposite;
				stackComposite.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());
			} else {
				stackLayout.topControl = specificTimeAccordionComposite;
				stackComposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
			}
			stackComposite.layout();
		};

		// Schedule start/end panels
		// Schedule start date
		Label startDatePickerLabel = new Label(innerPanel, SWT.NONE);
		startDatePickerLabel.setText("Schedule starts:");
		// Start date for this panel, placed back in the main options grid after the mode controls.
		DateTime startDatePicker = createTimePicker(innerPanel);
		// End date
		Label endDatePickerLabel = new Label(innerPanel, SWT.NONE);
		endDatePickerLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.TOP).build());
		endDatePickerLabel.setText("Schedule ends:");

		EndConditionControls endTimePanel = createEndSection(innerPanel, false);

		// Both radios get listeners that hold every mode-dependent control and the panel swapper;
		// each listener is given its own button first.
		startupBtn.addSelectionListener(new ModeToggleListener(this, startupBtn, startTime, onExitBtn, timeText, timeCombo,
			timeFrom, timeTo, selectAccordionPanel));
		onExitBtn.addSelectionListener(new ScheduleOptionsListener(this, onExitBtn, startupBtn, startTime, timeText, timeCombo,
			timeFrom, timeTo, selectAccordionPanel));

		// Interval input starts in minutes range
		timeText.addVerifyListener(new IntRangeVerifier(0, 721));
		// Range verifiers for minutes and hours
		IntRangeVerifier minutesVerifier = new IntRangeVerifier(0, 721);
		IntRangeVerifier hoursVerifier = new IntRangeVerifier(0, 25);
		// On a change of unit, picking "Hour(s)" removes minutesVerifier and adds hoursVerifier;
		// picking "Minute(s)" does the reverse.
		timeCombo.addModifyListener((modEvent) -> {
			if (timeCombo.getSelectionIndex() == 0) {
				timeText.removeVerifyListener(hoursVerifier);
				timeText.addVerifyListener(minutesVerifier);
			} else if (timeCombo.getSelectionIndex() == 1) {
				timeText.removeVerifyListener(minutesVerifier);
				timeText.addVerifyListener(hoursVerifier);
			}
		});
		// Reacts to typing in the interval field, with access to the "Every" radio and the unit
		// combo.
		timeText.addModifyListener(new FormValidationListener(this, onExitBtn, timeText, timeCombo));

		// Separator
		SwtUtils.createSeparator(outerPanel, new Point(2, 1));

		Label summary = createSummaryPanel(outerPanel);

		// The unit combo also has a selection listener that holds the interval field and the
		// "Every" radio.
		timeCombo.addSelectionListener(new ScheduleHourListener(this, timeCombo, timeText, onExitBtn));
		// This accessor gets every control on the panel, since it has to read and write both
		// modes, the placeholders and the summary.
		outerPanel.setData(new CustomScheduleRow(this, startTime, monthDaysSelectors, weekDaySelector, onExitBtn,
			timeText, timeCombo, timeFrom, timeTo, startDatePicker, startupBtn, endTimePanel, selectAccordionPanel,
			startPlaceholder, betweenPlaceholder, summary));

		return outerPanel;
	}

	/**
	 * Interval panel: an amount with a minute or hour unit, a start date and time, and an end
	 * condition that also has a time picker.
	 */
	private ThemeableText createIntervalRow(Composite folder) {
		Pair<ThemeableText, ThemeableText> panels = createHeaderRow(folder);
		ThemeableText parentPanel = panels.getLeft();
		ThemeableText contentPanel = panels.getRight();

		ThemeableText panel = new ThemeableText(contentPanel, SWT.NONE);
		panel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(false, false).span(2, 1).build());
		// Three columns: a label, the amount field and the unit combo.
		panel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).columns(3).build());

		// Time interval: + combo minutes, hours.
		Label timePickerLabel = new Label(panel, SWT.NONE);
		timePickerLabel.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.CENTER).hint(labelWidth, 20).build());
		timePickerLabel.setText("Time interval:");

		Text timeText = new Text(panel, SWT.RIGHT | SWT.BORDER);
		timeText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
		// The first verifier accepts the minutes range, matching the combo's initial "Minute(s)"
		// selection.
		timeText.addVerifyListener(new IntRangeVerifier(0, 721)); // minutes range by default

		Combo timeCombo = new Combo(panel, SWT.READ_ONLY);
		timeCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(false, false).build());
		timeCombo.setItems(new String[]{"Minute(s)", "Hour(s)"});
		timeCombo.select(0);

		// Range verifiers for minutes and hours
		IntRangeVerifier minutesVerifier = new IntRangeVerifier(0, 721);
		IntRangeVerifier hoursVerifier = new IntRangeVerifier(0, 25);
		// Swaps the minute and hour range verifiers on the amount field when the unit changes, as
		// in the custom panel.
		timeCombo.addModifyListener((modEvent) -> {
			if (timeCombo.getSelectionIndex() == 0) {
				timeText.removeVerifyListener(hoursVerifier);
				timeText.addVerifyListener(minutesVerifier);
			} else if (timeCombo.getSelectionIndex() == 1) {
				timeText.removeVerifyListener(minutesVerifier);
				timeText.addVerifyListener(hoursVerifier);
			}
		});
		timeText.addModifyListener(new FilterTextListener(this, timeText));

		// Start date/time + end date/time
		Label startDatePickerLabel = new Label(contentPanel, SWT.NONE);
		startDatePickerLabel.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.CENTER).hint(labelWidth, 20).build());
		startDatePickerLabel.setText("Schedule starts:");
		// Unlike the daily panel, the start here is a date and a time taken together from
		// createStartTimeSection.
		DateRangeFields fields = createStartTimeSection(contentPanel);

		// Schedule ends
		Label endFieldLabel = new Label(contentPanel, SWT.NONE);
		endFieldLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.LEFT, SWT.TOP).build());
		endFieldLabel.setText("Schedule ends:");
		// Passing true adds an end time picker, so this panel's end has a chosen time as well as a
		// date.
		EndConditionControls endSection = createEndSection(contentPanel, true);

		// Separator
		SwtUtils.createSeparator(parentPanel, new Point(2, 1));

		Label summary = createSummaryPanel(parentPanel);
		// The unit combo's selection listener holds the amount field, like the custom panel's hour
		// listener.
		timeCombo.addSelectionListener(new TimeFieldListener(this, timeCombo, timeText));
		parentPanel.setData(new IntervalScheduleRow(this, timeText, timeCombo, fields, endSection, summary));
		return parentPanel;
	}

	/**
	 * Rebuilds the schedule from the active panel and updates its summary and the save button.
	 */
	final void refreshSummary() {
		Composite surface = (Composite) this.selectedPanelSupplier.get();
		if (surface == null) {
			return;
		}
		TaskNodeAccessor panel = (TaskNodeAccessor) surface.getData();
		String description = null;
		try {
			// getSchedule may throw IllegalArgumentException for incomplete input; the exception
			// is then logged and description stays null. If it throws, the previous schedule is
			// kept in the field.
			this.schedule = panel.getSchedule();
			description = this.schedule.getDescription();
		} catch (IllegalArgumentException e) {
			Logger.warn(e);
		}
		if (StringUtils.isBlank(description)) {
			// Hints exist only for indices 2 to 5; for once (0) and daily (1) a blank description
			// stays blank, while Save is still disabled.
			if (recurrenceCombo.getSelectionIndex() == 2) {
				description = "No schedule preview available. To continue, please fill in time interval.";
			} else if (recurrenceCombo.getSelectionIndex() == 3) {
				description = "No schedule preview available. To continue, please select any day of the week from the options above.";
			} else if (recurrenceCombo.getSelectionIndex() == 4) {
				description = "No schedule preview available. To continue, please select any day of the month from the options above.";
			} else if (recurrenceCombo.getSelectionIndex() == 5) {
				description = "No schedule preview available. To continue, please select any day of the month or week from the options above.";
			}
			if (!SwtUtils.isWidgetDisposedOrNull(saveButton)) {
				this.saveButton.setEnabled(false);
			}
		} else {
			// Example: if the active panel's description were "day at 09:00", a recurring index
			// shows "The selected task will run every day at 09:00", while index 0 gets "run once"
			// as its lead-in instead.
			if (this.recurrenceCombo.getSelectionIndex() == 0) {
				description = "The selected task will run once " + description;
			} else {
				description = "The selected task will run every " + description;
			}
			if (!SwtUtils.isWidgetDisposedOrNull(saveButton)) {
				this.saveButton.setEnabled(true);
			}
		}
		panel.setSummary(description);
	}

	/**
	 * Looks up the panel for the current schedule and loads the schedule into it; panelChooser
	 * must be set first, which createContent does during dialog creation.
	 */
	private void updatePreview() {
		Function<TaskSchedule, TaskNodeAccessor> treebrowser = (Function<TaskSchedule, TaskNodeAccessor>) this.panelChooser;
		TaskNodeAccessor panel = treebrowser.apply(this.schedule);
		panel.apply(this.schedule);
	}

	/**
	 * Returns a pair of (outer, inner). The inner two-column grid starts with a bold "Schedule
	 * options" header, and callers add their fields to it, then add the separator and summary to
	 * the outer panel.
	 */
	private Pair<ThemeableText, ThemeableText> createHeaderRow(Composite folder) {
		ThemeableText parentPanel = new ThemeableText(folder, SWT.NONE);
		parentPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
		parentPanel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).columns(2).spacing(0, 15).equalWidthColumns(false).build());

		ThemeableText contentPanel = new ThemeableText(parentPanel, SWT.NONE);
		contentPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(false, false).span(2, 1).build());
		contentPanel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(0, 10).columns(2).equalWidthColumns(false).build());
		Label label = new Label(contentPanel, SWT.NONE);
		label.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.CENTER).span(2, 1).build());
		label.setText("Schedule options");
		if (null != headerFont) {
			label.setFont(headerFont);
		}
		return Pair.of(parentPanel, contentPanel);
	}

	/**
	 * A date picker and a time picker side by side. The DateRangeFields hold the date picker as
	 * start picker, the time picker as end picker, and the time picker's hint label.
	 */
	private DateRangeFields createStartTimeSection(Composite folder) {
		ThemeableText panel = new ThemeableText(folder, SWT.NONE);
		panel.setLayoutData(LayoutDataBuilder.create().build());
		panel.setLayout(GridLayoutBuilder.create().columns(2).spacing(15, 0).build());

		DateTime startTime = createTimePicker(panel);

		Pair<DateTime, Label> pickerPair = createTimeWithLabel(panel, true);
		DateRangeFields fields = new DateRangeFields();
		fields.setStartPicker(startTime);
		fields.setEndPicker(pickerPair.getLeft());
		fields.setLabel(pickerPair.getRight());
		return fields;
	}

	/**
	 * Radios "Never" (the default) and "On" with a disabled date picker; with toggleDatePicker an
	 * extra time picker defaulting to 23:59 is added, also disabled. Both radios share the
	 * EndConditionListener class, which holds the same fields object.
	 */
	private EndConditionControls createEndSection(Composite folder, boolean toggleDatePicker) {
		EndConditionControls fields = new EndConditionControls();
		ThemeableText panel = new ThemeableText(folder, SWT.NONE);
		panel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(false, false).build());
		panel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).columns(3).spacing(15, 5).build());

		Button noneButton = new Button(panel, SWT.RADIO);
		noneButton.setLayoutData(LayoutDataBuilder.create().span(3, 1).build());
		noneButton.setText("Never");
		noneButton.setSelection(true);

		// On date
		Button timeButton = new Button(panel, SWT.RADIO);
		timeButton.setText("On");
		timeButton.setSelection(false);
		DateTime dateTimePicker = new DateTime(panel, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN | SWT.CENTER);
		// An SWT DATE widget still carries hour and minute fields, which resolveDateRange reads
		// through fromSwtDateTime; this sets them to 23:59.
		dateTimePicker.setTime(23, 59, 0);
		dateTimePicker.setEnabled(false);
		dateTimePicker.addSelectionListener(new ApplySelectionListener(this));
		fields.setNeverButton(noneButton);
		fields.setOnButton(timeButton);
		fields.setDatePicker(dateTimePicker);
		// Only the interval panel passes true, so only its end condition has a time picker.
		if (toggleDatePicker) {
			// Additional time picker
			Pair<DateTime, Label> datePanel = createTimeWithLabel(panel, false);
			DateTime datePicker = datePanel.getLeft();
			datePicker.setEnabled(false);
			fields.setTimePicker(datePicker);
			fields.setOnLabel(datePanel.getRight());
		}

		noneButton.addSelectionListener(new EndConditionListener(this, fields));
		timeButton.addSelectionListener(new EndConditionListener(this, fields));
		return fields;
	}

	/**
	 * Date drop-down with its time fields set to 00:00; each change triggers the refresh listener.
	 */
	private DateTime createTimePicker(Composite contentPanel) {
		DateTime startDatePicker = new DateTime(contentPanel, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN | SWT.CENTER);
		startDatePicker.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.LEFT, SWT.CENTER).grab(false, false).build());
		startDatePicker.setTime(0, 0, 0);
		startDatePicker.addSelectionListener(new RefreshSelectionListener(this));
		return startDatePicker;
	}

	/**
	 * A time picker plus a placeholder-coloured hint label; timeMode true defaults the picker to
	 * 00:00, false to 23:59. The label is handed to the picker's listener and also returned so
	 * callers can keep it.
	 */
	private Pair<DateTime, Label> createTimeWithLabel(final Composite panel, boolean timeMode) {
		ThemeableText timePanelComposite2 = new ThemeableText(panel, SWT.NONE);
		timePanelComposite2.setLayoutData(LayoutDataBuilder.createCentered().build());
		timePanelComposite2.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());

		DateTime datePicker = new DateTime(timePanelComposite2, SWT.BORDER | SWT.TIME | SWT.SHORT | SWT.CENTER);
		if (timeMode) {
			datePicker.setTime(0, 0, 0);
		} else {
			datePicker.setTime(23, 59, 0);
		}

		// Placeholder label next to the picker, updated by its listener
		Label backwardsLabel = new Label(timePanelComposite2, SWT.NONE);
		backwardsLabel.setForeground(placeholderColor);
		backwardsLabel.setLayoutData(LayoutDataBuilder.create().hint(50, 20).build());
		datePicker.addSelectionListener(new RefreshLabelSelectionListener(this, backwardsLabel));
		return Pair.of(datePicker, backwardsLabel);
	}

	/**
	 * Adds a "Schedule Summary" heading and a wrapping label below it, and returns only the
	 * wrapping label. The 135-pixel height hint keeps a fixed area for the wrapped text.
	 */
	private Label createSummaryPanel(Composite thePanel) {
		ThemeableText densityPanel = new ThemeableText(thePanel, SWT.NONE);
		densityPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().equalWidthColumns(false).spacing(0, 10).build());
		densityPanel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false)
			.hint(-1, 135).span(2, 1).build());

		Label densityLabel = new Label(densityPanel, SWT.WRAP);
		densityLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(false, false).span(2, 1).build());
		densityLabel.setText("Schedule Summary");

		if (headerFont != null) {
			densityLabel.setFont(headerFont);
		}

		Label summaryLabel = new Label(densityPanel, SWT.WRAP);
		summaryLabel.setLayoutData(LayoutDataBuilder.createCentered().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		return summaryLabel;
	}

	/**
	 * Loads a recurring schedule's start and end into the panel's pickers. Either picker may be
	 * null, and is then skipped. An end switches the radios to "On"; without an end the radios are
	 * left as they are. updateControls then runs in both cases.
	 */
	final void applyScheduleToControls(RecurringTask hints, DateTime startDatePicker, DateTime startTimePicker, EndConditionControls endtimePanel) {
		if (null != startDatePicker && null != hints.getStartsFrom()) {
			// Month offset
			startDatePicker.setDate(hints.getStartsFrom().getYear(), hints.getStartsFrom().getMonthValue() - 1, hints.getStartsFrom().getDayOfMonth());
		}
		if (null != startTimePicker && null != hints.getStartsFrom()) {
			startTimePicker.setTime(hints.getStartsFrom().getHour(), hints.getStartsFrom().getMinute(), hints.getStartsFrom().getSecond());
		}
		if (null != hints.getEndsAt()) {
			endtimePanel.getNeverButton().setSelection(false);
			endtimePanel.getOnButton().setSelection(true);
			endtimePanel.getDatePicker().setDate(hints.getEndsAt().getYear(), hints.getEndsAt().getMonthValue() - 1, hints.getEndsAt().getDayOfMonth());
			if (null != endtimePanel.getTimePicker()) {
				endtimePanel.getTimePicker().setTime(hints.getEndsAt().getHour(), hints.getEndsAt().getMinute(), hints.getEndsAt().getSecond());
			}
		}
		endtimePanel.updateControls();
	}

	/**
	 * Puts the hours and minutes of the time pickers onto the date pickers, so that each date
	 * picker holds a full moment, then converts both into the current schedule's zone. Example:
	 * start date picker plus a start time picker at 09:15 gives that date at 09:15. The end is
	 * null unless "On" is selected.
	 */
	Pair resolveDateRange(DateTime startDatePicker, final DateTime startTimePicker, EndConditionControls endtimePanel) {
		// Copy the picked times onto the date pickers
		if (null != startTimePicker) {
			startDatePicker.setHours(startTimePicker.getHours());
			startDatePicker.setMinutes(startTimePicker.getMinutes());
		} else if (null == startTimePicker) {
			// Without a start time picker the start falls at midnight of the chosen date.
			startDatePicker.setHours(0);
			startDatePicker.setMinutes(0);
		}
		// The end works like the start, but the end date picker is left unchanged when there is no
		// end time picker.
		if (null != endtimePanel.getTimePicker()) {
			endtimePanel.getDatePicker().setHours(endtimePanel.getTimePicker().getHours());
			endtimePanel.getDatePicker().setMinutes(endtimePanel.getTimePicker().getMinutes());
		}
		// Uses the zone of the schedule last built, so switching panels keeps the zone.
		ZonedDateTime start = null != startDatePicker ? TimeUtils.atZone(TimeUtils.fromSwtDateTime(startDatePicker), schedule.getZone().getId()) : null;
		ZonedDateTime end = endtimePanel.getOnButton().getSelection() ? TimeUtils.atZone(TimeUtils.fromSwtDateTime(endtimePanel.getDatePicker()), schedule.getZone().getId()) : null;
		return Pair.of(start, end);
	}

	/**
	 * A one-time schedule needs only a valid moment. A recurring one needs a valid start, a valid
	 * end if one is set, and the start before the end. A recurring schedule without a start
	 * returns false with no message unless the order check fails. Other schedule types pass.
	 */
	final boolean validateSchedule() {
		if (this.schedule instanceof OnceSchedule) {
			OnceSchedule toCheck = (OnceSchedule) this.schedule;
			return validateMoment(toCheck.getDateTime(), toCheck.getZone(), "schedule date");
		} else if (this.schedule instanceof RecurringTask) {
			RecurringTask toValidate = (RecurringTask) this.schedule;
			boolean startOk = false, endOk = true;
			if (null != toValidate.getStartsFrom()) {
				ZonedDateTime toValidate1 = toValidate.getStartsFrom();
				LocalDateTime dateTime = toValidate1.toLocalDateTime();
				// A start earlier today is accepted if the schedule still runs at the current minute
				if (toValidate.hasDailyWindow()) {
					LocalDateTime now = LocalDateTime.now();
					// The start date and today's date are compared as yyyy-MM-dd strings, so only
					// the calendar day counts, not the time.
					String x = dateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
					String y = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
					Integer minuteOfDay = now.getHour() * 60 + now.getMinute();
					if (x.equals(y) && toValidate.isInDailyWindow(minuteOfDay)) {
						startOk = true;
					}
				}

				// Without the window exemption, the start must pass the full past, gap and overlap
				// check.
				if (!startOk) {
					startOk = validateMoment(dateTime, toValidate1.getZone(), "schedule start date/time");
				}
			}
			if (null != toValidate.getEndsAt()) {
				ZonedDateTime toValidate1 = toValidate.getEndsAt();
				endOk = validateMoment(toValidate1.toLocalDateTime(), toValidate1.getZone(), "schedule end date/time");
			}
			// This check runs after the start and end checks, so the user may see their dialogs
			// first and then this one.
			if (!toValidate.isStartBeforeEnd()) {
				MessageDialogs.showError(getShell(), "Invalid schedule", "The selected schedule start date/time occurs after the end "
					+ "date/time, thus the selected task(s) would never run. To continue, please set a different date.");
				return false;
			}
			return startOk && endOk;
		}
		return true;
	}

	/**
	 * Returns false with an error dialog when the moment is before now, or when the zone rules
	 * give it no valid offset. A moment with several offsets only triggers a warning and still
	 * returns true.
	 */
	private boolean validateMoment(LocalDateTime dt, ZoneId zone, String name) {
		// The comparison uses the local date-time against LocalDateTime.now() in the system zone,
		// not against the given zone.
		if (dt.isBefore(LocalDateTime.now())) {
			MessageDialogs.showError(getShell(), "Invalid schedule", "The selected option (" + name + ") occurs in the past, thus the selected "
				+ "task(s) would never run. To continue, please set a different date.");
			return false;
		}
		// No valid offset: skipped by a DST gap; several: repeated by a DST overlap
		List<ZoneOffset> checkSkipGap = zone.getRules().getValidOffsets(dt);
		// Example: where clocks jump from 02:00 to 03:00, 02:30 has no offset and is rejected.
		// Where clocks fall back from 02:00 to 01:00, 01:30 has two offsets and only triggers the
		// warning.
		if (checkSkipGap.isEmpty()) {
			MessageDialogs.showError(getShell(), "Invalid schedule", "The selected moment does not exist due to a gap in the zone's time-line, typically"
				+ " caused by daylight savings, thus the selected task(s) would never run.");
			return false;
		} else if (checkSkipGap.size() > 1) {
			MessageDialogs.showWarning(getShell(), "Selected moment exists multiple times",
				"The selected moment exists " + checkSkipGap.size() + " times in the zone's time-line, typically"
					+ " caused by daylight savings, thus the selected task(s) will run multiple times.");
		}
		return true;
	}

}
