package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule anyName of the SQL grammar (see SqlParser).
 */
public class AnyNameContext extends ParserRuleContext {
	/**
	 * Each name form has its own accessor, which is null unless that form is a child.
	 */
	public TerminalNode IDENTIFIER() { return getToken(SqlParser.IDENTIFIER, 0); }
	public TerminalNode QUOTED_IDENTIFIER() { return getToken(SqlParser.QUOTED_IDENTIFIER, 0); }
	public TerminalNode BRACKET_IDENTIFIER() { return getToken(SqlParser.BRACKET_IDENTIFIER, 0); }
	public KeywordContext keyword() {
		return getRuleContext(KeywordContext.class,0);
	}
	public TerminalNode STRING_LITERAL() { return getToken(SqlParser.STRING_LITERAL, 0); }
	/**
	 * anyName() returns a nested AnyNameContext child, so reading the name may have to recurse
	 * through it. OPEN_PAR and CLOSE_PAR are null when no parentheses are children.
	 */
	public TerminalNode OPEN_PAR() { return getToken(SqlParser.OPEN_PAR, 0); }
	public AnyNameContext anyName() {
		return getRuleContext(AnyNameContext.class,0);
	}
	public TerminalNode CLOSE_PAR() { return getToken(SqlParser.CLOSE_PAR, 0); }
	public AnyNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The rule index comes from SqlParser's constant, so it follows the parser's rule tables.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_anyName; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterAnyName(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitAnyName(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// ParseVisitor gets visitAnyName, and any other visitor descends into the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitAnyName(this);
		else return visitor.visitChildren(this);
	}
}
