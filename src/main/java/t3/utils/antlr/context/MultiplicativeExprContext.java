package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of the MultiplicativeExpr alternative of rule expr of the SQL grammar (see SqlParser).
 */
public class MultiplicativeExprContext extends ExprContext {
	/**
	 * Operands in source order, so index 0 is the first; empty, never null, without ExprContext
	 * children.
	 */
	public List<ExprContext> expr() {
		return getRuleContexts(ExprContext.class);
	}
	/**
	 * Null when i is past the last ExprContext child.
	 */
	public ExprContext expr(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	/**
	 * Test STAR, DIV and MOD in turn to find the operator; those not present return null.
	 */
	public TerminalNode STAR() { return getToken(SqlParser.STAR, 0); }
	public TerminalNode DIV() { return getToken(SqlParser.DIV, 0); }
	public TerminalNode MOD() { return getToken(SqlParser.MOD, 0); }
	public MultiplicativeExprContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterMultiplicativeExpr(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitMultiplicativeExpr(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitMultiplicativeExpr(this);
		else return visitor.visitChildren(this);
	}
}
