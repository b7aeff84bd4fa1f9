/*
 * Parse-tree node for rule 4 with one getter per statement rule class. Each getter returns the
 * first child of that class or null, so a caller can tell which statement kinds were parsed by
 * which getters return a non-null value. Three token getters read fixed types at index 0. Unlike
 * the other context classes, accept is generic, so ParseVisitor results come back typed.
 */
package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class StatementContext extends ParserRuleContext {
	/**
	 * Getter names here do not match their return types: getType returns the AlterTableStmtContext
	 * child, getName the AnalyzeStmtContext child, and so on, so choose a getter by its return
	 * type.
	 */
	public AlterTableStmtContext getType() {
		return getRuleContext(AlterTableStmtContext.class,0);
	}

	public AnalyzeStmtContext getName() {
		return getRuleContext(AnalyzeStmtContext.class,0);
	}

	public AttachStmtContext getValue() {
		return getRuleContext(AttachStmtContext.class,0);
	}

	public BeginStmtContext getBlock() {
		return getRuleContext(BeginStmtContext.class,0);
	}

	public CommitStmtContext getStatement() {
		return getRuleContext(CommitStmtContext.class,0);
	}

	public CompoundSelectContext getClause() {
		return getRuleContext(CompoundSelectContext.class,0);
	}

	public CreateIndexStmtContext getOperand() {
		return getRuleContext(CreateIndexStmtContext.class,0);
	}

	public CreateTableStmtContext getLiteral() {
		return getRuleContext(CreateTableStmtContext.class,0);
	}

	public CreateTriggerStmtContext getArgument() {
		return getRuleContext(CreateTriggerStmtContext.class,0);
	}

	public CreateViewStmtContext getReturn() {
		return getRuleContext(CreateViewStmtContext.class,0);
	}

	public CreateVirtualTableStmtContext getField() {
		return getRuleContext(CreateVirtualTableStmtContext.class,0);
	}

	/**
	 * DeleteLimitedStmtContext children have their own getter, getModifier.
	 */
	public DeleteStmtContext getMethod() {
		return getRuleContext(DeleteStmtContext.class,0);
	}

	public DeleteLimitedStmtContext getModifier() {
		return getRuleContext(DeleteLimitedStmtContext.class,0);
	}

	public DetachStmtContext getIdentifier() {
		return getRuleContext(DetachStmtContext.class,0);
	}

	public DropIndexStmtContext getTypeArg() {
		return getRuleContext(DropIndexStmtContext.class,0);
	}

	public DropTableStmtContext getImport() {
		return getRuleContext(DropTableStmtContext.class,0);
	}

	public DropTriggerStmtContext getPackage() {
		return getRuleContext(DropTriggerStmtContext.class,0);
	}

	public DropViewStmtContext getParameter() {
		return getRuleContext(DropViewStmtContext.class,0);
	}

	/**
	 * SelectStmtContext, OrderedSelectStmtContext (getJump), SelectSetStmtContext (getRef) and
	 * CompoundSelectContext (getClause) each have a separate getter.
	 */
	public SelectStmtContext getAnnotation() {
		return getRuleContext(SelectStmtContext.class,0);
	}

	public InsertStmtContext getExprList() {
		return getRuleContext(InsertStmtContext.class,0);
	}

	public PragmaStmtContext getCall() {
		return getRuleContext(PragmaStmtContext.class,0);
	}

	public ReindexStmtContext getIndex() {
		return getRuleContext(ReindexStmtContext.class,0);
	}

	public ReleaseStmtContext getCase() {
		return getRuleContext(ReleaseStmtContext.class,0);
	}

	public RollbackStmtContext getDeclarator() {
		return getRuleContext(RollbackStmtContext.class,0);
	}

	public SavepointStmtContext getLoop() {
		return getRuleContext(SavepointStmtContext.class,0);
	}

	public OrderedSelectStmtContext getJump() {
		return getRuleContext(OrderedSelectStmtContext.class,0);
	}

	/**
	 * Returns the SelectSetStmtContext child, or null when the statement is some other kind.
	 */
	public SelectSetStmtContext getRef() {
		return getRuleContext(SelectSetStmtContext.class,0);
	}

	public UpdateStmtContext getTerm() {
		return getRuleContext(UpdateStmtContext.class,0);
	}

	public UpdateLimitedStmtContext getOperator() {
		return getRuleContext(UpdateLimitedStmtContext.class,0);
	}

	public VacuumStmtContext getSuffix() {
		return getRuleContext(VacuumStmtContext.class,0);
	}

	/**
	 * Token getters read types 73, 116 and 113 at index 0 and give null when that token is absent.
	 */
	public TerminalNode getOpenToken() { return getToken(73, 0); }

	public TerminalNode getCloseToken() { return getToken(116, 0); }

	public TerminalNode getSemiToken() { return getToken(113, 0); }

	public StatementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Rule index 4, the same value for every statement kind this node can wrap.
	 */
	@Override public int getRuleIndex() { return 4; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exit(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// The unchecked cast lets the result of visitStatementNode flow back as T; any other
		// visitor gets visitChildren.
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitStatementNode(this);
		else return visitor.visitChildren(this);
	}
}
