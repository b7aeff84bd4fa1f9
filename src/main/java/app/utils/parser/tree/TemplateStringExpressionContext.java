package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node for the TemplateStringExpression alternative of SingleExpressionContext in the shell script grammar.
 */
public class TemplateStringExpressionContext extends SingleExpressionContext {
	/**
	 * Any labeled SingleExpressionContext variant matches, since the lookup tests by instance.
	 * Returns null if there is none.
	 */
	public SingleExpressionContext getSingleExpression() {
		return getRuleContext(SingleExpressionContext.class,0);
	}
	public TemplateStringLiteralContext getTemplateStringLiteral() {
		return getRuleContext(TemplateStringLiteralContext.class,0);
	}
	/**
	 * copyFrom here resolves to the same base method that copyContextFrom calls, so state is taken
	 * from ctx either way.
	 */
	public TemplateStringExpressionContext(SingleExpressionContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterTemplateStringExpression(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitTemplateStringExpression(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor<? extends T>)visitor).visitTemplateStringExpression(this);
		else return visitor.visitChildren(this);
	}
}
