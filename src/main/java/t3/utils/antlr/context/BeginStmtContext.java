/*
 * Parse-tree node for rule index 8. Its getters look up single terminal children by token type and
 * one TransactionNameContext child. Its enterRule, exitRule and accept hooks pass the node to
 * ParseListener or ParseVisitor callbacks when a tree walker or visitor reaches it.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BeginStmtContext extends ParserRuleContext {
	/**
	 * Each token getter asks for occurrence 0 of its token type, so it yields the first matching
	 * terminal child, or null when the node holds none.
	 */
	public TerminalNode getImportToken() { return getToken(40, 0); }
	public TerminalNode getStringToken() { return getToken(137, 0); }
	/**
	 * Token type 60 here differs from 42 in GroupByContext.getAsToken, so the two cannot be treated
	 * as the same token.
	 */
	public TerminalNode getAsToken() { return getToken(60, 0); }
	public TerminalNode getSemicolonToken() { return getToken(84, 0); }
	public TerminalNode getNameToken() { return getToken(71, 0); }
	public TransactionNameContext getModifiers() {
		return getRuleContext(TransactionNameContext.class,0);
	}
	public BeginStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override
	public int getRuleIndex() { return 8; }
	public void enterRule(ParseTreeListener listener) {
		// A listener that does not implement ParseListener gets no callback for this node.
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterBeginStmt(this);
	}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitBeginStmt(this);
	}
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitBeginStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
