package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule vacuumStmt of the SQL grammar (see SqlParser).
 */
public class VacuumStmtContext extends ParserRuleContext {
	/**
	 * Returns null when no K_VACUUM token is among the children.
	 */
	public TerminalNode K_VACUUM() { return getToken(SqlParser.K_VACUUM, 0); }
	public VacuumStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The index comes from the SqlParser constant, so it tracks the parser's rule table.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_vacuumStmt; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterVacuumStmt(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitVacuumStmt(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors other than ParseVisitor visit the children instead of stopping here.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitVacuumStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
