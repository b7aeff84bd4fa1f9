package t3.utils.gui.proxy;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import t3.utils.gui.preferences.SettingsNode;

/**
 * Shows the nodes the current search found, by keyword or by a match on their page, with the nodes
 * below them and the nodes on the way to them.
 */
class NodeFilter extends ViewerFilter {

    /**
     * Read on every select call, so the filter follows the dialog's current search results
     * whenever the viewer is refreshed.
     */
    final PreferencesDialog owner;

    NodeFilter(PreferencesDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        return isShown((SettingsNode) element);
    }

    /**
     * A node is shown when it or any ancestor was found, so a found node keeps its whole subtree.
     * It is also shown when any descendant is shown, which keeps the path down to it.
     */
    private boolean isShown(SettingsNode node) {
        for (SettingsNode n = node; n != null; n = n.getParent()) {
            if (owner.visibleItems.contains(n) || owner.matchedPanels.contains(n.getPage())) {
                return true;
            }
        }
        for (Object child : node.getChildren()) {
            if (isShown((SettingsNode) child)) {
                return true;
            }
        }
        return false;
    }
}
