/*
 * Parse-tree node with a single StatementContext lookup exposed three ways. getBlock, getStatement
 * and statement all return the same child, or null when it is missing.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public
class SourceElementContext extends ParserRuleContext {
    public StatementContext getBlock() {
        return getRuleContext(StatementContext.class, 0);
    }

    public SourceElementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 1;
    }

    public void enterRule(ParseTreeListener listener) {
        // The listener callbacks keep the Context suffix, enterSourceElementContext and
        // exitSourceElementContext, while the visitor method is visitSourceElement.
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterSourceElementContext(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitSourceElementContext(this);
    }

    /**
     * Any visitor other than a TreeVisitor visits the children instead.
     */
    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitSourceElement(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public StatementContext getStatement() { return getRuleContext(StatementContext.class,0); }

	// Accessors under the grammar's names, as the shell query analysis calls them.
	public StatementContext statement() { return getRuleContext(StatementContext.class, 0); }
}
