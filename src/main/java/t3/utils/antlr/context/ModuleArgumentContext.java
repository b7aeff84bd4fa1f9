package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node of rule moduleArgument of the SQL grammar (see SqlParser).
 */
public class ModuleArgumentContext extends ParserRuleContext {
	/**
	 * Each accessor returns null when its child is absent, so callers must check both expr and
	 * columnDef.
	 */
	public ExprContext expr() {
		return getRuleContext(ExprContext.class,0);
	}
	public ColumnDefContext columnDef() {
		return getRuleContext(ColumnDefContext.class,0);
	}
	public ModuleArgumentContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Uses the SqlParser constant rather than a literal, so it stays aligned if rules are
	 * renumbered.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_moduleArgument; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterModuleArgument(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitModuleArgument(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitModuleArgument(this);
		else return visitor.visitChildren(this);
	}
}
