/*
 * Context-menu action that collapses one stack trace node in the monitor's tree, together with
 * every expanded node below it.
 */
package t3.utils.aq.nativeres;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseSubtreeListener extends SelectionAdapter {

    final StackTraceNode node;
    final NativeResourceMonitor dialog;

    CollapseSubtreeListener(NativeResourceMonitor dialog, StackTraceNode node) {
        this.dialog = dialog;
        this.node = node;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
        // Redraw is switched off so the tree repaints once after the collapse, and the finally
        // block turns it back on even if collapsing throws.
        dialog.treeViewer.getTree().setRedraw(false);
        try {
            dialog.treeViewer.collapseToLevel(node, TreeViewer.ALL_LEVELS);
        } finally {
            dialog.treeViewer.getTree().setRedraw(true);
        }
    }
}
