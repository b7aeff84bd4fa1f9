/*
 * Labeled alternative of the expression rule, built by copying the state of a generic ExprContext.
 * Its getters return the first child of each token type or class, or null when there is none.
 * enterRule and exitRule call ParseListener.enter and exit, and accept dispatches to
 * visitFunctionCallExpr.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class FunctionCallExprContext extends ExprContext {
	/**
	 * Returns only the first FunctionNameContext child; a second one is not reachable through this class.
	 */
	public FunctionNameContext getOperand() {
		return getRuleContext(FunctionNameContext.class,0);
	}

	/**
	 * Only the first token of each type is reachable, so a node with two AND tokens exposes just
	 * the first one through getAndToken.
	 */
	public TerminalNode getAndToken() { return getToken(4, 0); }

	public TerminalNode getOrToken() { return getToken(5, 0); }

	/**
	 * Returns null when no ExprListContext child was matched, so callers must check before use.
	 */
	public ExprListContext getLeft() {
		return getRuleContext(ExprListContext.class,0);
	}

	public TerminalNode getPlusToken() { return getToken(8, 0); }

	public TerminalNode getMinusToken() { return getToken(64, 0); }

	// labeled alternative: takes over the state of the generic expression context
	public FunctionCallExprContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitFunctionCallExpr(this);
		else return visitor.visitChildren(this);
	}
}
