/*
 * Parse-tree node for rule 85 giving access to its first AnyNameContext child, with IndexName
 * enter, exit and visit callbacks for ParseListener and ParseVisitor.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Exposes only the first AnyNameContext child, which is null if absent.
 */
public class IndexNameContext extends ParserRuleContext
{
	public AnyNameContext getIdentifier() {
		return getRuleContext(AnyNameContext.class,0);
	}
	public IndexNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 85; }
	/**
	 * A ParseTreeWalker calls enterRule and exitRule around the node's children; a listener of
	 * another type gets no callback here.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterIndexName(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitIndexName(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitIndexName(this);
		else return visitor.visitChildren(this);
	}
}
