/*
 * Supplies a do-nothing body for every TreeListener2 callback, plus the four generic ANTLR
 * ParseTreeListener hooks, so a subclass overrides only the callbacks it needs and inherits empty
 * bodies for the rest. Context classes reach these methods from their enterRule and exitRule,
 * after checking that the listener is a TreeListener2; ForOfStatementContext, for example, calls
 * enterForOfStatementContext and exitForOfStatementContext. Many callbacks share a name across
 * context types (enterBasic, enterGroupOne, enterGroupTwo, enterAlt and their exit forms), so Java
 * picks the body by the static type of the context argument. The class declares no fields.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class EmptyListener implements TreeListener2 {
    @Override
    public void enterProgram(ProgramContext ctx) {}

    /**
     * Under ParseTreeWalker, a node's exit hook fires only after every callback for its
     * descendants, so a subclass finishes per-node work in its exit overrides.
     */
    @Override
    public void exitProgram(ProgramContext ctx) {}

    /**
     * This name carries a Context suffix and enterProgram does not. Context classes dispatch by
     * the exact method name, so an override has to copy the name as written here.
     */
    @Override
    public void enterSourceElementContext(SourceElementContext ctx) {}

    @Override
    public void exitSourceElementContext(SourceElementContext ctx) {}

    @Override
    public void enterStatement(StatementContext ctx) {}

    @Override
    public void exitStatement(StatementContext ctx) {}

    /**
     * One of the enterBasic overloads, also declared for ImportStatementContext,
     * IfStatementContext, BreakStatementContext, CatchProductionContext,
     * KeywordCommandStatementContext, ClassElementContext and LiteralExpressionContext. A call
     * binds by the argument's static type, so overriding this one leaves the others empty.
     */
    @Override
    public void enterBasic(BlockContext ctx) {}

    /**
     * exitBasic is overloaded over the same context types as enterBasic, and each overload has to
     * be overridden on its own.
     */
    @Override
    public void exitBasic(BlockContext ctx) {}

    @Override
    public void enterStatementList(StatementListContext ctx) {}

    @Override
    public void exitStatementList(StatementListContext ctx) {}

    /**
     * The ImportStatementContext overload of enterBasic; a subclass method
     * enterBasic(BlockContext) does not replace it.
     */
    @Override
    public void enterBasic(ImportStatementContext ctx) {}

    @Override
    public void exitBasic(ImportStatementContext ctx) {}

    @Override
    public void enterImportFromBlockContext(ImportFromBlockContext ctx) {}

    @Override
    public void exitImportFromBlockContext(ImportFromBlockContext ctx) {}

    /**
     * enterGroupOne is declared for ModuleItemsContext, ImportDefaultContext, CaseClausesContext,
     * ArrayElementContext, PowerExpressionContext, ImportExpressionContext,
     * ParenthesizedExpressionContext and IdentifierContext. No overload takes ParserRuleContext,
     * so a caller holding only that static type reaches none of them without a cast.
     */
    @Override
    public void enterGroupOne(ModuleItemsContext ctx) {}

    @Override
    public void exitGroupOne(ModuleItemsContext ctx) {}

    @Override
    public void enterGroupOne(ImportDefaultContext ctx) {}

    @Override
    public void exitGroupOne(ImportDefaultContext ctx) {}

    @Override
    public void enterImportNamespace(ImportNamespaceContext ctx) {}

    @Override
    public void exitImportNamespace(ImportNamespaceContext ctx) {}

    /**
     * enterGroupTwo is declared for ImportFromContext, EmptyStatementContext,
     * WithStatementContext, CaseClauseContext, ClassDeclarationContext, ArgumentsContext,
     * RelationalExpressionContext and SetterContext, each resolved by the context's static type.
     */
    @Override
    public void enterGroupTwo(ImportFromContext ctx) {}

    @Override
    public void exitGroupTwo(ImportFromContext ctx) {}

    @Override
    public void enterAliasName(AliasNameContext ctx) {}

    @Override
    public void exitAliasName(AliasNameContext ctx) {}

    /**
     * The ExportDeclarationContext hooks go by the names enterCallContext and exitCallContext. An
     * override named after the context type would not replace them.
     */
    @Override
    public void enterCallContext(ExportDeclarationContext ctx) {}

    @Override
    public void exitCallContext(ExportDeclarationContext ctx) {}

    @Override
    public void enterExportDefaultDeclaration(ExportDefaultDeclarationContext ctx) {}

    @Override
    public void exitExportDefaultDeclaration(ExportDefaultDeclarationContext ctx) {}

    @Override
    public void enterExportFromBlock(ExportFromBlockContext ctx) {}

    @Override
    public void exitExportFromBlock(ExportFromBlockContext ctx) {}

    /**
     * enterAlt is declared for DeclarationContext, ExpressionStatementContext,
     * LastFormalParameterArgContext, FunctionBodyContext, PreIncrementExpressionContext,
     * LiteralContext and Let_Context, with one override needed per context type.
     */
    @Override
    public void enterAlt(DeclarationContext ctx) {}

    @Override
    public void exitAlt(DeclarationContext ctx) {}

    @Override
    public void enterVariableStatement(VariableStatementContext ctx) {}

    /**
     * The second VariableStatementContext hook is named collectDeclarations rather than carrying
     * the exit prefix, so a search for exit callbacks does not find it.
     */
    @Override
    public void collectDeclarations(VariableStatementContext ctx) {}

    /**
     * The VariableDeclarationListContext hooks are enterArgumentListContext and
     * exitArgumentListContext.
     */
    @Override
    public void enterArgumentListContext(VariableDeclarationListContext ctx) {}

    @Override
    public void exitArgumentListContext(VariableDeclarationListContext ctx) {}

    @Override
    public void enterVariableDeclaration(VariableDeclarationContext ctx) {}

    @Override
    public void exitVariableDeclaration(VariableDeclarationContext ctx) {}

    @Override
    public void enterGroupTwo(EmptyStatementContext ctx) {}

    @Override
    public void exitGroupTwo(EmptyStatementContext ctx) {}

    @Override
    public void enterAlt(ExpressionStatementContext ctx) {}

    @Override
    public void exitAlt(ExpressionStatementContext ctx) {}

    @Override
    public void enterBasic(IfStatementContext ctx) {}

    @Override
    public void exitBasic(IfStatementContext ctx) {}

    @Override
    public void enterDoStatement(DoStatementContext ctx) {}

    @Override
    public void exitDoStatement(DoStatementContext ctx) {}

    @Override
    public void enterWhileStatement(WhileStatementContext ctx) {}

    @Override
    public void exitWhileStatement(WhileStatementContext ctx) {}

    /**
     * Do, while, for, for-in and for-of each take their own context type, so one loop override
     * does not cover the others.
     */
    @Override
    public void enterForStatement(ForStatementContext ctx) {}

    @Override
    public void exitForStatement(ForStatementContext ctx) {}

    @Override
    public void enterForInStatementContext(ForInStatementContext ctx) {}

    @Override
    public void exitForInStatementContext(ForInStatementContext ctx) {}

    /**
     * ForOfStatementContext.enterRule calls this when the listener is a TreeListener2. Under
     * ParseTreeWalker that happens after enterEveryRule and before any callback for the node's
     * children.
     */
    @Override
    public void enterForOfStatementContext(ForOfStatementContext ctx) {}

    /**
     * ForOfStatementContext.exitRule calls this after the node's children have been walked and
     * before exitEveryRule.
     */
    @Override
    public void exitForOfStatementContext(ForOfStatementContext ctx) {}

    @Override
    public void enterVarModifier(VarModifierContext ctx) {}

    @Override
    public void exitVarModifier(VarModifierContext ctx) {}

    @Override
    public void enterContinueStatement(ContinueStatementContext ctx) {}

    @Override
    public void exitContinueStatement(ContinueStatementContext ctx) {}

    @Override
    public void enterBasic(BreakStatementContext ctx) {}

    @Override
    public void exitBasic(BreakStatementContext ctx) {}

    /**
     * ReturnStatementContext.enterRule dispatches here. In an override, getExpressionSequence and
     * its twin getName return null when that child is absent, so check before use.
     */
    @Override
    public void enterReturnStatement(ReturnStatementContext ctx) {}

    @Override
    public void exitReturnStatement(ReturnStatementContext ctx) {}

    /**
     * Reached from YieldStatementContext.enterRule; its getExpressionSequence can likewise return
     * null.
     */
    @Override
    public void enterYieldStatementContext(YieldStatementContext ctx) {}

    @Override
    public void exitYieldStatementContext(YieldStatementContext ctx) {}

    @Override
    public void enterGroupTwo(WithStatementContext ctx) {}

    @Override
    public void exitGroupTwo(WithStatementContext ctx) {}

    /**
     * SwitchStatementContext.enterRule dispatches here. Under ParseTreeWalker, the switch's
     * CaseBlockContext child gets enterCaseBlock later, before exitSwitchStatementContext, so
     * state set here is visible to the case callbacks.
     */
    @Override
    public void enterSwitchStatementContext(SwitchStatementContext ctx) {}

    @Override
    public void exitSwitchStatementContext(SwitchStatementContext ctx) {}

    @Override
    public void enterCaseBlock(CaseBlockContext ctx) {}

    @Override
    public void exitCaseBlock(CaseBlockContext ctx) {}

    /**
     * The CaseClausesContext hook is an enterGroupOne overload, while a single CaseClauseContext
     * goes to enterGroupTwo. Overriding one group name does not catch the other.
     */
    @Override
    public void enterGroupOne(CaseClausesContext ctx) {}

    @Override
    public void exitGroupOne(CaseClausesContext ctx) {}

    @Override
    public void enterGroupTwo(CaseClauseContext ctx) {}

    @Override
    public void exitGroupTwo(CaseClauseContext ctx) {}

    @Override
    public void enterDefaultClause(DefaultClauseContext ctx) {}

    @Override
    public void exitDefaultClause(DefaultClauseContext ctx) {}

    @Override
    public void enterLabelledStatementContext(LabelledStatementContext ctx) {}

    @Override
    public void exitLabelledStatementContext(LabelledStatementContext ctx) {}

    @Override
    public void enterThrowStatement(ThrowStatementContext ctx) {}

    @Override
    public void exitThrowStatement(ThrowStatementContext ctx) {}

    @Override
    public void enterTryStatement(TryStatementContext ctx) {}

    @Override
    public void exitTryStatement(TryStatementContext ctx) {}

    @Override
    public void enterBasic(CatchProductionContext ctx) {}

    @Override
    public void exitBasic(CatchProductionContext ctx) {}

    /**
     * FinallyProductionContext has its own named pair, while CatchProductionContext goes to
     * enterBasic, so try handling spans both names.
     */
    @Override
    public void enterFinallyProduction(FinallyProductionContext ctx) {}

    @Override
    public void exitFinallyProduction(FinallyProductionContext ctx) {}

    @Override
    public void enterKeywordCommand(KeywordCommandContext ctx) {}

    @Override
    public void exitKeywordCommand(KeywordCommandContext ctx) {}

    @Override
    public void enterCommandArgument(CommandArgumentContext ctx) {}

    @Override
    public void exitCommandArgument(CommandArgumentContext ctx) {}

    @Override
    public void enterTargetContext(TargetContext ctx) {}

    @Override
    public void exitTargetContext(TargetContext ctx) {}

    @Override
    public void enterTargetCommandStatement(TargetCommandStatementContext ctx) {}

    @Override
    public void exitTargetCommandStatement(TargetCommandStatementContext ctx) {}

    @Override
    public void enterOperandCommandStatement(OperandCommandStatementContext ctx) {}

    @Override
    public void exitOperandCommandStatement(OperandCommandStatementContext ctx) {}

    @Override
    public void enterBasic(KeywordCommandStatementContext ctx) {}

    @Override
    public void exitBasic(KeywordCommandStatementContext ctx) {}

    @Override
    public void enterDebuggerStatement(DebuggerStatementContext ctx) {}

    @Override
    public void exitDebuggerStatement(DebuggerStatementContext ctx) {}

    /**
     * FunctionDeclarationContext uses enterDeclaration, while DeclarationContext itself goes to
     * the enterAlt overload. A subclass handling both overrides both names.
     */
    @Override
    public void enterDeclaration(FunctionDeclarationContext ctx) {}

    @Override
    public void exitDeclaration(FunctionDeclarationContext ctx) {}

    @Override
    public void enterGroupTwo(ClassDeclarationContext ctx) {}

    @Override
    public void exitGroupTwo(ClassDeclarationContext ctx) {}

    @Override
    public void enterClassTail(ClassTailContext ctx) {}

    @Override
    public void exitClassTail(ClassTailContext ctx) {}

    @Override
    public void enterBasic(ClassElementContext ctx) {}

    @Override
    public void exitBasic(ClassElementContext ctx) {}

    @Override
    public void enterMethodDefinition(MethodDefinitionContext ctx) {}

    @Override
    public void exitMethodDefinition(MethodDefinitionContext ctx) {}

    @Override
    public void enterFormalParameterList(FormalParameterListContext ctx) {}

    @Override
    public void exitFormalParameterList(FormalParameterListContext ctx) {}

    @Override
    public void enterFormalParameterArg(FormalParameterArgContext ctx) {}

    @Override
    public void exitFormalParameterArg(FormalParameterArgContext ctx) {}

    @Override
    public void enterAlt(LastFormalParameterArgContext ctx) {}

    @Override
    public void exitAlt(LastFormalParameterArgContext ctx) {}

    @Override
    public void enterAlt(FunctionBodyContext ctx) {}

    @Override
    public void exitAlt(FunctionBodyContext ctx) {}

    /**
     * SourceElementsContext has enterSourceElements, separate from enterSourceElementContext for a
     * single SourceElementContext.
     */
    @Override
    public void enterSourceElements(SourceElementsContext ctx) {}

    @Override
    public void exitSourceElements(SourceElementsContext ctx) {}

    @Override
    public void enterArrayLiteral(ArrayLiteralContext ctx) {}

    @Override
    public void exitArrayLiteral(ArrayLiteralContext ctx) {}

    @Override
    public void enterElementList(ElementListContext ctx) {}

    @Override
    public void exitElementList(ElementListContext ctx) {}

    @Override
    public void enterGroupOne(ArrayElementContext ctx) {}

    @Override
    public void exitGroupOne(ArrayElementContext ctx) {}

    @Override
    public void enterPropertyExpressionAssignmentContext(PropertyExpressionAssignmentContext ctx) {}

    @Override
    public void exitPropertyExpressionAssignmentContext(PropertyExpressionAssignmentContext ctx) {}

    /**
     * PrefixedPropertyAssignmentContext pairs checkHashtag with exitHashtag below. The entry hook
     * lacks the enter prefix and is overridden under this name.
     */
    @Override
    public void checkHashtag(PrefixedPropertyAssignmentContext ctx) {}

    @Override
    public void exitHashtag(PrefixedPropertyAssignmentContext ctx) {}

    @Override
    public void enterComputedPropertyExpressionAssignment(ComputedPropertyExpressionAssignmentContext ctx) {}

    @Override
    public void exitComputedPropertyExpressionAssignment(ComputedPropertyExpressionAssignmentContext ctx) {}

    @Override
    public void enterFunctionProperty(FunctionPropertyContext ctx) {}

    @Override
    public void exitFunctionProperty(FunctionPropertyContext ctx) {}

    @Override
    public void enterPropertyGetter(PropertyGetterContext ctx) {}

    @Override
    public void exitPropertyGetter(PropertyGetterContext ctx) {}

    @Override
    public void enterPropertySetter(PropertySetterContext ctx) {}

    @Override
    public void exitPropertySetter(PropertySetterContext ctx) {}

    @Override
    public void enterPropertyShorthand(PropertyShorthandContext ctx) {}

    @Override
    public void exitPropertyShorthand(PropertyShorthandContext ctx) {}

    @Override
    public void enterPropertyName(PropertyNameContext ctx) {}

    @Override
    public void exitPropertyName(PropertyNameContext ctx) {}

    @Override
    public void enterGroupTwo(ArgumentsContext ctx) {}

    @Override
    public void exitGroupTwo(ArgumentsContext ctx) {}

    @Override
    public void enterArgumentContext(ArgumentContext ctx) {}

    @Override
    public void exitArgumentContext(ArgumentContext ctx) {}

    @Override
    public void enterExpressionSequence(ExpressionSequenceContext ctx) {}

    /**
     * ExpressionSequenceContext pairs enterExpressionSequence with collectArrays, and both names
     * are overridden as written.
     */
    @Override
    public void collectArrays(ExpressionSequenceContext ctx) {}

    @Override
    public void enterTemplateStringExpression(TemplateStringExpressionContext ctx) {}

    @Override
    public void exitTemplateStringExpression(TemplateStringExpressionContext ctx) {}

    /**
     * TernaryExpressionContext is routed to enterBinaryExpr and exitBinaryExpr; the method is
     * bound by this parameter type, not by the method name.
     */
    @Override
    public void enterBinaryExpr(TernaryExpressionContext ctx) {}

    @Override
    public void exitBinaryExpr(TernaryExpressionContext ctx) {}

    @Override
    public void enterLogicalAndExpression(LogicalAndExpressionContext ctx) {}

    @Override
    public void exitLogicalAndExpression(LogicalAndExpressionContext ctx) {}

    @Override
    public void enterGroupOne(PowerExpressionContext ctx) {}

    @Override
    public void exitGroupOne(PowerExpressionContext ctx) {}

    @Override
    public void enterAlt(PreIncrementExpressionContext ctx) {}

    @Override
    public void exitAlt(PreIncrementExpressionContext ctx) {}

    @Override
    public void enterObjectLiteralExpressionContext(ObjectLiteralExpressionContext ctx) {}

    @Override
    public void exitObjectLiteralExpressionContext(ObjectLiteralExpressionContext ctx) {}

    @Override
    public void enterMetaExpressionContext(MetaExpressionContext ctx) {}

    @Override
    public void exitMetaExpressionContext(MetaExpressionContext ctx) {}

    @Override
    public void enterInExpression(InExpressionContext ctx) {}

    @Override
    public void exitInExpression(InExpressionContext ctx) {}

    @Override
    public void enterLogicalOrExpression(LogicalOrExpressionContext ctx) {}

    @Override
    public void exitLogicalOrExpression(LogicalOrExpressionContext ctx) {}

    @Override
    public void enterNotExpression(NotExpressionContext ctx) {}

    @Override
    public void exitNotExpression(NotExpressionContext ctx) {}

    @Override
    public void enterPreDecreaseExpression(PreDecreaseExpressionContext ctx) {}

    @Override
    public void exitPreDecreaseExpression(PreDecreaseExpressionContext ctx) {}

    @Override
    public void enterArgumentsExpression(ArgumentsExpressionContext ctx) {}

    @Override
    public void exitArgumentsExpression(ArgumentsExpressionContext ctx) {}

    @Override
    public void enterAwaitExpressionContext(AwaitExpressionContext ctx) {}

    @Override
    public void exitAwaitExpressionContext(AwaitExpressionContext ctx) {}

    @Override
    public void enterThisExpression(ThisExpressionContext ctx) {}

    @Override
    public void exitThisExpression(ThisExpressionContext ctx) {}

    @Override
    public void enterFunctionExpression(FunctionExpressionContext ctx) {}

    @Override
    public void exitFunctionExpression(FunctionExpressionContext ctx) {}

    @Override
    public void enterUnaryMinusExpression(UnaryMinusExpressionContext ctx) {}

    @Override
    public void exitUnaryMinusExpression(UnaryMinusExpressionContext ctx) {}

    @Override
    public void enterAssignmentExpression(AssignmentExpressionContext ctx) {}

    /**
     * AssignmentExpressionContext pairs enterAssignmentExpression with collectAssignments.
     * AssignmentOperatorExpressionContext further down has its own enter and exit pair, so one
     * override does not see both kinds.
     */
    @Override
    public void collectAssignments(AssignmentExpressionContext ctx) {}

    @Override
    public void enterPostDecreaseExpression(PostDecreaseExpressionContext ctx) {}

    @Override
    public void exitPostDecreaseExpression(PostDecreaseExpressionContext ctx) {}

    @Override
    public void enterTypeofExpressionContext(TypeofExpressionContext ctx) {}

    @Override
    public void exitTypeofExpressionContext(TypeofExpressionContext ctx) {}

    @Override
    public void enterInstanceofExpression(InstanceofExpressionContext ctx) {}

    @Override
    public void exitInstanceofExpression(InstanceofExpressionContext ctx) {}

    @Override
    public void enterUnaryPlusExpression(UnaryPlusExpressionContext ctx) {}

    @Override
    public void exitUnaryPlusExpression(UnaryPlusExpressionContext ctx) {}

    @Override
    public void enterDeleteExpression(DeleteExpressionContext ctx) {}

    @Override
    public void exitDeleteExpression(DeleteExpressionContext ctx) {}

    /**
     * ImportExpressionContext goes to enterGroupOne and ImportStatementContext to enterBasic, so
     * import handling spans both overload sets.
     */
    @Override
    public void enterGroupOne(ImportExpressionContext ctx) {}

    @Override
    public void exitGroupOne(ImportExpressionContext ctx) {}

    @Override
    public void enterEqualityExpressionContext(EqualityExpressionContext ctx) {}

    @Override
    public void exitEqualityExpressionContext(EqualityExpressionContext ctx) {}

    @Override
    public void enterBitXOrExpression(BitXOrExpressionContext ctx) {}

    @Override
    public void exitBitXOrExpression(BitXOrExpressionContext ctx) {}

    @Override
    public void enterSuperExpression(SuperExpressionContext ctx) {}

    @Override
    public void exitSuperExpression(SuperExpressionContext ctx) {}

    @Override
    public void enterMultiplicativeExpression(MultiplicativeExpressionContext ctx) {}

    @Override
    public void exitMultiplicativeExpression(MultiplicativeExpressionContext ctx) {}

    @Override
    public void enterBitShiftExpressionContext(BitShiftExpressionContext ctx) {}

    @Override
    public void exitBitShiftExpressionContext(BitShiftExpressionContext ctx) {}

    @Override
    public void enterGroupOne(ParenthesizedExpressionContext ctx) {}

    @Override
    public void exitGroupOne(ParenthesizedExpressionContext ctx) {}

    @Override
    public void enterAdditiveExpression(AdditiveExpressionContext ctx) {}

    @Override
    public void exitAdditiveExpression(AdditiveExpressionContext ctx) {}

    @Override
    public void enterGroupTwo(RelationalExpressionContext ctx) {}

    @Override
    public void exitGroupTwo(RelationalExpressionContext ctx) {}

    /**
     * PostIncrementExpressionContext is routed to enterInitializerContext and
     * exitInitializerContext, apart from the PreIncrementExpressionContext overload of enterAlt.
     */
    @Override
    public void enterInitializerContext(PostIncrementExpressionContext ctx) {}

    @Override
    public void exitInitializerContext(PostIncrementExpressionContext ctx) {}

    @Override
    public void enterYieldExpression(YieldExpressionContext ctx) {}

    @Override
    public void exitYieldExpression(YieldExpressionContext ctx) {}

    /**
     * BitNotExpressionContext goes to enterPostfixExpr and exitPostfixExpr.
     */
    @Override
    public void enterPostfixExpr(BitNotExpressionContext ctx) {}

    @Override
    public void exitPostfixExpr(BitNotExpressionContext ctx) {}

    @Override
    public void enterNewExpression(NewExpressionContext ctx) {}

    @Override
    public void exitNewExpression(NewExpressionContext ctx) {}

    /**
     * LiteralExpressionContext goes to enterBasic while LiteralContext uses enterAlt.
     * NumericLiteralContext, BigintLiteralContext and TemplateStringLiteralContext have their own
     * hooks.
     */
    @Override
    public void enterBasic(LiteralExpressionContext ctx) {}

    @Override
    public void exitBasic(LiteralExpressionContext ctx) {}

    @Override
    public void enterArrayLiteralExpression(ArrayLiteralExpressionContext ctx) {}

    @Override
    public void exitArrayLiteralExpression(ArrayLiteralExpressionContext ctx) {}

    /**
     * MemberDotExpressionContext.enterRule dispatches here. In an override, getDot,
     * getQuestionMark and getHashtag may each be null, depending on which form matched.
     */
    @Override
    public void enterMemberDotExpressionContext(MemberDotExpressionContext ctx) {}

    @Override
    public void exitMemberDotExpressionContext(MemberDotExpressionContext ctx) {}

    @Override
    public void enterClassExpressionContext(ClassExpressionContext ctx) {}

    @Override
    public void exitClassExpressionContext(ClassExpressionContext ctx) {}

    @Override
    public void enterMemberIndexExpression(MemberIndexExpressionContext ctx) {}

    @Override
    public void exitMemberIndexExpression(MemberIndexExpressionContext ctx) {}

    @Override
    public void enterIdentifierExpression(IdentifierExpressionContext ctx) {}

    /**
     * IdentifierExpressionContext pairs enterIdentifierExpression with collectVarRef.
     */
    @Override
    public void collectVarRef(IdentifierExpressionContext ctx) {}

    @Override
    public void enterBitAndExpression(BitAndExpressionContext ctx) {}

    @Override
    public void exitBitAndExpression(BitAndExpressionContext ctx) {}

    @Override
    public void enterBitOrExpression(BitOrExpressionContext ctx) {}

    @Override
    public void exitBitOrExpression(BitOrExpressionContext ctx) {}

    @Override
    public void enterAssignmentOperatorExpression(AssignmentOperatorExpressionContext ctx) {}

    @Override
    public void exitAssignmentOperatorExpression(AssignmentOperatorExpressionContext ctx) {}

    @Override
    public void enterVoidExpression(VoidExpressionContext ctx) {}

    @Override
    public void exitVoidExpression(VoidExpressionContext ctx) {}

    /**
     * CoalesceExpressionContext goes to enterConditionalExpr and exitConditionalExpr, while
     * TernaryExpressionContext uses the BinaryExpr pair.
     */
    @Override
    public void enterConditionalExpr(CoalesceExpressionContext ctx) {}

    @Override
    public void exitConditionalExpr(CoalesceExpressionContext ctx) {}

    @Override
    public void enterAssignable(AssignableContext ctx) {}

    @Override
    public void exitAssignable(AssignableContext ctx) {}

    @Override
    public void enterObjectLiteral(ObjectLiteralContext ctx) {}

    @Override
    public void exitObjectLiteral(ObjectLiteralContext ctx) {}

    /**
     * FunctionDeclContext is routed to enterParenExpr and exitParenExpr;
     * ParenthesizedExpressionContext uses an enterGroupOne overload instead.
     */
    @Override
    public void enterParenExpr(FunctionDeclContext ctx) {}

    @Override
    public void exitParenExpr(FunctionDeclContext ctx) {}

    @Override
    public void enterAnonymousFunctionDecl(AnonymousFunctionDeclContext ctx) {}

    @Override
    public void exitAnonymousFunctionDecl(AnonymousFunctionDeclContext ctx) {}

    @Override
    public void enterArrowFunctionContext(ArrowFunctionContext ctx) {}

    @Override
    public void exitArrowFunctionContext(ArrowFunctionContext ctx) {}

    @Override
    public void enterArrowFunctionParameters(ArrowFunctionParametersContext ctx) {}

    @Override
    public void exitArrowFunctionParameters(ArrowFunctionParametersContext ctx) {}

    @Override
    public void enterArrowFunctionBody(ArrowFunctionBodyContext ctx) {}

    @Override
    public void exitArrowFunctionBody(ArrowFunctionBodyContext ctx) {}

    @Override
    public void enterAssignmentOperator(AssignmentOperatorContext ctx) {}

    @Override
    public void exitAssignmentOperator(AssignmentOperatorContext ctx) {}

    @Override
    public void enterAlt(LiteralContext ctx) {}

    @Override
    public void exitAlt(LiteralContext ctx) {}

    @Override
    public void enterTemplateStringLiteral(TemplateStringLiteralContext ctx) {}

    @Override
    public void exitTemplateStringLiteral(TemplateStringLiteralContext ctx) {}

    @Override
    public void enterTemplateStringAtom(TemplateStringAtomContext ctx) {}

    @Override
    public void exitTemplateStringAtom(TemplateStringAtomContext ctx) {}

    @Override
    public void enterNumericLiteralContext(NumericLiteralContext ctx) {}

    @Override
    public void exitNumericLiteralContext(NumericLiteralContext ctx) {}

    @Override
    public void enterBigintLiteral(BigintLiteralContext ctx) {}

    @Override
    public void exitBigintLiteral(BigintLiteralContext ctx) {}

    @Override
    public void enterGetter(GetterContext ctx) {}

    @Override
    public void exitGetter(GetterContext ctx) {}

    /**
     * SetterContext goes to enterGroupTwo while GetterContext above has enterGetter, so getters
     * and setters are overridden under different names.
     */
    @Override
    public void enterGroupTwo(SetterContext ctx) {}

    @Override
    public void exitGroupTwo(SetterContext ctx) {}

    @Override
    public void enterIdentifierName(IdentifierNameContext ctx) {}

    @Override
    public void exitIdentifierName(IdentifierNameContext ctx) {}

    /**
     * IdentifierContext uses enterGroupOne. IdentifierNameContext has enterIdentifierName, and
     * IdentifierExpressionContext has the enterIdentifierExpression and collectVarRef pair.
     */
    @Override
    public void enterGroupOne(IdentifierContext ctx) {}

    @Override
    public void exitGroupOne(IdentifierContext ctx) {}

    /**
     * ReservedWordContext.enterRule dispatches here. Under ParseTreeWalker its KeywordContext
     * child, when present, reaches enterKeyword before exitReservedWordContext.
     */
    @Override
    public void enterReservedWordContext(ReservedWordContext ctx) {}

    @Override
    public void exitReservedWordContext(ReservedWordContext ctx) {}

    @Override
    public void enterKeyword(KeywordContext ctx) {}

    @Override
    public void exitKeyword(KeywordContext ctx) {}

    @Override
    public void enterAlt(Let_Context ctx) {}

    @Override
    public void exitAlt(Let_Context ctx) {}

    /**
     * Under ParseTreeWalker, the EosContext children of return and yield statements reach this
     * hook between that statement's enter and exit callbacks.
     */
    @Override
    public void enterEos(EosContext ctx) {}

    @Override
    public void exitEos(EosContext ctx) {}

    /**
     * Under ANTLR's ParseTreeWalker this runs for every rule node, whatever its type, before the
     * node's own enterRule dispatch. A subclass can therefore handle all rules in one place here.
     */
    public void enterEveryRule(ParserRuleContext paramParserRuleContext) {}

    /**
     * Runs after the node's exitRule dispatch, so under ParseTreeWalker it is the last callback
     * for each rule node.
     */
    public void exitEveryRule(ParserRuleContext paramParserRuleContext) {}

    /**
     * ParseTreeWalker calls this for each token leaf. An ErrorNode leaf goes to visitErrorNode
     * instead, because the walker tests for ErrorNode first.
     */
    public void visitTerminal(TerminalNode paramTerminalNode) {}

    /**
     * Receives the error nodes the parser added while recovering. With this body left empty,
     * syntax errors pass through the walk unnoticed by this listener.
     */
    public void visitErrorNode(ErrorNode paramErrorNode) {}
  }
