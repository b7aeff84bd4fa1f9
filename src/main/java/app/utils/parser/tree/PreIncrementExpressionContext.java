package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled alternative holding token 19 and one SingleExpressionContext. Both getters return null when
 * that child is absent.
 */
public class PreIncrementExpressionContext extends SingleExpressionContext {

    /**
     * Same type-19 lookup as getPlusPlus.
     */
    public TerminalNode getOp() {
        return this.getToken(19, 0);
    }

    public SingleExpressionContext getOperand() {
        return this.getRuleContext(SingleExpressionContext.class,0);
    }

    /**
     * Built from an existing SingleExpressionContext, not from a parent and an invoking state.
     */
    public PreIncrementExpressionContext(SingleExpressionContext context) {
        this.copyContextFrom(context);
    }

    /**
     * A TreeListener2 sees this node only through enterAlt and exitAlt, so those are the callbacks
     * to override.
     */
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
        // The cast to T is unchecked. A TreeVisitor result of the wrong type fails only where the
        // caller uses it.
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitPreIncrementExpression(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public TerminalNode getPlusPlus() { return getToken(19, 0); }
	/**
	 * Same lookup as getOperand.
	 */
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
