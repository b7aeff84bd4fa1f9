package t3.utils.query.tree;

import java.util.ArrayList;
import java.util.List;

import t3.utils.antlr.context.JoinClauseContext;
import t3.utils.antlr.context.JoinConstraintContext;
import t3.utils.antlr.context.FromContext;
import t3.utils.antlr.context.JoinOperatorContext;
import t3.utils.antlr.context.TableAliasContext;
import t3.utils.antlr.context.TableOrSubqueryContext;
import t3.utils.antlr.context.SqlParser;

/**
 * Reads the FROM clause: the collections of the statement, each one a {@link Join} (the first and
 * those listed with commas CROSS, the others with their JOIN type and ON condition).
 */
public class FromClauseVisitor extends MongoFilterVisitor {

    public FromClauseVisitor(String source) {
        super(source);
    }

    /**
     * ON t1.a = t2.b names both fields; it is not a condition on values.
     */
    @Override
    protected boolean fieldComparisonAsCondition() {
        // With false, comparison keeps a right-hand field as a value, so ON t1.a = t2.b gives
        // {t1.a: t2.b} instead of an $expr.
        return false;
    }

    @Override
    public Object visitFrom(FromContext ctx) {
        List<Expression> joins = new ArrayList<>();
        if (ctx.joinClause() != null) {
            JoinClauseContext clause = ctx.joinClause();
            // The first collection has no operator before it, so it is CROSS with no condition.
            joins.add(table(clause.getArg(0), JoinType.CROSS, null));
            for (int i = 1; i < clause.getArgs().size(); i++) {
                // Operator and constraint i-1 stand between collection i-1 and collection i.
                JoinType type = joinType(clause.getField(i - 1));
                joins.add(table(clause.getArg(i), type, condition(clause.getMethod(i - 1), type)));
            }
        } else {
            // Comma-separated collections are all CROSS without a condition.
            for (TableOrSubqueryContext table : ctx.tableOrSubquery()) {
                joins.add(table(table, JoinType.CROSS, null));
            }
        }
        return joins;
    }

    private JoinType joinType(JoinOperatorContext operator) {
        // Checked first, so NATURAL LEFT JOIN is rejected instead of being read as LEFT.
        if (operator.getToken(SqlParser.K_NATURAL, 0) != null) {
            throw new ExpressionParseError(this, operator, "NATURAL JOIN is not supported");
        }
        if (operator.getToken(SqlParser.K_LEFT, 0) != null) {
            return JoinType.LEFT;
        }
        if (operator.getToken(SqlParser.K_CROSS, 0) != null) {
            return JoinType.CROSS;
        }
        // Anything without NATURAL, LEFT or CROSS counts as INNER.
        return JoinType.INNER;
    }

    private JoinCondition condition(JoinConstraintContext constraint, JoinType type) {
        if (constraint.getToken(SqlParser.K_USING, 0) != null) {
            throw new ExpressionParseError(this, constraint, "JOIN ... USING is not supported, use ON");
        }
        // A join without ON gets a null condition, whatever its type.
        if (constraint.getExpr() == null) {
            return null;
        }
        Expression condition = expression(constraint.getExpr());
        if (!(condition instanceof JoinCondition)) {
            throw new ExpressionParseError(this, constraint, "ON needs a condition: " + getText(constraint));
        }
        return (JoinCondition) condition;
    }

    private Join table(TableOrSubqueryContext table, JoinType type, JoinCondition condition) {
        if (table.getReference() == null) {
            throw new ExpressionParseError(this, table, "only collections can be queried, not " + getText(table));
        }
        if (table.getExprStatement() != null) {
            throw new ExpressionParseError(this, table, "collections of another database are not supported: " + getText(table));
        }
        if (table.getOptionalItem() != null || table.getToken(SqlParser.K_INDEXED, 0) != null) {
            throw new ExpressionParseError(this, table, "INDEXED BY is not supported");
        }
        String name = name(table.getReference().getPrimary());
        String alias = null;
        TableAliasContext tableAlias = table.getReturnStatement();
        if (tableAlias != null) {
            // An alias given as a name loses its quotes. Otherwise the token text is kept as
            // written.
            alias = tableAlias.getExpr() != null ? name(tableAlias.getExpr()) : tableAlias.getReturnToken().getText();
        }
        return new Join(type, name, alias, condition);
    }
}
