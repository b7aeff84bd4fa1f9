package t3.utils.antlr.context;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class has no getRuleIndex of its own, so it reports ExprContext's index 48.
 */
public class CollateExprContext extends ExprContext {
	/**
	 * Returns the first ExprContext child, or null.
	 */
	public ExprContext getOperand() {
		return getRuleContext(ExprContext.class,0);
	}
	/**
	 * Token type 47 is the same number ColumnConstraintContext.getOpenBraceToken reads.
	 */
	public TerminalNode getOperator() { return getToken(47, 0); }
	/**
	 * Returns the first CollationNameContext child, or null. The name itself sits in that node's
	 * AnyNameContext.
	 */
	public CollationNameContext getIdentifier() {
		return getRuleContext(CollationNameContext.class,0);
	}
	/**
	 * Built from an existing ExprContext. assignFrom copies ctx's parent, invoking state and
	 * start and stop tokens so this node can stand in its place.
	 */
	public CollateExprContext(ExprContext ctx) { assignFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterCollateExprContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitCollateExprContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Other visitor types fall back to visiting the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitCollateExprContext(this);
		else return visitor.visitChildren(this);
	}
}
