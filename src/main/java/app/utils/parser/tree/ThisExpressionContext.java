package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node for the ThisExpression alternative of SingleExpressionContext in the shell script grammar.
 */
public class ThisExpressionContext extends SingleExpressionContext {
	/**
	 * Null when no type-89 token is a direct child. Only direct children are checked.
	 */
	public TerminalNode getThis() { return getToken(89, 0); }
	/**
	 * copyFrom takes the state of the generic ctx this node replaces.
	 */
	public ThisExpressionContext(SingleExpressionContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterThisExpression(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitThisExpression(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor<? extends T>)visitor).visitThisExpression(this);
		else return visitor.visitChildren(this);
	}
}
