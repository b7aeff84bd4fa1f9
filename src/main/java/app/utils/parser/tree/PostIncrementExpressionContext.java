package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Expression alternative holding a token of type 19 and an optional SingleExpressionContext child.
 * getLabel returns null when the child is absent.
 */
public class PostIncrementExpressionContext extends SingleExpressionContext {
	public SingleExpressionContext getLabel() {
		return getRuleContext(SingleExpressionContext.class,0);
	}
	/**
	 * This is the same lookup as getPlusPlus. Both return the first type-19 child.
	 */
	public TerminalNode getContinueToken() { return getToken(19, 0); }
	/**
	 * Built from the generic expression node instead of from a parent and an invoking state.
	 */
	public PostIncrementExpressionContext(SingleExpressionContext ctx) { copyContextFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// A TreeListener2 reaches this node only through enterInitializerContext and
		// exitInitializerContext, so it must override those to react here.
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterInitializerContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitInitializerContext(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		// Visitors other than TreeVisitor fall back to visitChildren and still reach the label.
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor)visitor).visitPostIncrementExpression(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getPlusPlus() { return getToken(19, 0); }
	/**
	 * Same lookup as getLabel, so the two always agree.
	 */
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
