package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 28. Its parentheses use token types 122 and 129, not the 127 and 124 read by
 * UpdateStmtContext, so the two cannot share handling by token type.
 */
public class ReleaseStmtContext extends ParserRuleContext {
	/**
	 * Type 122 is SqlParser.K_RELEASE and type 129 is K_SAVEPOINT.
	 */
	public TerminalNode getLParen() { return getToken(122, 0); }
	/**
	 * Returns null when no SavepointNameContext child was parsed.
	 */
	public SavepointNameContext getStatement() {
		return getRuleContext(SavepointNameContext.class,0);
	}
	/**
	 * K_SAVEPOINT is optional after RELEASE, so this is null for input like RELEASE sp1 while
	 * getStatement still returns the name.
	 */
	public TerminalNode getRParen() { return getToken(129, 0); }
	public ReleaseStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 28; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterReleaseStmtContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitReleaseStmtContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitReleaseStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
