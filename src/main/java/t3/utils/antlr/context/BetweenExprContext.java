/*
 * Labeled-alternative node whose getters pull operand subtrees and single tokens out of its own
 * children, and whose listener and visitor hooks pass it to ParseListener or ParseVisitor.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative of ExprContext with two or more operands of the same base type, so
 * nesting repeats one level per operator.
 */
public class BetweenExprContext extends ExprContext {
	/**
	 * Every ExprContext child in source order; getOperand(i) picks the i-th of those and gives
	 * null past the end.
	 */
	public List getOperands() { return getRuleContexts(ExprContext.class); }
	public ExprContext getOperand(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	/**
	 * Each token getter returns the first child token of that numeric type, or null if none was
	 * matched.
	 */
	public TerminalNode getAndToken() { return getToken(41, 0); }
	public TerminalNode getOrToken() { return getToken(34, 0); }
	public TerminalNode getBreakToken() { return getToken(104, 0); }
	public BetweenExprContext(ExprContext ctx) { copyFrom(ctx); }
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
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitBetweenExpr(this);
		else return visitor.visitChildren(this);
	}
}
