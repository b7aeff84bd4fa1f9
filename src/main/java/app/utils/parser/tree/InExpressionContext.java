/*
 * Labelled alternative of SingleExpressionContext, built by copying an existing
 * SingleExpressionContext node. It holds SingleExpressionContext operands around a type-95 token.
 * Its enter, exit and accept calls go to the InExpression methods of TreeListener2 and
 * TreeVisitor.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class InExpressionContext extends SingleExpressionContext {
	/**
	 * Operands in source order, so getItem(0) is the first one; same list as getSingleExpressions.
	 */
	public List<SingleExpressionContext> getItems() {
		return getRuleContexts(SingleExpressionContext.class);
	}

	public SingleExpressionContext getItem(int i) {
		return getRuleContext(SingleExpressionContext.class, i);
	}

	public TerminalNode getOperator() {
		// Same token as getIn.
		return getToken(95, 0);
	}

	public InExpressionContext(SingleExpressionContext ctx) {
		// copyFrom takes over ctx's parent, invoking state and start and stop tokens, so this node
		// can stand in its place; the rule index is inherited.
		copyFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterInExpression(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitInExpression(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof TreeVisitor)
			return ((TreeVisitor<? extends T>) visitor).visitInExpression(this);
		else
			return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getIn() { return getToken(95, 0); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
}
