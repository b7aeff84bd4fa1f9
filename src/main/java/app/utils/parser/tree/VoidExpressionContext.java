/*
 * Labelled alternative of SingleExpressionContext, built by copying an existing node, with a
 * type-82 token and one SingleExpressionContext operand. Its enter, exit and accept calls go to
 * the VoidExpression methods of TreeListener2 and TreeVisitor; other visitors walk the children.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class VoidExpressionContext extends SingleExpressionContext {
	public TerminalNode getOperator() {
		// Same token as getVoid.
		return getToken(82, 0);
	}

	public SingleExpressionContext getOperand() {
		// Same node as getSingleExpression, the one operand.
		return getRuleContext(SingleExpressionContext.class, 0);
	}

	public VoidExpressionContext(SingleExpressionContext ctx) {
		// copyFrom takes over ctx's parent, invoking state and token bounds, so this node replaces
		// it in the tree.
		copyFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterVoidExpression(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitVoidExpression(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof TreeVisitor)
			return ((TreeVisitor<? extends T>) visitor).visitVoidExpression(this);
		else
			return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getVoid() { return getToken(82, 0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
