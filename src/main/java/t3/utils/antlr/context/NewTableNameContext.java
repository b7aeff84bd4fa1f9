package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Rule index 81. It has the same shape as TriggerNameContext, so only the class and rule index tell
 * them apart.
 */
public class NewTableNameContext extends ParserRuleContext {
	/**
	 * null when the node has no AnyNameContext child.
	 */
	public AnyNameContext getRef() {
		return getRuleContext(AnyNameContext.class,0);
	}

	public NewTableNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 81; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// The enter overload is chosen at compile time from this class, so ParseListener needs an
		// enter method taking NewTableNameContext.
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Other visitors get visitChildren, which reaches the AnyNameContext child.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitNewTableName(this);
		else return visitor.visitChildren(this);
	}
}
