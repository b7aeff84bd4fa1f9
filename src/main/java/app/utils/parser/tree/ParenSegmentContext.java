package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Labeled variant of ExpressionContext with rule index 63 inherited from the base.
 */
public class ParenSegmentContext extends ExpressionContext {

    /**
     * Returns the first expression child of any variant, because matching uses isInstance. Returns
     * null if none exists.
     */
    public ExpressionContext expression() {
        return getRuleContext(ExpressionContext.class, 0) ;
    }

    /**
     * Null when no ArgumentsContext child exists.
     */
    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0) ;
    }

    /**
     * All tree state comes from ctx via copyContextFrom.
     */
    public ParenSegmentContext(ExpressionContext ctx) {
        copyContextFrom(ctx) ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterParenSegment(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitParenSegment(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitArgumentsExpression(this) ;
        }
        else {
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public ExpressionContext getSingleExpression() { return getRuleContext(ExpressionContext.class,0); }
	public ArgumentsContext getArguments() { return getRuleContext(ArgumentsContext.class,0); }

	// Accessors under the names the shell code completion calls.
	public ExpressionContext getTarget() { return getRuleContext(ExpressionContext.class, 0); }
	public ExpressionContext getValueNode() { return getRuleContext(ExpressionContext.class, 0); }
	public ArgumentsContext getArrayLiteral() { return getRuleContext(ArgumentsContext.class, 0); }
}
