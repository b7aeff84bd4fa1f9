package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule commitStmt of the SQL grammar (see SqlParser).
 */
public class CommitStmtContext extends ParserRuleContext {
	/**
	 * K_COMMIT and K_END are each null unless present, so check both to see which keyword was
	 * used.
	 */
	public TerminalNode K_COMMIT() { return getToken(SqlParser.K_COMMIT, 0); }
	public TerminalNode K_END() { return getToken(SqlParser.K_END, 0); }
	/**
	 * Null when K_TRANSACTION is not a direct child.
	 */
	public TerminalNode K_TRANSACTION() { return getToken(SqlParser.K_TRANSACTION, 0); }
	/**
	 * Returns null when no TransactionNameContext child is present.
	 */
	public TransactionNameContext transactionName() {
		return getRuleContext(TransactionNameContext.class,0);
	}
	public CommitStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return SqlParser.RULE_commitStmt; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterCommitStmt(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitCommitStmt(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// ParseVisitor gets visitCommitStmtContext, and other visitors descend into the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitCommitStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
