package t3.utils.antlr.context;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labelled alternative of the ExprContext expression rule; it carries no getRuleIndex of its
 * own.
 */
public class NullCheckExprContext extends ExprContext {
	/**
	 * Returns the first nested ExprContext child, which may itself be another alternative.
	 */
	public ExprContext getExpr() {
		return getRuleContext(ExprContext.class,0);
	}
	/**
	 * Returns only the first type 95 terminal; null when the check has none.
	 */
	public TerminalNode getNotToken() { return getToken(95, 0); }
	/**
	 * Types 105, 104 and 106 are each read at index 0, and any of them may be null.
	 */
	public TerminalNode getLeftToken() { return getToken(105, 0); }
	public TerminalNode getEqualsToken() { return getToken(104, 0); }
	public TerminalNode getRightToken() { return getToken(106, 0); }
	/**
	 * copyFrom moves the parent, invoking state, start and stop and the children from the generic
	 * context into this labelled node.
	 */
	public NullCheckExprContext(ExprContext context) { copyFrom(context); }
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterNullCheckExpr(this);
	}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitNullCheckExpr(this);
	}
	/**
	 * The raw parameter still overrides the generic accept through erasure; callers receive
	 * Object.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		// Visitors that are not ParseVisitor visit the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitNullCheckExpr(this);
		else return visitor.visitChildren(this);
	}
}
