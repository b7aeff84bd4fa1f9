/*
 * Completion task that passes the scan callback its event, slot 0 of a shared count array and any
 * error recorded on the task.
 */
package app.utils.docsview;

import app.utils.ScanCallback;
import t3.utils.task.BaseTask;

class ConsumerTask extends BaseTask {
final ScanCallback callback;
final DocsViewEvent event;
final long[] counts;
final MongoDocumentEditor editor;

ConsumerTask(
  MongoDocumentEditor editor,
  ScanCallback callback,
  DocsViewEvent event,
  long[] counts) {
    this.editor = editor;
    this.callback = callback;
    this.event = event;
    this.counts = counts;
}

@Override
public void run() {
    // The count is read here rather than in the constructor, so a value written into slot 0 before
    // this task runs is what the callback sees.
    this.callback.accept(this.event, this.counts[0], this.getError());
}
}
