package t3.utils.antlr.context;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of the NestedExpr alternative of rule expr of the SQL grammar (see SqlParser).
 */
public class NestedExprContext extends ExprContext {
	public TerminalNode OPEN_PAR() { return getToken(SqlParser.OPEN_PAR, 0); }
	/**
	 * The inner expression, or null when absent; the parentheses are separate terminal children.
	 */
	public ExprContext expr() {
		return getRuleContext(ExprContext.class,0);
	}
	public TerminalNode CLOSE_PAR() { return getToken(SqlParser.CLOSE_PAR, 0); }
	/**
	 * copyFrom moves the parent, invoking state and children from the generic ExprContext onto
	 * this node.
	 */
	public NestedExprContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterNestedExpr(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitNestedExpr(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitNestedExpr(this);
		else return visitor.visitChildren(this);
	}
}
