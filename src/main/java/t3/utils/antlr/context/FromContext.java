package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule from of the SQL grammar (see SqlParser).
 */
public class FromContext extends ParserRuleContext {
	public TerminalNode K_FROM() { return getToken(SqlParser.K_FROM, 0); }
	/**
	 * All TableOrSubqueryContext children in source order. The list is empty if there are none.
	 */
	public List<TableOrSubqueryContext> tableOrSubquery() {
		return getRuleContexts(TableOrSubqueryContext.class);
	}
	/**
	 * i counts only TableOrSubqueryContext children, so getting the third one uses i = 2. Null
	 * past the end.
	 */
	public TableOrSubqueryContext tableOrSubquery(int i) {
		return getRuleContext(TableOrSubqueryContext.class,i);
	}
	/**
	 * Null when no JoinClauseContext child was matched.
	 */
	public JoinClauseContext joinClause() {
		return getRuleContext(JoinClauseContext.class,0);
	}
	/**
	 * Nothing here ties the comma count to the number of tableOrSubquery children.
	 */
	public List<TerminalNode> COMMA() { return getTokens(SqlParser.COMMA); }
	public TerminalNode COMMA(int i) {
		return getToken(SqlParser.COMMA, i);
	}
	public FromContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The index comes from SqlParser.RULE_from, so it follows the parser.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_from; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterFrom(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitFrom(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitFrom(this);
		else return visitor.visitChildren(this);
	}
}
