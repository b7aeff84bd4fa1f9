package app.task2;

/**
 * Immutable column widths of a task tree: name, schedule and last modified. of() stores the values
 * as given, with no range checks; a zero schedule and last modified width hides those columns.
 */
public class TaskPanelSettings {
    private final int nameWidth;
    private final int scheduleWidth;
    private final int lastModifiedWidth;

    private TaskPanelSettings(int nameWidth, int scheduleWidth, int lastModifiedWidth) {
        this.nameWidth = nameWidth;
        this.scheduleWidth = scheduleWidth;
        this.lastModifiedWidth = lastModifiedWidth;
    }

    public static TaskPanelSettings of(int nameWidth, int scheduleWidth, int lastModifiedWidth) {
        return new TaskPanelSettings(nameWidth, scheduleWidth, lastModifiedWidth);
    }

    public int getNameWidth() {
        return nameWidth;
    }

    public int getScheduleWidth() {
        return scheduleWidth;
    }

    public int getLastModifiedWidth() {
        return lastModifiedWidth;
    }
}
