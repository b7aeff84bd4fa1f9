package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node of rule columnDef of the SQL grammar (see SqlParser).
 */
public class ColumnDefContext extends ParserRuleContext {
	/**
	 * columnName and typeName each return null when that child is absent.
	 */
	public ColumnNameContext columnName() {
		return getRuleContext(ColumnNameContext.class,0);
	}
	public TypeNameContext typeName() {
		return getRuleContext(TypeNameContext.class,0);
	}
	/**
	 * Returns all constraints in source order, or an empty list when there are none.
	 */
	public List<ColumnConstraintContext> columnConstraint() {
		return getRuleContexts(ColumnConstraintContext.class);
	}
	/**
	 * Returns null when i is past the last constraint.
	 */
	public ColumnConstraintContext columnConstraint(int i) {
		return getRuleContext(ColumnConstraintContext.class,i);
	}
	public ColumnDefContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return SqlParser.RULE_columnDef; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterColumnDef(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitColumnDef(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// ParseVisitor gets visitColumnDef, and any other visitor descends into the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitColumnDef(this);
		else return visitor.visitChildren(this);
	}
}
