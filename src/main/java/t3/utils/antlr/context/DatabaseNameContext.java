/*
 * Parse-tree node for rule 76 wrapping one name child; enterRule, exitRule and accept route it to
 * the DatabaseName callbacks only when the listener is a ParseListener or the visitor a
 * ParseVisitor.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Exposes only the first AnyNameContext child, which is null if absent.
 */
public class DatabaseNameContext extends ParserRuleContext
{
	public AnyNameContext getIdentifier() {
		return getRuleContext(AnyNameContext.class,0);
	}
	public DatabaseNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 76; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterDatabaseName(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitDatabaseName(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Other visitors descend into the children instead, so the name child is still visited
		// unless the visitor stops early.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitDatabaseName(this);
		else return visitor.visitChildren(this);
	}
}
