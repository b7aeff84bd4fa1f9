/*
 * Reads the declaration held by a declaration node, which is a VariableStatementContext,
 * ClassDeclarationContext or FunctionDeclarationContext child. Each getter returns null for a kind
 * the node lacks, so a caller finds the declaration by the non-null result. getOperand, getSuffix
 * and getNameRef run the same lookups as getVariableStatement, getClassDeclaration and
 * getFunctionDeclaration.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class DeclarationContext extends ParserRuleContext {

    public VariableStatementContext getOperand() {
        return this.getRuleContext(VariableStatementContext.class,0);
    }

    public ClassDeclarationContext getSuffix() {
        return this.getRuleContext(ClassDeclarationContext.class,0);
    }

    public FunctionDeclarationContext getNameRef() {
        return this.getRuleContext(FunctionDeclarationContext.class,0);
    }

    public DeclarationContext(ParserRuleContext parent, int invokingState) {
        super(parent,invokingState);
    }

    public int getRuleIndex() {
        return 14;
    }

    /**
     * Only a TreeListener2 is notified. Other listeners see nothing.
     */
    public void enterRule(ParseTreeListener listener) {
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).enterAlt(this);
        }
    }

    public void exitRule(ParseTreeListener listener) {
        if(listener instanceof TreeListener2) {
            ((TreeListener2)listener).exitAlt(this);
        }
    }

    /**
     * The raw TreeVisitor call returns Object, so the result is cast to T unchecked. That cast is
     * only checked where the caller stores the result.
     */
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        return (T)(visitor instanceof TreeVisitor?((TreeVisitor)visitor).visitDeclaration(this):visitor.visitChildren(this));
    }

	// Accessors under the grammar's element names.
	public VariableStatementContext getVariableStatement() { return getRuleContext(VariableStatementContext.class,0); }
	public ClassDeclarationContext getClassDeclaration() { return getRuleContext(ClassDeclarationContext.class,0); }
	public FunctionDeclarationContext getFunctionDeclaration() { return getRuleContext(FunctionDeclarationContext.class,0); }
}
