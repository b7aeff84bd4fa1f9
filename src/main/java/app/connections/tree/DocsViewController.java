package app.connections.tree;

/**
 * A tree node that hands itself to an ElementVisitor when the tree dispatches one to it.
 */
public interface DocsViewController {

	void accept(ElementVisitor visitor);
}
