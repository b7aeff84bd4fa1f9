/*
 * Gives access to the keyword tokens of a keyword node through one getter per token type, plus one
 * Let_Context child. Each token can be reached twice: getOperatorNN reads token type NN, and a
 * getter under the grammar's element name reads the same type, as getOperator71 and getBreak both
 * do for type 71. Every getter looks up index 0 and returns null for a kind the node doesn't hold,
 * so a caller tests the getters for a non-null result. Walks call enterKeyword and exitKeyword on
 * a TreeListener2, and visits call visitKeyword.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class KeywordContext extends ParserRuleContext {
	public TerminalNode getOperator71() {
		// getToken with index 0 returns the first child of type 71, or null when there is none.
		return getToken(71, 0);
	}

	public TerminalNode getOperator72() {
		return getToken(72, 0);
	}

	public TerminalNode getOperator73() {
		return getToken(73, 0);
	}

	public TerminalNode getOperator74() {
		return getToken(74, 0);
	}

	public TerminalNode getOperator75() {
		return getToken(75, 0);
	}

	public TerminalNode getOperator76() {
		return getToken(76, 0);
	}

	public TerminalNode getOperator77() {
		return getToken(77, 0);
	}

	public TerminalNode getOperator78() {
		return getToken(78, 0);
	}

	public TerminalNode getOperator79() {
		return getToken(79, 0);
	}

	public TerminalNode getOperator80() {
		return getToken(80, 0);
	}

	public TerminalNode getOperator81() {
		return getToken(81, 0);
	}

	public TerminalNode getOperator82() {
		return getToken(82, 0);
	}

	public TerminalNode getOperator83() {
		return getToken(83, 0);
	}

	public TerminalNode getOperator84() {
		return getToken(84, 0);
	}

	public TerminalNode getOperator85() {
		return getToken(85, 0);
	}

	public TerminalNode getOperator86() {
		return getToken(86, 0);
	}

	public TerminalNode getOperator87() {
		return getToken(87, 0);
	}

	public TerminalNode getOperator88() {
		return getToken(88, 0);
	}

	public TerminalNode getOperator89() {
		return getToken(89, 0);
	}

	public TerminalNode getOperator90() {
		return getToken(90, 0);
	}

	public TerminalNode getOperator91() {
		return getToken(91, 0);
	}

	public TerminalNode getOperator92() {
		return getToken(92, 0);
	}

	public TerminalNode getOperator93() {
		return getToken(93, 0);
	}

	public TerminalNode getOperator94() {
		return getToken(94, 0);
	}

	public TerminalNode getOperator95() {
		return getToken(95, 0);
	}

	public TerminalNode getOperator96() {
		return getToken(96, 0);
	}

	/**
	 * Type 111 is also the leading token that ClassDeclarationContext reads through
	 * getClassKeyword and getSemicolon.
	 */
	public TerminalNode getOperator111() {
		return getToken(111, 0);
	}

	public TerminalNode getOperator112() {
		return getToken(112, 0);
	}

	public TerminalNode getOperator113() {
		return getToken(113, 0);
	}

	public TerminalNode getOperator114() {
		return getToken(114, 0);
	}

	public TerminalNode getOperator115() {
		return getToken(115, 0);
	}

	public TerminalNode getOperator116() {
		return getToken(116, 0);
	}

	/**
	 * Type 117 is the same leading token that ImportExpressionContext reads through getNotKeyword
	 * and getImport.
	 */
	public TerminalNode getOperator117() {
		return getToken(117, 0);
	}

	public TerminalNode getOperator120() {
		return getToken(120, 0);
	}

	/**
	 * This is the only rule-child lookup among these getters. It returns a Let_Context, which
	 * getLet_ also returns, rather than a bare token.
	 */
	public Let_Context getOperand() {
		return getRuleContext(Let_Context.class, 0);
	}

	public TerminalNode getOperator123() {
		return getToken(123, 0);
	}

	public TerminalNode getOperator124() {
		return getToken(124, 0);
	}

	public TerminalNode getOperator125() {
		return getToken(125, 0);
	}

	public TerminalNode getOperator126() {
		return getToken(126, 0);
	}

	public TerminalNode getOperator127() {
		return getToken(127, 0);
	}

	public TerminalNode getOperator128() {
		return getToken(128, 0);
	}

	public TerminalNode getOperator129() {
		return getToken(129, 0);
	}

	/**
	 * Types 118, 119, 98 and 97 come after 129 in this listing but are looked up the same way. The
	 * order of the getters has no effect.
	 */
	public TerminalNode getOperator118() {
		return getToken(118, 0);
	}

	public TerminalNode getOperator119() {
		return getToken(119, 0);
	}

	public TerminalNode getOperator98() {
		return getToken(98, 0);
	}

	public TerminalNode getOperator97() {
		return getToken(97, 0);
	}

	/**
	 * The parent and invoking state go to ParserRuleContext. Children are attached afterwards, as
	 * the parser matches them.
	 */
	public KeywordContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		// Fixed index 80 by which ANTLR names this rule.
		return 80;
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// This node has its own enterKeyword callback on TreeListener2, not one of the group
		// callbacks used by other nodes.
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).enterKeyword(this);
		}
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof TreeListener2) {
			((TreeListener2) listener).exitKeyword(this);
		}
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// The cast to TreeVisitor<? extends T> is unchecked, and visitKeyword's result is returned
		// as T. Visitors of any other type descend into the token through visitChildren.
		if (visitor instanceof TreeVisitor)
			return ((TreeVisitor<? extends T>) visitor).visitKeyword(this);
		else
			return visitor.visitChildren(this);
	}

	// Accessors under the grammar's element names.
	public TerminalNode getBreak() { return getToken(71, 0); }
	public TerminalNode getDo() { return getToken(72, 0); }
	public TerminalNode getInstanceof() { return getToken(73, 0); }
	public TerminalNode getTypeof() { return getToken(74, 0); }
	/**
	 * Type 75 is the same token that CaseClauseContext reads through getEquals and getCase.
	 */
	public TerminalNode getCase() { return getToken(75, 0); }
	public TerminalNode getElse() { return getToken(76, 0); }
	public TerminalNode getNew() { return getToken(77, 0); }
	public TerminalNode getVar() { return getToken(78, 0); }
	public TerminalNode getCatch() { return getToken(79, 0); }
	public TerminalNode getFinally() { return getToken(80, 0); }
	public TerminalNode getReturn() { return getToken(81, 0); }
	public TerminalNode getVoid() { return getToken(82, 0); }
	public TerminalNode getContinue() { return getToken(83, 0); }
	public TerminalNode getFor() { return getToken(84, 0); }
	public TerminalNode getSwitch() { return getToken(85, 0); }
	public TerminalNode getWhile() { return getToken(86, 0); }
	public TerminalNode getDebugger() { return getToken(87, 0); }
	public TerminalNode getFunction() { return getToken(88, 0); }
	public TerminalNode getThis() { return getToken(89, 0); }
	public TerminalNode getWith() { return getToken(90, 0); }
	public TerminalNode getDefault() { return getToken(91, 0); }
	public TerminalNode getIf() { return getToken(92, 0); }
	public TerminalNode getThrow() { return getToken(93, 0); }
	public TerminalNode getDelete() { return getToken(94, 0); }
	public TerminalNode getIn() { return getToken(95, 0); }
	public TerminalNode getTry() { return getToken(96, 0); }
	public TerminalNode getClassKeyword() { return getToken(111, 0); }
	public TerminalNode getEnum() { return getToken(112, 0); }
	public TerminalNode getExtends() { return getToken(113, 0); }
	public TerminalNode getSuper() { return getToken(114, 0); }
	public TerminalNode getConst() { return getToken(115, 0); }
	public TerminalNode getExport() { return getToken(116, 0); }
	public TerminalNode getImport() { return getToken(117, 0); }
	public TerminalNode getImplements() { return getToken(120, 0); }
	public TerminalNode getPrivate() { return getToken(123, 0); }
	public TerminalNode getPublic() { return getToken(124, 0); }
	public TerminalNode getInterface() { return getToken(125, 0); }
	public TerminalNode getPackage() { return getToken(126, 0); }
	public TerminalNode getProtected() { return getToken(127, 0); }
	public TerminalNode getStatic() { return getToken(128, 0); }
	/**
	 * getYield and getOperator129 both read type 129, the highest type any getter here asks for.
	 */
	public TerminalNode getYield() { return getToken(129, 0); }
	public TerminalNode getAsync() { return getToken(118, 0); }
	public TerminalNode getAwait() { return getToken(119, 0); }
	/**
	 * getFrom and getAs read types 98 and 97, the same types as getOperator98 and getOperator97.
	 */
	public TerminalNode getFrom() { return getToken(98, 0); }
	public TerminalNode getAs() { return getToken(97, 0); }
	public Let_Context getLet_() { return getRuleContext(Let_Context.class,0); }
}
