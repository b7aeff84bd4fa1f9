package t3.compare.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Paints the items of the source or target tree when the theme draws the trees.
 */
class TreePaintListener implements Listener {

	final ComparisonTab owner;
	final SourceLabelProvider origin;

	TreePaintListener(ComparisonTab owner, SourceLabelProvider origin) {
		this.owner = owner;
		this.origin = origin;
	}

	@Override
	public void handleEvent(Event event) {
		// Runs for each paint event; origin tells the owner which tree's item is being drawn.
		owner.paintTreeItem(origin, event);
	}
}
