package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This expression alternative holds SingleExpressionContext operands and one type-29 operator
 * token.
 */
public class CoalesceExpressionContext extends SingleExpressionContext {
	/**
	 * Nested expressions come in source order; the count depends on how far parsing got.
	 */
	public List<SingleExpressionContext> getItems() {
		return getRuleContexts(SingleExpressionContext.class);
	}

	/**
	 * i counts only SingleExpressionContext children. getItem(0) is the first, getItem(1) is the
	 * second, and the result is null past the end.
	 */
	public SingleExpressionContext getItem(int i) {
		return getRuleContext(SingleExpressionContext.class, i);
	}

	public TerminalNode getOperator() {
		// Only token type 29 is returned; null when it is missing.
		return getToken(29, 0);
	}

	public CoalesceExpressionContext(SingleExpressionContext ctx) {
		// Takes over the state of the generic expression node before the alternative's children
		// are read.
		copyFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// This node's listener callbacks are enterConditionalExpr and exitConditionalExpr.
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterConditionalExpr(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitConditionalExpr(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof TreeVisitor)
			return ((TreeVisitor<? extends T>) visitor).visitCoalesceExpression(this);
		else
			return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getNullCoalesce() { return getToken(29, 0); }
	/**
	 * These return the same children as getItems and getItem.
	 */
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
}
