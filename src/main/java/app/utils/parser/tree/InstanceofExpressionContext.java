package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Array literal alternative; getItems lists the element expressions in source order.
 */
public class InstanceofExpressionContext extends ExpressionContext {

    public List getItems() {
        return getRuleContexts(ExpressionContext.class);
    }

    public ExpressionContext getItem(int i) {
        return getRuleContext(ExpressionContext.class, i);
    }

    public TerminalNode getOpenBracket() {
        return getToken(73, 0);
    }

    /**
     * State is copied from the generic expression context so this node can take its place in the
     * tree.
     */
    public InstanceofExpressionContext(ExpressionContext ctx) {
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
	public List<ExpressionContext> getSingleExpressions() { return getRuleContexts(ExpressionContext.class); }
	public ExpressionContext getSingleExpression(int i) { return getRuleContext(ExpressionContext.class,i); }
}
