/*
 * Supplies a flat tree for a viewer: the constructor turns each pair's container resource into a
 * root, and no element has children or a parent.
 */
package app.sharing.invites;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.connections.tree.ContainerNode;
import app.connections.tree.TreeContentProviderBase;

class InvitationTreeContentProvider extends TreeContentProviderBase {
    /**
     * Pairs whose node holds no ShareItem are skipped.
     */
    public InvitationTreeContentProvider(final List<? extends Pair<ContainerNode, ?>> treeItems) {
        treeItems.forEach(pair -> {
            final ContainerNode node = pair.getFirst();
            final ShareItem shareItem = node.getResource();
            if (shareItem == null) {
                return;
            }
            roots.add(shareItem.wrapInNode(null));
        });
    }

    /**
     * Only a List input yields elements; any other input, null included, gives an empty array.
     */
    public Object[] getElements(final Object inputElement) {
        if (inputElement instanceof List<?>) {
            return ((List<?>) inputElement).toArray();
        }
        return new Object[]{};
    }

    @Override
    public Object[] getChildren(final Object parentElement) {
        return new Object[]{};
    }

    public Object getParent(final Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(final Object element) {
        return false;
    }
}
