/*
 * Supplies tree children from each node's CompletableFuture, returning a loading placeholder until
 * the future completes. While a future is pending, getElements registers a callback that refreshes
 * that element on the UI thread. The refresh calls getElements again, which then returns wrapped
 * results or an error item for a failed future. The first finished load, success or failure,
 * completes the owner's loadedFuture. inputChanged must have stored the viewer before a pending
 * future completes, since the callback uses it.
 */
package app.utils.gui;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.SwtUtils;

class LazyTreeContentProvider implements ITreeContentProvider {

	private TreeViewer treeViewer;
	final TreeComposite owner;

	LazyTreeContentProvider(TreeComposite owner) {
		super();
		this.owner = owner;
		this.treeViewer = null;
	}

	@Override
	public Object[] getElements(Object o) {
		TreeNodeWrapper item = (TreeNodeWrapper) o;
		CompletableFuture<List<ItemSource>> requestFuture = item.node.getFuture();

		if (requestFuture.isDone()) {
			try {
				// New wrappers are made on every call, each with the requesting item as parent.
				var array = requestFuture.get().stream().map(child -> new TreeNodeWrapper(child, item)).toArray();

				if (!owner.loadedFuture.isDone()) {
					owner.loadedFuture.complete(null);
				}
				return array;
			} catch (ExecutionException ex) {

				if (!owner.loadedFuture.isDone()) {
					owner.loadedFuture.complete(null);
				}

				// A failed request shows a single ErrorItem carrying the underlying cause.
				return new LazyTreeItem[] {new ErrorItem(item, ex.getCause())};
			} catch (InterruptedException e) {
				// this shouldn't happen
				Logger.error(e);
				return null;
			}
		} else {
			// Captured now because the completion callback may run on a background thread, where
			// Display.getCurrent() is null.
			Display display = Display.getCurrent();
			// Each call made while the future is pending adds one more callback, and each of them
			// refreshes the element.
			requestFuture.whenComplete((items, err) -> {
				display.asyncExec(() -> {
					if (!SwtUtils.isWidgetDisposedOrNull(treeViewer.getTree())) {
						// Redraw is turned off during the refresh and turned back on in finally,
						// even if the refresh throws.
						treeViewer.getTree().setRedraw(false);
						try {
							treeViewer.refresh(o);
						} finally {
							treeViewer.getTree().setRedraw(true);
						}
					}
				});
			});

			return new LazyTreeItem[] {new LoadingPlaceholder(item)};
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		treeViewer = (TreeViewer) viewer;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Children use the same future logic, so roots and nested nodes load alike.
		return getElements(parentElement);
	}

	@Override
	public Object getParent(Object element) {
		if (element == null) {
			return null;
		}

		return ((LazyTreeItem) element).parent;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Expandability comes from isActive, not from loaded children, so a node can show as
		// expandable before its request finishes.
		return ((LazyTreeItem) element).isActive();
	}
}
