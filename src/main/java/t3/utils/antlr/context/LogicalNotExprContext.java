package t3.utils.antlr.context;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of the LogicalNotExpr alternative of rule expr of the SQL grammar (see SqlParser).
 */
public class LogicalNotExprContext extends ExprContext {
	/**
	 * Uses the SqlParser constant, so it stays aligned if token numbers change.
	 */
	public TerminalNode K_NOT() { return getToken(SqlParser.K_NOT, 0); }
	public ExprContext expr() {
		return getRuleContext(ExprContext.class,0);
	}
	/**
	 * copyFrom takes over the parent, state and children of the generic ExprContext this
	 * alternative replaces.
	 */
	public LogicalNotExprContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterLogicalNotExpr(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitLogicalNotExpr(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitLogicalNotExpr(this);
		else return visitor.visitChildren(this);
	}
}
