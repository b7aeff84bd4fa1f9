/*
 * Common base for the labeled SingleExpressionContext variants, which inherit rule index 63 from
 * it and take over a generic instance's state through copyContextFrom.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

public class SingleExpressionContext extends ParserRuleContext {

    public SingleExpressionContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState) ;
    }
    @Override public int getRuleIndex() {
        return 63 ;
    }

    public SingleExpressionContext() {
    }

    public void copyContextFrom(SingleExpressionContext ctx) {
        super.copyFrom(ctx) ;
    }

}
