package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of the AdditiveExpr alternative of rule expr of the SQL grammar (see SqlParser).
 */
public class AdditiveExprContext extends ExprContext {
	/**
	 * Operands come in source order, with index 0 as the left side.
	 */
	public List<ExprContext> expr() {
		return getRuleContexts(ExprContext.class);
	}
	public ExprContext expr(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	/**
	 * Each operator accessor is null unless that token is a child, so check both to learn the
	 * operator.
	 */
	public TerminalNode PLUS() { return getToken(SqlParser.PLUS, 0); }
	public TerminalNode MINUS() { return getToken(SqlParser.MINUS, 0); }
	/**
	 * copyFrom takes over the base context's parent, invoking state, start and stop tokens, and
	 * children.
	 */
	public AdditiveExprContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterAdditiveExpr(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitAdditiveExpr(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors that are not a ParseVisitor only visit the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitAdditiveExpr(this);
		else return visitor.visitChildren(this);
	}
}
