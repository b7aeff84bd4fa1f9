/*
 * Expression-alternative node that wraps one LiteralValueContext and routes listener and visitor
 * calls to its own ParseListener and ParseVisitor callbacks.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Labeled alternative of ExprContext; built by copying an already parsed context, not by the
 * parent/state constructor.
 */
public class LiteralExprContext extends ExprContext {
	/**
	 * Null when the LiteralValueContext child was not matched.
	 */
	public LiteralValueContext getInner() {
		return getRuleContext(LiteralValueContext.class,0);
	}
	/**
	 * There is no getRuleIndex override here, so the rule index reported comes from ExprContext.
	 */
	public LiteralExprContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitLiteralExpr(this);
		else return visitor.visitChildren(this);
	}
}
