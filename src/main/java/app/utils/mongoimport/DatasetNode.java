/*
 * Tree root that stores its NodeState under "context" and its optional child under "content", and
 * rebuilds both from such a map. Unlike RootNode, it accepts any TreeNode child, which is read
 * back through TreeNode.fromMap.
 */
package app.utils.mongoimport;

import java.util.Map;

/**
 * Custom root type for the tree diagram describing a document collection
 */
public final class DatasetNode extends CollectionNode {

	public DatasetNode(NodeState collection) {
		super(collection);
	}

	@Override
	protected void toMap(Map ht) {
		ht.put("context", getCollection().toMap());
		ht.put("content", getChild() == null ? null : getChild().toMap());
	}

	static DatasetNode fromMap3(Map ht) {
		final DatasetNode context = new DatasetNode(NodeState.fromMap((Map) ht.get("context")));
		if (ht.get("content") == null) {
			context.setChild(null);
		} else {
			context.setChild(TreeNode.fromMap((Map) ht.get("content")));
		}
		return context;
	}
}
