/*
 * Parse-tree node for rule 68 offering eight single-token getters and one getter for a JsonObject
 * child. Each returns the first child of its token type or class, or null, so what the node holds
 * is found by testing which getter is non-null; walks reach the LiteralValue callbacks.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class LiteralValueContext extends ParserRuleContext
{
	public TerminalNode getToken154() {
		// Token types 154, 1, 156, 157, 106, 55, 54 and 56 are matched exactly by type, not by
		// text.
		return getToken(154, 0);
	}
	public TerminalNode getToken1() {
		return getToken(1, 0);
	}
	public TerminalNode getToken156() {
		return getToken(156, 0);
	}
	public TerminalNode getToken157() {
		return getToken(157, 0);
	}
	public TerminalNode getToken106() {
		return getToken(106, 0);
	}
	public TerminalNode getToken55() {
		return getToken(55, 0);
	}
	public TerminalNode getToken54() {
		return getToken(54, 0);
	}
	public TerminalNode getToken56() {
		return getToken(56, 0);
	}
	/**
	 * The first JsonObjectContext child, or null.
	 */
	public JsonObjectContext getSelectListContext() {
		return getRuleContext(JsonObjectContext.class,0);
	}
	public LiteralValueContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 68; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterLiteralValue(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitLiteralValue(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Other visitors fall back to visiting the children in order.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitLiteralValue(this);
		else return visitor.visitChildren(this);
	}
}
