package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node of rule functionName of the SQL grammar (see SqlParser).
 */
public class FunctionNameContext extends ParserRuleContext {
	/**
	 * Null when no AnyNameContext child was matched.
	 */
	public AnyNameContext anyName() {
		return getRuleContext(AnyNameContext.class,0);
	}
	public FunctionNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The index comes from SqlParser.RULE_functionName, so it follows the parser.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_functionName; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterFunctionName(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitFunctionName(this);
	}
	/**
	 * A ParseVisitor gets visitFunctionName. Other visitors visit the children.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitFunctionName(this);
		else return visitor.visitChildren(this);
	}
}
