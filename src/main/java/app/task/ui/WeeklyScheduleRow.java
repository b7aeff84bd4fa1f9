package app.task.ui;

import java.time.ZonedDateTime;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

import app.task2.RecurringTask;
import app.task2.ScheduleFrequency;
import app.task2.TaskSchedule;

/**
 * The "Weekly" panel of the schedule dialog: on some weekdays at a time.
 */
class WeeklyScheduleRow extends TaskNodeAccessor {
	final ScheduleDialog dialog;
	final DateTime startTimePicker;
	final DayOfWeekBar weekDays;
	final DateTime startDatePicker;
	final EndConditionControls end;
	final Label startTimeLabel;
	final Label summary;

	WeeklyScheduleRow(ScheduleDialog dialog, DateTime startTimePicker, DayOfWeekBar weekDays, DateTime startDatePicker, EndConditionControls end,
			Label startTimeLabel, Label summary) {
		this.dialog = dialog;
		this.startTimePicker = startTimePicker;
		this.weekDays = weekDays;
		this.startDatePicker = startDatePicker;
		this.end = end;
		this.startTimeLabel = startTimeLabel;
		this.summary = summary;
	}

	@Override
	TaskSchedule getSchedule() {
		Pair range = dialog.resolveDateRange(startDatePicker, startTimePicker, end);
		// The selected weekdays, e.g. "1,3,5", go in the week field and the month field is "*".
		// With no day selected the week field is an empty string.
		return new RecurringTask(dialog.schedule.getZone(), ScheduleFrequency.WEEKLY, "*", SchedulePatterns.selectedKeys(weekDays.getDayItems()),
				String.valueOf(startTimePicker.getHours()), String.valueOf(startTimePicker.getMinutes()),
				(ZonedDateTime) range.getLeft(), (ZonedDateTime) range.getRight(), null, null);
	}

	@Override
	void apply(TaskSchedule schedule) {
		RecurringTask recurring = (RecurringTask) schedule;
		// Only the weekdays are read back, since this panel writes "*" for the month days.
		SchedulePatterns.select(weekDays.getDayItems(), recurring.getDayOfWeekField().getExpression());
		dialog.applyScheduleToControls(recurring, startDatePicker, startTimePicker, end);
		dialog.updateScheduleLabel(startTimeLabel);
		// 3 selects the Weekly panel; the other panels use 1, 2, 4 and 5.
		dialog.selectionSetter.accept(3);
	}

	@Override
	void setSummary(String text) {
		summary.setText(text);
		summary.getParent().layout();
		dialog.updateScheduleLabel(startTimeLabel);
	}
}
