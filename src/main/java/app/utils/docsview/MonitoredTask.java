/*
 * Finishing step for a monitored operation. It stops at once if the listener is disposed or the
 * event is not the active operation. Otherwise it reports any error, may show the first task
 * message, shows the result, ends the operation and then runs the optional follow-up.
 */
package app.utils.docsview;

import app.utils.CursorResult;
import t3.utils.task.BaseTask;

class MonitoredTask extends BaseTask {
final DocsViewListener listener;
final DocsViewEvent event;
final String[] taskMessages;
final boolean showMessages;
final CursorResult refreshFlag;
final Runnable onFinish;
final MongoDocumentEditor editor;

MonitoredTask(
  MongoDocumentEditor editor,
  DocsViewListener listener,
  DocsViewEvent event,
  String[] taskMessages,
  boolean showMessages,
  CursorResult refreshFlag,
  Runnable onFinish) {
    this.editor = editor;
    this.listener = listener;
    this.event = event;
    this.taskMessages = taskMessages;
    this.showMessages = showMessages;
    this.refreshFlag = refreshFlag;
    this.onFinish = onFinish;
}

@Override
public void run() {
    if (this.listener.isDisposed()) return;
    // An event that is not the listener's active operation gets no error report, no result display
    // and no finish call.
    if (!this.listener.isActiveOperation(this.event)) return;
    if (this.hasError()) {
        this.listener.reportError("Task Monitor", this.getError());
    }
    // Only the first message is shown, and only when it is non-null and messages are enabled.
    if (this.taskMessages[0] != null && this.showMessages) {
        this.listener.showInfoDialog("Task Monitor", this.taskMessages[0]);
    }
    // This also runs after an error, so the result is shown in both cases before the operation is
    // finished.
    this.listener.showResult(this.refreshFlag, true);
    this.listener.finishOperation();
    if (this.onFinish != null) {
        this.onFinish.run();
    }
}
}
