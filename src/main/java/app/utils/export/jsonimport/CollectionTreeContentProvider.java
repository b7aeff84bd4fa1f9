/*
 * Tree content provider over ImportNode objects. The viewer input is a Collection whose elements
 * become the roots, and parent, child and has-children queries go to each node.
 */
package app.utils.export.jsonimport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

// Content provider responsible for populating the collection tree viewer
public class CollectionTreeContentProvider implements ITreeContentProvider {
	public Object[] getElements(Object inputElement) {
		return ((Collection) inputElement).toArray();
	}

	@Override
	public Object[] getChildren(Object element) {
		ImportNode sp = (ImportNode) element;
		// The children are copied into a new list before sorting by getOriginalName, so the node's
		// own child list is never reordered.
		List childrenList = new ArrayList(sp.getChildren());
		childrenList.sort(Comparator.comparing(ImportNode::getOriginalName));
		return childrenList.toArray();
	}

	public Object getParent(Object element) {
		ImportNode sp = (ImportNode) element;
		return sp.getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		ImportNode sp = (ImportNode) element;
		return sp.hasChildren();
	}

}
