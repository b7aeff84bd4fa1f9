/*
 * Abstract base for non-terminal expression nodes; the given value is passed straight to
 * Expression.
 */
package t3.utils.query.tree;

/**
 * Non-terminal nodes.
 */
public abstract class NonTerminalExpression extends Expression {

	public NonTerminalExpression(Object value) {
		super(value);
	}

}
