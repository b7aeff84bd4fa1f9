package t3.utils.request;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/** A fixed-size window of latency samples that reports a trimmed mean (min and max discarded). */
class LatencyWindow {

    private static final int WINDOW_SIZE = 5;

    private final List samples =
            Collections.synchronizedList(new LinkedList<>());

    void addSample(int latencyMs) {
        samples.add(latencyMs);
        // Evicts oldest samples first, so the window keeps only the five most recent; a single add
        // never leaves more than five.
        while (samples.size() > WINDOW_SIZE) {
            samples.remove(0);
        }
    }

    /**
     * Returns the mean of the window with the min and max discarded (when there
     * are at least 3 samples), or -1 if there are no samples yet.
     */
    int trimmedAverage() {
        // The emptiness check runs outside the lock, so a concurrent change between here and the
        // loop is not excluded.
        if (samples.isEmpty()) {
            return -1;
        }

        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        long sum = 0;

        synchronized (samples) {
            for (int sample : (List<Integer>) samples) {
                sum += sample;
                if (sample < min) {
                    min = sample;
                }
                if (sample > max) {
                    max = sample;
                }
            }
        }

        int count = samples.size();
        assert count > 0;
        // With one or two samples nothing is trimmed; for example 10 and 30 give 20.
        if (count < 3) {
            return (int) (sum / count);
        }
        // Example: samples 10, 20, 30, 40, 500 drop 10 and 500, giving (20+30+40)/3 = 30.
        return (int) ((sum - min - max) / (count - 2));
    }
}
