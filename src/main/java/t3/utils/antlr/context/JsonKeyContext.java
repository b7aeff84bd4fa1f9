/*
 * Rule-99 parse-tree node with no rule children, only three optional token lookups, forwarded to
 * ParseListener and to ParseVisitor.visitNode118.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class JsonKeyContext extends ParserRuleContext {
	/**
	 * Each of these three getters returns the first child token of its type or null; they are
	 * checked separately, so a caller must test each one.
	 */
	public TerminalNode getToken170() { return getToken(170, 0); }
	public TerminalNode getToken171() { return getToken(171, 0); }
	public TerminalNode getToken172() { return getToken(172, 0); }
	public JsonKeyContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 99; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterJsonKeyContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitJsonKeyContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors that are not a ParseVisitor fall back to visitChildren over the token children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitNode118(this);
		else return visitor.visitChildren(this);
	}
}
