/*
 * A labelled form of SingleExpressionContext, created by copying a generic expression node. Its
 * getters read the type-117 token, the bracketing tokens of types 7 and 8, and the inner operand.
 * getNotKeyword and getImport return the same token, and getOperand and getSingleExpression return
 * the same child.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labelled alternative of SingleExpressionContext. It holds a token of type 117 and one operand between
 * two delimiter tokens.
 */
public class ImportExpressionContext extends SingleExpressionContext {
	public TerminalNode getNotKeyword() {
		return this.getToken(117, 0);
	}

	public TerminalNode getOpenParen() {
		return this.getToken(7, 0);
	}

	public SingleExpressionContext getOperand() {
		return this.getRuleContext(
				SingleExpressionContext.class, 0);
	}

	public TerminalNode getCloseParen() {
		return this.getToken(8, 0);
	}

	public ImportExpressionContext(SingleExpressionContext expression) {
		// copyFrom takes over the parent, the invoking state, and the start and stop tokens of the
		// generic node, so this node can take that node's place in the tree.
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
			return ((TreeVisitor) visitor).visitImportExpression(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public TerminalNode getImport() { return getToken(117, 0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
