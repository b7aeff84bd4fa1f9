/*
 * Exposes the AliasNameContext child of an import-default node and its type-13 separator token.
 * getValue and getAliasName run the same lookup. Listener callbacks go to enterGroupOne and
 * exitGroupOne, the same pair that ImportExpressionContext and PowerExpressionContext use.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node holding one AliasNameContext and an optional separator token of type 13.
 */
public class ImportDefaultContext extends ParserRuleContext {
	public AliasNameContext getValue() {
		return this.getRuleContext(AliasNameContext.class,
				0);
	}

	public TerminalNode getComma() {
		// This is null when the optional separator is absent.
		return this.getToken(13, 0);
	}

	public ImportDefaultContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Fixed index 8 that identifies this rule to ANTLR.
		return 8;
	}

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

	public Object accept(ParseTreeVisitor visitor) {
		if (visitor instanceof TreeVisitor) {
			// Other visitors descend into the alias name through visitChildren.
			return ((TreeVisitor) visitor).visitImportDefault(this);
		} else {
			return visitor.visitChildren(this);
		}
	}

	// Accessors under the grammar's element names.
	public AliasNameContext getAliasName() { return getRuleContext(AliasNameContext.class,0); }
}
