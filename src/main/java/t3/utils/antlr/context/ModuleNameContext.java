/*
 * Rule-88 parse-tree node that holds at most one AnyNameContext and passes walks on to
 * ParseListener and ParseVisitor.visitNode093.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ModuleNameContext extends ParserRuleContext {
	/**
	 * Returns the first AnyNameContext child, or null. The cast cannot fail because the lookup
	 * is filtered by that class.
	 */
	public AnyNameContext getPrimary() {
		return getRuleContext(AnyNameContext.class,0);
	}
	public ModuleNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Reports rule index 88 for every ModuleNameContext, the value that index-based code compares
	 * against.
	 */
	@Override public int getRuleIndex() { return 88; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterModuleNameContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitModuleNameContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A ParseVisitor must override visitNode093 to handle this node; other visitors only visit
		// the children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitNode093(this);
		else return visitor.visitChildren(this);
	}
}
