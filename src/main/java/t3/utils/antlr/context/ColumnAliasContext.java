package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule columnAlias of the SQL grammar (see SqlParser).
 */
public class ColumnAliasContext extends ParserRuleContext {
	/**
	 * Each accessor is null unless that token type is a direct child, so check both.
	 */
	public TerminalNode IDENTIFIER() { return getToken(SqlParser.IDENTIFIER, 0); }
	public TerminalNode STRING_LITERAL() { return getToken(SqlParser.STRING_LITERAL, 0); }
	public ColumnAliasContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The rule index comes from SqlParser's constant, so it follows the parser's tables.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_columnAlias; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterColumnAlias(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitColumnAlias(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Other visitor types fall back to visiting the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitColumnAlias(this);
		else return visitor.visitChildren(this);
	}
}
