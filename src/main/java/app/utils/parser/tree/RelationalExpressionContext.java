/*
 * A labelled alternative of SingleExpressionContext, built by copying a generic node. It reads its
 * operand expressions and the comparison token the node holds, and a caller finds the operator by
 * which of the four token getters is non-null. getMoreThan, getLessThanEquals and
 * getGreaterThanEquals read types 35, 36 and 37, the same as getGreaterThan, getLessEqual and
 * getGreaterEqual.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labelled alternative of SingleExpressionContext. It holds operand expressions and one of four
 * comparison tokens.
 */
public class RelationalExpressionContext extends SingleExpressionContext {
	public List getOperands() {
		return this.getRuleContexts(SingleExpressionContext.class);
	}

	public SingleExpressionContext getOperand(int index) {
		// Index 0 is the left operand and 1 the right, counting only expression children. For a <
		// b, getOperand(1) returns the node for b.
		return this.getRuleContext(SingleExpressionContext.class,
				index);
	}

	public TerminalNode getLessThan() {
		return this.getToken(34, 0);
	}

	public TerminalNode getLessEqual() {
		return this.getToken(36, 0);
	}

	public TerminalNode getGreaterThan() {
		return this.getToken(35, 0);
	}

	public TerminalNode getGreaterEqual() {
		return this.getToken(37, 0);
	}

	public RelationalExpressionContext(SingleExpressionContext expression) {
		this.copyFrom(expression);
	}

	/**
	 * This shares the enterGroupTwo callback with ArgumentsContext, CaseClauseContext and
	 * ClassDeclarationContext.
	 */
	public void enterRule(ParseTreeListener listener) {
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
			return ((TreeVisitor) visitor).visitRelationalExpression(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public TerminalNode getMoreThan() { return getToken(35, 0); }
	public TerminalNode getLessThanEquals() { return getToken(36, 0); }
	public TerminalNode getGreaterThanEquals() { return getToken(37, 0); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
}
