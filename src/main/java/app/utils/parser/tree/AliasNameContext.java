/*
 * Parse-tree node holding IdentifierNameContext children and an optional token of type 97, with
 * each child reachable under two accessor names that return the same result. Listener and visitor
 * calls reach the alias-name callbacks only for a TreeListener2 or TreeVisitor; other listeners
 * get nothing, and other visitors just walk the children.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public
class AliasNameContext extends ParserRuleContext {
    /**
     * Returns every IdentifierNameContext child in tree order, or an empty list when there is
     * none. getElement(i) counts only those children, so index 1 is the second identifier even if
     * a token sits between the two.
     */
    public List getElements() {
        return getRuleContexts(IdentifierNameContext.class);
    }

    public IdentifierNameContext getElement(int i) {
        return getRuleContext(IdentifierNameContext.class, i);
    }

    public TerminalNode getEnd() {
        return getToken(97, 0);
    }

    public AliasNameContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 11;
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterAliasName(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitAliasName(this);
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitAliasName(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getAs() { return getToken(97, 0); }
	public List<IdentifierNameContext> getIdentifierNames() { return getRuleContexts(IdentifierNameContext.class); }
	public IdentifierNameContext getIdentifierName(int i) { return getRuleContext(IdentifierNameContext.class,i); }
}
