/*
 * Alternative form of SingleExpressionContext holding a token of type 77, a
 * SingleExpressionContext and an ArgumentsContext, built by copying an existing
 * SingleExpressionContext. Each child has a second accessor that runs the same lookup.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public
class NewExpressionContext extends SingleExpressionContext {
    /**
     * Despite the name, looks up token type 77, the same token getNew returns.
     */
    public TerminalNode getDot() {
        return getToken(77, 0);
    }

    public SingleExpressionContext getTarget() {
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    /**
     * Returns the ArgumentsContext child, the same as getArguments, or null when there is none.
     */
    public ArgumentsContext getMember() {
        return getRuleContext(ArgumentsContext.class, 0);
    }

    public NewExpressionContext(SingleExpressionContext ctx) {
        copyFrom(ctx);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterNewExpression(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitNewExpression(this);
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitNewExpression(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getNew() { return getToken(77, 0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
	public ArgumentsContext getArguments() { return getRuleContext(ArgumentsContext.class,0); }
}
