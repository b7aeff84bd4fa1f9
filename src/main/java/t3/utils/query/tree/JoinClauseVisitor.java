/*
 * Walks a Join's ON condition and records every field or column reference it meets into
 * joinedFields. It throws on constants and on any comparison other than $eq. collectJoin then
 * hands the collected set to the Join. Only a CROSS join may omit the condition.
 */
package t3.utils.query.tree;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Validates the ON expression of a JOIN and collects the joined fields.
 * Only equality of two fields is supported.
 */
public class JoinClauseVisitor extends ClauseRestriction {
    @Override
    protected String clauseName() {
        return "JOIN";
    }

    /**
     * Raw set that is not cleared between collectJoin calls, so reusing one visitor carries fields
     * from earlier joins into later ones.
     */
    private Set joinedFields = new HashSet();

    public JoinClauseVisitor(Scope scope) {
        super(scope);
    }

    public void collectJoin(Join join) {
        final JoinCondition condition = join.getCondition();
        // With no ON clause nothing is traversed, so a CROSS join receives whatever the set
        // already holds, which is empty on a fresh visitor.
        if (condition == null) {
            if (join.getJoinType() != JoinType.CROSS) {
                throw new IllegalArgumentException(join.getJoinType() + " JOIN requires an ON expression");
            }
        }
        else {
            condition.accept(this);
        }
        join.setIdentifiers(joinedFields);
    }

    @Override
    void visitLiteral(Constant constant) {
        rejectComplexJoin();
    }

    @Override
    void visitField(Identifier field) {
        joinedFields.add(field);
    }

    @Override
    void visitComparison(OperatorExpression relate, Expression expr) {
        // Operators arrive in MongoDB form, so SQL equality is "$eq"; any other operator string
        // aborts the join.
        if (!relate.getOperator().equals("$eq"))
            rejectComplexJoin();
    }

    @Override
    void visitAlias(ColumnRef column, Expression index) {
        joinedFields.add(column.getIdentifier());
    }

    private void rejectComplexJoin() {
        throw new NotImplementedException(clauseName() + " clause currently supports only a single field comparison, e.g. ON t1.a = t2.b");
    }
}
