/*
 * Base node for rule index 21 that carries no children of its own.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

public class IterationStatementContext extends ParserRuleContext {

    public IterationStatementContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    public int getRuleIndex() {
        return 21;
    }

    public IterationStatementContext() {
    }

    /**
     * Copies the other context's tree fields through copyFrom, for the no-argument constructor
     * above.
     */
    public void assignFrom(IterationStatementContext context) {
        super.copyFrom(context);
    }
}
