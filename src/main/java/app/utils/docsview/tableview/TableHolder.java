package app.utils.docsview.tableview;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Keeps a stack of table nodes for the current column path and remembers the children of the last node.
 */
public final class TableHolder<T extends TableNode> implements AutoCloseable {

	/**
	 * The last entry is the top of the stack; push compares the stack size with the column's
	 * breadcrumb count.
	 */
	private final List<T> nodes = new ArrayList<>();
	/**
	 * Keyed by the identity of the column source, so equal but distinct sources keep separate
	 * entries.
	 */
	private final Map savedChildren = new IdentityHashMap();
	private TableNodeFactory<T> factory;
	
	/**
	 * Releases all nodes and the reference to the factory. The holder must not be used after this.
	 */
	@Override
	public void close() {
		// Pops one node at a time so the factory releases each node, top first.
		while (!nodes.isEmpty()) {
			pop();
		}
		factory = null;
	}

	public TableHolder(TableNodeFactory<T> factory) {
		Preconditions.checkNotNull(factory);
		this.factory = factory;
	}

	/**
	 * Returns a copy of the current node stack.
	 * @return a list of the nodes, the last one on top.
	 */
	public List<T> getNodes() {
		return nodes.stream().collect(Collectors.toList());
	}
	
	public Optional<T> peek() {
		if (nodes.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(nodes.get(nodes.size() - 1));
	}
	
	/**
	 * Shows the given column, reusing the last node when possible.
	 * @param column the new {@link DrillDownLevel}; must not be null.
	 */
	public void push(DrillDownLevel column) {
		Preconditions.checkNotNull(column);
		boolean restoreChildren = false;
		// Records the current top's children under its source before any pop, so a later push back
		// to that source can restore them.
		saveChildren();
		// When the selected column becomes less deep, pop nodes until the sizes match.
		int levelRef = column.getBreadcrumbs().size();
		while (levelRef < nodes.size()) {
			pop();
			restoreChildren = true;
		}
		
		// When the sizes match, try to reuse the last node; if that succeeds, we are done.
		if (levelRef == nodes.size()) {
			if (peek().isPresent()) {
				if (factory.showIfMatching(peek().get(), column)) {
					factory.showView(peek().get());
					// Children are restored only after at least one pop, that is, when moving to a
					// shallower level.
					if (restoreChildren) {
						restoreSavedChildren();
					}
					return;
				} else {
					peek().get().getMarker();
				}
			}
			// With an empty stack at depth zero this pop does nothing; otherwise it drops a top
			// node that could not be updated.
			pop();
		}
		T node = factory.createView(column);
		nodes.add(node);
		factory.showView(node);
		if (restoreChildren) {
			restoreSavedChildren();
		}
	}
	
	private void restoreSavedChildren() {
		peek().ifPresent(n -> {
			Object key = n.getDataSource().getSource();
			List children = (List)savedChildren.getOrDefault(key, null);
			if (children != null) {
				n.selectDocuments(children);
			}
		});
	}
	
	public void saveChildren() {
		peek().ifPresent(n -> {
			List children = n.getSelectedDocumentsView();
			Object key = n.getDataSource().getSource();
			// An empty child list removes the entry instead of storing it, so a restore never
			// applies an empty list.
			if (children.isEmpty()) {
				savedChildren.remove(key);
			} else {
				savedChildren.put(key, children);
			}
		});
	}
	
	public void clearSavedChildren() {
		savedChildren.clear();
	}
	
	private void pop() {
		if (nodes.isEmpty()) {
			return;
		}
		// Every removed node goes back to the factory.
		factory.disposeView(nodes.remove(nodes.size() - 1));
	}
}
