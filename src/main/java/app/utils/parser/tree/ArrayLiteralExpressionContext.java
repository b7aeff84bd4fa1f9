package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node for the ArrayLiteralExpression alternative of SingleExpressionContext in the shell script grammar.
 */
public class ArrayLiteralExpressionContext extends SingleExpressionContext {
	public ArrayLiteralContext getArrayLiteral() {
		return getRuleContext(ArrayLiteralContext.class,0);
	}
	/**
	 * copyFrom takes over the generic context's parent, invoking state, tokens and children, so
	 * this labeled node can stand in its place in the tree.
	 */
	public ArrayLiteralExpressionContext(SingleExpressionContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only TreeListener2 gets a callback here. ParseTreeWalker still descends into the
		// children for any listener.
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterArrayLiteralExpression(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitArrayLiteralExpression(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor<? extends T>)visitor).visitArrayLiteralExpression(this);
		else return visitor.visitChildren(this);
	}
}
