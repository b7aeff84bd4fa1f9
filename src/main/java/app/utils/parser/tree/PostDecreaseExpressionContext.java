package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node for the PostDecreaseExpression alternative of SingleExpressionContext in the shell script grammar.
 */
public class PostDecreaseExpressionContext extends SingleExpressionContext {
	/**
	 * Null when the operand expression is missing.
	 */
	public SingleExpressionContext getSingleExpression() {
		return getRuleContext(SingleExpressionContext.class,0);
	}
	/**
	 * Returns only the first type-20 token, or null.
	 */
	public TerminalNode getMinusMinus() { return getToken(20, 0); }
	/**
	 * copyFrom takes over the parent, invoking state and start and stop tokens of the generic node
	 * the parser built first.
	 */
	public PostDecreaseExpressionContext(SingleExpressionContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterPostDecreaseExpression(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitPostDecreaseExpression(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A generic visitor gets the visitChildren aggregate instead of a decrement-specific
		// result.
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor<? extends T>)visitor).visitPostDecreaseExpression(this);
		else return visitor.visitChildren(this);
	}
}
