package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node with opening and closing tokens around AliasNameContext entries separated by
 * tokens of type 13.
 */
public class ModuleItemsContext extends ParserRuleContext {
	public TerminalNode getOpenBrace() {
		// Either delimiter getter returns null if error recovery left that token out.
		return this.getToken(9, 0);
	}

	public TerminalNode getCloseBrace() {
		return this.getToken(11, 0);
	}

	/**
	 * The entries come back in source order, and the list is empty when the node holds none.
	 */
	public List getEntries() {
		// This is a raw List whose elements are AliasNameContext. It holds the same nodes as
		// getAliasNames.
		return this.getRuleContexts(AliasNameContext.class);
	}

	/**
	 * The index counts only AliasNameContext children, and an index past the last gives null. This
	 * is the same node as getAliasName(index).
	 */
	public AliasNameContext getEntry(int index) {
		return this.getRuleContext(AliasNameContext.class,
				index);
	}

	/**
	 * This is a raw List of TerminalNode and is empty when there are no separators. For entries a,
	 * b, c, getComma(0) is the token between a and b.
	 */
	public List getCommas() {
		return this.getTokens(13);
	}

	public TerminalNode getComma(int index) {
		// An index past the last separator yields null rather than an exception.
		return this.getToken(13, index);
	}

	public ModuleItemsContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The rule index is fixed at 7 and must match the parser's rule table.
		return 7;
	}

	/**
	 * The listener callback is enterGroupOne, while the visitor method is visitModuleItems.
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
	 * Other visitor types fall back to a plain child walk.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		if (visitor instanceof TreeVisitor) {
			// The raw signature returns Object, so callers cast the result.
			return ((TreeVisitor) visitor).visitModuleItems(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public List<AliasNameContext> getAliasNames() { return getRuleContexts(AliasNameContext.class); }
	public AliasNameContext getAliasName(int i) { return getRuleContext(AliasNameContext.class,i); }
}
