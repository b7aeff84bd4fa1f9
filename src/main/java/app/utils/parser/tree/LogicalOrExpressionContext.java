/*
 * Labelled alternative of SingleExpressionContext, built by copying an existing node and holding
 * SingleExpressionContext operands joined by a type-46 token. Its enter, exit and accept calls go
 * to the LogicalOrExpression methods of TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class LogicalOrExpressionContext extends SingleExpressionContext {
	public List<SingleExpressionContext> getItems() {
		// Operands in source order; the same list as getSingleExpressions.
		return getRuleContexts(SingleExpressionContext.class);
	}

	public SingleExpressionContext getItem(int i) {
		return getRuleContext(SingleExpressionContext.class, i);
	}

	public TerminalNode getOpenParen() {
		// Same token type 46 as getOr.
		return getToken(46, 0);
	}

	public LogicalOrExpressionContext(SingleExpressionContext ctx) {
		// copyFrom takes over ctx's parent, invoking state and token bounds, so this node can
		// replace it in the tree.
		copyFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterLogicalOrExpression(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitLogicalOrExpression(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof TreeVisitor)
			return ((TreeVisitor<? extends T>) visitor).visitLogicalOrExpression(this);
		else
			return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getOr() { return getToken(46, 0); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
}
