/*
 * Parse-tree node for rule 67 that holds tokens and no rule-child getters, with one getter for
 * each of three token types.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class SignedNumberContext extends ParserRuleContext {
	/**
	 * Type 154 at index 0, or null when this node has no such token.
	 */
	public TerminalNode getStarToken() { return getToken(154, 0); }
	/**
	 * Types 9 and 10 are read separately, so one can be present while the other is null.
	 */
	public TerminalNode getOpenBracketToken() { return getToken(9, 0); }
	public TerminalNode getCloseBracketToken() { return getToken(10, 0); }
	public SignedNumberContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	@Override public int getRuleIndex() { return 67; }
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
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitSignedNumber(this);
		else return visitor.visitChildren(this);
	}
}
