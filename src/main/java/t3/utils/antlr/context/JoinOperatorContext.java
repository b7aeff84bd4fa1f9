/*
 * Parse-tree node for rule index 63 that exposes six single tokens. Each getter returns the first
 * child of its own token type, or null. Callers test which getter is non-null to learn which
 * alternative matched.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class JoinOperatorContext extends ParserRuleContext {
	public TerminalNode getLessThan() { return getToken(96, 0); }
	public TerminalNode getGreaterThan() { return getToken(102, 0); }
	public TerminalNode getEquals() { return getToken(98, 0); }
	public TerminalNode getNotEquals() { return getToken(89, 0); }
	public TerminalNode getAnd() { return getToken(53, 0); }
	public TerminalNode getOr() { return getToken(112, 0); }
	public JoinOperatorContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 63; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only a ParseListener receives enterJoinOperatorContext; any other listener type gets no
		// call from this method.
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterJoinOperatorContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitJoinOperatorContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A visitor that is not a ParseVisitor falls back to visitChildren, so it still walks the
		// tokens below this node.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitJoinOperatorContext(this);
		else return visitor.visitChildren(this);
	}
}
