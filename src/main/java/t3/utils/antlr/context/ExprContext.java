/*
 * Base node for rule index 48 whose subclasses, such as CollateExprContext, take over a parsed
 * instance through assignFrom.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;

public class ExprContext extends ParserRuleContext {
	public ExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 48; }

	public ExprContext() { }
	public void assignFrom(ExprContext ctx) {
		super.copyFrom(ctx);
	}
}
