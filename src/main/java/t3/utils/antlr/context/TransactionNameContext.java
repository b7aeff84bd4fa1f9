/*
 * Parse-tree node for rule index 92 that dispatches to the callbacks named for this class.
 * Listeners and visitors can therefore handle it apart from other nodes that wrap an
 * AnyNameContext.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Node for rule index 92. It holds at most one AnyNameContext child.
 */
public class TransactionNameContext extends ParserRuleContext {
	/**
	 * Returns null when no AnyNameContext child was parsed.
	 */
	public AnyNameContext getValue() {
		return getRuleContext(AnyNameContext.class,0);
	}
	public TransactionNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 92; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterTransactionNameContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitTransactionNameContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A visitor that is not a ParseVisitor falls through to its visitChildren, which by
		// default visits the AnyNameContext child when one is present.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitTransactionNameContext(this);
		else return visitor.visitChildren(this);
	}
}
