package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule selectCore of the SQL grammar (see SqlParser).
 */
public class SelectCoreContext extends ParserRuleContext {
	/**
	 * Set only in the SELECT alternative; K_VALUES is set only in the other, so on a clean parse
	 * exactly one of them is non-null.
	 */
	public TerminalNode K_SELECT() { return getToken(SqlParser.K_SELECT, 0); }
	/**
	 * resultColumns, from, where and groupBy all return null in the VALUES form.
	 */
	public ResultColumnsContext resultColumns() {
		return getRuleContext(ResultColumnsContext.class,0);
	}
	public FromContext from() {
		return getRuleContext(FromContext.class,0);
	}
	public WhereContext where() {
		return getRuleContext(WhereContext.class,0);
	}
	public GroupByContext groupBy() {
		return getRuleContext(GroupByContext.class,0);
	}
	/**
	 * The parser consumes at most one token from K_ALL and K_DISTINCT, so these two are never both
	 * set.
	 */
	public TerminalNode K_DISTINCT() { return getToken(SqlParser.K_DISTINCT, 0); }
	public TerminalNode K_ALL() { return getToken(SqlParser.K_ALL, 0); }
	public TerminalNode K_VALUES() { return getToken(SqlParser.K_VALUES, 0); }
	/**
	 * getTokens counts only direct children, so parentheses and commas inside expressions, lists
	 * or result columns are left out. VALUES (1, 2), (3, 4) gives 2 exprList, 2 OPEN_PAR, 2
	 * CLOSE_PAR and 1 COMMA.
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
	public List<TerminalNode> COMMA() { return getTokens(SqlParser.COMMA); }
	public TerminalNode COMMA(int i) {
		return getToken(SqlParser.COMMA, i);
	}
	public SelectCoreContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return SqlParser.RULE_selectCore; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterSelectCore(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitSelectCore(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitSelectCoreContext(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's names, as the SQL visitors call them.
	public TerminalNode distinct() { return getToken(SqlParser.K_DISTINCT, 0); }
}
