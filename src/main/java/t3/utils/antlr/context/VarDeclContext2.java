package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Rule index 31. Each getter returns only the first matching child, or null. Any repeated child of
 * one of these types cannot be reached through this class.
 */
public class VarDeclContext2 extends ParserRuleContext {
	public SimpleSelectCore getTerm() {
		return (SimpleSelectCore)getRuleContext(SimpleSelectCore.class,0);
	}

	public BlockContext getOperator() {
		return (BlockContext)getRuleContext(BlockContext.class,0);
	}

	public ImplementsContext getSuffix() {
		return (ImplementsContext)getRuleContext(ImplementsContext.class,0);
	}

	public ArgumentListContext getPrefix() {
		return (ArgumentListContext)getRuleContext(ArgumentListContext.class,0);
	}

	public VarDeclContext2(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 31; }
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
		// Dispatches to visitVarDecl2, so a ParseVisitor must implement that method name; other
		// visitors fall back to visitChildren.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitVarDecl2(this);
		else return visitor.visitChildren(this);
	}
}
