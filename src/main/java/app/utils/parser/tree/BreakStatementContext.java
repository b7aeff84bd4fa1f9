/*
 * Both getter families read the same children, so getExprList and getEos give the same EosContext,
 * and getIdent and getIdentifier the same IdentifierContext. Listener callbacks go to the generic
 * enterBasic and exitBasic, while visits go to visitBreakStatement.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 24, holding token 71, an EosContext and an IdentifierContext. Getters
 * return the first match or null.
 */
public class BreakStatementContext extends ParserRuleContext {

    public TerminalNode getArrow() {
        return this.getToken(71, 0);
    }

    public EosContext getExprList() {
        return this.getRuleContext(EosContext.class,0);
    }

    public IdentifierContext getIdent() {
        return this.getRuleContext(IdentifierContext.class,0);
    }

    /**
     * invokingState is the parser state that entered this rule; passing it and parent to super
     * attaches the node to its parent.
     */
    public BreakStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    /**
     * ANTLR uses this index to look up the rule's name, for example when printing the tree.
     */
    public int getRuleIndex() {
        return 24;
    }

    public void enterRule(ParseTreeListener listener) {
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
     * A TreeVisitor gets visitBreakStatement and any other visitor gets visitChildren, and either
     * result is cast to T without a check.
     */
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitBreakStatement(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public TerminalNode getBreak() { return getToken(71, 0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
	public IdentifierContext getIdentifier() { return getRuleContext(IdentifierContext.class,0); }
}
