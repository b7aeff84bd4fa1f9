/*
 * Parse-tree node for one alternative of ExprContext, holding ExprContext children and up to eight
 * optional token children. It is built from an already-parsed ExprContext rather than from a
 * parent and invoking state. Walks go to enterComparisonExprContext, exitComparisonExprContext and
 * visitComparisonExpr.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Declares no getRuleIndex, so it reports whatever ExprContext returns.
 */
public class ComparisonExprContext extends ExprContext {
	/**
	 * Raw List of ExprContext children. It is empty rather than null when nothing matched.
	 */
	public List getExprs() {
		return getRuleContexts(ExprContext.class);
	}
	public ExprContext getExpr(int i) {
		// Counts only ExprContext children, so getExpr(1) is the second ExprContext child even if
		// tokens sit between them; an index past the end returns null.
		return getRuleContext(ExprContext.class,i);
	}
	/**
	 * These eight getters each return the first child token of their type or null, independently
	 * of one another.
	 */
	public TerminalNode getToken19() { return getToken(19, 0); }
	public TerminalNode getToken20() { return getToken(20, 0); }
	public TerminalNode getToken21() { return getToken(21, 0); }
	public TerminalNode getToken22() { return getToken(22, 0); }
	public TerminalNode getToken7() { return getToken(7, 0); }
	public TerminalNode getToken23() { return getToken(23, 0); }
	public TerminalNode getToken24() { return getToken(24, 0); }
	public TerminalNode getToken25() { return getToken(25, 0); }
	public ComparisonExprContext(ExprContext context) { assignFrom(context); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterComparisonExprContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitComparisonExprContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitComparisonExpr(this);
		else return visitor.visitChildren(this);
	}
}
