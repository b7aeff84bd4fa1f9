package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse-tree node with an optional IdentifierContext and a PropertyNameContext identifier.
 */
public class SetterContext extends ParserRuleContext {
	/**
	 * Index 0 picks the first IdentifierContext child; a second one would only be reachable
	 * through the children.
	 */
	public IdentifierContext getModifier() {
		// This returns null when the declaration carries no modifier.
		return this.getRuleContext(IdentifierContext.class, 0);
	}

	/**
	 * This may be null after error recovery, so check before calling getText.
	 */
	public PropertyNameContext getIdentifier() {
		return this.getRuleContext(PropertyNameContext.class, 0);
	}

	public SetterContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// The rule index is fixed at 76 and must match the parser's rule numbering.
		return 76;
	}

	/**
	 * Listeners that are not a TreeListener2 get no callback here, though a tree walker still
	 * descends into the children.
	 */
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

	/**
	 * A TreeVisitor gets visitGroupTwo. Any other visitor walks the children.
	 */
	public Object accept(ParseTreeVisitor visitor) {
		// The raw visitor type leaves the result as Object, so callers cast it themselves.
		if (visitor instanceof TreeVisitor) {
			return ((TreeVisitor) visitor).visitSetter(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public PropertyNameContext getPropertyName() { return getRuleContext(PropertyNameContext.class,0); }
}
