/*
 * Built directly from its parent and invoking state rather than copied from a base context, this
 * node reports rule index 25 and passes listeners and visitors to the return-statement callbacks.
 * Its accessors come in overlapping pairs that read the same children.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node with a token of type 81, an EosContext and an ExpressionSequenceContext.
 */
public class ReturnStatementContext extends ParserRuleContext {
	public TerminalNode getKeyword() {
		return this.getToken(81, 0);
	}

	/**
	 * Returns the EosContext child, the same node as getEos.
	 */
	public EosContext getTypeSpec() {
		return this.getRuleContext(
				EosContext.class, 0);
	}

	/**
	 * Returns the same child as getExpressionSequence; null when the statement has no
	 * ExpressionSequenceContext child.
	 */
	public ExpressionSequenceContext getName() {
		return this.getRuleContext(ExpressionSequenceContext.class, 0);
	}

	public ReturnStatementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 25;
	}

	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterReturnStatement(this);
		}
	}

	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitReturnStatement(this);
		}
	}

	public Object accept(ParseTreeVisitor visitor) {
		if (visitor instanceof TreeVisitor) {
			return ((TreeVisitor) visitor).visitReturnStatement(this);
		} else {
			// A visitor that is not a TreeVisitor gets its default child traversal instead of
			// visitReturnStatement.
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public TerminalNode getReturn() { return getToken(81, 0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
	public ExpressionSequenceContext getExpressionSequence() { return getRuleContext(ExpressionSequenceContext.class,0); }
}
