package app.utils.mongoimport;

/**
 * A node that reads documents from datasets: the root of the tree, or an array nested in a
 * document whose elements come from a dataset joined to the enclosing one. The NodeState holds
 * the datasets and joins; the child describes what each row becomes.
 */
public abstract class CollectionNode extends TreeNode {

	private NodeState collection;
	private TreeNode child;

	protected CollectionNode(NodeState collection) {
		this.collection = collection;
	}

	public NodeState getCollection() {
		return collection;
	}

	/**
	 * Replaces the datasets and joins; the content is kept.
	 */
	public void replaceCollection(NodeState collection) {
		this.collection = collection;
	}

	public TreeNode getChild() {
		return child;
	}

	public void setChild(TreeNode child) {
		this.child = child;
	}
}
