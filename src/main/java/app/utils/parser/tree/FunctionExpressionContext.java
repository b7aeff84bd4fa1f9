package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node for the FunctionExpression alternative of SingleExpressionContext in the shell script grammar.
 */
public class FunctionExpressionContext extends SingleExpressionContext {
	/**
	 * Returns the first AnonymousFunctionContext child, or null. getAnonymousFunction below reads
	 * the same child.
	 */
	public AnonymousFunctionContext getLabeledRule() {
		return getRuleContext(AnonymousFunctionContext.class,0);
	}
	/**
	 * copyFrom takes over the generic expression's parent, invoking state and start and stop
	 * tokens, so this labelled alternative can stand in its place.
	 */
	public FunctionExpressionContext(SingleExpressionContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterFunctionExpression(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitFunctionExpression(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// The cast to TreeVisitor is unchecked, so the visitor's actual result type must fit T.
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor<? extends T>)visitor).visitFunctionExpression(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public AnonymousFunctionContext getAnonymousFunction() { return getRuleContext(AnonymousFunctionContext.class,0); }
}
