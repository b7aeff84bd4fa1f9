/*
 * Parse-tree node for one alternative of an iteration statement, built from a generic
 * IterationStatementContext by copying its fields. It gives access to its child tokens and
 * sub-rules through two sets of getters that run the same lookups, and it routes tree walks to
 * listener and visitor callbacks.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ForInStatementContext extends IterationStatementContext {
	/**
	 * Looks up the first child token of type 84, the same lookup as getFor; returns null when
	 * there is none.
	 */
	public TerminalNode getEqualsToken() {
		return getToken(84, 0);
	}
	public TerminalNode getIdentifierToken() {
		return getToken(7, 0);
	}
	public TerminalNode getSemicolonToken() {
		return getToken(95, 0);
	}
	public ExpressionSequenceContext getValue() {
		// Index 0 means the first ExpressionSequenceContext child; null when absent.
		return getRuleContext(ExpressionSequenceContext.class,0);
	}
	public TerminalNode getCommaToken() {
		return getToken(8, 0);
	}
	public StatementContext getOperand() {
		return getRuleContext(StatementContext.class,0);
	}
	/**
	 * Returns the same node as getSingleExpression.
	 */
	public SingleExpressionContext getArguments() {
		return getRuleContext(SingleExpressionContext.class,0);
	}
	public VariableDeclarationListContext getList() {
		return getRuleContext(VariableDeclarationListContext.class,0);
	}
	/**
	 * Takes over the parent's children, tokens and state, so this node stands in for the generic
	 * one in the tree.
	 */
	public ForInStatementContext(IterationStatementContext parent) {
		copyFrom(parent);
	}
	@Override
	public void enterRule(ParseTreeListener listener) {
		// Listeners other than TreeListener2 get no callback for this node.
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterForInStatementContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitForInStatementContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors that are not TreeVisitor still descend into the children instead of skipping
		// this node.
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor<? extends T>)visitor).visitForInStatement(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getFor() { return getToken(84, 0); }
	/**
	 * Each getter here repeats one above: type 7 matches getIdentifierToken, 95 matches
	 * getSemicolonToken, and 8 matches getCommaToken.
	 */
	public TerminalNode getOpenParen() { return getToken(7, 0); }
	public TerminalNode getIn() { return getToken(95, 0); }
	public TerminalNode getCloseParen() { return getToken(8, 0); }
	public ExpressionSequenceContext getExpressionSequence() { return getRuleContext(ExpressionSequenceContext.class,0); }
	public StatementContext getStatement() { return getRuleContext(StatementContext.class,0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
	public VariableDeclarationListContext getVariableDeclarationList() { return getRuleContext(VariableDeclarationListContext.class,0); }
}
