package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Rule-100 node. Token getters look up by numeric token type, and each returns only the first
 * match or null.
 */
public class JsonValueContext extends ParserRuleContext {
	/**
	 * Type 170 is also read by JsonKeyContext.getToken170, so nodes of both classes can hold the
	 * same token type.
	 */
	public TerminalNode getToken170() { return getToken(170, 0); }
	public TerminalNode getToken174() { return getToken(174, 0); }
	public TerminalNode getToken164() { return getToken(164, 0); }
	public TerminalNode getToken165() { return getToken(165, 0); }
	public TerminalNode getToken166() { return getToken(166, 0); }
	/**
	 * getIndex returns the first JsonCallContext child, or null when there is none.
	 */
	public JsonCallContext getIndex() {
		return getRuleContext(JsonCallContext.class,0);
	}
	/**
	 * Returns the first JsonObjectContext child, or null when that part was not matched.
	 */
	public JsonObjectContext getType() {
		return getRuleContext(JsonObjectContext.class,0);
	}
	public TerminalNode getToken173() { return getToken(173, 0); }
	public JsonValueContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Rule index 100 must match the parser's rule table.
	 */
	@Override public int getRuleIndex() { return 100; }
	/**
	 * The listener callbacks are named enterDeclarationContext and exitDeclarationContext rather
	 * than after this class, so a listener must override those names to see these nodes.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterDeclarationContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitDeclarationContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Dispatches to visitJsonValue. A visitor that is not a ParseVisitor descends into the
		// children instead.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitJsonValue(this);
		else return visitor.visitChildren(this);
	}
}
