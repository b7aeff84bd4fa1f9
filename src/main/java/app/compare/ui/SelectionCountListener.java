package app.compare.ui;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Tree;

/**
 * Selection changed listener that tells the consumer whether anything is selected in the source tree of the panel.
 */
class SelectionCountListener implements ISelectionChangedListener {
	/**
	 * Consumer that receives whether any items are selected, to enable the button when needed
	 */
	final Consumer consumer;
	/**
	 * Outer panel reference
	 */
	final DocumentComparePanel panel;

	/**
	 * The consumer is raw, and it receives a Boolean.
	 */
	SelectionCountListener(DocumentComparePanel outer, Consumer action) {
		this.panel = outer;
		this.consumer = action;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent evt) {
		// Only the source tree is checked, whatever view raised the event.
		Tree tree = panel.sourceView.getTreeView().getTree();
		// Sends true when at least one item is selected, otherwise false.
		consumer.accept(tree.getSelectionCount() > 0);
	}
}
