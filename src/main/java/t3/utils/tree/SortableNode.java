package t3.utils.tree;

/**
 * A tree node ordered among its siblings by a key of its own rather than by its label.
 */
public interface SortableNode {
	/**
	 * @return The key compared with the sibling's key by the viewer comparator.
	 */
	String getSortKey();
}
