/*
 * Parse-tree node for rule 62 exposing any number of TableOrSubquery, JoinOperator and
 * JoinConstraint children, each as a list and by index within its own type. Unlike rule-named
 * callbacks, enterRule and exitRule call the generic ParseListener enter and exit methods taking
 * this node.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class JoinClauseContext extends ParserRuleContext {
	/**
	 * The list getters return raw List types holding every child of the class in tree order, empty
	 * when there are none.
	 */
	public List getArgs() {
		return getRuleContexts(TableOrSubqueryContext.class);
	}

	/**
	 * i counts within TableOrSubqueryContext children only. With children A, B, A, where A is
	 * TableOrSubqueryContext, getArg(1) is the second A, not B.
	 */
	public TableOrSubqueryContext getArg(int i) {
		return getRuleContext(TableOrSubqueryContext.class,i);
	}

	public List getFields() {
		return getRuleContexts(JoinOperatorContext.class);
	}

	public JoinOperatorContext getField(int i) {
		// Returns null when i is past the last JoinOperatorContext; the index counts only children
		// of that class.
		return getRuleContext(JoinOperatorContext.class,i);
	}

	public List getMethods() {
		return getRuleContexts(JoinConstraintContext.class);
	}

	public JoinConstraintContext getMethod(int i) {
		return getRuleContext(JoinConstraintContext.class,i);
	}

	public JoinClauseContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 62; }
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
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitJoinClause(this);
		else return visitor.visitChildren(this);
	}
}
