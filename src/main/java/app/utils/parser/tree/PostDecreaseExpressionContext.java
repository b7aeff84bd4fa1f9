package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node for the PostDecreaseExpression alternative of ExpressionContext in the shell script grammar.
 */
public class PostDecreaseExpressionContext extends ExpressionContext {
	public ExpressionContext getSingleExpression() {
		return getRuleContext(ExpressionContext.class,0);
	}
	public TerminalNode getMinusMinus() { return getToken(20, 0); }
	public PostDecreaseExpressionContext(ExpressionContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterPostDecreaseExpression(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitPostDecreaseExpression(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor<? extends T>)visitor).visitPostDecreaseExpression(this);
		else return visitor.visitChildren(this);
	}
}
