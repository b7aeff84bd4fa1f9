package t3.utils.antlr.context;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node of the UnaryOperatorExpr alternative of rule expr of the SQL grammar (see SqlParser).
 */
public class UnaryOperatorExprContext extends ExprContext {
	public UnaryOperatorContext unaryOperator() {
		return getRuleContext(UnaryOperatorContext.class,0);
	}
	/**
	 * Lookup is by instance, so any ExprContext subclass counts as the operand; null when missing.
	 */
	public ExprContext expr() {
		return getRuleContext(ExprContext.class,0);
	}
	/**
	 * copyFrom takes over the state of the ExprContext the parser first built, so this alternative
	 * node can stand in its place.
	 */
	public UnaryOperatorExprContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterUnaryOperatorExpr(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitUnaryOperatorExpr(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors other than ParseVisitor visit the children instead.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitUnaryOperatorExpr(this);
		else return visitor.visitChildren(this);
	}
}
