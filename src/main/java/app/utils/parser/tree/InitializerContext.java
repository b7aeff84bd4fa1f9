package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Node for rule index 4 whose repeated children are read as ArgumentListContext.
 */
public class InitializerContext extends ParserRuleContext {

    /**
     * Raw List of all ArgumentListContext children in source order. It is empty, not null, when
     * there are none.
     */
    public List statements() {
        return getRuleContexts(ArgumentListContext.class) ;
    }

    /**
     * i counts only ArgumentListContext children, not all children. Returns null when fewer than
     * i+1 exist.
     */
    public ArgumentListContext statement(int i) {
        return getRuleContext
                (ArgumentListContext.class, i) ;
    }

    public InitializerContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState) ;
    }

    @Override public int getRuleIndex() {
        return 4 ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterInitializer(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitInitializer(this) ;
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
	public List<ArgumentListContext> getStatements() { return getRuleContexts(ArgumentListContext.class); }
	public ArgumentListContext getStatement(int i) { return getRuleContext(ArgumentListContext.class,i); }
}
