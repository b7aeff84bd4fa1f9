package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node of rule fieldName of the SQL grammar (see SqlParser).
 */
public class FieldNameContext extends ParserRuleContext {
	/**
	 * The only child this node exposes. Null if no AnyNameContext was matched.
	 */
	public AnyNameContext anyName() {
		return getRuleContext(AnyNameContext.class,0);
	}
	public FieldNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The index comes from SqlParser.RULE_fieldName, so it tracks the parser.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_fieldName; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterFieldName(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitFieldName(this);
	}
	/**
	 * A ParseVisitor gets visitFieldName. Other visitors visit the children.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitFieldName(this);
		else return visitor.visitChildren(this);
	}
}
