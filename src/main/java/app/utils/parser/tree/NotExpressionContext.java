/*
 * Parse-tree node for the NotExpression alternative: a type-24 token and one operand expression,
 * read through getOperator or getNot and through getOperand or getSingleExpression. Its accept
 * takes a raw visitor and returns Object. The callbacks reach only TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public
class NotExpressionContext extends SingleExpressionContext {
    public TerminalNode getOperator() {
        return getToken(24, 0);
    }

    /**
     * Any SingleExpressionContext subclass matches, so a nested NotExpressionContext is returned
     * as the operand.
     */
    public SingleExpressionContext getOperand() {
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    public NotExpressionContext(SingleExpressionContext ctx) {
        // Calls the inherited copyFrom directly. copyContextFrom in the base calls the same
        // method.
        copyFrom(ctx);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterNotExpression(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitNotExpression(this);
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitNotExpression(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getNot() { return getToken(24, 0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
