/*
 * Parse-tree node for rule index 89. Its only accessor returns the first AnyNameContext child, or
 * null when there is none, and its rule hooks forward it to the ParseListener and ParseVisitor
 * callbacks.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class PragmaNameContext extends ParserRuleContext {
	public AnyNameContext getExpr() {
		return getRuleContext(AnyNameContext.class,0);
	}
	public PragmaNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override
	public int getRuleIndex() { return 89; }
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterPragmaName(this);
			}
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitPragmaName(this);
	}
	/**
	 * Any other visitor type visits the children instead.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends Object>)visitor).visitPragmaName(this);
		else return visitor.visitChildren(this);
	}
}
