package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Node for rule index 71. Type-132 tokens and TemplateStringAtomContext children are each indexed
 * separately from 0 in child order.
 */
public class TemplateStringLiteralContext extends ParserRuleContext {
	public List<TerminalNode> getSeparators() {
		// Returns every separator token of type 132 in child order; an empty list, not null, when
		// the list has only one element or none.
		return getTokens(132);
	}

	/**
	 * Null when fewer than i+1 separators exist. For example, getSeparator(1) is null with a
	 * single separator.
	 */
	public TerminalNode getSeparator(int i) {
		return getToken(132, i);
	}

	/**
	 * Elements come back in source order, so element i sits between separators i-1 and i when both
	 * exist.
	 */
	public List<TemplateStringAtomContext> getElements() {
		return getRuleContexts(TemplateStringAtomContext.class);
	}

	/**
	 * Index i counts only atom children, so getElement(0) is the first atom even when a separator
	 * comes before it.
	 */
	public TemplateStringAtomContext getElement(int i) {
		return getRuleContext(TemplateStringAtomContext.class, i);
	}

	public TemplateStringLiteralContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 71;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterTemplateStringLiteral(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitTemplateStringLiteral(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors that are not a TreeVisitor still reach the elements through the generic child
		// walk.
		if (visitor instanceof TreeVisitor)
			return ((TreeVisitor<? extends T>) visitor).visitTemplateStringLiteral(this);
		else
			return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public List<TerminalNode> getBackTicks() { return getTokens(132); }
	/**
	 * These match getElements and getElement. getBackTicks and getBackTick match getSeparators and
	 * getSeparator.
	 */
	public List<TemplateStringAtomContext> getTemplateStringAtoms() { return getRuleContexts(TemplateStringAtomContext.class); }
	public TemplateStringAtomContext getTemplateStringAtom(int i) { return getRuleContext(TemplateStringAtomContext.class,i); }

	// Accessors under the grammar's element names.
	public TerminalNode getBackTick(int i) { return getToken(132, i); }
}
