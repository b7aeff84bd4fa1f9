/*
 * Parse-tree node for rule 18 with two token getters and five rule-child getters, each returning
 * the first matching child or null. A listener walk calls enterDeleteLimitedStmt and
 * exitDeleteLimitedStmt; a ParseVisitor gets visitDeleteLimitedStmtContext.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class DeleteLimitedStmtContext extends ParserRuleContext
{
	/**
	 * Token getters match by token type only, here 61 and 77, and use index 0, so a repeated token
	 * of the same type is reachable only through the inherited getTokens.
	 */
	public TerminalNode getToken61() {
		return getToken(61, 0);
	}
	public TerminalNode getToken77() {
		return getToken(77, 0);
	}
	public QualifiedTableNameContext getVariableDecl() {
		return getRuleContext(QualifiedTableNameContext.class,0);
	}
	/**
	 * Rule getters are keyed by return type: getBlock yields the WithClauseContext, getInit the
	 * WhereContext and getImplements the OrderByContext.
	 */
	public WithClauseContext getBlock() {
		return getRuleContext(WithClauseContext.class,0);
	}
	public WhereContext getInit() {
		return getRuleContext(WhereContext.class,0);
	}
	/**
	 * The first LimitContext child, or null.
	 */
	public LimitContext getArgumentList() {
		return getRuleContext(LimitContext.class,0);
	}
	public OrderByContext getImplements() {
		return getRuleContext(OrderByContext.class,0);
	}
	public DeleteLimitedStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 18; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterDeleteLimitedStmt(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitDeleteLimitedStmt(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitDeleteLimitedStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
