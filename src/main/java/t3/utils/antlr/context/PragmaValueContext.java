package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule pragmaValue of the SQL grammar (see SqlParser).
 */
public class PragmaValueContext extends ParserRuleContext {
	/**
	 * signedNumber, name and STRING_LITERAL each return null when absent; test them in turn to
	 * find the value's form.
	 */
	public SignedNumberContext signedNumber() {
		return getRuleContext(SignedNumberContext.class,0);
	}
	public NameContext name() {
		return getRuleContext(NameContext.class,0);
	}
	public TerminalNode STRING_LITERAL() { return getToken(SqlParser.STRING_LITERAL, 0); }
	public PragmaValueContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Uses the SqlParser constant, so it follows renumbered rules.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_pragmaValue; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterPragmaValue(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitPragmaValue(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Other visitors fall back to visitChildren.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitPragmaValue(this);
		else return visitor.visitChildren(this);
	}
}
