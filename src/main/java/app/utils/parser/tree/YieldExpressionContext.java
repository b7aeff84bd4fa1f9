package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node for the YieldExpression alternative of SingleExpressionContext in the shell script grammar.
 */
public class YieldExpressionContext extends SingleExpressionContext {
	/**
	 * Returns the wrapped YieldStatementContext, or null when the parse has none.
	 */
	public YieldStatementContext getYieldStatement() {
		return getRuleContext(YieldStatementContext.class,0);
	}
	/**
	 * Built only from a generic SingleExpressionContext via copyFrom. The rule index is inherited,
	 * not overridden.
	 */
	public YieldExpressionContext(SingleExpressionContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterYieldExpression(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitYieldExpression(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor<? extends T>)visitor).visitYieldExpression(this);
		else return visitor.visitChildren(this);
	}
}
