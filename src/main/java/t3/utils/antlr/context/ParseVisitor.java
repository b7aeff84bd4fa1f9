package t3.utils.antlr.context;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * One method per node type. Each node's accept calls the method named for its own class, so adding
 * a node type means adding a method here and updating every implementation.
 */
public interface ParseVisitor extends ParseTreeVisitor {
    /**
     * Every method returns Object; callers cast the result to whatever the implementation
     * produces.
     */
    Object visitUnwindMenuListener(UnwindMenuListener ctx);
	Object visitHeader(HeaderContext ctx);
	Object visitPreamble(PreambleContext ctx);
	Object visitCollectionKey(CollectionKey ctx);
	Object visitIndexSpecType(IndexSpecType ctx);
	Object visitClearListener(ClearListener ctx);
	Object visitDataViewPanel(DataViewPanel ctx);
	Object visitTargetTab(TargetTab ctx);
	Object visitImportDecl(ImportDeclContext ctx);
	Object visitAstNode(AstNode ctx);
	/**
	 * Called from ArgumentListContext.accept; returning the result of visitChildren keeps the walk
	 * going into child nodes.
	 */
	Object visitArgumentList(ArgumentListContext ctx);
	Object visitConfirmViewListener(ConfirmViewListener ctx);
	Object visitMethodDecl(MethodDeclContext ctx);
	Object visitFunctionDecl(FunctionDeclContext ctx);
	Object visitNodeState(NodeState ctx);
	Object visitSettingsStore(SettingsStore ctx);
	Object visitSyncSelectedHandler(SyncSelectedHandler ctx);
	Object visitAssignment(AssignmentContext ctx);
	Object visitNodeKind(NodeKind ctx);
	Object visitOperand(OperandContext ctx);
	Object visitVarDecl(VarDeclContext ctx);
	Object visitMaskingRule(MaskingRule ctx);
	Object visitCollectionView(CollectionView ctx);
	Object visitConstDecl(ConstDeclContext ctx);
	Object visitSourceLabelProvider(SourceLabelProvider ctx);
	Object visitTypeChangeLabelProvider(TypeChangeLabelProvider ctx);
	Object visitConnectionInfoLookup(ConnectionInfoLookup ctx);
	Object visitFieldMenuListener(FieldMenuListener ctx);
	Object visitDragSourceListener2(DragSourceListener2 ctx);
	Object visitChangeSourceListener(ChangeSourceListener ctx);
	Object visitAddFieldListener(AddFieldListener ctx);
	Object visitSignature(SignatureContext ctx);
	/**
	 * FunctionContext calls this; its parameters, statements, name and argument list are reachable
	 * through the node's getters.
	 */
	Object visitFunction(FunctionContext ctx);
	Object visitForStatement(ForStatementContext ctx);
	Object visitBody(BodyContext ctx);
	Object visitMainController(MainController ctx);
	Object visitClause(ClauseContext ctx);
	Object visitColorProvider(ColorProvider ctx);
	Object visitCompletionTransform(CompletionTransform ctx);
	Object visitArrayInit(ArrayInitContext ctx);
	/**
	 * One method handles every statement form, so implementations branch on which StatementContext
	 * getters are non-null.
	 */
	Object visitStatement(StatementContext ctx);
	Object visitBookmarkPanel(BookmarkPanel ctx);
	Object visitTypeName(TypeNameContext ctx);
	Object visitParameter(ParameterContext ctx);
	Object visitParam(ParamContext ctx);
	Object visitParamList(ParamListContext ctx);
	Object visitDeleteCustomFieldMenuListener(DeleteCustomFieldMenuListener ctx);
	Object visitSuffix(SuffixContext ctx);
	Object visitDeleteFieldListener(DeleteFieldListener ctx);
	Object visitNotExpr(NotExprContext ctx);
	Object visitProjectionGroup(ProjectionGroup ctx);
	Object visitRedoListener(RedoListener ctx);
	Object visitUnaryExpr(UnaryExprContext ctx);
	Object visitRenameFieldListener(RenameFieldListener ctx);
	/**
	 * A method separate from visitBinaryExpr; BinaryExprContext only ever calls visitBinaryExpr.
	 */
	Object visitBinaryExprContext2(BinaryExprContext2 ctx);
	Object visitDocsViewController(DocsViewController ctx);
	Object visitColumnStore(ColumnStore ctx);
	Object visitMaskingUnit(MaskingUnit ctx);
	Object visitMoveToParentListener(MoveToParentListener ctx);
	/**
	 * Entry point for BinaryExprContext, a labeled alternative of CollectionTabBase, not a rule of
	 * its own.
	 */
	Object visitBinaryExpr(BinaryExprContext ctx);
	Object visitMigration(MigrationContext ctx);
	Object visitDocsViewListener(DocsViewListener ctx);
	Object visitMemberExpr(MemberExprContext ctx);
	Object visitCompletionDefinition(CompletionDefinition ctx);
	Object visitIndexExpr(IndexExprContext ctx);
	/**
	 * Reached from GroupExprContext; the inner LiteralContext may be null.
	 */
	Object visitGroupExpr(GroupExprContext ctx);
	Object visitEmbedListener(EmbedListener ctx);
	/**
	 * DeclarationContext exposes many token lists; an implementation should check list sizes
	 * before indexing.
	 */
	Object visitDeclaration(DeclarationContext ctx);
	Object visitRedoMenuListener(RedoMenuListener ctx);
	Object visitArg(ArgContext ctx);
	Object visitFunctionDeclContext2(FunctionDeclContext2 ctx);
	Object visitType(TypeContext ctx);
	Object visitUndoMenuListener(UndoMenuListener ctx);
	/**
	 * CastContext calls this with one operand and one type child, either of which can be null.
	 */
	Object visitCast(CastContext ctx);
	Object visitRelateMenuListener(RelateMenuListener ctx);
	Object visitMoveToParentMenuListener(MoveToParentMenuListener ctx);
	Object visitAbsolutePathsListener(AbsolutePathsListener ctx);
	Object visitArguments(ArgumentsContext ctx);
	Object visitCallStatement(CallStatementContext ctx);
	Object visitOption(OptionContext ctx);
	Object visitRedactionType(RedactionType ctx);
	Object visitSourceFieldEditingSupport(SourceFieldEditingSupport ctx);
	Object visitArrayLiteral(ArrayLiteralContext ctx);
	Object visitRefreshTarget(RefreshTarget ctx);
	Object visitIdentifierNode(IdentifierNode ctx);
	/**
	 * BracketContext holds only tokens, so an implementation can read them directly with no child
	 * visits.
	 */
	Object visitBracket(BracketContext ctx);
	Object visitLiteral(LiteralContext ctx);
	Object visitTokenPair(TokenPairContext ctx);
	Object visitCollectionState(CollectionState ctx);
	Object visitAddFieldMenuListener(AddFieldMenuListener ctx);
	Object visitTargetKeyListener(TargetKeyListener ctx);
	Object visitCursor(CursorContext ctx);
	Object visitDeleteFieldMenuListener(DeleteFieldMenuListener ctx);
	Object visitAddTargetListener(AddTargetListener ctx);
	Object visitTreeController(TreeController ctx);
	Object visitTempFiles(TempFiles ctx);
	Object visitElementFilter(ElementFilter ctx);
	Object visitIdentifier(IdentifierContext ctx);
	Object visitMenuSeparators(MenuSeparators ctx);
	Object visitFlattenMenuListener(FlattenMenuListener ctx);
	Object visitItem(ItemContext ctx);
	Object visitFieldValueDialog(FieldValueDialog ctx);
	Object visitTypeBreakdownLabelProvider(TypeBreakdownLabelProvider ctx);
	Object visitFieldEditingSupport(FieldEditingSupport ctx);
	Object visitQualifier(QualifierContext ctx);
	Object visitConstValue(ConstValueContext ctx);
	Object visitRenameFieldMenuListener(RenameFieldMenuListener ctx);
	Object visitExpressionStatement(ExpressionStatementContext ctx);
	/**
	 * ReturnContext calls this method; visitReturnStatement is a separate entry for a separate
	 * node type.
	 */
	Object visitReturn(ReturnContext ctx);
	Object visitReturnStatement(ReturnStatementContext ctx);
	Object visitParseResult(ParseResult ctx);
	Object visitBlock(BlockContext ctx);
	Object visitStatementList(StatementListContext ctx);
	Object visitCollectionNode(CollectionNode ctx);
	Object visitAddCustomFieldListener(AddCustomFieldListener ctx);
	Object visitRenameCustomFieldListener(RenameCustomFieldListener ctx);
	Object visitQueryPanel(QueryPanel ctx);
	Object visitTargetFocusListener(TargetFocusListener ctx);
	Object visitEmbedMenuListener(EmbedMenuListener ctx);
	Object visitTail(TailContext ctx);
	Object visitArgList(ArgumentList ctx);
	Object visitAddCustomFieldMenuListener(AddCustomFieldMenuListener ctx);
}
