/*
 * Alternative form of IterationStatementContext holding tokens of types 84, 7, 12 and 8, a
 * StatementContext, ExpressionSequenceContext children and an optional
 * VariableDeclarationListContext. Each lookup has a grammar-named twin, and getCommas and
 * getSemiColons both list the type-12 tokens. Dispatch reaches the for-statement callbacks only
 * for TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public
class ForStatementContext extends IterationStatementContext {
    public TerminalNode getName() {
        return getToken(84, 0);
    }

    public TerminalNode getOpen() {
        return getToken(7, 0);
    }

    /**
     * Returns all type-12 tokens in tree order, the same list getSemiColons gives. With two such
     * tokens, getComma(0) and getComma(1) return them and getComma(2) returns null.
     */
    public List getCommas() {
        return getTokens(12);
    }

    public TerminalNode getComma(int i) {
        return getToken(12, i);
    }

    public TerminalNode getClose() {
        return getToken(8, 0);
    }

    public StatementContext getBody() {
        return getRuleContext(StatementContext.class, 0);
    }

    public List getParams() {
        return getRuleContexts(ExpressionSequenceContext.class);
    }

    /**
     * The index counts only ExpressionSequenceContext children, not their place in the header. If
     * only one is present, getParam(0) returns it wherever it stands.
     */
    public ExpressionSequenceContext getParam(int i) {
        return getRuleContext(ExpressionSequenceContext.class, i);
    }

    /**
     * Despite the name, returns the VariableDeclarationListContext child, or null when the node
     * has none.
     */
    public VariableDeclarationListContext getType() {
        return getRuleContext(VariableDeclarationListContext.class, 0);
    }

    public ForStatementContext(IterationStatementContext ctx) {
        copyFrom(ctx);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterForStatement(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitForStatement(this);
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitForStatement(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getFor() { return getToken(84, 0); }
	public TerminalNode getOpenParen() { return getToken(7, 0); }
	public List<TerminalNode> getSemiColons() { return getTokens(12); }
	public TerminalNode getCloseParen() { return getToken(8, 0); }
	public StatementContext getStatement() { return getRuleContext(StatementContext.class,0); }
	public List<ExpressionSequenceContext> getExpressionSequences() { return getRuleContexts(ExpressionSequenceContext.class); }
	public ExpressionSequenceContext getExpressionSequence(int i) { return getRuleContext(ExpressionSequenceContext.class,i); }
	public VariableDeclarationListContext getVariableDeclarationList() { return getRuleContext(VariableDeclarationListContext.class,0); }

	// Accessors under the grammar's element names.
	public TerminalNode getSemiColon(int i) { return getToken(12, i); }
}
