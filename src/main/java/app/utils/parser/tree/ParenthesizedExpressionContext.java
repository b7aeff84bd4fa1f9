package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labelled alternative of SingleExpressionContext. It holds one ExpressionSequenceContext between two delimiter
 * tokens.
 */
public class ParenthesizedExpressionContext extends SingleExpressionContext {
	public TerminalNode getOpenParen() {
		// Each token getter returns null if recovery dropped that token.
		return this.getToken(7, 0);
	}

	/**
	 * This is the same lookup as getExpressionSequence. It is null when recovery left no inner
	 * sequence.
	 */
	public ExpressionSequenceContext getName() {
		return this.getRuleContext(ExpressionSequenceContext.class, 0);
	}

	/**
	 * Types 7 and 8 are looked up separately, so one may be present without the other.
	 */
	public TerminalNode getCloseParen() {
		return this.getToken(8, 0);
	}

	/**
	 * copyFrom moves the state and children of the generic expression into this alternative, which
	 * has no rule index of its own.
	 */
	public ParenthesizedExpressionContext(SingleExpressionContext expression) {
		this.copyFrom(expression);
	}

	/**
	 * PowerExpressionContext also reports through enterGroupOne, so a listener on that callback
	 * receives both node types.
	 */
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

	/**
	 * A TreeVisitor gets visitGroupOne. Other visitors walk the children.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		if (visitor instanceof TreeVisitor) {
			return ((TreeVisitor) visitor).visitParenthesizedExpression(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public ExpressionSequenceContext getExpressionSequence() { return getRuleContext(ExpressionSequenceContext.class,0); }
}
