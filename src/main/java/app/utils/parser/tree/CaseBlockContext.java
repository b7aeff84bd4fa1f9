/*
 * Parse-tree node holding tokens of types 9 and 11, any number of CaseClausesContext children and
 * an optional DefaultClauseContext. Every child lookup has a second, grammar-named accessor that
 * returns the same thing, for example getStatements and getCaseClausess.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public
class CaseBlockContext extends ParserRuleContext {
    public TerminalNode getOpen() {
        return getToken(9, 0);
    }

    public TerminalNode getClose() {
        return getToken(11, 0);
    }

    /**
     * Despite its name, this returns the CaseClausesContext children in tree order; the list is
     * empty when there are none.
     */
    public List getStatements() {
        return getRuleContexts(CaseClausesContext.class);
    }

    /**
     * getStatement(0) is the first CaseClausesContext. Indexes count only that type and return
     * null once they run past the last one.
     */
    public CaseClausesContext getStatement(int i) {
        return getRuleContext(CaseClausesContext.class, i);
    }

    /**
     * Returns the DefaultClauseContext child, or null when the block has none, so callers must
     * check before use.
     */
    public DefaultClauseContext getBody() {
        return getRuleContext(DefaultClauseContext.class, 0);
    }

    public CaseBlockContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 29;
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterCaseBlock(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitCaseBlock(this);
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitCaseBlock(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getOpenBrace() { return getToken(9, 0); }
	public TerminalNode getCloseBrace() { return getToken(11, 0); }
	public List<CaseClausesContext> getCaseClausess() { return getRuleContexts(CaseClausesContext.class); }
	public CaseClausesContext getCaseClauses(int i) { return getRuleContext(CaseClausesContext.class,i); }
	public DefaultClauseContext getDefaultClause() { return getRuleContext(DefaultClauseContext.class,0); }
}
