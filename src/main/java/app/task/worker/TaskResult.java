/*
 * Carries the change log and per-document pairs from process back to BaseTask.run.
 */
package app.task.worker;

import app.history.DiffSet;
import app.restore.model.DocumentPairCache;

class TaskResult
{
    final DiffSet changes;
    final DocumentPairCache stats;

    public TaskResult(DiffSet changes, DocumentPairCache stats)
    {
        this.changes = changes;
        this.stats = stats;
    }
}
