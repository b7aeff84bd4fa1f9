package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Expression alternative with a token of type 77, an optional IdentifierContext value and a token of
 * type 18. Any missing part reads as null.
 */
public class MetaExpressionContext extends SingleExpressionContext {
	/**
	 * getReturnToken and getNew both read the first token of type 77.
	 */
	public TerminalNode getReturnToken() { return getToken(77, 0); }
	/**
	 * getSemicolonToken and getDot both read the first token of type 18.
	 */
	public TerminalNode getSemicolonToken() { return getToken(18, 0); }
	/**
	 * This returns the same child as getIdentifier. It is null when the optional value is absent.
	 */
	public IdentifierContext getValue() {
		return getRuleContext(IdentifierContext.class,0);
	}
	/**
	 * Instances can only be built from an existing SingleExpressionContext.
	 */
	public MetaExpressionContext(SingleExpressionContext ctx) { copyContextFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// The listener callback carries the Context suffix, while the visitor method is
		// visitMetaExpression.
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterMetaExpressionContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitMetaExpressionContext(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		// Non-TreeVisitor visitors still reach the value through visitChildren.
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor)visitor).visitMetaExpression(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getNew() { return getToken(77, 0); }
	public TerminalNode getDot() { return getToken(18, 0); }
	public IdentifierContext getIdentifier() { return getRuleContext(IdentifierContext.class,0); }
}
