/*
 * Parse-tree node for rule 10 that exposes its ExprContext children plus three single tokens, and
 * dispatches itself to ParseListener and ParseVisitor.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class LimitContext extends ParserRuleContext {
	/**
	 * Type-100 child at index 0, or null when absent.
	 */
	public TerminalNode getNameToken() { return getToken(100, 0); }
	/**
	 * Returns every ExprContext child in source order; the list is empty, not null, when
	 * there are none.
	 */
	public List getItems() { return getRuleContexts(ExprContext.class); }
	/**
	 * Indexed form of getItems; getItem(1) is the second expression, or null if only one was
	 * parsed.
	 */
	public ExprContext getItem(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	public TerminalNode getEqualsToken() { return getToken(108, 0); }
	/**
	 * Only the first type-6 token is reachable through this getter; a second one needs
	 * getTokens(6).
	 */
	public TerminalNode getCommaToken() { return getToken(6, 0); }
	public LimitContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	@Override public int getRuleIndex() { return 10; }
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
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitLimit(this);
		else return visitor.visitChildren(this);
	}
}
