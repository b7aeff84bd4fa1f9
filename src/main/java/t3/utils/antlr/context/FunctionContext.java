package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Node for rule 32. Getters that take an index return null when out of range.
 */
public class FunctionContext extends ParserRuleContext {
	/**
	 * ForStatementContext children in order; the list is empty when none matched.
	 */
	public List getParameters() { return getRuleContexts(ForStatementContext.class); }
	public ForStatementContext getParameter(int i) {
		return (ForStatementContext)getRuleContext(ForStatementContext.class,i);
	}
	public TypeContext getReturnType() {
		return (TypeContext)getRuleContext(TypeContext.class,0);
	}
	/**
	 * IdentifierNode children in source order, so evaluation order can follow list order.
	 */
	public List getStatements() { return getRuleContexts(IdentifierNode.class); }
	public IdentifierNode getStatement(int i) {
		return (IdentifierNode)getRuleContext(IdentifierNode.class,i);
	}
	public RelateMenuListener getName() {
		return (RelateMenuListener)getRuleContext(RelateMenuListener.class,0);
	}
	public ArgumentListContext getArgumentList() {
		// Null when this function node has no argument list.
		return (ArgumentListContext)getRuleContext(ArgumentListContext.class,0);
	}
	public FunctionContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	/**
	 * Index 32; must match the generated parser's rule numbering.
	 */
	@Override public int getRuleIndex() { return 32; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener2 ) ((ParseListener2)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener2 ) ((ParseListener2)listener).exit(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitFunction(this);
		else return visitor.visitChildren(this);
	}
}
