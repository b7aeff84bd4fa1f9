package t3.utils.query.tree;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Handles expressions that appear in SELECT section of the query.
 * Specifically:
 * - Validate the selected items against * and the GROUP BY clause
 * - Collect identifiers and aggregates, they cannot be mixed without GROUP BY.
 */
public class SelectClauseVisitor extends ClauseRestriction {
    @Override
    protected String clauseName() {
        return "SELECT";
    }

    /**
     * Selected expressions in order; assigned to the scope's select items.
     */
    private List selectedItems = new LinkedList();

    /**
     * Selected identifiers.
     */
    private Set selectedFields = new HashSet();
    private Set selectedAggregates = new HashSet();

    public SelectClauseVisitor(Scope scope) {
        super(scope);
    }

    public void build(Expression select) {
        select.accept(this);

        // Fields found redundant are dropped from both collections; the loop repeats remove until
        // every duplicate occurrence is gone.
        findMatches(selectedFields).forEach(field -> {
            selectedFields.remove(field);
            while (selectedItems.remove(field));
        });

        // A * must stand alone and cannot be used with GROUP BY.
        if (selectedItems.stream().filter(expr -> expr instanceof StarExpression).count() > 0) {
            if (selectedItems.size() != 1)
                throw new IllegalArgumentException("SELECT clause may not contain * along with any other expression");
            if (getScope().getGroupBy() != null)
                throw new IllegalArgumentException("cannot SELECT * FROM GROUP BY");
        }
        else if (getScope().getGroupBy() != null) {
            // the identifiers selected should be a subset of GROUP BY fields
            selectedFields.forEach(field -> {
                // With GROUP BY, every selected identifier must appear in it; aggregates are not
                // checked here.
                if (!getScope().getGroupBy().contains(field))
                    throw new IllegalArgumentException("SELECT clause may not contain " + field + " which is not in GROUP BY clause");
            });
        }
        else {
            // no GROUP BY ...
            if (selectedFields.isEmpty()) {
                // ... with pure aggregates
                getScope().setGroupBy(new HashSet());
            }
            else {
                if (!selectedAggregates.isEmpty())
                    throw new IllegalArgumentException(
                            "SELECT clause may not contain both identifiers and aggregates without GROUP BY clause"
                    );
            }
        }
        // Assigned last, after redundant fields are removed, so the DISTINCT check in ORDER BY
        // sees the final list.
        getScope().setSelectFields(selectedItems);
    }

    @Override
    void visitField(Identifier identifier) {
        checkUnambiguous(identifier);
        selectedFields.add(identifier);
        selectedItems.add(identifier);
    }

    @Override
    void visitAggregate(Aggregate aggregate) {
        checkAggregateQualifier(aggregate);
        selectedAggregates.add(aggregate);
        selectedItems.add(aggregate);
    }

    @Override
    void visitStar(StarExpression star) {
        selectedItems.add(star);
    }
}
