/*
 * Fixed set of profiler time windows, each holding a display label, a key string and a message
 * text. getDurationDescriptions supplies the labels in declaration order, and getDurationFilter
 * maps a label back to its constant.
 */
package t3.eldanex.gui.profiler.model;

import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;

public enum DurationFilter {

    LAST_30_MINUTES("30 minutes", "last30minutes", "30 minutes"),
    LAST_60_MINUTES("60 minutes", "last60minutes", "60 minutes"),
    LAST_8_HOURS("8 hours", "last8Hours", "8 hours"),
    LAST_24_HOURS("24 hours", "last24Hours", "24 hours"),
    LAST_3_DAYS("3 days", "last3days", "3 days"),
    LAST_7_DAYS("7 days", "last7days", "7 days"),
    LAST_30_DAYS("30 days", "last30days", "30 days");

    private String durationDescription;
    private String duration;
    private String message;

    DurationFilter(String durationDescription, String duration, String message) {
        this.durationDescription = durationDescription;
        this.duration = duration;
        this.message = message;
    }

    public String getDurationDescription() {
        return durationDescription;
    }

    public String getDuration() {
        return duration;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Each label is written at the index of its constant, so ret[i] matches values()[i];
     * LAST_30_MINUTES gives ret[0] = "30 minutes".
     */
    public static String[] getDurationDescriptions() {
        String[] ret = new String[DurationFilter.values().length];
        DurationFilter[] values = DurationFilter.values();
        IntStream.range(0, values.length).forEachOrdered(i -> {
            ret[i] = values[i].getDurationDescription();
        });
        return ret;
    }

    /**
     * Matching is exact and case-sensitive on the label, not on the key: "3 days" gives
     * LAST_3_DAYS, while "3 Days", "last3days", null or blank input all fall back to LAST_8_HOURS.
     */
    public static DurationFilter getDurationFilter(String description) {
        if (StringUtils.isBlank(description)) {
            return DurationFilter.LAST_8_HOURS;
        }
        for (DurationFilter filter : DurationFilter.values()) {
            if (description.equals(filter.durationDescription)) {
                return filter;
            }
        }
        return DurationFilter.LAST_8_HOURS;
    }
}
