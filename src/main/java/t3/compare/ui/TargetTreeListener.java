package t3.compare.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Forwards target tree events to the comparison tab.
 */
class TargetTreeListener implements Listener {

	final ComparisonTab owner;

	TargetTreeListener(ComparisonTab comparisonTab) {
        owner = comparisonTab;
    }

	@Override
	public void handleEvent(Event e) {
		// Tags the event as coming from the target tree, so the shared coloring code knows which
		// side to use.
		owner.colorTreeItem(SourceLabelProvider.TargetTree, e);
	}
}
