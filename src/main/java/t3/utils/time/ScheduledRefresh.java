/*
 * Timer task that measures the time elapsed since startTime and hands the new value to the
 * DurationLabel through SwtUtils.runIfNotPending. The queued update is dropped if the task has
 * meanwhile left TaskScheduler.scheduledTasks.
 */
package t3.utils.time;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimerTask;

import app.utils.gui.DurationLabel;
import t3.utils.widgets.SwtUtils;

class ScheduledRefresh extends TimerTask {
    final LocalDateTime startTime;
    final DurationLabel widget;

    ScheduledRefresh(LocalDateTime startTime, DurationLabel widget) {
        this.startTime = startTime;
        this.widget = widget;
    }

    @Override
    public void run() {
        // Both times get the same offset, which cancels out and leaves the local wall-clock
        // difference in milliseconds.
        long durationMillis = LocalDateTime.now().toInstant(ZoneOffset.UTC).toEpochMilli() - this.startTime.toInstant(ZoneOffset.UTC).toEpochMilli();
        ScheduledRefresh task = this;
        SwtUtils.runIfNotPending(this.widget, () -> {
            if (!TaskScheduler.scheduledTasks.containsKey(task)) {
                return;
            }
            this.widget.setDurationWithFormat(Duration.ofMillis(durationMillis), false);
        });
    }
}
