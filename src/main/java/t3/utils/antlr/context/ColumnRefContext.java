package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node of rule columnRef of the SQL grammar (see SqlParser).
 */
public class ColumnRefContext extends ParserRuleContext {
	/**
	 * Returns null when there is no FieldPathContext child.
	 */
	public FieldPathContext fieldPath() {
		return getRuleContext(FieldPathContext.class,0);
	}
	public ColumnRefContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The rule index comes from SqlParser's constant, so it follows the parser's tables.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_columnRef; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterColumnRef(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitColumnRef(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Other visitor types fall back to visiting the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitColumnRef(this);
		else return visitor.visitChildren(this);
	}
}
