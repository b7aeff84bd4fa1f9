/*
 * Parse-tree node for rule index 70 that exposes at most one token of type 156. Listeners and
 * visitors reach it through the ParseListener and ParseVisitor callbacks named for this class.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ErrorMessageContext extends ParserRuleContext {
	/**
	 * Returns the first child token of type 156, or null when the node has no such child.
	 */
	public TerminalNode getLiteralToken() { return getToken(156, 0); }
	public ErrorMessageContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 70; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterErrorMessageContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitErrorMessageContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitErrorMessageContext(this);
		else return visitor.visitChildren(this);
	}
}
