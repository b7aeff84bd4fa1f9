/*
 * Parse-tree node for one of twelve operator tokens, types 47 through 58. Each getOperatorTokenNN
 * method and its named counterpart below, such as getOperatorToken58 and getPowerAssign, ask
 * getToken for the same type and return the same child. A caller tells which operator the node
 * holds by finding the accessor that returns non-null; every type that is not present yields null.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public
class AssignmentOperatorContext extends ParserRuleContext {
    /**
     * The number in each method name is the token type it passes to getToken. A renumbered token
     * must be changed both here and in the method's named counterpart.
     */
    public TerminalNode getOperatorToken47() {
        return getToken(47, 0);
    }

    public TerminalNode getOperatorToken48() {
        return getToken(48, 0);
    }

    public TerminalNode getOperatorToken49() {
        return getToken(49, 0);
    }

    public TerminalNode getOperatorToken50() {
        return getToken(50, 0);
    }

    public TerminalNode getOperatorToken51() {
        return getToken(51, 0);
    }

    public TerminalNode getOperatorToken52() {
        return getToken(52, 0);
    }

    public TerminalNode getOperatorToken53() {
        return getToken(53, 0);
    }

    public TerminalNode getOperatorToken54() {
        return getToken(54, 0);
    }

    public TerminalNode getOperatorToken55() {
        return getToken(55, 0);
    }

    public TerminalNode getOperatorToken56() {
        return getToken(56, 0);
    }

    public TerminalNode getOperatorToken57() {
        return getToken(57, 0);
    }

    public TerminalNode getOperatorToken58() {
        return getToken(58, 0);
    }

    public AssignmentOperatorContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState);
    }

    @Override
    public int getRuleIndex() {
        return 69;
    }

    /**
     * On entry and exit, any listener that is not a TreeListener2 is ignored.
     */
    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterAssignmentOperator(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitAssignmentOperator(this);
    }

    /**
     * A TreeVisitor gets visitAssignmentOperator with this node; any other visitor receives the
     * result of visiting the children instead.
     */
    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitAssignmentOperator(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getMultiplyAssign() { return getToken(47, 0); }
	public TerminalNode getDivideAssign() { return getToken(48, 0); }
	public TerminalNode getModulusAssign() { return getToken(49, 0); }
	public TerminalNode getPlusAssign() { return getToken(50, 0); }
	public TerminalNode getMinusAssign() { return getToken(51, 0); }
	public TerminalNode getLeftShiftArithmeticAssign() { return getToken(52, 0); }
	public TerminalNode getRightShiftArithmeticAssign() { return getToken(53, 0); }
	public TerminalNode getRightShiftLogicalAssign() { return getToken(54, 0); }
	public TerminalNode getBitAndAssign() { return getToken(55, 0); }
	public TerminalNode getBitXorAssign() { return getToken(56, 0); }
	public TerminalNode getBitOrAssign() { return getToken(57, 0); }
	public TerminalNode getPowerAssign() { return getToken(58, 0); }
}
