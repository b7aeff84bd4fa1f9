/*
 * Key stored in ActiveTaskRegistry that pairs a table name with a capture id; equals compares
 * actionId by reference and tableName by value, while hashCode hashes both fields through
 * Objects.hash.
 */
package app.storage.executor;

import java.util.Objects;

import app.capture.CaptureId;

public class TaskKey {
    final CaptureId actionId;
    final String tableName;

    public TaskKey(String tableName, CaptureId actionId) {
        this.actionId = actionId;
        this.tableName = tableName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TaskKey other = (TaskKey) obj;
        return actionId == other.actionId && tableName.equals(other.tableName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(actionId, tableName);
    }
}
