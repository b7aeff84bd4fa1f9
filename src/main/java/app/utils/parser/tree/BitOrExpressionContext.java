/*
 * Labelled alternative of SingleExpressionContext built from a generic expression node by
 * copyFrom, exposing its expression children and one terminal token. getChildExpressions and
 * getSingleExpressions return the same children, getExpression and getSingleExpression the same
 * indexed child, and getSemicolon and getBitOr both read the first token of one type. Enter, exit
 * and accept forward to the BitOrExpression callbacks of TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BitOrExpressionContext extends SingleExpressionContext {

    /**
     * Raw-typed twin of getSingleExpressions, in source order.
     */
    public List getChildExpressions() {
        return getRuleContexts(SingleExpressionContext.class);
    }

    public SingleExpressionContext getExpression(int i) {
        return getRuleContext(SingleExpressionContext.class, i);
    }

    /**
     * Same lookup as getBitOr; returns null when no token of that type is a child.
     */
    public TerminalNode getSemicolon() {
        return getToken(44, 0);
    }

    public BitOrExpressionContext(SingleExpressionContext ctx) {
        copyFrom(ctx);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2) listener).enterBitOrExpression(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2) listener).exitBitOrExpression(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Non-TreeVisitor visitors get the generic child walk instead of a specific callback.
        if (visitor instanceof TreeVisitor) return ((TreeVisitor<? extends T>) visitor).visitBitOrExpression(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getBitOr() { return getToken(44, 0); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
}
