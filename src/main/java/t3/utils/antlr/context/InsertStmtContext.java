package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule insertStmt of the SQL grammar (see SqlParser).
 */
public class InsertStmtContext extends ParserRuleContext {
	/**
	 * Single-token getters read child 0 of their type, so each returns the first matching direct
	 * child, or null when that keyword was not part of the statement.
	 */
	public TerminalNode K_INTO() { return getToken(SqlParser.K_INTO, 0); }
	public TableNameContext tableName() {
		return getRuleContext(TableNameContext.class,0);
	}
	public TerminalNode K_INSERT() { return getToken(SqlParser.K_INSERT, 0); }
	public TerminalNode K_REPLACE() { return getToken(SqlParser.K_REPLACE, 0); }
	public TerminalNode K_OR() { return getToken(SqlParser.K_OR, 0); }
	public TerminalNode K_ROLLBACK() { return getToken(SqlParser.K_ROLLBACK, 0); }
	public TerminalNode K_ABORT() { return getToken(SqlParser.K_ABORT, 0); }
	public TerminalNode K_FAIL() { return getToken(SqlParser.K_FAIL, 0); }
	public TerminalNode K_IGNORE() { return getToken(SqlParser.K_IGNORE, 0); }
	public TerminalNode K_VALUES() { return getToken(SqlParser.K_VALUES, 0); }
	/**
	 * Lists come back in source order and are empty, not null, when nothing matched. The indexed
	 * form counts only children of its own type and gives null past the last one.
	 */
	public List<TerminalNode> OPEN_PAR() { return getTokens(SqlParser.OPEN_PAR); }
	public TerminalNode OPEN_PAR(int i) {
		return getToken(SqlParser.OPEN_PAR, i);
	}
	public List<ExprListContext> exprList() {
		return getRuleContexts(ExprListContext.class);
	}
	public ExprListContext exprList(int i) {
		return getRuleContext(ExprListContext.class,i);
	}
	public List<TerminalNode> CLOSE_PAR() { return getTokens(SqlParser.CLOSE_PAR); }
	public TerminalNode CLOSE_PAR(int i) {
		return getToken(SqlParser.CLOSE_PAR, i);
	}
	public SelectSetStmtContext selectSetStmt() {
		return getRuleContext(SelectSetStmtContext.class,0);
	}
	public TerminalNode K_DEFAULT() { return getToken(SqlParser.K_DEFAULT, 0); }
	public WithClauseContext withClause() {
		return getRuleContext(WithClauseContext.class,0);
	}
	/**
	 * databaseName and DOT are looked up apart from tableName, so either may be null while
	 * tableName is set.
	 */
	public DatabaseNameContext databaseName() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	public TerminalNode DOT() { return getToken(SqlParser.DOT, 0); }
	public List<ColumnNameContext> columnName() {
		return getRuleContexts(ColumnNameContext.class);
	}
	public ColumnNameContext columnName(int i) {
		return getRuleContext(ColumnNameContext.class,i);
	}
	public List<TerminalNode> COMMA() { return getTokens(SqlParser.COMMA); }
	public TerminalNode COMMA(int i) {
		return getToken(SqlParser.COMMA, i);
	}
	public InsertStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return SqlParser.RULE_insertStmt; }
	/**
	 * Only a ParseListener is told about this node; any other listener gets no callback here.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterInsertStmt(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitInsertStmt(this);
	}
	/**
	 * A visitor that is not a ParseVisitor bypasses visitInsertStmtContext and visits the children
	 * instead.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitInsertStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
