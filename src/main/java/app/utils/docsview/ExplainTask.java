/*
 * Database task that runs an explain in the chosen action mode against a collection and puts the
 * resulting document in slot 0 of a shared one-element array. It logs the request and the
 * described result at debug level.
 */
package app.utils.docsview;

import org.pmw.tinylog.Logger;

import t3.utils.explain.ActionMode;
import t3.utils.explain.ExplainDocument;
import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.task.AbstractDbTask;

class ExplainTask extends AbstractDbTask {
final ActionMode explainTarget;
final CollectionInfo collectionInfo;
final ExplainDocument[] explainResult;
final MongoDocumentEditor editor;

ExplainTask(
  MongoDocumentEditor editor,
  ActionMode explainTarget,
  CollectionInfo collectionInfo,
  ExplainDocument[] explainResult) {
    this.editor = editor;
    this.explainTarget = explainTarget;
    this.collectionInfo = collectionInfo;
    this.explainResult = explainResult;
}

@Override
public void doExecute() {
    Logger.debug(String.format(">>> running explain(%s) for %s", this.explainTarget, this.collectionInfo));
    // The array slot is the only way the result leaves this task, and a later consumer reads index
    // 0.
    this.explainResult[0] = this.collectionInfo.explain(this.explainTarget);
    Logger.debug("<<< returned explain\n" + this.explainResult[0].describe());
}
}
