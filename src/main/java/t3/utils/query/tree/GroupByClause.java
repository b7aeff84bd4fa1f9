package t3.utils.query.tree;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Parse tree processing for SELECT ... GROUP BY clauses: the group keys are plain fields.
 */
public class GroupByClause extends ClauseRestriction {
    /**
     * Insertion-ordered and without repeats: GROUP BY a, b, a gives the keys a, b.
     */
    private final Set<Identifier> keys = new LinkedHashSet<>();

    @Override
    protected String clauseName() {
        return "GROUP BY";
    }

    public GroupByClause(Scope scope) {
        super(scope);
    }

    /**
     * Collects the fields of the GROUP BY list as the scope's group keys.
     */
    public void collect2(Expression groupBy) {
        groupBy.accept(this);
        // Set only after every field has passed the ambiguity check.
        getScope().setGroupBy(keys);
    }

    @Override
    void visitField(Identifier identifier) {
        checkUnambiguous(identifier);
        keys.add(identifier);
    }
}
