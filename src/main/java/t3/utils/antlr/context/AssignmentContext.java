package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule 17. Only the first child of each type is reachable.
 */
public class AssignmentContext extends ParserRuleContext {
	/**
	 * Type 61 here matches DeclarationContext's colon tokens; the getter name does not change the
	 * token type.
	 */
	public TerminalNode getEqualsToken() { return getToken(61, 0); }
	public TerminalNode getLetToken() { return getToken(77, 0); }
	public UndoMenuListener getTarget() {
		// Null when no UndoMenuListener child was matched.
		return (UndoMenuListener)getRuleContext(UndoMenuListener.class,0);
	}
	public TypeContext getValueType() {
		return (TypeContext)getRuleContext(TypeContext.class,0);
	}
	public TypeNameContext getValueExpr() {
		// Null when no TypeNameContext child is present.
		return (TypeNameContext)getRuleContext(TypeNameContext.class,0);
	}
	public AssignmentContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	/**
	 * Index 17 must match the parser, or rule-name lookups go wrong.
	 */
	@Override public int getRuleIndex() { return 17; }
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
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitAssignment(this);
		else return visitor.visitChildren(this);
	}
}
