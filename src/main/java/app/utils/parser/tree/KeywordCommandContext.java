/*
 * Parse-tree node with a token of type 110 and an IdentifierNameContext, each reachable under two
 * accessors that run the same lookup. Its callbacks fire only for TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public
class KeywordCommandContext extends ParserRuleContext {
    /**
     * Same lookup as getLog: the first child token of type 110, or null when it is absent.
     */
    public TerminalNode getKeyword() {
        return getToken(110, 0);
    }

    /**
     * Same lookup as getIdentifierName; returns null when the node has no IdentifierNameContext
     * child.
     */
    public IdentifierNameContext getValue() {
        return getRuleContext(IdentifierNameContext.class, 0);
    }

    public KeywordCommandContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 38;
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterKeywordCommand(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitKeywordCommand(this);
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitKeywordCommand(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getLog() { return getToken(110, 0); }
	public IdentifierNameContext getIdentifierName() { return getRuleContext(IdentifierNameContext.class,0); }
}
