/*
 * Parse-tree node for rule 96 exposing JsonPair children and terminals of types 26, 162 and 6.
 * Pairs and type-6 terminals come back as lists or by index, the other two token types only as
 * their first occurrence; callbacks go to the JsonObject listener and visitor methods.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class JsonObjectContext extends ParserRuleContext
{
	public TerminalNode getToken26() {
		return getToken(26, 0);
	}
	/**
	 * Gives an empty list, not null, when there are no JsonPairContext children.
	 */
	public List<JsonPairContext> getMemberAccessContexts() {
		return getRuleContexts(JsonPairContext.class);
	}
	/**
	 * Returns null when i is past the last JsonPairContext child.
	 */
	public JsonPairContext getMemberAccessContext(int i) {
		return getRuleContext(JsonPairContext.class,i);
	}
	public TerminalNode getToken162() {
		return getToken(162, 0);
	}
	/**
	 * All terminals of type 6 in tree order; an empty list when none.
	 */
	public List<TerminalNode> getToken6s() {
		return getTokens(6);
	}
	public TerminalNode getToken6(int i) {
		// i counts only type-6 terminals, so getToken6(1) is the second one wherever it sits among
		// the children; an index past the end gives null.
		return getToken(6, i);
	}
	public JsonObjectContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 96; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterJsonObject(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitJsonObject(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitJsonObject(this);
		else return visitor.visitChildren(this);
	}
}
