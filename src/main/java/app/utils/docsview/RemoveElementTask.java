/*
 * Completes an element removal on the view: a disposed view ends it at once, an error is reported
 * with message, and otherwise the last element is removed when hard is set or the first when not,
 * then renumbered and announced as ELEMENT_REMOVED.
 */
package app.utils.docsview;

import app.utils.document.ArrayField;
import t3.utils.task.BaseTask;

class RemoveElementTask extends BaseTask {
	final DocsViewListener view;
	final String message;
	final boolean hard;
	final ArrayField element;
	final MongoDocumentEditor owner;

	RemoveElementTask(MongoDocumentEditor owner, DocsViewListener view, String message, boolean hard, ArrayField element) {
		this.owner = owner;
		this.view = view;
		this.message = message;
		this.hard = hard;
		this.element = element;
	}

	@Override
	public void run() {
		if (view.isDisposed()) {
			return;
		}
		
		// finishOperation below runs in both branches.
		if (hasError()) {
			view.reportError(message, getError());
			
		} else {
			// remove item
			if (hard) {
				element.removeLast();
			} else {
				element.removeFirst();
			}

			element.renumber();
			view.notifyChange(element, ChangeKind.ELEMENT_REMOVED);
		}

		view.finishOperation();
	}
}
