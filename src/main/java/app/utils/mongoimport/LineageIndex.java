package app.utils.mongoimport;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;

/**
 * Parent links of a node tree, built once from the tree as it is: which object holds a node,
 * which collection node encloses it, and which datasets are visible there.
 */
public class LineageIndex {

	/** node -> the node that holds it (object or collection node) */
	private final Map<TreeNode, TreeNode> parents = new IdentityHashMap<>();
	/** collection -> its collection node */
	private final Map<NodeState, CollectionNode> owners = new IdentityHashMap<>();

	/**
	 * Later changes to the tree are not seen; build a new index after editing it.
	 */
	public LineageIndex(NodeTree tree) {
		// The root is stored with a null parent.
		index(tree.getRoot(), null);
	}

	private void index(TreeNode node, TreeNode parent) {
		if (node == null) {
			return;
		}
		// Keyed by identity, so equal but distinct nodes keep separate parents.
		parents.put(node, parent);
		if (node instanceof CollectionNode) {
			// A collection reached from two collection nodes keeps only the last one indexed.
			owners.put(((CollectionNode) node).getCollection(), (CollectionNode) node);
			// The content of a collection node gets the collection node as parent, so parentOf
			// returns null for it.
			index(((CollectionNode) node).getChild(), node);
		} else if (node instanceof ObjectNode) {
			for (Pair<String, TreeNode> field : ((ObjectNode) node).getFieldEntries()) {
				index(field.getValue(), node);
			}
		}
	}

	/**
	 * The object whose field the node is; null for the content of a collection node or a node not
	 * in the tree.
	 */
	public ObjectNode parentOf(TreeNode node) {
		final TreeNode parent = parents.get(node);
		return parent instanceof ObjectNode ? (ObjectNode) parent : null;
	}

	/**
	 * The collection of the nearest collection node that holds the node; a collection node is its
	 * own nearest collection.
	 */
	public NodeState nearestCollectionOf(TreeNode node) {
		TreeNode current = node;
		// Walks up until a collection node or past the root; null when no collection node encloses
		// the node.
		while (current != null && !(current instanceof CollectionNode)) {
			current = parents.get(current);
		}
		return current == null ? null : ((CollectionNode) current).getCollection();
	}

	/**
	 * The collection that encloses the given one; null for the root collection.
	 */
	public NodeState parentCollectionOf(NodeState collection) {
		final CollectionNode owner = owners.get(collection);
		if (owner == null) {
			return null;
		}
		// Starts from the owner's parent, so the collection itself is skipped and the next
		// enclosing one is found.
		return nearestCollectionOf(parents.get(owner));
	}

	/**
	 * The datasets visible from a collection: its own main and related datasets, then those of
	 * each enclosing collection up to the root.
	 */
	public List<Dataset> collectNames(NodeState collection) {
		final List<Dataset> result = new ArrayList<>();
		NodeState current = collection;
		while (current != null) {
			// Example: for collection C nested in root R, the result is C's main dataset, C's
			// related datasets, then R's main and related datasets.
			result.add(current.getMainDataset());
			for (FieldMapping relation : current.getOneToOneRelations()) {
				result.add(relation.getDataset());
			}
			current = parentCollectionOf(current);
		}
		return result;
	}
}
