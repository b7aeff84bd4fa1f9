package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule raiseFunction of the SQL grammar (see SqlParser).
 */
public class RaiseFunctionContext extends ParserRuleContext {
	public TerminalNode K_RAISE() { return getToken(SqlParser.K_RAISE, 0); }
	public TerminalNode OPEN_PAR() { return getToken(SqlParser.OPEN_PAR, 0); }
	public TerminalNode CLOSE_PAR() { return getToken(SqlParser.CLOSE_PAR, 0); }
	/**
	 * K_IGNORE, K_ROLLBACK, K_ABORT and K_FAIL each return null when absent; test them in turn to
	 * find the action.
	 */
	public TerminalNode K_IGNORE() { return getToken(SqlParser.K_IGNORE, 0); }
	/**
	 * Only the first COMMA is reachable.
	 */
	public TerminalNode COMMA() { return getToken(SqlParser.COMMA, 0); }
	/**
	 * Null when no ErrorMessageContext child was parsed.
	 */
	public ErrorMessageContext errorMessage() {
		return getRuleContext(ErrorMessageContext.class,0);
	}
	public TerminalNode K_ROLLBACK() { return getToken(SqlParser.K_ROLLBACK, 0); }
	public TerminalNode K_ABORT() { return getToken(SqlParser.K_ABORT, 0); }
	public TerminalNode K_FAIL() { return getToken(SqlParser.K_FAIL, 0); }
	public RaiseFunctionContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Uses the SqlParser constant rather than a literal, so it stays aligned with the parser.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_raiseFunction; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterRaiseFunction(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitRaiseFunction(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Other visitors fall back to visitChildren.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitRaiseFunction(this);
		else return visitor.visitChildren(this);
	}
}
