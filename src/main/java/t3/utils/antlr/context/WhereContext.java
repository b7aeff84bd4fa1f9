package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule where of the SQL grammar (see SqlParser).
 */
public class WhereContext extends ParserRuleContext {
	/**
	 * Returns null when no K_WHERE token is among the children.
	 */
	public TerminalNode K_WHERE() { return getToken(SqlParser.K_WHERE, 0); }
	/**
	 * Returns the condition. Any ExprContext subclass counts, since lookup is by instance; the
	 * result is null when missing.
	 */
	public ExprContext expr() {
		return getRuleContext(ExprContext.class,0);
	}
	public WhereContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The index comes from the SqlParser constant, so it tracks the parser's rule table.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_where; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterWhere(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitWhere(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A ParseVisitor receives this node through visitConditionNode; other visitors walk the
		// children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitConditionNode(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's names, as the SQL visitors call them.
	public ExprContext getExpression() { return expr(); }
}
