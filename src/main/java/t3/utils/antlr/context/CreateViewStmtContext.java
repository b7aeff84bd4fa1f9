package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule createViewStmt of the SQL grammar (see SqlParser).
 */
public class CreateViewStmtContext extends ParserRuleContext {
	/**
	 * Each keyword getter returns the first matching direct child, or null.
	 */
	public TerminalNode K_CREATE() { return getToken(SqlParser.K_CREATE, 0); }
	public TerminalNode K_VIEW() { return getToken(SqlParser.K_VIEW, 0); }
	public ViewNameContext viewName() {
		return getRuleContext(ViewNameContext.class,0);
	}
	public TerminalNode K_AS() { return getToken(SqlParser.K_AS, 0); }
	public SelectSetStmtContext selectSetStmt() {
		return getRuleContext(SelectSetStmtContext.class,0);
	}
	/**
	 * K_IF, K_NOT and K_EXISTS are read independently, and each is null when absent.
	 */
	public TerminalNode K_IF() { return getToken(SqlParser.K_IF, 0); }
	public TerminalNode K_NOT() { return getToken(SqlParser.K_NOT, 0); }
	public TerminalNode K_EXISTS() { return getToken(SqlParser.K_EXISTS, 0); }
	/**
	 * First DatabaseNameContext child, or null when absent.
	 */
	public DatabaseNameContext databaseName() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	public TerminalNode DOT() { return getToken(SqlParser.DOT, 0); }
	/**
	 * K_TEMP and K_TEMPORARY are distinct token types, so each is tested on its own.
	 */
	public TerminalNode K_TEMP() { return getToken(SqlParser.K_TEMP, 0); }
	public TerminalNode K_TEMPORARY() { return getToken(SqlParser.K_TEMPORARY, 0); }
	public CreateViewStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The index comes from SqlParser.RULE_createViewStmt, so it follows the parser's numbering.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_createViewStmt; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterCreateViewStmt(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitCreateViewStmt(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors other than ParseVisitor fall back to visiting the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitCreateViewStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
