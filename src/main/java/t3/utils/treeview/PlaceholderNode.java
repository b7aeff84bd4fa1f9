package t3.utils.treeview;

/**
 * A row that only shows a message, such as the note that a search stopped after too many matches.
 * It belongs to no connection and cannot be opened or edited.
 */
public class PlaceholderNode extends TreeNode {

	private final String text;

	public PlaceholderNode(String text) {
		this.text = text;
	}

	@Override
	public TreeNode getParent() {
		// With no parent, an upward walk ends here, and the qualified label is empty.
		return null;
	}

	@Override
	public String getName() {
		return text;
	}
}
