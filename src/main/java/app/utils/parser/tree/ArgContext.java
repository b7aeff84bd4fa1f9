package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

public class ArgContext extends ParserRuleContext {

    public ArgContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    public int getRuleIndex() {
        return 12;
    }

    public ArgContext() {
    }

    public void assignFrom(ArgContext context) {
        super.copyFrom(context);
    }
}
