/*
 * Kinds of notification fired about index changes, including copies and time-series updates.
 */
package app.eldanex.gui.index;

public enum IndexEvent {
    INDEX_INFO_CHANGED,
    INDEX_INFO_CHANGED_FORCEFUL,
    INDEX_COPIED,
    TIMESERIES_INDEX_MODIFIED
}
