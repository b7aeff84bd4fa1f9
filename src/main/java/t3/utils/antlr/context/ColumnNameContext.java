/*
 * Parse-tree node for rule 82 that hands a ParseListener the ColumnName callbacks and a
 * ParseVisitor its visitColumnName method; other listeners get no callback from enterRule or
 * exitRule.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A parse-tree node exposing only its first AnyNameContext child.
 */
public class ColumnNameContext extends ParserRuleContext
{
	public AnyNameContext getIdentifier() {
		// Null when no AnyNameContext child exists; with several, only the first is returned.
		return getRuleContext(AnyNameContext.class,0);
	}
	public ColumnNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * ANTLR uses the rule index to look up the rule name, for example when printing the tree with
	 * toStringTree.
	 */
	@Override public int getRuleIndex() { return 82; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterColumnName(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitColumnName(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitColumnName(this);
		else return visitor.visitChildren(this);
	}
}
