package t3.utils.query.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

/**
 * Wraps an {@link Expression Expression} from ORDER BY clause. Collect fields/aggregates for the final result,
 * validate ORDER BY clause.
 */
public class OrderByVisitor extends ClauseRestriction {
    @Override protected String clauseName() { return "ORDER BY"; }

    /**
     * Pairs whose first items are {@link Identifier Identifiers} and {@link Aggregate Aggregates} from ORDER BY
     * clause, second is +1/-1 indicator.
     */
    private List<Pair> orderKeys = new ArrayList<>();

    /**
     * Used in the expression traversal to remember the last encountered field/aggregate.
     */
    private Expression currentKey = null;

    public OrderByVisitor(Scope scope) {
        super(scope);
    }

    /**
     * Walks the ORDER BY expression first so orderKeys is complete before the DISTINCT check and
     * before the scope is updated.
     */
    public void build(Expression orderExpr) {
        orderExpr.accept(this);
        // with a 'distinct' modifier every ORDER BY field/aggregate must also be selected
        if (getScope().isDistinct()) {
            // A key passes if it equals a select item, or if both are identifiers naming the same
            // field, so a differently qualified reference to a selected field is still accepted.
            orderKeys.forEach(pair -> {
                Expression orderBy = (Expression) pair.getFirst();
                boolean found = false;
                for (Expression selectItem : getScope().getSelectFields()) {
                    if (selectItem.equals(orderBy)) {
                        found = true;
                        break;
                    }
                    else if (selectItem instanceof Identifier && orderBy instanceof Identifier &&
                            ((Identifier) selectItem).sameField((Identifier) orderBy)) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    throw new IllegalArgumentException(
                            "in a query with ORDER BY and DISTINCT, all the values from ORDER BY must also appear in SELECT. " +
                            orderBy + " appears in ORDER BY but not in SELECT."
                    );
            });
        }
        // The scope keeps the ordered list of (key, direction) pairs; the sets below drop order
        // and duplicates and only split keys by kind.
        getScope().setSortFields((List) orderKeys);
        getScope().addAggregates((Set) orderKeys.stream().filter(pair ->
                pair.getFirst() instanceof Aggregate
        ).map(pair -> (Aggregate) pair.getFirst()).collect(Collectors.toSet()));
        getScope().addIdentifiers((Set) orderKeys.stream().filter(pair ->
                pair.getFirst() instanceof Identifier
        ).map(pair -> (Identifier) pair.getFirst()).collect(Collectors.toSet()));
    }

    /**
     * In a literal we expect the ordering option, a constant +1 or -1.
     */
    @Override
    void visitLiteral(Constant expr) {
        Object obj = expr.getValue();
        // Only Integer is accepted, so 1L or 1.0 are rejected even though they are numerically
        // one.
        if (!(obj instanceof Integer))
            throw new IllegalArgumentException(clauseName() + " clause must contain numbers as order indicators");
        Integer ordOption = (Integer) obj;
        if (ordOption != 1 && ordOption != -1)
            throw new IllegalArgumentException(clauseName() + " clause must contain +1/-1 as order indicators");
        // Pairs the direction with the key seen most recently, so the key must be visited before
        // its literal; a literal arriving first is paired with null.
        orderKeys.add(new Pair(currentKey, ordOption));
    }

    /**
     * Identifiers in ORDER BY must be unambiguous; the identifier becomes the current ordering key.
     */
    @Override
    void visitAlias(ColumnRef column, Expression index) {
        Identifier field = column.getIdentifier();
        checkUnambiguous(field);
        currentKey = field;
    }

    /**
     * Aggregates are allowed in ORDER BY only together with a GROUP BY clause.
     */
    @Override
    void visitGroupRef(AggregateProjection groupRef, Expression index) {
        // A null GROUP BY means none was given; SelectClauseVisitor replaces it with an empty set
        // for pure-aggregate selects, which then also allows aggregates here.
        if (getScope().getGroupBy() == null)
            throw new IllegalArgumentException("cannot ORDER BY " + groupRef + " without GROUP BY clause");
        Aggregate aggregate = groupRef.getAggregate();
        checkAggregateQualifier(aggregate);
        currentKey = aggregate;
    }
}
