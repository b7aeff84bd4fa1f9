/*
 * Parse-tree node for rule index 14, created by the parser with its parent node and the invoking
 * state. Each getter scans this node's direct children through ParserRuleContext's lookups. Token
 * getters match by token type and context getters match by class. Single-child getters return the
 * first match or null, and list getters return every match in source order. Tree walkers and
 * visitors reach the node through enterRule, exitRule and accept, which call the ParseListener or
 * ParseVisitor methods.
 */
package t3.utils.antlr.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CreateTriggerStmtContext extends ParserRuleContext {
	/**
	 * Getters of this form pass index 0, so they return the first child token of that type, or
	 * null when the node has none.
	 */
	public TerminalNode getClassToken() { return getToken(52, 0); }

	public TerminalNode getExtendsToken() { return getToken(138, 0); }

	/**
	 * getRuleContext matches any child that is an instance of the class, so the first
	 * TriggerNameContext child is returned, or null when there is none.
	 */
	public TriggerNameContext getTypeParams() {
		return getRuleContext(TriggerNameContext.class,0);
	}

	public TerminalNode getImplementsToken() { return getToken(109, 0); }

	public TableNameContext getBody() {
		return getRuleContext(TableNameContext.class,0);
	}

	public TerminalNode getPublicToken() { return getToken(40, 0); }

	public TerminalNode getStaticToken() { return getToken(68, 0); }

	public TerminalNode getFinalToken() { return getToken(61, 0); }

	public TerminalNode getAbstractToken() { return getToken(90, 0); }

	public TerminalNode getSealedToken() { return getToken(141, 0); }

	public TerminalNode getInterfaceToken() { return getToken(82, 0); }

	/**
	 * Token type 104 is the same type that IsExprContext reads as getRParenToken.
	 */
	public TerminalNode getRParenToken() { return getToken(104, 0); }

	public TerminalNode getEnumToken() { return getToken(72, 0); }

	/**
	 * Returns an empty raw list, not null, when no DatabaseNameContext child exists.
	 * getFieldDecl(i) counts only those children, so getFieldDecl(1) is the second
	 * DatabaseNameContext even when other nodes lie between the two.
	 */
	public List getFieldDecls() {
		return getRuleContexts(DatabaseNameContext.class);
	}

	public DatabaseNameContext getFieldDecl(int i) {
		return getRuleContext(DatabaseNameContext.class,i);
	}

	/**
	 * getSemi(i) returns null past the end; with two tokens of type 3, getSemi(2) gives null.
	 */
	public List getSemis() { return getTokens(3); }
	public TerminalNode getSemi(int i) {
		return getToken(3, i);
	}

	public TerminalNode getNewToken() { return getToken(39, 0); }

	public TerminalNode getThisToken() { return getToken(30, 0); }

	public TerminalNode getSuperToken() { return getToken(91, 0); }

	/**
	 * A token has one type, so a child token of type 107 can appear here but never in
	 * getDotTokens2, which reads type 6.
	 */
	public List getDotTokens() { return getTokens(107); }
	public TerminalNode getDotToken(int i) {
		return getToken(107, i);
	}

	public TerminalNode getVoidToken() { return getToken(75, 0); }

	public TerminalNode getIntToken() { return getToken(66, 0); }

	public TerminalNode getThrowsToken() { return getToken(128, 0); }

	public TerminalNode getWhereToken() { return getToken(147, 0); }

	/**
	 * Matches any ExprContext subclass, including labeled alternatives such as
	 * IsExprContext and FunctionCallExprContext, and returns only the first one.
	 */
	public ExprContext getHeader() {
		return getRuleContext(ExprContext.class,0);
	}

	public List getCommas() { return getTokens(2); }
	public TerminalNode getComma(int i) {
		return getToken(2, i);
	}

	public TerminalNode getLBraceToken() { return getToken(133, 0); }

	public TerminalNode getRBraceToken() { return getToken(134, 0); }

	public List getAnnotations() {
		return getRuleContexts(ColumnNameContext.class);
	}

	public ColumnNameContext getAnnotation(int i) {
		return getRuleContext(ColumnNameContext.class,i);
	}

	public List getTypes() {
		return getRuleContexts(UpdateStmtContext.class);
	}

	/**
	 * i is the position among UpdateStmtContext children only, not among all children.
	 */
	public UpdateStmtContext getType(int i) {
		return getRuleContext(UpdateStmtContext.class,i);
	}

	public List getModifiers() {
		return getRuleContexts(InsertStmtContext.class);
	}

	public InsertStmtContext getModifier(int i) {
		return getRuleContext(InsertStmtContext.class,i);
	}

	public List getMembers() {
		return getRuleContexts(DeleteStmtContext.class);
	}

	public DeleteStmtContext getMember(int i) {
		return getRuleContext(DeleteStmtContext.class,i);
	}

	public List getParams() {
		return getRuleContexts(SelectSetStmtContext.class);
	}

	public SelectSetStmtContext getParam(int i) {
		return getRuleContext(SelectSetStmtContext.class,i);
	}

	public List getDotTokens2() { return getTokens(6); }
	public TerminalNode getDotToken2(int i) {
		return getToken(6, i);
	}

	/**
	 * The parent links the node into the tree, and invokingState records the parser state that
	 * entered the rule.
	 */
	public CreateTriggerStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Generic ANTLR code, such as rule-name lookup, uses this index, so it must agree with the
	 * parser's rule table.
	 */
	@Override public int getRuleIndex() { return 14; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// Any listener can be passed in, but only a ParseListener gets a callback; others see
		// nothing for this node.
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors that do not implement ParseVisitor still reach the subtree through
		// visitChildren.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitCreateTriggerStmtContext(this);
		else return visitor.visitChildren(this);
	}
}
