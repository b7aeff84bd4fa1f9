/*
 * Labelled alternative of IterationStatementContext, built by copying the generic node, exposing a
 * statement body, an expression sequence, an end-of-statement child and four token types. Most
 * children are reachable under two names: getCallName and getDo, getClosingParen and getWhile,
 * getCallArgs and getStatement, getArgs and getExpressionSequence, and getTarget and getEos read
 * the same children. Enter, exit and accept forward to the DoStatement callbacks of TreeListener2
 * and TreeVisitor, and other visitors visit the children.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Labelled alternative of IterationStatementContext. The two paren getter pairs use different token types, so
 * only the pair the parse matched returns non-null.
 */
public class DoStatementContext extends IterationStatementContext {

    /**
     * Same token type as getDo; null when absent.
     */
    public TerminalNode getCallName() {
        return getToken(72, 0);
    }

    /**
     * Returns the first StatementContext child, the same node getStatement returns, even though
     * the name speaks of arguments.
     */
    public StatementContext getCallArgs() {
        return getRuleContext(StatementContext.class, 0);
    }

    /**
     * Same token type as getWhile.
     */
    public TerminalNode getClosingParen() {
        return getToken(86, 0);
    }

    public TerminalNode getOpenParen() {
        return getToken(7, 0);
    }

    /**
     * First ExpressionSequenceContext child, the same node getExpressionSequence returns, or null.
     */
    public ExpressionSequenceContext getArgs() {
        return getRuleContext(ExpressionSequenceContext.class, 0);
    }

    public TerminalNode getCloseParen() {
        return getToken(8, 0);
    }

    /**
     * Only the first EosContext child is returned.
     */
    public EosContext getTarget() {
        return getRuleContext(EosContext.class, 0);
    }

    /**
     * copyFrom takes over parent, invoking state, tokens and children from the generic iteration
     * node.
     */
    public DoStatementContext(IterationStatementContext ctx) {
        copyFrom(ctx);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2) listener).enterDoStatement(this);
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2) listener).exitDoStatement(this);
    }

    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) return ((TreeVisitor<? extends T>) visitor).visitDoStatement(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getDo() { return getToken(72, 0); }
	public TerminalNode getWhile() { return getToken(86, 0); }
	public StatementContext getStatement() { return getRuleContext(StatementContext.class,0); }
	public ExpressionSequenceContext getExpressionSequence() { return getRuleContext(ExpressionSequenceContext.class,0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
}
