package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labeled variant of SingleExpressionContext. It keeps rule index 63 from the base and takes all tree
 * state from ctx.
 */
public class SuperExpressionContext extends SingleExpressionContext {

    /**
     * Null when no direct child has token type 114.
     */
    public TerminalNode keywordToken() {
        // getSuper reads the same type-114 token. Both look only at direct children.
        return getToken(114, 0) ;
    }

    /**
     * Takes parent, invoking state, start and stop tokens and children from the generic ctx it
     * replaces.
     */
    public SuperExpressionContext(SingleExpressionContext ctx) {
        // The no-arg base constructor sets nothing, so all state here comes from copyContextFrom.
        copyContextFrom(ctx) ;
    }

    /**
     * Other listener types get no callback for this node.
     */
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterSuperExpression(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitSuperExpression(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitSuperExpression(this) ;
        }
        else {
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public TerminalNode getSuper() { return getToken(114, 0); }
}
