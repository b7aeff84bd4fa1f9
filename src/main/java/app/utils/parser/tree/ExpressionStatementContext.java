/*
 * Parse-tree node for rule index 19 holding an ExpressionSequenceContext and an EosContext. It
 * offers three names for the expression child and two for the Eos child, each returning the first
 * match or null. Listeners are reached through the Alt callbacks of TreeListener2, and accept
 * dispatches to visitExpressionStatement.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ExpressionStatementContext extends ParserRuleContext {
    /**
     * getPrimary, getExpressionSequence and expressionSequence all do the same lookup and return
     * the same child.
     */
    public ExpressionSequenceContext getPrimary() {
        return this.getRuleContext(ExpressionSequenceContext.class,0);
    }

    /**
     * Returns the EosContext child, the same one getEos returns, or null when it is absent.
     */
    public EosContext getExprList() {
        return this.getRuleContext(EosContext.class,0);
    }

    public ExpressionStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    public int getRuleIndex() {
        return 19;
    }

    /**
     * Uses enterAlt rather than enterBasic, so a listener must override the Alt hook to see this
     * node.
     */
    public void enterRule(ParseTreeListener listener) {
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).enterAlt(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).exitAlt(this);
        }
    }

    /**
     * Visitors other than TreeVisitor fall back to visitChildren and never see this node directly.
     */
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitExpressionStatement(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public ExpressionSequenceContext getExpressionSequence() { return getRuleContext(ExpressionSequenceContext.class,0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }

	// Accessors under the grammar's names, as the shell query analysis calls them.
	public ExpressionSequenceContext expressionSequence() { return getRuleContext(ExpressionSequenceContext.class, 0); }
}
