package app.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * ParseListener with every callback empty. Subclass it and override only the enter and exit pairs
 * you need. Any callback left alone does nothing during a walk.
 */
public class EmptyListener implements ParseListener {
    /**
     * Every enter and exit method below is deliberately empty, so overriding one side of a pair
     * does not require overriding the other.
     */
    @Override
    public void enterRootNodeContext(RootNodeContext paramRootNodeContext) {}

    @Override
    public void exitRootNodeContext(RootNodeContext paramRootNodeContext) {}

    @Override
    public void enterRootContext(RootContext paramRootContext) {}

    @Override
    public void exitRootContext(RootContext paramRootContext) {}

    @Override
    public void enterArgumentListContext2(ArgumentListContext2 paramArgumentListContext2) {}

    @Override
    public void exitArgumentListContext2(ArgumentListContext2 paramArgumentListContext2) {}

    @Override
    public void enterCollectionTabBase(CollectionTabBase paramCollectionTabBase) {}

    @Override
    public void exitCollectionTabBase(CollectionTabBase paramCollectionTabBase) {}

    @Override
    public void enterInitializerContext(InitializerContext paramInitializerContext) {}

    @Override
    public void exitInitializerContext(InitializerContext paramInitializerContext) {}

    @Override
    public void enterRenameCustomFieldListener(RenameCustomFieldListener paramRenameCustomFieldListener) {}

    @Override
    public void exitRenameCustomFieldListener(RenameCustomFieldListener paramRenameCustomFieldListener) {}

    @Override
    public void enterFlattenMenuListener(FlattenMenuListener paramFlattenMenuListener) {}

    @Override
    public void exitFlattenMenuListener(FlattenMenuListener paramFlattenMenuListener) {}

    @Override
    public void enterObjectLiteralContext(ObjectLiteralContext paramObjectLiteralContext) {}

    @Override
    public void exitObjectLiteralContext(ObjectLiteralContext paramObjectLiteralContext) {}

    @Override
    public void enterListItemContext(ListItemContext paramListItemContext) {}

    @Override
    public void exitListItemContext(ListItemContext paramListItemContext) {}

    @Override
    public void enterArrayLiteralContext(ArrayLiteralContext paramArrayLiteralContext) {}

    @Override
    public void exitArrayLiteralContext(ArrayLiteralContext paramArrayLiteralContext) {}

    @Override
    public void enterKeywordContext(KeywordContext paramKeywordContext) {}

    @Override
    public void exitKeywordContext(KeywordContext paramKeywordContext) {}

    @Override
    public void enterListValueContext(ListValueContext paramListValueContext) {}

    @Override
    public void exitListValueContext(ListValueContext paramListValueContext) {}

    @Override
    public void enterCallContext(CallContext paramCallContext) {}

    @Override
    public void exitCallContext(CallContext paramCallContext) {}

    @Override
    public void enterConditionalExprContext(ConditionalExprContext paramConditionalExprContext) {}

    @Override
    public void exitConditionalExprContext(ConditionalExprContext paramConditionalExprContext) {}

    @Override
    public void enterNameContext(NameContext paramNameContext) {}

    @Override
    public void exitNameContext(NameContext paramNameContext) {}

    @Override
    public void enterBlockContext(BlockContext paramBlockContext) {}

    @Override
    public void exitBlockContext(BlockContext paramBlockContext) {}

    @Override
    public void enterPairContext(PairContext paramPairContext) {}

    @Override
    public void exitPairContext(PairContext paramPairContext) {}

    @Override
    public void enterArgumentListContext(ArgumentListContext paramArgumentListContext) {}

    @Override
    public void exitArgumentListContext(ArgumentListContext paramArgumentListContext) {}

    @Override
    public void enterStatementContext(StatementContext paramStatementContext) {}

    @Override
    public void exitStatementContext(StatementContext paramStatementContext) {}

    @Override
    public void enterLiteralContext(LiteralContext paramLiteralContext) {}

    @Override
    public void exitLiteralContext(LiteralContext paramLiteralContext) {}

    @Override
    public void enterAddCustomFieldMenuListener(AddCustomFieldMenuListener paramAddCustomFieldMenuListener) {}

    @Override
    public void exitAddCustomFieldMenuListener(AddCustomFieldMenuListener paramAddCustomFieldMenuListener) {}

    @Override
    public void enterAddFieldMenuListener(AddFieldMenuListener paramAddFieldMenuListener) {}

    @Override
    public void exitAddFieldMenuListener(AddFieldMenuListener paramAddFieldMenuListener) {}

    @Override
    public void enterFunctionCallContext(FunctionCallContext paramFunctionCallContext) {}

    @Override
    public void exitFunctionCallContext(FunctionCallContext paramFunctionCallContext) {}

    @Override
    public void enterSegmentContext(SegmentContext paramSegmentContext) {}

    @Override
    public void exitSegmentContext(SegmentContext paramSegmentContext) {}

    @Override
    public void enterFunctionDefContext(FunctionDefContext paramFunctionDefContext) {}

    @Override
    public void exitFunctionDefContext(FunctionDefContext paramFunctionDefContext) {}

    @Override
    public void enterAssignmentContext(AssignmentContext paramAssignmentContext) {}

    @Override
    public void exitAssignmentContext(AssignmentContext paramAssignmentContext) {}

    @Override
    public void enterAssignmentContext2(AssignmentContext2 paramAssignmentContext2) {}

    @Override
    public void exitAssignmentContext2(AssignmentContext2 paramAssignmentContext2) {}

    @Override
    public void enterSeparatorContext(SeparatorContext paramSeparatorContext) {}

    @Override
    public void exitSeparatorContext(SeparatorContext paramSeparatorContext) {}

    @Override
    public void enterDeclarationContext3(DeclarationContext3 paramDeclarationContext3) {}

    @Override
    public void exitDeclarationContext3(DeclarationContext3 paramDeclarationContext3) {}

    @Override
    public void enterArrayContext(ArrayContext paramArrayContext) {}

    @Override
    public void exitArrayContext(ArrayContext paramArrayContext) {}

    @Override
    public void enterStatementContext2(StatementContext2 paramStatementContext2) {}

    @Override
    public void exitStatementContext2(StatementContext2 paramStatementContext2) {}

    @Override
    public void enterDeclarationContext2(DeclarationContext2 paramDeclarationContext2) {}

    @Override
    public void exitDeclarationContext2(DeclarationContext2 paramDeclarationContext2) {}

    @Override
    public void enterFunctionCallContext2(FunctionCallContext2 paramFunctionCallContext2) {}

    @Override
    public void exitFunctionCallContext2(FunctionCallContext2 paramFunctionCallContext2) {}

    @Override
    public void enterConditionContext(ConditionContext paramConditionContext) {}

    @Override
    public void exitConditionContext(ConditionContext paramConditionContext) {}

    @Override
    public void enterBlockStmtContext(BlockStmtContext paramBlockStmtContext) {}

    @Override
    public void exitBlockStmtContext(BlockStmtContext paramBlockStmtContext) {}

    @Override
    public void enterExprListContext(ExprListContext paramExprListContext) {}

    @Override
    public void exitExprListContext(ExprListContext paramExprListContext) {}

    @Override
    public void enterParameterContext2(ParameterContext2 paramParameterContext2) {}

    @Override
    public void exitParameterContext2(ParameterContext2 paramParameterContext2) {}

    @Override
    public void enterBodyContext(BodyContext paramBodyContext) {}

    @Override
    public void exitBodyContext(BodyContext paramBodyContext) {}

    @Override
    public void enterReturnStatementContext(ReturnStatementContext paramReturnStatementContext) {}

    @Override
    public void exitReturnStatementContext(ReturnStatementContext paramReturnStatementContext) {}

    @Override
    public void enterChildContext(ChildContext paramChildContext) {}

    @Override
    public void exitChildContext(ChildContext paramChildContext) {}

    @Override
    public void enterConnectionRecord(ConnectionRecord paramConnectionRecord) {}

    @Override
    public void exitConnectionRecord(ConnectionRecord paramConnectionRecord) {}

    @Override
    public void enterFieldContext(FieldContext paramFieldContext) {}

    @Override
    public void exitFieldContext(FieldContext paramFieldContext) {}

    @Override
    public void enterAddTargetListener(AddTargetListener paramAddTargetListener) {}

    @Override
    public void exitAddTargetListener(AddTargetListener paramAddTargetListener) {}

    @Override
    public void enterReturnStmtContext(ReturnStmtContext paramReturnStmtContext) {}

    @Override
    public void exitReturnStmtContext(ReturnStmtContext paramReturnStmtContext) {}

    @Override
    public void enterLoopContext(LoopContext paramLoopContext) {}

    @Override
    public void exitLoopContext(LoopContext paramLoopContext) {}

    @Override
    public void enterConditionContext2(ConditionContext2 paramConditionContext2) {}

    @Override
    public void exitConditionContext2(ConditionContext2 paramConditionContext2) {}

    @Override
    public void enterConditionalStmtContext(ConditionalStmtContext paramConditionalStmtContext) {}

    @Override
    public void exitConditionalStmtContext(ConditionalStmtContext paramConditionalStmtContext) {}

    @Override
    public void enterTargetKeyListener(TargetKeyListener paramTargetKeyListener) {}

    @Override
    public void exitTargetKeyListener(TargetKeyListener paramTargetKeyListener) {}

    @Override
    public void enterParseListener2(ParseListener2 paramParseListener2) {}

    @Override
    public void exitParseListener2(ParseListener2 paramParseListener2) {}

    @Override
    public void enterArrayAccessContext(ArrayAccessContext paramArrayAccessContext) {}

    @Override
    public void exitArrayAccessContext(ArrayAccessContext paramArrayAccessContext) {}

    @Override
    public void enterRedactionType(RedactionType paramRedactionType) {}

    @Override
    public void exitRedactionType(RedactionType paramRedactionType) {}

    @Override
    public void enterVariableDeclContext(VariableDeclContext paramVariableDeclContext) {}

    @Override
    public void exitVariableDeclContext(VariableDeclContext paramVariableDeclContext) {}

    @Override
    public void enterDeclContext(DeclContext paramDeclContext) {}

    @Override
    public void exitDeclContext(DeclContext paramDeclContext) {}

    @Override
    public void enterDeleteFieldListener(DeleteFieldListener paramDeleteFieldListener) {}

    @Override
    public void exitDeleteFieldListener(DeleteFieldListener paramDeleteFieldListener) {}

    @Override
    public void enterMemberDeclarationContext(MemberDeclarationContext paramMemberDeclarationContext) {}

    @Override
    public void exitMemberDeclarationContext(MemberDeclarationContext paramMemberDeclarationContext) {}

    @Override
    public void enterParameterListContext(ParameterListContext paramParameterListContext) {}

    @Override
    public void exitParameterListContext(ParameterListContext paramParameterListContext) {}

    @Override
    public void enterAssignmentContext3(AssignmentContext3 paramAssignmentContext3) {}

    @Override
    public void exitAssignmentContext3(AssignmentContext3 paramAssignmentContext3) {}

    @Override
    public void enterUndoMenuListener(UndoMenuListener paramUndoMenuListener) {}

    @Override
    public void exitUndoMenuListener(UndoMenuListener paramUndoMenuListener) {}

    @Override
    public void enterIndexArgContext(IndexArgContext paramIndexArgContext) {}

    @Override
    public void exitIndexArgContext(IndexArgContext paramIndexArgContext) {}

    @Override
    public void enterDocumentContext(DocumentContext paramDocumentContext) {}

    @Override
    public void exitDocumentContext(DocumentContext paramDocumentContext) {}

    @Override
    public void enterBookmarkPanel(BookmarkPanel paramBookmarkPanel) {}

    @Override
    public void exitBookmarkPanel(BookmarkPanel paramBookmarkPanel) {}

    @Override
    public void enterCommaListContext(CommaListContext paramCommaListContext) {}

    @Override
    public void exitCommaListContext(CommaListContext paramCommaListContext) {}

    @Override
    public void enterPrefixContext(PrefixContext paramPrefixContext) {}

    @Override
    public void exitPrefixContext(PrefixContext paramPrefixContext) {}

    @Override
    public void enterAccessorContext(AccessorContext paramAccessorContext) {}

    @Override
    public void exitAccessorContext(AccessorContext paramAccessorContext) {}

    @Override
    public void enterDotPrefixContext(DotPrefixContext paramDotPrefixContext) {}

    @Override
    public void exitDotPrefixContext(DotPrefixContext paramDotPrefixContext) {}

    @Override
    public void enterArgsExprContext(ArgsExprContext paramArgsExprContext) {}

    @Override
    public void exitArgsExprContext(ArgsExprContext paramArgsExprContext) {}

    @Override
    public void enterPropertyAssignmentContext(PropertyAssignmentContext paramPropertyAssignmentContext) {}

    @Override
    public void exitPropertyAssignmentContext(PropertyAssignmentContext paramPropertyAssignmentContext) {}

    @Override
    public void enterSliceExprContext(SliceExprContext paramSliceExprContext) {}

    @Override
    public void exitSliceExprContext(SliceExprContext paramSliceExprContext) {}

    @Override
    public void enterTermContext(TermContext paramTermContext) {}

    @Override
    public void exitTermContext(TermContext paramTermContext) {}

    @Override
    public void enterProgressDialogApi(ProgressDialogApi paramProgressDialogApi) {}

    @Override
    public void exitProgressDialogApi(ProgressDialogApi paramProgressDialogApi) {}

    @Override
    public void enterKeyContext(KeyContext paramKeyContext) {}

    @Override
    public void exitKeyContext(KeyContext paramKeyContext) {}

    @Override
    public void enterArrayLiteralContext3(ArrayLiteralContext3 paramArrayLiteralContext3) {}

    @Override
    public void exitArrayLiteralContext3(ArrayLiteralContext3 paramArrayLiteralContext3) {}

    @Override
    public void enterArgumentContext2(ArgumentContext2 paramArgumentContext2) {}

    @Override
    public void exitArgumentContext2(ArgumentContext2 paramArgumentContext2) {}

    @Override
    public void enterArgumentContext(ArgumentContext paramArgumentContext) {}

    @Override
    public void exitArgumentContext(ArgumentContext paramArgumentContext) {}

    @Override
    public void enterPrivilegeEntry(PrivilegeEntry paramPrivilegeEntry) {}

    @Override
    public void exitPrivilegeEntry(PrivilegeEntry paramPrivilegeEntry) {}

    @Override
    public void enterExprContext(ExprContext paramExprContext) {}

    @Override
    public void exitExprContext(ExprContext paramExprContext) {}

    @Override
    public void enterDropTargetListener2(DropTargetListener2 paramDropTargetListener2) {}

    @Override
    public void exitDropTargetListener2(DropTargetListener2 paramDropTargetListener2) {}

    @Override
    public void enterInfixChainContext(InfixChainContext paramInfixChainContext) {}

    @Override
    public void exitInfixChainContext(InfixChainContext paramInfixChainContext) {}

    @Override
    public void enterMenuSeparators(MenuSeparators paramMenuSeparators) {}

    @Override
    public void exitMenuSeparators(MenuSeparators paramMenuSeparators) {}

    @Override
    public void enterClassContext(ClassContext paramClassContext) {}

    @Override
    public void exitClassContext(ClassContext paramClassContext) {}

    @Override
    public void enterAddFieldListener(AddFieldListener paramAddFieldListener) {}

    @Override
    public void exitAddFieldListener(AddFieldListener paramAddFieldListener) {}

    @Override
    public void enterBinaryExprContext(BinaryExprContext paramBinaryExprContext) {}

    @Override
    public void exitBinaryExprContext(BinaryExprContext paramBinaryExprContext) {}

    @Override
    public void enterArgumentsContext(ArgumentsContext paramArgumentsContext) {}

    @Override
    public void exitArgumentsContext(ArgumentsContext paramArgumentsContext) {}

    @Override
    public void enterPostfixExprContext(PostfixExprContext paramPostfixExprContext) {}

    @Override
    public void exitPostfixExprContext(PostfixExprContext paramPostfixExprContext) {}

    @Override
    public void enterIdentifierContext(IdentifierContext paramIdentifierContext) {}

    @Override
    public void exitIdentifierContext(IdentifierContext paramIdentifierContext) {}

    @Override
    public void enterParenSegmentContext(ParenSegmentContext paramParenSegmentContext) {}

    @Override
    public void exitParenSegmentContext(ParenSegmentContext paramParenSegmentContext) {}

    @Override
    public void enterBookmarkViewerFilter(BookmarkViewerFilter paramBookmarkViewerFilter) {}

    @Override
    public void exitBookmarkViewerFilter(BookmarkViewerFilter paramBookmarkViewerFilter) {}

    @Override
    public void enterScopeContext(ScopeContext paramScopeContext) {}

    @Override
    public void exitScopeContext(ScopeContext paramScopeContext) {}

    @Override
    public void enterFunctionExprContext(FunctionExprContext paramFunctionExprContext) {}

    @Override
    public void exitFunctionExprContext(FunctionExprContext paramFunctionExprContext) {}

    @Override
    public void enterUnaryExprContext(UnaryExprContext paramUnaryExprContext) {}

    @Override
    public void exitUnaryExprContext(UnaryExprContext paramUnaryExprContext) {}

    @Override
    public void enterListExprContext(ListExprContext paramListExprContext) {}

    @Override
    public void exitListExprContext(ListExprContext paramListExprContext) {}

    @Override
    public void enterModuleContext(ModuleContext paramModuleContext) {}

    @Override
    public void exitModuleContext(ModuleContext paramModuleContext) {}

    @Override
    public void enterChainContext(ChainContext paramChainContext) {}

    @Override
    public void exitChainContext(ChainContext paramChainContext) {}

    @Override
    public void enterArrayLiteralContext2(ArrayLiteralContext2 paramArrayLiteralContext2) {}

    @Override
    public void exitArrayLiteralContext2(ArrayLiteralContext2 paramArrayLiteralContext2) {}

    @Override
    public void enterUnaryExprContext2(UnaryExprContext2 paramUnaryExprContext2) {}

    @Override
    public void exitUnaryExprContext2(UnaryExprContext2 paramUnaryExprContext2) {}

    @Override
    public void enterCompletionDefinition(CompletionDefinition paramCompletionDefinition) {}

    @Override
    public void exitCompletionDefinition(CompletionDefinition paramCompletionDefinition) {}

    @Override
    public void enterUnaryContext(UnaryContext paramUnaryContext) {}

    @Override
    public void exitUnaryContext(UnaryContext paramUnaryContext) {}

    @Override
    public void enterSourceLabelProvider(SourceLabelProvider paramSourceLabelProvider) {}

    @Override
    public void exitSourceLabelProvider(SourceLabelProvider paramSourceLabelProvider) {}

    @Override
    public void enterNewExprContext(NewExprContext paramNewExprContext) {}

    @Override
    public void exitNewExprContext(NewExprContext paramNewExprContext) {}

    @Override
    public void enterConstContext(ConstContext paramConstContext) {}

    @Override
    public void exitConstContext(ConstContext paramConstContext) {}

    @Override
    public void enterSchemaMonitor(SchemaMonitor paramSchemaMonitor) {}

    @Override
    public void exitSchemaMonitor(SchemaMonitor paramSchemaMonitor) {}

    @Override
    public void enterVarContext(VarContext paramVarContext) {}

    @Override
    public void exitVarContext(VarContext paramVarContext) {}

    @Override
    public void enterParenExprContext(ParenExprContext paramParenExprContext) {}

    @Override
    public void exitParenExprContext(ParenExprContext paramParenExprContext) {}

    @Override
    public void enterIndexExprContext2(IndexExprContext2 paramIndexExprContext2) {}

    @Override
    public void exitIndexExprContext2(IndexExprContext2 paramIndexExprContext2) {}

    @Override
    public void enterRelationalContext(RelationalContext paramRelationalContext) {}

    @Override
    public void exitRelationalContext(RelationalContext paramRelationalContext) {}

    @Override
    public void enterInitializerContext2(InitializerContext2 paramInitializerContext2) {}

    @Override
    public void exitInitializerContext2(InitializerContext2 paramInitializerContext2) {}

    @Override
    public void enterExprStmtContext(ExprStmtContext paramExprStmtContext) {}

    @Override
    public void exitExprStmtContext(ExprStmtContext paramExprStmtContext) {}

    @Override
    public void enterCollectionView(CollectionView paramCollectionView) {}

    @Override
    public void exitCollectionView(CollectionView paramCollectionView) {}

    @Override
    public void enterMemberExprContext(MemberExprContext paramMemberExprContext) {}

    @Override
    public void exitMemberExprContext(MemberExprContext paramMemberExprContext) {}

    @Override
    public void enterEmptyContext(EmptyContext paramEmptyContext) {}

    @Override
    public void exitEmptyContext(EmptyContext paramEmptyContext) {}

    @Override
    public void enterExpressionUtils(ExpressionUtils paramExpressionUtils) {}

    @Override
    public void exitExpressionUtils(ExpressionUtils paramExpressionUtils) {}

    @Override
    public void enterBinaryExpressionContext(BinaryExpressionContext paramBinaryExpressionContext) {}

    @Override
    public void exitBinaryExpressionContext(BinaryExpressionContext paramBinaryExpressionContext) {}

    @Override
    public void enterDocsViewListener(DocsViewListener paramDocsViewListener) {}

    @Override
    public void exitDocsViewListener(DocsViewListener paramDocsViewListener) {}

    @Override
    public void enterIndexExprContext(IndexExprContext paramIndexExprContext) {}

    @Override
    public void exitIndexExprContext(IndexExprContext paramIndexExprContext) {}

    @Override
    public void enterParenExprContext2(ParenExprContext2 paramParenExprContext2) {}

    @Override
    public void exitParenExprContext2(ParenExprContext2 paramParenExprContext2) {}

    @Override
    public void enterMaskingRule(MaskingRule paramMaskingRule) {}

    @Override
    public void exitMaskingRule(MaskingRule paramMaskingRule) {}

    @Override
    public void enterArgListContext(ArgListContext paramArgListContext) {}

    @Override
    public void exitArgListContext(ArgListContext paramArgListContext) {}

    @Override
    public void enterChainExprContext(ChainExprContext paramChainExprContext) {}

    @Override
    public void exitChainExprContext(ChainExprContext paramChainExprContext) {}

    @Override
    public void enterUnaryExprContext3(UnaryExprContext3 paramUnaryExprContext3) {}

    @Override
    public void exitUnaryExprContext3(UnaryExprContext3 paramUnaryExprContext3) {}

    @Override
    public void enterConditionalExprContext2(ConditionalExprContext2 paramConditionalExprContext2) {}

    @Override
    public void exitConditionalExprContext2(ConditionalExprContext2 paramConditionalExprContext2) {}

    @Override
    public void enterValueContext2(ValueContext2 paramValueContext2) {}

    @Override
    public void exitValueContext2(ValueContext2 paramValueContext2) {}

    @Override
    public void enterPropertyListContext(PropertyListContext paramPropertyListContext) {}

    @Override
    public void exitPropertyListContext(PropertyListContext paramPropertyListContext) {}

    @Override
    public void enterTypeChangeLabelProvider(TypeChangeLabelProvider paramTypeChangeLabelProvider) {}

    @Override
    public void exitTypeChangeLabelProvider(TypeChangeLabelProvider paramTypeChangeLabelProvider) {}

    @Override
    public void enterItemContext(ItemContext paramItemContext) {}

    @Override
    public void exitItemContext(ItemContext paramItemContext) {}

    @Override
    public void enterNodeState(NodeState paramNodeState) {}

    @Override
    public void exitNodeState(NodeState paramNodeState) {}

    @Override
    public void enterSettingsStore(SettingsStore paramSettingsStore) {}

    @Override
    public void exitSettingsStore(SettingsStore paramSettingsStore) {}

    @Override
    public void enterActionPanel(ActionPanel paramActionPanel) {}

    @Override
    public void exitActionPanel(ActionPanel paramActionPanel) {}

    @Override
    public void enterOperatorContext(OperatorContext paramOperatorContext) {}

    @Override
    public void exitOperatorContext(OperatorContext paramOperatorContext) {}

    @Override
    public void enterFieldMenuListener(FieldMenuListener paramFieldMenuListener) {}

    @Override
    public void exitFieldMenuListener(FieldMenuListener paramFieldMenuListener) {}

    @Override
    public void enterElementListContext(ElementListContext paramElementListContext) {}

    @Override
    public void exitElementListContext(ElementListContext paramElementListContext) {}

    @Override
    public void enterElementContext(ElementContext paramElementContext) {}

    @Override
    public void exitElementContext(ElementContext paramElementContext) {}

    @Override
    public void enterLiteralContext2(LiteralContext2 paramLiteralContext2) {}

    @Override
    public void exitLiteralContext2(LiteralContext2 paramLiteralContext2) {}

    @Override
    public void enterValueContext(ValueContext paramValueContext) {}

    @Override
    public void exitValueContext(ValueContext paramValueContext) {}

    @Override
    public void enterMemberNameContext(MemberNameContext paramMemberNameContext) {}

    @Override
    public void exitMemberNameContext(MemberNameContext paramMemberNameContext) {}

    @Override
    public void enterDeclarationContext(DeclarationContext paramDeclarationContext) {}

    @Override
    public void exitDeclarationContext(DeclarationContext paramDeclarationContext) {}

    @Override
    public void enterSelectorContext(SelectorContext paramSelectorContext) {}

    @Override
    public void exitSelectorContext(SelectorContext paramSelectorContext) {}

    @Override
    public void enterModifierContext(ModifierContext paramModifierContext) {}

    @Override
    public void exitModifierContext(ModifierContext paramModifierContext) {}

    @Override
    public void enterUnaryOperatorContext(UnaryOperatorContext paramUnaryOperatorContext) {}

    @Override
    public void exitUnaryOperatorContext(UnaryOperatorContext paramUnaryOperatorContext) {}

    @Override
    public void enterOperatorContext2(OperatorContext2 paramOperatorContext2) {}

    @Override
    public void exitOperatorContext2(OperatorContext2 paramOperatorContext2) {}

    @Override
    public void enterOperandContext(OperandContext paramOperandContext) {}

    @Override
    public void exitOperandContext(OperandContext paramOperandContext) {}

    @Override
    public void enterParameterContext(ParameterContext paramParameterContext) {}

    @Override
    public void exitParameterContext(ParameterContext paramParameterContext) {}

    /**
     * Runs for every rule node, whatever its type. A subclass that puts work here sees each node
     * as well as its typed callback.
     */
    public void enterEveryRule(ParserRuleContext paramParserRuleContext) {}

    public void exitEveryRule(ParserRuleContext paramParserRuleContext) {}

    /**
     * Empty, so leaf tokens are ignored unless a subclass overrides this.
     */
    public void visitTerminal(TerminalNode paramTerminalNode) {}

    /**
     * Error nodes from parser recovery are skipped silently here. A subclass must override this to
     * notice a malformed input.
     */
    public void visitErrorNode(ErrorNode paramErrorNode) {}
  }
