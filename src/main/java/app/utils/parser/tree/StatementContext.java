/*
 * Gives typed access to the child of a statement node, with one getter per statement kind. Each
 * getter looks up index 0 of its child type and returns null when the node has none, so a caller
 * finds the statement's kind by the getter that returns non-null. Every kind has two getters that
 * run the same lookup: one listed first and one under the grammar's element name. Expression
 * statements have a third, expressionStatement. Walks call enterStatement and exitStatement on a
 * TreeListener2, and visits call visitStatement.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class StatementContext extends ParserRuleContext {

    /**
     * getRuleContext matches with isInstance, so a subclass of BlockContext also counts as a
     * match.
     */
    public BlockContext expression() {
        return
                getRuleContext(BlockContext.class, 0) ;
    }

    /**
     * This runs the same lookup as getVariableStatement. DeclarationContext reads the same child
     * type through getOperand.
     */
    public VariableStatementContext typeSpec() {
        return getRuleContext(VariableStatementContext.class, 0) ;
    }

    /**
     * identifier() returns an ImportStatementContext, the same child as getImportStatement. It has
     * no link to the IdentifierContext that getTrailer reads.
     */
    public ImportStatementContext identifier() {
        return getRuleContext(ImportStatementContext.class, 0) ;
    }

    public ExportStatementContext argument() {
        return getRuleContext(ExportStatementContext.class, 0) ;
    }

    public EmptyStatementContext body() {
        return getRuleContext(EmptyStatementContext.class, 0) ;
    }

    /**
     * This returns a ClassDeclarationContext, the same child that getClassDeclaration returns.
     */
    public ClassDeclarationContext condition() {
        return getRuleContext(ClassDeclarationContext.class, 0) ;
    }

    /**
     * label(), getExpressionStatement and expressionStatement all return this same child.
     */
    public ExpressionStatementContext label() {
        return getRuleContext(ExpressionStatementContext.class, 0) ;
    }

    public IfStatementContext modifiers() {
        return getRuleContext(IfStatementContext.class, 0) ;
    }

    /**
     * parameters() returns the IterationStatementContext, which getIterationStatement also
     * returns.
     */
    public IterationStatementContext parameters() {
        return getRuleContext(IterationStatementContext.class, 0) ;
    }

    public ContinueStatementContext initializer() {
        return getRuleContext(ContinueStatementContext.class, 0) ;
    }

    /**
     * termination() returns the BreakStatementContext and increment() below returns the
     * ReturnStatementContext, matching getBreakStatement and getReturnStatement.
     */
    public BreakStatementContext termination() {
        return getRuleContext(BreakStatementContext.class, 0) ;
    }

    public ReturnStatementContext increment() {
        return getRuleContext(ReturnStatementContext.class, 0) ;
    }

    /**
     * keyword() returns a YieldStatementContext, not a KeywordContext. It matches
     * getYieldStatement.
     */
    public YieldStatementContext keyword() {
        return
            getRuleContext(YieldStatementContext.class, 0) ;
    }

    /**
     * literal() returns a WithStatementContext, whose getStatement yields a nested
     * StatementContext, so statements can nest through it.
     */
    public WithStatementContext literal() {
        return getRuleContext
                (WithStatementContext.class, 0) ;
    }

    /**
     * operator() returns the LabelledStatementContext child, which getLabelledStatement also
     * returns.
     */
    public LabelledStatementContext operator() {
        return getRuleContext
                (LabelledStatementContext.class, 0) ;
    }

    public SwitchStatementContext operand() {
        return getRuleContext(SwitchStatementContext.class, 0) ;
    }

    public ThrowStatementContext returnType() {
        return getRuleContext(ThrowStatementContext.class, 0) ;
    }

    public TryStatementContext suffix() {
        return getRuleContext(TryStatementContext.class, 0) ;
    }

    /**
     * The three command-statement getters, target, arrayIndex and alternative, match
     * getTargetCommandStatement, getOperandCommandStatement and getKeywordCommandStatement.
     */
    public TargetCommandStatementContext target() {
        return getRuleContext(TargetCommandStatementContext.class, 0) ;
    }

    public OperandCommandStatementContext arrayIndex() {
        return getRuleContext(OperandCommandStatementContext.class, 0) ;
    }

    public KeywordCommandStatementContext alternative() {
        return getRuleContext(KeywordCommandStatementContext.class, 0) ;
    }

    public DebuggerStatementContext separator() {
        return getRuleContext(DebuggerStatementContext.class, 0) ;
    }

    /**
     * trailer() returns a FunctionDeclarationContext, while getTrailer at the end of the class
     * looks for an IdentifierContext, so the two return different children.
     */
    public FunctionDeclarationContext trailer() {
        return getRuleContext(FunctionDeclarationContext.class, 0) ;
    }

    public StatementContext(ParserRuleContext parent, int invokingState) {
        super(parent, invokingState) ;
    }

    @Override public int getRuleIndex() {
        // Fixed index 2 by which ANTLR names this rule.
        return 2 ;
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        // enterStatement runs before the wrapped statement's own enterRule, since ParseTreeWalker
        // enters a parent before walking its children.
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).enterStatement(this) ;
        }
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        if (listener instanceof TreeListener2) {
            ((TreeListener2) listener).exitStatement(this) ;
        }
    }

    @Override
    public <T > T accept(ParseTreeVisitor<? extends T> visitor) {
        // The TreeVisitor branch uses an unchecked cast to TreeVisitor<? extends T>. Any other
        // visitor walks the wrapped statement through visitChildren.
        if (visitor instanceof TreeVisitor) {
            return ( ( TreeVisitor<? extends T > ) visitor )
                            .visitStatement(this) ;
        }
        else {
            return visitor.visitChildren(this) ;
        }
    }

	// Accessors under the grammar's element names.
	public BlockContext getBlock() { return getRuleContext(BlockContext.class,0); }
	public VariableStatementContext getVariableStatement() { return getRuleContext(VariableStatementContext.class,0); }
	public ImportStatementContext getImportStatement() { return getRuleContext(ImportStatementContext.class,0); }
	public ExportStatementContext getExportStatement() { return getRuleContext(ExportStatementContext.class,0); }
	public EmptyStatementContext getEmptyStatement() { return getRuleContext(EmptyStatementContext.class,0); }
	public ClassDeclarationContext getClassDeclaration() { return getRuleContext(ClassDeclarationContext.class,0); }
	/**
	 * This runs the same lookup as label() and expressionStatement().
	 */
	public ExpressionStatementContext getExpressionStatement() { return getRuleContext(ExpressionStatementContext.class,0); }
	public IfStatementContext getIfStatement() { return getRuleContext(IfStatementContext.class,0); }
	public IterationStatementContext getIterationStatement() { return getRuleContext(IterationStatementContext.class,0); }
	public ContinueStatementContext getContinueStatement() { return getRuleContext(ContinueStatementContext.class,0); }
	public BreakStatementContext getBreakStatement() { return getRuleContext(BreakStatementContext.class,0); }
	public ReturnStatementContext getReturnStatement() { return getRuleContext(ReturnStatementContext.class,0); }
	public YieldStatementContext getYieldStatement() { return getRuleContext(YieldStatementContext.class,0); }
	public WithStatementContext getWithStatement() { return getRuleContext(WithStatementContext.class,0); }
	public LabelledStatementContext getLabelledStatement() { return getRuleContext(LabelledStatementContext.class,0); }
	public SwitchStatementContext getSwitchStatement() { return getRuleContext(SwitchStatementContext.class,0); }
	public ThrowStatementContext getThrowStatement() { return getRuleContext(ThrowStatementContext.class,0); }
	public TryStatementContext getTryStatement() { return getRuleContext(TryStatementContext.class,0); }
	public TargetCommandStatementContext getTargetCommandStatement() { return getRuleContext(TargetCommandStatementContext.class,0); }
	public OperandCommandStatementContext getOperandCommandStatement() { return getRuleContext(OperandCommandStatementContext.class,0); }
	public KeywordCommandStatementContext getKeywordCommandStatement() { return getRuleContext(KeywordCommandStatementContext.class,0); }
	public DebuggerStatementContext getDebuggerStatement() { return getRuleContext(DebuggerStatementContext.class,0); }
	public FunctionDeclarationContext getFunctionDeclaration() { return getRuleContext(FunctionDeclarationContext.class,0); }

	// Accessors under the grammar's names, as the shell query analysis calls them.
	public ExpressionStatementContext expressionStatement() { return getRuleContext(ExpressionStatementContext.class, 0); }
	/** An identifier right under the statement, as the statement's trailer; null when there is none. */
	public IdentifierContext getTrailer() { return getRuleContext(IdentifierContext.class, 0); }
}
