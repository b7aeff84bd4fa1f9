/*
 * Gives typed access to the four parts of a case clause node, each under two names that run the
 * same lookup. getEquals and getCase read the type-75 token. getName and getExpressionSequence
 * read the expression. getSeparator and getColon read the type-16 token. getInitializer and
 * getStatementList read the statements.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node with a token of type 75, an ExpressionSequenceContext, a token of type 16 and an
 * StatementListContext.
 */
public class CaseClauseContext extends ParserRuleContext {
	public TerminalNode getEquals() {
		return this.getToken(75, 0);
	}

	public ExpressionSequenceContext getName() {
		return this.getRuleContext(ExpressionSequenceContext.class, 0);
	}

	public TerminalNode getSeparator() {
		return this.getToken(16, 0);
	}

	/**
	 * This is null whenever the node has no StatementListContext child, so callers must check it
	 * before reading statements.
	 */
	public StatementListContext getInitializer() {
		return this.getRuleContext(
				StatementListContext.class, 0);
	}

	public CaseClauseContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 31;
	}

	public void enterRule(ParseTreeListener listener) {
		// enterGroupTwo is also called by ArgumentsContext, ClassDeclarationContext and
		// RelationalExpressionContext nodes.
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterGroupTwo(this);
		}
	}

	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitGroupTwo(this);
		}
	}

	public Object accept(ParseTreeVisitor visitor) {
		if (visitor instanceof TreeVisitor) {
			// Other visitors reach the expression and the statements through visitChildren.
			return ((TreeVisitor) visitor).visitCaseClause(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public TerminalNode getCase() { return getToken(75, 0); }
	public TerminalNode getColon() { return getToken(16, 0); }
	public ExpressionSequenceContext getExpressionSequence() { return getRuleContext(ExpressionSequenceContext.class,0); }
	public StatementListContext getStatementList() { return getRuleContext(StatementListContext.class,0); }
}
