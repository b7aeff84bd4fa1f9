package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

public class BaseContext extends ParserRuleContext {

    public BaseContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    public int getRuleIndex() {
        return 21;
    }

    /**
     * Leaves parent null and invokingState at -1 until assignFrom copies them in.
     */
    public BaseContext() {
    }

    public void assignFrom(BaseContext context) {
        super.copyFrom(context);
    }
}
