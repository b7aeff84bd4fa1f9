package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule dropTriggerStmt of the SQL grammar (see SqlParser).
 */
public class DropTriggerStmtContext extends ParserRuleContext {
	/**
	 * Each getter returns the first matching child, or null. K_IF() and K_EXISTS() are tested for
	 * null to learn whether they appeared.
	 */
	public TerminalNode K_DROP() { return getToken(SqlParser.K_DROP, 0); }
	public TerminalNode K_TRIGGER() { return getToken(SqlParser.K_TRIGGER, 0); }
	public TriggerNameContext triggerName() {
		return getRuleContext(TriggerNameContext.class,0);
	}
	public TerminalNode K_IF() { return getToken(SqlParser.K_IF, 0); }
	public TerminalNode K_EXISTS() { return getToken(SqlParser.K_EXISTS, 0); }
	/**
	 * Null when no DatabaseNameContext child was matched. DOT() is looked up independently and may
	 * be null as well.
	 */
	public DatabaseNameContext databaseName() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	public TerminalNode DOT() { return getToken(SqlParser.DOT, 0); }
	public DropTriggerStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The rule index comes from SqlParser, so it stays in step with the parser's rule table.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_dropTriggerStmt; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterDropTriggerStmt(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitDropTriggerStmt(this);
	}
	/**
	 * A ParseVisitor gets visitDropTriggerStmtContext. Other visitors fall back to visiting the
	 * children.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitDropTriggerStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
