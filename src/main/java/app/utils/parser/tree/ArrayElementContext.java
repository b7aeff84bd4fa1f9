package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node made of a single operator token and one SingleExpressionContext operand.
 */
public class ArrayElementContext extends ParserRuleContext {
	public SingleExpressionContext getOperand() {
		// Index 0 is the first SingleExpressionContext child. The result is null if the node has none,
		// for example after error recovery.
		return this.getRuleContext(
				SingleExpressionContext.class, 0);
	}

	public TerminalNode getOperator() {
		// This returns null when the operator token is missing from this node.
		return this.getToken(17, 0);
	}

	public ArrayElementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The rule index is fixed at 57 and has to stay in step with the parser.
		return 57;
	}

	public void enterRule(ParseTreeListener listener) {
		// The listener callbacks for this node are enterGroupOne and exitGroupOne, while a
		// TreeVisitor gets visitArrayElement.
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
	 * Only a TreeVisitor receives the typed callback. Other visitors recurse into the children.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		// Any other visitor only walks the children and gets no callback for this node type.
		if (visitor instanceof TreeVisitor) {
			return ((TreeVisitor) visitor).visitArrayElement(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public TerminalNode getEllipsis() { return getToken(17, 0); }
	/**
	 * getSingleExpression returns the same child as getOperand, and getEllipsis reads token type
	 * 17 just as getOperator does.
	 */
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
