package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Rule-102 node. The tokens and the JsonElementContext are looked up independently, so several
 * may be non-null at once, or all may be null.
 */
public class JsonCallContext extends ParserRuleContext {
	/**
	 * Each getter name carries the token type it reads. Types 4 and 5 are the ones
	 * JoinConstraintContext exposes as getLeftParenToken and getRightParenToken.
	 */
	public TerminalNode getToken4() { return getToken(4, 0); }
	public TerminalNode getToken5() { return getToken(5, 0); }
	public TerminalNode getToken167() { return getToken(167, 0); }
	public TerminalNode getToken171() { return getToken(171, 0); }
	/**
	 * Returns the first JsonElementContext child, or null.
	 */
	public JsonElementContext getLiteral() {
		return getRuleContext(JsonElementContext.class,0);
	}
	public JsonCallContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The visitor callback is visitNode121 whatever this rule index is; the two numbers are
	 * independent.
	 */
	@Override public int getRuleIndex() { return 102; }
	/**
	 * Listener callbacks go only to a ParseListener.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterJsonCallContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitJsonCallContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Typed dispatch happens only for a ParseVisitor; otherwise the children are visited.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitNode121(this);
		else return visitor.visitChildren(this);
	}
}
