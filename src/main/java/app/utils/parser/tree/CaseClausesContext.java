package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node for one rule. It holds any number of CaseClauseContext children, read back in
 * source order.
 */
public class CaseClausesContext extends ParserRuleContext {
	/**
	 * This is a raw List, so each element needs a cast to CaseClauseContext. getCaseClauses
	 * returns the same children with the element type.
	 */
	public List getItems() {
		// This is an ANTLR lookup, so it returns an empty list, not null, when the node has no
		// CaseClauseContext child.
		return this.getRuleContexts(CaseClauseContext.class);
	}

	/**
	 * index counts only CaseClauseContext children. For example, with two clauses, getItem(1) is
	 * the second and getItem(2) returns null.
	 */
	public CaseClauseContext getItem(int index) {
		return this.getRuleContext(CaseClauseContext.class,
				index);
	}

	public CaseClausesContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// ANTLR uses this fixed index to identify the rule, so it must match the parser's rule
		// table.
		return 30;
	}

	/**
	 * Listeners that are not a TreeListener2 get no enter or exit callback.
	 */
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterGroupOne(this);
		}
	}

	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitGroupOne(this);
		}
	}

	/**
	 * Visitors that are not a TreeVisitor fall back to the default child walk, so generic ANTLR
	 * visitors still reach every child.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		if (visitor instanceof TreeVisitor) {
			return ((TreeVisitor) visitor).visitCaseClauses(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public List<CaseClauseContext> getCaseClauses() { return getRuleContexts(CaseClauseContext.class); }
	public CaseClauseContext getCaseClause(int i) { return getRuleContext(CaseClauseContext.class,i); }
}
