package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Built from a plain ExpressionContext via copyContextFrom.
 */
public class AwaitExpressionContext extends ExpressionContext {
	public TerminalNode getBreakToken() { return getToken(119, 0); }
	/**
	 * Returns the first ExpressionContext child, subclasses included, or null when there is none.
	 */
	public ExpressionContext getLabel() {
		return getRuleContext(ExpressionContext.class,0);
	}
	public AwaitExpressionContext(ExpressionContext ctx) { copyContextFrom(ctx); }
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
	public ExpressionContext getSingleExpression() { return getRuleContext(ExpressionContext.class,0); }
}
