package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule withClause of the SQL grammar (see SqlParser).
 */
public class WithClauseContext extends ParserRuleContext {
	/**
	 * Index 0 because the clause holds at most one WITH token; ANTLR returns null when the token
	 * is absent.
	 */
	public TerminalNode K_WITH() { return getToken(SqlParser.K_WITH, 0); }
	public List<CommonTableExpressionContext> commonTableExpression() {
		return getRuleContexts(CommonTableExpressionContext.class);
	}
	public CommonTableExpressionContext commonTableExpression(int i) {
		return getRuleContext(CommonTableExpressionContext.class,i);
	}
	/**
	 * Null when the clause was written without RECURSIVE.
	 */
	public TerminalNode K_RECURSIVE() { return getToken(SqlParser.K_RECURSIVE, 0); }
	public List<TerminalNode> COMMA() { return getTokens(SqlParser.COMMA); }
	/**
	 * i counts only COMMA children, so index 0 is the first comma; null when there is no i-th
	 * comma.
	 */
	public TerminalNode COMMA(int i) {
		return getToken(SqlParser.COMMA, i);
	}
	public WithClauseContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return SqlParser.RULE_withClause; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterWithClause(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitWithClause(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors of other types visit the children, so to them this node adds nothing of its
		// own.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitWithClause(this);
		else return visitor.visitChildren(this);
	}
}
