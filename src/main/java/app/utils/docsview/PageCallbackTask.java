package app.utils.docsview;

import java.util.function.BiConsumer;

import t3.utils.explain.ExplainDocument;
import t3.utils.task.BaseTask;

/**
 * Hands the plan of an explain run, or its error, to the caller on the UI thread. The plan is read
 * from slot 0 of the array the explain task filled.
 */
class PageCallbackTask extends BaseTask {
	final MongoDocumentEditor editor;
	final BiConsumer callback;
	final ExplainDocument[] result;

	PageCallbackTask(MongoDocumentEditor editor, BiConsumer callback, ExplainDocument[] result) {
		this.editor = editor;
		this.callback = callback;
		this.result = result;
	}

	@Override
	public void run() {
		// On error the plan passed is null and result[0] is not read. The error is always passed
		// as the second argument.
		callback.accept(hasError() ? null : result[0], getError());
	}
}
