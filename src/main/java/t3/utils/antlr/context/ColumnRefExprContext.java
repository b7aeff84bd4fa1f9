/*
 * ExprContext subtype for a column reference, reached by listeners through the ColumnRefExpr
 * callbacks and by a ParseVisitor through visitColumnRefExpr.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * An alternative of ExprContext that exposes its first ColumnRefContext child, or null.
 */
public class ColumnRefExprContext extends ExprContext
{
	public ColumnRefContext getName() {
		return getRuleContext(ColumnRefContext.class,0);
	}
	/**
	 * No parent and invoking-state constructor exists; the node is set up from an existing
	 * ExprContext through assignFrom, and getRuleIndex is inherited.
	 */
	public ColumnRefExprContext(ExprContext ctx) { assignFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterColumnRefExpr(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitColumnRefExpr(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitColumnRefExpr(this);
		else return visitor.visitChildren(this);
	}
}
