package app.task.ui;

import java.time.ZonedDateTime;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.task2.DateRangeFields;
import app.task2.RecurringTask;
import app.task2.ScheduleFrequency;
import app.task2.TaskSchedule;

/**
 * The "Every" panel of the schedule dialog: every n minutes or hours from a start date and time.
 */
class IntervalScheduleRow extends TaskNodeAccessor {
	/** Index of "Hour(s)" in the unit combo; "Minute(s)" is 0. */
	static final int HOURS = 1;

	final ScheduleDialog dialog;
	final Text intervalText;
	final Combo unitCombo;
	final DateRangeFields start;
	final EndConditionControls end;
	final Label summary;

	IntervalScheduleRow(ScheduleDialog dialog, Text intervalText, Combo unitCombo, DateRangeFields start,
			EndConditionControls end, Label summary) {
		this.dialog = dialog;
		this.intervalText = intervalText;
		this.unitCombo = unitCombo;
		this.start = start;
		this.end = end;
		this.summary = summary;
	}

	/**
	 * An empty or non-numeric interval throws NumberFormatException (an IllegalArgumentException),
	 * which the dialog reports as no schedule.
	 */
	@Override
	TaskSchedule getSchedule() {
		int interval = Integer.parseInt(intervalText.getText().trim());
		boolean hours = unitCombo.getSelectionIndex() == HOURS;
		Pair range = dialog.resolveDateRange(start.getStartPicker(), start.getEndPicker(), end);
		return new RecurringTask(dialog.schedule.getZone(), ScheduleFrequency.EVERY, "*", "*",
				hours ? "*/" + interval : "*", hours ? "*" : "*/" + interval,
				(ZonedDateTime) range.getLeft(), (ZonedDateTime) range.getRight(), null, null);
	}

	@Override
	void apply(TaskSchedule schedule) {
		RecurringTask recurring = (RecurringTask) schedule;
		if (recurring.getHourText().startsWith("*/")) {
			unitCombo.select(HOURS);
			intervalText.setText(recurring.getHourText().substring(2));
		} else if (recurring.getMinuteText().startsWith("*/")) {
			unitCombo.select(0);
			intervalText.setText(recurring.getMinuteText().substring(2));
		}
		// The range and end controls are applied whether or not an interval was found.
		dialog.applyScheduleToControls(recurring, start.getStartPicker(), start.getEndPicker(), end);
		dialog.updateScheduleLabel(start.getLabel());
		// 2 selects the Every panel; the other panels use 1 and 3 to 5.
		dialog.selectionSetter.accept(2);
	}

	@Override
	void setSummary(String text) {
		summary.setText(text);
		summary.getParent().layout();
		dialog.updateScheduleLabel(start.getLabel());
	}
}
