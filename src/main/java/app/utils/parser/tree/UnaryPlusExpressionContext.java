/*
 * Labelled alternative of SingleExpressionContext built by copying the generic node, with one
 * operator token and one operand. getOperator and getPlus read the same token type, which
 * AdditiveExpressionContext.getPlus also reads, and getOperand and getSingleExpression return the
 * same first expression child. Enter, exit and accept forward to the UnaryPlusExpression callbacks
 * of TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class UnaryPlusExpressionContext extends SingleExpressionContext {

    public TerminalNode getOperator() {
        return getToken(21, 0);
    }

    /**
     * First SingleExpressionContext child, or null when the node has none.
     */
    public SingleExpressionContext getOperand() {
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    public UnaryPlusExpressionContext(SingleExpressionContext ctx) {
        copyFrom(ctx);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2) listener).enterUnaryPlusExpression(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2) listener).exitUnaryPlusExpression(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) return ((TreeVisitor<? extends T>) visitor).visitUnaryPlusExpression(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getPlus() { return getToken(21, 0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
