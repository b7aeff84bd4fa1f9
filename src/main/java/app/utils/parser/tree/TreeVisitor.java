package app.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Visitor over the parse tree contexts of this package; each method
 * returns the result of visiting the given context.
 */
public interface TreeVisitor extends ParseTreeVisitor {
	/**
	 * The shown context classes each call one of these from accept, passing themselves, and return
	 * its result unchanged. There are no default methods, so an implementation must supply every
	 * one, and adding a method here breaks all implementors until they add it too.
	 * ParseTreeVisitor is used raw, so results are plain Object and callers must cast.
	 */
	Object visitRootNodeContext(RootNodeContext ctx);
	Object visitRootContext(RootContext ctx);
	Object visitArgumentListContext(ArgumentListContext ctx);
	Object visitArgumentContext3(ArgumentContext3 ctx);
	Object visitInitializerContext2(InitializerContext2 ctx);
	Object visitIdentifierContext(IdentifierContext ctx);
	Object visitStatementContext3(StatementContext3 ctx);
	Object visitObjectLiteralContext(ObjectLiteralContext ctx);
	Object visitListItemContext(ListItemContext ctx);
	Object visitArrayLiteralContext(ArrayLiteralContext ctx);
	Object visitKeywordContext(KeywordContext ctx);
	Object visitListValueContext(ListValueContext ctx);
	Object visitCallContext(CallContext ctx);
	Object visitConditionalExprContext(ConditionalExprContext ctx);
	Object visitNameContext(NameContext ctx);
	Object visitBlockContext(BlockContext ctx);
	Object visitPairContext(PairContext ctx);
	Object visitArgumentListContext2(ArgumentListContext2 ctx);
	Object visitExpressionStmtContext(ExpressionStmtContext ctx);
	Object visitLiteralContext(LiteralContext ctx);
	Object visitTermExprContext(TermExprContext ctx);
	Object visitArrayLiteralContext4(ArrayLiteralContext4 ctx);
	Object visitFunctionCallContext(FunctionCallContext ctx);
	Object visitRecordContext(RecordContext ctx);
	Object visitFunctionDefContext(FunctionDefContext ctx);
	Object visitAssignmentContext(AssignmentContext ctx);
	Object visitAssignmentContext2(AssignmentContext2 ctx);
	Object visitSimpleStatementContext(SimpleStatementContext ctx);
	Object visitDeclarationContext3(DeclarationContext3 ctx);
	Object visitFieldContext(FieldContext ctx);
	Object visitStatementContext(StatementContext ctx);
	Object visitDeclarationContext2(DeclarationContext2 ctx);
	Object visitFunctionCallContext2(FunctionCallContext2 ctx);
	Object visitConditionContext(ConditionContext ctx);
	Object visitBlockStmtContext(BlockStmtContext ctx);
	Object visitExprListContext(ExprListContext ctx);
	Object visitParameterContext(ParameterContext ctx);
	Object visitBodyContext(BodyContext ctx);
	Object visitReturnStatementContext(ReturnStatementContext ctx);
	Object visitTypeDeclarationContext(TypeDeclarationContext ctx);
	Object visitTermOperatorContext(TermOperatorContext ctx);
	Object visitParenthesizedContext(ParenthesizedContext ctx);
	Object visitTermTailContext(TermTailContext ctx);
	Object visitReturnStmtContext(ReturnStmtContext ctx);
	Object visitComparisonContext(ComparisonContext ctx);
	Object visitConditionContext2(ConditionContext2 ctx);
	Object visitConditionalStmtContext(ConditionalStmtContext ctx);
	Object visitKeywordStmtContext(KeywordStmtContext ctx);
	Object visitAssignContext(AssignContext ctx);
	Object visitArrayAccessContext(ArrayAccessContext ctx);
	/**
	 * Reached from DeclarationContext4.accept. Renaming any method here requires renaming the
	 * matching call in that class's accept.
	 */
	Object visitDeclarationContext4(DeclarationContext4 ctx);
	Object visitVariableDeclContext(VariableDeclContext ctx);
	Object visitCastTypeContext(CastTypeContext ctx);
	Object visitFunctionDefContext2(FunctionDefContext2 ctx);
	Object visitMemberDeclarationContext(MemberDeclarationContext ctx);
	Object visitParameterListContext(ParameterListContext ctx);
	Object visitAssignmentContext3(AssignmentContext3 ctx);
	Object visitReturnStmtContext2(ReturnStmtContext2 ctx);
	Object visitIndexArgContext(IndexArgContext ctx);
	Object visitDocumentContext(DocumentContext ctx);
	Object visitArrayAccessContext2(ArrayAccessContext2 ctx);
	Object visitCommaListContext(CommaListContext ctx);
	Object visitPrefixContext(PrefixContext ctx);
	Object visitAccessorContext(AccessorContext ctx);
	Object visitDotPrefixContext(DotPrefixContext ctx);
	Object visitArgsExprContext(ArgsExprContext ctx);
	Object visitPropertyAssignmentContext(PropertyAssignmentContext ctx);
	Object visitSliceExprContext(SliceExprContext ctx);
	Object visitBracketedExprContext(BracketedExprContext ctx);
	Object visitKeywordExprContext(KeywordExprContext ctx);
	Object visitKeyContext(KeyContext ctx);
	Object visitArrayLiteralContext3(ArrayLiteralContext3 ctx);
	Object visitArgumentContext2(ArgumentContext2 ctx);
	Object visitArgumentContext(ArgumentContext ctx);
	Object visitPrivilegeEntry(PrivilegeEntry ctx);
	Object visitBinaryExprContext2(BinaryExprContext2 ctx);
	Object visitDropTargetListener2(DropTargetListener2 ctx);
	Object visitInfixChainContext(InfixChainContext ctx);
	Object visitUnaryExprContext4(UnaryExprContext4 ctx);
	Object visitClassContext(ClassContext ctx);
	Object visitReturnStatementContext2(ReturnStatementContext2 ctx);
	Object visitBinaryExprContext(BinaryExprContext ctx);
	Object visitArgumentsContext(ArgumentsContext ctx);
	Object visitPostfixExprContext(PostfixExprContext ctx);
	Object visitPrefixExprContext(PrefixExprContext ctx);
	Object visitParenSegmentContext(ParenSegmentContext ctx);
	Object visitBreakStatementContext(BreakStatementContext ctx);
	Object visitTypeListContext(TypeListContext ctx);
	Object visitFunctionExprContext(FunctionExprContext ctx);
	Object visitUnaryExprContext(UnaryExprContext ctx);
	Object visitListExprContext(ListExprContext ctx);
	Object visitLabelContext(LabelContext ctx);
	/**
	 * accept does not visit the operand for a TreeVisitor. This method must descend through
	 * getOperand itself if the operand matters.
	 */
	Object visitNotExprContext(NotExprContext ctx);
	Object visitArrayLiteralContext2(ArrayLiteralContext2 ctx);
	Object visitUnaryExprContext2(UnaryExprContext2 ctx);
	Object visitUnaryExpressionContext(UnaryExpressionContext ctx);
	Object visitUnaryContext(UnaryContext ctx);
	Object visitCompareExprContext(CompareExprContext ctx);
	Object visitNewExprContext(NewExprContext ctx);
	Object visitNotExpressionContext(NotExpressionContext ctx);
	Object visitSchemaMonitor(SchemaMonitor ctx);
	/**
	 * Operands arrive via getOperand(i). Indexes past the last operand yield null, not an
	 * exception.
	 */
	Object visitBinaryExprContext3(BinaryExprContext3 ctx);
	Object visitParenExprContext(ParenExprContext ctx);
	Object visitIndexExprContext2(IndexExprContext2 ctx);
	Object visitRelationalContext(RelationalContext ctx);
	Object visitInitializerContext(InitializerContext ctx);
	Object visitContextMenuContext(ContextMenuContext ctx);
	Object visitPostfixExprContext2(PostfixExprContext2 ctx);
	Object visitMemberExprContext(MemberExprContext ctx);
	Object visitEmptyContext(EmptyContext ctx);
	Object visitExpressionUtils(ExpressionUtils ctx);
	Object visitBinaryExpressionContext(BinaryExpressionContext ctx);
	Object visitCastExprContext(CastExprContext ctx);
	Object visitIndexExprContext(IndexExprContext ctx);
	Object visitParenExprContext2(ParenExprContext2 ctx);
	Object visitSuffixExprContext(SuffixExprContext ctx);
	Object visitArgListContext(ArgListContext ctx);
	Object visitChainExprContext(ChainExprContext ctx);
	Object visitUnaryExprContext3(UnaryExprContext3 ctx);
	Object visitConditionalExprContext2(ConditionalExprContext2 ctx);
	Object visitValueContext2(ValueContext2 ctx);
	Object visitPropertyListContext(PropertyListContext ctx);
	Object visitParenExprContext3(ParenExprContext3 ctx);
	Object visitCallContext2(CallContext2 ctx);
	Object visitAssignmentContext4(AssignmentContext4 ctx);
	Object visitIndexedRefContext(IndexedRefContext ctx);
	/**
	 * ActionPanel is a parse-tree context as well: AssignmentContext4 fetches it through
	 * getRuleContext, which only accepts ParserRuleContext subtypes.
	 */
	Object visitActionPanel(ActionPanel ctx);
	Object visitOperatorContext(OperatorContext ctx);
	Object visitStatementContext2(StatementContext2 ctx);
	Object visitElementListContext(ElementListContext ctx);
	Object visitElementContext(ElementContext ctx);
	/**
	 * Called by LiteralContext2.accept. The five operator getters on that node may all be null, so
	 * the implementation must not assume one is present.
	 */
	Object visitLiteralContext2(LiteralContext2 ctx);
	Object visitValueContext(ValueContext ctx);
	Object visitMemberNameContext(MemberNameContext ctx);
	Object visitDeclarationContext(DeclarationContext ctx);
	Object visitSelectorContext(SelectorContext ctx);
	Object visitModifierContext(ModifierContext ctx);
	Object visitUnaryOperatorContext(UnaryOperatorContext ctx);
	Object visitOperatorContext2(OperatorContext2 ctx);
	Object visitOperandContext(OperandContext ctx);
	Object visitTerminatorContext(TerminatorContext ctx);
}
