package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node of rule compoundSelect of the SQL grammar (see SqlParser).
 */
public class CompoundSelectContext extends ParserRuleContext {
	/**
	 * All SelectCoreContext children in source order. The list is empty, not null, when none
	 * matched.
	 */
	public List<SelectCoreContext> selectCore() {
		return getRuleContexts(SelectCoreContext.class);
	}
	public SelectCoreContext selectCore(int i) {
		return getRuleContext(SelectCoreContext.class,i);
	}
	/**
	 * withClause, orderBy and limit each return the first matching child, or null when that clause
	 * is absent.
	 */
	public WithClauseContext withClause() {
		return getRuleContext(WithClauseContext.class,0);
	}
	public List<CompoundOperatorContext> compoundOperator() {
		return getRuleContexts(CompoundOperatorContext.class);
	}
	/**
	 * i counts only CompoundOperatorContext children and gives null past the last one.
	 */
	public CompoundOperatorContext compoundOperator(int i) {
		return getRuleContext(CompoundOperatorContext.class,i);
	}
	public OrderByContext orderBy() {
		return getRuleContext(OrderByContext.class,0);
	}
	public LimitContext limit() {
		return getRuleContext(LimitContext.class,0);
	}
	public CompoundSelectContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return SqlParser.RULE_compoundSelect; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterCompoundSelect(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitCompoundSelect(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// This calls visitCompoundSelectContext, while the listener methods are
		// enterCompoundSelect and exitCompoundSelect. A ParseVisitor is reached only through the
		// former name.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitCompoundSelectContext(this);
		else return visitor.visitChildren(this);
	}
}
