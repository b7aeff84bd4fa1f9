package t3.utils.tree;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Tree viewer that asks {@link #filter(TreeItem)} whether an element that already has an item in
 * the tree stays visible; subclasses narrow the rule, the base viewer shows every element.
 */
public class BaseTreeViewer extends TreeViewer {

	public BaseTreeViewer(Composite parent) {
		super(parent);
		addItemFilter();
	}

	public BaseTreeViewer(Composite parent, int style) {
		super(parent, style);
		addItemFilter();
	}

	public BaseTreeViewer(Tree tree) {
		super(tree);
		addItemFilter();
	}

	/**
	 * Every constructor calls this, so filter(TreeItem) is consulted however the viewer is built.
	 */
	private void addItemFilter() {
		addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Elements without an item yet are shown; the next refresh judges their item.
				Widget item = findItem(element);
				// Anything that is not a TreeItem, null included, is let through.
				return !(item instanceof TreeItem) || BaseTreeViewer.this.filter((TreeItem) item);
			}
		});
	}

	/**
	 * Refreshes each of the elements and the subtree below it.
	 * 
	 * @param elements      Elements to refresh.
	 * @param updateLabels  Whether the labels of existing items are updated too.
	 */
	public void refreshElements(Object[] elements, boolean updateLabels) {
		// Each element is refreshed separately, in array order; an empty array refreshes nothing.
		for (Object element : elements) {
			refresh(element, updateLabels);
		}
	}

	/**
	 * @param item Tree item of an element.
	 * @return Whether the element of the item is shown.
	 */
	public boolean filter(TreeItem item) {
		// Subclasses override this to hide items. The rule is applied again on each refresh.
		return true;
	}
}
