/*
 * Parse-tree node for rule 32 with two sets of accessors over the same children: getter-style
 * names, and grammar-style names at the end. Both sets look up SimpleSelectContext, LimitContext
 * and OrderByContext children. Plural accessors return children in source order, and singular ones
 * return null when no child of that class is present.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class SelectSetStmtContext extends ParserRuleContext {
	/**
	 * SimpleSelectContext children in order; the list is empty when none matched.
	 */
	public List getParameters() { return getRuleContexts(SimpleSelectContext.class); }
	public SimpleSelectContext getParameter(int i) {
		return getRuleContext(SimpleSelectContext.class,i);
	}
	/**
	 * Returns the first WithClauseContext child or null, whatever the getter name suggests.
	 */
	public WithClauseContext getReturnType() {
		return getRuleContext(WithClauseContext.class,0);
	}
	/**
	 * CompoundOperatorContext children in source order, so evaluation order can follow list order.
	 */
	public List getStatements() { return getRuleContexts(CompoundOperatorContext.class); }
	public CompoundOperatorContext getStatement(int i) {
		return getRuleContext(CompoundOperatorContext.class,i);
	}
	/**
	 * Same child as orderBy(); both read OrderByContext at index 0.
	 */
	public OrderByContext getName() {
		return getRuleContext(OrderByContext.class,0);
	}
	/**
	 * Same child as limit(); returns the LimitContext, or null when none was parsed.
	 */
	public LimitContext getArgumentList() {
		return getRuleContext(LimitContext.class,0);
	}
	public SelectSetStmtContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	@Override public int getRuleIndex() { return 32; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitSelectSetStmtContext(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's names, as the SQL visitors call them.
	public List<SimpleSelectContext> selectCores() { return getRuleContexts(SimpleSelectContext.class); }
	/**
	 * Typed twin of getParameter; selectCores likewise returns a typed list where getParameters
	 * returns an untyped one.
	 */
	public SimpleSelectContext selectCore(int i) { return getRuleContext(SimpleSelectContext.class, i); }
	public LimitContext limit() { return getRuleContext(LimitContext.class, 0); }
	public OrderByContext orderBy() { return getRuleContext(OrderByContext.class, 0); }
}
