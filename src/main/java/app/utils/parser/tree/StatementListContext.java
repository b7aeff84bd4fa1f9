package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Node for rule index 4 whose repeated children are read as StatementContext.
 */
public class StatementListContext extends ParserRuleContext {

    /**
     * Raw List of all StatementContext children in source order. It is empty, not null, when
     * there are none.
     */
    public List statements() {
        return getRuleContexts(StatementContext.class) ;
    }

    /**
     * i counts only StatementContext children, not all children. Returns null when fewer than
     * i+1 exist.
     */
    public StatementContext statement(int i) {
        return getRuleContext
                (StatementContext.class, i) ;
    }

    public StatementListContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState) ;
    }

    @Override public int getRuleIndex() {
        return 4 ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterStatementList(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitStatementList(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitStatementList(this) ;
        }
        else {
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public List<StatementContext> getStatements() { return getRuleContexts(StatementContext.class); }
	public StatementContext getStatement(int i) { return getRuleContext(StatementContext.class,i); }
}
