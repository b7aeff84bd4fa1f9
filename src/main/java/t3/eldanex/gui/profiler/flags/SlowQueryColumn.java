/*
 * Defines the columns shown in the slow-operation profiler tables. Each constant carries a display
 * label, tooltip text and the key of the data field it shows. The static helpers build ordered
 * column maps for the grouped table and the per-operation results table. They also give the
 * duration-valued columns and turn a display label back into its field key.
 */
package t3.eldanex.gui.profiler.flags;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants declared with two arguments get an empty tooltip rather than null, so callers can use
 * getToolTipText without a null check.
 */
public enum SlowQueryColumn {
    NAMESPACE("Namespace", "The namespace is a combination of the database name and the name of the collection", "ns"),
    OPERATION("Operation", "op"), OPERATION_CATEGORY("Operation category", "operationCategory"),

    TIMESTAMP("Timestamp", "ts"), MOST_RECENT_OCCURRENCE("Most recent occurrence", "The timestamp of the most recent slow operation in the group", "recentTimestamp"), KEYS_EXAMINED("Keys Examined", "keysExamined"),

    QUERY_HASH("Query hash", "The queryHash is a hexadecimal string that represents a hash of the query shape", "queryHash"), EXECUTION_STATS("Execution stats", "execStats"), DURATION("Duration", "millis"),

    COMMAND("Command", "command"), GENERATED_COMMAND("Generated command", "generatedCommand"),

    COUNT("Count", "The number of slow operations in the group", "count"), AVERAGE_OF_DURATIONS("Average of durations", "The average duration of the slow operations in the group", "average"), SUM_OF_DURATIONS("Sum of durations", "The sum of all the durations in the group", "sum"), MIN_DURATION("Min duration", "The minimum duration of the slow operations in the group", "min"), MAX_DURATION("Max duration", "The maximum duration of the slow operations in the group", "max"),

    APP_NAME("App name", "The identifier of the client application which ran the operation", "appName"),
    PLAN_SUMMARY("Plan summary", "A summary of the execution plan", "planSummary"), USER("User", "The authenticated user who ran the operation", "user");

    private String displayName;
    private String toolTipText;
    private String fieldName;

    private SlowQueryColumn(String displayName, String toolTipText, String fieldName) {
        this.displayName = displayName;
        this.toolTipText = toolTipText;
        this.fieldName = fieldName;
    }

    /**
     * Used for columns with no explanation; setting the tooltip to "" keeps the field non-null for
     * every constant.
     */
    private SlowQueryColumn(String displayName, String fieldName) {
        this.displayName = displayName;
        this.toolTipText = "";
        this.fieldName = fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    /**
     * Covers both the single-operation duration and the four aggregates over a group.
     * Arrays.asList gives a fixed-size list, so callers cannot add to or remove from it.
     */
    public static List durationColumns() {
        return Arrays.asList(DURATION, AVERAGE_OF_DURATIONS, SUM_OF_DURATIONS, MIN_DURATION, MAX_DURATION);
    }

    /**
     * Builds a new map on each call, so callers may change it freely. The flag only picks the
     * second column. For example, true yields NAMESPACE, QUERY_HASH, COUNT, SUM, AVERAGE, MAX, MIN
     * and MOST_RECENT_OCCURRENCE, and false puts OPERATION_CATEGORY second instead. Both cases
     * hold eight entries.
     */
    public static Map getGroupByTableColumns(boolean byQueryHash) {
        // LinkedHashMap keeps insertion order, so the put sequence below is the column order
        // callers see when iterating.
        Map profilerTreeTableColumns = new LinkedHashMap();
        profilerTreeTableColumns.put(NAMESPACE, 15);
        if (!byQueryHash) {
            profilerTreeTableColumns.put(OPERATION_CATEGORY, 10);
        } else {
            profilerTreeTableColumns.put(QUERY_HASH, 10);
        }
        profilerTreeTableColumns.put(COUNT, 10);
        profilerTreeTableColumns.put(SUM_OF_DURATIONS, 10);
        profilerTreeTableColumns.put(AVERAGE_OF_DURATIONS, 10);
        profilerTreeTableColumns.put(MAX_DURATION, 10);
        profilerTreeTableColumns.put(MIN_DURATION, 10);
        profilerTreeTableColumns.put(MOST_RECENT_OCCURRENCE, 20);
        return profilerTreeTableColumns;
    }

    /**
     * Five entries in the order USER, OPERATION_CATEGORY, TIMESTAMP, DURATION, KEYS_EXAMINED, each
     * paired with its integer.
     */
    public static Map getResultsTableColumns() {
        Map profilerTreeTableColumns = new LinkedHashMap();
        profilerTreeTableColumns.put(USER, 10);
        profilerTreeTableColumns.put(OPERATION_CATEGORY, 10);
        profilerTreeTableColumns.put(TIMESTAMP, 20);
        profilerTreeTableColumns.put(DURATION, 10);
        profilerTreeTableColumns.put(KEYS_EXAMINED, 10);
        return profilerTreeTableColumns;
    }

    /**
     * Linear search over all constants, returning the field key of the first exact, case-sensitive
     * label match; for example "Duration" gives "millis". A null argument throws at equals.
     */
    public static String getFieldName(String displayName) {
        SlowQueryColumn[] columns = values();
        int count = columns.length;
        for (int i = 0; i < count; ++i) {
            SlowQueryColumn column = columns[i];
            if (displayName.equals(column.getDisplayName())) {
                return column.getFieldName();
            }
        }

        // An unknown label yields an empty string, not null.
        return "";
    }
}
