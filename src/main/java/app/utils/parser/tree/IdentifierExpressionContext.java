/*
 * Alternative form of SingleExpressionContext wrapping one IdentifierContext, built by copying an
 * existing SingleExpressionContext. getInner, getIdentifier and identifier run the same lookup and
 * return the same child.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public
class IdentifierExpressionContext extends SingleExpressionContext {
    /**
     * Returns null when no IdentifierContext child exists.
     */
    public IdentifierContext getInner() {
        return getRuleContext(IdentifierContext.class, 0);
    }

    public IdentifierExpressionContext(SingleExpressionContext ctx) {
        copyFrom(ctx);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterIdentifierExpression(this);
    }

    public void exitRule(ParseTreeListener listener) {
        // Leaving the node calls collectVarRef rather than an exit-named callback; by then the
        // walker has visited the identifier beneath it.
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).collectVarRef(this);
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitIdentifierExpression(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public IdentifierContext getIdentifier() { return getRuleContext(IdentifierContext.class,0); }

	// Accessors under the grammar's names, as the shell query analysis calls them.
	public IdentifierContext identifier() { return getRuleContext(IdentifierContext.class, 0); }
}
