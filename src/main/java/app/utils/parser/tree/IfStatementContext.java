package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 20. It uses token types 7 and 8 as AnonymousFunctionDeclContext does, so those tokens alone
 * do not identify the node type.
 */
public class IfStatementContext extends ParserRuleContext {

    /**
     * The tokens read here are shared with later getters: 92 with getIf, 7 and 8 with getOpenParen
     * and getCloseParen, and 76 with getElse.
     */
    public TerminalNode getKeyword() {
        return this.getToken(92, 0);
    }

    public TerminalNode getLBracket() {
        return this.getToken(7, 0);
    }

    /**
     * Returns the first ExpressionSequenceContext child, the same as getExpressionSequence, or
     * null.
     */
    public ExpressionSequenceContext getPrimary() {
        return this.getRuleContext(ExpressionSequenceContext.class,0);
    }

    public TerminalNode getRBracket() {
        return this.getToken(8, 0);
    }

    /**
     * StatementContext children in tree order, as a raw List. getElement(i) indexes the same
     * sequence and returns null past the end.
     */
    public List getElements() {
        // This is a raw List. getStatements returns the same children typed, and both are empty
        // when there are no statements.
        return this.getRuleContexts(StatementContext.class);
    }

    public StatementContext getElement(int i) {
        return this.getRuleContext(StatementContext.class,i);
    }

    /**
     * Null when the node holds no type-76 token. A caller can use that null to tell the shorter
     * form apart.
     */
    public TerminalNode getSeparator() {
        return this.getToken(76, 0);
    }

    public IfStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    /**
     * Must equal this rule's index in the parser's rule name table.
     */
    public int getRuleIndex() {
        return 20;
    }

    public void enterRule(ParseTreeListener listener) {
        // ImportStatementContext also reports entry and exit through enterBasic and exitBasic. A
        // listener must check the node's class before casting.
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).enterBasic(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).exitBasic(this);
        }
    }

    /**
     * Visitors other than TreeVisitor fall back to visiting the children.
     */
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Both branches are cast to T unchecked. The visitor's real result type must fit T.
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitIfStatement(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public TerminalNode getIf() { return getToken(92, 0); }
	public TerminalNode getOpenParen() { return getToken(7, 0); }
	public TerminalNode getCloseParen() { return getToken(8, 0); }
	public TerminalNode getElse() { return getToken(76, 0); }
	public ExpressionSequenceContext getExpressionSequence() { return getRuleContext(ExpressionSequenceContext.class,0); }
	public List<StatementContext> getStatements() { return getRuleContexts(StatementContext.class); }
	public StatementContext getStatement(int i) { return getRuleContext(StatementContext.class,i); }
}
