/*
 * Node for a comparison alternative built from a SingleExpressionContext, exposing its operand
 * children and operator tokens of types 38 through 41. Each operator getter has a twin under the
 * grammar's element names that reads the same type, so getLessToken and getEquals return the same
 * node. Listener and visitor dispatch reach only TreeListener2 and TreeVisitor callbacks, and
 * other visitors walk the children.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Comparison node whose operands are SingleExpressionContext children in source order. getOperand(0) is
 * the left one, and an index past the end yields null.
 */
public class EqualityExpressionContext extends SingleExpressionContext {
	/**
	 * The raw List holds the same children that getSingleExpressions returns typed, and it is
	 * empty, not null, when no operand exists.
	 */
	public List getOperands() {
		return getRuleContexts(SingleExpressionContext.class);
	}
	public SingleExpressionContext getOperand(int i) {
		return getRuleContext(SingleExpressionContext.class,i);
	}
	/**
	 * Each of these four getters returns null when no child has its type, so a caller can test
	 * them in turn to learn which of types 38 to 41 is present.
	 */
	public TerminalNode getLessToken() { return getToken(38, 0); }
	public TerminalNode getGreaterToken() { return getToken(39, 0); }
	public TerminalNode getLessEqualToken() { return getToken(40, 0); }
	public TerminalNode getGreaterEqualToken() { return getToken(41, 0); }
	public EqualityExpressionContext(SingleExpressionContext ctx) { copyContextFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterEqualityExpressionContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitEqualityExpressionContext(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		// Any other visitor goes to visitChildren, which reaches the operands in source order.
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor)visitor).visitEqualityExpression(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getEquals() { return getToken(38, 0); }
	public TerminalNode getNotEquals() { return getToken(39, 0); }
	public TerminalNode getIdentityEquals() { return getToken(40, 0); }
	public TerminalNode getIdentityNotEquals() { return getToken(41, 0); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
}
