/*
 * Static helpers for sizing cursor pages. parseStats checks raw collection statistics plus a
 * latency and yields CollectionStats or null, and estimateBandwidth maps a latency to an assumed
 * transfer rate.
 */
package app.utils.cursor;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.CollectionStats;
import app.utils.document.DocumentField2;

/**
 * Estimates used to size cursor pages
 */
public final class FetchStats {

    private FetchStats() {

    }

    /**
     * @param l_latency - latency in milliseconds
     * @return bandwidth in kilobytes per second
     */
    public static int estimateBandwidth(long l_latency) {
        // Zero or negative latencies are treated as 1 ms so the log10 below stays finite and
        // non-negative.
        long adj_latency = Math.max(l_latency, 1); // b/c logarithm
        // Bandwidth falls as latency rises and never goes below 100 KB/s; at 1 ms it is 102400, at
        // 10 ms about 102400 × 10^(-1/1.1) ≈ 12624.
        long kb_per_second = Math.max(100, Math.round(102400 * Math.pow(10, -Math.log10(adj_latency) / 1.1)));
        Logger.debug(String.format("given latency of %d ms, bandwidth estimate is %d KB/sec",
            adj_latency, kb_per_second));
        return (int)kb_per_second;
    }

    /**
     * combines collection statistics with a measured latency; returns null
     * if any of the values is missing or out of range
     */
    public static CollectionStats parseStats(Pair pair) {
        if (pair == null) {
            return null;
        } else {
            DocumentField2 result = (DocumentField2)pair.getFirst();
            if (result == null) {
                return null;
            } else if ((result.getField("count") == null) ||
                (!(result.getField("count").getValue() instanceof Number))) {
                return null;
            }
            long l_count = ((Number)result.getField("count").getValue()).longValue();
            if (l_count <= 0) {
                return null;
            }
            if ((result.getField("avgObjSize") == null) ||
                (!(result.getField("avgObjSize").getValue() instanceof Number))) {
                return null;
            }
            long l_avg_obj_size = ((Number)result.getField("avgObjSize").getValue()).longValue();
            // Rejects average sizes of zero or less, or above 16777216 bytes (16 MiB).
            if ((l_avg_obj_size <= 0) || (l_avg_obj_size > 16777216)) {
                return null;
            }
            // The second element is unboxed as an Integer latency in milliseconds; a null or a
            // value of another type throws instead of yielding null.
            int ms_ping = (int)pair.getSecond();
            if (ms_ping < 0) {
                return null;
            }
            return new CollectionStats(l_count, (int)l_avg_obj_size, ms_ping);
        }
    }
}
