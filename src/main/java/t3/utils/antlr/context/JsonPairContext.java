package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 97. It holds at most one JsonKeyContext, one dot token of type 163 and one
 * JsonElementContext.
 */
public class JsonPairContext extends ParserRuleContext {
	public JsonKeyContext getCallTarget() {
		return getRuleContext(JsonKeyContext.class,0);
	}
	/**
	 * getDot reads only type 163. A pair without that token gives null here while the key and
	 * argument can still be set.
	 */
	public TerminalNode getDot() { return getToken(163, 0); }
	/**
	 * Returns null if the argument child is missing. JsonArrayContext also holds
	 * JsonElementContext children, so code handling that class sees both.
	 */
	public JsonElementContext getArgument() {
		return getRuleContext(JsonElementContext.class,0);
	}
	public JsonPairContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Rule index 97 must match the parser's rule table.
	 */
	@Override public int getRuleIndex() { return 97; }
	/**
	 * enterJsonPairContext and exitJsonPairContext reach only a ParseListener.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterJsonPairContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitJsonPairContext(this);
	}
	/**
	 * Other visitors skip visitJsonPairContext and descend into the children.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitJsonPairContext(this);
		else return visitor.visitChildren(this);
	}
}
