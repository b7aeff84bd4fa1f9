package app.task.ui;

import org.eclipse.swt.widgets.Label;

import t3.task.DateTimeFields;
import t3.task.SpecificDateSchedule;
import app.task2.TaskSchedule;

/**
 * Date-Time field editor
 */
class DateTimeFieldEditor  extends TaskNodeAccessor {
    final DateTimeFields pickers;
    final ScheduleDialog dialog;
    final Label label;
    DateTimeFieldEditor(final ScheduleDialog outerType, final DateTimeFields pickers, final Label label) {
         this.dialog = outerType;
        this.pickers = pickers;
        this.label = label;
     }

    /**
     * The date comes from the start picker and the time from the end picker. The +1 here and the
     * -1 in setTaskNode convert months: picker month 0 is schedule month 1.
     */
    @Override
    TaskSchedule getTaskNode() {
        return new SpecificDateSchedule(this.dialog.schedule.getZone(), this.pickers.getStartPicker().getYear(), this.pickers.getStartPicker().getMonth() + 1, this.pickers.getStartPicker().getDay(), this.pickers.getEndPicker().getHours(), this.pickers.getEndPicker().getMinutes());
    }

    @Override
    void setTaskNode(TaskSchedule node) {
        // The cast requires a SpecificDateSchedule. Seconds are always reset to 0 because the
        // schedule stores none.
        SpecificDateSchedule schedule = (SpecificDateSchedule) node;
        this.pickers.getStartPicker().setYear(schedule.getYear());
        this.pickers.getStartPicker().setMonth(schedule.getMonth() - 1);
        this.pickers.getStartPicker().setDay(schedule.getDay());
        this.pickers.getEndPicker().setTime(schedule.getHours(), schedule.getMinutes(), 0);
        this.dialog.updateScheduleLabel(this.pickers.getLabel());
        this.dialog.selectionSetter.accept(0);
    }

    @Override
    void setTaskName(String name) {
        this.label.setText(name);
        this.label.getParent().layout();
        this.dialog.updateScheduleLabel(this.pickers.getLabel());
    }
}
