package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Rule-79 node wrapping at most one AnyNameContext child.
 */
public class TableNameContext extends ParserRuleContext {
	/**
	 * Returns the first AnyNameContext child, or null. Callers such as
	 * CreateVirtualTableStmtContext.getReference must check for null.
	 */
	public AnyNameContext getPrimary() {
		return getRuleContext(AnyNameContext.class,0);
	}
	public TableNameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The literal 79 must equal this rule's position in the parser's rule table; a wrong value
	 * mislabels the node.
	 */
	@Override public int getRuleIndex() { return 79; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterTableNameContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitTableNameContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A ParseVisitor receives this node through visitNode098; other visitors walk its
		// children.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitNode098(this);
		else return visitor.visitChildren(this);
	}
}
