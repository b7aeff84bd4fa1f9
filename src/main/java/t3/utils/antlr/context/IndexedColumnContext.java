package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule indexedColumn of the SQL grammar (see SqlParser).
 */
public class IndexedColumnContext extends ParserRuleContext {
	public ColumnNameContext columnName() {
		return getRuleContext(ColumnNameContext.class,0);
	}
	/**
	 * Null unless K_COLLATE was matched. collationName() is a separate lookup and is null without
	 * a CollationNameContext child.
	 */
	public TerminalNode K_COLLATE() { return getToken(SqlParser.K_COLLATE, 0); }
	public CollationNameContext collationName() {
		return getRuleContext(CollationNameContext.class,0);
	}
	/**
	 * K_ASC and K_DESC are separate lookups. Both are null when neither was matched, so callers
	 * check which one is non-null.
	 */
	public TerminalNode K_ASC() { return getToken(SqlParser.K_ASC, 0); }
	public TerminalNode K_DESC() { return getToken(SqlParser.K_DESC, 0); }
	public IndexedColumnContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The index comes from SqlParser.RULE_indexedColumn, so it follows the parser.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_indexedColumn; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterIndexedColumn(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitIndexedColumn(this);
	}
	/**
	 * A ParseVisitor gets visitIndexedColumn. Other visitors visit the children.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitIndexedColumn(this);
		else return visitor.visitChildren(this);
	}
}
