package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node of rule statementEnd of the SQL grammar (see SqlParser).
 */
public class StatementEndContext extends ParserRuleContext {
	/**
	 * Returns the first StatementContext child, or null when this node holds none.
	 */
	public StatementContext statement() {
		return getRuleContext(StatementContext.class,0);
	}
	public StatementEndContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The index comes from the SqlParser constant, so it stays in step with the parser's rule
	 * table.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_statementEnd; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterStatementEnd(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitStatementEnd(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors other than ParseVisitor visit the children, so generic tree walkers still
		// descend past this node.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitStatementEndNode(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's names, as the SQL visitors call them.
	public StatementContext getStatement() { return statement(); }
}
