/*
 * Alternative form of SingleExpressionContext holding a SingleExpressionContext, tokens of types 5
 * and 6, and an ExpressionSequenceContext, built by copying an existing SingleExpressionContext.
 * Three accessors reach the SingleExpressionContext child (getTarget, getSingleExpression and
 * expression), and three reach the ExpressionSequenceContext child, each group running the same
 * lookup.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public
class MemberIndexExpressionContext extends SingleExpressionContext {
    /**
     * Index 0 means the first SingleExpressionContext child. An ExpressionSequenceContext is a
     * different type, so it is never returned here.
     */
    public SingleExpressionContext getTarget() {
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    public TerminalNode getOpen() {
        return getToken(5, 0);
    }

    /**
     * Returns null when the node lacks an ExpressionSequenceContext child, so check before
     * descending.
     */
    public ExpressionSequenceContext getIndex() {
        return getRuleContext(ExpressionSequenceContext.class, 0);
    }

    public TerminalNode getClose() {
        return getToken(6, 0);
    }

    public MemberIndexExpressionContext(SingleExpressionContext ctx) {
        copyFrom(ctx);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterMemberIndexExpression(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitMemberIndexExpression(this);
    }

    /**
     * A TreeVisitor gets visitMemberIndexExpression; any other visitor visits the children.
     */
    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitMemberIndexExpression(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getOpenBracket() { return getToken(5, 0); }
	public TerminalNode getCloseBracket() { return getToken(6, 0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
	public ExpressionSequenceContext getExpressionSequence() { return getRuleContext(ExpressionSequenceContext.class,0); }

	// Accessors under the grammar's names, as the shell query analysis calls them.
	public SingleExpressionContext expression() { return getRuleContext(SingleExpressionContext.class, 0); }
	public ExpressionSequenceContext expressionSequence() { return getRuleContext(ExpressionSequenceContext.class, 0); }
}
