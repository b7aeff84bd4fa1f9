package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of the AndExpr alternative of rule expr of the SQL grammar (see SqlParser).
 */
public class AndExprContext extends ExprContext {
	/**
	 * Operands come in source order. expr(i) returns null when i is past the last operand.
	 */
	public List<ExprContext> expr() {
		return getRuleContexts(ExprContext.class);
	}
	public ExprContext expr(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	/**
	 * Null when no K_AND token is a direct child.
	 */
	public TerminalNode K_AND() { return getToken(SqlParser.K_AND, 0); }
	/**
	 * copyFrom takes over the base context's parent, state, tokens and children.
	 */
	public AndExprContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterAndExpr(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitAndExpr(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Other visitor types fall back to visiting the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitAndExpr(this);
		else return visitor.visitChildren(this);
	}
}
