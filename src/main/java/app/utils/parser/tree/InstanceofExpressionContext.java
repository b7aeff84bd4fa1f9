/*
 * Labelled alternative of SingleExpressionContext built from a generic expression node by
 * copyFrom, exposing its expression children and one terminal token. getItems and
 * getSingleExpressions return the same children, getItem and getSingleExpression the same indexed
 * child, and getOpenBracket and getInstanceof read the same token type. Enter, exit and accept
 * forward to the InstanceofExpression callbacks of TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class InstanceofExpressionContext extends SingleExpressionContext {

    /**
     * Raw-typed twin of getSingleExpressions, in source order.
     */
    public List getItems() {
        return getRuleContexts(SingleExpressionContext.class);
    }

    public SingleExpressionContext getItem(int i) {
        return getRuleContext(SingleExpressionContext.class, i);
    }

    /**
     * Same token lookup as getInstanceof; null when absent.
     */
    public TerminalNode getOpenBracket() {
        return getToken(73, 0);
    }

    public InstanceofExpressionContext(SingleExpressionContext ctx) {
        copyFrom(ctx);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2) listener).enterInstanceofExpression(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2) listener).exitInstanceofExpression(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) return ((TreeVisitor<? extends T>) visitor).visitInstanceofExpression(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getInstanceof() { return getToken(73, 0); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
}
