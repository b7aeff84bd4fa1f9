/*
 * Rule-87 parse-tree node with one optional AnyNameContext child, dispatched to ParseListener
 * hooks and to ParseVisitor.visitNode106; its lookup runs on each call and caches nothing.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Rule-87 node. getPrimary returns the first AnyNameContext child, or null when none was
 * matched.
 */
public class ViewNameContext extends ParserRuleContext {
	public AnyNameContext getPrimary() {
		return getRuleContext(AnyNameContext.class,0);
	}
	public ViewNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Every ViewNameContext reports rule index 87 to index-based code.
	 */
	@Override public int getRuleIndex() { return 87; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterViewNameContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitViewNameContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Other visitor types skip visitNode106 and fall back to visitChildren, which reaches the
		// AnyNameContext child when there is one.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitNode106(this);
		else return visitor.visitChildren(this);
	}
}
