/*
 * Parse-tree node for rule 56, holding ArrayElementContext children separated by type-13 tokens,
 * which can be read as whole lists or by index. TreeListener2 receives enterElementList and
 * exitElementList, TreeVisitor receives visitElementList, and other visitors walk the children.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ElementListContext extends ParserRuleContext {

	/**
	 * Returns every type-13 token child in source order, or an empty list when there are none.
	 */
	public List<TerminalNode> getCommas() {
		return getTokens(13);
	}

	/**
	 * i counts type-13 tokens only; an index past the last one gives null.
	 */
	public TerminalNode getComma(int i) {
		return getToken(13, i);
	}

	/**
	 * Arguments are ArrayElementContext nodes, so a visitor has to handle that rule for each item.
	 */
	public List<ArrayElementContext> getArguments() {
		// Same list as getArrayElements; it is empty when the node has no elements.
		return getRuleContexts(ArrayElementContext.class);
	}

	public ArrayElementContext getArgument(int i) {
		// i counts ArrayElementContext children only, not commas; an index out of range gives
		// null.
		return getRuleContext(ArrayElementContext.class, i);
	}

	public ElementListContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 56;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterElementList(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitElementList(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof TreeVisitor)
			return ((TreeVisitor<? extends T>) visitor).visitElementList(this);
		else
			return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public List<ArrayElementContext> getArrayElements() { return getRuleContexts(ArrayElementContext.class); }
	public ArrayElementContext getArrayElement(int i) { return getRuleContext(ArrayElementContext.class,i); }
}
