/*
 * Parse-tree node for the ArgumentsExpression alternative, read as one expression child and one
 * ArgumentsContext child. Three groups of accessors reach those same two children under different
 * names: the short ones, the grammar-named ones and the ones named for shell code completion.
 * Callbacks reach only TreeListener2 listeners and TreeVisitor visitors.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Labeled variant of SingleExpressionContext with rule index 63 inherited from the base.
 */
public class ArgumentsExpressionContext extends SingleExpressionContext {

    /**
     * getRuleContext matches any SingleExpressionContext subclass, so this returns the first such
     * child whatever its label. getSingleExpression, getTarget and getValueNode return the same
     * node.
     */
    public SingleExpressionContext expression() {
        return getRuleContext(SingleExpressionContext.class, 0) ;
    }

    /**
     * Null when no ArgumentsContext child exists.
     */
    public ArgumentsContext arguments() {
        return getRuleContext(ArgumentsContext.class, 0) ;
    }

    /**
     * Copies the state of the generic expression context, so this labeled node can replace it in
     * the tree.
     */
    public ArgumentsExpressionContext(SingleExpressionContext ctx) {
        copyContextFrom(ctx) ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterArgumentsExpression(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitArgumentsExpression(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitArgumentsExpression(this) ;
        }
        else {
            // A plain ParseTreeVisitor walks both children through visitChildren instead of
            // getting a dedicated call.
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
	public ArgumentsContext getArguments() { return getRuleContext(ArgumentsContext.class,0); }

	// Accessors under the names the shell code completion calls.
	public SingleExpressionContext getTarget() { return getRuleContext(SingleExpressionContext.class, 0); }
	public SingleExpressionContext getValueNode() { return getRuleContext(SingleExpressionContext.class, 0); }
	/**
	 * Returns the ArgumentsContext child, the same node that arguments and getArguments return.
	 */
	public ArgumentsContext getArrayLiteral() { return getRuleContext(ArgumentsContext.class, 0); }
}
