/*
 * Refreshes the pipeline panel's stage viewer entry for a tree node when it is expanded or
 * collapsed. The update is posted asynchronously through SwtUtils.asyncExecIfAlive using the event
 * item's data.
 */
package app.utils;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;

import t3.utils.widgets.SwtUtils;

class TreeRefreshListener extends TreeAdapter {
    final PipelinePanel owner;

    TreeRefreshListener(PipelinePanel panel) {
        owner = panel;
    }

    public void treeCollapsed(TreeEvent e) {
        SwtUtils.asyncExecIfAlive(e.item, (Runnable) () -> owner.stageViewer.update(e.item.getData(), null));
    }

    public void treeExpanded(TreeEvent e) {
        SwtUtils.asyncExecIfAlive(e.item, (Runnable) () -> owner.stageViewer.update(e.item.getData(), null));
    }
}
