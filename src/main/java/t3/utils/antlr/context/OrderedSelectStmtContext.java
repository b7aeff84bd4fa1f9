/*
 * Parse-tree node for rule index 31 that holds a select core with optional WITH, ORDER BY and
 * LIMIT children. Each getter returns the first child of its class, or null when there is none.
 * The getters getTerm, getSuffix and getPrefix and the grammar-named selectCore, orderBy and limit
 * read the same children, so the two sets return identical nodes.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class OrderedSelectStmtContext extends ParserRuleContext {
	public SelectCoreContext getTerm() {
		return getRuleContext(SelectCoreContext.class,0);
	}

	/**
	 * No grammar-named accessor reads the WithClauseContext child; this getter is the only way to
	 * reach it.
	 */
	public WithClauseContext getOperator() {
		return getRuleContext(WithClauseContext.class,0);
	}

	public OrderByContext getSuffix() {
		return getRuleContext(OrderByContext.class,0);
	}

	public LimitContext getPrefix() {
		return getRuleContext(LimitContext.class,0);
	}

	public OrderedSelectStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The parser's rule table must hold this same index 31 for this rule.
	 */
	@Override public int getRuleIndex() { return 31; }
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
		// Dispatches to visitOrderedSelectStmt, so a ParseVisitor must implement that method name; other
		// visitors fall back to visitChildren.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitOrderedSelectStmtContext(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's names, as the SQL visitors call them.
	public SelectCoreContext selectCore() { return getRuleContext(SelectCoreContext.class, 0); }
	/**
	 * Returns the same LimitContext instance as getPrefix, so callers can mix the two; null when
	 * the statement has no LIMIT child.
	 */
	public LimitContext limit() { return getRuleContext(LimitContext.class, 0); }
	public OrderByContext orderBy() { return getRuleContext(OrderByContext.class, 0); }
}
