package t3.utils.query.tree;

/**
 * Non-terminal nodes.
 */
public abstract class Node2 extends Expression {

	/**
	 * Aggregates pass their argument expression here, and it is read back through getWrappedValue.
	 */
	public Node2(Object value) {
		super(value);
	}

}
