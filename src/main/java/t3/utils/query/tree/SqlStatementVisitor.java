/*
 * Translates a parsed SQL statement into a Scope and accepts only single SELECTs. A SELECT node
 * wraps the Scope built from its one core. buildSelectCore fills that inner Scope by running the
 * clause visitors held in the fields over FROM, WHERE, GROUP BY/HAVING and the result columns. The
 * outer Scope then gets LIMIT/OFFSET and ORDER BY. Other statement kinds and compound selects
 * raise UnsupportedStatement, while a WITH clause or a core without FROM raises
 * StatementParseError. Errors thrown inside the try blocks of the SELECT paths are passed to
 * wrapError with the current context.
 */
package t3.utils.query.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.math3.util.Pair;

import t3.utils.antlr.context.AlterTableStmtContext;
import t3.utils.antlr.context.AnalyzeStmtContext;
import t3.utils.antlr.context.AttachStmtContext;
import t3.utils.antlr.context.BeginStmtContext;
import t3.utils.antlr.context.CommitStmtContext;
import t3.utils.antlr.context.CompoundSelectContext;
import t3.utils.antlr.context.CreateIndexStmtContext;
import t3.utils.antlr.context.CreateTableStmtContext;
import t3.utils.antlr.context.CreateTriggerStmtContext;
import t3.utils.antlr.context.CreateViewStmtContext;
import t3.utils.antlr.context.CreateVirtualTableStmtContext;
import t3.utils.antlr.context.DeleteLimitedStmtContext;
import t3.utils.antlr.context.DeleteStmtContext;
import t3.utils.antlr.context.DetachStmtContext;
import t3.utils.antlr.context.DropIndexStmtContext;
import t3.utils.antlr.context.DropTableStmtContext;
import t3.utils.antlr.context.DropTriggerStmtContext;
import t3.utils.antlr.context.DropViewStmtContext;
import t3.utils.antlr.context.FromContext;
import t3.utils.antlr.context.GroupByContext;
import t3.utils.antlr.context.HavingContext;
import t3.utils.antlr.context.InsertStmtContext;
import t3.utils.antlr.context.LimitContext;
import t3.utils.antlr.context.OrderByContext;
import t3.utils.antlr.context.OrderedSelectStmtContext;
import t3.utils.antlr.context.PragmaStmtContext;
import t3.utils.antlr.context.ReindexStmtContext;
import t3.utils.antlr.context.ReleaseStmtContext;
import t3.utils.antlr.context.ResultColumnsContext;
import t3.utils.antlr.context.RollbackStmtContext;
import t3.utils.antlr.context.SavepointStmtContext;
import t3.utils.antlr.context.SelectCoreContext;
import t3.utils.antlr.context.SelectSetStmtContext;
import t3.utils.antlr.context.SelectStmtContext;
import t3.utils.antlr.context.SimpleSelectContext;
import t3.utils.antlr.context.UpdateLimitedStmtContext;
import t3.utils.antlr.context.UpdateStmtContext;
import t3.utils.antlr.context.VacuumStmtContext;
import t3.utils.antlr.context.WhereContext;

/**
 * A visitor that handles SqlStatements. In this implementation, it is expected to handle SELECT
 * statements only. Every other type of statement will result in an {@link UnsupportedStatement}
 * exception.
 */
public class SqlStatementVisitor extends BaseSqlVisitor {

    /**
     * One visitor per clause, kept for the life of this object and reused for every statement it
     * visits; these initializers run after super(source) returns.
     */
    private FromClauseVisitor fromVisitor = new FromClauseVisitor(source);
    private OrderingVisitor orderByVisitor = new OrderingVisitor(source);
    /**
     * Its strict flag is switched on only during a second WHERE pass and is reset afterwards.
     */
    private ConditionVisitor whereVisitor = new ConditionVisitor(source);
    private ProjectionVisitor projectionVisitor = new ProjectionVisitor(source);
    private LimitVisitor limitVisitor = new LimitVisitor(source);
    private GroupByVisitor groupVisitor = new GroupByVisitor(source);

    /**
     * source is the full statement text, passed to the base class.
     */
    SqlStatementVisitor(String source) {
        super(source);
    }

    /**
     * A null context means there is no LIMIT clause, so the scope is left untouched. The pair
     * holds the limit, then the offset, and each half is set only when non-null: (10, null) sets
     * the limit and leaves the offset as it was.
     */
    private void applyLimit(Scope scope, LimitContext limit) {
        if (limit == null) {
            return;
        }
        Pair<Long,Long> pair = limitVisitor.limitOffset(limit);
        if (pair.getFirst() != null) {
            scope.setLimit(pair.getFirst());
        }
        if (pair.getSecond() != null) {
            scope.setOffset(pair.getSecond());
        }
    }

    private void applyOrderBy(Scope scope, OrderByContext orderBy) {
        if (orderBy == null) {
            return;
        }
        // The ordering visitor's result is cast to Expression; a different type surfaces as
        // ClassCastException inside the caller's try and is wrapped there.
        Expression expression = (Expression) orderByVisitor.visit(orderBy);
        scope.setOrderBy(expression);
    }

    /**
     * The single core is visited first. Its Scope becomes the inner part of a new Scope that spans
     * the whole statement and then receives the limit and ordering.
     */
    public Scope visitSelectStatement(SelectStmtContext select) {
        if (select.withClause() != null) {
            // Reported as a parse error rather than UnsupportedStatement, and thrown before the
            // try, so it is not wrapped.
            throw new StatementParseError(this, select, "WITH clause is not supported");
        }

        // Checked before any core is visited; a statement with two or more cores stops here,
        // unwrapped.
        if (select.selectCores().size() > 1) {
            throw new UnsupportedStatement(this, select, "Compound SELECT");
        }
        try {
            Scope scope = new Scope((Scope) visit(select.selectCore(0)), source, select);
            // Limit and ordering go on the outer Scope, not on the core's.
            applyLimit(scope, select.limit());
            applyOrderBy(scope, select.orderBy());
            return scope;
        } catch (Exception e) {
            // Any failure from the nested visits, including errors from the clause visitors, is
            // rethrown as whatever wrapError builds for this statement.
            throw wrapError(select, e);
        }
    }

    /**
     * Shared by both core forms. from must be non-null, which both callers check first; where and
     * groupBy may be null when the clause is absent.
     */
    private Scope buildSelectCore(ParserRuleContext context, FromContext from, ResultColumnsContext columns,
                                  boolean distinct, GroupByContext groupBy, WhereContext where) {
        try {
            // A fresh Scope for each core, bound to the core's context; every clause below is
            // written into it.
            Scope scope = new Scope(source, context);

            // The FROM visitor must yield a list of expressions; the cast is unchecked, so a wrong
            // element type fails only later, where an element is used.
            @SuppressWarnings("unchecked")
            List<Expression> expressionList = (List<Expression>) fromVisitor.visit(from);
            scope.setFrom(new ExpressionList(expressionList));

            if (where != null) {
                scope.setWhere((Expression) whereVisitor.visit(where));
                // The second pass runs only when the scope reports forced aggregation after the
                // first translation.
                if (scope.isForceAggregation()) {
                    // the condition compares fields, so it is evaluated again for the aggregation
                    whereVisitor.setStrict(scope.isForceAggregation());
                    try {
                        scope.setPostAggregationWhere((Expression) whereVisitor.visit(where));
                    } finally {
                        whereVisitor.setStrict(false);
                    }
                }
            }

            if (groupBy != null) {
                scope.setGroupBy((Expression) groupVisitor.visit(groupBy));
                // HAVING is reached through the GROUP BY context and translated by the same
                // visitor, so without GROUP BY a HAVING is never looked at.
                HavingContext having = groupBy.having();
                if (having != null) {
                    scope.setHaving((Expression) groupVisitor.visit(having));
                }
            }
            scope.setDistinct(distinct);
            // The result columns are translated last, once FROM, WHERE, grouping and DISTINCT are
            // already on the scope.
            scope.setProjection((Expression) projectionVisitor.visit(columns));
            return scope;
        } catch (Exception e) {
            // Errors are wrapped with the core's context; when the core was reached from a
            // statement, the outer catch passes this wrapped error to wrapError again.
            throw wrapError(context, e);
        }
    }

    public Scope visitSelectCore(SelectCoreContext core) {
        // A core without FROM is refused here, so buildSelectCore can visit from without a null
        // check.
        if (core.from() == null) {
            throw new StatementParseError(this, core, "FROM clause must be present");
        }
        return buildSelectCore(core, core.from(), core.resultColumns(), core.distinct() != null,
                core.groupBy(), core.where());
    }

    /**
     * This form holds exactly one core, so there is no compound check; otherwise it takes the same
     * wrap-then-apply steps as visitSelectStatement.
     */
    public Scope visitSelectWithOrder(OrderedSelectStmtContext select) {
        try {
            Scope scope = new Scope((Scope) visit(select.selectCore()), source, select);
            applyLimit(scope, select.limit());
            applyOrderBy(scope, select.orderBy());
            return scope;
        } catch (Exception e) {
            throw wrapError(select, e);
        }
    }

    /**
     * Same steps as visitSelectStatement, without the WITH check.
     */
    public Scope visitSelectSetStatement(SelectSetStmtContext select) {
        if (select.selectCores().size() > 1) {
            throw new UnsupportedStatement(this, select, "Compound SELECT");
        }
        try {
            Scope scope = new Scope((Scope) visit(select.selectCore(0)), source, select);
            applyLimit(scope, select.limit());
            applyOrderBy(scope, select.orderBy());
            return scope;
        } catch (Exception e) {
            throw wrapError(select, e);
        }
    }

    /**
     * Same check and build as visitSelectCore, for the simple-select context type.
     */
    public Scope visitSimpleSelect(SimpleSelectContext core) {
        if (core.from() == null) {
            throw new StatementParseError(this, core, "FROM clause must be present");
        }
        return buildSelectCore(core, core.from(), core.resultColumns(), core.distinct() != null,
                core.groupBy(), core.where());
    }

    /**
     * Compound selects are refused outright, whatever their parts.
     */
    public Scope visitCompoundSelect(CompoundSelectContext clause) {
        throw new UnsupportedStatement(this, clause, "Compound SELECT");
    }


    /**
     * Each remaining typed method refuses one statement kind and never returns normally. The label
     * is what UnsupportedStatement receives to name the kind; 'INSERT/REPLACE' covers both
     * keywords in one message.
     */
    public Scope visitInsert(InsertStmtContext insert) {
        throw new UnsupportedStatement(this, insert, "INSERT/REPLACE");
    }

    /**
     * Plain and limited UPDATE both report 'UPDATE', so the message does not say which form was
     * seen.
     */
    public Scope visitUpdate(UpdateStmtContext update) {
        throw new UnsupportedStatement(this, update, "UPDATE");
    }

    public Scope visitUpdateLimited(UpdateLimitedStmtContext update) {
        throw new UnsupportedStatement(this, update, "UPDATE");
    }

    public Scope visitAlterTable(AlterTableStmtContext alter) {
        throw new UnsupportedStatement(this, alter, "ALTER TABLE");
    }

    public Scope visitCreateIndex(CreateIndexStmtContext create) {
        throw new UnsupportedStatement(this, create, "CREATE INDEX");
    }

    public Scope visitCreateTable(CreateTableStmtContext create) {
        throw new UnsupportedStatement(this, create, "CREATE TABLE");
    }

    public Scope visitCreateTrigger(CreateTriggerStmtContext create) {
        throw new UnsupportedStatement(this, create, "CREATE TRIGGER");
    }

    public Scope visitCreateView(CreateViewStmtContext create) {
        throw new UnsupportedStatement(this, create, "CREATE VIEW");
    }

    /**
     * As with UPDATE, both DELETE forms share one label.
     */
    public Scope visitDelete(DeleteStmtContext delete) {
        throw new UnsupportedStatement(this, delete, "DELETE");
    }

    public Scope visitDeleteLimited(DeleteLimitedStmtContext delete) {
        throw new UnsupportedStatement(this, delete, "DELETE");
    }

    public Scope visitDropIndex(DropIndexStmtContext drop) {
        throw new UnsupportedStatement(this, drop, "DROP INDEX");
    }

    public Scope visitDropTable(DropTableStmtContext drop) {
        throw new UnsupportedStatement(this, drop, "DROP TABLE");
    }

    public Scope visitDropTrigger(DropTriggerStmtContext drop) {
        throw new UnsupportedStatement(this, drop, "DROP TRIGGER");
    }

    public Scope visitDropView(DropViewStmtContext drop) {
        throw new UnsupportedStatement(this, drop, "DROP VIEW");
    }

    public Scope visitReindex(ReindexStmtContext reindex) {
        throw new UnsupportedStatement(this, reindex, "REINDEX");
    }

    public Scope visitRollback(RollbackStmtContext rollback) {
        throw new UnsupportedStatement(this, rollback, "ROLLBACK");
    }

    public Scope visitSavepoint(SavepointStmtContext savepoint) {
        throw new UnsupportedStatement(this, savepoint, "SAVEPOINT");
    }

    public Scope visitPragma(PragmaStmtContext pragma) {
        throw new UnsupportedStatement(this, pragma, "PRAGMA");
    }

    public Scope visitRelease(ReleaseStmtContext release) {
        throw new UnsupportedStatement(this, release, "RELEASE");
    }

    public Scope visitVacuum(VacuumStmtContext vacuum) {
        throw new UnsupportedStatement(this, vacuum, "VACUUM");
    }

    public Scope visitAnalyze(AnalyzeStmtContext analyze) {
        throw new UnsupportedStatement(this, analyze, "ANALYZE");
    }

    /**
     * The label names both keywords, COMMIT and END.
     */
    public Scope visitCommit(CommitStmtContext commit) {
        throw new UnsupportedStatement(this, commit, "COMMIT/END");
    }

    public Scope visitCreateVirtualTable(CreateVirtualTableStmtContext create) {
        throw new UnsupportedStatement(this, create, "CREATE VIRTUAL TABLE");
    }

    public Scope visitDetach(DetachStmtContext detach) {
        throw new UnsupportedStatement(this, detach, "DETACH");
    }

    public Scope visitAttach(AttachStmtContext attach) {
        throw new UnsupportedStatement(this, attach, "ATTACH");
    }

    public Scope visitBegin(BeginStmtContext begin) {
        throw new UnsupportedStatement(this, begin, "BEGIN");
    }

    /**
     * Each override below replaces the base visitor's hook for one context type and forwards to
     * the matching typed method above. The Object return type comes from the base signature, and
     * any value returned is a Scope.
     */
    @Override
    public Object visitSimpleSelectContext(SimpleSelectContext select) {
        return visitSimpleSelect(select);
    }

    @Override
    public Object visitVacuumStmtContext(VacuumStmtContext vacuum) {
        return visitVacuum(vacuum);
    }

    @Override
    public Object visitUpdateLimitedStmtContext(UpdateLimitedStmtContext update) {
        return visitUpdateLimited(update);
    }

    @Override
    public Object visitUpdateStmtContext(UpdateStmtContext update) {
        return visitUpdate(update);
    }

    @Override
    public Object visitSelectCoreContext(SelectCoreContext core) {
        return visitSelectCore(core);
    }

    @Override
    public Object visitSelectStmtContext(SelectStmtContext select) {
        return visitSelectStatement(select);
    }

    @Override
    public Object visitOrderedSelectStmtContext(OrderedSelectStmtContext select) {
        return visitSelectWithOrder(select);
    }

    @Override
    public Object visitSavepointStmtContext(SavepointStmtContext savepoint) {
        return visitSavepoint(savepoint);
    }

    @Override
    public Object visitPragmaStmtContext(PragmaStmtContext pragma) {
        return visitPragma(pragma);
    }

    @Override
    public Object visitRollbackStmtContext(RollbackStmtContext rollback) {
        return visitRollback(rollback);
    }

    @Override
    public Object visitReleaseStmtContext(ReleaseStmtContext release) {
        return visitRelease(release);
    }

    @Override
    public Object visitReindexStmtContext(ReindexStmtContext reindex) {
        return visitReindex(reindex);
    }

    @Override
    public Object visitInsertStmtContext(InsertStmtContext insert) {
        return visitInsert(insert);
    }

    @Override
    public Object visitSelectSetStmtContext(SelectSetStmtContext select) {
        return visitSelectSetStatement(select);
    }

    @Override
    public Object visitDropViewStmtContext(DropViewStmtContext drop) {
        return visitDropView(drop);
    }

    @Override
    public Object visitDropTriggerStmtContext(DropTriggerStmtContext drop) {
        return visitDropTrigger(drop);
    }

    @Override
    public Object visitDropTableStmtContext(DropTableStmtContext drop) {
        return visitDropTable(drop);
    }

    @Override
    public Object visitDropIndexStmtContext(DropIndexStmtContext drop) {
        return visitDropIndex(drop);
    }

    @Override
    public Object visitDetachStmtContext(DetachStmtContext detach) {
        return visitDetach(detach);
    }

    @Override
    public Object visitDeleteLimitedStmtContext(DeleteLimitedStmtContext delete) {
        return visitDeleteLimited(delete);
    }

    @Override
    public Object visitDeleteStmtContext(DeleteStmtContext delete) {
        return visitDelete(delete);
    }

    @Override
    public Object visitCreateVirtualTableStmtContext(CreateVirtualTableStmtContext create) {
        return visitCreateVirtualTable(create);
    }

    @Override
    public Object visitCreateViewStmtContext(CreateViewStmtContext create) {
        return visitCreateView(create);
    }

    @Override
    public Object visitCreateTriggerStmtContext(CreateTriggerStmtContext create) {
        return visitCreateTrigger(create);
    }

    @Override
    public Object visitCreateTableStmtContext(CreateTableStmtContext create) {
        return visitCreateTable(create);
    }

    @Override
    public Object visitCreateIndexStmtContext(CreateIndexStmtContext create) {
        return visitCreateIndex(create);
    }

    @Override
    public Object visitCompoundSelectContext(CompoundSelectContext clause) {
        // Forwards to the rejection, so a compound select reached through this hook fails the same
        // way.
        return visitCompoundSelect(clause);
    }

    @Override
    public Object visitCommitStmtContext(CommitStmtContext commit) {
        return visitCommit(commit);
    }

    @Override
    public Object visitBeginStmtContext(BeginStmtContext begin) {
        return visitBegin(begin);
    }

    @Override
    public Object visitAttachStmtContext(AttachStmtContext attach) {
        return visitAttach(attach);
    }

    @Override
    public Object visitAnalyzeStmtContext(AnalyzeStmtContext analyze) {
        return visitAnalyze(analyze);
    }

    @Override
    public Object visitAlterTableStmtContext(AlterTableStmtContext alter) {
        return visitAlterTable(alter);
    }
}
