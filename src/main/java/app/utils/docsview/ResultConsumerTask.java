/*
 * Completion task that hands the explain document in slot 0 of the shared array, together with any
 * task error, to a two-argument consumer.
 */
package app.utils.docsview;

import java.util.function.BiConsumer;

import t3.utils.explain.ExplainDocument;
import t3.utils.task.BaseTask;

class ResultConsumerTask extends BaseTask {
final BiConsumer consumer;
final ExplainDocument[] explainResult;
final MongoDocumentEditor editor;

ResultConsumerTask(
  MongoDocumentEditor editor,
  BiConsumer consumer,
  ExplainDocument[] explainResult) {
    this.editor = editor;
    this.consumer = consumer;
    this.explainResult = explainResult;
}

@Override
public void run() {
    this.consumer.accept(this.explainResult[0], this.getError());
}
}
