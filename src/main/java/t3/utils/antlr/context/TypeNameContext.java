/*
 * Parse-tree node for rule 39 that mixes NameContext and SignedNumberContext children with three
 * single tokens, and dispatches itself to ParseListener and ParseVisitor.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TypeNameContext extends ParserRuleContext {
	/**
	 * NameContext children in source order, empty when there are none; getElement(i) returns the
	 * i-th, or null.
	 */
	public List getElements() { return getRuleContexts(NameContext.class); }
	public NameContext getElement(int i) {
		return getRuleContext(NameContext.class,i);
	}
	/**
	 * Token types 4, 5 and 6 are the same ones GroupListContext and ColumnConstraintContext read,
	 * whatever the getter names say.
	 */
	public TerminalNode getOpenBraceToken() { return getToken(4, 0); }
	/**
	 * SignedNumberContext entries only; NameContext children come from getElements.
	 */
	public List getEntries() { return getRuleContexts(SignedNumberContext.class); }
	/**
	 * Indexes count SignedNumberContext children only, so getEntry(0) is the first such child even
	 * when NameContext children come before it.
	 */
	public SignedNumberContext getEntry(int i) {
		return getRuleContext(SignedNumberContext.class,i);
	}
	/**
	 * Null when the type-5 token is missing, independent of what getOpenBraceToken returns.
	 */
	public TerminalNode getCloseBraceToken() { return getToken(5, 0); }
	/**
	 * Returns only the first type-6 token; later ones are not exposed by this class.
	 */
	public TerminalNode getCommaToken() { return getToken(6, 0); }
	public TypeNameContext(ParserRuleContext parent, int invokingState) { super(parent, invokingState); }
	@Override public int getRuleIndex() { return 39; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public Object accept(ParseTreeVisitor visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor)visitor).visitTypeName(this);
		else return visitor.visitChildren(this);
	}
}
