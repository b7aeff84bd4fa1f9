/*
 * Labelled alternative of the ExprContext rule. Its constructor copies the generic ExprContext
 * state into this subclass, and its getters read the ExprContext operands and single operator
 * tokens by type. Its hooks route walkers and visitors to enterLikeExpr, exitLikeExpr and
 * visitLikeExpr.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labelled binary expression alternative; operands are the ExprContext children, normally
 * left then right.
 */
public class LikeExprContext extends ExprContext {
	public List<ExprContext> getExprs() {
		return getRuleContexts(ExprContext.class);
	}
	public ExprContext getExpr(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	/**
	 * Each operator getter returns the first child of its token type, or null, so a caller can
	 * test which of these types occurs by checking for non-null.
	 */
	public TerminalNode getAndToken() { return getToken(99, 0); }
	public TerminalNode getOrToken() { return getToken(79, 0); }
	public TerminalNode getXorToken() { return getToken(120, 0); }
	public TerminalNode getShiftToken() { return getToken(101, 0); }
	public TerminalNode getEqualsToken() { return getToken(104, 0); }
	public TerminalNode getOpToken() { return getToken(69, 0); }
	/**
	 * copyFrom takes the parent, invoking state, start and stop tokens and children of the context
	 * the parser built, so this labelled node carries the same content in its place.
	 */
	public LikeExprContext(ExprContext context) { copyFrom(context); }
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterLikeExpr(this);
	}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitLikeExpr(this);
	}
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitLikeExpr(this);
		else return visitor.visitChildren(this);
	}
}
