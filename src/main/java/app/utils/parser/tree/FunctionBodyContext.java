/*
 * Parse-tree node for rule index 53 holding a pair of tokens, types 9 and 11, around a
 * SourceElementsContext. Each getter returns the first matching child or null, and the older names
 * and the grammar names reach the same children. accept dispatches to visitFunctionBody, or walks
 * the children for other visitors.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 53. It shares token types 9 and 11 with BlockContext but reports through
 * the Alt callbacks instead of Basic.
 */
public class FunctionBodyContext extends ParserRuleContext {

    public TerminalNode getOpenTok() {
        // Returns the first token of type 9, the same one getOpenBrace returns.
        return this.getToken(9, 0);
    }

    public TerminalNode getCloseTok() {
        return this.getToken(11, 0);
    }

    /**
     * Returns a SourceElementsContext, the same child as getSourceElements, or null when there is
     * none.
     */
    public SourceElementsContext getValue() {
        return this.getRuleContext(SourceElementsContext.class,0);
    }

    public FunctionBodyContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    public int getRuleIndex() {
        return 53;
    }

    public void enterRule(ParseTreeListener listener) {
        // A listener that overrides only enterBasic and exitBasic will not be called for this
        // node.
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).enterAlt(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).exitAlt(this);
        }
    }

    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // Only a TreeVisitor reaches visitFunctionBody; any other visitor gets the result of
        // visitChildren.
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitFunctionBody(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public TerminalNode getOpenBrace() { return getToken(9, 0); }
	public TerminalNode getCloseBrace() { return getToken(11, 0); }
	public SourceElementsContext getSourceElements() { return getRuleContext(SourceElementsContext.class,0); }
}
