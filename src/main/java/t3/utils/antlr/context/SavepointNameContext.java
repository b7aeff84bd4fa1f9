/*
 * Parse-tree node that only forwards: its getter fetches the AnyNameContext child, and its hooks
 * call ParseListener or ParseVisitor methods.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Node for rule 90 holding at most one reachable AnyNameContext child.
 */
public class SavepointNameContext extends ParserRuleContext {
	/**
	 * Returns null when no AnyNameContext child exists, as after a failed match.
	 */
	public AnyNameContext getValue() {
		return getRuleContext(AnyNameContext.class,0);
	}
	public SavepointNameContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	@Override public int getRuleIndex() { return 90; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		// Any other visitor falls back to visitChildren, which reaches the AnyNameContext child
		// without calling visitSavepointName.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitSavepointName(this);
		else return visitor.visitChildren(this);
	}
}
