/*
 * Holds the outcome of one operation: the capture and action type it belongs to, when it ran, how
 * many items it counted, how many bytes they came to, and a status string. The status is free
 * text, and the constants give the values the class defines, but nothing here checks that a given
 * status is one of them.
 */
package app.sync.changelog;

import java.time.LocalDateTime;

import app.capture.ActionType;
import app.capture.CaptureId;

/**
 * a constant definition class over status of an operation.
 */
public class OperationRecord {
    public final static String BEGIN = "begin";
    public final static String CAPTURED_NOTHING = "captured_nothing";
    public final static String MODIFIED_NOTHING = "modified_nothing";
    public final static String SUCCESS = "success";
    public final static String FAILURE = "failure";
    public final static String CAPTURE_FAILURE = "capture_failure";
    public final static String CAPTURE_SUCCESS = "capture_success";

    /**
     * Accessor names differ from field names: column is read through getColumn, and locator
     * through getActionType.
     */
    private final CaptureId column;
    private final String status;
    private final ActionType locator;
    private final LocalDateTime time;
    private final int count;
    private final long length;

    public OperationRecord(CaptureId column, LocalDateTime time, int count, long length, ActionType locator, String status) {
        this.column = column;
        this.time = time;
        this.count = count;
        this.length = length;
        this.locator = locator;
        this.status = status;
    }

    public CaptureId getColumn() {
        return column;
    }

    public LocalDateTime getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    public long getLength() {
        return length;
    }

    public String getStatus() {
        return status;
    }

    public ActionType getActionType() {
        return locator;
    }
}
