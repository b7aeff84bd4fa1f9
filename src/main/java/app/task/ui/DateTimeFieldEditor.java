/*
 * Connects a ScheduleDialog's date and time pickers to a one-time schedule. getSchedule builds a
 * OnceSchedule in the zone of the dialog's current schedule, and apply copies a schedule's date
 * and time back into the pickers. After apply and after setSummary, the dialog's schedule label is
 * refreshed from the pickers' label.
 */
package app.task.ui;

import org.eclipse.swt.widgets.Label;

import app.task2.DateRangeFields;
import app.task2.OnceSchedule;
import app.task2.TaskSchedule;

/**
 * Date-Time field editor
 */
class DateTimeFieldEditor  extends TaskNodeAccessor {
    final DateRangeFields pickers;
    final ScheduleDialog dialog;
    final Label label;
    DateTimeFieldEditor(final ScheduleDialog outerType, final DateRangeFields pickers, final Label label) {
         this.dialog = outerType;
        this.pickers = pickers;
        this.label = label;
     }

    @Override
    TaskSchedule getSchedule() {
        // Pickers count months from 0 and OnceSchedule counts them from 1, so a March pick is read
        // as 2 and passed on as 3. The date comes from the start picker, while the hour and minute
        // come from the end picker.
        return new OnceSchedule(this.dialog.schedule.getZone(), this.pickers.getStartPicker().getYear(), this.pickers.getStartPicker().getMonth() + 1, this.pickers.getStartPicker().getDay(), this.pickers.getEndPicker().getHours(), this.pickers.getEndPicker().getMinutes());
    }

    @Override
    void apply(TaskSchedule node) {
        // The cast requires a OnceSchedule. Seconds are always reset to 0 because the
        // schedule stores none.
        OnceSchedule schedule = (OnceSchedule) node;
        this.pickers.getStartPicker().setYear(schedule.getDateTime().getYear());
        this.pickers.getStartPicker().setMonth(schedule.getDateTime().getMonthValue() - 1);
        this.pickers.getStartPicker().setDay(schedule.getDateTime().getDayOfMonth());
        this.pickers.getEndPicker().setTime(schedule.getDateTime().getHour(), schedule.getDateTime().getMinute(), 0);
        this.dialog.updateScheduleLabel(this.pickers.getLabel());
        this.dialog.selectionSetter.accept(0);
    }

    @Override
    void setSummary(String name) {
        this.label.setText(name);
        this.label.getParent().layout();
        this.dialog.updateScheduleLabel(this.pickers.getLabel());
    }
}
