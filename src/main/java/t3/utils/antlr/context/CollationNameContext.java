/*
 * Rule-83 parse-tree node that forwards listener callbacks to ParseListener and visitor calls to
 * ParseVisitor; its single lookup searches the children by class on each call.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Rule-83 node wrapping at most one AnyNameContext child.
 */
public class CollationNameContext extends ParserRuleContext {
	public AnyNameContext getPrimary() {
		return getRuleContext(AnyNameContext.class,0);
	}
	public CollationNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 83; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterCollationNameContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitCollationNameContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitor dispatch targets visitNode102, so a ParseVisitor must override that method to
		// act on this node; any other visitor just visits the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitNode102(this);
		else return visitor.visitChildren(this);
	}
}
