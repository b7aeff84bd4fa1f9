/*
 * Node for an expression alternative with a token of type 74 and a SingleExpressionContext
 * operand, built from an existing SingleExpressionContext. getNotToken and getTypeof read the same
 * token, and getOperand and getSingleExpression the same child. Only a TreeListener2 hears entry
 * and exit, and only a TreeVisitor gets visitTypeofExpression; other visitors walk the children.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TypeofExpressionContext extends SingleExpressionContext {
	/**
	 * Returns null when the node holds no token of type 74.
	 */
	public TerminalNode getNotToken() { return getToken(74, 0); }
	/**
	 * The lookup tests by instance, so any SingleExpressionContext subclass child matches. Returns null
	 * if there is none.
	 */
	public SingleExpressionContext getOperand() {
		return getRuleContext(SingleExpressionContext.class,0);
	}
	public TypeofExpressionContext(SingleExpressionContext ctx) { copyContextFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterTypeofExpressionContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitTypeofExpressionContext(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor)visitor).visitTypeofExpression(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getTypeof() { return getToken(74, 0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
