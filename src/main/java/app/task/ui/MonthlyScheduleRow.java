package app.task.ui;

import java.time.ZonedDateTime;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

import app.task2.RecurringTask;
import app.task2.ScheduleFrequency;
import app.task2.TaskSchedule;

/**
 * The "Monthly" panel of the schedule dialog: on some days of the month at a time.
 */
class MonthlyScheduleRow extends TaskNodeAccessor {
	final ScheduleDialog dialog;
	final DateTime startTimePicker;
	final ToolItemPanel monthDays;
	final DateTime startDatePicker;
	final EndConditionControls end;
	final Label startTimeLabel;
	final Label summary;

	MonthlyScheduleRow(ScheduleDialog dialog, DateTime startTimePicker, ToolItemPanel monthDays, DateTime startDatePicker, EndConditionControls end,
			Label startTimeLabel, Label summary) {
		this.dialog = dialog;
		this.startTimePicker = startTimePicker;
		this.monthDays = monthDays;
		this.startDatePicker = startDatePicker;
		this.end = end;
		this.startTimeLabel = startTimeLabel;
		this.summary = summary;
	}

	@Override
	TaskSchedule getSchedule() {
		Pair range = dialog.resolveDateRange(startDatePicker, startTimePicker, end);
		// The selected month days, e.g. "1,15", go in the month field and the week field is "*".
		// With no day selected the month field is an empty string.
		return new RecurringTask(dialog.schedule.getZone(), ScheduleFrequency.MONTHLY, SchedulePatterns.selectedKeys(monthDays.getItems()), "*",
				String.valueOf(startTimePicker.getHours()), String.valueOf(startTimePicker.getMinutes()),
				(ZonedDateTime) range.getLeft(), (ZonedDateTime) range.getRight(), null, null);
	}

	@Override
	void apply(TaskSchedule schedule) {
		RecurringTask recurring = (RecurringTask) schedule;
		// Only the month days are read back, since this panel writes "*" for the weekdays.
		SchedulePatterns.select(monthDays.getItems(), recurring.getDayOfMonthField().getExpression());
		dialog.applyScheduleToControls(recurring, startDatePicker, startTimePicker, end);
		dialog.updateScheduleLabel(startTimeLabel);
		// 4 selects the Monthly panel; the other panels use 1 to 3 and 5.
		dialog.selectionSetter.accept(4);
	}

	@Override
	void setSummary(String text) {
		summary.setText(text);
		summary.getParent().layout();
		dialog.updateScheduleLabel(startTimeLabel);
	}
}
