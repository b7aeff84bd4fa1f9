/*
 * Parse-tree node holding a token of type 99, a TargetContext and an EosContext. Each has a
 * grammar-named twin accessor that runs the same lookup, and the callbacks fire only for
 * TreeListener2 and TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public
class TargetCommandStatementContext extends ParserRuleContext {
    /**
     * Same lookup as getUse: the first child token of type 99, or null.
     */
    public TerminalNode getKeyword() {
        return getToken(99, 0);
    }

    /**
     * Despite the name, returns the TargetContext child, the same as getTarget.
     */
    public TargetContext getCondition() {
        return getRuleContext(TargetContext.class, 0);
    }

    /**
     * Despite the name, returns the EosContext child, the same as getEos, or null when it is
     * absent.
     */
    public EosContext getBody() {
        return getRuleContext(EosContext.class, 0);
    }

    public TargetCommandStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 41;
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterTargetCommandStatement(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitTargetCommandStatement(this);
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitTargetCommandStatement(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getUse() { return getToken(99, 0); }
	public TargetContext getTarget() { return getRuleContext(TargetContext.class,0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
}
