/*
 * Steps through a fixed list of delays to decide when a recurring task should run next. backOff
 * moves to the next delay and reset returns to the first, and both set nextRun to now plus the
 * current delay, which isDue checks against the clock. A new schedule becomes due as soon as the
 * clock passes its construction time.
 */
package app.utils;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * Utility to calculate delays for recurring tasks.
 *
 *
 */
public class BackoffSchedule {
    private final String name;
    private final List<Duration> delays;
    private int index = 0;
    private Instant nextRun = Instant.now();

    private Duration currentDelay;

    /**
     *
     * @param name label for the purpose
     * @param delaySeconds a sequence of delays in seconds, first to last
     */
    public BackoffSchedule(String name, long... delaySeconds) {
        // An empty list is rejected so that index 0 and currentDelay always point at a real entry.
        if (delaySeconds.length == 0) {
            throw new IllegalArgumentException();
        }

        this.name = name;
        delays = new ArrayList<>();

        for (long sec : delaySeconds) {
            delays.add(Duration.ofSeconds(sec));
        }
        currentDelay = delays.get(index);
    }

    public boolean isDue() {
        return Instant.now().isAfter(this.nextRun);
    }

    public void reset() {
        index = 0;
        scheduleNext();
    }

    public void backOff() {
        // The index stops at the last entry, so with delays 5, 30 and 60, repeated backOff calls
        // stay at 60 seconds.
        if (index < delays.size() - 1) {
            index++;
        }

        scheduleNext();
    }

    public Duration getCurrentDelay() {
        return currentDelay;
    }

    private void scheduleNext() {
        currentDelay = delays.get(index);
        Logger.debug("next run of {} in {} second(s)", name, currentDelay.getSeconds());
        nextRun = Instant.now().plus(currentDelay);
    }
}
