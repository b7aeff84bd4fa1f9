package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Node for rule index 80. It has the same shape as TransactionNameContext, but its own rule
 * index and callbacks let listeners and visitors tell them apart.
 */
public class TableOrIndexNameContext extends ParserRuleContext {
	/**
	 * Returns null when no AnyNameContext child exists.
	 */
	public AnyNameContext getValue() {
		return getRuleContext(AnyNameContext.class,0);
	}
	public TableOrIndexNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Rule index 80 is what separates this node from TransactionNameContext, which has the same
	 * shape, so keep it in line with the parser.
	 */
	@Override public int getRuleIndex() { return 80; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only a ParseListener gets this callback; other listeners see nothing for this node.
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterTableOrIndexNameContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitTableOrIndexNameContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors other than ParseVisitor descend into the children instead of stopping here.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitTableOrIndexNameContext(this);
		else return visitor.visitChildren(this);
	}
}
