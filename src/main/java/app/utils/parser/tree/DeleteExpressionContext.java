/*
 * Parse-tree node for the DeleteExpression alternative: one type-94 token followed by an operand
 * expression. Accessors read those two children by token type and by class. Enter, exit and accept
 * callbacks reach only TreeListener2 and TreeVisitor implementations.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled variant of SingleExpressionContext with rule index 63 from the base.
 */
public class DeleteExpressionContext extends SingleExpressionContext {

    /**
     * Returns the first type-94 child token, or null when there is none; getDelete reads the same
     * token.
     */
    public TerminalNode operatorToken() {
        return getToken(94, 0) ;
    }

    /**
     * Any SingleExpressionContext subclass matches, including a nested DeleteExpressionContext.
     */
    public SingleExpressionContext operand() {
        return getRuleContext(SingleExpressionContext.class, 0) ;
    }

    /**
     * Adopts the state of the generic expression context through copyContextFrom, which the base
     * defines.
     */
    public DeleteExpressionContext(SingleExpressionContext ctx) {
        copyContextFrom(ctx) ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterDeleteExpression(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitDeleteExpression(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitDeleteExpression(this) ;
        }
        else {
            // Visitors other than TreeVisitor get visitChildren, so the operand is still visited.
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public TerminalNode getDelete() { return getToken(94, 0); }
	/**
	 * Same node as operand.
	 */
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
}
