package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule dropTableStmt of the SQL grammar (see SqlParser).
 */
public class DropTableStmtContext extends ParserRuleContext {
	/**
	 * Each getter returns null when its token is absent. Callers test K_IF() and K_EXISTS() for
	 * null to see whether those tokens were matched.
	 */
	public TerminalNode K_DROP() { return getToken(SqlParser.K_DROP, 0); }
	public TerminalNode K_TABLE() { return getToken(SqlParser.K_TABLE, 0); }
	public TableNameContext tableName() {
		return getRuleContext(TableNameContext.class,0);
	}
	public TerminalNode K_IF() { return getToken(SqlParser.K_IF, 0); }
	public TerminalNode K_EXISTS() { return getToken(SqlParser.K_EXISTS, 0); }
	/**
	 * Null when no DatabaseNameContext child was matched. DOT() is read the same way.
	 */
	public DatabaseNameContext databaseName() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	public TerminalNode DOT() { return getToken(SqlParser.DOT, 0); }
	public DropTableStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The rule index comes from the SqlParser constant, so it follows the parser when that is
	 * regenerated and rebuilt.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_dropTableStmt; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterDropTableStmt(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitDropTableStmt(this);
	}
	/**
	 * A ParseVisitor gets visitDropTableStmtContext. Any other visitor visits the children and
	 * returns their aggregated result.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitDropTableStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
