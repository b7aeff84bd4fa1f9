/*
 * Labelled alternative of SingleExpressionContext built from a generic expression node by
 * copyFrom, exposing its expression children and one terminal token. getNewArgs and
 * getSingleExpressions return the same children, getNewArg and getSingleExpression the same
 * indexed child, and getNewKeyword and getBitXOr read the same token type. Enter, exit and accept
 * forward to the BitXOrExpression callbacks of TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BitXOrExpressionContext extends SingleExpressionContext {

    /**
     * Same token lookup as getBitXOr; null when the node has no such token.
     */
    public TerminalNode getNewKeyword() {
        return getToken(43, 0);
    }

    public List getNewArgs() {
        return getRuleContexts(SingleExpressionContext.class);
    }

    /**
     * Returns the i-th SingleExpressionContext child, counting only children of that type, or null
     * when i is out of range.
     */
    public SingleExpressionContext getNewArg(int i) {
        return getRuleContext(SingleExpressionContext.class, i);
    }

    public BitXOrExpressionContext(SingleExpressionContext ctx) {
        copyFrom(ctx);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2) listener).enterBitXOrExpression(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2) listener).exitBitXOrExpression(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) return ((TreeVisitor<? extends T>) visitor).visitBitXOrExpression(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getBitXOr() { return getToken(43, 0); }
	public List<SingleExpressionContext> getSingleExpressions() { return getRuleContexts(SingleExpressionContext.class); }
	public SingleExpressionContext getSingleExpression(int i) { return getRuleContext(SingleExpressionContext.class,i); }
}
