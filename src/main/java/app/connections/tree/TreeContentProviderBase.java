package app.connections.tree;

import java.util.ArrayList;
import java.util.Collections;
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
}
