/*
 * A labelled alternative built by copying a generic SingleExpressionContext. It reads the operand
 * expressions and the type-28 operator token between them. getOperands and getOperand run the same
 * lookups as getSingleExpressions and getSingleExpression, and getOperator and getPower read the
 * same token.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labelled alternative of SingleExpressionContext. It holds operand expressions joined by a token of
 * type 28.
 */
public class PowerExpressionContext extends SingleExpressionContext {
	public List getOperands() {
		return this.getRuleContexts(SingleExpressionContext.class);
	}

	/**
	 * With two operands, index 0 is the left one and index 1 the right one. An operand that is
	 * itself a power expression counts as a single child here.
	 */
	public SingleExpressionContext getOperand(int index) {
		return this.getRuleContext(SingleExpressionContext.class,
				index);
	}

	public TerminalNode getOperator() {
		return this.getToken(28, 0);
	}

	public PowerExpressionContext(SingleExpressionContext expression) {
		this.copyFrom(expression);
	}

	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterGroupOne(this);
		}
	}

	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitGroupOne(this);
		}
	}

	public Object accept(ParseTreeVisitor visitor) {
		if (visitor instanceof TreeVisitor) {
			return ((TreeVisitor) visitor).visitPowerExpression(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public TerminalNode getPower() { return getToken(28, 0); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
}
