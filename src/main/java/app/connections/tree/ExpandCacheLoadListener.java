/*
 * Restores the tree's saved expansion state once item events from the connection tree provider
 * supply it, then stops listening. initStore registers the callback only when expandOnLoad is set.
 * Later it is removed on tree disposal or when an event arrives after the expansion was restored.
 * While no shared expansion exists, each event is passed to onItemChanged; when that produces one,
 * the expanded nodes are restored on the viewer's control thread.
 */
package app.connections.tree;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.actions.ExpandedNodeStore;
import app.utils.state.StatefulObject;
import t3.utils.widgets.SwtUtils;

class ExpandCacheLoadListener extends ExpandedNodeStore {

    final boolean expandOnLoad;
    final ConnectionTreeProvider owner;

    ExpandCacheLoadListener(final ConnectionTreeProvider owner,final TreeViewer treeViewer, final List expandedKeys,
                            final String storeId, final boolean expandOnLoad) {
        super(treeViewer, expandedKeys, storeId);
        this.owner = owner;
        this.expandOnLoad = expandOnLoad;
    }

    @Override
    public void onItemEvent(final SharedFolderNode event, final String id) {
        // An event with neither a node nor an id carries nothing to record, so it is dropped.
        if (event == null && id == null) {
            return;
        } else {
            // ignore events while a state is active
            if (StatefulObject.currentState() != null) return;

            if (hasSharedExpansion()) {
                // already loaded: stop listening
                clearCache();
                owner.removeChangeListener(itemCallback);
                Logger.debug("Removed listener to load expand node cache, loaded successfully.");
            } else {
                onItemChanged(event, id);

                if (hasSharedExpansion()) {
                    // Tree changes run on the viewer's control, and redraw is switched off around
                    // the restore so expansions are not painted node by node.
                    SwtUtils.runOnViewerControl(owner.viewer, () -> {
                        owner.viewer.getTree().setRedraw(false);
                        restoreShared(owner.viewer);
                        owner.viewer.getTree().setRedraw(true);
                    });
                }
            }
        }
    }

    @Override
    public void initStore() {
        if (!expandOnLoad) return;

        owner.addChangeListener(itemCallback);
        // The dispose hook unregisters the callback even when the listener never reaches its
        // loaded state.
        owner.viewer.getTree().addDisposeListener(__ -> owner.removeChangeListener(itemCallback));
    }

}
