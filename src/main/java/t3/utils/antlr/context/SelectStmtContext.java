package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Rule index 24. It reads WithClauseContext, OrderByContext and LimitContext children the
 * same way OrderedSelectStmtContext does, but it returns every SelectCoreContext child rather than only the
 * first.
 */
public class SelectStmtContext extends ParserRuleContext {
	/**
	 * Raw list of SelectCoreContext children; selectCores returns the same children typed.
	 */
	public List getParams() {
		return getRuleContexts(SelectCoreContext.class);
	}

	public SelectCoreContext getParam(int i) {
		return getRuleContext(SelectCoreContext.class,i);
	}

	public WithClauseContext getBody() {
		return getRuleContext(WithClauseContext.class,0);
	}

	/**
	 * Empty list when there are no CompoundOperatorContext children; getStatement(i) past the end returns
	 * null instead of throwing.
	 */
	public List getStatements() {
		return getRuleContexts(CompoundOperatorContext.class);
	}

	/**
	 * Operator i joins getParam(i) and getParam(i + 1). A single SELECT gives one core and no
	 * operators, unlike compoundSelect, which requires at least one.
	 */
	public CompoundOperatorContext getStatement(int i) {
		return getRuleContext(CompoundOperatorContext.class,i);
	}

	/**
	 * Parsed once after the last core, so it covers the whole compound.
	 */
	public OrderByContext getSuffix() {
		return getRuleContext(OrderByContext.class,0);
	}

	public LimitContext getPrefix() {
		return getRuleContext(LimitContext.class,0);
	}

	public SelectStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Must match SqlParser.RULE_selectStmt.
	 */
	@Override public int getRuleIndex() { return 24; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitSelectStmtContext(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's names, as the SQL visitors call them.
	public WithClauseContext withClause() { return getRuleContext(WithClauseContext.class, 0); }
	public List<SelectCoreContext> selectCores() { return getRuleContexts(SelectCoreContext.class); }
	public SelectCoreContext selectCore(int i) { return getRuleContext(SelectCoreContext.class, i); }
	public LimitContext limit() { return getRuleContext(LimitContext.class, 0); }
	public OrderByContext orderBy() { return getRuleContext(OrderByContext.class, 0); }
}
