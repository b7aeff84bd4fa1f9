package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Rule index 77 with a single child accessor. getRef returns null when the node has no
 * AnyNameContext child, for example after error recovery.
 */
public class SchemaNameContext extends ParserRuleContext {
	/**
	 * The schemaName rule wraps a single anyName. It is read only in tableOrSubquery, before DOT
	 * and the table name.
	 */
	public AnyNameContext getRef() {
		return getRuleContext(AnyNameContext.class,0);
	}

	public SchemaNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Must stay equal to SqlParser.RULE_schemaName (77).
	 */
	@Override public int getRuleIndex() { return 77; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitSchemaName(this);
		else return visitor.visitChildren(this);
	}
}
