/*
 * Rule-16 parse-tree node whose getters look up token children by type and rule children by class,
 * each independently, so any of them may be null or empty. Argument and comma lookups come in
 * pairs: a list form returns every match in child order, and an indexed form returns one match or
 * null. Listener and visitor calls are passed on only to ParseListener and ParseVisitor.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CreateVirtualTableStmtContext extends ParserRuleContext {
	public TerminalNode getToken52() { return getToken(52, 0); }
	public TerminalNode getToken146() { return getToken(146, 0); }
	public TerminalNode getToken132() { return getToken(132, 0); }
	/**
	 * The returned TableNameContext may itself hold no AnyNameContext, so check both levels for
	 * null.
	 */
	public TableNameContext getReference() {
		return getRuleContext(TableNameContext.class,0);
	}
	public TerminalNode getToken142() { return getToken(142, 0); }
	public ModuleNameContext getExpressionStatement() {
		return getRuleContext(ModuleNameContext.class,0);
	}
	public TerminalNode getToken82() { return getToken(82, 0); }
	public TerminalNode getToken104() { return getToken(104, 0); }
	public TerminalNode getToken72() { return getToken(72, 0); }
	public DatabaseNameContext getIdentifier() {
		return getRuleContext(DatabaseNameContext.class,0);
	}
	public TerminalNode getToken3() { return getToken(3, 0); }
	public TerminalNode getToken4() { return getToken(4, 0); }
	/**
	 * Raw List of every ModuleArgumentContext child in order, empty when none matched; elements
	 * need a cast.
	 */
	public List getParams() {
		return getRuleContexts(ModuleArgumentContext.class);
	}
	public ModuleArgumentContext getParam(int i) {
		return getRuleContext(ModuleArgumentContext.class,i);
	}
	public TerminalNode getToken5() { return getToken(5, 0); }
	public List getCommas() { return getTokens(6); }
	/**
	 * Indexes the same sequence as getCommas, so getComma(0) is the first element of that list,
	 * and an index past its size gives null.
	 */
	public TerminalNode getComma(int i) {
		return getToken(6, i);
	}
	public CreateVirtualTableStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 16; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterCreateVirtualTableStmtContext(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitCreateVirtualTableStmtContext(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitCreateVirtualTableStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
