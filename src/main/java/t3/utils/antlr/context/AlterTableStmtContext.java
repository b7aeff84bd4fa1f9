package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Nearly every part is optional. Each accessor returns the first matching child, or null, so the
 * join type, alias and reference must each be checked.
 */
public class AlterTableStmtContext extends ParserRuleContext
{
	/**
	 * Only the terminal at index 0 is returned. Null means none is present.
	 */
	public TerminalNode getToken32() {
		// Token types here are bare numbers. They must equal the types the lexer assigns, or the
		// accessor finds nothing.
		return getToken(32, 0);
	}
	public TerminalNode getToken132() {
		return getToken(132, 0);
	}
	public TableNameContext getReference() {
		return getRuleContext(TableNameContext.class,0);
	}
	public TerminalNode getToken123() {
		return getToken(123, 0);
	}
	public TerminalNode getToken136() {
		return getToken(136, 0);
	}
	/**
	 * Returns the first NewTableNameContext child, or null.
	 */
	public NewTableNameContext getThrowStmt() {
		return getRuleContext(NewTableNameContext.class,0);
	}
	public TerminalNode getToken29() {
		return getToken(29, 0);
	}
	/**
	 * Null when no ColumnDefContext child was matched.
	 */
	public ColumnDefContext getJoinType() {
		return getRuleContext(ColumnDefContext.class,0);
	}
	/**
	 * Returns the first DatabaseNameContext child, or null.
	 */
	public DatabaseNameContext getAlias() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	public TerminalNode getToken3() {
		return getToken(3, 0);
	}
	public TerminalNode getToken48() {
		return getToken(48, 0);
	}
	public AlterTableStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Rule index 5 must match this rule's slot in the parser's rule tables.
	 */
	@Override public int getRuleIndex() { return 5; }
	/**
	 * Only a ParseListener receives enter and exit callbacks.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterAlterTableStmt(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitAlterTableStmt(this);
	}
	/**
	 * Other visitor types fall back to visiting the children.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// ParseVisitor implementations must provide visitAlterTableStmtContext for this node.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitAlterTableStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
