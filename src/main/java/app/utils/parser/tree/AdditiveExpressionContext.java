/*
 * Parse-tree node for one labelled alternative of SingleExpressionContext, built by copying a
 * generic expression node and then reading its children through typed accessors. Enter, exit and
 * accept forward to the AdditiveExpression callbacks of TreeListener2 and TreeVisitor. Several
 * accessors are aliases that query the same child list or token type under different names.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class AdditiveExpressionContext extends SingleExpressionContext {

    /**
     * Returns every SingleExpressionContext child in source order, as a raw List;
     * getSingleExpressions and expressions return the same children.
     */
    public List getIndexItems() {
        return getRuleContexts(SingleExpressionContext.class);
    }

    public SingleExpressionContext getIndexItem(int i) {
        return getRuleContext(SingleExpressionContext.class, i);
    }

    /**
     * Reads the same token type as getPlus, so both return the same node, or both return null when
     * no such token is a child.
     */
    public TerminalNode getIndexOpen() {
        return getToken(21, 0);
    }

    /**
     * Reads the same token type as getMinus.
     */
    public TerminalNode getIndexClose() {
        return getToken(22, 0);
    }

    /**
     * copyFrom moves the parent, invoking state, start and stop tokens and children of the generic
     * node into this labelled node.
     */
    public AdditiveExpressionContext(SingleExpressionContext ctx) {
        copyFrom(ctx);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2) listener).enterAdditiveExpression(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2) listener).exitAdditiveExpression(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Only a TreeVisitor gets the specific callback; any other visitor falls back to visiting
        // each child in turn.
        if (visitor instanceof TreeVisitor) return ((TreeVisitor<? extends T>) visitor).visitAdditiveExpression(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getPlus() { return getToken(21, 0); }
	public TerminalNode getMinus() { return getToken(22, 0); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }

	// Accessors under the grammar's names, as the shell query analysis calls them.
	public List<SingleExpressionContext> expressions() { return getRuleContexts(SingleExpressionContext.class); }
}
