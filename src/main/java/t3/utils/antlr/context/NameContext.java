/*
 * Rule-74 parse-tree node holding one optional AnyNameContext, with enter and exit hooks on
 * ParseListener and visitor dispatch to visitNode107.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Node for rule index 74, holding at most one AnyNameContext child.
 */
public class NameContext extends ParserRuleContext {
	/**
	 * Returns the first AnyNameContext child, or null when none was matched.
	 */
	public AnyNameContext getPrimary() {
		return getRuleContext(AnyNameContext.class,0);
	}
	public NameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Index-based code sees 74 for every NameContext instance.
	 */
	@Override public int getRuleIndex() { return 74; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterNameContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitNameContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitor dispatch goes to visitNode107 on a ParseVisitor; any other visitor falls back to
		// visitChildren, reaching the AnyNameContext child if present.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitNode107(this);
		else return visitor.visitChildren(this);
	}
}
