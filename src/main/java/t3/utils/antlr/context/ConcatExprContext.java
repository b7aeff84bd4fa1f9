package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of the ConcatExpr alternative of rule expr of the SQL grammar (see SqlParser).
 */
public class ConcatExprContext extends ExprContext {
	public List<ExprContext> expr() {
		return getRuleContexts(ExprContext.class);
	}
	/**
	 * i counts only ExprContext children in source order. A missing operand gives null.
	 */
	public ExprContext expr(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	public TerminalNode PIPE2() { return getToken(SqlParser.PIPE2, 0); }
	/**
	 * copyFrom takes over the parent, invoking state, start and stop tokens from the generic expr
	 * context this labelled alternative replaces.
	 */
	public ConcatExprContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterConcatExpr(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitConcatExpr(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitConcatExpr(this);
		else return visitor.visitChildren(this);
	}
}
