package app.connections.tree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Common base for the connection tree content providers; holds the root nodes.
 */
public abstract class TreeContentProviderBase implements ITreeContentProvider {
    /**
     * The list is synchronized, but iterating it still needs a lock on the list itself.
     */
    protected final List roots = Collections.synchronizedList(new ArrayList());

    public List getRoots() {
        return roots;
    }

    /**
     * Every node of the tree: the roots and all nodes under them.
     */
    public List<TreeNode> getAllNodes() {
        final List<TreeNode> all = new ArrayList<>();
        final Deque<Object> pending;
        synchronized (roots) {
            pending = new ArrayDeque<>(roots);
        }
        while (!pending.isEmpty()) {
            final Object next = pending.pop();
            if (next instanceof TreeNode) {
                all.add((TreeNode) next);
                pending.addAll(((TreeNode) next).getChildNodes());
            }
        }
        return all;
    }
}
