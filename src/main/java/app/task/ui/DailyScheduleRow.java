package app.task.ui;

import java.time.ZonedDateTime;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

import app.task2.RecurringTask;
import app.task2.ScheduleFrequency;
import app.task2.TaskSchedule;

/**
 * The "Daily" panel of the schedule dialog: every day at a time.
 */
class DailyScheduleRow extends TaskNodeAccessor {
	final ScheduleDialog dialog;
	final DateTime startTimePicker;
	final DateTime startDatePicker;
	final EndConditionControls end;
	final Label startTimeLabel;
	final Label summary;

	DailyScheduleRow(ScheduleDialog dialog, DateTime startTimePicker, DateTime startDatePicker, EndConditionControls end,
			Label startTimeLabel, Label summary) {
		this.dialog = dialog;
		this.startTimePicker = startTimePicker;
		this.startDatePicker = startDatePicker;
		this.end = end;
		this.startTimeLabel = startTimeLabel;
		this.summary = summary;
	}

	@Override
	TaskSchedule getSchedule() {
		Pair range = dialog.resolveDateRange(startDatePicker, startTimePicker, end);
		// Daily means every day of the month and of the week ("*"). The time fields are unpadded,
		// so 07:30 gives hour "7" and minute "30".
		return new RecurringTask(dialog.schedule.getZone(), ScheduleFrequency.DAILY, "*", "*",
				String.valueOf(startTimePicker.getHours()), String.valueOf(startTimePicker.getMinutes()),
				(ZonedDateTime) range.getLeft(), (ZonedDateTime) range.getRight(), null, null);
	}

	@Override
	void apply(TaskSchedule schedule) {
		// The day fields are not read back, since this panel always writes "*".
		dialog.applyScheduleToControls((RecurringTask) schedule, startDatePicker, startTimePicker, end);
		dialog.updateScheduleLabel(startTimeLabel);
		// 1 selects the Daily panel; the other panels use 2 to 5.
		dialog.selectionSetter.accept(1);
	}

	@Override
	void setSummary(String text) {
		summary.setText(text);
		summary.getParent().layout();
		dialog.updateScheduleLabel(startTimeLabel);
	}
}
