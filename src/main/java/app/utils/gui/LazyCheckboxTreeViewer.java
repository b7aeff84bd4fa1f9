/*
 * A checkbox tree viewer that builds child items only on demand and wraps slow work in a busy
 * cursor. createChildren swaps dummy children for real items, and internalExpandToLevel expands
 * level by level through it. Before a refresh, an expanded item whose only child is a placeholder
 * gets real children, so the refresh sees them. Expansion, refresh and subtree checks also turn
 * tree redraw off until they finish.
 */
package app.utils.gui;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class LazyCheckboxTreeViewer extends CheckboxTreeViewer {
	private boolean treePathContent;

	public LazyCheckboxTreeViewer(Tree tree) {
		super(tree);
		// Hash lookup maps elements to items through equals and hashCode, so these must stay
		// consistent for displayed elements.
		setUseHashlookup(true);
	}

	@Override
	 public void setContentProvider(IContentProvider contentProvider) {
		super.setContentProvider(contentProvider);
		// Remembered so that child lookup can pass a full tree path when the provider works with
		// paths.
		treePathContent = contentProvider instanceof ITreePathContentProvider;
	}

	 /**
	  * An item with no data is a placeholder that stands in for children not yet built.
	  */
	 public boolean isPlaceholder(TreeItem item) {
		return item.getData() == null;
	}

	 protected void createChildren(Widget widget) {
		boolean oldBusy = isBusy();
		setBusy(true);
		try {

			Item[] children = getChildren(widget);
			// If the first child already has data, the children are built and nothing changes.
			if (children != null && children.length > 0 && children[0].getData() != null) {
				return;
			}

			// Otherwise every existing child is unlinked from its element if needed and then
			// disposed, before rebuilding.
			if (children != null) {
				for (Item item : children) {
					if (item.getData() != null) {
						disassociate(item);	
						Assert.isTrue(item.getData() == null,
								"Second or later child is non -null"); //$NON-NLS-1$						
					}
					item.dispose();
				}
			}
				
			Object data = widget.getData();
			if (data != null) {
				Object[] sortedChildren;
				if (treePathContent && widget instanceof Item) {
					sortedChildren = getSortedChildren(getTreePathFromItem((Item) widget));
				} else {
					sortedChildren = getSortedChildren(data);
				}
				// Each element is inserted at index 0, so walking the sorted list backwards leaves
				// the items in sorted order. For A, B, C, inserting C, then B, then A gives A, B,
				// C.
				for (Object element : Lists.reverse(Arrays.asList(sortedChildren))) {
					createTreeItem(widget, element, 0);
				}
			}
		} finally {
			// Restores the earlier busy flag even on the early return or on an exception.
			setBusy(oldBusy);
		}

	}
	
	 private boolean hasChildren(Item item, Object data) {
		Object element = data;
		if (treePathContent) {
			element = getTreePathFromItem(item);
		}
		return isExpandable(element);
	}

	@Override
	 protected void internalExpandToLevel(Widget widget, int level) {
		// A level of 0 or below does nothing, while ALL_LEVELS recurses with no limit.
		if (level != ALL_LEVELS && level <= 0) {
			return;
		}
		Object data= widget.getData();
		if (widget instanceof Item && data != null) {
			// need to check hasChildren since the item may not have any children yet
			if (!hasChildren((Item) widget, data)) {
				return;
			}
		}
		createChildren(widget);

		if (widget instanceof Item) {		
			setExpanded((Item) widget, true);
		}			

		if (level == ALL_LEVELS || level > 1) {
			Item[] items = getChildren(widget);
			if (items != null) {
				// A finite level drops by one at each step down. With level 2, this widget expands
				// and each child gets level 1, which expands the child and goes no deeper.
				int newLevel = level == ALL_LEVELS ? ALL_LEVELS : level - 1;
				for (Item item : items) {
					internalExpandToLevel(item, newLevel);
				}
			}
		}
	}

	@Override
	protected void inputChanged(Object input, Object oldInput) {
		BusyIndicator.showWhile(getTree().getDisplay(), () -> super.inputChanged(input, oldInput));
	}
	
	@Override
	public void expandToLevel(Object elementOrTreePath, int level, boolean notify) {
		BusyIndicator.showWhile(getTree().getDisplay(), () -> super.expandToLevel(elementOrTreePath, level, notify));
	}
	
	@Override
	protected void handleTreeExpand(TreeEvent event) {
		BusyIndicator.showWhile(getTree().getDisplay(), () -> {
			// The finally turns redraw back on even if the expansion throws.
			getTree().setRedraw(false);
			try {
				super.handleTreeExpand(event);
			}finally {
				getTree().setRedraw(true);
			}
		});

	}
	
	private void refreshPlaceholder(Widget w) {
		if (w instanceof TreeItem) {
			TreeItem ti = (TreeItem) w;
			if (ti.getExpanded()) {
				// Only an expanded item whose sole child is a placeholder is rebuilt. It is
				// collapsed, the dummy is disposed, real children are built and the item is
				// expanded again.
				if (ti.getItemCount() == 1 && isPlaceholder(ti.getItem(0))) {
					ti.setExpanded(false);
					ti.getItem(0).dispose();
					createChildren(ti);
					ti.setExpanded(true);
				}
			}
		}
	}

	
	@Override
	protected void internalRefreshStruct(Widget widget, Object element,
			boolean updateLabels) {
		
		// The placeholder swap runs first, so the superclass refresh works on real child items.
		refreshPlaceholder(widget);

		super.internalRefreshStruct(widget, element, updateLabels);
	}

	
	@Override
	public void refresh(Object element) {
		BusyIndicator.showWhile(getTree().getDisplay(), ()-> {
			getTree().setRedraw(false);
			try {
				super.refresh(element);
			} finally {
				getTree().setRedraw(true);
			}
		});
	}
	

	@Override
	public void refresh(Object elementOrTreePath, boolean updateLabels) {
		BusyIndicator.showWhile(getTree().getDisplay(), ()-> {
			getTree().setRedraw(false);
			try {
				// For an element with no item, the lookup result is not a TreeItem, so
				// refreshPlaceholder does nothing.
				Widget w = findItem(elementOrTreePath);
				refreshPlaceholder(w);
				super.refresh(elementOrTreePath, updateLabels);
			} finally {
				getTree().setRedraw(true);
			}
		});
	}
	

	@Override
	public void setExpandedState(Object elementOrTreePath, boolean expanded) {
		BusyIndicator.showWhile(getTree().getDisplay(), ()-> {
			getTree().setRedraw(false);
			try {
				super.setExpandedState(elementOrTreePath, expanded);
			}  finally {
				getTree().setRedraw(true);
			}
		});
	}
	
	@Override
	public boolean setSubtreeChecked(Object element, boolean checked) {
		// The AtomicBoolean carries the result out of the lambda, because a lambda cannot assign a
		// local variable.
		final AtomicBoolean result = new AtomicBoolean();
		BusyIndicator.showWhile(getTree().getDisplay(), ()-> {
			getTree().setRedraw(false);
			try {
				result.set(super.setSubtreeChecked(element, checked));
			}  finally {
				getTree().setRedraw(true);
			}
		});		
		return result.get();
	}

}
