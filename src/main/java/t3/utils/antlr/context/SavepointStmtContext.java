package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Rule index 30. Token type 129 differs from the 133 that CreateTriggerStmtContext reads as
 * getLBraceToken, so the two getters never match the same token.
 */
public class SavepointStmtContext extends ParserRuleContext {
	/**
	 * Type 129 is SqlParser.K_SAVEPOINT, which the rule requires first.
	 */
	public TerminalNode getOpenBraceToken() { return getToken(129, 0); }

	/**
	 * Returns null when no SavepointNameContext child was matched.
	 */
	public SavepointNameContext getElements() {
		// The rule reads exactly one savepointName after the keyword. ReleaseStmtContext and
		// RollbackStmtContext expose the same child type.
		return getRuleContext(SavepointNameContext.class,0);
	}

	public SavepointStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Must equal SqlParser.RULE_savepointStmt.
	 */
	@Override public int getRuleIndex() { return 30; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitSavepointStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
