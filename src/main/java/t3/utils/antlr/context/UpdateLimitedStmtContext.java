/*
 * Rule-36 parse-tree node with many optional parts. It has token lookups by type; repeated
 * ColumnNameContext, ExprContext, comma and type-7 token children; and single WithClauseContext,
 * QualifiedTableNameContext, WhereContext, OrderByContext and LimitContext children. Each repeated
 * part has a list getter returning all matches in child order and an indexed getter returning one
 * match or null. Lookups rescan the children on every call and are independent, so any part may be
 * absent. Walks go only to ParseListener and ParseVisitor.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class UpdateLimitedStmtContext extends ParserRuleContext {
	public TerminalNode getToken141() { return getToken(141, 0); }
	public QualifiedTableNameContext getBody() {
		return getRuleContext(QualifiedTableNameContext.class,0);
	}
	public TerminalNode getToken131() { return getToken(131, 0); }
	public List getMembers() {
		return getRuleContexts(ColumnNameContext.class);
	}
	/**
	 * Counts ColumnNameContext children alone, so getMember(1) is the second of them even when
	 * ExprContext children come between.
	 */
	public ColumnNameContext getMember(int i) {
		return getRuleContext(ColumnNameContext.class,i);
	}
	/**
	 * Raw List of every type-7 token, empty when there are none; getSemi(i) indexes the same list
	 * and gives null past its end.
	 */
	public List getSemis() { return getTokens(7); }
	public TerminalNode getSemi(int i) {
		return getToken(7, i);
	}
	public List getExprs() {
		return getRuleContexts(ExprContext.class);
	}
	/**
	 * Counts only ExprContext children, including subclasses such as ComparisonExprContext.
	 */
	public ExprContext getExpr(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	public WithClauseContext getModifiers() {
		return getRuleContext(WithClauseContext.class,0);
	}
	public TerminalNode getToken110() { return getToken(110, 0); }
	public TerminalNode getToken127() { return getToken(127, 0); }
	public TerminalNode getToken27() { return getToken(27, 0); }
	public TerminalNode getToken124() { return getToken(124, 0); }
	public TerminalNode getToken74() { return getToken(74, 0); }
	public TerminalNode getToken83() { return getToken(83, 0); }
	public List getCommas() { return getTokens(6); }
	public TerminalNode getComma(int i) {
		return getToken(6, i);
	}
	/**
	 * Each of these three getters returns the first child of its return type or null, independent
	 * of the others.
	 */
	public WhereContext getInit() {
		return getRuleContext(WhereContext.class,0);
	}
	public LimitContext getExtends() {
		return getRuleContext(LimitContext.class,0);
	}
	public OrderByContext getImplements() {
		return getRuleContext(OrderByContext.class,0);
	}
	public UpdateLimitedStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 36; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterUpdateLimitedStmtContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitUpdateLimitedStmtContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitUpdateLimitedStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
