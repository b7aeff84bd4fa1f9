package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of the BitwiseExpr alternative of rule expr of the SQL grammar (see SqlParser).
 */
public class BitwiseExprContext extends ExprContext {
	/**
	 * Operands come in source order, and expr(i) returns null past the last one.
	 */
	public List<ExprContext> expr() {
		return getRuleContexts(ExprContext.class);
	}
	public ExprContext expr(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	/**
	 * Each of the four operator accessors is null unless that token is a child, so check each one
	 * to find the operator.
	 */
	public TerminalNode LT2() { return getToken(SqlParser.LT2, 0); }
	public TerminalNode GT2() { return getToken(SqlParser.GT2, 0); }
	public TerminalNode AMP() { return getToken(SqlParser.AMP, 0); }
	public TerminalNode PIPE() { return getToken(SqlParser.PIPE, 0); }
	/**
	 * copyFrom takes over the base context's parent, state, tokens and children.
	 */
	public BitwiseExprContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterBitwiseExpr(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitBitwiseExpr(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// ParseVisitor gets visitBitwiseExpr, and other visitors descend into the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitBitwiseExpr(this);
		else return visitor.visitChildren(this);
	}
}
