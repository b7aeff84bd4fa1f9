/*
 * Parse-tree node for rule index 98 that exposes an opening token of type 168, any number of
 * JsonElementContext children, type 6 separator tokens and a closing type 169 token. List getters
 * return every matching child in child order. Indexed getters pick the i-th match, counted only
 * among children of that class or token type.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class JsonArrayContext extends ParserRuleContext {
	public TerminalNode getLBracket() { return getToken(168, 0); }
	public List<JsonElementContext> getElements() {
		// Never null: an empty list comes back when the node has no JsonElementContext children.
		return getRuleContexts(JsonElementContext.class);
	}
	/**
	 * Index i counts only JsonElementContext children. An out-of-range i gives null rather than
	 * throwing.
	 */
	public JsonElementContext getElement(int i) {
		return getRuleContext(JsonElementContext.class,i);
	}
	public TerminalNode getRBracket() { return getToken(169, 0); }
	public List<TerminalNode> getSeparatorTokens() { return getTokens(6); }
	public TerminalNode getSeparator(int i) {
		// Counts only type 6 tokens, so getSeparator(0) is the first separator wherever it sits.
		// An out-of-range or negative i gives null.
		return getToken(6, i);
	}
	public JsonArrayContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 98; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterJsonArrayContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitJsonArrayContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitJsonArrayContext(this);
		else return visitor.visitChildren(this);
	}
}
