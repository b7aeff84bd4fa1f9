/*
 * Expression node whose SingleExpressionContext operand children can be read by index or as a
 * list, along with operator tokens found by their type. Listeners and visitors reach it through
 * the enter, exit and accept hooks, which call type-specific callbacks only on a TreeListener2 or
 * TreeVisitor.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BitShiftExpressionContext extends SingleExpressionContext {
	/**
	 * Operands come back in source order, left first, and as an empty list when there are none.
	 * The list is raw, so each element needs a cast to SingleExpressionContext.
	 */
	public List getOperands() {
		return getRuleContexts(SingleExpressionContext.class);
	}
	/**
	 * Index i counts only SingleExpressionContext children and skips tokens, so getOperand(1) is
	 * the second operand even with an operator between them; an index past the last operand
	 * returns null.
	 */
	public SingleExpressionContext getOperand(int i) {
		return getRuleContext(SingleExpressionContext.class,i);
	}
	/**
	 * Each token getter returns the first child token of its type, or null when there is none;
	 * getAndToken and getLeftShiftArithmetic both read type 32, as the pairs below do for 31 and
	 * 33.
	 */
	public TerminalNode getAndToken() { return getToken(32, 0); }
	public TerminalNode getOrToken() { return getToken(31, 0); }
	public TerminalNode getXorToken() { return getToken(33, 0); }
	public BitShiftExpressionContext(SingleExpressionContext ctx) { copyContextFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).enterBitShiftExpressionContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof TreeListener2 ) ((TreeListener2)listener).exitBitShiftExpressionContext(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		// Any other visitor falls back to visitChildren, which walks the operands and tokens in
		// order.
		if ( visitor instanceof TreeVisitor ) return ((TreeVisitor)visitor).visitBitShiftExpression(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getLeftShiftArithmetic() { return getToken(32, 0); }
	public TerminalNode getRightShiftArithmetic() { return getToken(31, 0); }
	public TerminalNode getRightShiftLogical() { return getToken(33, 0); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
}
