package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

public class ExportStatementContext extends ParserRuleContext {

    public ExportStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    public int getRuleIndex() {
        return 12;
    }

    /**
     * The no-argument constructor lets labeled alternatives extend this class and fill in their
     * state through copyFrom.
     */
    public ExportStatementContext() {
    }

    public void assignFrom(ExportStatementContext context) {
        super.copyFrom(context);
    }
}
