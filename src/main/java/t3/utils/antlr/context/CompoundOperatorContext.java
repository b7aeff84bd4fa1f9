/*
 * Parse-tree node for rule 66 whose getters look up terminals of token types 139, 31, 92 and 70,
 * each returning the first terminal of that type or null. Which getter returns non-null shows
 * which of those token types the node holds; walks and visits go to the CompoundOperator
 * callbacks.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CompoundOperatorContext extends ParserRuleContext
{
	public TerminalNode getToken139() {
		return getToken(139, 0);
	}
	public TerminalNode getToken31() {
		return getToken(31, 0);
	}
	public TerminalNode getToken92() {
		return getToken(92, 0);
	}
	public TerminalNode getToken70() {
		return getToken(70, 0);
	}
	public CompoundOperatorContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 66; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterCompoundOperator(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitCompoundOperator(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitCompoundOperator(this);
		else return visitor.visitChildren(this);
	}
}
