package t3.utils.antlr.context;

import java.util.ArrayList;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Rule index 0, and the only context here that exposes the end-of-file token.
 */
public class ParseContext extends ParserRuleContext {
	/**
	 * Token type -1 is EOF in ANTLR; the result is null when no EOF token was matched as a child.
	 */
	public TerminalNode getEofToken() { return getToken(-1, 0); }

	/**
	 * Raw List whose elements are StatementsContext. It is empty, never null, when there are none.
	 */
	public List getNameLists() {
		// Raw List; callers must cast each element to StatementsContext.
		return getRuleContexts(StatementsContext.class);
	}

	/**
	 * i counts only StatementsContext children, in source order, not all children; an index out of
	 * range returns null.
	 */
	public StatementsContext getNameList(int i) {
		return getRuleContext(StatementsContext.class,i);
	}

	/**
	 * Raw List of UnexpectedCharsContext in source order; empty, never null, when there are none.
	 */
	public List getQualifiedNames() {
		return getRuleContexts(UnexpectedCharsContext.class);
	}

	/**
	 * i counts only UnexpectedCharsContext children; an index out of range returns null.
	 */
	public UnexpectedCharsContext getQualifiedName(int i) {
		return getRuleContext(UnexpectedCharsContext.class,i);
	}

	public ParseContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 0; }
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
		// Dispatches to visitSetOperationNode, so a ParseVisitor must implement that name to
		// handle the root node.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitSetOperationNode(this);
		else return visitor.visitChildren(this);
	}

	// Accessors under the grammar's names, as the SQL visitors call them.
	/** The statements of every statement list, in source order. */
	public List<StatementContext> getFirstStatements() {
		List<StatementContext> statements = new ArrayList<>();
		// Walks lists in source order, then each list's ends in order, so the result keeps source
		// order across lists.
		for (StatementsContext list : getRuleContexts(StatementsContext.class)) {
			for (StatementEndContext end : list.getStatements()) {
				// One entry per StatementEndContext; the value statement() returns is added
				// unchanged, with no null check.
				statements.add(end.statement());
			}
		}
		// A new list on every call, so adding to or removing from it does not change the tree.
		return statements;
	}
	/** The runs of unexpected characters between the statements. */
	public List<UnexpectedCharsContext> getSecondStatements() { return getRuleContexts(UnexpectedCharsContext.class); }
}
