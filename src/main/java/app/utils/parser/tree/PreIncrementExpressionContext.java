package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative holding token 19 and one ExpressionContext. Both getters return null when
 * that child is absent.
 */
public class PreIncrementExpressionContext extends ExpressionContext {

    public TerminalNode getOp() {
        return this.getToken(19, 0);
    }

    public ExpressionContext getOperand() {
        return this.getRuleContext(ExpressionContext.class,0);
    }

    /**
     * Built from an existing ExpressionContext, not from a parent and an invoking state.
     */
    public PreIncrementExpressionContext(ExpressionContext context) {
        this.copyContextFrom(context);
    }

    public void enterRule(ParseTreeListener listener) {
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).enterAlt(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).exitAlt(this);
        }
    }

    /**
     * Visitors other than TreeVisitor fall back to visiting the children.
     */
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitPreIncrementExpression(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public TerminalNode getPlusPlus() { return getToken(19, 0); }
	public ExpressionContext getSingleExpression() { return getRuleContext(ExpressionContext.class,0); }
}
