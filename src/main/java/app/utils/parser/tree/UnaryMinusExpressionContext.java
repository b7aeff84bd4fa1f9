/*
 * Alternative form of SingleExpressionContext holding a token of type 22 and one
 * SingleExpressionContext operand, built by copying an existing SingleExpressionContext.
 * getOperator and getMinus run the same lookup, as do getOperand and getSingleExpression.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public
class UnaryMinusExpressionContext extends SingleExpressionContext {
    public TerminalNode getOperator() {
        return getToken(22, 0);
    }

    /**
     * Returns null when the operand child is missing.
     */
    public SingleExpressionContext getOperand() {
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    public UnaryMinusExpressionContext(SingleExpressionContext ctx) {
        copyFrom(ctx);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterUnaryMinusExpression(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitUnaryMinusExpression(this);
    }

    /**
     * A TreeVisitor gets visitUnaryMinusExpression; any other visitor visits the children.
     */
    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor) return ((TreeVisitor) visitor).visitUnaryMinusExpression(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getMinus() { return getToken(22, 0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
