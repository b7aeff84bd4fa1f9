package app.utils.mongoimport;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of the tree that maps SQL datasets onto a document: a collection node (the root or a
 * nested array of documents read from a dataset), an object with named fields, or a field read
 * from a dataset column.
 */
public abstract class TreeNode {

	/**
	 * fromMap matches these exact strings, so changing one makes maps written before unreadable.
	 */
	final static String NODE_TYPE_KEY = "NODE_TYPE";
	final static String ROOT_TYPE = "ROOT";
	final static String DATASET_TYPE = "DATASET";
	final static String OBJECT_TYPE = "OBJECT";
	final static String FIELD_TYPE = "FIELD";

	/**
	 * Writes the node and everything below it; fromMap reads it back.
	 */
	public final Map toMap() {
		final Map ht = new HashMap<>();
		// The type key is written before the subclass adds its own keys, so a subclass must not
		// reuse NODE_TYPE.
		ht.put(NODE_TYPE_KEY, typeOf(this));
		toMap(ht);
		return ht;
	}

	protected abstract void toMap(Map ht);

	private static String typeOf(TreeNode node) {
		// The first matching check wins, which matters only when one node class extends another.
		if (node instanceof RootNode) {
			return ROOT_TYPE;
		} else if (node instanceof DatasetNode) {
			return DATASET_TYPE;
		} else if (node instanceof ObjectNode) {
			return OBJECT_TYPE;
		} else if (node instanceof FieldNode) {
			return FIELD_TYPE;
		}
		throw new UnsupportedOperationException("Unknown node type: " + node.getClass().getName());
	}

	/**
	 * An unknown or missing type throws UnsupportedOperationException.
	 */
	static TreeNode fromMap(Map ht) {
		// A non-string value under the type key throws ClassCastException.
		final String type = (String) ht.get(NODE_TYPE_KEY);
		if (type == null) {
			throw new UnsupportedOperationException("Missing node type");
		}
		switch (type) {
			case ROOT_TYPE:
				return RootNode.fromMap4(ht);
			case DATASET_TYPE:
				return DatasetNode.fromMap3(ht);
			case OBJECT_TYPE:
				return ObjectNode.fromMap2(ht);
			case FIELD_TYPE:
				return FieldNode.fromMap1(ht);
			default:
				throw new UnsupportedOperationException("Unknown node type: " + type);
		}
	}
}
