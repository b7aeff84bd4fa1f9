/*
 * Alternative form of ExportStatementContext holding tokens of types 116 and 91, a
 * SingleExpressionContext and an EosContext, built by copying an existing ExportStatementContext.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public
class ExportDefaultDeclarationContext extends ExportStatementContext {
    /**
     * Same lookup as getExport: the first child token of type 116, or null.
     */
    public TerminalNode getKeyword() {
        return getToken(116, 0);
    }

    /**
     * Same lookup as getDefault, for token type 91.
     */
    public TerminalNode getDelimiter() {
        return getToken(91, 0);
    }

    public SingleExpressionContext getOperand() {
        return getRuleContext(SingleExpressionContext.class, 0);
    }

    /**
     * Despite the name, returns the EosContext child, the same as getEos, or null when it is
     * absent.
     */
    public EosContext getBlock() {
        return getRuleContext(EosContext.class, 0);
    }

    /**
     * copyFrom takes over the given node's parent link, invoking state and start and stop tokens,
     * so this node can stand in its place.
     */
    public ExportDefaultDeclarationContext(ExportStatementContext ctx1) {
        copyFrom(ctx1);
    }

    public void enterRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).enterExportDefaultDeclaration(this);
    }

    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2)
            ((TreeListener2) listener).exitExportDefaultDeclaration(this);
    }

    public Object accept(ParseTreeVisitor visitor) {
        if (visitor instanceof TreeVisitor)
            return ((TreeVisitor) visitor).visitExportDefaultDeclaration(this);
        else return visitor.visitChildren(this);
    }

	// Accessors under the grammar's element names.
	public TerminalNode getExport() { return getToken(116, 0); }
	public TerminalNode getDefault() { return getToken(91, 0); }
	public SingleExpressionContext getSingleExpression() { return getRuleContext(SingleExpressionContext.class,0); }
	public EosContext getEos() { return getRuleContext(EosContext.class,0); }
}
