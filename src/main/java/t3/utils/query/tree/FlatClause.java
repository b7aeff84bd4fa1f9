/*
 * Builds an n-ary clause tagged with an alias, merging in the children of any directly nested
 * FlatClause that has the same alias. For example, an alias over [a, X] where X has that alias and
 * holds [b, c] becomes [a, b, c].
 */
package t3.utils.query.tree;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class FlatClause extends UnexpectedCharsExpr {
    String alias;
    ExpressionList clauses;

    public FlatClause(String alias, ExpressionList clauses) {
        // alias must be assigned before flattenClauses runs, because the merge compares each
        // child's alias against this field.
        this.alias = alias;
        this.clauses = flattenClauses(clauses);
        this.setEntry(Operation.ofName(alias), this.clauses);
    }

    public ExpressionList flattenClauses(ExpressionList rawList) {
        ExpressionList flat = new ExpressionList();
        for (Expression expr : rawList) {
            if (expr instanceof FlatClause) {
                FlatClause clause = (FlatClause) expr;
                if (Objects.equals(clause.alias, alias)) {
                    for (Expression raw : clause.clauses) {
                        flat.add(raw);
                    }
                } else {
                    flat.add(expr);
                }
            } else {
                flat.add(expr);
            }
        }
        return flat;
    }

    public List<JoinCondition> getClauses() {
        // Casts each child to JoinCondition, so any child of another type makes the stream throw
        // ClassCastException.
        return clauses.stream().map(JoinCondition.class::cast).collect(Collectors.toList());
    }
}
