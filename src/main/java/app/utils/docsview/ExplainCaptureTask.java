/*
 * Database task that stores the collection's document count in slot 0 of a one-element array
 * supplied by the caller, so that a task running later can read it.
 */
package app.utils.docsview;

import t3.utils.mapping.aggregate.CollectionInfo;
import t3.utils.task.AbstractDbTask;

class ExplainCaptureTask extends AbstractDbTask {
final long[] resultHolder;
final CollectionInfo collectionInfo;
final MongoDocumentEditor editor;

ExplainCaptureTask(
  MongoDocumentEditor editor,
  long[] resultHolder,
  CollectionInfo collectionInfo) {
    this.editor = editor;
    this.resultHolder = resultHolder;
    this.collectionInfo = collectionInfo;
}

@Override
public void doExecute() {
    this.resultHolder[0] = this.collectionInfo.count();
}
}
