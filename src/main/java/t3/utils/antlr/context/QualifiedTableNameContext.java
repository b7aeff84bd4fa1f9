package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 54. A name is exposed both as a token of type 42 and as an IndexNameContext,
 * and either may be null, so check both.
 */
public class QualifiedTableNameContext extends ParserRuleContext {
	/**
	 * The first TableNameContext child, or null.
	 */
	public TableNameContext getTypeName() {
		return getRuleContext(TableNameContext.class,0);
	}
	/**
	 * Null when the name has no DatabaseNameContext child.
	 */
	public DatabaseNameContext getModifier() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	public TerminalNode getColon() { return getToken(3, 0); }
	/**
	 * Type 87 at index 0; null when absent.
	 */
	public TerminalNode getVarKeyword() { return getToken(87, 0); }
	public TerminalNode getNameToken() { return getToken(42, 0); }
	public IndexNameContext getName() {
		return getRuleContext(IndexNameContext.class,0);
	}
	/**
	 * Reads type 104, not the type 3 token that PragmaStmtContext reads as getEquals.
	 */
	public TerminalNode getAssignOp() { return getToken(104, 0); }
	public QualifiedTableNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 54; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterQualifiedTableNameContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitQualifiedTableNameContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Dispatches to visitQualifiedTableNameContext; other visitors walk the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitQualifiedTableNameContext(this);
		else return visitor.visitChildren(this);
	}
}
