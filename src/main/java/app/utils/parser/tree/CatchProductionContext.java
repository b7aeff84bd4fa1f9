package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node for rule index 36. Each getter returns the first child of that kind, or null
 * when there is none.
 */
public class CatchProductionContext extends ParserRuleContext {

    /**
     * getSemi and getCatch both read the first type-79 token, so they return the same node.
     */
    public TerminalNode getSemi() {
        return this.getToken(79, 0);
    }

    /**
     * This is the same BlockContext child that getBlock returns. It is null when absent.
     */
    public BlockContext getArgument() {
        return this.getRuleContext(BlockContext.class,0);
    }

    /**
     * Types 7 and 8 are looked up separately, so either one can be null without the other.
     */
    public TerminalNode getLParen() {
        return this.getToken(7, 0);
    }

    public TerminalNode getRParen() {
        return this.getToken(8, 0);
    }

    /**
     * This is the same AssignableContext child that getAssignable returns.
     */
    public AssignableContext getExpr() {
        return this.getRuleContext(AssignableContext.class,0);
    }

    public CatchProductionContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    /**
     * Must equal this rule's index in the parser's rule name table.
     */
    public int getRuleIndex() {
        return 36;
    }

    /**
     * Listeners that are not a TreeListener2 get no callback for this node.
     */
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
     * A TreeVisitor gets visitBasic. Any other visitor just visits the children.
     */
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // The cast to T is unchecked, so a mismatched result type shows up only where the caller
        // uses the result.
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitCatchProduction(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public TerminalNode getCatch() { return getToken(79, 0); }
	public TerminalNode getOpenParen() { return getToken(7, 0); }
	public TerminalNode getCloseParen() { return getToken(8, 0); }
	public BlockContext getBlock() { return getRuleContext(BlockContext.class,0); }
	public AssignableContext getAssignable() { return getRuleContext(AssignableContext.class,0); }
}
