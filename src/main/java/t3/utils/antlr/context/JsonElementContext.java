package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node of rule jsonElement of the SQL grammar (see SqlParser).
 */
public class JsonElementContext extends ParserRuleContext {
	/**
	 * jsonValue and jsonArray are looked up separately, so either or both can be null; callers
	 * test each before use.
	 */
	public JsonValueContext jsonValue() {
		return getRuleContext(JsonValueContext.class,0);
	}
	public JsonArrayContext jsonArray() {
		return getRuleContext(JsonArrayContext.class,0);
	}
	public JsonElementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Uses the SqlParser constant rather than a literal number, so it tracks the parser's rule
	 * numbering.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_jsonElement; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterJsonElement(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitJsonElement(this);
	}
	/**
	 * Visitors that are not ParseVisitor skip visitJsonElement and visit the children.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitJsonElement(this);
		else return visitor.visitChildren(this);
	}
}
