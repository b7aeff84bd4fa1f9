package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Built from a plain SingleExpressionContext via copyContextFrom.
 */
public class AwaitExpressionContext extends SingleExpressionContext {
	/**
	 * getBreakToken and getAwait both read token type 119 and return the same node or null.
	 */
	public TerminalNode getBreakToken() { return getToken(119, 0); }
	/**
	 * Returns the first SingleExpressionContext child, subclasses included, or null when there is none.
	 */
	public SingleExpressionContext getLabel() {
		// getSingleExpression returns the same child as this getter.
		return getRuleContext(SingleExpressionContext.class,0);
	}
	public AwaitExpressionContext(SingleExpressionContext ctx) { copyContextFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterAwaitExpressionContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitAwaitExpressionContext(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor)visitor).visitAwaitExpression(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getAwait() { return getToken(119, 0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
