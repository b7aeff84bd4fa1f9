package t3.compare.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Passes events of the source tree on to the tab
 */
class SourceTreeEventListener implements Listener {
    final ComparisonTab owner;

    SourceTreeEventListener(ComparisonTab at) {
        owner = at;
    }

    @Override
    public void handleEvent(Event event) {
        // Events are always coloured as source-tree items.
        owner.colorTreeItem(SourceLabelProvider.SourceTree, event);
    }
}
