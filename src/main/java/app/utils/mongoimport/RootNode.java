/*
 * Collection root whose content must be an ObjectNode: setChild enforces the type, and getChild
 * returns the same child through getRootContent. It serializes like DatasetNode, under "context"
 * and "content", but reads the content back with ObjectNode.fromMap2.
 */
package app.utils.mongoimport;

import java.util.Map;

/**
 * Custom root type for the tree diagram describing a document collection
 */
public final class RootNode extends CollectionNode {

	RootNode(NodeState collection) {
		super(collection);
	}

	public ObjectNode getRootContent() {
		return (ObjectNode) super.getChild();
	}

	@Override
	public void setChild(TreeNode child) {
		// null also fails instanceof, so only an actual ObjectNode gets through.
		if (!(child instanceof ObjectNode)) {
			throw new IllegalArgumentException("The root node can only receive an object as content");
		}
		super.setChild(child);
	}

	@Override
	protected void toMap(Map ht) {
		ht.put("context", getCollection().toMap());
		ht.put("content", getRootContent() == null ? null : getRootContent().toMap());
	}

	static RootNode fromMap4(Map ht) {
		final RootNode context = new RootNode(NodeState.fromMap((Map) ht.get("context")));
		if (ht.get("content") == null) {
			context.setChild(null);
		} else {
			context.setChild(ObjectNode.fromMap2((Map) ht.get("content")));
		}
		return context;
	}

	@Override
	public TreeNode getChild() {
		return getRootContent();
	}
}
