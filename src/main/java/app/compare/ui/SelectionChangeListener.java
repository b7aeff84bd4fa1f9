/*
 * Selection listener that passes the callback true when the target tree has at least one selected
 * item and false otherwise, whichever viewer raised the event.
 */
package app.compare.ui;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

@SuppressWarnings("rawtypes")
class SelectionChangeListener implements ISelectionChangedListener {

	final DocumentComparePanel tree;
	final Consumer callback;

	SelectionChangeListener(DocumentComparePanel tree, Consumer callback) {
		this.tree = tree;
	    this.callback = callback;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
	    callback.accept(this.tree.targetView.getTreeView().getTree().getSelectionCount() > 0);
	}
}
