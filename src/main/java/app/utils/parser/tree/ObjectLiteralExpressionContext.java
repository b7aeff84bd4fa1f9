/*
 * Node for an expression alternative, built from an existing SingleExpressionContext through
 * copyContextFrom, that adds getters for its ObjectLiteralContext child. getExpr and
 * getObjectLiteral perform the same lookup. Entry and exit notify only a TreeListener2, and accept
 * calls visitObjectLiteralExpression on a TreeVisitor or visitChildren on any other visitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Expression alternative wrapping one ObjectLiteralContext child. getExpr returns null if that
 * child is missing.
 */
public class ObjectLiteralExpressionContext extends SingleExpressionContext {
	public ObjectLiteralContext getExpr() {
		return getRuleContext(ObjectLiteralContext.class,0);
	}
	public ObjectLiteralExpressionContext(SingleExpressionContext ctx) { copyContextFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterObjectLiteralExpressionContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitObjectLiteralExpressionContext(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		// With visitChildren, the ObjectLiteralContext child is still visited.
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor)visitor).visitObjectLiteralExpression(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public ObjectLiteralContext getObjectLiteral() { return getRuleContext(ObjectLiteralContext.class,0); }
}
