/*
 * Parse-tree node for rule index 6 that offers typed lookups of its matched children and routes
 * tree walks to the project's ParseListener and ParseVisitor. Each getter rescans the child list
 * on every call, looking for the first token of a given type or the first child of a given context
 * class. The getters keep no state and can be called in any order.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Rule-6 node with token 33, token 3, a DatabaseNameContext and a TableOrIndexNameContext child. Any of
 * them may be null when that part was not matched.
 */
public class AnalyzeStmtContext extends ParserRuleContext {
	public TerminalNode getToken33() { return getToken(33, 0); }
	public DatabaseNameContext getIdentifier() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	public TableOrIndexNameContext getTypeRef() {
		return getRuleContext(TableOrIndexNameContext.class,0);
	}
	public TerminalNode getToken3() { return getToken(3, 0); }
	public AnalyzeStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 6; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterAnalyzeStmtContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitAnalyzeStmtContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Any other visitor type gets visitChildren instead of the rule-specific method.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitAnalyzeStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
