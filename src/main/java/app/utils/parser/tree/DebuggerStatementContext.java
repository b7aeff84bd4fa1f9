/*
 * Parse-tree node for rule index 44, created under a parent with the invoking state number. It
 * exposes one terminal token and one EosContext child, each under two names: getDot and
 * getDebugger read the same token type, and getMemberName and getEos return the same child.
 * Listener and visitor calls go to the DebuggerStatement callbacks of TreeListener2 and
 * TreeVisitor.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class DebuggerStatementContext extends ParserRuleContext {
    public TerminalNode getDot() {
        return getToken(87, 0);
    }

    /**
     * Returns the first EosContext child, or null when there is none.
     */
    public EosContext getMemberName() {
        return getRuleContext(EosContext.class, 0);
    }

    public DebuggerStatementContext(ParserRuleContext parent, int invokingStateNumber) {
        super(parent, invokingStateNumber);
    }

    @Override
    public int getRuleIndex() {
        return 44;
    }
    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2)listener).enterDebuggerStatement(this);
    }
    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) ((TreeListener2)listener).exitDebuggerStatement(this);
    }
    @Override
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) return ((TreeVisitor<? extends T>)visitor).visitDebuggerStatement(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getDebugger() { return getToken(87, 0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
}
