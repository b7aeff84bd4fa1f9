package t3.utils.time;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.utils.gui.DurationLabel;

/**
 * Schedules an action to refresh the duration on the given DurationLabel every second.
 * Pass the returned TimerTask to cancel(TimerTask) to stop it.
 */

public class TaskScheduler {

    /**
     * The first refresh comes one interval after scheduling, and then one comes every interval.
     */
    private static final long pollIntervalMillis = 1000;

    /**
     * Maps each task to its own Timer thread, so cancelling a task can stop that thread. The map
     * is not synchronized, but it is read from the UI thread in ScheduledRefresh.
     */
    static final Map<TimerTask, Timer> scheduledTasks = new HashMap<>();

    public static TimerTask schedule(final DurationLabel widget, final LocalDateTime startTime) {
        // Each scheduled label gets its own Timer thread, and only cancel() stops it.
        Timer t = new Timer();
        ScheduledRefresh task = new ScheduledRefresh(startTime, widget);
        scheduledTasks.put(task, t);
        t.scheduleAtFixedRate(task, pollIntervalMillis, pollIntervalMillis);
        return task;
    }

    public static void cancel(TimerTask task) {
        Timer timer = scheduledTasks.get(task);
        // Unknown or already cancelled tasks are ignored, so calling cancel twice does nothing.
        if (timer == null) {
            return;
        }
        task.cancel();
        timer.cancel();
        scheduledTasks.remove(task);
    }
}
