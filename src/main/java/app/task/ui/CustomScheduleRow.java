package app.task.ui;

import java.time.ZonedDateTime;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.task2.RecurringTask;
import app.task2.ScheduleFrequency;
import app.task2.TaskSchedule;

/**
 * The "Custom" panel of the schedule dialog: on some days of the month and of the week, either at
 * a time or every n minutes or hours within a daily window.
 */
class CustomScheduleRow extends TaskNodeAccessor {
	final ScheduleDialog dialog;
	final DateTime startTime;
	final ToolItemPanel monthDays;
	final DayOfWeekBar weekDays;
	final Button everyButton;
	final Text intervalText;
	final Combo unitCombo;
	final DateTime windowFrom;
	final DateTime windowTo;
	final DateTime startDatePicker;
	final Button atTimeButton;
	final EndConditionControls end;
	final Runnable showModePanel;
	final Label startPlaceholder;
	final Label windowPlaceholder;
	final Label summary;

	CustomScheduleRow(ScheduleDialog dialog, DateTime startTime, ToolItemPanel monthDays, DayOfWeekBar weekDays,
			Button everyButton, Text intervalText, Combo unitCombo, DateTime windowFrom, DateTime windowTo,
			DateTime startDatePicker, Button atTimeButton, EndConditionControls end, Runnable showModePanel,
			Label startPlaceholder, Label windowPlaceholder, Label summary) {
		this.dialog = dialog;
		this.startTime = startTime;
		this.monthDays = monthDays;
		this.weekDays = weekDays;
		this.everyButton = everyButton;
		this.intervalText = intervalText;
		this.unitCombo = unitCombo;
		this.windowFrom = windowFrom;
		this.windowTo = windowTo;
		this.startDatePicker = startDatePicker;
		this.atTimeButton = atTimeButton;
		this.end = end;
		this.showModePanel = showModePanel;
		this.startPlaceholder = startPlaceholder;
		this.windowPlaceholder = windowPlaceholder;
		this.summary = summary;
	}

	@Override
	TaskSchedule getSchedule() {
		// Each day string is empty when no toggle is selected, and "1,15" when two are.
		String dayOfMonth = SchedulePatterns.selectedKeys(monthDays.getItems());
		String dayOfWeek = SchedulePatterns.selectedKeys(weekDays.getDayItems());
		if (everyButton.getSelection()) {
			// An empty or non-numeric interval throws NumberFormatException here.
			int interval = Integer.parseInt(intervalText.getText().trim());
			boolean hours = unitCombo.getSelectionIndex() == IntervalScheduleRow.HOURS;
			// No time picker is passed, because the daily window bounds the runs instead of a
			// start time.
			Pair range = dialog.resolveDateRange(startDatePicker, null, end);
			return new RecurringTask(dialog.schedule.getZone(), ScheduleFrequency.CUSTOM, dayOfMonth, dayOfWeek,
					hours ? "*/" + interval : "*", hours ? "*" : "*/" + interval,
					(ZonedDateTime) range.getLeft(), (ZonedDateTime) range.getRight(),
					SchedulePatterns.toTimeText(windowFrom), SchedulePatterns.toTimeText(windowTo));
		}
		// At a time, the same picker gives both the range start and the unpadded fields; 9:05
		// gives hour "9" and minute "5".
		Pair range = dialog.resolveDateRange(startDatePicker, startTime, end);
		return new RecurringTask(dialog.schedule.getZone(), ScheduleFrequency.CUSTOM, dayOfMonth, dayOfWeek,
				String.valueOf(startTime.getHours()), String.valueOf(startTime.getMinutes()),
				(ZonedDateTime) range.getLeft(), (ZonedDateTime) range.getRight(), null, null);
	}

	@Override
	void apply(TaskSchedule schedule) {
		RecurringTask recurring = (RecurringTask) schedule;
		SchedulePatterns.select(monthDays.getItems(), recurring.getDayOfMonthField().getExpression());
		SchedulePatterns.select(weekDays.getDayItems(), recurring.getDayOfWeekField().getExpression());
		boolean every = recurring.getHourText().startsWith("*/") || recurring.getMinuteText().startsWith("*/");
		everyButton.setSelection(every);
		atTimeButton.setSelection(!every);
		if (every) {
			boolean hours = recurring.getHourText().startsWith("*/");
			// Index 0 (minutes) applies when only the minute field carries the prefix.
			unitCombo.select(hours ? IntervalScheduleRow.HOURS : 0);
			intervalText.setText((hours ? recurring.getHourText() : recurring.getMinuteText()).substring(2));
			// The window pickers are set only in "every" mode; otherwise they keep their previous
			// times.
			SchedulePatterns.setTime(windowFrom, recurring.getDailyStartTime());
			SchedulePatterns.setTime(windowTo, recurring.getDailyEndTime());
		}
		// Enablement follows the mode, so only the active mode's controls take input.
		startTime.setEnabled(!every);
		intervalText.setEnabled(every);
		intervalText.setEditable(every);
		unitCombo.setEnabled(every);
		windowFrom.setEnabled(every);
		windowTo.setEnabled(every);
		showModePanel.run();
		// In "every" mode no time picker is handed over, matching getSchedule, which reads none
		// for the range.
		dialog.applyScheduleToControls(recurring, startDatePicker, every ? null : startTime, end);
		// 5 selects this panel; the other panels pass 1 to 4.
		dialog.selectionSetter.accept(5);
	}

	@Override
	void setSummary(String text) {
		summary.setText(text);
		summary.getParent().layout();
		// Both placeholders are updated after the layout.
		dialog.updateScheduleLabel(startPlaceholder);
		dialog.updateScheduleLabel(windowPlaceholder);
	}
}
