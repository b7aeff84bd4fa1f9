/*
 * Gives typed access to the children of an argument-list node through ANTLR child lookups, which
 * return null or an empty list instead of throwing when a part is absent. Several lookups run
 * under more than one name. getElements, getArguments and argumentList return one list.
 * getElement, getArgument and argumentAt return one element.
 */
package app.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node with two bracketing tokens, a list of ArgumentContext elements, and separator
 * tokens of type 13.
 */
public class ArgumentsContext extends ParserRuleContext {
	public TerminalNode getLeftBracket() {
		// getOpenParen reads the same token type 7. Both return the first such child, or null.
		return this.getToken(7, 0);
	}

	public TerminalNode getRightBracket() {
		return this.getToken(8, 0);
	}

	public List getElements() {
		return this.getRuleContexts(ArgumentContext.class);
	}

	/**
	 * Only ArgumentContext children are counted. For a, b, index 1 is b even though a comma token
	 * sits between them. An index past the last argument gives null.
	 */
	public ArgumentContext getElement(int index) {
		return this.getRuleContext(ArgumentContext.class,
				index);
	}

	public List getCommas() {
		// For the arguments a, b, c this list holds the two commas between them.
		return this.getTokens(13);
	}

	public TerminalNode getComma(int index) {
		return this.getToken(13, index);
	}

	public ArgumentsContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 60;
	}

	public void enterRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterGroupTwo(this);
		}
	}

	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitGroupTwo(this);
		}
	}

	public Object accept(ParseTreeVisitor visitor) {
		// A visitor that isn't a TreeVisitor still reaches the arguments through visitChildren.
		if (visitor instanceof TreeVisitor) {
			return ((TreeVisitor) visitor).visitArguments(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public TerminalNode getOpenParen() { return getToken(7, 0); }
	public TerminalNode getCloseParen() { return getToken(8, 0); }
	public List<ArgumentContext> getArguments() { return getRuleContexts(ArgumentContext.class); }
	public ArgumentContext getArgument(int i) { return getRuleContext(ArgumentContext.class,i); }

	// Accessors under the grammar's names, as the shell query analysis calls them.
	public List<ArgumentContext> argumentList() { return getRuleContexts(ArgumentContext.class); }
	public ArgumentContext argumentAt(int i) { return getRuleContext(ArgumentContext.class, i); }
}
