package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule commonTableExpression of the SQL grammar (see SqlParser).
 */
public class CommonTableExpressionContext extends ParserRuleContext {
	public TableNameContext tableName() {
		return getRuleContext(TableNameContext.class,0);
	}
	public TerminalNode K_AS() { return getToken(SqlParser.K_AS, 0); }
	/**
	 * The list forms return every token of that type in source order, or an empty list when there
	 * is none.
	 */
	public List<TerminalNode> OPEN_PAR() { return getTokens(SqlParser.OPEN_PAR); }
	public TerminalNode OPEN_PAR(int i) {
		// Index i counts only tokens of this type, so OPEN_PAR(1) is the second one. Returns null
		// past the end.
		return getToken(SqlParser.OPEN_PAR, i);
	}
	/**
	 * Returns the first SelectSetStmtContext child, or null.
	 */
	public SelectSetStmtContext selectSetStmt() {
		return getRuleContext(SelectSetStmtContext.class,0);
	}
	public List<TerminalNode> CLOSE_PAR() { return getTokens(SqlParser.CLOSE_PAR); }
	public TerminalNode CLOSE_PAR(int i) {
		return getToken(SqlParser.CLOSE_PAR, i);
	}
	/**
	 * Column names come in source order, or as an empty list when no column list is present.
	 */
	public List<ColumnNameContext> columnName() {
		return getRuleContexts(ColumnNameContext.class);
	}
	public ColumnNameContext columnName(int i) {
		return getRuleContext(ColumnNameContext.class,i);
	}
	/**
	 * Separator tokens come in source order, or as an empty list when there is none.
	 */
	public List<TerminalNode> COMMA() { return getTokens(SqlParser.COMMA); }
	public TerminalNode COMMA(int i) {
		return getToken(SqlParser.COMMA, i);
	}
	public CommonTableExpressionContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The rule index comes from SqlParser's constant, so it follows the parser's tables.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_commonTableExpression; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterCommonTableExpression(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitCommonTableExpression(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Other visitor types fall back to visiting the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitCommonTableExpression(this);
		else return visitor.visitChildren(this);
	}
}
