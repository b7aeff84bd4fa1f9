package app.task2;

/**
 * Immutable hour, minute and second. of() stores the values as given, with no range checks.
 */
public class TaskPanelSettings {
    private final int hour;
    private final int minute;
    private final int second;

    private TaskPanelSettings(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public static TaskPanelSettings of(int hour, int minute, int second) {
        return new TaskPanelSettings(hour, minute, second);
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }
}
