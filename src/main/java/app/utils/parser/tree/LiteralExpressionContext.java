package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Labeled alternative of SingleExpressionContext. It is built from an existing SingleExpressionContext rather
 * than from a parent and an invoking state.
 */
public class LiteralExpressionContext extends SingleExpressionContext {

    /**
     * This returns the same first LiteralContext child as getLiteral, or null when there is none.
     */
    public LiteralContext getBody() {
        return this.getRuleContext(LiteralContext.class,0);
    }

    /**
     * There is no parent-and-state constructor. Instances can only be made from an existing
     * SingleExpressionContext.
     */
    public LiteralExpressionContext(SingleExpressionContext context) {
        this.copyContextFrom(context);
    }

    /**
     * enterBasic and exitBasic are shared with KeywordCommandStatementContext, so handlers must
     * check the concrete type.
     */
    public void enterRule(ParseTreeListener listener) {
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).enterBasic(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).exitBasic(this);
        }
    }

    /**
     * A TreeVisitor gets visitBasic. Any other visitor falls back to visiting the children.
     */
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // The TreeVisitor call is visitLiteralExpression. Its result is cast unchecked to T.
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitLiteralExpression(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public LiteralContext getLiteral() { return getRuleContext(LiteralContext.class,0); }
}
